/*
 * Answer for an Alipay payment: a message and the ZhiFuBaoData; unlike most answers here it has no
 * status field.
 */
package com.bridenix.pipe.NetworkService.module;

public class PayZhiFuBaoResponse {
    private String msg;
    private ZhiFuBaoData data;

    public String getMsg() {
        return msg;
    }

    public ZhiFuBaoData getData() {
        return data;
    }
}
