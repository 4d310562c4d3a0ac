/*
 * Answer of a product detail request: a numeric status, a message and the DetailData, which stays
 * null when no data was sent.
 */
package com.bridenix.pipe.NetworkService.module;

public class DetailResponse {
    private int status;
    private String msg;
    private DetailData data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DetailData getData() {
        return data;
    }
}
