/*
 * Answer of a goods search: a status, a message and a list of SearchDetail rows, null when the
 * answer has none.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class SearchResponse {
    private int status;
    private String msg;
    private List<SearchDetail> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<SearchDetail> getData() {
        return data;
    }
}
