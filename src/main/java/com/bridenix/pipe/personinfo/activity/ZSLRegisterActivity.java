/*
 * Collects a phone number, SMS code, password pair, user type and optional referral code, checks
 * them locally and posts a registration request. All wired views route their clicks through
 * onViewClick. The send-code button requests a code and stores the response in verifyCache along
 * with the send time. The type row opens a LoopPickerDialog whose choice rewrites typeText and
 * shows or hides the referral row. submitRegister then reads every field, compares the typed code
 * with the stored response, maps the shown type name to a memberType and closes the screen when
 * the server reports status 1.
 */
package com.bridenix.pipe.personinfo.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.view.CustomDialog;
import com.bridenix.library.view.ZSLMsgCodeButton;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.PhoneCodeResponse;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.mine.activity.ZSLAboutUSActivity;
import com.bridenix.pipe.personinfo.view.LoopPickerDialog;
import com.bridenix.pipe.personinfo.view.ZSLPasswordEdittext;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZSLRegisterActivity extends ZSLBaseActivity {

    private TextView registerButton, agreementText, typeText;
    private ZSLPasswordEdittext passwordEdit, confirmEdit;
    private EditText phoneEdit, codeEdit, referralEdit;
    private CheckBox agreementBox;
    private ZSLMsgCodeButton sendCodeButton;
    private long lastSendTime;  //记录上次发送验证码的时间
    private CustomDialog typeDialog;  //用户类型选择弹出框
    private RelativeLayout typeLayout;
    private View referralView;
    private LinearLayout referralLayout;


    /**
     * findViewById only works after setContentView. The agreement box starts checked, so a user
     * who never touches it passes the agreement check in submitRegister.
     */
    @Override
    protected void initView() {
        setTitleBar(2, "注册", R.mipmap.back_image);
        setContentView(R.layout.activity_register);
        agreementBox = (CheckBox) findViewById(R.id.iv_xieyi);
        agreementBox.setChecked(true);
        sendCodeButton = (ZSLMsgCodeButton) findViewById(R.id.send_code);
        passwordEdit = (ZSLPasswordEdittext) findViewById(R.id.edit_pwd);
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        registerButton = (TextView) findViewById(R.id.register);
        typeText = (TextView) findViewById(R.id.show_type);
        typeLayout = (RelativeLayout) findViewById(R.id.type_more);
        confirmEdit = (ZSLPasswordEdittext) findViewById(R.id.entify_pwd);
        referralLayout = (LinearLayout) findViewById(R.id.lin_tuijian);
        referralView = findViewById(R.id.view_tuijian);
        phoneEdit = (EditText) findViewById(R.id.edit_phonenumber);
        codeEdit = (EditText) findViewById(R.id.show_code);
        referralEdit = (EditText) findViewById(R.id.edit_tuijian);
    }

    /**
     * Handles clicks for the five views registered in initEvents; any other id falls through with
     * no effect.
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.send_code:           //发送验证码
                // Emptiness is tested before the format check, so an empty field gets its own
                // prompt rather than the format message; only a number accepted by isPhoneValid
                // reaches sendPhoneCode.
                String phone = phoneEdit.getText().toString();
                if (phone != null && !phone.equals("")) {
                    if (!isPhoneValid(phone)) {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        sendPhoneCode(phone);
                    }
                } else {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register:      //注册
                submitRegister();
                break;
            case R.id.type_more:
                // The dialog and picker are built on the first tap and then reused, so later taps
                // reopen the same picker and keep its last scrolled selection.
                if (typeDialog == null) {
                    typeDialog = new CustomDialog(R.layout.dialog_user_type, ZSLRegisterActivity.this, R.style.BottomDialogSyle);
                    String[] items = {"普通用户", "项目经理", "经销商"};
                    new LoopPickerDialog(typeDialog, items, new LoopPickerDialog.ItemSelectListener() {
                                @Override
                                public void onItemSelected(String item) {
                                    typeText.setTextColor(ContextCompat.getColor(ZSLRegisterActivity.this, R.color.textColor_six));
                                    typeText.setText(item);
                                    // Only 项目经理 shows the referral row; picking either other type
                                    // hides it again, matching submitRegister, which reads the
                                    // referral text only for that type.
                                    if (!item.equals("项目经理")) {
                                        CommonUtils.setViewsVisibility(View.GONE, referralLayout, referralView);
                                    } else {
                                        CommonUtils.setViewsVisibility(View.VISIBLE, referralLayout, referralView);
                                    }
                                }
                            });
                }
                typeDialog.show();
                break;
            case R.id.iv_xieyi:
                if (agreementBox.isChecked()) {
                    agreementBox.setChecked(true);
                } else {
                    agreementBox.setChecked(false);
                }
                break;
            case R.id.tv_xieyi:
                Intent intent = new Intent();
                intent.putExtra("webtitle", "注册协议");
                intent.setClass(this, ZSLAboutUSActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void initEvents() {
        agreementBox.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendPhoneCode(String phone) {
        HashMap<String, String> paraMap = new HashMap<>();
        paraMap.put("phone", phone);
        paraMap.put("type", "0");
        networkService.getPhoneCode("phoneCode", PhoneCodeResponse.class, paraMap, new ZSLNetWorkService.NetworkServiceListener<PhoneCodeResponse>() {

            @Override
            public void success(Response<PhoneCodeResponse> response, PhoneCodeResponse phoneCodeResponse) {
                // Countdown, send time and cache are updated only on success, so a failed request
                // leaves lastSendTime and the stored response unchanged; lastSendTime is 0 before
                // any successful send.
                sendCodeButton.startCountDown();
                lastSendTime = System.currentTimeMillis();
                // submitRegister later checks the typed code against this stored response, using
                // lastSendTime in the lookup.
                verifyCache.setPhoneCodeResponse(phoneCodeResponse);
                String msg = phoneCodeResponse.getMsg();
                if (msg != null && !msg.equals("")) {
                    Toast.makeText(ZSLRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void falied(Response response) {

            }
        });
    }

    /**
     * 校验输入并提交注册
     */
    private void submitRegister() {
        // Every field is read up front. The checks then run in a fixed order and only the first
        // failure shows a toast: an empty phone with a short password reports only the phone.
        String pwd = passwordEdit.getText().toString();
        String confirmPwd = confirmEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String typeName = typeText.getText().toString();
        // Stays -1 if typeName matches none of the three picker items, and memberType then stays
        // null.
        int type = -1;    //用户类型
        String tuijCode = null;  //推荐码
        // Looked up with the time of the last successful send, before any field is checked; a null
        // result later produces the 请获取验证码 prompt.
        PhoneCodeResponse phoneCodeResponse = verifyCache.checkPhoneCode(lastSendTime);
        // typeText keeps its placeholder until a picker choice is submitted, which is how a
        // missing type is detected.
        if (typeName.equals("请选择用户类型")) {
            Toast.makeText(ZSLRegisterActivity.this, "请选择用户类型", Toast.LENGTH_SHORT).show();
        } else {
            if (phone == null || phone.equals("")) {
                Toast.makeText(ZSLRegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            } else if (!isPhoneValid(phone)) {
                Toast.makeText(ZSLRegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            } else if (isPasswordInvalid(pwd)) {
                Toast.makeText(ZSLRegisterActivity.this, "请输入6-16位字母和数字组合的密码", Toast.LENGTH_SHORT).show();
            } else if (isPasswordMismatch(confirmPwd, pwd)) {
                Toast.makeText(ZSLRegisterActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else if (code == null || code.equals("")) {
                Toast.makeText(ZSLRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                if (phoneCodeResponse == null) {
                    Toast.makeText(ZSLRegisterActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
                } else if (phoneCodeResponse.isGoOut()) {
                    Toast.makeText(ZSLRegisterActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
                } else if (!phoneCodeResponse.getCode().equals(code)) {
                    Toast.makeText(ZSLRegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                } else {
                    if (!agreementBox.isChecked()) {
                        Toast.makeText(ZSLRegisterActivity.this, "请同意注册协议", Toast.LENGTH_SHORT).show();
                    } else {
                        // The name maps to an index and then to the memberType sent, and the
                        // second step is not the identity: 普通用户 → 0 → "0", 项目经理 → 1 → "2", 经销商 → 2
                        // → "1".
                        switch (typeName) {
                            case "普通用户":
                                type = 0;
                                break;
                            case "项目经理":
                                type = 1;
                                break;
                            case "经销商":
                                type = 2;
                                break;
                        }
                        String memberType = null;
                        switch (type) {
                            case 0:
                                memberType = "0";
                                break;
                            case 1:
                                memberType = "2";
                                // The referral code is read only for 项目经理, the one type whose
                                // referral row the picker callback makes visible; text typed there
                                // earlier under another type is ignored.
                                tuijCode = referralEdit.getText().toString();
                                break;
                            case 2:
                                memberType = "1";
                                break;
                        }

                        HashMap<String, String> paraMap = new HashMap<>();
                        paraMap.put("phone", phone);
                        paraMap.put("memberType", memberType);
                        paraMap.put("password", pwd);
                        paraMap.put("code", code);  //服务器核对验证码是否发给了这个手机号
                        // An empty referral field leaves out the referralCode key rather than
                        // sending an empty value.
                        if (tuijCode != null && !tuijCode.equals("")) {
                            paraMap.put("referralCode", tuijCode);
                        }
                        networkService.register("register", RegisterResponse.class, paraMap, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
                            @Override
                            public void success(Response<RegisterResponse> response, RegisterResponse registerResponse) {
                                // Status 1 counts as success and closes the screen. Any other
                                // status shows the server message, or nothing when that message is
                                // empty.
                                if (registerResponse.getStatus() == 1) {
                                    Toast.makeText(ZSLRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    String msg = registerResponse.getMsg();
                                    if (msg != null && !msg.equals("")) {
                                        Toast.makeText(ZSLRegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void falied(Response response) {

                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * 验证密码是否完全一致
     *
     * @param confirmPwd
     * @param pwd
     * @return
     */

    private boolean isPasswordMismatch(String confirmPwd, String pwd) {
        // Returns true, meaning mismatch, for null, empty, fewer than 6 characters, or text
        // different from pwd. Since pwd has already passed isPasswordInvalid, the equality test is
        // what normally decides.
        if (confirmPwd == null || confirmPwd.equals("") || confirmPwd.length() < 6 || !confirmPwd.equals(pwd)) {
            return true;
        }
        return false;
    }

    /**
     * 验证密码是否正确
     *
     * @param pwd
     * @return
     */
    private boolean isPasswordInvalid(String pwd) {
        // Only null, empty and a minimum length of 6 are checked here. The letters-and-digits
        // restriction is applied while typing by ZSLPasswordEdittext.
        if (pwd == null || pwd.equals("") || pwd.length() < 6) {
            return true;
        }
        return false;
    }

    /**
     * 验证是否是正确的手机号格式
     *
     * @param phone
     * @return
     */
    private boolean isPhoneValid(String phone) {
        // Requires exactly 11 digits that start with 1, with the next digits in one of the listed
        // prefix groups. For example, 13812345678 matches, while 12012345678 and any 10-digit
        // number do not. The pattern is recompiled on every call.
        Pattern p = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|8[0-9]|7[06-8])\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

}
