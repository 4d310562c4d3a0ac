// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** This stand-in sends no headers of its own. */
    public Headers getHeaders() {
        return Headers.of();
    }

    public String getUrl() {
        return url;
    }

    protected abstract okhttp3.Request generateRequest(HttpUrl url);

    /**
     * Runs the call on okhttp's threads and reports on the main thread: onStart, then onSuccess
     * or onError, then onFinish. A call cancelled through OkGo.cancelTag reports nothing.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(Request.this);
                    callback.onError(new Response<T>(null, new IllegalArgumentException("unusable url: " + url)));
                    callback.onFinish();
                }
            });
            return;
        }
        final int retryCount = OkGo.getInstance().getRetryCount();
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(generateRequest(httpUrl));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) callback.onStart(Request.this);
            }
        });
        call.enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call failed, IOException e) {
                if (failed.isCanceled()) return;
                // Any IOException is retried here, while OkGo retries only after a
                // SocketTimeoutException.
                if (retries < retryCount) {
                    retries++;
                    failed.clone().enqueue(this);
                    return;
                }
                deliver(failed, null, e);
            }

            @Override
            public void onResponse(Call answered, okhttp3.Response response) {
                T body = null;
                Throwable error = null;
                try {
                    // Every non-2xx code is an error here; OkGo treats only 404 and codes of 500
                    // and above as errors and converts the other bodies.
                    if (response.isSuccessful()) {
                        body = callback.convertResponse(response);
                    } else {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (Throwable t) {
                    error = t;
                } finally {
                    response.close();
                }
                deliver(answered, body, error);
            }

            private void deliver(final Call done, final T body, final Throwable error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done.isCanceled()) return;
                        if (error == null) {
                            callback.onSuccess(new Response<T>(body, null));
                        } else {
                            callback.onError(new Response<T>(null, error));
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
