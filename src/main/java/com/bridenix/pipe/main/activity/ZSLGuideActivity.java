/*
 * Supplies the three guide images in display order and names MainActivity as the screen opened
 * after the guide.
 */
package com.bridenix.pipe.main.activity;

import com.bridenix.library.common.ZSLGuideBaseActivity;
import com.bridenix.pipe.R;

/**
 * 描述：引导页
 */
public class ZSLGuideActivity extends ZSLGuideBaseActivity {

    @Override
    protected int[] getGuideImages() {
        return new int[]{R.mipmap.guide, R.mipmap.guide2, R.mipmap.guide3};
    }

    @Override
    protected Class<?> getNextActivity() {
        return MainActivity.class;
    }
}
