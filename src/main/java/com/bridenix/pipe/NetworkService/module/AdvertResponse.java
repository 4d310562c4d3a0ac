/*
 * Read-only holder of an advert answer: a status code, a message and the list of AdvertData
 * entries.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class AdvertResponse {
    private int status;
    private String msg;
    private List<AdvertData> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<AdvertData> getData() {
        return data;
    }
}
