/*
 * Shows the logged-in member's profile page and routes its menu taps to other screens.
 * refreshUserInfo reads the cached login response and the stored credentials to fill the member
 * type, authentication state, invite code, balance and user name. It runs from initData and again
 * each time the fragment is shown after being hidden. A balance returned by the apply screen is
 * displayed and written back into the cached user, so later refreshes agree with it. Logging out
 * clears the cached user, opens the login screen, marks the helper logged out and broadcasts a
 * "quit" action 1500 ms later.
 */
package com.bridenix.pipe.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.RoundBgDialog;
import com.bridenix.pipe.NetworkService.module.Data;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.NetworkService.module.UserNameAndPassword;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.common.ZSLBaseFragment;
import com.bridenix.pipe.main.dialog.VersionDialog;
import com.bridenix.pipe.mine.activity.ZSLAboutUSActivity;
import com.bridenix.pipe.mine.activity.ZSLApplyActivity;
import com.bridenix.pipe.mine.activity.ZSLCashRegisterActivity;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.activity.ZSLMyOrder2Activity;
import com.bridenix.pipe.mine.activity.ZSLShuidianOrder2Activity;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

public class ZSLMineFragment extends ZSLBaseFragment {

    /**
     * Menu rows wired to onViewClick in initViews; each one is matched there by its layout id.
     */
    private RelativeLayout mine_message,mine_message_1,mine_message_2,mine_message_4,mine_message_5;
    private RelativeLayout aboutLayout;
    private TextView tv_cashRegister,tv_apply,blance,yaoqingma,userphone,type,memberStatus;
    /**
     * Visible only for member type 2, together with the invite-code view; types 0 and 1 hide both,
     * and other types leave their visibility unchanged.
     */
    private RelativeLayout top_bottom;

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * With no cached user or no data, the labels keep whatever they last showed. Member type 0
     * gets a fixed authenticated label, types 1 and 2 take theirs from showMemberAuthentication,
     * and any other type writes an empty type label.
     */
    private void refreshUserInfo() {

        LoginResponse loginResponse = userInfoCache.loadUser(activity);
        String memberType ="";
        if (loginResponse!=null){
            Data data = loginResponse.getData();

            if (data!=null){

                switch (data.getMemberType()){

                    case 0:
                        top_bottom.setVisibility(View.GONE);
                        yaoqingma.setVisibility(View.GONE);
                        memberType = "普通用户";
                        memberStatus.setText("已认证");
                        break;

                    case 1:
                        top_bottom.setVisibility(View.GONE);
                        yaoqingma.setVisibility(View.GONE);
                        memberType = "经销商";
                        //认证状态
                        showMemberAuthentication(data);
                        break;

                    case 2:
                        //邀请码
                        String inviteCode = data.getInviteCode();
                        top_bottom.setVisibility(View.VISIBLE);
                        yaoqingma.setVisibility(View.VISIBLE);
                        memberType = "项目经理";
                        // A null invite code leaves the previous invite text in place.
                        if (inviteCode!=null)
                        yaoqingma.setText("邀请码：" + inviteCode);
                        //余额
                        String balance = CommonUtils.formatTwoDecimals(data.getBalance());
                        // Balance text is written only for type 2; other types leave it unchanged.
                        blance.setText(balance);
                        //认证状态
                        showMemberAuthentication(data);
                        break;

                    default:
                        break;
                }

                type.setText(memberType);
            }

        }

        // The user name comes from the stored credentials, not from the login response, and is
        // applied even when no login response is cached.
        UserNameAndPassword userNameAndPassword = userInfoCache.loadPassword(activity);
        if (userNameAndPassword!=null){

            String name = userNameAndPassword.getName();
            if (name!=null)
            userphone.setText(name);

        }
    }

    /**
     * Maps authentication values 0 and 1 to their labels; any other value writes an empty string,
     * which clears the label.
     */
    private void showMemberAuthentication(Data data) {
        int memberAuthentication = data.getMemberAuthentication();
        String certificationStatus = "";

        if (memberAuthentication ==0){
            certificationStatus = "未认证";
        }else if (memberAuthentication == 1){
            certificationStatus = "已认证";
        }

        memberStatus.setText(certificationStatus);
    }

    @Override
    protected void initViews() {


        mine_message_5.setOnClickListener(this);
        mine_message_2.setOnClickListener(this);
        mine_message_4.setOnClickListener(this);
        mine_message_1.setOnClickListener(this);
        mine_message.setOnClickListener(this);
        tv_cashRegister.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        refreshUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Matches request code 0, used for the apply screen in onViewClick. Result code 1 must
        // come with a "balance" extra holding a decimal string, and a cached user with data must
        // exist. For example, "12.5" becomes 12.5, is shown through formatTwoDecimals and is saved
        // into the cached user, so the next refreshUserInfo shows the same balance.
        if (requestCode==0 && resultCode==1){

                double newBalance = Double.parseDouble(data.getStringExtra("balance"));
                blance.setText(CommonUtils.formatTwoDecimals(newBalance));

                LoginResponse loginResponse = userInfoCache.loadUser(activity);
                loginResponse.getData().setBalance(newBalance);
                userInfoCache.saveUser(loginResponse,activity);

        }
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_apply:{

                Intent intent = new Intent();
                intent.setClass(activity, ZSLApplyActivity.class);
                startActivityForResult(intent,0);
                break;

            }

            case R.id.tv_cashRegister:{

                Intent intent = new Intent();
                intent.setClass(activity, ZSLCashRegisterActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.mine_message:
                openActivity(null, ZSLMyOrder2Activity.class);
                break;

            case R.id.mine_message_1:
                openActivity(null, ZSLShuidianOrder2Activity.class);
                break;
            case R.id.mine_message_2: {
                Intent intent = new Intent();
                intent.setClass(activity, ZSLManageAddressActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_about: {
                Intent intent = new Intent();
                // The about screen receives its title under the "webtitle" extra.
                intent.putExtra("webtitle", "关于我们");
                intent.setClass(activity, ZSLAboutUSActivity.class);
                startActivity(intent);

            }
            break;
            case R.id.mine_message_4: {

               // Builds a rounded dialog from the version layout and hands it, with the activity,
               // to VersionDialog.
               RoundBgDialog dialog = new RoundBgDialog(R.layout.dialog_version, activity);
               new VersionDialog(dialog, activity);



            }
            break;
            case R.id.mine_message_5:
                // Order matters here: the cached user is cleared before the login screen opens and
                // the helper is marked logged out. The "quit" broadcast is sent 1500 ms later,
                // through a Handler on the calling thread's looper.
                userInfoCache.clearUser(activity);
                openActivityWithAnim(null, ZSLLoginActivity.class);
                ZSLApplication.getHelper().setLoggedIn(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent();
                        intent.setAction("quit");
                        activity.sendBroadcast(intent);

                    }
                }, 1500);


                break;


            default:
                break;
        }
    }

    /**
     * Called when a transaction shows or hides this fragment. Becoming visible re-reads the cached
     * profile, so changes saved while it was hidden appear. The log line runs for both states.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            refreshUserInfo();

        }

        LogUtil.log("你好", "我的界面上的异常" + hidden);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_mine, null);

        yaoqingma = (TextView) view.findViewById(R.id.yaoqingma);
        top_bottom = (RelativeLayout) view.findViewById(R.id.top_bottom);
        // Alpha 60 of 255 leaves these backgrounds about a quarter opaque; the divider below uses
        // 100, about 40 percent.
        yaoqingma.getBackground().setAlpha(60);
        top_bottom.getBackground().setAlpha(60);

        view.findViewById(R.id.line).getBackground().setAlpha(100);

        tv_cashRegister = (TextView) view.findViewById(R.id.tv_cashRegister);
        userphone = (TextView) view.findViewById(R.id.userphone);
        type = (TextView) view.findViewById(R.id.type);

        tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        memberStatus = (TextView) view.findViewById(R.id.memberStatus);
        blance = (TextView) view.findViewById(R.id.blance);

        mine_message_5 = (RelativeLayout) view.findViewById(R.id.mine_message_5);
        mine_message_2 = (RelativeLayout) view.findViewById(R.id.mine_message_2);

        aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
        mine_message_4 = (RelativeLayout) view.findViewById(R.id.mine_message_4);
        mine_message_1 = (RelativeLayout) view.findViewById(R.id.mine_message_1);
        mine_message = (RelativeLayout) view.findViewById(R.id.mine_message);

        return view;
    }

}
