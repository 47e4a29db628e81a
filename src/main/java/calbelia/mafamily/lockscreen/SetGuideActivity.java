/*
 * Shows a one-screen guide for a single system setting, chosen by the integer "ViewType" extra,
 * and closes when the user taps. onCreate reads the extras, binds every view in findViews, then
 * showView switches on the type to set text, colour spans and visibility in one shared layout.
 * Tapping the confirm text or the main frame starts the optional forwarded intent and then
 * finishes. A missing or unknown type finishes the activity at once.
 */
package calbelia.mafamily.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.message.PushAgent;

import calbelia.mafamily.widgets.BaseActivity;

public class SetGuideActivity extends BaseActivity {

    /**
     * View-type codes sent in the "ViewType" extra. showView has one case per constant, and only
     * equality with those cases matters, so the gap between 8 and 145 has no effect; 0, the
     * extra's default, matches no case.
     */
    public static final int TYPE_GO_START_SETTING_V5 = 1;
    public static final int TYPE_GO_START_SETTING_V6 = 2;
    public static final int TYPE_GO_TRUSTLIST_V5 = 3;
    public static final int TYPE_GO_TRUSTLIST_V6 = 4;
    public static final int TYPE_GO_NTF_SETTING_19 = 5;
    public static final int TYPE_GO_NTF_SETTING_BELOW = 6;
    public static final int TYPE_GO_LOCK_SETTING_MI = 7;
    public static final int TYPE_GO_LOCK_SETTING_OTHER = 8;

    public static final int TYPE_GO_LOCK_TRUSTLIST_LETV = 145;
    public static final int TYPE_GO_LOCK_USAGESTATES = 146;
    public static final int TYPE_GO_LOCK_SETTING_LETV = 147;
    public static final int TYPE_GO_LOCK_MEIZU_PERMISSION = 148;

    public static final int TYPE_GO_LOCK_VIVO_LANCHBOOT = 149;
    public static final int TYPE_GO_LOCK_VIVO_PERMISSION = 150;
    public static final int TYPE_GO_LOCK_VIVO_POWERSAVING = 151;

    public static final int TYPE_GO_LOCK_SAMSUNG_LAUNCHBOOT = 152;
    public static final int TYPE_GO_LOCK_SAMSUNG_POWERSAVING = 153;

    private LinearLayout bigLL;
    private LinearLayout typeMILL;
    private LinearLayout type2LL;
    private LinearLayout type3LL;
    private RelativeLayout typeMoreRL;

    private TextView titleTv;
    private TextView subTitleTv;
    private TextView tipDescTv;
    private TextView sureTv;

    private TextView stdTv;
    private ImageView stdIv;
    private FrameLayout bigFL;
    private FrameLayout mainFL;

    private LinearLayout v5ShowLL;
    private LinearLayout v5StartLL;

    private TextView showTitleTv;
    private TextView startTitleTv;
    private TextView startTipDescTv;
    private TextView showTipDescTv;

    /**
     * Holds the "ViewType" extra and is 0 when the extra is absent, which sends showView to its
     * default case.
     */
    private int type = 0;
    /**
     * Scratch holder for the coloured title built by the current showView case; nothing reads it
     * after that case ends.
     */
    private SpannableString titleStr;

    /**
     * Intent launched on a tap before the guide finishes; it is filled from the "intent" extra
     * only when "isIncludeIntent" is true.
     */
    private Intent forwardedIntent;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Notifies PushAgent of an app start on every creation of this guide, including creations
        // that then finish straight away.
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_lock_set_guide);

        Intent intent = getIntent();
        type = intent.getIntExtra("ViewType", 0);
        boolean isIncludeIntent = intent.getBooleanExtra("isIncludeIntent",false);
        // The forwarded intent is read only when the flag is set. Otherwise forwardedIntent stays
        // null, and a tap just closes the guide.
        if (isIncludeIntent){
            forwardedIntent = intent.getParcelableExtra("intent");
        }

        // findViews must come first, because every showView case calls methods on the fields it
        // assigns.
        findViews();
        showView();
    }

    /**
     * Each case starts from the layout's default visibility and changes only the parts it needs.
     * Spans cover char index ranges with an exclusive end; 0xCC000000 is black at 80% alpha and
     * 0xFF0091FF is opaque blue.
     */
    private void showView() {
        switch (type) {
            case TYPE_GO_START_SETTING_V5:
                titleStr = new SpannableString("开启显示悬浮窗开关");
                // Worked example for this 9-char title: 0–2 makes the first two chars dark, 2–7
                // makes the next five blue, and 7–8 makes one more dark. Index 8 gets no span, so
                // it keeps the TextView's own colour.
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Hides the general block and shows the dedicated V5 panel, whose own title and
                // tip views are filled below in place of titleTv and tipDescTv.
                bigLL.setVisibility(View.GONE);
                v5ShowLL.setVisibility(View.VISIBLE);
                showTitleTv.setText(titleStr);
                showTipDescTv.setText("开启悬浮窗是为了防止按home键退出天天爱锁屏，不会往您的桌面添加任何悬浮窗");
                break;
            case TYPE_GO_START_SETTING_V6:
                titleTv.setText("滑动到底部开启悬浮窗");
                // Hides stdTv and shows the type3LL panel. The LETV setting case below sets
                // exactly the same views and texts.
                stdTv.setVisibility(View.GONE);
                type3LL.setVisibility(View.VISIBLE);
                tipDescTv.setText("开启悬浮窗是为了防止按home键退出天天爱锁屏，不会往您的桌面添加任何悬浮窗");
                break;
            case TYPE_GO_TRUSTLIST_V5:
                titleStr = new SpannableString("设置我信任该程序&自动启动");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The range 2–13 runs to the end of the 13-char string, so every char after the
                // first two is blue.
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bigLL.setVisibility(View.GONE);
                v5StartLL.setVisibility(View.VISIBLE);
                startTitleTv.setText(titleStr);
                startTipDescTv.setText("天天爱锁屏能在您的手机开机时自动启动，只需要一次设置，以后就不需要麻烦了");
                break;
            case TYPE_GO_TRUSTLIST_V6:
                titleStr = new SpannableString("开启天天爱锁屏开关");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The plain heading goes in titleTv and the coloured one in subTitleTv, which is
                // made visible here; hiding bigFL removes the picture area.
                titleTv.setText("设置信任列表&自动启动");
                subTitleTv.setVisibility(View.VISIBLE);
                subTitleTv.setText(titleStr);
                bigFL.setVisibility(View.GONE);
                tipDescTv.setText("天天爱锁屏能在您的手机开机时自动启动，只需要一次设置，以后就不需要麻烦了");
                break;
            case TYPE_GO_NTF_SETTING_19:
                titleStr = new SpannableString("请勾选天天爱的读取通知权限");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // In this 13-char title, 3–6 colours the three-char name blue and 6–12 stops one
                // short of the end, so the final char keeps the default colour.
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTv.setText(titleStr);
                stdTv.setVisibility(View.GONE);
                type2LL.setVisibility(View.VISIBLE);
                tipDescTv.setText("天天爱严格保护您的隐私，只在本机使用这些权限以显示通知");
                break;
            // Uses the same title as the case above, but stdTv stays visible with new text and no
            // extra panel is shown.
            case TYPE_GO_NTF_SETTING_BELOW:
                titleStr = new SpannableString("请勾选天天爱的读取通知权限");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTv.setText(titleStr);
                stdTv.setText("天天爱");
                tipDescTv.setText("勾选这些权限，以显示通知");
                break;
            case TYPE_GO_LOCK_SETTING_MI:
                titleTv.setText("按照以下方式关闭系统锁屏");
                // Swaps the typeMoreRL block for the typeMILL panel and leaves the rest of the
                // shared layout as it is.
                typeMoreRL.setVisibility(View.GONE);
                typeMILL.setVisibility(View.VISIBLE);
                tipDescTv.setText("天天爱锁屏已经过测试，不会引起您的设备以及设备上的应用的问题");
                break;
            case TYPE_GO_LOCK_SETTING_OTHER:
                titleStr = new SpannableString("请选择无模式");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only index 3, the single option char also written into stdTv below, is blue;
                // index 5 gets no span.
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTv.setText(titleStr);
                stdTv.setText("无");
                stdIv.setVisibility(View.GONE);
                tipDescTv.setVisibility(View.GONE);
                break;
            case TYPE_GO_LOCK_TRUSTLIST_LETV:
                titleStr = new SpannableString("开启天天爱开关");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The range 2–5 is the three-char name, and chars 5–6 get no span.
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTv.setText("设置信任列表&自动启动");
                subTitleTv.setVisibility(View.VISIBLE);
                subTitleTv.setText(titleStr);
                bigFL.setVisibility(View.GONE);
                tipDescTv.setText("天天爱能在您的手机开机时自动启动，只需要一次设置，以后就不需要麻烦了");
                break;
            case TYPE_GO_LOCK_SETTING_LETV:
                titleTv.setText("滑动到底部开启悬浮窗");
                stdTv.setVisibility(View.GONE);
                type3LL.setVisibility(View.VISIBLE);
                tipDescTv.setText("开启悬浮窗是为了防止按home键退出天天爱锁屏，不会往您的桌面添加任何悬浮窗");
                break;
            case TYPE_GO_LOCK_USAGESTATES:
                titleStr = new SpannableString("开启天天爱开关");
                titleStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The empty title leaves the coloured subTitleTv as the only heading, and bigFL is
                // hidden just as in the trust-list cases.
                titleTv.setText("");
                subTitleTv.setVisibility(View.VISIBLE);
                subTitleTv.setText(titleStr);
                bigFL.setVisibility(View.GONE);
                tipDescTv.setText("天天爱开启权限查看使用详情，可以更好的查看到对方的使用详情");
                break;
            case TYPE_GO_LOCK_MEIZU_PERMISSION:
                titleStr = new SpannableString("开启自启动、与悬浮窗开关");
                // Two blue ranges, 2–5 and 7–10, mark the two switches named in the title; the
                // other chars get no span.
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleStr.setSpan(new ForegroundColorSpan(0xFF0091FF), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                titleTv.setText("");
                subTitleTv.setVisibility(View.VISIBLE);
                subTitleTv.setText(titleStr);
                bigFL.setVisibility(View.GONE);
                tipDescTv.setText("天天爱能在您的手机开机时自动启动，只需一次设置，以后就不需要麻烦了");
                break;
            case TYPE_GO_LOCK_VIVO_LANCHBOOT:
                titleTv.setText("设置流程示意图！谨记哦");
                // setTextSize(float) takes scaled pixels, so 25 follows the user's font scale.
                titleTv.setTextSize(25);

                sureTv.setText("知道了");
                tipDescTv.setVisibility(View.GONE);

                // removeAllViews clears the layout's own children from bigFL, so the new ImageView
                // becomes its only child; padding 12 is in raw pixels. The other Vivo and Samsung
                // cases repeat this with a different drawable.
                bigFL.removeAllViews();
                ImageView ivLanchboot = new ImageView(this);
                ivLanchboot.setPadding(12, 12, 12, 12);
                ivLanchboot.setImageResource(R.drawable.act_lock_set_guide_vivo_2);
                bigFL.addView(ivLanchboot);
                break;
            case TYPE_GO_LOCK_VIVO_PERMISSION:
                titleTv.setText("设置流程示意图！谨记哦");
                titleTv.setTextSize(25);
                sureTv.setText("知道了");
                tipDescTv.setVisibility(View.GONE);
                bigFL.removeAllViews();
                ImageView ivPerssion = new ImageView(this);
                ivPerssion.setPadding(12, 12, 12, 12);
                ivPerssion.setImageResource(R.drawable.act_lock_set_guide_vivo_3);
                bigFL.addView(ivPerssion);
                break;
            case TYPE_GO_LOCK_VIVO_POWERSAVING:
                titleTv.setText("设置流程示意图！谨记哦");
                titleTv.setTextSize(25);

                sureTv.setText("知道了");
                tipDescTv.setVisibility(View.GONE);

                bigFL.removeAllViews();
                ImageView ivPower = new ImageView(this);
                ivPower.setPadding(12, 12, 12, 12);
                ivPower.setImageResource(R.drawable.act_lock_set_guide_vivo_1);
                bigFL.addView(ivPower);
                break;
            case TYPE_GO_LOCK_SAMSUNG_LAUNCHBOOT:
                titleTv.setText("设置流程示意图！谨记哦");
                titleTv.setTextSize(25);

                sureTv.setText("知道了");
                tipDescTv.setVisibility(View.GONE);

                bigFL.removeAllViews();
                ImageView ivSamsungLaunchBoot = new ImageView(this);
                ivSamsungLaunchBoot.setPadding(12, 12, 12, 12);
                ivSamsungLaunchBoot.setImageResource(R.drawable.act_lock_set_guide_samsung_permission);
                bigFL.addView(ivSamsungLaunchBoot);
                break;
            case TYPE_GO_LOCK_SAMSUNG_POWERSAVING:
                titleTv.setText("设置流程示意图！谨记哦");
                titleTv.setTextSize(25);
                sureTv.setText("知道了");
                tipDescTv.setVisibility(View.GONE);
                bigFL.removeAllViews();
                ImageView ivSamsungPower = new ImageView(this);
                ivSamsungPower.setPadding(12, 12, 12, 12);
                ivSamsungPower.setImageResource(R.drawable.act_lock_set_guide_samsung_powersaving);
                bigFL.addView(ivSamsungPower);
                break;
            default:
                // Covers both the default 0 and any code not listed. The activity closes before
                // showing anything, and no forwarded intent is started because no tap can happen.
                finish();
                break;
        }
    }

    /**
     * Each cast assumes the view type declared for that id in act_lock_set_guide; a different type
     * throws ClassCastException here.
     */
    private void findViews() {
        bigLL = (LinearLayout)findViewById(R.id.bigLL);
        typeMILL = (LinearLayout)findViewById(R.id.typeMILL);
        type2LL = (LinearLayout)findViewById(R.id.type2LL);
        type3LL = (LinearLayout)findViewById(R.id.type3LL);
        typeMoreRL = (RelativeLayout)findViewById(R.id.typeMoreRL);
        titleTv = (TextView)findViewById(R.id.titleTv);
        subTitleTv = (TextView)findViewById(R.id.subTitleTv);
        tipDescTv = (TextView)findViewById(R.id.tipDescTv);
        sureTv = (TextView)findViewById(R.id.sureTv);
        stdTv = (TextView)findViewById(R.id.stdTv);
        stdIv = (ImageView)findViewById(R.id.stdIv);
        bigFL = (FrameLayout)findViewById(R.id.bigFL);
        mainFL = (FrameLayout)findViewById(R.id.mainFL);
        v5ShowLL = (LinearLayout)findViewById(R.id.v5ShowLL);
        v5StartLL = (LinearLayout)findViewById(R.id.v5StartLL);
        showTitleTv = (TextView)findViewById(R.id.showTitleTv);
        startTitleTv = (TextView)findViewById(R.id.startTitleTv);
        startTipDescTv = (TextView)findViewById(R.id.startTipDescTv);
        showTipDescTv = (TextView)findViewById(R.id.showTipDescTv);

        // The confirm text and the whole main frame dismiss the guide in the same way: they launch
        // the forwarded intent, if there is one, and then finish.
        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startForwardedIntent();
                finish();
            }
        });
        mainFL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startForwardedIntent();
                finish();
            }
        });
    }

    /**
     * startActivity throws ActivityNotFoundException if nothing resolves the forwarded intent, and
     * no code here catches it, so the finish after this call would not run.
     */
    private void startForwardedIntent(){
        if (null != forwardedIntent){
            startActivity(forwardedIntent);
        }
    }
}
