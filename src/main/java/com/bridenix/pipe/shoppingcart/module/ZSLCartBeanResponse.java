/*
 * Answer of a cart request: a status, a message and a Data object, null if the answer carried
 * none.
 */
package com.bridenix.pipe.shoppingcart.module;

public class ZSLCartBeanResponse {
    private int status;
    private String msg;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }
}
