/*
 * Base FragmentActivity that wraps each screen in layout_base with a title bar that can show the
 * device's current city. The title mode and texts have to be set before setContentView, which adds
 * the layout and builds the title bar; mode 4 starts an AMap location request from there. A
 * located city, or one picked in ZSLLocationActivity under request code 100, is pushed into
 * VerifyCache, the label, the city-availability check and locationObservable. Only located cities
 * are also saved through UserInfoCache.
 */
package com.bridenix.pipe.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridenix.library.common.LogUtil;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.helper.ZSLChangeLocationObservable;
import com.bridenix.pipe.main.activity.ZSLLocationActivity;
import com.bridenix.pipe.main.dialog.CityChecker;
import com.bridenix.pipe.main.dialog.PermissionDialogManager;
import com.bridenix.pipe.main.module.ZSLItemEntity;

/**
 * 带标题栏的基类Activity，可在标题栏中显示并选择当前定位的城市。
 */

public abstract class ZSLBaseFragmentActivity extends FragmentActivity implements View.OnClickListener, AMapLocationListener {
	private String title = "";
	private String rightText = "";

	/**
	 * -1 matches no case in updateTitleBar, so the title bar keeps its layout defaults.
	 */
	private int titleMode = -1;
	private int rightIconRes = -1;
	/**
	 * Read only by initStatusBar during onCreate, so setStatusBarColor has an effect only before
	 * super.onCreate.
	 */
	private int statusBarColor = R.color.text_red;
	private LinearLayout baseContainer;
	public ImageView backButton;
	public TextView rightTv;
	public ImageView rightImage;
	private TextView titleView;
	private LinearLayout locationLayout;
	public TextView currentLocationView;

	protected abstract void initView();

	protected abstract void initData();

	private void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentFlag(true);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(statusBarColor);
		}
	}

	private void setTranslucentFlag(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void setStatusBarColor(int statusBarColor) {
		this.statusBarColor = statusBarColor;
	}

	/**
	 * Created anew by each setContentView call, so it is null before that, and a second call
	 * replaces the object.
	 */
	public ZSLChangeLocationObservable locationObservable;

	/**
	 * The view lookups come before updateTitleBar because mode 4 starts location, which writes to
	 * currentLocationView.
	 */
	private void initTitleBar() {
		locationObservable = new ZSLChangeLocationObservable();

		titleView = (TextView) findViewById(R.id.title);
		rightTv = (TextView) findViewById(R.id.right_tv);
		locationLayout = (LinearLayout) findViewById(R.id.location);
		currentLocationView = (TextView) findViewById(R.id.current_location);
		backButton = (ImageView) findViewById(R.id.back);
		rightImage = (ImageView) findViewById(R.id.right_iv);
		updateTitleBar();
		titleView.setText(title);
		rightTv.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

	}

	// 根据标题栏模式显示或隐藏按钮
	private void updateTitleBar() {
		switch (titleMode) {
			case 0:
				backButton.setVisibility(View.GONE);
				rightTv.setVisibility(View.GONE);
				break;
			case 1:
				rightImage.setVisibility(View.VISIBLE);
				rightTv.setVisibility(View.GONE);
				rightImage.setImageResource(rightIconRes);
				break;
			case 2:
				rightTv.setText(rightText);
				break;
			// Mode 4 is the location screen, where the city area takes the place of the back
			// button. Mode 3 has no case here, although onClick still gives it a close animation.
			case 4:
				//获取location的权限
				requestLocationPermission();
				locationLayout.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 定位所需的权限
	 */
	private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private PermissionDialogManager permissionChecker = PermissionDialogManager.getInstance();

	/**
	 * Asks PermissionDialogManager to ensure both location permissions, then starts location.
	 */
	private void requestLocationPermission() {
		if (!permissionChecker.ensurePermissions(this, permissions, "请打开定位权限", true, getPackageName())) {
			startLocation();
		} else {
			startLocation();
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		currentLocationView.setText("正在定位...");
		locationClient = new AMapLocationClient(this);
		locationClient.setLocationListener(this);
		locationOption = new AMapLocationClientOption();
		locationOption.setGpsFirst(false);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Asks for an address so that location.getCity() can be filled in onLocationChanged.
		locationOption.setNeedAddress(true);
		// Requests continuous updates every 2000 ms, but onLocationChanged stops the client on its
		// first callback, so only one result is taken.
		locationOption.setOnceLocation(false);
		locationOption.setHttpTimeOut(20000);
		locationOption.setWifiScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(2000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	/**
	 * texts[0] is the title and must be present; texts[1] becomes the right text shown by mode 2.
	 * These values are read only when the title bar is built, so this must be called before
	 * setContentView.
	 */
	public void setTitleBarTexts(int titleMode, final String... texts) {
		this.titleMode = titleMode;
		title = texts[0];
		if (texts.length > 1) rightText = texts[1];
	}

	/**
	 * Always plays activity_open, unlike ZSLBaseActivity.openActivity.
	 */
	public void openActivity(Bundle params, Class<?> target) {
		Intent intent = new Intent(this, target);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open, 0);
	}

	/**
	 * The result comes back to onActivityResult, which handles only request code 100.
	 */
	public void openActivityForResult(Bundle params, Class<?> target, int code) {
		Intent intent = new Intent(this, target);
		if (params != null)
			intent.putExtras(params);
		startActivityForResult(intent, code);
		overridePendingTransition(R.anim.activity_open, 0);
	}

	protected abstract void onViewClick(View view);

	/**
	 * Needs the title bar to be built, since locationLayout, backButton and titleView are null
	 * before setContentView. The back button is hidden in both branches.
	 */
	public void setTitleAndLocation(String title, boolean showLoctation) {
		if (showLoctation) {
			locationLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
		} else {
			locationLayout.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		titleView.setText(title);


	}

	/**
	 * Only stores the mode. updateTitleBar runs only when the title bar is built, so a mode set
	 * after setContentView shows no change.
	 */
	public void setTitleMode(int titleMode) {
		this.titleMode = titleMode;
	}

	public void onRightClick() {
	}

	public void onRightTextClick() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the result's isFromSDK is true, the located currentCity is used; otherwise the name
		// comes from the selectLocation entity's city. Unlike onLocationChanged, the city is not
		// saved through UserInfoCache.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			Bundle bundle = data.getExtras();
			String city;
			if (!bundle.getBoolean("isFromSDK")) {
				ZSLItemEntity entity = (ZSLItemEntity) bundle.getSerializable("selectLocation");
				city = entity.getCity().getName();
			} else {
				city = currentCity;
			}
			verifyCache.setCity(city);
			locationObservable.setCity(city);
			currentLocationView.setText(city);
			// CityChecker is created lazily and shared with onLocationChanged.
			if (cityChecker == null) {
				cityChecker = new CityChecker();
			}
			boolean cityMatched = cityChecker.isCityAvailable(this, city);
			verifyCache.setCityMatched(cityMatched);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			finish();
			if (titleMode == 3) {
				overridePendingTransition(0, R.anim.activity_close);
			}
		} else if (id == R.id.right_iv) {

			onRightClick();
		} else if (id == R.id.right_tv) {
			// The right text has its own hook, separate from the right image's onRightClick.
			onRightTextClick();
		} else if (id == R.id.location) {
			//一秒内只能点击一次
			view.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					view.setEnabled(true);
				}
			}, 1000);
			// currentCity stays empty until a location result arrives, and request code 100 must
			// match the check in onActivityResult.
			Bundle bundle = new Bundle();
			bundle.putString("current_location", currentCity);
			openActivityForResult(bundle, ZSLLocationActivity.class, 100);
		} else {
			onViewClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setStatusBarColor(statusBarColor);
		initStatusBar();
		super.setContentView(R.layout.layout_base);
		// initView runs before initData, so a title bar built by setContentView inside initView
		// already exists when initData runs.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		LogUtil.log("你好", "onDestroy               base");
		super.onDestroy();
		// The client exists only if mode 4 started location.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// base_viewgroup exists only after onCreate has installed layout_base. Before that, the
		// view is dropped and no title bar or observable is created.
		baseContainer = (LinearLayout) findViewById(R.id.base_viewgroup);
		if (baseContainer != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			baseContainer.addView(view, params);
			initTitleBar();
		}
	}

	private AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;
	/**
	 * Stays empty until a location result with a non-empty city arrives. It is sent to
	 * ZSLLocationActivity and reused when that screen's result has isFromSDK set.
	 */
	private String currentCity = "";
	private VerifyCache verifyCache = VerifyCache.getInstance();
	private UserInfoCache userInfoCache = UserInfoCache.getInstance();
	/**
	 * 定位请求返回
	 *
	 * @param location 高德定位对象
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Every branch stops the client, so a single callback ends the updates. A failed or
		// missing location clears the label instead of leaving the loading text.
		if (location != null) {
			if (location.getErrorCode() == 0) {
				String city = location.getCity();
				// An empty city with error code 0 changes nothing except stopping the client.
				if (city != null && !city.equals("")) {
					currentCity = city;
					verifyCache.setCity(city);
					currentLocationView.setText(city);
					userInfoCache.saveLocation(city, this);
					if (cityChecker == null) {
						cityChecker = new CityChecker();
					}
					boolean cityMatched = cityChecker.isCityAvailable(this, city);
					verifyCache.setCityMatched(cityMatched);
					locationClient.stopLocation();
					locationObservable.setCity(city);
				}
				locationClient.stopLocation();
			} else {
				currentLocationView.setText("");
				locationClient.stopLocation();
			}
		} else {
			currentLocationView.setText("");
			locationClient.stopLocation();
		}
	}

	private CityChecker cityChecker;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, which is the first permission of the request.
		boolean PermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? true : false;
		switch (requestCode) {
			// For request code 101, a grant runs requestLocationPermission again and so starts a
			// new location request; a denial does nothing.
			case 101: {
				if (PermissionGranted == true) {
					requestLocationPermission();
				}
				return;
			}
		}
	}
}
