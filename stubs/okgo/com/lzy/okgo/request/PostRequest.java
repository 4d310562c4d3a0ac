// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/** Posts an empty body: the app puts its parameters in the URL. */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(HttpUrl url) {
        return new okhttp3.Request.Builder().url(url).tag(tag).post(RequestBody.create(null, new byte[0])).build();
    }
}
