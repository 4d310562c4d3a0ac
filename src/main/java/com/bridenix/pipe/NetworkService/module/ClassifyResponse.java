/*
 * Read-only holder of a category answer: a status code, a message and the list of top-level
 * ClassifyData entries.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class ClassifyResponse {
    private int status;
    private String msg;
    private List<ClassifyData> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<ClassifyData> getData() {
        return data;
    }
}
