/*
 * Holds verification and city state in memory through one synchronized singleton: the last
 * phone-code response, the current city and whether that city is available, and whether payment
 * started from order submission. Nothing is persisted, so every value resets when the process
 * restarts.
 */
package com.bridenix.pipe.common;

import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.NetworkService.module.PhoneCodeResponse;

/**
 *  用单例模式记录，在整个app使用期间存储一些验证相关的状态
 */
public class VerifyCache {
	private PhoneCodeResponse phoneCodeResponse;
	private static VerifyCache instance = null;
	private String city;
	private boolean payFromSubmitOrder=false;
	private boolean cityMatched;

	public static synchronized VerifyCache getInstance() {
		if (instance == null) {
			instance = new VerifyCache();
		}
		return instance;
	}
	/**
	 * currentTime is the moment the code was sent, in epoch milliseconds, and the response counts
	 * as expired once 10 minutes (600000 ms) have passed. For example, a code sent 300000 ms ago
	 * gives setGoOut(false), and one sent 600000 ms ago gives true. The stored object itself is
	 * changed and returned, and null is returned if no response was set.
	 */
	public PhoneCodeResponse checkPhoneCode(long currentTime) {
		long intervalTime = System.currentTimeMillis() - currentTime;
		LogUtil.log("你好","验证码的总时间"+intervalTime+"");
		if (phoneCodeResponse==null)return null;

		if ( intervalTime< 10 * 60 * 1000) {
			phoneCodeResponse.setGoOut(false);
		} else {
			phoneCodeResponse.setGoOut(true);
		}

		return phoneCodeResponse;
	}

	public void setPhoneCodeResponse(PhoneCodeResponse phoneCodeResponse) {
		this.phoneCodeResponse = phoneCodeResponse;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityMatched(boolean cityMatched) {
		this.cityMatched = cityMatched;
	}

	public String getCity() {
		return city;
	}

	public void setPayFromSubmitOrder(boolean payFromSubmitOrder) {
		this.payFromSubmitOrder = payFromSubmitOrder;
	}

	public boolean isCityMatched() {
		return cityMatched;
	}

	public boolean isPayFromSubmitOrder() {
		return payFromSubmitOrder;
	}

}
