/*
 * Dialog-style screen that answers a pending application to join the user's family. initData reads
 * the applicant from FS and initView shows the applicant's number. The two buttons send an accept
 * or reject through UDPSocket and clear MainService.applyForShowing. Rejecting closes the page at
 * once, while accepting waits for reply 60003 or 60004 on ApplyHandler. On 60003 it first requests
 * the member list through the same handler.
 */
package calbelia.mafamily.act.member;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class ApplyForActivity extends BaseActivity implements View.OnClickListener {
    private ApplyHandler applyHandler;
    /**
     * Remembers which button was pressed, so the handler fetches members or shows the reply text
     * only after an accept.
     */
    private boolean agree = true;
    private String invitFid;
    private String invitUid;
    private String invitTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_invitationdlg);
        applyHandler = new ApplyHandler(this);
        UDPSocket.getInstance(mActivity).registerCallBackHandler(applyHandler);
        initData();
        initView();
    }

    private void initData() {
        List<Map<String, String>> beApplyforList = FS.getInstance().getBeApplyforList();
        // Each entry overwrites the three fields, so the last application in the list wins; an
        // empty list leaves them null.
        for (Map<String, String> map : beApplyforList) {
            invitFid = map.get("IFID");
            invitUid = map.get("IUID");
            invitTel = map.get("ITelNO");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tipsAgreeTv:
                // When offline, no response is sent and applyForShowing is left unchanged, but the page
                // still closes.
                if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
                    Toast.makeText(mActivity, "您的网络断开，请检查网络", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    agree = true;
                    // The response carries the applicant's FID and UID from initData, with "1" for
                    // accept and "0" for reject.
                    UDPSocket.getInstance(this).sendApplyforResponse(invitFid, invitUid, "1");
                    Toast.makeText(mActivity, "您接受了申请", Toast.LENGTH_SHORT).show();
                    // applyForShowing is reset only after a response has actually been sent.
                    MainService.applyForShowing = false;
                    // The page closes on the reply (60003/60004), which onDestroy would otherwise
                    // unregister before it arrives.
                }
                break;
            case R.id.tipsCancelTv:
                agree = false;
                UDPSocket.getInstance(this).sendApplyforResponse(invitFid, invitUid, "0");
                Toast.makeText(mActivity, "您拒绝了申请", Toast.LENGTH_SHORT).show();
                MainService.applyForShowing = false;
                // Rejecting does not wait for a server reply before closing.
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        TextView dlg_title = (TextView) findViewById(R.id.dlg_title);
        TextView dlg_content = (TextView) findViewById(R.id.dlg_content);
        TextView tipsAgreeTv = (TextView) findViewById(R.id.tipsAgreeTv);
        TextView tipsCancelTv = (TextView) findViewById(R.id.tipsCancelTv);
        dlg_title.setText(getResources().getString(R.string.invitation_tips_title));
        tipsAgreeTv.setText(getResources().getString(R.string.invitation_tips_agree));
        tipsCancelTv.setText(getResources().getString(R.string.invitation_tips_cancel));
        tipsAgreeTv.setOnClickListener(this);
        tipsCancelTv.setOnClickListener(this);
        // Html.fromHtml turns the "<br/>" into a line break, and concatenating the result with a
        // String keeps only its plain text.
        String content = Html.fromHtml(invitTel + "<br/>") + "申请加入您的家庭。";
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Colors the first 11 characters, the length of an 11-digit number; setSpan requires the
        // content to be at least 11 characters long.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dlg_content.setText(style);
    }

    /**
     * Holds the activity weakly, like the other reply handlers, so a late UDP reply neither keeps
     * the closed screen alive nor reaches it once it is collected.
     */
    static class ApplyHandler extends Handler {
        private WeakReference<ApplyForActivity> applyReference;

        public ApplyHandler(ApplyForActivity applyForActivity) {
            applyReference = new WeakReference<ApplyForActivity>(applyForActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ApplyForActivity applyForActivity = applyReference.get();
            if (applyForActivity != null) {
                switch (msg.what) {
                    case 60003:
                        if (applyForActivity.agree) {
                            // Passes applyHandler, so the fetched list returns as GET_MEMBERS. The
                            // activity finishes right after, so that message is handled only while
                            // the weak reference still resolves.
                            MemberListUtils.getInstance().getMembersUID(applyForActivity, applyForActivity.applyHandler);
                        }
                        applyForActivity.finish();
                        break;
                    case 60004:
                        if (applyForActivity.agree) {
                            // The server's text is shown only after an accept; either way the page
                            // closes.
                            Toast.makeText(applyForActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        applyForActivity.finish();
                        break;
                    case MemberListUtils.GET_MEMBERS:
                        // Stores the fetched member list in the shared MemberListUtils instance.
                        MemberListUtils.getInstance().setMembers((List) msg.obj);
                        break;
                }
            }
        }
    }

    // 以下函数为Activity生命周期函数

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销回调
        UDPSocket.getInstance(mActivity).unregisterCallBackHandler(applyHandler);
        mActivity.finish();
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
    }
}
