/*
 * Base activity that wraps each screen in layout_base with a shared title bar and a tinted status
 * bar, and hands out the shared services. onCreate fixes portrait orientation, tints the bar,
 * installs layout_base and fetches the singletons, then calls initView, loadData and initEvents in
 * that order. A subclass's setContentView adds its layout into base_viewgroup and only then builds
 * the title bar, so setTitleBar or setTitleBarTexts must come before it. Back and right-side
 * clicks are handled here; any other view using this listener goes to onViewClick.
 */
package com.bridenix.pipe.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.refreshHelper.PageRefreshHelper;

public abstract class ZSLBaseActivity extends Activity implements View.OnClickListener {
	private String title = "";
	private String rightText = "";

	/**
	 * -1 matches no case in updateTitleBar, so the title bar views keep the state the layout gives
	 * them.
	 */
	private int titleMode = -1;
	private int rightIconRes = -1;
	/**
	 * Icon for the back button, filled by the title-bar setters for modes 2, 3 and 4.
	 */
	private int backIconRes;
	/**
	 * Read only by initStatusBar during onCreate, so setStatusBarColor changes the tint only if it
	 * is called before super.onCreate.
	 */
	private int statusBarColor = R.color.text_red;
	private LinearLayout baseContainer;
	private ImageView backButton;
	private TextView rightTv;
	private ImageView rightImage;

	public ZSLNetWorkService networkService = null;
	public VerifyCache verifyCache = null;
	public UserInfoCache userInfoCache = null;
	public ImageLoader imageLoader = null;

	protected PageRefreshHelper refreshHelper = null;

	public void onRightClick() {
	}

	protected abstract void initView();

	protected abstract void loadData();

	protected abstract void initEvents();

	protected abstract void onViewClick(View view);

	private void initStatusBar() {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentFlag(true);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(statusBarColor);
		}
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were.
	 */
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
	 * Called from setContentView, so title, titleMode and the icon fields must already be set;
	 * setter calls made afterwards do not refresh the bar.
	 */
	private void initTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.title);
		rightTv = (TextView) findViewById(R.id.right_tv);
		backButton = (ImageView) findViewById(R.id.back);
		rightImage = (ImageView) findViewById(R.id.right_iv);

		titleView.setText(title);
		rightTv.setOnClickListener(this);

		backButton.setImageResource(backIconRes);
		backButton.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		updateTitleBar();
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
			case 3:
			// Modes 3 and 4 hide the right text and apply the back icon again.
			case 4:
				rightTv.setVisibility(View.GONE);
				backButton.setImageResource(backIconRes);
				break;
		}
	}

	/**
	 * texts[0] is the title and is required; texts[1], if given, is the right text shown by mode
	 * 2. The int goes to backIconRes for modes 2, 3 and 4 and to rightIconRes otherwise. For
	 * example, mode 1 shows it as the right image, while mode 3 shows it as the back icon.
	 */
	public void setTitleBarTexts(int titleMode, int rightIconRes, final String... texts) {
		this.titleMode = titleMode;
		title = texts[0];
		if (texts.length > 1) rightText = texts[1];

		if (titleMode == 3 || titleMode == 4
				|| titleMode == 2)
			this.backIconRes = rightIconRes;
		else
			this.rightIconRes = rightIconRes;
	}

	/**
	 * Splits the icon between back and right the same way as setTitleBarTexts, but sets no right
	 * text.
	 */
	public void setTitleBar(int titleMode, String title, int rightIconRes) {
		this.titleMode = titleMode;
		this.title = title;

		if (titleMode == 3 || titleMode == 4
				|| titleMode == 2)
			backIconRes = rightIconRes;
		else
			this.rightIconRes = rightIconRes;
	}

	public void openActivity(Bundle params, Class<?> target) {
		Intent intent = new Intent(this, target);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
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
			onRightClick();
		} else {
			onViewClick(view);
		}
	}

	public void openActivityWithAnim(Bundle params, Class<?> target) {
		Intent intent = new Intent(this, target);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_open, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setStatusBarColor(statusBarColor);
		initStatusBar();
		super.setContentView(R.layout.layout_base);
		networkService = ZSLNetWorkService.getInstance();
		verifyCache = VerifyCache.getInstance();
		networkService.setParams(this, getClass().getName());
		userInfoCache = UserInfoCache.getInstance();
		imageLoader = ImageLoader.getInstance();
		initView();
		loadData();

		initEvents();
	}

	protected void refreshData() {
		// refreshHelper is never assigned here, so a subclass must set it before refreshData runs.
		refreshHelper.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with the class name, the same name given to
		// networkService.setParams in onCreate.
		OkGo.getInstance().cancelTag(getClass().getName());
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// base_viewgroup exists only after onCreate has installed layout_base. Before that, the
		// view is dropped and no title bar is set up.
		baseContainer = (LinearLayout) findViewById(R.id.base_viewgroup);
		if (baseContainer != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			baseContainer.addView(view, params);
			initTitleBar();
		}
	}


}
