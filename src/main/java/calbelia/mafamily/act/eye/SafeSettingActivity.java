/*
 * Shows the whitelist-setting web page for the apps on the device. On create it collects every
 * package name that ListSettingUtils returns, joins them with commas and URL-encodes them into one
 * pk_name query parameter. It then loads the page in a WebView with JavaScript on. With no network
 * it shows a toast and loads nothing. Resume and pause are passed to the analytics agent.
 */
package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import calbelia.mafamily.entity.SecurityAppEntity;
import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class SafeSettingActivity extends BaseActivity {

	private String URL_SECURITY_APP = "http://client.example/page/tta_security.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_help_safesettingactivity);
		// mTag is declared in BaseActivity; this screen sets it to 180100.
		mTag = 180100;
		((TextView)(findViewById(R.id.title).findViewById(R.id.newTitleTv))).setText("白名单设置");

		WebView webView=(WebView) findViewById(R.id.act_help_safe_webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		StringBuilder buf = new StringBuilder(URL_SECURITY_APP);
		buf.append("?");
		try {
			// If encoding fails, the stack trace is printed and the URL ends at "?" with no
			// pk_name parameter.
			buf.append("pk_name=" + URLEncoder.encode(getPkNames(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The URL is always built first; the network state only decides whether it is loaded.
		if((NetUtils.getInstance()).netstate()==NetUtils.NET_NONE){
			Toast.makeText(mActivity, "您的网络已断开，检查后重试！", Toast.LENGTH_SHORT).show();
		}else{
			webView.loadUrl(buf.toString());
		}

	}

	public void backOnClick(View v) {
		mActivity.finish();
	}

	/**
	 * Joins names with commas and no trailing comma, for example a, b, c gives "a,b,c", one app
	 * gives "a", and an empty list gives "".
	 */
	private String getPkNames() {
		String datas = "";
		List<SecurityAppEntity> pks = ListSettingUtils.getInstance().getAllApk(mActivity);
		for (int i = 0; i < pks.size(); i++) {
			if (i != pks.size() - 1) {
				datas += pks.get(i).getPkName() + ",";
			} else {
				datas += pks.get(pks.size() - 1).getPkName();
			}

		}
		return datas;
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

}
