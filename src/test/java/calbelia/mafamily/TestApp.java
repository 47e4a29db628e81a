package calbelia.mafamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import calbelia.mafamily.act.main.LoginRegActivity;
import com.calbelia.love.R;
import standin.server.Server;

/** Shared by the tests and the start runner: the server's stand-in, the main looper, the phone login. */
public class TestApp {
	private static Server server;

	/** The stand-in, started once per JVM on free loopback ports, with the app pointed at it. */
	public static synchronized Server server() throws IOException {
		// Created once per JVM. pointAppHere runs on every call, so each caller points the app at
		// it again.
		if (server == null) {
			server = Server.start();
		}
		return server.pointAppHere();
	}

	/** Lets background threads run for about {@code millis} while the main looper keeps pace. */
	public static void pump(long millis) throws InterruptedException {
		// Sleep, then advance the looper by the same 50 ms, so background threads and main-looper
		// time move together. millis is rounded up to a multiple of 50.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next activity started by anyone, waiting up to {@code millis}; null if none. */
	public static Intent nextStarted(long millis) throws InterruptedException {
		// <= gives one last check at millis itself.
		for (long t = 0; t <= millis; t += 50) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// getNextStartedActivity removes what it returns, so an intent without a component is
			// dropped here.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			pump(50);
		}
		return null;
	}

	/** Starts the activity an intent names, as the system would. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name a component. setup() runs create, start, resume and visible.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The code the SMS service sent, once its report of the sending has reached the server. */
	public static String sdkCode(String phone) throws Exception {
		// At most 100 x 50 ms, about 5 s. After that it returns whatever lastCode gives.
		for (int i = 0; i < 100 && !server().store().sdkReported(phone); i++) {
			pump(50);
		}
		return cn.smssdk.SMSSDK.lastCode(phone);
	}

	/**
	 * Signs in on LoginRegActivity as a user does: number, "获取验证码", the code the SMS service
	 * issued, "登录". Returns the activity opened afterwards (MainTrackActivity), or null. The page
	 * is then destroyed, as the system would, so its countdown stops.
	 */
	public static Intent phoneLogin(String phone) throws Exception {
		server();
		ActivityController<LoginRegActivity> c = Robolectric.buildActivity(LoginRegActivity.class).setup();
		Activity reg = c.get();
		((EditText) reg.findViewById(R.id.et_codelogin_tel)).setText(phone);
		reg.findViewById(R.id.tv_getCode).performClick();
		String code = sdkCode(phone);
		((EditText) reg.findViewById(R.id.et_codelogin_code)).setText(code);
		reg.findViewById(R.id.tv_login).performClick();
		Intent next = nextStarted(15000);
		// Destroyed only after the next intent has been read.
		c.pause().stop().destroy();
		return next;
	}
}
