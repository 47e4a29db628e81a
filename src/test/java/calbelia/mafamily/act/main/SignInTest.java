package calbelia.mafamily.act.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calbelia.love.R;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.act.setup.AboutActivity;
import calbelia.mafamily.act.setup.AcountSettingActivity;
import calbelia.mafamily.act.setup.MainSetupActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.receiver.SMSReceiver;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import cn.smssdk.SMSSDK;
import standin.server.Store;

/** The login screens, WeChat sign-in, password reset, log out and About. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resets first, so a toast from an earlier step is never returned. Gives null if no toast
	 * appears within 5 s.
	 */
	private static String clickForToast(Activity a, int id) throws InterruptedException {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			TestApp.pump(50);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Polls up to 5 s, because the countdown text only appears after the first tick.
	 */
	private static boolean showsCountdown(Activity a, int id, String suffix) throws InterruptedException {
		for (int i = 0; i < 100 && !text(a, id).endsWith(suffix); i++) {
			TestApp.pump(50);
		}
		return text(a, id).endsWith(suffix);
	}

	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app treats itself as offline before sending anything.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The code the SMS service sent, once its report of the sending has reached the server. */
	private static String sdkCode(String phone) throws Exception {
		return TestApp.sdkCode(phone);
	}


	/**
	 * Null when nothing is started within the given time; otherwise the started class name.
	 */
	private static String started(long millis) throws InterruptedException {
		Intent next = TestApp.nextStarted(millis);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void phoneCodeLoginOpensMainScreen() throws Exception {
		String phone = "13900612001";
		Store store = TestApp.server().store();
		Activity chooser = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		chooser.findViewById(R.id.ll_phone).performClick();
		ActivityController<LoginRegActivity> c = Robolectric.buildActivity(LoginRegActivity.class,
				TestApp.nextStarted(3000)).setup();
		LoginRegActivity reg = c.get();
		// The screen registers itself on FS while it is alive.
		assertSame(reg, FS.getInstance().mLoginRegActivity);

		// first tap: the SMS code service
		type(reg, R.id.et_codelogin_tel, phone);
		reg.findViewById(R.id.tv_getCode).performClick();
		for (int i = 0; i < 100 && SMSSDK.lastCode(phone) == null; i++) {
			TestApp.pump(50);
		}
		assertNotNull(SMSSDK.lastCode(phone));
		assertTrue(showsCountdown(reg, R.id.tv_getCode, "秒后获取"));

		// back from reading messages the button is ready again; the next tap asks our server
		c.pause().resume();
		assertEquals("获取验证码", text(reg, R.id.tv_getCode));
		reg.findViewById(R.id.tv_getCode).performClick();
		for (int i = 0; i < 100 && store.lastSmsCode(phone) == null; i++) {
			TestApp.pump(50);
		}
		// No account exists before the code login; the login itself creates it.
		assertNull(store.account(phone));
		type(reg, R.id.et_codelogin_code, store.lastSmsCode(phone));
		reg.findViewById(R.id.tv_login).performClick();

		assertEquals(MainTrackActivity.class.getName(), started(15000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		// A successful login also finishes the chooser that opened the login screen.
		assertTrue(chooser.isFinishing());
		assertTrue(FS.getLoginState());
		assertEquals(store.account(phone).uid, SPUtils.getMySelf(SPUtils.MYUID));
		boolean inFamily = false;
		for (UserInfoEntity u : MemberListUtils.getInstance().getMembers()) {
			inFamily |= phone.equals(u.getUid());
		}
		assertTrue(inFamily);

		// each code request replaced the SMS receiver; none is left once the screen is gone
		c.pause().stop().destroy();
		// Every code request registered a receiver. Destroying the screen must leave none behind,
		// or they would leak past it.
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(SMSReceiver.SMS_RECEIVED_ACTION)).size());
	}

	@Test
	public void phoneLoginRefusals() throws Exception {
		String phone = "13900612002";
		TestApp.server();
		ActivityController<LoginRegActivity> c = Robolectric.buildActivity(LoginRegActivity.class).setup();
		LoginRegActivity reg = c.get();
		type(reg, R.id.et_codelogin_tel, "");
		assertEquals("账号不能为空！", clickForToast(reg, R.id.tv_login));
		type(reg, R.id.et_codelogin_tel, "1390061200");
		assertEquals("账号长度不能小于11位！", clickForToast(reg, R.id.tv_login));
		type(reg, R.id.et_codelogin_tel, "139006120021");
		assertEquals("账号长度不能大于11位！", clickForToast(reg, R.id.tv_login));

		type(reg, R.id.et_codelogin_tel, phone);
		reg.findViewById(R.id.tv_login).performClick();
		assertEquals("验证码不能为空！", text(reg, R.id.tv_codelogin_tips));

		reg.findViewById(R.id.tv_getCode).performClick();
		// Picks whichever of two codes differs from the one actually sent, so the entry is always
		// wrong.
		type(reg, R.id.et_codelogin_code, sdkCode(phone).equals("1234") ? "4321" : "1234");
		assertEquals("短信验证码输入有误，请重新输入", clickForToast(reg, R.id.tv_login));
		assertFalse(FS.getLoginState());

		goOffline();
		assertEquals("您的网络已断开，请检查重试。", clickForToast(reg, R.id.tv_login));
		assertEquals("您的网络已断开，请检查重试。", clickForToast(reg, R.id.tv_getCode));
		c.pause().stop().destroy();
	}

	/** The share SDK's stand-in has no WeChat client to authorize with: its refusal is shown. */
	@Test
	public void weChatSignIn() throws Exception {
		TestApp.server();
		Activity chooser = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		assertEquals("未安装微信客户端", clickForToast(chooser, R.id.ll_wx));

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		assertEquals("微信授权失败，请稍后重试", clickForToast(chooser, R.id.ll_wx));
		assertFalse(FS.getLoginState());
		assertNull(TestApp.nextStarted(0));

		goOffline();
		assertEquals("您的网络已断开，请检查重试。", clickForToast(chooser, R.id.ll_wx));
	}

	@Test
	public void passwordReset() throws Exception {
		String phone = "13900612003";
		assertNotNull(TestApp.phoneLogin(phone));
		Store.Account account = TestApp.server().store().account(phone);
		account.password = "changed";

		ActivityController<PasswordResetActivity> c = Robolectric.buildActivity(PasswordResetActivity.class).setup();
		PasswordResetActivity reset = c.get();
		type(reset, R.id.telEt, phone);
		reset.findViewById(R.id.valiBtn).performClick();
		for (int i = 0; i < 100 && TestApp.server().store().lastSmsCode(phone) == null; i++) {
			TestApp.pump(50);
		}
		String code = TestApp.server().store().lastSmsCode(phone);
		assertTrue(showsCountdown(reset, R.id.valiBtn, "秒后重新获取"));

		// The submit button is found by its label, since the test uses no id for it.
		View submit = find(reset.getWindow().getDecorView(), "重置密码");
		type(reset, R.id.valiEt, code + "9");
		submit.performClick();
		assertEquals("验证码不正确", text(reset, R.id.valtips));

		type(reset, R.id.valiEt, code);
		ShadowToast.reset();
		String next = null;
		// Up to 50 taps, 100 ms apart. The reset only succeeds once the server's answer has
		// arrived.
		for (int i = 0; i < 50 && next == null; i++) { // the code comes back over UDP (70020)
			submit.performClick();
			next = started(100);
		}
		assertEquals(LoginRegActivity.class.getName(), next);
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			TestApp.pump(50);
		}
		assertEquals("密码重置成功!\n密码重置为您的手机号码。", ShadowToast.getTextOfLatestToast());
		// After the reset, the server password equals the phone number, as the toast says.
		assertEquals(phone, account.password);
		c.pause().stop().destroy();
	}

	/**
	 * Depth first, in child order; returns the first view with exactly this text, or null.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Settings, account, "退出登录", confirm: the session and the family go, the login chooser shows. */
	@Test
	public void logOut() throws Exception {
		assertNotNull(TestApp.phoneLogin("13900612004"));
		// Checked first, so the empty table below proves the log-out cleared it.
		assertFalse(new UserModel(FS.getInstance()).queryUserInfoAll().isEmpty());
		Activity account = Robolectric.buildActivity(AcountSettingActivity.class).setup().get();
		account.findViewById(R.id.acount_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.pump(200);

		assertEquals(LoginNewActivity.class.getName(), started(3000));
		assertTrue(account.isFinishing());
		assertFalse(FS.getLoginState());
		// Log-out empties the stored uid and verify code, so the next start is not treated as
		// signed in.
		assertEquals("", SPUtils.getMySelf(SPUtils.MYUID));
		assertEquals("", SPUtils.getVerifyCode());
		assertTrue(FS.getInstance().mMemberAll.isEmpty());
		assertTrue(new UserModel(FS.getInstance()).queryUserInfoAll().isEmpty());
	}

	@Test
	public void aboutFromLoginScreensAndSettings() throws Exception {
		TestApp.server();
		Activity chooser = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
		chooser.findViewById(R.id.tvAbout).performClick();
		Activity about = TestApp.open(TestApp.nextStarted(1000));
		assertTrue(about instanceof AboutActivity);
		assertEquals("版本 1.0", text(about, R.id.about_version));

		Activity reg = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		reg.findViewById(R.id.tv_contact).performClick();
		assertEquals(AboutActivity.class.getName(), started(1000));

		Activity setup = Robolectric.buildActivity(MainSetupActivity.class).setup().get();
		setup.findViewById(R.id.main_setting_aboutus).performClick();
		assertEquals(AboutActivity.class.getName(), started(1000));
	}
}
