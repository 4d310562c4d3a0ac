/*
 * Turns a raw HTTP body into a bean of the class given at construction. It parses the text with
 * ZSLNetworkUtils.fromJson, and a null result stands for an empty "data" field. ZSLDialogCallback
 * extends it to show and dismiss a loading dialog around the request.
 */
package com.bridenix.pipe.NetworkService.networkCallback;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.ZSLNetworkUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.ProtocolException;

import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：将返回的 JSON 数据解析成需要的 Bean
 */
public abstract class ZSLJsonCallback<T> extends AbsCallback<T> {

    private Class<T> clazz;
    private Type type;

    public ZSLJsonCallback() {
    }

    public ZSLJsonCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public ZSLJsonCallback(Type type) {
        this.type = type;
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws EOFException, InterruptedIOException,
            ProtocolException, StreamResetException, JSONException, IOException {
        // The body can be read only once, so every branch below works on this one string.
        String json = response.body().string();
        T result = null;
        LogUtil.log("你好", "json======>" + json);
        // Each of the five tests is a plain substring test over the whole text, so a key name that
        // appears only inside a value also counts.
        if (json.contains("package") && json.contains("partnerid") && json.contains("prepayid")
                && json.contains("noncestr") && json.contains("appid")) {
            // 包含多个关键字
            json = json.replace("package", "packageName");
            result = ZSLNetworkUtils.fromJson(json, clazz);
        } else {
            // 不包含关键字
            JSONObject obj = new JSONObject(json);
            if (obj.has("data")) {
                String data = obj.getString("data");
                // If "data" is present but empty, as in {"status":0,"data":""}, no parse is done
                // and null is returned.
                if (data != null && !data.equals("")) {
                    result = ZSLNetworkUtils.fromJson(json, clazz);
                }
            } else {
                result = ZSLNetworkUtils.fromJson(json, clazz);
            }
        }
        return result;
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
        super.onCacheSuccess(response);
        // Runs after the base handling of a cached response and only adds a log line.
        LogUtil.log("你好", "json======>jinlalile进来了................");
    }


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }
}
