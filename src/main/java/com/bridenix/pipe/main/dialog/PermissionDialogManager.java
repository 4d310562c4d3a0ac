/*
 * Checks runtime permissions and, when any is missing, can show a non-cancelable dialog that sends
 * the user to the app's settings screen. ensurePermissions is the entry point: it calls
 * checkPermissions and, if that fails, showSettingsDialog, which builds the dialog, sizes it and
 * wires its two buttons. One lazily created instance is shared, and its dialog field holds the
 * dialog from the latest showSettingsDialog call.
 */
package com.bridenix.pipe.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.pipe.R;

public class PermissionDialogManager {
    private AlertDialog dialog;
    private static PermissionDialogManager instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static PermissionDialogManager getInstance() {
        if (instance == null) {
            instance = new PermissionDialogManager();
        }
        return instance;
    }

    private void showSettingsDialog(final Context context, String message, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside touches leave it open; only the two buttons
        // dismiss it.
        builder.setCancelable(false);
        final AlertDialog dialog = this.dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_circle);
        //设置窗口的内容页面
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_version, null);
        // Content is set on the window after show(), replacing the dialog's default content with
        // the inflated layout.
        window.setContentView(view);
        //按屏幕宽度计算对话框宽度
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = width;   //宽度设置为屏幕的0.75
        //设置生效
        window.setGravity(Gravity.CENTER);
        window.setAttributes(p);

        TextView dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tv_tv_dialog_bottom = (TextView) view.findViewById(R.id.tv_tv_dialog_bottom);
        TextView tv_dialog_left = (TextView) view.findViewById(R.id.tv_dialog_left);
        TextView tv_dialog_right = (TextView) view.findViewById(R.id.tv_dialog_right);

        tv_tv_dialog_bottom.setText("提示");
        dialog_content.setText(message);
        tv_dialog_left.setTextColor(ContextCompat.getColor(context, R.color.textColor_six));
        tv_dialog_left.setText("取消");
        tv_dialog_right.setText("去设置");

        // Both listeners dismiss the dialog made by this call.
        // packageName is passed on to the settings screen.
        tv_dialog_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openAppSettings(context, packageName);
                dialog.dismiss();
            }
        });

        tv_dialog_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks every permission without stopping early; any one not granted makes the result false,
     * and an empty array gives true.
     */
    private boolean checkPermissions(Context context, String[] permissions) {
        boolean checkflag =  true;
        for (String permission : permissions) {
            int grantResult = ContextCompat.checkSelfPermission(context, permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                checkflag = false;
            }
        }
        return checkflag;
    }

    public boolean ensurePermissions(FragmentActivity self, String[] permissions, String message, boolean checkflag, String packageName) {
        // Runtime checks apply only above API 22; on older versions this returns true without
        // checking.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!checkPermissions(self, permissions)) {
                // Returns false whenever a permission is missing, but the dialog appears only if
                // checkflag is true and the activity is non-null and not finishing.
                if (self != null && !self.isFinishing()) {
                    if (checkflag) {
                        showSettingsDialog(self, message, packageName);
                    }
                }
                return false;
            }
        }
        return true;
    }
}
