/*
 * Receives WeChat payment results: onCreate and onNewIntent pass the delivered intent to the SDK's
 * handleIntent, which reports back through onReq and onResp on this activity. onResp shows a
 * success, failure or cancel toast and finishes the activity in every case. On success it also
 * sends a broadcast, and which one depends on the process-wide VerifyCache pay-from-submit-order
 * flag.
 */
package com.bridenix.pipe.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.shoppingcart.activity.ZSLPayActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private VerifyCache verifyCache = VerifyCache.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this,  ZSLApplication.wxAppId);
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just delivered to this already running
        // instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only 0 counts as success and only -1 as failure; every other code, including unknown
        // ones, is reported as a cancel.
        int code = resp.errCode;
        if (code == 0) {
            // The payFromSubmitOrder flag picks which broadcast goes out and is cleared after use, so the next
            // success takes the other branch unless the flag is set again. Receivers must register
            // these exact action strings.
            if (verifyCache.isPayFromSubmitOrder()) {

                Intent intent = new Intent();
                intent.setAction("wechant");
                sendBroadcast(intent);

                // Only the submit-order path opens ZSLPayActivity, and only that path clears the
                // flag.
                startActivity(new Intent(WXPayEntryActivity.this, ZSLPayActivity.class));
                verifyCache.setPayFromSubmitOrder(false);
            } else {

                Intent intent = new Intent();
                intent.setAction("orderWeChant");
                sendBroadcast(intent);

            }

            Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (code == -1) {
            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "支付取消", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


}
