/*
 * Handles a withdrawal request: the user fills in the opening bank, card number, amount and
 * applicant name, and tapping submit validates them before sending an "account" request tagged
 * with the cached user's mId. Validation checks that all four fields are non-empty, that the
 * amount parses to a positive number and that the card number passes a Luhn check, which
 * isBankCardValid gets from calculateLuhnCheckDigit. A status-1 reply hands the new balance back
 * to the caller and closes the screen; any other reply shows the cached available balance instead.
 */
package com.bridenix.pipe.mine.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLBaseActivity;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.mine.model.ZSLApplyBean;

import java.util.HashMap;

public class ZSLApplyActivity extends ZSLBaseActivity {
    private EditText openingBankEdit;
    private EditText cardNumberEdit;
    private EditText applyMoneyEdit;
    private EditText applyNameEdit;
    TextView         submitButton;

    @Override
    protected void initView() {
        setTitleBarTexts(2,R.mipmap.back_image,"申请提现","");
        setContentView(R.layout.activity_apply);
        openingBankEdit = (EditText) findViewById(R.id.et_one);
        cardNumberEdit = (EditText) findViewById(R.id.et_two);
        applyMoneyEdit = (EditText) findViewById(R.id.et_three);
        applyNameEdit = (EditText) findViewById(R.id.et_four);

        submitButton = (TextView) findViewById(R.id.tv_submitapply);
    }

    @Override
    protected void onViewClick(View view) {
        if(view.getId() ==  R.id.tv_submitapply){
            // Every field must be non-empty before the amount and card are checked; otherwise the
            // else-if chain below reports only the first empty field, in the order bank, card,
            // amount, name.
            if(openingBankEdit.getText().toString().length() > 0 && cardNumberEdit.getText().toString().length() >0 && applyMoneyEdit.getText().toString().length()>0 && applyNameEdit.getText().toString().length()>0){
                double applyMoney = parseMoney(applyMoneyEdit.getText().toString());
                // Text that is not a number, such as ".", parses to 0 here and so is treated like
                // a non-positive amount.
                if(applyMoney > 0 && true == isBankCardValid(cardNumberEdit.getText().toString())) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    UserInfoCache userInfoCache = UserInfoCache.getInstance();
                    hashMap.put("mId", userInfoCache.loadUser(this).getData().getmId());
                    hashMap.put("openingBank", openingBankEdit.getText().toString());
                    hashMap.put("cardNumber", cardNumberEdit.getText().toString());
                    // The server receives the amount exactly as typed, not the parsed double.
                    hashMap.put("applyMoney", applyMoneyEdit.getText().toString());
                    hashMap.put("applyName", applyNameEdit.getText().toString());

                    networkService.getCashList("account", ZSLApplyBean.class, hashMap, new ZSLNetWorkService.NetworkServiceListener() {
                        @Override
                        public void success(Response response, Object object) {
                            handleResponse(response, (ZSLApplyBean) object);
                        }

                        public void handleResponse(Response<ZSLApplyBean> response, ZSLApplyBean object) {
                            if (object.getStatus() == 1) {
                                String balance = object.getData().getBalance();
                                Intent intent = new Intent();
                                intent.putExtra("balance", balance);
                                // The result code is 1 rather than RESULT_OK, so the calling
                                // screen must compare against 1 to pick up the "balance" extra.
                                setResult(1, intent);
                                finish();
                            } else {
                                UserInfoCache userInfoCache = UserInfoCache.getInstance();
                                Toast.makeText(ZSLApplyActivity.this, "可提现余额为" + userInfoCache.loadUser(ZSLApplyActivity.this).getData().getBalance()+"元", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void falied(Response response) {
                            Toast.makeText(ZSLApplyActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if(! isBankCardValid(cardNumberEdit.getText().toString())){
                    Toast.makeText(ZSLApplyActivity.this, "请输入正确的银行卡号!", Toast.LENGTH_SHORT).show();
                }else if(applyMoney <= 0){
                    UserInfoCache userInfoCache = UserInfoCache.getInstance();
                    // This branch formats the cached balance to two decimals, whereas the other
                    // balance messages show the stored string as is.
                    Toast.makeText(ZSLApplyActivity.this, "可提现余额为" +CommonUtils.formatTwoDecimals(Double.valueOf(userInfoCache.loadUser(ZSLApplyActivity.this).getData().getBalance()))+"元", Toast.LENGTH_SHORT).show();
                }
            }else if(openingBankEdit.getText().toString().length() == 0){
                Toast.makeText(ZSLApplyActivity.this, "开户行不能为空!", Toast.LENGTH_SHORT).show();
            }else if(cardNumberEdit.getText().toString().length() == 0){
                Toast.makeText(ZSLApplyActivity.this, "请输入正确的银行卡号!", Toast.LENGTH_SHORT).show();
            }else if(applyMoneyEdit.getText().toString().length() == 0 || parseMoney(applyMoneyEdit.getText().toString()) <= 0){
                UserInfoCache userInfoCache = UserInfoCache.getInstance();
                Toast.makeText(ZSLApplyActivity.this, "可提现余额为" + userInfoCache.loadUser(ZSLApplyActivity.this).getData().getBalance()+"元", Toast.LENGTH_SHORT).show();
            } else if(applyNameEdit.getText().toString().length() == 0){
                Toast.makeText(ZSLApplyActivity.this, "申请人姓名不能为空!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void initEvents() {
        // Registers the activity itself as the submit button's listener.
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    /** 提现金额，不是数字（如单独的"."）时为0 */
    private static double parseMoney(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 校验银行卡卡号 */
    public static boolean isBankCardValid(String cardId) {
        // Accepts only 15 to 19 characters whose last character equals the Luhn check digit
        // computed from all the others; cardId must be non-null, because its length is read first.
        boolean valid = false;
        if (cardId.length() >= 15 && cardId.length() <= 19) {
            //计算校验码
            char lastBit = ZSLApplyActivity.calculateLuhnCheckDigit(cardId.substring(0,cardId.length()-1));
            // Without this guard, a number ending in the letter N with a non-digit prefix would
            // match the error marker and pass.
            if(lastBit != 'N')
            {
                if(cardId.charAt(cardId.length() - 1) == lastBit){
                    valid = true;
                }
            }
        }
        return valid;
    }

    /** 计算校验码 */
    public static char calculateLuhnCheckDigit(String number) {
        // 'N' is returned as an error marker for null, blank or non-digit input.
        char result = 'N';

        //返回N，程序识别后提示
        if (number == null || number.trim().length() == 0
                || !number.matches("\\d+")) {
            return result;
        }
        char[] chs = number.trim().toCharArray();
        int luhnSum = 0;
        // Walks from the rightmost digit with j counting positions and doubles the digits at even
        // j (rightmost, third from right and so on), since the check digit will be appended to the
        // right. Example: "7992739871" gives 2+7+7+9+6+7+4+9+9+7 = 67.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                // A doubled value of at most 18 is reduced to its digit sum, e.g. 8 doubled is 16,
                // giving 1+6=7.
                k = k / 10 + k % 10;
            }
            luhnSum += k;
        }
        // Picks the digit that brings the total to a multiple of 10: a sum of 67 leaves remainder
        // 7, so the check digit is 10-7=3, giving '3'.
        result = (luhnSum % 10 == 0) ? '0' : (char) ((10 - luhnSum % 10) + '0');
        return result;
    }
}
