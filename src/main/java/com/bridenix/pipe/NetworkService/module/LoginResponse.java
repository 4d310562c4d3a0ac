/*
 * Three read-only fields from the login answer: a numeric status, a message and the member's Data
 * object, with no setters, so they keep what was parsed.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * Answer of member/login; the whole object is also what UserInfoCache stores as the logged-in user.
 */
public class LoginResponse {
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
