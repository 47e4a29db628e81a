/*
 * Runs the phone-number and SMS-code login screen. Typing in the two fields enables or disables
 * the get-code and login buttons. Tapping get-code requests a code: the first request goes through
 * SMSSDK (country code 86) while isShareSDK is true, and later ones go through
 * LoginUtils.doGetCaptcha. Each request starts a CountDownThread that rewrites the button label
 * every second, and an SMSReceiver fills in an arriving code and calls login() itself. login()
 * sends the code through RdLoginManager with codeHandler, and CodeLoginHanler then drives the
 * rest: LOGIN_SUCCESS requests the member list, and GET_MEMBERS finishes the login screens and
 * opens MainTrackActivity.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.act.setup.AboutActivity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.receiver.SMSReceiver;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.RdLoginManager;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

import org.json.JSONObject;

/**
 * The gesture callbacks below all decline the event, and onTouch hands events to mGestureDetector
 * only when it is non-null; otherwise it returns false.
 */
public class LoginRegActivity extends BaseActivity implements View.OnClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener {
    private GestureDetector mGestureDetector;

    private TextView tv_getCode, tv_login, tv_contact;

    private EditText et_codelogin_tel, et_codelogin_code;

    private TextView tv_codelogin_tips, tv_pro_codelogin;

    private View progress_codelogin;

    private SMSReceiver mSMSReceiver;

    private EventHandler handler;

    private UMSocialService mController;

    private RdLoginManager rdLoginManager;
    /**
     * Seconds each countdown starts from. It begins at 30 and is set to 90 when a countdown
     * expires on the non-SMSSDK path; the new value then holds for later countdowns in this
     * instance.
     */
    private int TIME = 30;
    private CountDownThread countDownThread;
    /**
     * Created during field initialisation, so the Handler binds to the looper of the thread that
     * constructs the activity, which is the main thread; messages posted to it can therefore touch
     * views directly.
     */
    private CodeLoginHanler codeHandler = new CodeLoginHanler(this);

    /**
     * Static, holding the activity only through a WeakReference, so queued or delayed messages do
     * not keep a finished activity in memory.
     */
    private static class CodeLoginHanler extends Handler {
        private final WeakReference<LoginRegActivity> activity;

        public CodeLoginHanler(LoginRegActivity act) {
            activity = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped without effect.
            LoginRegActivity outer = activity.get();
            if (outer != null) {
                switch (msg.what) {
                    // LOGIN_SUCCESS below passes codeHandler to getMembersUID; this case handles
                    // the GET_MEMBERS code and completes the login: it saves the logged-in state,
                    // starts the online reporting, and cancels the timeout armed in login().
                    case MemberListUtils.GET_MEMBERS:
                        SPUtils.setLoginState(true);
                        // ======keep_online
                        FS.getInstance().keepRTCHeartDumpStart();
                        AppDetailsManager.getInstance().LogAppDetails();
                        FS.getInstance().keepRTCHistoryTimeReport();

                        UDPSocket.getInstance(FS.getInstance()).sendStartTimeRequest(
                                SPUtils.getFID(), SPUtils.getUID());
                        SPUtils.setIsStopTime(false);
                        LoginUtils.getInstance().cancelTimeOut();
                        Toast.makeText(outer, "登录成功", Toast.LENGTH_SHORT).show();

                        // mLoginRegActivity is set in onCreate and cleared in onDestroy, so a live
                        // instance of this screen is finished here along with any registered
                        // mLoginNewActivity.
                        if (FS.getInstance().mLoginRegActivity != null) {
                            FS.getInstance().mLoginRegActivity.finish();
                        }
                        if (FS.getInstance().mLoginNewActivity != null) {
                            FS.getInstance().mLoginNewActivity.finish();
                        }
                        //初始化当前账号
                        MemberListUtils.getInstance().initCurMember();
                        // 获取设备信息
                        LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"),
                                SPUtils.getMySelf("myfrad"), null);
                        // The current activity is finished before MainTrackActivity is started, so
                        // Back from the main screen does not return to login.
                        Intent intent = new Intent(outer,
                                MainTrackActivity.class);
                        outer.finish();
                        outer.startActivity(intent);
                        break;
                    // The bare code 123 dismisses the progress view, shows a network warning and
                    // re-enables the login button so the user can retry.
                    case 123:
                        LoginUtils.getInstance().progressDismiss(outer.progress_codelogin);
                        Toast.makeText(outer, "网络状况不好，请检测网络，稍后再试",
                                Toast.LENGTH_SHORT).show();
                        outer.showLogin();
                        break;
                    // Stores the typed number so initView prefills it next time through
                    // SPUtils.getNum. It sets the per-user launch and screen flags, then requests
                    // the member list with codeHandler, which leads to the GET_MEMBERS case.
                    case LoginUtils.LOGIN_SUCCESS:
                        SPUtils.setNum(outer.et_codelogin_tel.getText().toString());
                        LoginUtils.getInstance().progressDismiss(outer.progress_codelogin);
                        SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
                        SPUtils.setScrrenLight(SPUtils.getMySelf("myuid"), true);
                        MemberListUtils.getInstance().getMembersUID(outer, outer.codeHandler);
                        FS.getInstance().doApplyOnlineInfo2Server();
                        break;
                    case LoginUtils.GET_CAPTCHA_ERROR:
                        // Concatenation tolerates a null msg.obj and shows "null". The LOGIN_ERROR case below
                        // calls toString() and needs a non-null obj.
                        Toast.makeText(outer, msg.obj + "",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case LoginUtils.GET_CAPTCHA_SUCCESS:
                        // Re-runs getCodeOnClick, which replaces the SMSReceiver with a fresh one and
                        // restarts the countdown each time this message arrives.
                        outer.getCodeOnClick();
                        break;
                    case LoginUtils.LOGIN_ERROR:
                        LoginUtils.getInstance().progressDismiss(outer.progress_codelogin);
                        LoginUtils.getInstance().cancelTimeOut();
                        Toast.makeText(outer, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        outer.showLogin();

                        break;

                    default:
                        break;
                }
            }

        }

    }

    /**
     * Chooses the code-request path. While true, get-code uses SMSSDK, and the countdown's expiry
     * switches the button to the voice-code label. It is set false after the first SMSSDK request,
     * so later taps in the same instance use LoginUtils.doGetCaptcha.
     */
    private boolean isShareSDK = true;

    /**
     * requestWindowFeature must run before setContentView, because Android rejects feature
     * requests once content is added. initView runs before initSDK so that rdLoginManager and the
     * phone field exist when SMSSDK callbacks arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_reg_login);
        initView();
        initSDK();
        FS.getInstance().mLoginRegActivity = LoginRegActivity.this;
    }

    /**
     * Initialises SMSSDK and registers one EventHandler; onDestroy unregisters the same instance.
     */
    private void initSDK() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

        handler = new EventHandler() {

            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // SMSSDK may call afterEvent off the main thread, and the body touches views and
                // shows toasts, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes of a get-code event are reported through doResponseCode
                        // with the current epoch seconds and the trimmed number: status "2" on
                        // completion and "0" otherwise. For example, 12345678 ms becomes the
                        // string "12345".
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                SPUtils.setIsVoiceCode(false);
                                rdLoginManager.doResponseCode(
                                        LoginRegActivity.this,
                                        (System.currentTimeMillis() / 1000) + "",
                                        et_codelogin_tel.getText().toString().trim(),
                                        2 + "");
                            }
                        } else {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                SPUtils.setIsVoiceCode(false);
                                rdLoginManager.doResponseCode(
                                        LoginRegActivity.this,
                                        (System.currentTimeMillis() / 1000) + "",
                                        et_codelogin_tel.getText().toString().trim(),
                                        0 + "");
                            }

                            // 用户主动中断时不提示错误
                            if (event != SMSSDK.EVENT_GET_VERIFICATION_CODE || data == null || !(data instanceof UserInterruptException)) {
                                // The error's message is parsed as JSON and its "detail" field is
                                // toasted when non-empty. If data is not a Throwable, or its
                                // message is not JSON, the exception is caught and only logged.
                                try {
                                    ((Throwable) data).printStackTrace();
                                    Throwable throwable = (Throwable) data;
                                    JSONObject object = new JSONObject(throwable.getMessage());
                                    String des = object.optString("detail");
                                    if (!TextUtils.isEmpty(des)) {
                                        Toast.makeText(LoginRegActivity.this, des,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    L.e(e.toString());
                                }
                            }
                        }

                    }
                });
            }
        };
        SMSSDK.registerEventHandler(handler);


    }

    /**
     * Binds the views and restores the saved number. setText runs before the TextWatchers are
     * added, so the prefill does not toggle the buttons; onResume sets their state instead.
     */
    private void initView() {
        et_codelogin_tel = (EditText) findViewById(R.id.et_codelogin_tel);
        et_codelogin_code = (EditText) findViewById(R.id.et_codelogin_code);
        tv_codelogin_tips = (TextView) findViewById(R.id.tv_codelogin_tips);
        tv_getCode = (TextView) findViewById(R.id.tv_getCode);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_getCode.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_contact.setOnClickListener(this);
        progress_codelogin = findViewById(R.id.progress_codelogin);
        tv_pro_codelogin = (TextView) progress_codelogin.findViewById(R.id.progressTv);
        et_codelogin_tel.setText(SPUtils.getNum());

        // An empty number disables both buttons. Any non-empty number enables both, even with the
        // code field empty; login() then shows a tip instead of sending.
        et_codelogin_tel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    hideCode();
                    hideLogin();
                } else {
                    showCode();
                    showLogin();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The code field only toggles the login button, and the get-code button keeps whatever
        // state the number field and countdown gave it.
        et_codelogin_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    hideLogin();
                } else {
                    showLogin();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Created here because initSDK's callbacks and login() both use rdLoginManager;
        // mController is read later in onActivityResult.
        rdLoginManager = new RdLoginManager(mActivity);
        mController = rdLoginManager.getOAuthController();
    }

    /**
     * Unlike changeBtn, showCode leaves any running countdown alone, so the next tick greys the
     * button again.
     */
    private void showCode() {
        tv_getCode.setBackgroundColor(getResources().getColor(R.color.rdlogin_bg));
        tv_getCode.setText(getString(R.string.login_getcode));
        tv_getCode.setEnabled(true);
        tv_getCode.setClickable(true);

    }

    private void hideCode() {
        tv_getCode.setBackgroundColor(getResources().getColor(R.color.black9));
        tv_getCode.setText(getString(R.string.login_getcode));
        tv_getCode.setEnabled(false);
        tv_getCode.setClickable(false);
    }

    private void showLogin() {
        tv_login.setBackgroundColor(getResources().getColor(R.color.rdlogin_bg));
        tv_login.setEnabled(true);
        tv_login.setClickable(true);
    }

    private void hideLogin() {
        tv_login.setBackgroundColor(getResources().getColor(R.color.black9));
        tv_login.setEnabled(false);
        tv_login.setClickable(false);
    }



    /**
     * BaseActivity's onClick runs first, then the view id selects the action.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);
        switch (v.getId()) {

            // 获取验证码按钮
            case R.id.tv_getCode:
                // Disabled at once so a second tap cannot send a duplicate request. The offline
                // and failed-validation branches restore it through showCode.
                tv_getCode.setClickable(false);
                tv_getCode.setEnabled(false);
                tv_getCode.setBackgroundColor(Color.GRAY);
                if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
                    Toast.makeText(mActivity, "您的网络已断开，请检查重试。", Toast.LENGTH_SHORT)
                            .show();
                    showCode();
                    return;
                }
                if (LoginUtils.getInstance().validate(et_codelogin_tel.getText().toString(),
                        tv_codelogin_tips)) {
                    // On the SMSSDK path the request is sent only when the label still reads
                    // login_getcode, and isShareSDK is then cleared. getCodeOnClick runs in every
                    // case, registering the SMS receiver and restarting the countdown.
                    if (isShareSDK) {
                        if (tv_getCode.getText().equals(getString(R.string.login_getcode))) {
                            SMSSDK.getVerificationCode("86", et_codelogin_tel.getText()
                                    .toString().trim());
                            isShareSDK = false;
                        } else if (tv_getCode.getText().equals(
                                getString(R.string.abroad_voice_change))) {
                        }
                        getCodeOnClick();
                    } else {
                        // On the server path the reply comes to codeHandler. changeBtn resets the
                        // label and stops any old countdown before initTimer starts a new one.
                        LoginUtils.getInstance().doGetCaptcha(String.valueOf(System.currentTimeMillis() / 1000),
                                et_codelogin_tel.getText().toString(), "register", codeHandler);
                        changeBtn();
                        initTimer();
                    }
                } else {
                    showCode();
                }


                break;

            // 登录
            case R.id.tv_login:
                // Disabled first; each validation failure re-enables it before returning. The
                // number must be exactly 11 characters: "1380013800" (10 characters) gets the
                // too-short toast.
                hideLogin();
                String telNum = et_codelogin_tel.getText().toString();
                if (TextUtils.isEmpty(telNum)) {
                    Toast.makeText(mActivity, "账号不能为空！", Toast.LENGTH_SHORT)
                            .show();
                    showLogin();
                    return;
                }
                if (telNum.length() < 11) {
                    Toast.makeText(mActivity, "账号长度不能小于11位！", Toast.LENGTH_SHORT).show();
                    showLogin();
                    return;
                }
                if (telNum.length() > 11) {
                    Toast.makeText(mActivity, "账号长度不能大于11位！", Toast.LENGTH_SHORT).show();
                    showLogin();
                    return;
                }

                // changeBtn stops the code countdown and re-enables get-code before the login
                // request is sent.
                MySelfUtils.getInstance().getTagClick(mActivity, 120100);
                changeBtn();
                login();
                // Stays disabled after login() until a result message (123 or LOGIN_ERROR) calls
                // showLogin; offline, login() re-enables it at once. If the code field was empty,
                // typing into it re-enables the button through its TextWatcher.
                break;
            case R.id.tv_contact:
                startActivity(new Intent(this,
                        AboutActivity.class));
                break;
            default:
                break;
        }
    }


    /**
     * Forwards the result to the Umeng SSO handler registered for this request code. Codes without
     * a handler are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Called from the login button and from the SMS receiver after it fills in the code. Offline,
     * it re-enables login and returns.
     */
    private void login() {
        if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
            Toast.makeText(mActivity, "您的网络已断开，请检查重试。", Toast.LENGTH_SHORT)
                    .show();
            showLogin();
            return;
        } else {
            // With an empty code only the tip is shown; the login button stays as the caller left
            // it (disabled when called from onClick).
            if (TextUtils.isEmpty(et_codelogin_code.getText().toString())) {
                tv_codelogin_tips.setVisibility(View.VISIBLE);
                tv_codelogin_tips.setText("验证码不能为空！");
            } else {
                tv_codelogin_tips.setVisibility(View.GONE);
                LoginUtils.getInstance().progressShow(progress_codelogin, tv_pro_codelogin);
                // The self record is saved from the untrimmed number, while the request below
                // sends the trimmed number and code together with the epoch seconds.
                SPUtils.saveSelf(new UserInfoEntity(et_codelogin_tel.getText()
                        .toString(), null, null, -1, et_codelogin_tel.getText()
                        .toString()));
                SPUtils.setVerifyCode(et_codelogin_code.getText().toString().trim());

                rdLoginManager.doSMSLogin(mActivity, codeHandler,
                        (System.currentTimeMillis() / 1000) + "",
                        et_codelogin_tel.getText().toString().trim(),
                        et_codelogin_code.getText().toString().trim());
                // Armed after the request is sent. The GET_MEMBERS and LOGIN_ERROR cases cancel it.
                LoginUtils.getInstance().setTimeOut(codeHandler);
            }

        }
    }

    private void getCodeOnClick() {
        // A new receiver is created and registered on every call; the previous one is
        // unregistered first, and the current one in onDestroy.
        if (mSMSReceiver != null) {
            mActivity.unregisterReceiver(mSMSReceiver);
        }
        // The receiver's filter gets the highest priority so it runs ahead of other receivers of
        // the SMS broadcast.
        mSMSReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        mActivity.registerReceiver(mSMSReceiver, intentFilter);
        try {
            mSMSReceiver
                    .setOnReceivedMessageListener(new SMSReceiver.MessageListener() {

                        @Override
                        public void onReceived(String message) {
                            if (message != null) {
                                try {
                                    et_codelogin_code.setText(message);
                                    login();
                                } catch (Exception e) {
                                }
                            }
                        }
                    });

        } catch (Exception e) {

        }
        initTimer();
    }

    /**
     * Stops and joins any running countdown first, so at most one thread updates the label.
     */
    private void initTimer() {
        stopThread();
        countDownThread = new CountDownThread(TIME);
        countDownThread.start();
    }

    /**
     * An inner, non-static class, so it can reach the views and runOnUiThread. Each pass
     * decrements second, posts a label update, and sleeps one second until isRun is cleared.
     */
    class CountDownThread extends Thread {
        private int second;
        private boolean isRun = true;

        public CountDownThread(int second) {
            this.second = second;
        }

        @Override
        public void run() {
            while (isRun) {
                second--;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        tv_getCode.setBackgroundColor(getResources().getColor(R.color.black9));
                        tv_getCode.setText(second + "秒后获取");
                        tv_getCode.setEnabled(false);
                        // Going offline mid-countdown shows a toast and calls changeBtn, which
                        // stops this thread and re-enables the button.
                        if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
                            Toast.makeText(mActivity, "您的网络已断开，请检查重试。", Toast.LENGTH_SHORT)
                                    .show();

                            changeBtn();

                        }
                        // This holds only when second is -1. With TIME 30 the thread decrements 31
                        // times to reach it, so expiry comes about 31 seconds after the start.
                        if (second < 0 && second >= -1) {

                            // The path is chosen by isShareSDK at expiry time. changeVoice and
                            // changeBtn both call stopThread, which ends this countdown.
                            if (isShareSDK) {
                                changeVoice();
                                second = TIME;
                            } else {
                                TIME = 90;
                                changeBtn();
                                second = TIME;
                            }
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void changeBtn() {

        tv_getCode.setBackgroundColor(getResources().getColor(R.color.rdlogin_bg));
        tv_getCode.setText(getString(R.string.login_getcode));
        tv_getCode.setEnabled(true);
        tv_getCode.setClickable(true);
        stopThread();
    }

    private void changeVoice() {

        tv_getCode.setBackgroundColor(getResources().getColor(R.color.rdlogin_bg));
        tv_getCode.setText(getString(R.string.abroad_voice_change));
        tv_getCode.setTextSize(14);
        tv_getCode.setEnabled(true);
        tv_getCode.setClickable(true);
        stopThread();
    }

    /**
     * Clears isRun and interrupts the sleep so the loop exits at once instead of after up to one
     * second. join then waits for the thread to end before the reference is dropped. It runs on
     * the UI thread, and the countdown thread only posts to it and never waits on it.
     */
    public void stopThread() {
        if (null != countDownThread) {
            try {
                countDownThread.isRun = false;
                countDownThread.interrupt();
                countDownThread.join();
            } catch (InterruptedException e) {
                L.e("maf", "error--", e);
            }
            countDownThread = null;
        }
    }

    /**
     * Leaving the screen ends any countdown and restores the get-code button through changeBtn.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        changeBtn();
    }

    /**
     * Restores button states from the field contents, because the prefilled number fired no
     * TextWatcher. Example: a saved number with an empty code enables get-code and disables login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (TextUtils.isEmpty(et_codelogin_tel.getText().toString().trim())) {
            hideCode();
            hideLogin();
        } else if (TextUtils.isEmpty(et_codelogin_code.getText().toString().trim())) {
            showCode();
            hideLogin();
        } else {
            showCode();
            showLogin();
        }
    }

    /**
     * Unregisters the current SMS receiver and the SMSSDK handler. Clearing mLoginRegActivity
     * stops GET_MEMBERS from finishing this destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
        FS.getInstance().mLoginRegActivity = null;
        SMSSDK.unregisterEventHandler(handler);
        isShareSDK = true;
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * Returns false while mGestureDetector is null, leaving the touch unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector == null ? false : mGestureDetector.onTouchEvent(event);
    }


}
