/*
 * Base class for support-library fragments that gives subclasses the activity, the shared network
 * service, the image loader and the caches, and sends every click to onViewClick. onCreate must
 * run before openActivity or openActivityWithAnim, because both build the Intent from the activity
 * field. onCreateView builds the view with createView, then runs initData and then initViews.
 * onDestroy cancels OkGo requests tagged with the class name passed to networkService.setParams.
 */
package com.bridenix.pipe.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;

public abstract class ZSLBaseFragment extends Fragment implements View.OnClickListener {
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void onViewClick(View view);

	protected abstract void initViews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);

		initData();
		initViews();

		return view;

	}

	/**
	 * Empty hook that runs after createView and before initViews, so data prepared here is ready
	 * when the views are filled.
	 */
	protected void initData() {
	}

	@Override
	public void onClick(View view) {
		onViewClick(view);
	}

	public Activity activity;
	public ZSLNetWorkService networkService = null;
	public ImageLoader imageLoader = null;
	public UserInfoCache userInfoCache = null;
	/**
	 * Fetched at construction, unlike the other service fields, so it is usable even before
	 * onCreate.
	 */
	public VerifyCache verifyCache = VerifyCache.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		networkService = ZSLNetWorkService.getInstance();
		networkService.setParams(activity, getClass().getName());
		imageLoader = ImageLoader.getInstance();

		userInfoCache = UserInfoCache.getInstance();
	}

	protected void openActivity(Bundle params, Class<?> target) {
		Intent intent = new Intent(activity, target);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
	}

	public void openActivityWithAnim(Bundle params, Class<?> target) {
		Intent intent = new Intent(activity, target);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_open, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkGo.getInstance().cancelTag(getClass().getName());
	}
}
