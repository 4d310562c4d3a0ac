/*
 * One product of a hot list: its cId, name, picture address and three prices as doubles. A price
 * field never set keeps the double default 0.0, so a zero price can also mean the answer left it
 * out.
 */
package com.bridenix.pipe.NetworkService.module;

public class HotData {
    private String cId;
    private String cname;
    private String imgUrl;
    private double userPrice;
    private double agentPrice;
    private double managerPrice;

    public String getCId() {
        return cId;
    }

    public String getCname() {
        return cname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getUserPrice() {
        return userPrice;
    }

    public double getAgentPrice() {
        return agentPrice;
    }

    public double getManagerPrice() {
        return managerPrice;
    }
}
