package calbelia.mafamily.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import standin.server.Store;

/** Safety area: the "大招" overlays on the child's phone (barrage, then GIF). */
@RunWith(RobolectricTestRunner.class)
public class SafetyBarrageTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainService service;

	/**
	 * Polls until {@code field} of the service is set (or unset), handing the intents the overlays sent
	 * to MainService on to it between polls, as the system would.
	 */
	private Object await(String field, boolean present) throws Exception {
		// Polls at most 200 × 50 ms = 10 s. On timeout it returns the field as it is, so the
		// caller's assertion reports the failure.
		for (int i = 0; i < 200; i++) {
			Object v = ReflectionHelpers.getField(service, field);
			if ((v != null) == present) {
				return v;
			}
			Intent in;
			// Robolectric does not deliver startService to a running service, so each pending
			// intent is passed in here.
			while ((in = shadowOf(app).getNextStartedService()) != null) {
				service.onStartCommand(in, 0, 1);
			}
			TestApp.pump(50);
		}
		return ReflectionHelpers.getField(service, field);
	}

	@Test
	public void bigMoveShowsBarrageThenGif() throws Exception {
		String parent = "13900121031", child = "13900121032";
		Store store = TestApp.server().store();
		TestApp.phoneLogin(parent);
		TestApp.phoneLogin(child);
		Store.Account c = store.account(child);
		// The child leaves its own family before joining the parent's, so it is a member of one
		// family only.
		store.family(c.fid).members.remove(child);
		c.fid = store.account(parent).fid;
		store.family(c.fid).members.add(child);
		// Overlay permission lets the service add its windows.
		ShadowSettings.setCanDrawOverlays(true);
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		proc.processName = app.getPackageName();
		// The app's only process is reported as cached, so any foreground check sees the app in
		// the background.
		proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(proc));
		// Created after the settings above, so its create sees them.
		service = Robolectric.buildService(MainService.class).create().get();
		// the phone is online at the server (its next UDP request; the heartbeat comes only each minute)
		UDPSocket.getInstance(app).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
		TestApp.pump(500);

		// The "+1" suffix is what sets the GIF type to 1.
		store.say(parent, "大招已发送，等我消息吧！+1");
		Object barrage = await("barrageView", true);
		assertNotNull("the big move opens the barrage", barrage);
		// the bubble shown is the barrage list's message, its "+N" taken as the GIF type
		assertEquals("大招已发送，等我消息吧！", FS.getInstance().getBarrageList().get(0).getText());
		assertEquals(1, FS.gif_type);

		// a further message while the barrage is up reaches the barrage view by push 60001
		store.say(parent, "你好");
		for (int i = 0; i < 100 && !"你好".equals(FS.getInstance().getBarrageList().get(0).getText()); i++) {
			TestApp.pump(50);
		}
		assertEquals("你好", FS.getInstance().getBarrageList().get(0).getText());

		// the barrage hides itself after a few idle seconds (at once under Robolectric, whose SystemClock.sleep
		// does not wait); the GIF with vibration follows, then hides too
		assertNotNull("the GIF follows the barrage", await("gifView", true));
		// The barrage is gone once the GIF shows; the two never overlap.
		assertNull(ReflectionHelpers.getField(service, "barrageView"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertNull(await("gifView", false));
		// Vibration stops when the GIF hides.
		assertFalse(shadowOf(vibrator).isVibrating());

		// a big move without its number reaching the barrage view: no GIF type, the GIF window closes at once
		store.say(parent, "再见");
		// A plain message opens the barrage again, so the next big move arrives while it is up.
		assertNotNull(await("barrageView", true));
		// "+" with no number leaves the GIF type at -1.
		store.say(parent, "大招已发送，等我消息吧！+");
		for (int i = 0; i < 100 && FS.gif_type != -1; i++) {
			TestApp.pump(50);
		}
		assertEquals(-1, FS.gif_type);
		assertNull(await("barrageView", false));
		assertNull(await("gifView", false));
	}
}
