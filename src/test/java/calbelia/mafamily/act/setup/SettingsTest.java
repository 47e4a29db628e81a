package calbelia.mafamily.act.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.map.BMapOfflineActivity;
import calbelia.mafamily.act.member.MainMemberActivity;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.service.UpdateService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.ShareUtil;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.utils.VerticalViewPager;
import standin.server.Store;
import com.calbelia.love.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Sends real touch events instead of performClick, for views that react to touches. The 50 ms
	 * gap stays well under the long-press timeout.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	private static Activity setup(String phone) throws Exception {
		Activity main = AccountTest.signIn(phone);
		main.findViewById(R.id.main_setup_btn).performClick();
		Intent next = TestApp.nextStarted(2000);
		assertEquals(MainSetupActivity.class.getName(), next.getComponent().getClassName());
		return TestApp.open(next);
	}

	private static String clickFor(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Intent i = TestApp.nextStarted(1000);
		// Yields ClassName, or ClassName#<type><url> when a "type" extra exists. A missing "url"
		// extra concatenates as "null".
		return i.getComponent().getClassName() + (i.hasExtra("type") ? "#" + i.getIntExtra("type", -1) + i.getStringExtra("url") : "");
	}

	/** The settings menu opens each of its screens; the GPS switch asks first, stores the choice, opens location settings. */
	@Test
	public void settingsMenu() throws Exception {
		Activity set = setup("13977100001");
		assertEquals(MyCenterActivityNew.class.getName(), clickFor(set, R.id.main_setting_center));
		assertEquals(MainMemberActivity.class.getName(), clickFor(set, R.id.main_setting_membermanager));
		assertEquals(HelperActivity.class.getName() + "#0", clickFor(set, R.id.main_setting_basesetting));
		// clickFor only reads the intent, so the page is opened by clicking again.
		set.findViewById(R.id.main_setting_basesetting).performClick();
		Activity basic = TestApp.open(TestApp.nextStarted(1000));
		assertEquals("基础设置", ((android.widget.TextView) basic.findViewById(R.id.helper_title_tv)).getText().toString());
		assertTrue(((android.view.ViewGroup) basic.findViewById(R.id.helper_content)).getChildCount() > 0);
		assertTrue(clickFor(set, R.id.main_setting_faq).startsWith(HelperActivity.class.getName() + "#1http"));
		assertEquals(BMapOfflineActivity.class.getName(), clickFor(set, R.id.main_setting_offline));
		assertEquals(AboutActivity.class.getName(), clickFor(set, R.id.main_setting_aboutus));

		// the GPS switch off: the main service asks for network positions only; on: GPS too
		shadowOf(set.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		ShadowLocationManager lm = shadowOf((LocationManager) set.getSystemService(Context.LOCATION_SERVICE));
		assertFalse(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
				.containsAll(lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)));
		View swit = set.findViewById(R.id.swit);
		// The switch asks first through a dialog instead of changing at once.
		tap(swit);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开GPS定位", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(100);
		// The choice is stored before location settings open.
		assertTrue(SPUtils.getSavingMode());
		Intent loc = shadowOf(set).getNextStartedActivity();
		assertNotNull(loc);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, loc.getAction());
		// Robolectric does not deliver started services, so the switch's intent is handed to
		// MainService by hand.
		service.withIntent(shadowOf(set.getApplication()).getNextStartedService()).startCommand(0, 1);
		assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
				.containsAll(lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)));
		tap(swit);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关闭GPS定位", shadowOf(d).getTitle());
		// Declining the close dialog leaves the stored choice on.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestApp.pump(100);
		assertTrue(SPUtils.getSavingMode());
	}

	/**
	 * Encodes a blank ARGB bitmap as PNG. The width and height let a test tell that the server's
	 * file was decoded.
	 */
	private static byte[] png(int w, int h) {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	/** Growth pages: the server's promotion images open on the main screen, page by page, and the button closes them. */
	@Test
	public void growthPages() throws Exception {
		Store store = TestApp.server().store();
		// Only grow1 has a file; grow2 has a URL with nothing behind it, yet both become pages.
		store.files.put("grow1.png", png(30, 40));
		store.promotionImages.add("http://client.calbelia.com/files/grow1.png");
		store.promotionImages.add("http://client.calbelia.com/files/grow2.png");
		Intent grow;
		try {
			TestApp.open(TestApp.phoneLogin("13977100002"));
			grow = TestApp.nextStarted(5000);
			// Skips the other screens started during sign-in, at up to 5 s each.
			while (grow != null && !GrowUpActivity.class.getName().equals(grow.getComponent().getClassName())) {
				grow = TestApp.nextStarted(5000);
			}
		} finally {
			// Cleared in finally, so later sign-ins in the same store open no growth pages.
			store.promotionImages.clear();
		}
		Activity g = TestApp.open(grow);
		VerticalViewPager pager = (VerticalViewPager) g.findViewById(R.id.actvity_growup_verticalViewpager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
			TestApp.pump(100);
		}
		// 30 proves the picture is the server's file, decoded.
		assertEquals(30, first.getDrawable().getIntrinsicWidth());
		g.findViewById(R.id.actvity_growup_btn).performClick();
		assertTrue(g.isFinishing());
	}

	/** App update: the main screen offers the newer release, UpdateService downloads it and opens the installer;
	 *  "检查更新" in About says when there is none. Help pages: About opens the stand-in's guide page. */
	@Test
	public void appUpdateAndHelpPages() throws Exception {
		Store store = TestApp.server().store();
		// Any bytes serve as the download; only byte equality is checked.
		byte[] apk = png(5, 5);
		store.files.put("love-99.apk", apk);
		store.latestUrl = "http://client.calbelia.com/files/love-99.apk";
		// The newer version makes sign-in offer an update.
		store.latestVersion = "99.0";
		AlertDialog d = null;
		try {
			AccountTest.signIn("13977100003");
			// Waits up to 100 × 100 ms = 10 s for the update dialog.
			for (int i = 0; i < 100 && d == null; i++) {
				TestApp.pump(100);
				d = ShadowAlertDialog.getLatestAlertDialog();
			}
		} finally {
			// Cleared in finally, so later sign-ins are not offered this update.
			store.latestVersion = null;
		}
		assertEquals("新版本", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(100);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Skips other services started meanwhile until UpdateService's intent comes.
		while (service != null && !UpdateService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(service);
		// Started by hand, since Robolectric does not run started services itself.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			TestApp.pump(100);
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The file handed to the installer must match the served bytes exactly.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));

		Activity about = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
		about.findViewById(R.id.about_update).performClick();
		for (int i = 0; i < 100 && !"当前为最新版本".equals(ShadowToast.getTextOfLatestToast()); i++) {
			TestApp.pump(100);
		}
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.about_guide).performClick();
		Activity help = TestApp.open(TestApp.nextStarted(1000));
		String url = shadowOf((WebView) help.findViewById(R.id.helper_webview)).getLastLoadedUrl();
		assertEquals(URLUtils.URL_USER_GUIDE, url);
		// Fetches the same URL the WebView loaded, to check the page actually served.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(html, html.contains("<title>使用者指南</title>"));
	}

	/** Share: every channel of ShareUtil is offered; SMS hands the text with my referee code (fetched on opening) to the messaging app. */
	@Test
	public void shareApp() throws Exception {
		Activity c = TestApp.open(new Intent(AccountTest.signIn("13977100004"), MyCenterActivityNew.class));
		((GridView) c.findViewById(R.id.gv_mycenter)).performItemClick(null, 2, 2);
		Activity share = TestApp.open(TestApp.nextStarted(1000));
		String myuid = SPUtils.getMySelf("myuid");
		// The referee code is fetched when the share screen opens; this waits up to 10 s for it.
		for (int i = 0; i < 100 && SPUtils.getRefereeCode(myuid) == null; i++) {
			TestApp.pump(100);
		}
		String code = SPUtils.getRefereeCode(myuid);
		assertEquals(TestApp.server().store().account("13977100004").refereeCode, code);
		GridView gv = (GridView) share.findViewById(R.id.shareGv);
		// One grid item for each entry of ShareUtil.TEXTS.
		assertEquals(ShareUtil.TEXTS.length, gv.getAdapter().getCount());
		// Position 5 is taken as the SMS channel, so the checks below depend on ShareUtil's order.
		gv.performItemClick(null, 5, 5);
		TestApp.pump(100);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
	}
}
