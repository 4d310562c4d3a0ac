/*
 * Answer of a hot-products request: a status, a message and the list of HotData rows, null when
 * the answer carries no data.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class HotResponse {
    private int status;
    private String msg;
    private List<HotData> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<HotData> getData() {
        return data;
    }
}
