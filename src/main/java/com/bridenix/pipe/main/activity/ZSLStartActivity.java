/*
 * Shows the splash image, then moves to the next screen either after a fixed delay or once an
 * advert request finishes. A 6000 ms fallback task makes the jump if no reply arrives, and a reply
 * that arrives first cancels that task. The jumped flag keeps a late reply from jumping a second
 * time. When an advert comes back it is passed on, and ZSLAdvertActivity becomes the target
 * instead of MainActivity.
 */
package com.bridenix.pipe.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.bridenix.library.common.ZSLStartBaseActivity;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.AdvertData;
import com.bridenix.pipe.NetworkService.module.AdvertResponse;
import com.bridenix.pipe.R;

import java.util.List;

/**
 * 描述：启动页
 */
public class ZSLStartActivity extends ZSLStartBaseActivity {
    private ImageView splashImage;

    private ZSLNetWorkService netService = ZSLNetWorkService.getInstance();
    private Bundle advertBundle = null;
    private Handler handler;
    private Runnable skipTask;
    /**
     * Set only by the fallback task; the reply handlers check it to stay silent after a timeout
     * jump.
     */
    private boolean jumped = false;

    @Override
    protected void startSplash() {
        netService.setParams(this, this.getClass().getName());

        handler = new Handler();
        //广告请求超时未返回时直接跳转
        skipTask = new Runnable() {
            public void run() {
                if (!jumped) {
                    jumped = true;
                    // Cancels requests tagged with this class name, the same string given to
                    // setParams, so the advert reply is dropped once the timeout jump happens.
                    OkGo.getInstance().cancelTag(ZSLStartActivity.this.getClass().getName());
                    jumpDelayed(1000, advertBundle, MainActivity.class, ZSLGuideActivity.class);
                }
            }
        };
        handler.postDelayed(skipTask, 6000);
        splashImage = (ImageView) this.findViewById(R.id.image);
        splashImage.setImageResource(R.mipmap.start);

        if (skipAdvert) {
            jumpDelayed(3000, null, MainActivity.class, ZSLGuideActivity.class);
        } else {
            netService.setParams(this, this.getClass().getName());
            netService.advert("2", AdvertResponse.class, new ZSLNetWorkService.NetworkServiceListener() {
                public void handleAdvert(Response<AdvertResponse> response, AdvertResponse data) {

                    // Status 0 is treated as an error whose message is shown; otherwise only the
                    // first advert is kept. Example: status 1 with two adverts stores the first
                    // under "advert" and targets ZSLAdvertActivity.
                    if (data.getStatus() == 0) {
                        String msg = data.getMsg();
                        Toast.makeText(ZSLStartActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        List<AdvertData> adverts = data.getData();
                        if (adverts.size() > 0) {
                            advertBundle = new Bundle();
                            advertBundle.putSerializable("advert", adverts.get(0));
                        }
                    }

                    Class<?> cls = (advertBundle == null) ? MainActivity.class : ZSLAdvertActivity.class;
                    if (!jumped) {
                        handler.removeCallbacks(skipTask);
                        jumpDelayed(1000, advertBundle, cls, ZSLGuideActivity.class);
                    }
                }

                @Override
                public void falied(Response response) {
                    if (!jumped) {
                        handler.removeCallbacks(skipTask);
                        jumpDelayed(1000, advertBundle, MainActivity.class, ZSLGuideActivity.class);
                    }
                }

                @Override
                public void success(Response response, Object o) {
                    handleAdvert(response, (AdvertResponse) o);

                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending request and the fallback jump so neither fires after the activity is
        // gone.
        OkGo.getInstance().cancelTag(getClass().getName());
        handler.removeCallbacks(skipTask);
    }
}
