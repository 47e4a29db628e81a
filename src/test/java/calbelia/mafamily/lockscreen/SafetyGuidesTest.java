package calbelia.mafamily.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.setup.HelperActivity;
import calbelia.mafamily.act.setup.MainSetupActivity;
import calbelia.mafamily.utils.SystemUtils;
import com.calbelia.love.R;

/** Safety area: the phone setup guides (basic settings list, SetGuideActivity, the whitelist page). */
@RunWith(RobolectricTestRunner.class)
public class SafetyGuidesTest {

	@Test
	public void basicSettingsListOpensGuideAndWhitelistPage() throws Exception {
		TestApp.server();
		ShadowBuild.setManufacturer("samsung");
		// Clears the cached SystemUtils singleton so the manufacturer set just above is read
		// again; a value cached earlier would otherwise decide which rows the list has.
		ReflectionHelpers.setStaticField(SystemUtils.class, "instance", null);
		PackageInfo safe = new PackageInfo();
		safe.packageName = "com.qihoo360.mobilesafe";
		// The whitelist page must name this installed package, which the html check further down
		// looks for.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(safe);

		Activity setup = Robolectric.buildActivity(MainSetupActivity.class).setup().get();
		setup.findViewById(R.id.main_setting_basesetting).performClick();
		Intent help = TestApp.nextStarted(2000);
		assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
		Activity helper = TestApp.open(help);
		ListView list = (ListView) ((FrameLayout) helper.findViewById(R.id.helper_content)).getChildAt(0);
		// Samsung: launch-boot, power saving, then the whitelist row (a security app is installed)
		assertEquals(4, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent guide = TestApp.nextStarted(2000);
		assertEquals(SetGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(152, guide.getIntExtra("ViewType", 0));
		Activity g = TestApp.open(guide);
		g.findViewById(R.id.sureTv).performClick();
		assertTrue(g.isFinishing());
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(g).getNextStartedActivity().getAction());

		list.performItemClick(null, 2, 2);
		Intent white = TestApp.nextStarted(2000);
		assertEquals(SafeSettingActivity.class.getName(), white.getComponent().getClassName());
		Activity page = TestApp.open(white);
		String url = shadowOf((WebView) page.findViewById(R.id.act_help_safe_webView1)).getLastLoadedUrl();
		// The WebView shadow only records the URL, so the page is fetched here to see what it
		// would show.
		InputStream in = new URL(url).openStream();
		// The "\\A" delimiter makes next() return the whole stream as one token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("com.qihoo360.mobilesafe"));

		// offline: the toast, no page
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is what the page reads as offline; it is set only after the first
		// open, so that open still loads.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Opening the same intent again runs the network check against the new state.
		page = TestApp.open(white);
		assertNull(shadowOf((WebView) page.findViewById(R.id.act_help_safe_webView1)).getLastLoadedUrl());
		assertEquals("您的网络已断开，检查后重试！", ShadowToast.getTextOfLatestToast());
	}
}
