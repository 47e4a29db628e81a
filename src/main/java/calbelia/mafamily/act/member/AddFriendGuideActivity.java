/*
 * Offers three ways to add a family member. Search by number opens AddByAcountActivity and keeps
 * this screen underneath, scan opens CaptureActivity and closes this screen, and the third shows
 * the user's own code through MemberListUtils.
 */
package calbelia.mafamily.act.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelia.love.R;

import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class AddFriendGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_addfriendguide);
        initView();
    }

    private void initView() {
        LinearLayout add_byacount = (LinearLayout) findViewById(R.id.add_byacount);
        LinearLayout add_scanner = (LinearLayout) findViewById(R.id.add_scanner);
        LinearLayout add_bycode = (LinearLayout) findViewById(R.id.add_code);
        // Passing this routes all three taps to the onClick override below, keyed by view id.
        add_byacount.setOnClickListener(this);
        add_scanner.setOnClickListener(this);
        add_bycode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_byacount:
                Intent intent = new Intent(this, AddByAcountActivity.class);
                startActivity(intent);
                break;
            case R.id.add_scanner:
                Intent intent1 = new Intent(this, CaptureActivity.class);
                startActivity(intent1);
                // Finishing here means going back from the scanner skips this guide screen.
                finish();
                break;
            case R.id.add_code:
                MemberListUtils.getInstance().showMyCode(this);
                break;
            default:
                break;
        }
    }

}
