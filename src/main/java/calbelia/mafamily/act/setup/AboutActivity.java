package calbelia.mafamily.act.setup;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 关于：应用名和版本号；使用者指南、免责声明两个网页（HelperActivity）；检查更新
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_about_app);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + getVersionName());
		findViewById(R.id.about_guide).setOnClickListener(this);
		findViewById(R.id.about_protocol).setOnClickListener(this);
		findViewById(R.id.about_update).setOnClickListener(this);
	}

	/**
	 * Returns an empty string when the package info or its versionName is missing, so the label
	 * then reads only "版本 ".
	 */
	private String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			L.e("AboutActivity", "version", e);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.about_guide:
			HelperActivity.launch(this, HelperActivity.TYPE_WEB, URLUtils.URL_USER_GUIDE);
			// Called right after starting HelperActivity so its opening animation applies.
			// HelperActivity.finish plays activity_help_close for the way back.
			overridePendingTransition(R.anim.activity_help_open, 0);
			break;
		case R.id.about_protocol:
			HelperActivity.launch(this, HelperActivity.TYPE_WEB, URLUtils.URL_DISCLAIMER);
			overridePendingTransition(R.anim.activity_help_open, 0);
			break;
		case R.id.about_update:
			MySelfUtils.getInstance().getUpdateApp(this, true);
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
		// Each MobclickAgent.onResume is matched by the onPause call below, so every visible
		// stretch of this screen is counted once.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
