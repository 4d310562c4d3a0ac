/*
 * Splash base. onCreate shows the layout, reads the first-run flag into skipAdvert, then calls
 * startSplash, where subclasses schedule jumpDelayed. The first-run flag lives in a private
 * preferences file and is cleared only when the jump to the guide happens.
 */
package com.bridenix.library.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动页基类: shows getLayoutId(), then startSplash() decides where to go with jumpDelayed.
 */
public abstract class ZSLStartBaseActivity extends Activity {
    private static final String PREFS = "start";
    private static final String KEY_FIRST_RUN = "firstRun";

    /** True on the first run: the guide follows, so no advert is wanted. */
    protected boolean skipAdvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Set before startSplash so the subclass can read it there.
        skipAdvert = isFirstRun();
        startSplash();
    }

    public abstract int getLayoutId();

    protected abstract void startSplash();

    private boolean isFirstRun() {
        // A missing key reads as true, so a fresh install counts as a first run.
        return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_FIRST_RUN, true);
    }

    /**
     * After ms, opens guide on the first run (and marks it done), else next with bundle as its
     * extras; then finishes.
     */
    protected void jumpDelayed(int ms, final Bundle bundle, final Class<?> next, final Class<?> guide) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second jump (e.g. the splash's timeout after a jump already made) does nothing.
                if (isFinishing()) {
                    return;
                }
                Intent intent;
                // Read again at jump time rather than taken from skipAdvert; once the flag is
                // cleared, any later jump goes to next.
                if (isFirstRun()) {
                    getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_FIRST_RUN, false).apply();
                    intent = new Intent(ZSLStartBaseActivity.this, guide);
                } else {
                    intent = new Intent(ZSLStartBaseActivity.this, next);
                    if (bundle != null) {
                        // Extras go only to next; the guide is opened without them.
                        intent.putExtras(bundle);
                    }
                }
                startActivity(intent);
                finish();
            }
        }, ms);
    }
}
