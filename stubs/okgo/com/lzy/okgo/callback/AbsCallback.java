// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * convertResponse runs on an okhttp thread; the other methods run on the main thread in the order
 * onStart, then onSuccess or onError, then onFinish.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onStart(Request<T, ? extends Request> request) {
    }

    /**
     * Does nothing here; OkGo's default prints the exception's stack trace.
     */
    public void onError(Response<T> response) {
    }

    public void onCacheSuccess(Response<T> response) {
    }

    public void onFinish() {
    }
}
