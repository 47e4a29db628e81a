/*
 * Lets the user look up another user by an 11-digit number, then acts on the reply. Depending on
 * the reply it sends a family request, offers an apply dialog, or offers to invite the number by
 * SMS. searchOnClick runs validate, saves the number in searchNum and asks MySelfUtils for that
 * number's role. The answer comes back through AcountHandler, which is registered with the
 * UDPSocket singleton in onCreate and unregistered in onDestroy. The touch listener and validate
 * switch between the panels actNor, actSure and actErr.
 */
package calbelia.mafamily.act.member;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 通过手机号搜索添加
 */
public class AddByAcountActivity extends BaseActivity {
    private EditText et_account;
    private ImageView iv_account_search;
    private TextView tv_account_tips;
    private View actNor;// 默认显示
    private View actErr;// 错误情况显示
    private View actSure;// 确定状态显示(点击输入框)
    /**
     * Panel shown when the server reports the searched user does not exist; its OK button offers
     * an invitation by SMS.
     */
    private View tipView;//提示
    private InputMethodManager imm;
    private AcountHandler acountHandler;
    private int flag = 3;
    private String searchNum;// 已搜索（查询角色）的号码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        acountHandler = new AcountHandler(this);
        // Subscribes this screen's handler to UDPSocket replies; onDestroy unregisters the same
        // instance, so the field must not be replaced in between.
        UDPSocket.getInstance(mActivity).registerCallBackHandler(acountHandler);
        setContentView(R.layout.act_addmemberbyacount);
        initView();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示键盘
        imm.showSoftInput(et_account, InputMethodManager.SHOW_IMPLICIT);
    }

    private void initView() {
        et_account = (EditText) findViewById(R.id.et_account);
        iv_account_search = (ImageView) findViewById(R.id.iv_account_search);
        TextView tv_title = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        tv_title.setText("手机号添加");

        tv_account_tips = (TextView) findViewById(R.id.tv_account_tips);
        actNor = findViewById(R.id.actNor);
        actSure = findViewById(R.id.actSure);
        actErr = findViewById(R.id.actErr);
        et_account.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the field clears any earlier error by switching to the confirm
                    // panel.
                    setActSure();
                }
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });
        //未搜索到用户弹窗
        tipView = findViewById(R.id.tipView);
        ImageView iv_off = (ImageView) tipView.findViewById(R.id.iv_off);
        TextView tv_ok = (TextView) tipView.findViewById(R.id.tv_ok);
        iv_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送短信
                String phoneNum = searchNum;
                // Reuses validate, which may show the error panel again. Numbers starting with 2,
                // 3 or 4 can pass validate without being mobile numbers, so they are excluded here
                // and the panel just closes without opening the SMS app.
                if (validate(phoneNum) && !phoneNum.startsWith("2") && !phoneNum.startsWith("3") && !phoneNum.startsWith("4")) {
                    Uri smsToUri = Uri.parse("smsto:" + phoneNum);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    // The sms_body extra prefills the message text in the SMS app that handles the
                    // smsto: URI.
                    intent.putExtra("sms_body",
                            "一款情侣专用APP。随时知道TA在哪？在干吗？紧急情况，还有好玩大招，让你轰炸TA的屏幕！赶快来下载吧：http://download.example/app");
                    startActivity(intent);
                }
                tipView.setVisibility(View.GONE);
            }
        });
    }

    // 切换至确定状态
    private void setActSure() {
        // Shows only the confirm panel and switches the search icon; the tip text is made
        // INVISIBLE rather than GONE, so it keeps its space.
        actNor.setVisibility(View.GONE);
        actSure.setVisibility(View.VISIBLE);
        actErr.setVisibility(View.GONE);
        tv_account_tips.setVisibility(View.INVISIBLE);
        iv_account_search.setImageResource(R.drawable.search_blue);
    }

    // 提示用户账号错误
    private void setActErr(String err) {
        // Shows only the error panel and puts the message in tv_account_tips, which setActSure
        // hides again on the next touch.
        actNor.setVisibility(View.GONE);
        actSure.setVisibility(View.GONE);
        actErr.setVisibility(View.VISIBLE);
        tv_account_tips.setVisibility(View.VISIBLE);
        tv_account_tips.setText(err);
        tv_account_tips.setTextColor(getResources().getColor(R.color.third_color));
    }

    // 点击搜索按钮
    public void searchOnClick(View view) {
        // validate has already shown its own error, so an invalid entry stops here. The number is
        // saved before the request, so the reply is matched against it.
        if (validate(et_account.getText().toString())) {
            searchNum = et_account.getText().toString();
            MySelfUtils.getInstance().getAddMemberRole(mActivity, searchNum);
            // 隐藏键盘
            imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
        }
    }

    /**
     * 取消
     *
     * @param view
     */
    public void backOnClick(View view) {
        mActivity.finish();
    }

    // 对输入的手机号进行验证
    private boolean validate(String telephone) {
        // Checks run in order and only the first failing one sets the error panel, so an offline
        // device reports the network error even for empty input. Example: a 10-character entry
        // passes the empty check and fails the length check. An 11-character entry that
        // PhoneNumUtil rejects is still accepted when it begins with 2, 3 or 4.
        boolean valid = false;
        if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
            setActErr("当前没有网络连接,请检查后重试");
        } else if (TextUtils.isEmpty(telephone)) {
            setActErr("帐号不能为空!");
        } else if (telephone.length() != 11) {
            setActErr("帐号长度为11位!");
        } else if (FS.getInstance().self().getUid().equalsIgnoreCase(telephone)) {
            setActErr("自己不能添加自己，也没有必要！");
        } else if (!PhoneNumUtil.isMobileNo(telephone)) {
            if (telephone.startsWith("2") || telephone.startsWith("3") || telephone.startsWith("4")) {
                valid = true;
            } else {
                setActErr("请输入正确的手机号");
            }
        } else {
            valid = true;
        }
        return valid;
    }

    private void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the activity through a WeakReference, so a queued UDP reply does not keep a closed
     * screen in memory; replies that arrive after it is collected are skipped by the null check.
     */
    static class AcountHandler extends Handler {
        private WeakReference<AddByAcountActivity> acountReference;

        public AcountHandler(AddByAcountActivity acountActivity) {
            acountReference = new WeakReference<AddByAcountActivity>(acountActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddByAcountActivity acountActivity = acountReference.get();
            if (acountActivity != null) {
                // Each case reads msg.obj as a String: error text for 80005 and 80007, and the
                // searched user's role as a decimal number for 80006.
                switch (msg.what) {
                    case 80005:
                        String error = (String) msg.obj;
                        DialogUtil.showDialog(acountActivity, "提示", error, null, false);
                        break;
                    case 80006:
                        // Integer.parseInt throws NumberFormatException if the reply is not a
                        // decimal integer string.
                        int role = Integer.parseInt((String) msg.obj);
                        // The target is the number that was searched, whose role this reply carries,
                        // even if the input was edited meanwhile.
                        final String phoneNum = acountActivity.searchNum;
                        // 取得对方角色后判断：同一家庭成员无需添加；否则按双方角色决定是否发送请求。
                        if (MySelfUtils.getInstance().isAFamily(phoneNum)) {
                            DialogUtil.showDialog(acountActivity, "提示", "同一个家庭成员，无需进行此操作", null, false);
                        } else if (role == 3) {
                            // 发送Request后关闭页面
                            MySelfUtils.getInstance().sendRequest(acountActivity, phoneNum, "1", 5);
                            // This branch closes the page right after sending; every other outcome
                            // here leaves it open for another search.
                            acountActivity.finish();
                        } else if (MySelfUtils.getInstance().inviter()) {
                            // When inviter() is true, the apply dialog is used instead of a direct
                            // request, whatever the target role.
                            MySelfUtils.getInstance().showApplyDialog(acountActivity, phoneNum, 4);
                        } else if (FS.getInstance().self().getRole() == 0) {
                            // With own role 0 or 1, a target role of 0 gets a toast, 1 sends
                            // request type "1" and 2 sends type "2". Any other own role or target
                            // role does nothing.
                            if (role == 0) {
                                acountActivity.showToast("你们俩都是管理员，其中一个管理员要删除全部家庭成员，你们俩才能互相添加。");
                            } else {
                                if (role == 1) {
                                    // 发送Invitation,等待Response
                                    MySelfUtils.getInstance().sendRequest(acountActivity, phoneNum, "1", 5);
                                } else if (role == 2) {
                                    MySelfUtils.getInstance().sendRequest(acountActivity, phoneNum, "2", 5);
                                }
                            }
                        } else if (FS.getInstance().self().getRole() == 1) {
                            // Same requests as for own role 0; only the toast text for target role
                            // 0 differs.
                            if (role == 0) {
                                acountActivity.showToast("对方是管理员，您只能被对方添加。");
                            } else {
                                if (role == 1) {
                                    // 发送Invitation,等待Response
                                    MySelfUtils.getInstance().sendRequest(acountActivity, phoneNum, "1", 5);
                                } else if (role == 2) {
                                    MySelfUtils.getInstance().sendRequest(acountActivity, phoneNum, "2", 5);
                                }
                            }
                        }
                        break;
                    case 80007:
                        String err = (String) msg.obj;
                        // Only this exact server text opens the SMS invitation panel; any other
                        // error text goes to a dialog.
                        if ("系统中不存在此用户".equals(err)) {
                            acountActivity.tipView.setVisibility(View.VISIBLE);
                        } else {
                            DialogUtil.showDialog(acountActivity, "提示", err, null, false);
                        }
                        break;
                }
            }
        }
    }
    // --------------------------------------
    // 以下函数为Activity生命周期函数

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the instance added in onCreate. removeCallbacksAndMessages(null) then drops
        // replies already queued, so handleMessage cannot run them against the destroyed screen.
        UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(acountHandler);
        acountHandler.removeCallbacksAndMessages(null);
        acountHandler = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng analytics page session that onPause closes.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        flag = 4;
        // Hides the keyboard whenever the page leaves the foreground.
        imm.hideSoftInputFromWindow(et_account.getWindowToken(), 0);
    }

}
