/*
 * Plain bean pairing an orderInfo string with its sign string, each stored and returned exactly as
 * set.
 */
package com.bridenix.pipe.NetworkService.module;

public class ZhiFuBaoData {
    private String orderInfo;
    private String sign;

    public ZhiFuBaoData() {
    }

    public String getOrderInfo() {
        return this.orderInfo;
    }

    public String getSign() {
        return this.sign;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
