/*
 * Answer of an order query: status, message and the QueryOrderData holding the order list, null
 * when no data was sent.
 */
package com.bridenix.pipe.NetworkService.module;

public class QueryOrderResponse {
    private int status;
    private String msg;
    private QueryOrderData data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public QueryOrderData getData() {
        return data;
    }
}
