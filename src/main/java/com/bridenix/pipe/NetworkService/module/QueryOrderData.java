/*
 * Wraps the orders of one order-list answer; getOrderList returns the list as parsed.
 */
package com.bridenix.pipe.NetworkService.module;

import java.util.List;

public class QueryOrderData {
    private List<QueryOrderList> orderList;

    public List<QueryOrderList> getOrderList() {
        return orderList;
    }
}
