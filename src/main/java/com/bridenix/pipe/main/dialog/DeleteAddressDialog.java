/*
 * Confirms an address deletion in a prepared Dialog: cancel closes it, while confirm closes it and
 * hands control back to the hosting activity.
 */
package com.bridenix.pipe.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bridenix.pipe.R;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;

import java.util.List;

/**
 * 该dialog被引用在地址管理界面以及主界面 在地址管理界面context是ZSLManageAddressActivity类型
 * 在主界面的是MainActivity类型；
 */
public class DeleteAddressDialog implements  View.OnClickListener{
    private Context context;
    private Dialog dialog;
    private List<ZSLManageAddressBean> addresses;

    public DeleteAddressDialog(Dialog dialog, Context context,
          List<ZSLManageAddressBean> lists) {

        // Views are found and listeners set before show(), so the passed dialog must already have
        // content with these ids.
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvDeletesure = (TextView) dialog.findViewById(R.id.tv_deletesure);

        tvCancel.setOnClickListener(this);
        tvDeletesure.setOnClickListener(this);
        this.dialog = dialog;
        this.context = context;
        this.addresses = lists;
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dialog.cancel();
                break;
            case R.id. tv_deletesure:
                // Closes the dialog before the activity callback; this path removes nothing
                // itself.
                dialog.cancel();
                // The activity type is chosen only by whether the list is null: non-null gives the
                // list back unchanged to ZSLManageAddressActivity, null calls
                // MainActivity.onAddressesLoaded(null), and any other context throws
                // ClassCastException.
                if(addresses!=null){
                    ((ZSLManageAddressActivity) context).showAddressList(addresses);
                }else {
                    ((MainActivity) context).onAddressesLoaded(null);
                }
                break;

            default:
                break;
        }

    }
}
