/*
 * Has just two read-only fields, so one class fits every answer that carries no data.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * Plain status answer, used by register, password reset and the cart, address and order actions.
 */
public class RegisterResponse {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
