/*
 * Shows the app's installed version name in a prepared Dialog, which its know view closes.
 */
package com.bridenix.pipe.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.bridenix.pipe.R;

public class VersionDialog implements View.OnClickListener{
    private Context context;
    private Dialog dialog;

    public VersionDialog(Dialog dialog, Context context) {
        this.dialog=dialog;
        this.context=context;
        // init runs before show(), so the dialog must already hold the know and tv_version views.
        init();
        dialog.show();
    }

    public void init(){
        TextView know=(TextView)dialog.findViewById(R.id.know);
        TextView version=(TextView)dialog.findViewById(R.id.tv_version);

        know.setOnClickListener(this);
        version.setText(""+getVersionName());
    }

    /**
     * Reads versionName from this app's own PackageInfo and returns an empty string if the package
     * lookup fails.
     */
    public String getVersionName() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String version="";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        }  catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.know:
                // cancel() also runs any cancel listener set on the dialog, which dismiss() would
                // not.
                dialog.cancel();
                break;

            default:
                break;
        }

    }
}
