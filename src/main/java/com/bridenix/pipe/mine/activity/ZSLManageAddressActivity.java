/*
 * Shows the current user's shipping addresses and, when launched with the "oderGetAddress" flag,
 * also lets the user pick one to return. loadData only reads that flag; the list itself is fetched
 * in onResume, so it refreshes each time the screen returns to the front, including after adding
 * an address in ZSLModifyAddressActivity, which the right title button opens. In pick mode an item
 * tap returns the chosen bean to the caller and closes the screen; otherwise taps do nothing.
 */
package com.bridenix.pipe.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.ZSLListView;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.adapters.ManageAddressAdapter;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;
import com.bridenix.pipe.mine.model.ZSLManageAddressResponse;

import java.util.HashMap;
import java.util.List;

public class ZSLManageAddressActivity extends ZSLBaseActivity implements AdapterView.OnItemClickListener {

    private ZSLListView listView;
    ManageAddressAdapter adapter;
    private List<ZSLManageAddressBean> addressList;
    private Intent intent;
    private Bundle bundle;
    /**
     * Stays false when the launching intent carries no extras, so the screen is then a plain
     * address list.
     */
    private boolean selectMode;//购物跳转过来选择收货地址，点击item作点击返回逻辑

    @Override
    protected void initView() {
        setTitleBarTexts(2,R.mipmap.back_image,"地址管理","新增");
        setContentView(R.layout.activity_manage_address);
        listView =(ZSLListView) findViewById(R.id.listview_address);
    }

    @Override
    protected void onViewClick(View view) {


    }

    public void showAddressList(List<ZSLManageAddressBean> addressList){
        adapter = new ManageAddressAdapter(this, addressList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
    }


    @Override
    protected void loadData() {
        intent = getIntent();
        if(intent!=null){
            bundle = intent.getExtras();
            if(bundle!=null){
                // A true value can only come from this bundle, so whenever selectMode is true, the
                // intent and bundle fields are non-null for onItemClick.
                selectMode = bundle.getBoolean("oderGetAddress");
            }
        }

    }

    @Override
    public void onRightClick() {
        Intent intent = new Intent(ZSLManageAddressActivity.this ,ZSLModifyAddressActivity.class);
        intent.putExtra("title","新增收货地址");
        // An empty maId marks the new-address case for the edit screen, which sends maId only when
        // editing.
        intent.putExtra("maId","");
        startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(selectMode){
            if(addressList !=null){
                ZSLManageAddressBean addressBean = addressList.get(position);
                // The bean goes into the same bundle read from the launching intent, so the result
                // also carries the original extras.
                bundle.putSerializable("addressDetail",addressBean);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
            }
            // If no list has loaded yet, the screen still closes, but without setting a result.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        HashMap<String,String> hashMap = new HashMap<String, String>();
        // No request is made without a cached user, and any list shown earlier stays in place.
        if(userInfoCache.loadUser(this) == null || userInfoCache.loadUser(this).getData() == null){
            return;
        }
        hashMap.put("mId",userInfoCache.loadUser(this).getData().getmId());
        networkService.getAddressList("getAddr", ZSLManageAddressResponse.class, hashMap, new ZSLNetWorkService.NetworkServiceListener() {
            @Override
            public void success(Response response, Object nativeRespon) {
                handleResponse(response,(ZSLManageAddressResponse) nativeRespon);
            }

            public void handleResponse(Response<ZSLManageAddressResponse> response, ZSLManageAddressResponse nativeRespon) {
                // A non-1 status or an empty list replaces nothing, so whatever list was shown
                // before stays.
                if(nativeRespon.getStatus() == 1 && nativeRespon.getData() != null && nativeRespon.getData().size()>0){
                    addressList = nativeRespon.getData();
                    adapter=new ManageAddressAdapter(ZSLManageAddressActivity.this, addressList);
                    if(selectMode){
                        // The adapter's default-address display is switched on only in pick mode.
                        adapter.setShowDefault(true);
                    }
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void falied(Response response) {
                LogUtil.log("----falied","=====falied");
            }
        });
    }
}
