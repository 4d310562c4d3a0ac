// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/** Posts its parameters as a form body (names and values encoded), or an empty body without them. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Adds the parameters to the form body; a null value is left out. */
    public PostRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    @Override
    protected okhttp3.Request generateRequest(HttpUrl url) {
        RequestBody body = RequestBody.create(null, new byte[0]);
        if (!params.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        }
        return new okhttp3.Request.Builder().url(url).tag(tag).post(body).build();
    }
}
