package calbelia.mafamily.act.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.mofind.android.utils.PreferenceUtils;

import java.net.ServerSocket;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;

/** WelcomeActivity (the launcher) routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Launches the splash as the launcher does and returns the activity it opens. */
	private static Intent launch() throws Exception {
		// Waits up to 15 s for the splash delay and any re-login. Null if nothing opens.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return TestApp.nextStarted(15000);
	}

	private static boolean hasMember(String phone) {
		for (UserInfoEntity u : MemberListUtils.getInstance().getMembers()) {
			if (phone.equals(u.getUid())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loggedOutOpensLoginChooser() throws Exception {
		TestApp.server();
		assertEquals(LoginNewActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void loggedInOpensMainScreenWithFamily() throws Exception {
		String phone = "13900611001";
		assertNotNull(TestApp.phoneLogin(phone));
		// Only the in-memory member list is dropped. The splash must rebuild the family from
		// stored data.
		MemberListUtils.getInstance().setMembers(null); // a new process: only the saved data is left
		assertEquals(MainTrackActivity.class.getName(), launch().getComponent().getClassName());
		assertTrue(hasMember(phone));
		assertTrue(FS.getLoginState());
	}

	@Test
	public void invalidUidLogsInAgainSilently() throws Exception {
		String phone = "13900611002";
		assertNotNull(TestApp.phoneLogin(phone));
		String uid = SPUtils.getMySelf(SPUtils.MYUID);
		// With the uid replaced by "0", the splash logs in again. The stored uid must come back
		// unchanged.
		PreferenceUtils.getInstance(FS.getInstance(), "MAFAS").writeString(SPUtils.MYUID, "0");
		FS.getInstance().mMemberAll.clear();
		MemberListUtils.getInstance().setMembers(null);
		assertEquals(MainTrackActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(uid, SPUtils.getMySelf(SPUtils.MYUID));
		assertTrue(hasMember(phone));
	}

	/** A re-login the server refuses (wrong code 643, or no code and a wrong password 414) logs out. */
	@Test
	public void refusedReloginLogsOut() throws Exception {
		String phone = "13900611003";
		assertNotNull(TestApp.phoneLogin(phone));
		// Uid "-1" and a wrong stored code: the server refuses (643), and the splash logs out.
		PreferenceUtils.getInstance(FS.getInstance(), "MAFAS").writeString(SPUtils.MYUID, "-1");
		SPUtils.setVerifyCode("000000");
		assertEquals(LoginNewActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(FS.getLoginState());

		assertNotNull(TestApp.phoneLogin(phone));
		// No uid and no code: the re-login falls back to the saved password, which the server
		// refuses (414).
		PreferenceUtils.getInstance(FS.getInstance(), "MAFAS").writeString(SPUtils.MYUID, "");
		SPUtils.setVerifyCode("");
		ShadowToast.reset();
		assertEquals(LoginNewActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(FS.getLoginState());
	}

	/** A re-login by the saved password keeps my profile; one that gets no answer asks for a new login. */
	@Test
	public void passwordRelogin() throws Exception {
		String phone = "13900611004";
		assertNotNull(TestApp.phoneLogin(phone));
		// Server and stored password agree here, so the password re-login succeeds.
		TestApp.server().store().account(phone).password = "pw2468";
		SPUtils.setPassWord("pw2468");
		String name = SPUtils.getMySelf(SPUtils.MYNAME), role = SPUtils.getMySelf(SPUtils.MYROLE);
		PreferenceUtils.getInstance(FS.getInstance(), "MAFAS").writeString(SPUtils.MYUID, "");
		SPUtils.setVerifyCode("");
		assertEquals(MainTrackActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(name, SPUtils.getMySelf(SPUtils.MYNAME));
		assertEquals(role, SPUtils.getMySelf(SPUtils.MYROLE));
		assertEquals(phone, SPUtils.getMySelf(SPUtils.MYPHONE));

		PreferenceUtils.getInstance(FS.getInstance(), "MAFAS").writeString(SPUtils.MYUID, "");
		// Binds a free port and closes it again. The HTTP proxy then points at a port where
		// nothing listens, so the re-login gets no answer.
		ServerSocket gone = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		gone.close();
		Intent next;
		try {
			next = launch();
		} finally {
			// In finally, so TestApp.server() is called again even if launch throws.
			TestApp.server();
		}
		// A null result means nothing opened, and fails the assertion rather than throwing.
		assertEquals(LoginNewActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	/** Back on the splash within its 1.5 s: nothing opens afterwards. */
	@Test
	public void leavingTheSplashEarlyOpensNothing() throws Exception {
		TestApp.server();
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Back is pressed before the 1.5 s delay ends. After destruction, nothing may start within
		// 3 s.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		assertNull(TestApp.nextStarted(3000));
	}
}
