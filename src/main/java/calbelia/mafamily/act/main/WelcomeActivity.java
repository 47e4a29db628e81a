/*
 * Shows a launch image, starts analytics and push, and after 1.5 seconds routes the user according
 * to FS.getLoginState(). Without a login it opens LoginNewActivity. With a login and a usable
 * stored uid it opens MainTrackActivity directly. With a login but a uid of "0", "-1" or empty, it
 * calls LoginUtils.versionUpdate with its handler and leaves the rest to MyHandler. MyHandler
 * chains the async steps: a login success marks the uid as launched and requests member UIDs, and
 * GET_MEMBERS stores the members, sets the login state and moves on to MainTrackActivity. next()
 * repeats the delayed routing logic.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.utils.DataKeepUtil;
import calbelia.mafamily.utils.ImageCache;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 欢迎页
 */
public class WelcomeActivity extends BaseActivity {

    private ViewGroup act_welcome_container;

    private ImageView launchIv;

    /**
     * Holds the activity only weakly; messages that arrive after it has been collected are
     * ignored.
     */
    static class MyHandler extends Handler {

        private final WeakReference<WelcomeActivity> mOuter;

        public MyHandler(WelcomeActivity act) {
            mOuter = new WeakReference<WelcomeActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // Final step: the member list has arrived, so the login state is saved, device
                    // info is requested for the stored myfid/myfrad and the screen is replaced by
                    // MainTrackActivity.
                    case MemberListUtils.GET_MEMBERS:
                        LoginUtils
                                .getInstance()
                                .getDeviceInfo(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"),
                                        null);
                        SPUtils.setLoginState(true);
                        // msg.obj is cast to a raw List without checks.
                        MemberListUtils.getInstance().setMembers((List) msg.obj);
                        // 关闭登陆窗口
                        if (FS.getInstance().mLoginRegActivity != null) {
                            FS.getInstance().mLoginRegActivity.finish();
                        }
                        Intent intent = new Intent(outer, MainTrackActivity.class);
                        outer.finish();
                        outer.startActivity(intent);
                        break;
                    // Both login error codes show a re-login toast and call
                    // FS.getInstance().logout(); the two branches do this in opposite order.
                    case MyTaskUtils.LOGIN_ERROR:
                        FS.getInstance().logout();
                        Toast.makeText(outer, "请重新登录", Toast.LENGTH_SHORT).show();
                        break;
                    // Both success codes flag the stored uid as launched and request member UIDs
                    // with outer.handler, so GET_MEMBERS comes back to this handler; LOGIN_SUCCESS
                    // also calls doApplyOnlineInfo2Server.
                    case MyTaskUtils.LOGIN_OK:
                        SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
                        MemberListUtils.getInstance().getMembersUID(outer, outer.handler);
                        break;
                    case LoginUtils.LOGIN_ERROR:
                        Toast.makeText(outer, "请重新登录", Toast.LENGTH_SHORT).show();
                        FS.getInstance().logout();
                        break;
                    case LoginUtils.LOGIN_SUCCESS:
                        SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
                        MemberListUtils.getInstance().getMembersUID(outer, outer.handler);
                        FS.getInstance().doApplyOnlineInfo2Server();
                        break;
                }

            }
        }
    }

    /**
     * Created with the activity; onDestroy clears it, which also cancels the delayed routing.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_welcome2);
        launchIv = (ImageView) findViewById(R.id.launchIv);
        // The bitmap is decoded, cached, read back and the cache cleared at once; R.drawable.icon
        // is used only if the cache lookup returns null.
        ImageCache imageCache = new ImageCache();
        imageCache.addBitmap(String.valueOf(R.drawable.maf_shan_big),
                BitmapFactory.decodeResource(getResources(), R.drawable.maf_shan_big));
        Bitmap bitmapFromCache = imageCache.getBitmapFromCache(String.valueOf(R.drawable.maf_shan_big));
        if (bitmapFromCache != null) {
            launchIv.setImageBitmap(bitmapFromCache);
        } else {
            launchIv.setImageResource(R.drawable.icon);
        }
        imageCache.clear();

        DataKeepUtil.getInstance().setDataKeepTag();

        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        ActivityUtils.initScreen(mActivity);
        //判断上次安装版本和现在的版本标识是否一致
        if (!SPUtils.getVersionChannel().equals(PhoneInfoUtils.getVersionChannel(mActivity)) || !SPUtils.getVersion().equals(PhoneInfoUtils.getVersion(mActivity))) {
            // Runs when either the stored channel or the stored version differs from what
            // PhoneInfoUtils reports for the installed app, e.g. after an upgrade.
            FS.getInstance().doApplyRegInfo2Server();//上传注册信息
        }
        act_welcome_container = (ViewGroup) findViewById(R.id.act_welcome_container);


        FS.getInstance().updateDBData();//更新DB
        // The route is chosen after 1500 ms; onDestroy removes this callback if the screen closes
        // first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The login state is read by two separate ifs rather than one if/else.
                if (!FS.getLoginState()) {
                    startActivity(new Intent(getApplication(), LoginNewActivity.class));
                    finish();
                }
                if (FS.getLoginState()) {

                    // 检查本地用户ID是否有效
                    if (SPUtils.getMySelf("myuid").equals("0")
                            || SPUtils.getMySelf("myuid").equals("-1")
                            || TextUtils.isEmpty(SPUtils.getMySelf("myuid"))) {


                            // Invalid uid: no screen change happens here, so the activity stays
                            // open and what follows depends on messages posted to handler.
                            LoginUtils.getInstance().versionUpdate(mActivity, handler);

                    } else {
                        // 初始化成员信息
                        MemberListUtils.getInstance().initCurMember();
                        // A valid uid skips the login round trip: the current member is
                        // initialized, the main screen started and device info requested with no
                        // callback handler.
                        startActivity(new Intent(getApplication(), MainTrackActivity.class));
                        LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"),
                                SPUtils.getMySelf("myfrad"), null);
                        mActivity.finish();
                    }
                } else {
                    // Reached only when not logged in, after LoginNewActivity has already been
                    // started and finish called; logout runs only if the disclaimer flag is set.
                    if (SPUtils.isDisclaimerChecked("disclaimer")) {
                        FS.getInstance().logout();
                        finish();
                    }
                }
            }
        }, 1500);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes both the pending 1.5-second runnable and any queued login messages.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Same routing as the delayed runnable in onCreate, plus a log line showing the result of the
     * invalid-uid check.
     */
    private void next() {
        if (!FS.getLoginState()) {
            startActivity(new Intent(getApplication(), LoginNewActivity.class));
            finish();
        }
        if (FS.getLoginState()) {
            L.i("SPUtils.getMySelf(SPUtils.MYUID).equals(\"0\")||SPUtils.getMySelf(SPUtils.MYUID).equals(\"-1\")||TextUtils.isEmpty(SPUtils.getMySelf(SPUtils.MYUID))"
                    + (SPUtils.getMySelf("myuid").equals("0")
                    || SPUtils.getMySelf("myuid").equals("-1") || TextUtils.isEmpty(SPUtils.getMySelf("myuid"))));
            // 检查本地用户ID是否有效
            if (SPUtils.getMySelf("myuid").equals("0")
                    || SPUtils.getMySelf("myuid").equals("-1")
                    || TextUtils.isEmpty(SPUtils.getMySelf("myuid"))) {


                    LoginUtils.getInstance().versionUpdate(mActivity, handler);

            } else {
                // 初始化成员信息
                MemberListUtils.getInstance().initCurMember();
                startActivity(new Intent(getApplication(), MainTrackActivity.class));
                LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"),
                        SPUtils.getMySelf("myfrad"), null);
                mActivity.finish();
            }
        } else {
            if (SPUtils.isDisclaimerChecked("disclaimer")) {
                FS.getInstance().logout();
                finish();
            }
        }

    }

}
