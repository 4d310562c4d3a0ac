/*
 * Answer of an article request: a numeric status and the XieYiData with the page link.
 */
package com.bridenix.pipe.NetworkService.module;

public class XieYiResponse {
    private int status;
    private XieYiData data;

    public int getStatus() {
        return status;
    }

    public XieYiData getData() {
        return data;
    }
}
