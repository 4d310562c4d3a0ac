/*
 * Keeps the signed-in user's data in persistent preferences through PrefsHelper. The login
 * response and the phone-number record are stored as JSON, while the chosen city and per-ID
 * refresh times are stored as plain strings. A single shared instance is handed out by
 * getInstance, and every call takes a Context because PrefsHelper needs one for each read and
 * write. saveUser must run before loadUser or getUserId can return a user, and clearUser removes
 * both user entries but keeps the location.
 */
package com.bridenix.pipe.common;

import android.content.Context;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.PrefsHelper;
import com.bridenix.pipe.NetworkService.ZSLNetworkUtils;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.UserNameAndPassword;

import java.util.Date;

public class UserInfoCache {
	private static UserInfoCache instance = null;

	/**
	 * Creates the instance on first call with no synchronization, unlike VerifyCache.getInstance.
	 */
	public static UserInfoCache getInstance() {
		if( instance == null ){
			instance = new UserInfoCache();
		}
		return instance;
	}

	private PrefsHelper storage = new PrefsHelper();

	public LoginResponse loadUser(Context context) {
		String data = storage.getString("userInfo", "user", null, context);
		return ZSLNetworkUtils.fromJson(data, LoginResponse.class);
	}
	public Date getRefreshTime(Context context,String refreshID) {
		Date nowTime = new Date();
		// The default is the current time, formatted and then parsed back, so an ID that was never
		// saved yields roughly now rather than null.
		String data = storage.getString("refreshTime", refreshID, CommonUtils.formatDate(nowTime), context);
		return CommonUtils.parseDate(data);
	}

	public void saveUser(LoginResponse userInfo, Context context) {
		String data = ZSLNetworkUtils.toJson(userInfo);
		storage.saveString("userInfo", "user", data, context);
	}
	/**
	 * The password is cleared on the passed object itself before serializing, so the caller's copy
	 * loses it as well.
	 */
	public void savePassword(UserNameAndPassword data, Context context) {
		data.setPassword(null);//只保存手机号，密码不存
		String toJson = ZSLNetworkUtils.toJson(data);
		storage.saveString("userInfo", "userPassword", toJson, context);
	}
	public void saveLocation(String city , Context context){
		storage.saveString("userInfo", "location", city, context);
	}
	public void saveRefreshTime(Date time,Context context,String refreshID){
		storage.saveString("refreshTime",refreshID,CommonUtils.formatDate(time),context);
	}
	public UserNameAndPassword loadPassword(Context context) {
		String data = storage.getString("userInfo", "userPassword", null, context);
		return ZSLNetworkUtils.fromJson(data, UserNameAndPassword.class);
	}
	/**
	 * Returns null both when no user is stored and when the stored id is null or empty, so a
	 * single null check means no signed-in user.
	 */
	public String getUserId(Context context) {
		LoginResponse userInfo = loadUser(context);
		if (userInfo == null)
			return null;
		String userId = userInfo.getData().getmId();
		if (userId == null || userId.equals(""))
			return null;
		return userId;
	}

	/**
	 * The "location" entry is left in place, so loadLocation still returns the last city after a
	 * logout.
	 */
	public void clearUser(Context context) {
		storage.removeValue("userInfo", "user", context);
		storage.removeValue("userInfo", "userPassword", context);
	}
	public String loadLocation(Context context) {
		return storage.getString("userInfo", "location", null, context);
	}




}
