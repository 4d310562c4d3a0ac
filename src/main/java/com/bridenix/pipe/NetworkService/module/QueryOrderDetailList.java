/*
 * Serializable so it can travel inside a QueryOrderList in an Intent extra; any field added must
 * be Serializable too.
 */
package com.bridenix.pipe.NetworkService.module;

import java.io.Serializable;

/**
 * One product line of an order.
 */
public class QueryOrderDetailList implements Serializable {
    private String cname;
    private String imgUrl;
    /**
     * sizeName is the label and size the chosen value, matching DetailData's sizeName and size
     * list.
     */
    private String sizeName;
    private String size;
    private int number;
    private double price;

    public String getCname() {
        return cname;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSizeName() {
        return sizeName;
    }

    public String getSize() {
        return size;
    }

    public int getNumber() {
        return number;
    }

    public double getPrice() {
        return price;
    }
}
