/*
 * Pager for banners that keeps a row of dot images in step with the current page. setViews builds
 * one dot per page, installs a fresh adapter over the pages, and adds a listener that repaints
 * every dot on each page change.
 */
package com.bridenix.library.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Banner pager with a row of dots, one per page; the current page's dot shows the selected
 * drawable.
 */
public class BannerViewPager extends ViewPager {

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows views as the pages and rebuilds the dots in dots. Calling it again replaces the pages,
     * the dots and the page listener.
     */
    public void setViews(Activity activity, final LinearLayout dots, final int selectedRes, final int unselectedRes,
                         ArrayList<View> views) {
        // Old dots are removed first, so repeated calls do not add to the row and the dot count
        // always equals views.size().
        dots.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            ImageView dot = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp: 5 px on either side of each dot.
            params.setMargins(5, 0, 5, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(i == 0 ? selectedRes : unselectedRes);
            dots.addView(dot);
        }

        // Drops all earlier listeners, including ones other callers added, so only the new dots
        // get repainted.
        clearOnPageChangeListeners();
        // A new adapter starts again at page 0, the page whose dot is selected above.
        setAdapter(new ViewPagerAdapter(views));
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted; moving to page 2 of 4 gives unselected, unselected,
                // selected, unselected.
                for (int i = 0; i < dots.getChildCount(); i++) {
                    ((ImageView) dots.getChildAt(i)).setImageResource(i == position ? selectedRes : unselectedRes);
                }
            }
        });
    }
}
