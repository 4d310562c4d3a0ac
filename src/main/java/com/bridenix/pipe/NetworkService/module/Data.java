/*
 * Member record with a fixed id, type, invite code, city list and verification state. balance is
 * the only field with a setter, so it can be updated in place.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * The logged-in member, as sent in the login answer.
 */
public class Data {
    private String mId;
    // 0 普通用户, 1 经销商, 2 项目经理
    private int memberType;
    private double balance;
    private String inviteCode;
    // comma-separated srIds of the cities whose member prices apply, e.g. "510100,510700"
    private String cityCode;
    // 0 未认证, 1 已认证
    private int memberAuthentication;

    public String getmId() {
        return mId;
    }

    public int getMemberType() {
        return memberType;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    /**
     * Returns the raw comma-separated text; splitting it into srIds is left to callers.
     */
    public String getCityCode() {
        return cityCode;
    }

    public int getMemberAuthentication() {
        return memberAuthentication;
    }
}
