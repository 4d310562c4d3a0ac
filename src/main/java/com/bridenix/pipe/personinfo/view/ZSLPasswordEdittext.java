package com.bridenix.pipe.personinfo.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.bridenix.library.common.LogUtil;

/**
 * 密码输入框
 */
public class ZSLPasswordEdittext extends EditText {
    private CharSequence lastText;
    private Context context;

    public ZSLPasswordEdittext(Context context) {
        super(context);
        this.setTransformationMethod(new MaskTransformation());
        this.context = context;
        addTextWatcher();
    }

    public ZSLPasswordEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTransformationMethod(new MaskTransformation());
        this.context = context;
        addTextWatcher();
    }

    public ZSLPasswordEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTransformationMethod(new MaskTransformation());
        this.context = context;
        addTextWatcher();
    }

    public ZSLPasswordEdittext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setTransformationMethod(new MaskTransformation());
        this.context = context;
        addTextWatcher();
    }

    private void addTextWatcher() {
        this.addTextChangedListener(new TextWatcher() {

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.subSequence(start, s.length());
            }


            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void afterTextChanged(Editable s) {
                int selStart = getSelectionStart();
                if (selStart <= 0) {
                    return;
                }
                char ch = s.charAt(selStart - 1);
                if (containsInvalidXmlChar(String.valueOf(ch))) {
                    rejectInput(s, "不支持表情");
                } else if (isChinese(String.valueOf(ch))) {
                    if (lastText == null || lastText.equals("")) {
                        return;
                    }
                    rejectInput(s, "不支持中文");
                } else if (!isAlphanumeric(ch)) {
                    LogUtil.log("你好", "====" + ch);
                    rejectInput(s, "不支持特殊字符");
                }
            }

        });
    }


    private void rejectInput(Editable s, String tip) {
        Editable edt = getText();
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        edt.delete(s.length() - lastText.length(), getSelectionStart());//只删掉刚输入的字符
    }

    /**
     * 英文字符、阿拉伯数字
     *
     * @param c 要识别的字符
     * @return true/false
     */
    private boolean isAlphanumeric(char c) {
        return (c > 0x2f && c < 0x3a) || (c > 0x40 && c < 0x5b) || (c > 0x60 && c < 0x7b);
    }

    //查找是否有表情
    public static boolean containsInvalidXmlChar(String text) {
        boolean flag = false;
        final int n = text.length();
        for (int i = 0; i < n; i++) {
            if (!isValidXmlChar(text.charAt(i))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static boolean isValidXmlChar(char c) {
        return c == '\u0000' || c == '\n' || c == '\r' || c == '\t'
                || (c >= 0x0020 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF);
    }


    //查看是否是中文
    private boolean isChinese(String str) {

        return str.matches("[Α-￥]");

    }

    class MaskTransformation extends
            ReplacementTransformationMethod {

        String strs = null;

        @Override
        protected char[] getOriginal() {
            strs = "";
            for (char a = 0; a < 256; a++) {
                strs += String.valueOf(a);
            }
            return strs.toCharArray();
        }

        @Override
        protected char[] getReplacement() {

            char[] a = new char[256];
            for (int i = 0; i < a.length; i++) {
                a[i] = '*';
            }
            return a;
        }
    }
}
