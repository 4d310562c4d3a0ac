/*
 * Read-only holder of an order confirmation answer: a status code, a message and a single
 * ConfirmOrderData.
 */
package com.bridenix.pipe.NetworkService.module;

public class ConfirmOrderDataResponse {
    private int status;
    private String msg;
    private ConfirmOrderData data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ConfirmOrderData getData() {
        return data;
    }
}
