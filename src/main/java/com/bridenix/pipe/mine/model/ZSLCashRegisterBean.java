/*
 * Carries one withdrawal application record: bank, applicant, dates, phone, card number, amount,
 * status and id, all as strings. The fields are public and also reachable through getters and
 * setters, so either path changes the same value. toString renders the whole record for debugging.
 */
package com.bridenix.pipe.mine.model;

public class ZSLCashRegisterBean {
    /**
     * Every value, money and dates included, is a String, so any parsing or formatting of amounts
     * and dates falls to the code that reads them.
     */
    public String openingBank,applyName,accountDate,phoneNumber,cashId,state,applyMoney,applyDate,cardNumber;

    /**
     * All nine parameters are Strings, so a swapped argument still compiles. The order is bank,
     * applicant, account date, phone, id, state, amount, apply date, card number.
     */
    public ZSLCashRegisterBean(String openingBank, String applyName, String accountDate, String phoneNumber, String cashId, String state, String applyMoney, String applyDate, String cardNumber) {
        this.openingBank = openingBank;
        this.applyName = applyName;
        this.accountDate = accountDate;
        this.phoneNumber = phoneNumber;
        this.cashId = cashId;
        this.state = state;
        this.applyMoney = applyMoney;
        this.applyDate = applyDate;
        this.cardNumber = cardNumber;
    }

    public String getAccountDate() {
        return accountDate;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getApplyMoney() {
        return applyMoney;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCashId() {
        return cashId;
    }

    public String getOpeningBank() {
        return openingBank;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getState() {
        return state;
    }

    public void setAccountDate(String accountDate) {
        this.accountDate = accountDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public void setApplyMoney(String applyMoney) {
        this.applyMoney = applyMoney;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCashId(String cashId) {
        this.cashId = cashId;
    }

    public void setOpeningBank(String openingBank) {
        this.openingBank = openingBank;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order with each value in single quotes. A null field
        // appears as the text null, for example state='null'.
        return "ZSLCashRegisterBean{" +
                "openingBank='" + openingBank + '\'' +
                ", applyName='" + applyName + '\'' +
                ", accountDate='" + accountDate + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", cashId='" + cashId + '\'' +
                ", state='" + state + '\'' +
                ", applyMoney='" + applyMoney + '\'' +
                ", applyDate='" + applyDate + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                '}';
    }
}
