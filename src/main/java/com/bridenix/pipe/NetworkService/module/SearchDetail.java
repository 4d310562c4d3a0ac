/*
 * Holds one listed item as a plain mutable bean, with a no-argument constructor and a getter and
 * setter for each field. DetailAdapter and SearchAdapter read it to fill a row with its name, its
 * image and one of its prices.
 */
package com.bridenix.pipe.NetworkService.module;

public class SearchDetail {
    /**
     * agentPrice, managerPrice and userPrice are the three prices the adapters choose among by
     * member type. Fields that are never set keep Java defaults: 0.0 for prices and null for
     * strings.
     */
    private double agentPrice;
    /**
     * DetailAdapter sends cId as the "cId" request parameter when the row's add button is clicked.
     */
    private String cId;
    private String cname;
    private String gcode;
    /**
     * Both adapters append imgUrl to ZSLNetWorkService.mCommonUrl1 to build the image address.
     */
    private String imgUrl;
    private double managerPrice;
    private double salePrice;
    private double userPrice;

    public SearchDetail() {
    }

    public double getAgentPrice() {
        return this.agentPrice;
    }

    public String getCId() {
        return this.cId;
    }

    public String getCname() {
        return this.cname;
    }

    public String getGcode() {
        return this.gcode;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public double getManagerPrice() {
        return this.managerPrice;
    }

    public double getSalePrice() {
        return this.salePrice;
    }

    public double getUserPrice() {
        return this.userPrice;
    }

    public void setAgentPrice(double agentPrice) {
        this.agentPrice = agentPrice;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setGcode(String gcode) {
        this.gcode = gcode;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setManagerPrice(double managerPrice) {
        this.managerPrice = managerPrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setUserPrice(double userPrice) {
        this.userPrice = userPrice;
    }
}
