/*
 * Lets the current user change their phone number in two steps over the app's UDP socket, using
 * the ids read from SPUtils. The "get code" button checks the typed number, sends a change request
 * and starts a 60-second countdown on the button. The reply with message 40004 stores the expected
 * code in validateStr. The confirm handler compares the typed code with that stored value on the
 * device, and only on a match sends the number and code back. A 40005 reply shows a dialog whose
 * button logs the user out. MyHandler is registered as the socket callback in initData and
 * unregistered in onDestroy, where the countdown timer is also cancelled.
 */
package calbelia.mafamily.act.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 修改手机号码界面
 */
public class ChangeTelActivity extends BaseActivity {
    /**
     * Tip texts under each field. Only setTelErr and setValErr make them visible; every other
     * state hides them with INVISIBLE, which keeps their space so the layout does not shift.
     */
    private TextView valtips, phoneNumtips;
    private EditText valiEt, telEt;
    private TextView valiBtn;
    private View telNor, telSure, telErr, valNor, valSure, valErr;

    /**
     * Both are non-null only while a countdown runs; they are cleared when it reaches zero or in
     * onDestroy.
     */
    private Timer timer;
    private TimerTask task;

    /**
     * Number captured when the code was requested. registerOnClick submits this value, not the
     * current text of telEt, so editing the field after requesting a code does not change what is
     * sent.
     */
    private String telStr = null;
    /**
     * Code delivered by message 40004. While it is still null, no input can match, because
     * str.equals(null) is false.
     */
    private String validateStr = null;
    private MyHandler changeHandler = new MyHandler(this);


    /**
     * Remaining countdown seconds. The Timer thread decrements it and the UI thread reads it.
     */
    int second = 0;

    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get rid of the system default TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_change_tel_new);

        mTag = 110203;
        initData();
        initView();

    }

    private void initData() {
        userModel = new UserModel(mActivity);
        // Registered before any request is sent, so the replies to this screen's requests reach
        // changeHandler.
        UDPSocket.getInstance(mActivity).registerCallBackHandler(changeHandler);

    }

    @Override
    protected void onDestroy() {
        UDPSocket.getInstance(mActivity).unregisterCallBackHandler(changeHandler);
        // Drops messages already queued, so none are handled after the screen is gone.
        changeHandler.removeCallbacksAndMessages(null);
        // 倒计时在离开界面（如去看短信）时继续，回来时按钮照常恢复；界面销毁时才停止
        if (timer != null) {
            timer.cancel();
            timer = null;
            task = null;
        }
        super.onDestroy();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        title.setText("修改手机号码");
        valiEt = (EditText) findViewById(R.id.valiEt);
        telEt = (EditText) findViewById(R.id.telEt);
        valiBtn = (TextView) findViewById(R.id.valiBtn);
        valiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 测试网络
                if (NetUtils.getInstance().netstate() != 0) {
                    getValiOnClick();
                } else {
                    Toast.makeText(
                            mActivity,
                            "当前网络不可用，请检查您的网络设置",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        valtips = (TextView) findViewById(R.id.valtips);
        phoneNumtips = (TextView) findViewById(R.id.phoneNumtips);

        telNor = findViewById(R.id.telNor);
        telSure = findViewById(R.id.telSure);
        telErr = findViewById(R.id.telErr);
        valNor = findViewById(R.id.valNor);
        valSure = findViewById(R.id.valSure);
        valErr = findViewById(R.id.valErr);

        valiEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus resets the field to its normal state, which also hides any error
                // tip shown for it.
                if (hasFocus)
                    setValSure();
                else
                    setValNor();
            }
        });
        valiEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setValSure();
                }
                // Returning false leaves the touch to the EditText itself, so the cursor and
                // keyboard still work.
                return false;
            }
        });

        telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setTelSure();
                else
                    setTelNor();
            }
        });

        telEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTelSure();
                }
                return false;
            }
        });
    }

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

    public void backOnClick(View view) {
        mActivity.finish();
    }

    private void getValiOnClick() {
        // Trimmed and stored in the field, because the confirm step reuses it later.
        telStr = telEt.getText().toString().trim();
        if (validate(telStr)) {

            // The request is sent only when validate passes; its code reply arrives on
            // changeHandler as message 40004.
            UDPSocket.getInstance(mActivity).sendChangePhoneNum(SPUtils.getFID(), SPUtils.getUID(), SPUtils.getUID(), telStr);

            // The countdown starts at 60. The first tick, after 20 ms, shows "59秒后重新获取" and
            // disables the button. After 60 ticks second is 0, and the button is restored and the
            // timer cancelled. Keeping the button disabled meanwhile prevents a second timer from
            // being created.
            second = 60;
            timer = new Timer();
            task = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread, so all view changes are posted to the UI
                    // thread.
                    second--;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            valiBtn.setTextColor(getResources().getColor(
                                    R.color.black5));
                            valiBtn.setText(second + "秒后重新获取");
                            valiBtn.setEnabled(false);

                            // On the last tick this overwrites the countdown text that was set
                            // just above in the same run.
                            if (second <= 0) {
                                valiBtn.setTextColor(getResources().getColor(
                                        R.color.main_color));
                                valiBtn.setText("获取验证码");
                                valiBtn.setEnabled(true);
                                // Checked because onDestroy may already have cancelled the timer
                                // and cleared it.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    task = null;
                                }
                            }
                        }
                    });
                }
            };
            timer.schedule(task, 20, 1000);

        }
    }

    public void registerOnClick(View view) {
        String valiStr = valiEt.getText().toString().trim();
        // The comparison is local, and the request is sent only when the typed code equals the one
        // received.
        if (validateStr(valiStr)) {
            UDPSocket.getInstance(mActivity).sendChangePhoneNumByKey(SPUtils.getUID(), telStr, valiStr);

        }

    }

    /**
     * Returns true only for non-empty input equal to the received code. Otherwise it shows either
     * "请输入验证码" or "验证码不正确" and returns false. Inside this method, validateStr refers to the field.
     */
    private boolean validateStr(String str) {
        boolean valid = false;
        if (!TextUtils.isEmpty(str)) {// 不为空
            if (str.equals(validateStr)) {// 验证码正确
                valid = true;
            } else {
                setValErr("验证码不正确");
            }
        } else {
            setValErr("请输入验证码");
        }
        return valid;
    }

    /**
     * Shows the error indicator and puts the message in the tip in the opaque colour 0xfff44336.
     */
    private void setValErr(String content) {
        valNor.setVisibility(View.GONE);
        valSure.setVisibility(View.GONE);
        valErr.setVisibility(View.VISIBLE);

        valtips.setVisibility(View.VISIBLE);
        valtips.setText(content);
        valtips.setTextColor(0xfff44336);
    }

    /**
     * Returns true only for a non-empty string accepted by PhoneNumUtil.isMobileNo. Otherwise it
     * shows the matching error under the number field.
     */
    private boolean validate(String str) {
        boolean valid = false;
        if (!TextUtils.isEmpty(str)) {// 不为空
            if (PhoneNumUtil.isMobileNo(str)) {// 格式正确
                valid = true;
            } else {
                setTelErr("请输入正确的手机号码");
            }
        } else {
            setTelErr("请输入手机号码");
        }
        return valid;
    }

    private void setTelErr(String content) {
        telNor.setVisibility(View.GONE);
        telSure.setVisibility(View.GONE);
        telErr.setVisibility(View.VISIBLE);
        phoneNumtips.setVisibility(View.VISIBLE);
        phoneNumtips.setText(content);
        phoneNumtips.setTextColor(0xfff44336);
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. Messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChangeTelActivity> mOuter;

        public MyHandler(ChangeTelActivity act) {
            mOuter = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final ChangeTelActivity outer = mOuter.get();
            if (outer != null) {
                Map map;
                switch (msg.what) {
                    // msg.obj is a Map, and its "key" entry becomes the code the user must type.
                    case 40004: {
                        // 服务器返回的验证码
                        map = (Map) msg.obj;
                        outer.validateStr = (String) map.get("key");
                        break;
                    }
                    // The dialog's button calls FS.logout with this activity.
                    case 40005: {
                        map = (Map) msg.obj;
                        //修改成功 直接执行注销
                        DialogUtil.showDialog(outer, "提示", "修改成功", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FS.getInstance().logout(outer);

                            }
                        }, false);
                        break;
                    }
                    // For both codes, msg.obj is the text shown in the toast.
                    case 50016:
                    case 50017: {
                        String errStr = (String) msg.obj;
                        Toast.makeText(outer, errStr, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The analytics pause and resume calls are paired with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
