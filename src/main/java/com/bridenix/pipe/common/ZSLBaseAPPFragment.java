/*
 * Base class for platform (android.app) fragments that loads data when the fragment becomes
 * visible rather than when it is created. onCreate binds the shared network service to the
 * activity under the class name, and onCreateView builds the view and then wires it. Each time the
 * user-visible hint turns true, loadData runs again. onDestroy cancels outstanding OkGo requests
 * under that same class name.
 */
package com.bridenix.pipe.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;

public abstract class ZSLBaseAPPFragment extends Fragment implements View.OnClickListener {

	/**
	 * Mirrors the last visible hint so subclasses can check it without calling getUserVisibleHint.
	 */
	protected boolean userVisible;

	public ZSLNetWorkService networkService = null;
	public ImageLoader imageLoader = null;
	public Activity activity;
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	protected void onUserVisible() {
		loadData();
	}
	protected void onUserInvisible() {

	}
	protected abstract void loadData();
	/**
	 * Empty hook that runs after createView and before initEvents, so views exist when events are
	 * wired.
	 */
	protected void initView(){

	}
	protected abstract void initEvents();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		networkService = ZSLNetWorkService.getInstance();
		networkService.setParams(activity, getClass().getName());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		initView();
		initEvents();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OkGo.getInstance().cancelTag(getClass().getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			userVisible = true;
			onUserVisible();
		} else {
			userVisible = false;
			onUserInvisible();
		}
	}
}
