/*
 * Keeps one shared list of open activities: screens push themselves in and remove themselves, and
 * finishAll finishes every listed one and then empties the list.
 */
package com.bridenix.library.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈管理类 单例模式
 */
public class ActivityStack {
    private static ActivityStack instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Iterates over a copy, so a removeActivity call made while an activity finishes cannot
        // change the list being looped over.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
