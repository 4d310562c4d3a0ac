// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    private final Map<String, String> params = new LinkedHashMap<>();

    public GetRequest(String url) {
        super(url);
    }

    /** Adds the parameters to the query string. */
    public GetRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest(HttpUrl url) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
    }
}
