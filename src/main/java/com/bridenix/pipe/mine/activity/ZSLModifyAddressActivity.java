/*
 * Serves both adding and editing a shipping address, with the mode chosen by the "title" extra.
 * initView reads the title and the "maId" extra and binds the fields. loadData creates the request
 * map and, when the title is the edit title, fills the fields from the "receiver", "phoneNumber"
 * and "address" extras, adds maId and switches the API method to "edit". Submitting needs all
 * three fields non-empty, then adds mId and the field values to that map and sends it. A status-1
 * reply shows a success toast and closes; any other reply or a failed request shows a failure
 * toast and keeps the screen open.
 */
package com.bridenix.pipe.mine.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.UserInfoCache;

import java.util.HashMap;

public class ZSLModifyAddressActivity extends ZSLBaseActivity {
    private EditText receiverEdit;
    private EditText phoneEdit;
    private EditText addressEdit;
    private TextView submitButton;
    private String   receiver;
    private String   phone;
    private String   address;
    private String   title;
    private String   addressId;
    /**
     * Stays "save" for a new address; loadData changes it to "edit" in edit mode.
     */
    private String   apiMethod = "save";

    /**
     * Created in loadData, so a submit relies on loadData having run first; repeated submits
     * overwrite the same keys rather than adding new ones.
     */
    private HashMap  params;

    @Override
    protected void initView() {
        // The title must be present, because loadData and the reply handlers call equals on it.
        title = getIntent().getStringExtra("title");
        setTitleBarTexts(2,R.mipmap.back_image,title,"");
        setContentView(R.layout.activity_modify_address);
        addressId = getIntent().getStringExtra("maId");
        addressEdit =(EditText) findViewById(R.id.et_address);
        phoneEdit =(EditText) findViewById(R.id.et_phone);
        receiverEdit =(EditText) findViewById(R.id.et_receiver);
        submitButton =(TextView) findViewById(R.id.tv_submitAddress);
    }

    @Override
    protected void onViewClick(View view) {
        if(view.getId()== R.id.tv_submitAddress){
            // Only emptiness is checked, so a field holding only spaces counts as filled.
            if(addressEdit.getText().toString().length()>0  && receiverEdit.getText().toString().length() >0 && phoneEdit.getText().toString().length() >0){
                UserInfoCache userInfoCache = UserInfoCache.getInstance();
                params.put("mId", userInfoCache.loadUser(this).getData().getmId());
                params.put("consignee", receiverEdit.getText().toString());
                params.put("phone", phoneEdit.getText().toString());
                params.put("address", addressEdit.getText().toString());

                networkService.getAddressList(apiMethod, RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener() {
                    @Override
                    public void success(Response response, Object object) {
                        handleResponse(response,(RegisterResponse) object);
                    }

                    public void handleResponse(Response<RegisterResponse> response, RegisterResponse object) {
                        if (object.getStatus() == 1) {
                            // The same title comparison as in loadData picks between edit and add
                            // wording.
                            if(title.equals("修改收货地址")){
                                Toast.makeText(ZSLModifyAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(ZSLModifyAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            }
                            // Closing here returns to the address list screen, which reloads in
                            // onResume and so shows the change.
                            finish();

                        } else {
                            if(title.equals("修改收货地址")){
                                Toast.makeText(ZSLModifyAddressActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(ZSLModifyAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void falied(Response response) {
                        if(title.equals("修改收货地址")){
                            Toast.makeText(ZSLModifyAddressActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ZSLModifyAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                Toast.makeText(ZSLModifyAddressActivity.this, "输入信息不完整", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void initEvents() {

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        params=new HashMap<String,String>();
        if(title.equals("修改收货地址")){
            receiver=getIntent().getStringExtra("receiver");
            phone =getIntent().getStringExtra("phoneNumber");
            address =getIntent().getStringExtra("address");
            addressEdit.setText(address);
            phoneEdit.setText(phone);
            receiverEdit.setText(receiver);
            // maId is sent only when editing, so the empty value passed for a new address never
            // reaches the server.
            params.put("maId",addressId);
            apiMethod = "edit";
        }


    }
}
