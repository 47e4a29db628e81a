/*
 * Shows the no-float tips layout as its own screen and closes when its OK text is tapped; it holds
 * no state and calls nothing else.
 */
package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbelia.love.R;

import calbelia.mafamily.widgets.BaseActivity;

public class LockAuthActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_nofloat_tips);
        TextView tv_nofloat_ok= (TextView) findViewById(R.id.tv_nofloat_ok);
        tv_nofloat_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this screen, so the user returns to whatever started it.
                finish();
            }
        });
    }
}
