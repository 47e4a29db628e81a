/*
 * Shows the result of a coin-mall exchange. The text is the "msg" string extra of the starting
 * Intent; when that is null or empty, a fallback asks the user to check their exchange records.
 */
package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.widgets.BaseActivity;

/**
 * 兑换结果界面
 */
public class ChangedResultsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get rid of the system default TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_changeresults);

        initView();

    }


    private void initView() {

        // 标题
        TextView title = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        title.setText("兑换结果");

        TextView tv_change_results = (TextView) findViewById(R.id.tv_change_results);

        // CoinMallActivity fills this extra from an EXCHANGE_OK reply.
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            tv_change_results.setText(msg);
        } else {
            tv_change_results.setText("请在【我的兑换】中查看您的兑换记录");
        }


    }

    public void backOnClick(View view) {
        finish();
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
