package calbelia.mafamily.act.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 帐号设置（个人中心的“帐号设置”）：修改密码、修改手机号码、退出登录。
 * 修改手机号码：用短信验证码登录的帐号（有登录方式记录）用短信 SDK 验证新号码（ChangePNActivity），
 * 用密码登录的帐号由服务器发验证码（ChangeTelActivity）。
 */
public class AcountSettingActivity extends BaseActivity {

	private TextView telTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_acount_rows);
		telTv = (TextView) findViewById(R.id.acount_tel);
		findViewById(R.id.acount_changepwd).setOnClickListener(this);
		findViewById(R.id.acount_changetel).setOnClickListener(this);
		findViewById(R.id.acount_logout).setOnClickListener(this);
	}

	/**
	 * 是否用短信验证码（或第三方帐号）登录：登录时记下了登录方式
	 */
	private boolean isCodeLogin() {
		// Any non-empty recorded login type counts as a code login. An empty or null type means a
		// password login, which goes to ChangeTelActivity.
		return !TextUtils.isEmpty(SPUtils.getLoginType(SPUtils.getMySelf(SPUtils.MYUID)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.acount_changepwd:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.acount_changetel:
			if (isCodeLogin()) {
				ChangePNActivity.launch(this, new Intent());
			} else {
				startActivity(new Intent(this, ChangeTelActivity.class));
			}
			break;
		case R.id.acount_logout:
			DialogUtil.showDialog(this, "退出登录", "确定要退出当前帐号吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses mActivity because "this" inside the listener is the dialog
							// listener, not the activity.
							FS.getInstance().logout(mActivity);
						}
					}, true);
			break;
		default:
			break;
		}
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read on every resume, not only in onCreate, so the number shown is current after
		// returning from the change-number screens.
		String tel = FS.getInstance().self().getTelephone();
		// 未登录时帐号为 "0"
		telTv.setText(tel == null || tel.length() < 2 ? "" : tel);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
