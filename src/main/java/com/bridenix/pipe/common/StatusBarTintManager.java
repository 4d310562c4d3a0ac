/*
 * Stores the enabled flag first; setStatusBarTintResource does nothing unless tinting was enabled,
 * so callers must call setStatusBarTintEnabled(true) before setting a colour.
 */
package com.bridenix.pipe.common;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an Activity. A translucent status bar ignores its colour, so the
 * translucent flag is cleared when a colour is set (Android 5.0 and up; older versions keep the
 * translucent bar).
 */
public class StatusBarTintManager {

	private final Activity activity;
	private boolean tintEnabled;

	public StatusBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		this.tintEnabled = enabled;
	}

	public void setStatusBarTintResource(int colorRes) {
		// Both checks are needed: Window.setStatusBarColor exists only from API 21, so older
		// versions skip the whole block.
		if (tintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window win = activity.getWindow();
			win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The status bar colour is drawn only while the window draws the system bar
			// backgrounds, hence this flag.
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// colorRes is a colour resource id, resolved to a colour value through the activity.
			win.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
		}
	}
}
