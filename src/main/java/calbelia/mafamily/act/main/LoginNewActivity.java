/*
 * Login entry screen offering phone login, WeChat or Sina OAuth, and an about link. OAuth runs
 * through RdLoginManager, which reports back to a static LoginHandler holding this activity
 * weakly. Login takes two steps: LOGIN_SUCCESS stores launch flags and asks MemberListUtils for
 * member UIDs through the same handler, whose reply arrives as GET_MEMBERS. That branch marks the
 * user logged in, starts the heartbeat and time reporting, closes any phone-login screen and opens
 * MainTrackActivity. While alive the activity is registered in FS.mLoginNewActivity, and it clears
 * that reference on destroy.
 */
package calbelia.mafamily.act.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.act.setup.AboutActivity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.RdLoginManager;
import calbelia.mafamily.utils.SPUtils;

/**
 * 登录
 */
public class LoginNewActivity extends Activity
        implements View.OnClickListener {

    private LinearLayout ll_phone, ll_wx;

    /**
     * Read from rdLoginManager in initView; onActivityResult relies on it being set before any SSO
     * result arrives.
     */
    private UMSocialService mController;

    /**
     * Built in the field initializer, so it exists before onClick hands it to the OAuth calls.
     */
    private LoginHandler loginHandler = new LoginHandler(this);//第三平台登陆Handler

    private static class LoginHandler extends Handler {

        /**
         * Weak, so queued messages do not keep a finished activity alive.
         */
        private final WeakReference<LoginNewActivity> activity;

        public LoginHandler(LoginNewActivity act) {
            activity = new WeakReference<>(act);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginNewActivity act = activity.get();
            // Once the activity is gone, every message is dropped, including a late login success.
            if (act != null) {
                switch (msg.what) {
                    case MemberListUtils.GET_MEMBERS: // 登录成功
                        SPUtils.setLoginState(true);//设置登录状态为true
                        FS.getInstance().keepRTCHeartDumpStart();//开启心跳定时发dump server
                        AppDetailsManager.getInstance().LogAppDetails();//保存设备详细信息
                        // 开启时间统计
                        FS.getInstance().keepRTCHistoryTimeReport();
                        UDPSocket.getInstance(FS.getInstance()).sendStartTimeRequest(SPUtils.getFID(), SPUtils.getUID());
                        SPUtils.setIsStopTime(false);
                        // The member list has arrived, so the pending login timeout is stopped.
                        LoginUtils.getInstance().cancelTimeOut();
                        Toast.makeText(act, "登录成功", Toast.LENGTH_SHORT).show();
                        // Closes the phone-login screen if the user came through it.
                        if (FS.getInstance().mLoginRegActivity != null)
                            FS.getInstance().mLoginRegActivity.finish();

                        MemberListUtils.getInstance().initCurMember();
                        LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), null);

                        Intent intent = new Intent(act, MainTrackActivity.class);
                        // Finishing removes this screen from the back stack, so Back from
                        // MainTrackActivity does not return to login.
                        act.finish();
                        act.startActivity(intent);
                        break;
                    // Only shows a network warning; unlike LOGIN_ERROR, it leaves the login
                    // timeout running.
                    case 123:
                        Toast.makeText(act, "网络状况不好，请检测网络，稍后再试", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case LoginUtils.GET_CAPTCHA_ERROR:
                        // Concatenating with "" shows the text "null" when no message object was
                        // sent.
                        Toast.makeText(act, msg.obj + "", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    // First step: flags are stored under the user's own uid before the member list
                    // is requested.
                    case LoginUtils.LOGIN_SUCCESS:         //MSG GETMEMBERSUID
                        SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setScrrenLight(SPUtils.getMySelf("myuid"), true);
                        // Passes this same handler, so the reply comes back here as GET_MEMBERS.
                        MemberListUtils.getInstance().getMembersUID(act, act.loginHandler);
                        FS.getInstance().doApplyOnlineInfo2Server();//请求我在线其他人的状态
                        break;
                    case LoginUtils.LOGIN_ERROR:
                        // A failed login also stops the timeout, so it cannot fire after the error
                        // is shown.
                        LoginUtils.getInstance().cancelTimeOut();
                        Toast.makeText(act, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_login_new);
        initView();
        // Lets other code reach this screen; onDestroy clears it.
        FS.getInstance().mLoginNewActivity = LoginNewActivity.this;
    }

    private TextView tvAbout;

    private void initView() {
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        tvAbout = (TextView) findViewById(R.id.tvAbout);

        ll_wx.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        tvAbout.setOnClickListener(this);

        // The manager must exist before its OAuth controller is read on the next line.
        rdLoginManager = new RdLoginManager(this);
        mController = rdLoginManager.getOAuthController();// 获取UMSocialService实例
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //根据授权码加载相应的平台SSO回调监听器
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private RdLoginManager rdLoginManager;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wx:
                // When offline, WeChat OAuth is not started and only a toast is shown.
                if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
                    Toast.makeText(LoginNewActivity.this, "您的网络已断开，请检查重试。",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    rdLoginManager.doWXOauth(loginHandler);
                }
                break;
            case R.id.ll_phone:
                startActivity(new Intent(this, LoginRegActivity.class));
                break;
            case R.id.ivWB:
                if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
                    Toast.makeText(LoginNewActivity.this, "您的网络已断开，请检查重试。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Sina OAuth follows the same offline check and reports to the same handler as
                    // WeChat.
                    rdLoginManager.doSinaOauth(loginHandler);
                }
                break;
            case R.id.tvAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the global reference so FS no longer points at a destroyed activity.
        FS.getInstance().mLoginNewActivity = null;
    }
}
