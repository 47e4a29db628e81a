package calbelia.mafamily.act.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.act.setup.stupid.Mobile;
import calbelia.mafamily.act.setup.stupid.MobileHuawei;
import calbelia.mafamily.act.setup.stupid.MobileLetv;
import calbelia.mafamily.act.setup.stupid.MobileMeizu;
import calbelia.mafamily.act.setup.stupid.MobileNormal;
import calbelia.mafamily.act.setup.stupid.MobileSansung;
import calbelia.mafamily.act.setup.stupid.MobileVivo;
import calbelia.mafamily.act.setup.stupid.MobileXiaomi;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SystemUtils;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 帮助页。
 * type 0：基础设置，按本机厂商列出要打开的系统设置（act/setup/stupid/Mobile*）；
 * type 1：网页（常见问题等），地址为 launch 的 url，空时为帮助首页。
 */
public class HelperActivity extends BaseActivity {

	public static final int TYPE_SETTING = 0;
	public static final int TYPE_WEB = 1;

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_URL = "url";

	private int type;
	private String url;
	private TextView titleTv;
	private FrameLayout content;
	private WebView webView;
	private Mobile mobile;

	/**
	 * url may be null or empty; for TYPE_WEB that opens the help home page. For TYPE_SETTING the
	 * url is not used.
	 */
	public static void launch(Context ctx, int type, String url) {
		Intent intent = new Intent(ctx, HelperActivity.class);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_URL, url);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android refuses the start.
		if (!(ctx instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_helper_page);
		titleTv = (TextView) findViewById(R.id.helper_title_tv);
		content = (FrameLayout) findViewById(R.id.helper_content);
		webView = (WebView) findViewById(R.id.helper_webview);

		// A missing type extra opens the settings page.
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SETTING);
		url = getIntent().getStringExtra(EXTRA_URL);
		if (type == TYPE_SETTING) {
			titleTv.setText("基础设置");
			findViewById(R.id.helper_tips).setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			// mobile is set only in settings mode. showSettingList is called only in that mode, so
			// mobile is never null there.
			mobile = getMobile();
		} else {
			titleTv.setText("常见问题");
			webView.setVisibility(View.VISIBLE);
			// Only web mode sets up the WebView. In settings mode it stays hidden and unloaded but
			// is still destroyed in onDestroy.
			initWebView();
		}
	}

	/**
	 * 本机厂商的设置列表
	 */
	private Mobile getMobile() {
		SystemUtils su = SystemUtils.getInstance();
		if (su.isMIUI()) {
			return new MobileXiaomi(this);
		} else if (su.isHUAWEI()) {
			return new MobileHuawei(this);
		} else if (su.isMEIZU()) {
			return new MobileMeizu(this);
		} else if (su.isLETV()) {
			return new MobileLetv(this);
		} else if (su.isVIVO()) {
			return new MobileVivo(this);
		} else if (su.isSAMSUNG()) {
			return new MobileSansung(this);
		}
		return new MobileNormal(this);
	}

	/**
	 * 列表每次回到本页时重建：已经打开的授权（如使用情况访问）不再列出
	 */
	private void showSettingList() {
		// Clears the previous list first, so a rebuilt list does not stack on top of the old one.
		content.removeAllViews();
		View list = mobile.getStupidView(this);
		// A null view from the Mobile leaves the area empty.
		if (list != null) {
			content.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				view.loadUrl(u);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Skips empty titles and titles that start with "http", so a bare address reported
				// as the title does not replace the heading.
				if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
					titleTv.setText(title);
				}
			}
		});
		if (TextUtils.isEmpty(url)) {
			url = URLUtils.URL_HELPER_NEW;
		}
		// With netstate() 0 nothing is loaded, and nothing retries while this page stays open.
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(mActivity, "您的网络已断开，检查后重试！", Toast.LENGTH_SHORT).show();
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页里返回上一页
		if (keyCode == KeyEvent.KEYCODE_BACK && type != TYPE_SETTING && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Every way out of this page, including the back key and backOnClick, plays the closing
		// animation.
		super.finish();
		overridePendingTransition(R.anim.activity_help_close, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// This also runs on the first resume after onCreate, and that call is what first fills the
		// list.
		if (type == TYPE_SETTING) {
			showSettingList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, while the activity is still being torn down.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
