/*
 * Describes one order: its state, amount paid, pay type, delivery contact, address and remark, and
 * its product lines. It and QueryOrderDetailList both implement Serializable, which is what lets
 * the whole order, lines included, be put in an Intent as one extra; a field of a non-serializable
 * type added here or in a line would break that.
 */
package com.bridenix.pipe.NetworkService.module;

import java.io.Serializable;
import java.util.List;

/**
 * One order of the order lists; passed to ZSLMyOrderDetailActivity under "orderDetail".
 */
public class QueryOrderList implements Serializable {
    private String orderId;
    private int orderState;
    private double payPrice;
    // 0 Alipay, 1 WeChat
    private int payType;
    private String consignee;
    private String phone;
    private String address;
    private String remark;
    private List<QueryOrderDetailList> orderDetailList;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderState() {
        return orderState;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public int getPayType() {
        return payType;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public List<QueryOrderDetailList> getOrderDetailList() {
        return orderDetailList;
    }
}
