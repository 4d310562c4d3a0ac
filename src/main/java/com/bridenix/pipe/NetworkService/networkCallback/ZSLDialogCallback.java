package com.bridenix.pipe.NetworkService.networkCallback;

import android.app.Activity;

import com.lzy.okgo.request.base.Request;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.LoadingDialog;

/**
 * 描述：请求时显示加载Dialog的回调
 */
public abstract class ZSLDialogCallback<T> extends ZSLJsonCallback<T> {

    private LoadingDialog mDialog;
    private Activity mActivity;

    /**
     * The LoadingDialog is built right away, so the Activity must be usable when the callback is
     * created.
     */
    public ZSLDialogCallback(Activity activity, Class<T> clazz) {
        super(clazz);
        this.mActivity = activity;
        initDialog(activity);
    }

    private void initDialog(final Activity activity) {
        mDialog = new LoadingDialog(activity);
    }

    @Override
    public void onFinish() {
        // Dismiss unless the Activity is already destroyed (touching a dialog of a destroyed
        // window can throw); a finishing Activity still dismisses it, so its window does not leak.
        if (mDialog != null && mDialog.isShowing() && !mActivity.isDestroyed()){
            LogUtil.log("你好","dialog消失");
            mDialog.dismiss();
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // Show only once, and never on a finishing Activity.
        if (mDialog != null && !mDialog.isShowing() && !mActivity.isFinishing()){
            LogUtil.log("你好","dialog出现");
            mDialog.show();
        }
    }

}
