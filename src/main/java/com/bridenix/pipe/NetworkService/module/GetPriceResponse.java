/*
 * Wraps a price answer; getData gives its GetPriceData, or null if none was sent.
 */
package com.bridenix.pipe.NetworkService.module;

public class GetPriceResponse {
    private GetPriceData data;

    public GetPriceData getData() {
        return data;
    }
}
