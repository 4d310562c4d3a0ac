/*
 * Runs the login screen: it prefills the last saved username, checks that phone and password are
 * filled in, and posts them to the login service. On a status of 1 it stores the credentials and
 * the login reply through userInfoCache, marks the application helper as logged in and closes.
 * Otherwise it shows the server's message. The register and forgot-password links open those
 * screens.
 */
package com.bridenix.pipe.personinfo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.UserNameAndPassword;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.personinfo.view.ZSLPasswordEdittext;

import java.util.HashMap;

/**
 * 登录页面
 */
public class ZSLLoginActivity extends ZSLBaseActivity {
    private EditText usernameEdit;//用户名
    private ZSLPasswordEdittext passwordEdit;//密码
    private TextView registerText,loginText,forgetPwdText;

    @Override
    protected void initView() {
        setTitleBar(3,"登录",R.mipmap.close_activity);
        setContentView(R.layout.activity_login);
        registerText = (TextView)findViewById(R.id.register);
        loginText = (TextView)findViewById(R.id.login);
        forgetPwdText = (TextView)findViewById(R.id.forget_pwd);
        usernameEdit = (EditText)findViewById(R.id.pwd_username);
        passwordEdit = (ZSLPasswordEdittext)findViewById(R.id.edit_pwd);
    }

    @Override
    protected void initEvents() {
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View item) {
        // Register and forgot-password open their screens without calling finish, so this screen
        // stays behind them. Only the login button sends a request.
        switch (item.getId()){
            case R.id.register:
                openActivity(null,ZSLRegisterActivity.class);
                break;
            case R.id.forget_pwd:
                openActivity(null,ZSLForgetPasswordActivity.class);
                break;
            case R.id.login:
                login();
                break;
        }
    }

    @Override
    protected void loadData() {
        // Only the saved name is put back into the form; the password field is left empty.
        UserNameAndPassword nameAndPassword = userInfoCache.loadPassword(ZSLLoginActivity.this);//第一次时，不存在
        if(nameAndPassword != null){
            String username = nameAndPassword.getName();
            if(username != null && !username.equals(""))
            usernameEdit.setText(username);
        }
    }

    private void login(){
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        // Each failed check shows a toast and returns before any request is built.
        if(username == null || username.equals("")){
            Toast.makeText(ZSLLoginActivity.this,"请输入手机号码",Toast.LENGTH_SHORT).show();
            return;
        } else if(password == null || password.equals("")){
            Toast.makeText(ZSLLoginActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }



        HashMap<String,String> params = new HashMap<>();
        // The username field is sent as the phone parameter, matching the prompt that asks for a
        // phone number.
        params.put("phone",username);
        params.put("password",password);
        networkService.login("login", LoginResponse.class, params, new ZSLNetWorkService.NetworkServiceListener() {
            @Override
            public void success(Response response, Object resultObj) {
                onLoginResult(response, (LoginResponse) resultObj);
            }

            // A failed request shows no message and leaves the form filled in.
            @Override
            public void falied(Response response) {

            }

            public void onLoginResult(Response<LoginResponse> response,LoginResponse loginResponse){
                // Status 1 is the only success value checked; any other status takes the failure
                // branch.
                if(loginResponse.getStatus() == 1) {//登录成功
                    Toast.makeText(ZSLLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    //登陆成功了就保存当前的用户名（密码不保存）
                    UserNameAndPassword nameAndPassword = new UserNameAndPassword();
                    // Both the name and the password are stored, and the saved name is what
                    // loadData restores next time.
                    nameAndPassword.setName(username);
                    nameAndPassword.setPassword(password);
                    userInfoCache.savePassword(nameAndPassword,ZSLLoginActivity.this);

                    //保存登录成功，用来登录后的相关操作
                    userInfoCache.saveUser(loginResponse,ZSLLoginActivity.this);

                    ZSLApplication.getHelper().setLoggedIn(true);//登录成功了

                    //然后关闭当前的activity
                    finish();
                    // Passing 0 as the enter animation means the screen being revealed does not
                    // animate; only the closing one does.
                    overridePendingTransition(0, R.anim.activity_close);
                }  else {//登录失败
                    String msg = loginResponse.getMsg();
                    Toast.makeText(ZSLLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
