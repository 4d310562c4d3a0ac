/*
 * Lists the current user's withdrawal records. loadData needs a cached user with data, otherwise
 * it returns without sending any request. It then sends a "query" request with that user's mId
 * and, on a status-1 reply, binds the returned records to the list through CashRegisterAdapter,
 * using the item_application row layout.
 */
package com.bridenix.pipe.mine.activity;

import android.view.View;

import com.lzy.okgo.model.Response;
import com.bridenix.library.view.ZSLListView;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.mine.adapters.CashRegisterAdapter;
import com.bridenix.pipe.mine.model.ZSLCrashRegisterResponse;

import java.util.HashMap;

/*提现记录*/
public class ZSLCashRegisterActivity extends ZSLBaseActivity {

    private ZSLListView listView;

    @Override
    protected void initView() {
        setTitleBarTexts(2,R.mipmap.back_image,"提现记录","");
        setContentView(R.layout.activity_application_record);
        listView = (ZSLListView) findViewById(R.id.lv_application);
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

        HashMap<String,String> hashMap = new HashMap<String, String>();
        // Without a cached user or its data there is no mId to send, so the list is simply left
        // empty.
        if(UserInfoCache.getInstance().loadUser(this) == null || UserInfoCache.getInstance().loadUser(this).getData() == null){
            return;
        }
        hashMap.put("mId",UserInfoCache.getInstance().loadUser(this).getData().getmId());

        networkService.getCashList("query", ZSLCrashRegisterResponse.class, hashMap, new ZSLNetWorkService.NetworkServiceListener() {
            @Override
            public void success(Response response, Object registerResponse) {
                handleResponse(response,(ZSLCrashRegisterResponse) registerResponse);
            }

            public void handleResponse(Response<ZSLCrashRegisterResponse> response, ZSLCrashRegisterResponse registerResponse) {
                // Other statuses and failed requests leave the list empty with no message to the
                // user.
                if(registerResponse.getStatus() == 1){
                    // The reply's data object wraps the record list itself, hence the second
                    // getData call.
                    CashRegisterAdapter adapter = new CashRegisterAdapter(ZSLCashRegisterActivity.this,registerResponse.getData().getData(),R.layout.item_application);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void falied(Response response) {

            }
        });

    }
}
