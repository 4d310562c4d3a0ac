/*
 * Holds the values the WeChat Pay app call needs for one order. All seven are kept as strings
 * exactly as sent, timestamp included, so they can be handed on unchanged. Only getters exist, so
 * an instance is filled by the parser.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * WeChat Pay parameters for one order.
 */
public class WeChant {
    private String appid;
    private String partnerid;
    private String prepayid;
    // "package" in the JSON: ZSLJsonCallback renames it before parsing
    private String packageName;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
