/*
 * Runs the forgot-password screen: the user requests an SMS code for a phone number, then submits
 * the phone, a new password twice and the code. Sending the code stores the server's reply in
 * verifyCache and records lastSendTime. Submitting reads that cached reply back by the same time
 * and checks the code locally. Only then does it ask the server to update the password, so a code
 * must be requested before a submit can pass.
 */
package com.bridenix.pipe.personinfo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.view.ZSLMsgCodeButton;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.PhoneCodeResponse;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.personinfo.view.ZSLPasswordEdittext;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码页面
 */
public class ZSLForgetPasswordActivity extends ZSLBaseActivity {
    private EditText phoneEdit,codeEdit;
    private ZSLPasswordEdittext passwordEdit,confirmPasswordEdit;
    private ZSLMsgCodeButton sendCodeButton;
    private TextView submitButton;
    /**
     * Zero until the first code reply arrives. It is set when the reply is handled, not when the
     * button is pressed.
     */
    private long lastSendTime;//验证码的生效时间

    @Override
    protected void initView() {
        setTitleBar(2,"忘记密码",R.mipmap.back_image);
        setContentView(R.layout.activity_forget_password);
        phoneEdit = (EditText)findViewById(R.id.edit_phonenumber);
        codeEdit = (EditText)findViewById(R.id.show_code);
        passwordEdit = (ZSLPasswordEdittext)findViewById(R.id.edit_pwd);
        confirmPasswordEdit = (ZSLPasswordEdittext)findViewById(R.id.entify_pwd);
        submitButton = (TextView)findViewById(R.id.finish);

        sendCodeButton = (ZSLMsgCodeButton)findViewById(R.id.send_code);
    }

    @Override
    protected void initEvents() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View item) {
        switch (item.getId()){
            // The phone checks run before any request, so an empty or malformed number never
            // reaches the server.
            case R.id.send_code://发送验证码
                String phoneNumber = phoneEdit.getText().toString();
                if(phoneNumber == null || phoneNumber.equals("")){
                    Toast.makeText(ZSLForgetPasswordActivity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
                } else if (!isValidPhone(phoneNumber)){
                    Toast.makeText(ZSLForgetPasswordActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                } else{
                    sendPhoneCode(phoneNumber);
                }
                break;
            case R.id.finish:
                submitForm();
                break;
        }
    }

    @Override
    protected void loadData() {

    }

    //提交表单
    private void submitForm(){
        String password = passwordEdit.getText().toString();//验证密码
        String confirmPassword = confirmPasswordEdit.getText().toString();//确认验证密码
        String code = codeEdit.getText().toString();//验证码
        String phone = phoneEdit.getText().toString();//获取验证码的手机号码
        //先获取到手机验证码的
        PhoneCodeResponse verifyCodeResponse = verifyCache.checkPhoneCode(lastSendTime);

        // Checks run in a fixed order and only the first failure is shown: phone, password length,
        // confirmation, code present, code requested, code expired, code matches.
        if(phone == null || phone.equals("")){
            Toast.makeText(ZSLForgetPasswordActivity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
        }else if(!isValidPhone(phone)){
            Toast.makeText(ZSLForgetPasswordActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
        } else if(isPasswordInvalid(password)){
            Toast.makeText(ZSLForgetPasswordActivity.this,"请输入6-16位字母和数字组合的密码",Toast.LENGTH_SHORT).show();
        } else if(isPasswordMismatch(confirmPassword,password)){
            Toast.makeText(ZSLForgetPasswordActivity.this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
        } else if(code == null || code.equals("")){
            Toast.makeText(ZSLForgetPasswordActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
        } else if(verifyCodeResponse == null){
            Toast.makeText(ZSLForgetPasswordActivity.this,"请获取验证码",Toast.LENGTH_SHORT).show();
        }else if(verifyCodeResponse.isGoOut()){
            Toast.makeText(ZSLForgetPasswordActivity.this,"验证码已过期",Toast.LENGTH_SHORT).show();
        } else if(!verifyCodeResponse.getCode().equals(code)){//发出的验证码不正确
            Toast.makeText(ZSLForgetPasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
        } else{//正确
            // Only reached when every local check passes. The request carries the phone, the new
            // password and the code.
            HashMap<String,String> params = new HashMap<>();
            params.put("phone",phone);
            params.put("password",password);
            params.put("code",code);//服务器核对验证码是否发给了这个手机号
            networkService.updatePassword("updatePassword", RegisterResponse.class,params, new ZSLNetWorkService.NetworkServiceListener() {
                @Override
                public void success(Response response, Object resultObj) {
                    onResetPasswordResult(response,(RegisterResponse)resultObj);
                }

                // A failed request shows nothing and leaves the form as it is.
                @Override
                public void falied(Response response) {

                }

                public void onResetPasswordResult(Response<RegisterResponse> response,RegisterResponse resetPasswordResponse){
                    // Status 1 means the reset worked and the screen closes. Any other status
                    // shows the server message when there is one, and otherwise nothing.
                    if(resetPasswordResponse.getStatus() == 1){//此时表示修改成功了
                        Toast.makeText(ZSLForgetPasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                finish();//修改密码成功之后，关闭当前的界面就可以了
                    }else{
                        String msg = resetPasswordResponse.getMsg();
                        //表示请求有问题
                        if(msg != null && !msg.equals(""))
                            Toast.makeText(ZSLForgetPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void sendPhoneCode(final String phoneNumber){
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",phoneNumber);
        params.put("type","1");//固定是1
        networkService.getPhoneCode("phoneCode", PhoneCodeResponse.class, params, new ZSLNetWorkService.NetworkServiceListener() {

            @Override
            public void success(Response response, Object resultObj) {
                onPhoneCodeResult(response,(PhoneCodeResponse)resultObj);
            }

            @Override
            public void falied(Response response) {

            }

            public void onPhoneCodeResult(Response<PhoneCodeResponse> response,PhoneCodeResponse phoneCodeResponse){
                // The countdown starts only once the server answers, so a failed request leaves
                // the button available for another try.
                sendCodeButton.startCountDown();

                lastSendTime = System.currentTimeMillis();

                // submitForm later fetches this cached reply with lastSendTime to compare and
                // expire the code.
                verifyCache.setPhoneCodeResponse(phoneCodeResponse);

                String msg = phoneCodeResponse.getMsg();
                if(msg != null && !msg.equals("")){
                    Toast.makeText(ZSLForgetPasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 验证码手机是否是正确的
     */
    private boolean isValidPhone(String phoneNumber){
        // Accepts exactly 11 digits starting with 1, where the second and third digits are one of
        // 30-39, 45, 47, 50-53, 55-59, 70, 76-78 or 80-89. For example, 13812345678 passes and
        // 12812345678 fails.
        Pattern pattern = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[06-8])\\d{8}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();//是正确的手机号码格式
    }

    private boolean isPasswordInvalid(String password){
        // Rejects empty input or fewer than 6 characters. No upper length or character mix is
        // tested here.
        return password == null || password.equals("") || password.length()<6;
    }

    private boolean isPasswordMismatch(String cPassword,String password){
        // True when the confirmation is empty, shorter than 6 characters or different from the
        // password, so 'abc123' against 'abc124' counts as a mismatch.
        return cPassword == null || cPassword.equals("") || cPassword.length()<6 || !cPassword.equals(password);
    }
}
