/*
 * Password change screen. It checks the old password, the new password and its confirmation
 * locally, then sends the change over the UDPSocket singleton with the stored FID and UID. Replies
 * arrive at MyHandler, which is registered with UDPSocket in onCreate and unregistered in
 * onDestroy. Message 13201 shows a success dialog whose button logs out through FS, and message
 * 50003 shows the string carried in msg.obj. Each field has normal, highlighted and error
 * indicator views plus a tip text, switched by focus, touch and validation.
 */
package calbelia.mafamily.act.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity {
    /**
     * Must stay the same instance for register and unregister, since UDPSocket is handed this
     * exact handler.
     */
    private MyHandler aqHandler = new MyHandler(this);
    private EditText passEt, newPassEt, newPassEt2;
    /**
     * 状态改变时与之对应的UI
     */
    private View passNor, newpassNor, newpass2Nor, passSure, newpassSure, newpass2Sure, passErr, newpassErr, newpass2Err;
    private TextView passtipsTv, newpasstipsTv, newpass2tipsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_change_pwd);
        // Registered before initView. Replies only follow a send from aqOnclick, which needs the
        // views, so the order does not matter for them.
        UDPSocket.getInstance(mActivity).registerCallBackHandler(aqHandler);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, then its queue is cleared so no dialog is shown for
        // a destroyed page.
        UDPSocket.getInstance(mActivity).unregisterCallBackHandler(aqHandler);
        aqHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        tv.setText("修改密码");
        passEt = (EditText) findViewById(R.id.aqEt_pass);
        newPassEt = (EditText) findViewById(R.id.aqEt_newpass);
        newPassEt2 = (EditText) findViewById(R.id.aqEt_newpass2);
        passEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setpassSure();
                else
                    setpassNor();
            }
        });
        passEt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    setpassSure();
                return false;
            }
        });
        newPassEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setnewpassSure();
                else
                    setnewpassNor();
            }
        });
        newPassEt.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    setnewpassSure();
                return false;
            }
        });
        newPassEt2.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    setnewpass2Sure();
                else
                    setnewpass2Nor();
            }
        });
        newPassEt2.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    setnewpass2Sure();
                return false;
            }
        });
        initStatusView();
    }

    private void initStatusView() {
        passtipsTv = (TextView) findViewById(R.id.passtipsTv);
        newpasstipsTv = (TextView) findViewById(R.id.newpasstipsTv);
        newpass2tipsTv = (TextView) findViewById(R.id.newpass2tipsTv);
        passNor = findViewById(R.id.passNor);
        newpassNor = findViewById(R.id.newpassNor);
        newpass2Nor = findViewById(R.id.newpass2Nor);
        passSure = findViewById(R.id.passSure);
        newpassSure = findViewById(R.id.newpassSure);
        newpass2Sure = findViewById(R.id.newpass2Sure);
        passErr = findViewById(R.id.passErr);
        newpassErr = findViewById(R.id.newpassErr);
        newpass2Err = findViewById(R.id.newpass2Err);
    }

    public void aqOnclick(View v) {
        String pass = passEt.getText().toString().trim();
        String newPass = newPassEt.getText().toString().trim();
        String newPass2 = newPassEt2.getText().toString().trim();
        // Nothing is sent when validation fails; vali has already marked the offending field.
        // SPUtils.getUID() is passed for both of the middle arguments.
        if (vali(pass, newPass, newPass2))
            UDPSocket.getInstance(mActivity).sendChangePassword(SPUtils.getFID(), SPUtils.getUID(), SPUtils.getUID(), pass,
                    newPass);
    }

    /**
     * The first failing check wins and marks one field. For example, ("abc123", "abc123",
     * "abc123") passes the match check but fails old == new, so the new-password field shows the
     * error. Length is checked last and allows 6 to 16 inclusive: 5 characters are rejected, 16
     * accepted.
     */
    private boolean vali(String pass, String newPass, String newPass2) {
        boolean isvali = false;
        if (pass.equals(""))
            setpassErr("原密码不能为空");
        else if (newPass.equals(""))
            setnewpassErr("请设置新密码");
        else if (newPass2.equals(""))
            setnewpass2Err("请确认密码");
        else if (!newPass.equals(newPass2))
            setnewpass2Err("两次输入的密码不一样");
        else if (pass.equals(newPass))
            setnewpassErr("原密码不能与新密码一样");
        else if (newPass.length() > 16 || newPass.length() < 6)
            setnewpassErr("密码长度为6~16之间!");
        else
            isvali = true;
        return isvali;
    }

    public void backOnClick(View v) {
        mActivity.finish();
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

    private void setpassNor() {
        passNor.setVisibility(View.VISIBLE);
        passSure.setVisibility(View.GONE);
        passErr.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the tip's layout space, so showing an error does not
        // shift the form.
        passtipsTv.setVisibility(View.INVISIBLE);
    }

    private void setnewpassNor() {
        newpassNor.setVisibility(View.VISIBLE);
        newpassSure.setVisibility(View.GONE);
        newpassErr.setVisibility(View.GONE);
        newpasstipsTv.setVisibility(View.INVISIBLE);
    }

    private void setnewpass2Nor() {
        newpass2Nor.setVisibility(View.VISIBLE);
        newpass2Sure.setVisibility(View.GONE);
        newpass2Err.setVisibility(View.GONE);
        newpass2tipsTv.setVisibility(View.INVISIBLE);
    }

    private void setpassSure() {
        passNor.setVisibility(View.GONE);
        passSure.setVisibility(View.VISIBLE);
        passErr.setVisibility(View.GONE);
        passtipsTv.setVisibility(View.INVISIBLE);
    }

    private void setnewpassSure() {
        newpassNor.setVisibility(View.GONE);
        newpassSure.setVisibility(View.VISIBLE);
        newpassErr.setVisibility(View.GONE);
        newpasstipsTv.setVisibility(View.INVISIBLE);
    }

    private void setnewpass2Sure() {
        newpass2Nor.setVisibility(View.GONE);
        newpass2Sure.setVisibility(View.VISIBLE);
        newpass2Err.setVisibility(View.GONE);
        newpass2tipsTv.setVisibility(View.INVISIBLE);
    }

    private void setpassErr(String text) {
        passNor.setVisibility(View.GONE);
        passSure.setVisibility(View.GONE);
        passErr.setVisibility(View.VISIBLE);
        passtipsTv.setVisibility(View.VISIBLE);
        passtipsTv.setText(text);
        // An opaque ARGB colour for the error tip. It is set on every error, and the normal and
        // highlighted setters only hide the tip without restoring its colour.
        passtipsTv.setTextColor(0xfff44336);
    }

    private void setnewpassErr(String text) {
        newpassNor.setVisibility(View.GONE);
        newpassSure.setVisibility(View.GONE);
        newpassErr.setVisibility(View.VISIBLE);
        newpasstipsTv.setVisibility(View.VISIBLE);
        newpasstipsTv.setText(text);
        newpasstipsTv.setTextColor(0xfff44336);
    }

    private void setnewpass2Err(String text) {
        newpass2Nor.setVisibility(View.GONE);
        newpass2Sure.setVisibility(View.GONE);
        newpass2Err.setVisibility(View.VISIBLE);
        newpass2tipsTv.setVisibility(View.VISIBLE);
        newpass2tipsTv.setText(text);
        newpass2tipsTv.setTextColor(0xfff44336);
    }

    /**
     * The weak reference lets the page be collected while UDPSocket still holds this handler.
     * Unknown what values are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChangePwdActivity> mOuter;

        public MyHandler(ChangePwdActivity act) {
            mOuter = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChangePwdActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 13201:
                        // Logout runs only from the dialog's button callback, not when the dialog
                        // is shown.
                        DialogUtil.showDialog(outer, "提示", "修改成功", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FS.getInstance().logout(outer);
                            }
                        }, false);
                        break;
                    case 50003:
                        // msg.obj must be a String for this code, or the cast throws
                        // ClassCastException.
                        String err = (String) msg.obj;
                        DialogUtil.showDialog(outer, "提示", err, null, false);
                        break;
                }
            }
        }
    }
}
