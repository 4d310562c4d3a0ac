/*
 * Builds its screen in code as one full-screen ImageView stretched with FIT_XY, loads the advert
 * picture into it and posts jumpTask on a Handler. After 2000 ms jumpTask starts MainActivity and
 * finishes this screen, so pressing back does not return to the advert. onDestroy removes the
 * task, so the order is always show, wait, jump, unless the screen is left first.
 */
package com.bridenix.pipe.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bridenix.library.common.ImageLoader;
import com.bridenix.pipe.NetworkService.module.AdvertData;

/**
 * 描述：广告页。Shows the advert ZSLStartActivity passes under "advert" for 2 s, then opens
 * MainActivity.
 */
public class ZSLAdvertActivity extends Activity {
    private Handler handler = new Handler();
    private Runnable jumpTask = new Runnable() {
        public void run() {
            startActivity(new Intent(ZSLAdvertActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(image);

        // The advert is read straight from the intent's extras, so the launching screen must put
        // it there under "advert".
        AdvertData advert = (AdvertData) getIntent().getExtras().getSerializable("advert");
        // Like the home banners, the advert's picUrl is loaded as it comes.
        ImageLoader.getInstance().displayImage(this, advert.getPicUrl(), image);
        handler.postDelayed(jumpTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops a screen that was already left from opening MainActivity
        // later.
        handler.removeCallbacks(jumpTask);
    }
}
