/*
 * Answer of an order placement: only a numeric status and a message.
 */
package com.bridenix.pipe.NetworkService.module;

public class Ready2OrderResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
