/*
 * Wraps a WeChat Pay answer; getData gives the WeChant parameters, or null when none were sent.
 */
package com.bridenix.pipe.NetworkService.module;

public class WeChantResponse {
    private WeChant data;

    public WeChant getData() {
        return data;
    }
}
