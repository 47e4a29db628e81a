package calbelia.mafamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import calbelia.mafamily.act.main.LoginNewActivity;
import calbelia.mafamily.act.main.LoginRegActivity;
import calbelia.mafamily.act.main.WelcomeActivity;
import com.calbelia.love.R;

/**
 * The start command (not a test): runs the server's stand-in in-process, launches WelcomeActivity
 * as the launcher would, follows each activity that opens, prints its name, visible texts and
 * toasts, and writes a screenshot of the last one.
 * <pre>
 *   mvn test -Dtest=StartRunner                       (logged out: ends on the login chooser)
 *   mvn test -Dtest=StartRunner -Dphone=13800138000   (goes on through the phone login)
 * </pre>
 * -Dshot=FILE names the PNG (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	private String lastToast;

	@Test
	public void start() throws Exception {
		// The server starts and the app is pointed at it before any activity opens.
		TestApp.server();
		String phone = System.getProperty("phone");
		Activity current = open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// At most 12 screens, so activities that keep opening each other still end the run.
		for (int screens = 0; screens < 12; screens++) {
			// Give the current screen up to 8 s to move on by itself.
			Intent next = waitForNext(8000);
			// Only a screen that stopped, with a phone given, is driven by hand.
			if (next == null && phone != null && current instanceof LoginNewActivity) {
				current.findViewById(R.id.ll_phone).performClick();
				next = waitForNext(3000);
			} else if (next == null && phone != null && current instanceof LoginRegActivity) {
				((EditText) current.findViewById(R.id.et_codelogin_tel)).setText(phone);
				current.findViewById(R.id.tv_getCode).performClick();
				String code = TestApp.sdkCode(phone);
				System.out.println("  SMS code issued for " + phone + ": " + code);
				((EditText) current.findViewById(R.id.et_codelogin_code)).setText(code);
				current.findViewById(R.id.tv_login).performClick();
				// Cleared so the phone login is tried once. If the register page shows again, the
				// run stops there.
				phone = null;
				// Up to 15 s for the login round trip.
				next = waitForNext(15000);
			}
			if (next == null) {
				break;
			}
			current = open(next);
		}
		String shot = System.getProperty("shot", "target/start.png");
		screenshot(current, shot);
		System.out.println("screenshot of " + current.getClass().getSimpleName() + ": " + shot);
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = TestApp.open(intent);
		// 300 ms lets layout and posted work run before the texts are printed.
		pump(300);
		System.out.println("== " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		return activity;
	}

	/** Runs the main looper, in step with the real clock, until an activity is started or time is up. */
	private Intent waitForNext(long millis) throws Exception {
		// Each step really sleeps, so background threads progress. millis is only approximate.
		for (long waited = 0; waited < millis; waited += 100) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			pump(100);
		}
		return null;
	}

	private void pump(long millis) throws InterruptedException {
		TestApp.pump(millis);
		String toast = ShadowToast.getTextOfLatestToast();
		// Only a changed text is printed, so the same toast text twice in a row appears once.
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("  [toast] " + toast);
		}
		lastToast = toast;
	}

	private static void print(View v, String indent) {
		// Views that are not shown are skipped along with their children.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				System.out.println(indent + text.toString().replace('\n', ' '));
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				System.out.println(indent + "[" + ((EditText) v).getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		View v = activity.getWindow().getDecorView();
		// At least 1x1, because a bitmap cannot have a zero size if the view was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
