package calbelia.mafamily.act.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.service.MainService;
import standin.server.Store;

/** The other members' phones (the stand-in's Store; its UDP port as a second client), and this phone's screens. */
class OtherPhone {
	/**
	 * Every request gets a new, higher seq, and its reply carries that seq back. A reply left over
	 * from an earlier request therefore never matches the one now awaited.
	 */
	private static int seq = 1000;
	/**
	 * Each phone keeps one socket, opened on its first request and never closed here. The server's
	 * pushes to that phone keep arriving at the same local port.
	 */
	private static final Map<String, DatagramSocket> sockets = new HashMap<String, DatagramSocket>();
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** An account with a family of its own, as its first sign-in makes it. */
	static void signUp(String phone) throws Exception {
		Store s = TestApp.server().store();
		s.issueCode(phone, "register");
		s.login(phone, s.lastSmsCode(phone), null);
	}

	/** Signs up {@code member}, who applies to the family of {@code admin} as role "1" or "2"; the admin agrees. */
	static void join(String admin, String member, String role) throws Exception {
		signUp(member);
		udp(member, "invite", "add", admin, "role", role);
		udp(admin, "apply_resp", "uid", member, "agree", "1");
	}

	/** One request from {@code self}'s socket, where the server's pushes to self arrive then; the reply or null. */
	static JSONObject udp(String self, String op, String... kv) throws Exception {
		// The seq is raised before sending, and receive below waits for this same value.
		JSONObject q = new JSONObject().put("op", op).put("self", self).put("seq", ++seq);
		for (int i = 0; i < kv.length; i += 2) {
			q.put(kv[i], kv[i + 1]);
		}
		// A phone can only be sent pushes, or use push(), after it has made one udp call.
		if (!sockets.containsKey(self)) {
			sockets.put(self, new DatagramSocket());
		}
		byte[] b = q.toString().getBytes("UTF-8");
		sockets.get(self).send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), TestApp.server().udpPort()));
		return receive(self, "seq", seq);
	}

	/** The next push with this code to a phone that used {@link #udp} (others are passed over), or null. */
	static JSONObject push(String phone, int what) throws Exception {
		return receive(phone, "what", what);
	}

	private static JSONObject receive(String phone, String key, int value) throws Exception {
		DatagramSocket s = sockets.get(phone);
		// A reply should come at once (1 s). A push may follow other work, so it gets 3 s. Either
		// timeout returns null rather than throwing.
		s.setSoTimeout("seq".equals(key) ? 1000 : 3000);
		// 65507 is the largest UDP payload over IPv4, so no datagram is cut short.
		byte[] buf = new byte[65507];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				s.receive(p);
				JSONObject r = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
				// Packets that don't match are dropped. A push that arrives while a reply is
				// awaited is lost to any later push() call. optInt gives 0 for a missing key, so a
				// value of 0 would match any packet without that key.
				if (r.optInt(key) == value) {
					return r;
				}
			}
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	/** Opens the activity an intent names, as the system would; {@link #closeAll} destroys it. */
	static Activity open(Intent intent) throws Exception {
		// The intent must name its component; an implicit intent fails here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		// Lets work posted during setup run before the activity is handed back.
		TestApp.pump(100);
		return c.get();
	}

	/** Destroys the screens (their handlers leave the shared UDPSocket); clears the dialog flags. */
	static void closeAll() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		opened.clear();
		// These static flags outlive the activities, so they are reset here to keep one test's
		// state out of the next.
		MainService.applyForShowing = MainService.reviewApplyShowing = MainService.invitationShowing = MainService.reviewInvitationShowing = false;
	}

	/** Pumps until the condition holds, for up to {@code millis}. */
	static boolean until(long millis, Callable<Boolean> c) throws Exception {
		// The condition is tested before each 100 ms pump. The final call decides the result, so a
		// condition met on the last pump still counts.
		for (long t = 0; t < millis && !c.call(); t += 100) {
			TestApp.pump(100);
		}
		return c.call();
	}

	/** The latest dialog, once its message contains {@code text} (within 5 s). */
	static AlertDialog dialogWith(String text) throws Exception {
		until(5000, () -> message().contains(text));
		if (!message().contains(text)) {
			throw new AssertionError("no dialog \"" + text + "\", latest: " + message());
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog can still be the latest one. Only a showing dialog's message counts;
		// otherwise the result is "".
		return d == null || !d.isShowing() ? "" : String.valueOf(Shadows.shadowOf(d).getMessage());
	}

	/** Presses the dialog's positive button. */
	static void ok(AlertDialog d) throws Exception {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.pump(200);
	}

	/** The visible texts under a view, each followed by "|". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// GONE and INVISIBLE views are skipped with their whole subtree. For example, a layout
		// holding a shown "A" and a hidden "B" gives "A|".
		if (v.getVisibility() == View.VISIBLE) {
			sb.append(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
