/*
 * Guide screen base. onCreate turns each picture id from getGuideImages into a full-bleed
 * ImageView page and makes a tap on the last page open getNextActivity. A ViewPager over the pages
 * then becomes the whole content.
 */
package com.bridenix.library.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bridenix.library.view.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 引导页基类: one page per picture of getGuideImages(); a tap on the last page opens
 * getNextActivity().
 */
public abstract class ZSLGuideBaseActivity extends Activity {

    protected abstract int[] getGuideImages();

    protected abstract Class<?> getNextActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] images = getGuideImages();
        ArrayList<View> pages = new ArrayList<View>();
        for (int image : images) {
            ImageView page = new ImageView(this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(image);
            pages.add(page);
        }
        // The array must hold at least one picture. Only the last page reacts to taps, so the
        // earlier pages are just swiped.
        pages.get(images.length - 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ZSLGuideBaseActivity.this, getNextActivity()));
                // Finished so that the back key from the next screen does not return to the guide.
                finish();
            }
        });
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new ViewPagerAdapter(pages));
        setContentView(viewPager);
    }
}
