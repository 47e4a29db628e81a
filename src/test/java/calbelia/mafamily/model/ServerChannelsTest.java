package calbelia.mafamily.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import standin.server.Server;
import standin.server.Store;

/** The three channels to the server (HTTP, UDP, TCP) through the app's own classes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerChannelsTest {

	/** A handler on the main thread that keeps what, arg1 and obj of each message it gets. */
	static class Inbox extends Handler {
		final List<Object[]> got = new ArrayList<Object[]>();

		Inbox() {
			// Bound to the main looper, so messages arrive only while the test lets that looper
			// run.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(new Object[] {msg.what, msg.arg1, msg.obj});
		}

		/** The first message with one of these codes, waiting up to 10 s. */
		Object[] await(int... whats) throws InterruptedException {
			// 200 × 50 ms = 10 s.
			for (int t = 0; t < 200; t++) {
				for (Object[] m : got) {
					for (int w : whats) {
						if ((Integer) m[0] == w) {
							// Removed so a later await for the same code waits for a new message.
							// Returning right after the removal keeps the loop off the changed
							// list.
							got.remove(m);
							return m;
						}
					}
				}
				TestApp.pump(50);
			}
			throw new AssertionError("no message " + java.util.Arrays.toString(whats) + " in " + got.size());
		}
	}

	private static String ut() {
		// Whole seconds, e.g. 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Signs in with LoginUtils as the login screen does: the server's code, then the login request. */
	private static void signIn(Server s, String phone) throws Exception {
		Inbox h = new Inbox();
		LoginUtils.getInstance().doGetCaptcha(ut(), phone, "register", h);
		h.await(LoginUtils.GET_CAPTCHA_SUCCESS);
		// Uses the code the server last issued for this phone, so no SMS is involved.
		LoginUtils.getInstance().doLogin(FS.getInstance(), phone, s.store().lastSmsCode(phone), ut(), h);
		h.await(LoginUtils.LOGIN_SUCCESS);
	}

	@Test
	public void loginIsCheckedByTheServerAndItsReplyOpensTheFamilyCalls() throws Exception {
		Server s = TestApp.server();
		String phone = "13905500001";
		Inbox h = new Inbox();
		// the splash registers the device before anyone signs in
		FS.getInstance().doApplyRegInfo2Server();
		LoginUtils.getInstance().doGetCaptcha(ut(), phone, "register", h);
		h.await(LoginUtils.GET_CAPTCHA_SUCCESS);
		String code = s.store().lastSmsCode(phone);
		assertNotNull(code);

		// Any code except the issued one: "000000", or "111111" if that happens to be the issued
		// code.
		String wrong = code.equals("000000") ? "111111" : "000000";
		LoginUtils.getInstance().doLogin(FS.getInstance(), phone, wrong, ut(), h);
		assertEquals("短信验证码输入有误，请重新输入", h.await(LoginUtils.LOGIN_ERROR)[2]);
		// A failed login creates no account and stores no uid.
		assertEquals(null, s.store().account(phone));
		assertNotEquals(phone, SPUtils.getUID());

		LoginUtils.getInstance().doLogin(FS.getInstance(), phone, code, ut(), h);
		h.await(LoginUtils.LOGIN_SUCCESS);
		Store.Account a = s.store().account(phone);
		assertEquals(a.uid, SPUtils.getMySelf("myuid"));
		assertEquals(a.urad, SPUtils.getMySelf("myurad"));
		assertEquals(a.fid, SPUtils.getMySelf("myfid"));
		assertEquals(s.store().family(a.fid).frad, SPUtils.getMySelf("myfrad"));
		assertEquals(phone, SPUtils.getUID());
		assertEquals(phone, FS.getInstance().self().getUid());

		// the stored fid/frad open GET //api/gpc_get_api.phps?fid_frad_member
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), h);
		@SuppressWarnings("unchecked")
		List<UserInfoEntity> members = (List<UserInfoEntity>) h.await(MemberListUtils.GET_MEMBERS,
				MemberListUtils.GET_MEMBERS_ERROR)[2];
		assertEquals(1, members.size());
		assertEquals(phone, members.get(0).getUid());

		// the sign-in's online report makes the registered device this user's: device info names its system
		FS.getInstance().doApplyOnlineInfo2Server();
		Object[] m = null;
		// Device info may not reflect the online report at once, so it is asked again up to 20
		// times until a success arrives.
		for (int i = 0; i < 20 && (m == null || !m[0].equals(LoginUtils.DEVICE_SUCCESS)); i++) {
			LoginUtils.getInstance().getDeviceInfo(SPUtils.getFID(), SPUtils.getMySelf("myfrad"), h);
			m = h.await(LoginUtils.DEVICE_SUCCESS, LoginUtils.DEVICE_ERROR);
		}
		assertEquals("android", SPUtils.getDeviceType(phone));
	}

	@Test
	public void udpRequestsGetTheirRepliesAndSilenceGivesTheFailure() throws Exception {
		Server s = TestApp.server();
		String phone = "13905500002";
		signIn(s, phone);
		UDPSocket udp = UDPSocket.getInstance(FS.getInstance());
		Inbox h = new Inbox();
		udp.registerCallBackHandler(h);
		try {
			MessageBean bean = new MessageBean("0");
			bean.setFid(SPUtils.getFID());
			bean.setUid(phone);
			bean.setText("晚上回家吃饭");
			bean.setTime("12.13 10:00:00");
			udp.Send_Message_toServer(bean);
			// Waits for either of the send's two reply codes; on success obj holds the new
			// message's CID.
			String cid = (String) h.await(20202, 50007)[2];
			udp.Load_Message_toServer("0", SPUtils.getFID(), phone);
			@SuppressWarnings("unchecked")
			List<MessageBean> page = (List<MessageBean>) h.await(20201, 50006)[2];
			assertEquals(1, page.size());
			assertEquals(cid, page.get(0).getCid());
			assertEquals("晚上回家吃饭", page.get(0).getText());

			// a server that does not answer: the request's failure code after the timeout
			DatagramSocket dead = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			System.setProperty("mafamily.udp.port", String.valueOf(dead.getLocalPort()));
			// 300 ms, so the failure arrives well within await's 10 s.
			System.setProperty("mafamily.socket.timeout", "300");
			try {
				udp.Send_Message_toServer(bean);
				assertEquals("发送失败", h.await(20202, 50007)[2]);
			} finally {
				System.clearProperty("mafamily.socket.timeout");
				// Points the app's UDP target back at the running server for later tests.
				s.pointAppHere();
				dead.close();
			}
		} finally {
			// In finally, so a failed assertion does not leave this handler receiving later
			// replies.
			udp.unregisterCallBackHandler(h);
		}
	}

	@Test
	public void aPushReachesTheHandlerUnasked() throws Exception {
		Server s = TestApp.server();
		String phone = "13905500003", other = "13905500004";
		signIn(s, phone);
		UDPSocket udp = UDPSocket.getInstance(FS.getInstance());
		Inbox h = new Inbox();
		udp.registerCallBackHandler(h);
		try {
			// the sign-in's start report tells the server where this device is
			udp.sendStartTimeRequest(SPUtils.getFID(), phone);
			// a device of someone alone in their own family applies to join this phone's family
			s.store().issueCode(other, "register");
			s.store().login(other, s.store().lastSmsCode(other), null);
			byte[] req = ("{\"op\":\"invite\",\"seq\":1,\"self\":\"" + other + "\",\"add\":\"" + phone
					+ "\",\"role\":\"2\"}").getBytes(StandardCharsets.UTF_8);
			DatagramSocket dev = new DatagramSocket(0, InetAddress.getLoopbackAddress());
			try {
				// Sent from a separate socket, as the other device. The server then pushes to this
				// device, which made no request.
				dev.send(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), s.udpPort()));
			} finally {
				dev.close();
			}
			@SuppressWarnings("unchecked")
			Map<String, String> apply = (Map<String, String>) h.await(60006)[2];
			assertEquals(other, apply.get("IUID"));
			assertEquals("2", apply.get("IRole"));
		} finally {
			udp.unregisterCallBackHandler(h);
		}
	}

	@Test
	public void filesGoUpByTcpAndComeBack() throws Exception {
		Server s = TestApp.server();
		String phone = "13905500005";
		signIn(s, phone);
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// A varied byte pattern, e.g. i = 9 gives (byte) 279 = 23, so any shift or cut in the
			// transfer shows up in the compare.
			data[i] = (byte) (i * 31);
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.bin");
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();

		TCPSocket tcp = TCPSocket.getInstance();
		Inbox h = new Inbox();
		tcp.registerCallBackHandler(h);
		// Registered here too, for LOGO_UPDATED.
		UserLogoManager.getInstance().registerCallBackHandler(h);
		try {
			// a voice message up, then its file down by its CID
			MessageBean voice = new MessageBean("2");
			voice.setFid(SPUtils.getFID());
			voice.setUid(phone);
			voice.setTime("12.13 10:00:00");
			voice.setVoice_mins("3");
			voice.setVoice_path(f.getPath());
			tcp.send_voice(voice);
			MessageBean got = new MessageBean("2");
			// On success the payload is the CID the server assigned, the only key the download
			// has.
			got.setCid((String) h.await(30202, 30203)[2]);
			tcp.get_voice(got);
			MessageBean saved = (MessageBean) h.await(30204, 30207)[2];
			assertEquals(got.getCid(), saved.getCid());
			// Byte-for-byte equal, so the content survives both the upload and the download.
			assertArrayEquals(data, Files.readAllBytes(new File(saved.getVoice_path()).toPath()));

			// an avatar up, then fetched as the member's logo from the address the server gave
			tcp.sendUpdateIcon(SPUtils.getFID(), phone, f.getPath());
			String url = (String) h.await(30205, 30206)[2];
			// The reply's URL must be the one the server stored for the account.
			assertEquals(s.store().account(phone).avatar, url);
			UserLogoManager.getInstance().addUserLogo(phone, url);
			assertEquals(phone, h.await(UserLogoManager.LOGO_UPDATED)[2]);
			File logo = new File(calbelia.mafamily.utils.IconImageUtils.getInstance().UserLogoFilesPath(),
					SPUtils.getMD5ImgUrl(phone));
			assertArrayEquals(data, Files.readAllBytes(logo.toPath()));

			// A path with no file behind it must give the failure code.
			tcp.sendUpdateIcon(SPUtils.getFID(), phone, new File(f.getParent(), "none.jpg").getPath());
			assertEquals(30206, h.await(30205, 30206)[0]);
		} finally {
			tcp.unregisterCallBackHandler(h);
			UserLogoManager.getInstance().unregisterCallBackHandler(h);
		}
	}
}
