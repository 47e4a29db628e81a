/*
 * Lets the user replace the account's phone number. It requests an SMS verification code through
 * SMSSDK, fills the code field from an incoming SMS, and submits the number and code through
 * AbroadLoginUtils.doChangeTelNo, whose result arrives at a weakly bound Handler. The SMS event
 * handler reports each code request's outcome through AbroadLoginUtils.doResponseCode and shows
 * the server's "detail" text when a request fails. TelPresenter runs a countdown that locks the
 * get-code button, and phone edits reset the button only while no countdown runs. onDestroy
 * releases the timer, the SMS receiver, the SDK handler and any queued result messages.
 */
package calbelia.mafamily.act.setup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.mob.tools.FakeActivity;
import com.calbelia.love.R;
import com.mofind.android.base.L;

import java.lang.ref.WeakReference;

import calbelia.mafamily.receiver.SMSReceiver;
import calbelia.mafamily.receiver.SMSReceiver.MessageListener;
import calbelia.mafamily.utils.AbroadLoginUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.TelPresenter;

import org.json.JSONObject;

/**
 * 修改手机号
 */
public class ChangePNActivity extends FakeActivity implements TextWatcher {
    /**
     * Passed straight to SMSSDK.getVerificationCode, so it stays null unless
     * setOnSendMessageHandler is called before a code request.
     */
    private OnSendMessageHandler osmHandler;
    /**
     * onCreate assigns its own handler here, so a handler given through setRegisterCallback before
     * onCreate is replaced; this field is what onDestroy unregisters.
     */
    private EventHandler handler;
    private EditText etTel, etCode;
    private TextView valiBtn, valtips, phoneNumtips, tvConfirm;
    private View telNor, telSure, telErr, valNor, valSure, valErr;
    /**
     * A new receiver is made for each accepted code request, and the previous one is unregistered
     * first, so at most one is registered at a time.
     */
    private SMSReceiver mSMSReceiver;
    /**
     * Created lazily on the first accepted code request; getSecond() above zero marks a running
     * countdown, which onTextChanged checks before touching the button.
     */
    private TelPresenter telPresenter;
    /**
     * Receives the result of doChangeTelNo. CHANGE_TEL_OK closes this page.
     */
    private ChangeNumber myHandler = new ChangeNumber(this);

    /**
     * Builds a fresh instance for each launch and shows it with the given intent through
     * FakeActivity.show.
     */
    public static void launch(Context context, Intent intent) {
        new ChangePNActivity().show(context, intent);
    }

    public void setRegisterCallback(EventHandler handler) {
        this.handler = handler;
    }

    public void setOnSendMessageHandler(OnSendMessageHandler sendHandler) {
        osmHandler = sendHandler;
    }

    @Override
    public void onCreate() {
        SMSSDK.initSDK(getContext(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        handler = new EventHandler() {
            // The body is posted with runOnUIThread because it reads etTel and shows toasts.
            public void afterEvent(final int event, final int result, final Object data) {
                runOnUIThread(new Runnable() {
                    public void run() {
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                SPUtils.setIsVoiceCode(false);
                                // The first argument is the time in whole seconds; for example,
                                // 12345678 ms gives "12345". The success path passes "2" where the
                                // failure path passes "0".
                                AbroadLoginUtils.getInstance().doResponseCode(activity, System.currentTimeMillis() / 1000 + "",
                                        etTel.getText().toString().trim(), "86", "2", "phone");
                            }
                        } else {
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                SPUtils.setIsVoiceCode(false);
                                AbroadLoginUtils.getInstance().doResponseCode(activity, System.currentTimeMillis() / 1000 + "",
                                        etTel.getText().toString().trim(), "86", "0", "phone");
                            }
                            // A request the user interrupted ends here with nothing shown, but it
                            // has still been reported with "0" above.
                            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data instanceof UserInterruptException) {// 因为用户没有发送而取消，不是错误
                            } else {
                                // data is cast to Throwable and its message parsed as JSON. A
                                // non-Throwable, a non-JSON message or an empty "detail" leaves no
                                // toast, and parse failures are only logged.
                                try {
                                    ((Throwable) data).printStackTrace();
                                    Throwable throwable = (Throwable) data;
                                    JSONObject object = new JSONObject(throwable.getMessage());
                                    String des = object.optString("detail");
                                    if (!TextUtils.isEmpty(des)) {
                                        Toast.makeText(activity, des, Toast.LENGTH_SHORT).show();
                                        return;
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
        // Registered before super.onCreate and before any view exists; the callbacks only read
        // etTel after a code has been requested.
        SMSSDK.registerEventHandler(handler);   //注册短信回调
        SMSSDK.getSupportedCountries();  //获取支持的国家列表
        super.onCreate();

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.act_change_pn);
        initView();
        // The field starts empty, so length 0 leaves the get-code button disabled until the user
        // types.
        showORhide(etTel.getText().toString().trim().length());
    }

    private void initView() {
        View title = findViewById(R.id.title);
        ((TextView) title.findViewById(R.id.newTitleTv)).setText("修改手机号");
        etCode = (EditText) findViewById(R.id.etCode);
        etTel = (EditText) findViewById(R.id.etTel);
        valiBtn = (TextView) findViewById(R.id.valiBtn);
        valtips = (TextView) findViewById(R.id.valtips);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        phoneNumtips = (TextView) findViewById(R.id.phoneNumtips);
        telNor = findViewById(R.id.telNor);
        telSure = findViewById(R.id.telSure);
        telErr = findViewById(R.id.telErr);
        valNor = findViewById(R.id.valNor);
        valSure = findViewById(R.id.valSure);
        valErr = findViewById(R.id.valErr);
        etTel.addTextChangedListener(this);
        etTel.requestFocus();
        valiBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // All whitespace is removed, e.g. " 123 4567 " becomes "1234567", as on the confirm
                // path below.
                String phone = etTel.getText().toString().trim().replaceAll("\\s*", "");
                // The country code is always "86" here, and the same value goes to doChangeTelNo
                // on confirm.
                checkPhoneNum(phone, "86");
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String phone = etTel.getText().toString().trim().replaceAll("\\s*", "");
                String verifyCode = etCode.getText().toString().trim();
                // Both values are needed. The outcome is not handled here; it comes back as a
                // message to myHandler.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(activity, "请补充登录信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The phone and the code are passed as typed; no format check is done in this
                // class.
                AbroadLoginUtils.getInstance().doChangeTelNo(activity, myHandler, phone, verifyCode, "86");
            }
        });
        etCode.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setValSure();
                else
                    setValNor();
            }
        });
        // Highlights on ACTION_DOWN at once. Returning false lets the EditText still process the
        // touch for focus and cursor placement.
        etCode.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    setValSure();
                return false;
            }
        });
        etTel.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setTelSure();
                else
                    setTelNor();
            }
        });
        etTel.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    setTelSure();
                return false;
            }
        });
        title.findViewById(R.id.leftbtn).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each of these four setters shows exactly one of three indicator views and hides the tip
     * text. In this class telErr and valErr are only ever hidden.
     */
    private void setTelNor() {
        telNor.setVisibility(View.VISIBLE);
        telSure.setVisibility(View.GONE);
        telErr.setVisibility(View.GONE);
        phoneNumtips.setVisibility(View.INVISIBLE);
    }

    private void setTelSure() {
        telNor.setVisibility(View.GONE);
        telSure.setVisibility(View.VISIBLE);
        telErr.setVisibility(View.GONE);
        phoneNumtips.setVisibility(View.INVISIBLE);
    }

    private void setValNor() {
        valNor.setVisibility(View.VISIBLE);
        valSure.setVisibility(View.GONE);
        valErr.setVisibility(View.GONE);
        valtips.setVisibility(View.INVISIBLE);
    }

    private void setValSure() {
        valNor.setVisibility(View.GONE);
        valSure.setVisibility(View.VISIBLE);
        valErr.setVisibility(View.GONE);
        valtips.setVisibility(View.INVISIBLE);
    }

    /**
     * A leading "+" is dropped, so "+86" becomes "86". An empty phone number toasts and stops
     * before any SDK call.
     */
    private void checkPhoneNum(String phone, String code) {
        if (code.startsWith("+"))
            code = code.substring(1);
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), "请输入您的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The SDK request is sent on every click. The label check in getCodeOnClick only decides
        // whether a receiver and a countdown start.
        SMSSDK.getVerificationCode(code, phone.trim(), osmHandler);
        getCodeOnClick(phone.trim(), code);
    }

    private void getCodeOnClick(final String phone, final String code) {
        // The label differs from the idle get-code string while a countdown shows "N秒后获取", so this
        // returns before any receiver or timer is set up.
        if (!valiBtn.getText().toString().trim().equals(activity.getString(R.string.login_getcode)))
            return;
        //注册广播接收短信（先注销上次获取验证码时注册的）
        if (mSMSReceiver != null) {
            activity.unregisterReceiver(mSMSReceiver);
        }
        mSMSReceiver = new SMSReceiver();
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Uses the highest priority so this receiver sees SMS_RECEIVED before lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(mSMSReceiver, intentFilter);
        try {
            mSMSReceiver.setOnReceivedMessageListener(new MessageListener() {
                public void onReceived(String message) {
                    if (message != null) {
                        try {
                            // The message text from SMSReceiver is put into the code field as it
                            // stands.
                            etCode.setText(message);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        // 倒计时期间禁用获取验证码按钮
        if (telPresenter == null) {
            telPresenter = new TelPresenter();
        }
        telPresenter.countDown(new TelPresenter.CallBack() {
            // The _second argument is ignored; the tick reads telPresenter.getSecond() on the UI
            // thread instead.
            public void onProgress(int _second) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        int second = telPresenter.getSecond();
                        valiBtn.setBackgroundColor(activity.getResources().getColor(R.color.black9));
                        valiBtn.setText(second + "秒后获取");
                        valiBtn.setEnabled(false);
                        // A netstate of 0 toasts and resets the button by phone length, but the
                        // timer keeps running, so the next tick rewrites the countdown label and
                        // disables the button again.
                        if (NetUtils.getInstance().netstate() == 0) {
                            Toast.makeText(activity, "你的网络断开了，快去打开吧", Toast.LENGTH_SHORT).show();
                            showORhide(etTel.getText().toString().trim().length());
                        }
                        // At zero, changeCodeBtn restores the idle label and disposes the timer.
                        // That makes getSecond() non-positive again, so text edits control the
                        // button once more.
                        if (second <= 0) {
                            changeCodeBtn();
                        }
                    }
                });
            }
        });
    }

    /**
     * Also runs on every phone edit outside a countdown; during one the countdown label stays.
     * A length of 0 disables the button.
     */
    private void showORhide(int length) {
        // The idle label is the exact string that getCodeOnClick compares against, so resetting it
        // reopens code requests.
        valiBtn.setText(activity.getString(R.string.login_getcode));
        if (length > 0) {
            valiBtn.setEnabled(true);
            valiBtn.setBackgroundResource(R.color.rdlogin_bg);
        } else {
            valiBtn.setEnabled(false);
            valiBtn.setBackgroundResource(R.color.black9);
        }
    }

    // 重新获取验证码按钮
    private void changeCodeBtn() {
        // Enables the button whatever the phone length, and uses main_color where showORhide uses
        // rdlogin_bg.
        valiBtn.setEnabled(true);
        valiBtn.setText(activity.getString(R.string.login_getcode));
        valiBtn.setBackgroundResource(R.color.main_color);
        valiBtn.setTextSize(14);
        if (telPresenter != null) {
            telPresenter.timerDispose();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (telPresenter != null) {
            telPresenter.timerDispose();
        }
        if (mSMSReceiver != null) {
            activity.unregisterReceiver(mSMSReceiver);
        }
        SMSSDK.unregisterEventHandler(handler);
        // Drops any queued CHANGE_TEL_OK so that finish is not called after teardown.
        myHandler.removeCallbacksAndMessages(null);
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While a countdown runs (second > 0), edits leave the button's label and disabled state
        // alone.
        if (telPresenter == null || telPresenter.getSecond() <= 0)
            showORhide(s.length());
    }

    /**
     * Holds the page through a WeakReference so queued messages do not keep it alive. It acts only
     * on CHANGE_TEL_OK and ignores every other what.
     */
    static class ChangeNumber extends Handler {
        private WeakReference<ChangePNActivity> changeRef;

        public ChangeNumber(ChangePNActivity activity) {
            this.changeRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangePNActivity changeNumAct = changeRef.get();
            if (changeNumAct != null && changeNumAct.activity != null) {
                switch (msg.what) {
                    case AbroadLoginUtils.CHANGE_TEL_OK://修改号码成功
                        changeNumAct.finish();
                        break;
                }
            }
        }
    }
}
