/*
 * Turns a RoundBgDialog into a call prompt: the constructor shows it and wires its cancel and call
 * views here, and a call tap dials the number the phone_number view displays.
 */
package com.bridenix.pipe.main.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.view.RoundBgDialog;
import com.bridenix.pipe.R;

/**
 * 拨打电话控制
 */
public class CallPhoneDialog implements View.OnClickListener{
    private Context context;
    private RoundBgDialog dialog;
    private TextView phoneNumber;


    public CallPhoneDialog(RoundBgDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
        // Shown before the views are looked up, so the dialog must already hold views with these
        // three ids.
        dialog.show();
        bindViews();
    }

    private void bindViews() {
        TextView cancle=(TextView)dialog.findViewById(R.id.cancle);
        TextView call=(TextView)dialog.findViewById(R.id.call);
        phoneNumber=(TextView)dialog.findViewById(R.id.phone_number);
        cancle.setOnClickListener(this);
        call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle:
                dialog.dismiss();
                break;

            case R.id.call:
                // The trimmed text is dialed and the dialog stays open, since only cancel
                // dismisses it.
                String numString=phoneNumber.getText().toString().trim();
                CommonUtils.callPhone(context, numString);
                break;

            default:
                break;
        }

    }

}
