/*
 * Result of confirming an order, carrying only the order's id.
 */
package com.bridenix.pipe.NetworkService.module;

public class ConfirmOrderData {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
