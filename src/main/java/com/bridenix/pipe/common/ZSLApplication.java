/*
 * Configures the OkGo HTTP client once when the process starts and records whether a stored user
 * exists. The static ApplicationHelper is created lazily by getHelper but always replaced in
 * onCreate, so any helper fetched before onCreate is discarded.
 */
package com.bridenix.pipe.common;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.bridenix.pipe.common.helper.ApplicationHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ZSLApplication extends Application  {

	public static String wxAppId = "YOUR_WECHAT_APP_ID";
	private static ApplicationHelper helper = null;

	public static ApplicationHelper getHelper() {

		if( helper == null ){
			helper = new ApplicationHelper();
		}
		return helper;
    }
    private void initOkGo() {
		  OkHttpClient.Builder builder = new OkHttpClient.Builder();
		  //超时时间设置，均为60秒
		  builder.readTimeout(60000, TimeUnit.MILLISECONDS);
		  builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
		  builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
		  OkGo.getInstance().init(this)
				  .setOkHttpClient(builder.build())
				  .setCacheMode(CacheMode.NO_CACHE)               //不使用缓存
				  .setCacheTime(-1)
				  .setRetryCount(3);                             //超时重连次数
	  }
	@Override
	public void onCreate() {
		super.onCreate();
		// OkGo must be set up before any screen sends requests or cancels tags through it.
		initOkGo();
		// A new helper for each start of the app; a member stored by an earlier login counts as
		// logged in from the start.
		helper = new ApplicationHelper();
		helper.setLoggedIn(UserInfoCache.getInstance().getUserId(this) != null);
	}

}
