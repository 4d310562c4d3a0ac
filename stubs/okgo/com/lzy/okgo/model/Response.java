// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.model;

/** The outcome of a call: the converted body, or the exception that made it fail. */
public class Response<T> {

    /**
     * Unlike OkGo's Response, this one holds no status code, headers or raw call.
     */
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
