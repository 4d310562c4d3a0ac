/*
 * Keeps the three prices as strings exactly as sent, unlike DetailData and HotData, which hold
 * doubles, so a caller must parse them before any arithmetic.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * The three prices of one size of a product.
 */
public class GetPriceData {
    private String userPrice;
    private String theAgentPrice;
    private String projectManagerPrice;

    public String getUserPrice() {
        return userPrice;
    }

    public String getTheAgentPrice() {
        return theAgentPrice;
    }

    public String getProjectManagerPrice() {
        return projectManagerPrice;
    }
}
