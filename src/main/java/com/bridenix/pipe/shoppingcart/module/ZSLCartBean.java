/*
 * A serializable record of ten String values for one cart entry, readable both as public fields
 * and through getter and setter pairs. Values such as commPrice, number and stock stay strings
 * here, and nothing in this class parses or validates them, so callers convert them as needed.
 */
package com.bridenix.pipe.shoppingcart.module;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and
 * adding or changing fields makes older serialized instances unreadable.
 */
public class ZSLCartBean implements Serializable {

    public String scId;

    public String cId;

    public String cname;

    public String imgUrl;

    public String sizeName;

    public String size;

    public String commPrice;

    public String number;

    public String stock;

    public String commType;

    /**
     * All ten parameters are String, so arguments passed in the wrong order still compile and
     * silently land in the wrong fields. Keep callers in exactly this order.
     */
    public ZSLCartBean(String scId, String cId, String cname, String imgUrl, String sizeName, String size, String commPrice, String number, String stock, String commType) {
        this.scId = scId;
        this.cId = cId;
        this.cname = cname;
        this.imgUrl = imgUrl;
        this.sizeName = sizeName;
        this.size = size;
        this.commPrice = commPrice;
        this.number = number;
        this.stock = stock;
        this.commType = commType;
    }

    public String getCname() {
        return cname;
    }

    public String getCommPrice() {
        return commPrice;
    }

    public String getCommType() {
        return commType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNumber() {
        return number;
    }

    public String getScId() {
        return scId;
    }

    public String getSize() {
        return size;
    }

    public String getSizeName() {
        return sizeName;
    }

    public String getStock() {
        return stock;
    }

    public String getcId() {
        return cId;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setCommPrice(String commPrice) {
        this.commPrice = commPrice;
    }

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setScId(String scId) {
        this.scId = scId;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null field prints as 'null'.
        return "ZSLCartBean{" +
                "scId='" + scId + '\'' +
                ", cId='" + cId + '\'' +
                ", cname='" + cname + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", sizeName='" + sizeName + '\'' +
                ", size='" + size + '\'' +
                ", commPrice='" + commPrice + '\'' +
                ", number='" + number + '\'' +
                ", stock='" + stock + '\'' +
                ", commType='" + commType + '\'' +
                '}';
    }
}
