/*
 * Holds the application's status and, in ApplyData, the remaining balance as a string, which must
 * be parsed before any sum.
 */
package com.bridenix.pipe.mine.model;

/**
 * Answer of a withdrawal application.
 */
public class ZSLApplyBean {
    private int status;
    private ApplyData data;

    public int getStatus() {
        return status;
    }

    public ApplyData getData() {
        return data;
    }

    /**
     * Static, so it can be built without an outer ZSLApplyBean.
     */
    public static class ApplyData {
        // the balance left after the withdrawal
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
