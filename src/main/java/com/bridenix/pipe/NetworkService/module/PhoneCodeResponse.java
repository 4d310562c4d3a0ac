/*
 * Holds the message and code a phone verification request returns, plus goOut, the only field with
 * a setter, so code outside the answer can mark a code as expired after parsing.
 */
package com.bridenix.pipe.NetworkService.module;

public class PhoneCodeResponse {
    private String msg;
    private String code;
    // not sent by the server: VerifyCache sets it, true once the code is 10 minutes old
    private boolean goOut;

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    public boolean isGoOut() {
        return goOut;
    }

    public void setGoOut(boolean goOut) {
        this.goOut = goOut;
    }
}
