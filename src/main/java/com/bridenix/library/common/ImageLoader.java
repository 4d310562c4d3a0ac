/*
 * Shared picture loader. Each display call records the URL against its view, then downloads and
 * decodes the picture on one of three worker threads. The bitmap is then posted to the main
 * thread, wrapped there as a plain, circular or rounded drawable, and set only if the view still
 * wants that URL. The pending map ties a request to its view across these threads.
 */
package com.bridenix.library.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs on a small thread pool and sets them on the main thread. A failed load
 * leaves the view as it was.
 */
public class ImageLoader {
    /**
     * Shape codes carried from the display methods through load to toDrawable.
     */
    private static final int PLAIN = 0, CIRCLE = 1, ROUNDED = 2;
    private static ImageLoader instance;

    /**
     * At most three downloads run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The last URL asked for each view, so a recycled row never shows an older picture. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, PLAIN);
    }

    public void displayBannerImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, PLAIN);
    }

    public void displayCircleImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, CIRCLE);
    }

    public void displayRoundedImage(Context context, String url, ImageView imageView) {
        load(context, url, imageView, ROUNDED);
    }

    private void load(final Context context, final String url, final ImageView imageView, final int shape) {
        // Recorded before the download starts, so a later call for the same view overwrites it and
        // this load's result is then dropped.
        pending.put(imageView, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // On a failed download or undecodable data nothing is posted, and the view keeps
                // what it showed.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before setting. For example, a row asks
                        // for a, then for b; if a arrives last, pending holds b and a is dropped.
                        // Weak keys let views that are gone be collected.
                        if (url.equals(pending.get(imageView))) {
                            imageView.setImageDrawable(toDrawable(context, bitmap, shape));
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                // decodeStream returns null for data that is not an image, and load treats that as
                // a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, a network error or an HTTP error status thrown by
            // getInputStream, is logged and reported as null.
            LogUtil.log("ImageLoader", "load failed: " + url + " " + e);
            return null;
        }
    }

    private static Drawable toDrawable(Context context, Bitmap bitmap, int shape) {
        if (shape == PLAIN) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        if (shape == CIRCLE) {
            drawable.setCircular(true);
        } else {
            // Corners are 8 dp, scaled to pixels by density: 16 px on a density-2 screen.
            drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        }
        return drawable;
    }
}
