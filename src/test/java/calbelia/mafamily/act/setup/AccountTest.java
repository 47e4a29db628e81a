package calbelia.mafamily.act.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.ServerSocket;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.LoginNewActivity;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;
import cn.smssdk.SMSSDK;
import com.calbelia.love.R;
import com.mob.tools.MobUIShell;
import standin.server.Store;

/** My centre, account settings, password and phone number changes, against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Signs in with the phone and returns the main screen (all starts so far consumed). */
	static Activity signIn(String phone) throws Exception {
		Activity main = TestApp.open(TestApp.phoneLogin(phone));
		TestApp.pump(200);
		// Drains every start queued by sign-in, so later nextStarted calls see only starts that
		// come after.
		while (TestApp.nextStarted(0) != null) {
		}
		return main;
	}

	/** Pumps until the view shows the text (at most 10 s). */
	static void waitText(TextView tv, String text) throws Exception {
		// 100 pumps of 100 ms give at most 10 s.
		for (int i = 0; i < 100 && !text.equals(tv.getText().toString()); i++) {
			TestApp.pump(100);
		}
		assertEquals(text, tv.getText().toString());
	}

	private static String latestMessage() {
		// Needs a dialog to exist; with none, this fails instead of returning.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Intent nextForResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static Activity centre(String phone) throws Exception {
		signIn(phone);
		return TestApp.open(new Intent(FS.getInstance(), MyCenterActivityNew.class));
	}

	private static Activity accountRow(Activity centre, int position, int row) throws Exception {
		((GridView) centre.findViewById(R.id.gv_mycenter)).performItemClick(null, position, position);
		// The item click only queues the start, so the page is opened here as the system would.
		Activity acc = TestApp.open(TestApp.nextStarted(1000));
		acc.findViewById(row).performClick();
		return acc;
	}

	/** Nickname: an empty one is refused; a new one goes to the server (40001) and shows. My QR code shows my id. */
	@Test
	public void nicknameAndQrCode() throws Exception {
		Activity c = centre("13977100011");
		TextView name = (TextView) c.findViewById(R.id.tv_newcenter_nickname);
		name.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(100);
		// Pressing OK with an empty field gives this prompt instead of a request.
		assertEquals("请输入新昵称", latestMessage());
		name.performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(" 老爸 ");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(name, "老爸");
		assertEquals("老爸", FS.getInstance().self().getNickname());
		assertEquals("老爸", TestApp.server().store().account("13977100011").name);

		((GridView) c.findViewById(R.id.gv_mycenter)).performItemClick(null, 0, 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13977100011", ((TextView) d.findViewById(R.id.tv_mycode_uid)).getText().toString());
		assertNotNull(((ImageView) d.findViewById(R.id.iv_dl_qrcode)).getDrawable());
	}

	/** The gallery, with no row for the picture picked. */
	public static class Gallery extends ContentProvider {
		/**
		 * Keeps the cursor the screen was given, so the test can check it was closed.
		 */
		static MatrixCursor last;
		public boolean onCreate() { return true; }
		/**
		 * An empty cursor with the asked-for columns: the picture has no gallery row.
		 */
		public Cursor query(Uri u, String[] cols, String s, String[] a, String o) { return last = new MatrixCursor(cols); }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Avatar: an album picture with no gallery row is refused; from the camera it is cropped, uploaded (30205), stored, and shown on the main screen's button. */
	@Test
	public void changeAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = signIn("13977100012");
		ImageView menuIcon = (ImageView) main.findViewById(R.id.main_setup_btn);
		// The resource the menu icon was built from at first. It is checked at the end to show the
		// icon was replaced by the new avatar.
		int before = shadowOf(menuIcon.getDrawable()).getCreatedFromResId();
		Activity c = TestApp.open(new Intent(main, MyCenterActivityNew.class));
		// an album picture the gallery has no row for: refused with a toast, its cursor closed
		c.findViewById(R.id.iv_newcenter_headicon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_album).performClick();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		shadowOf(c).receiveResult(nextForResult(c), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("选择文件不正确!", ShadowToast.getTextOfLatestToast());
		assertTrue(Gallery.last.isClosed());
		c.findViewById(R.id.iv_newcenter_headicon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_camera).performClick();
		Intent camera = nextForResult(c);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// EXTRA_OUTPUT holds a file URI, and its path is written directly as a camera app would.
		FileOutputStream fo = new FileOutputStream(out.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, fo);
		fo.close();
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextForResult(c);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(c).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		Store.Account acc = TestApp.server().store().account("13977100012");
		// Waits for both the server's copy and the locally stored MD5 URL, up to 10 s.
		for (int i = 0; i < 100 && (acc.avatarBytes == null || SPUtils.getMD5ImgUrl(SPUtils.getUID()) == null); i++) {
			TestApp.pump(100);
		}
		assertNotNull(acc.avatarBytes);
		assertNotNull(SPUtils.getMD5ImgUrl(SPUtils.getUID()));
		TestApp.pump(300);
		assertEquals(R.drawable.icon, before);
		assertNotEquals(R.drawable.icon, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());
	}

	/** Account settings rows: change password, change phone (SMS-SDK page for a code sign-in), log out. */
	@Test
	public void accountSettings() throws Exception {
		Activity acc = accountRow(centre("13977100013"), 1, R.id.acount_changepwd);
		assertEquals(ChangePwdActivity.class.getName(), TestApp.nextStarted(1000).getComponent().getClassName());
		acc.findViewById(R.id.acount_changetel).performClick();
		assertEquals(MobUIShell.class.getName(), TestApp.nextStarted(1000).getComponent().getClassName());
		acc.findViewById(R.id.acount_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(300);
		Intent login = TestApp.nextStarted(2000);
		assertNotNull(login);
		// After logout the stored uid is either cleared or "0".
		assertTrue(SPUtils.getUID() == null || "0".equals(SPUtils.getUID()));
	}

	/**
	 * Calls the click handler directly with a null view. It returns the text of the visible tip
	 * views joined together, so "" means every check passed.
	 */
	private static String tryPassword(Activity pwd, String old, String nw, String again) {
		((EditText) pwd.findViewById(R.id.aqEt_pass)).setText(old);
		((EditText) pwd.findViewById(R.id.aqEt_newpass)).setText(nw);
		((EditText) pwd.findViewById(R.id.aqEt_newpass2)).setText(again);
		((ChangePwdActivity) pwd).aqOnclick(null);
		StringBuilder tips = new StringBuilder();
		for (int id : new int[] {R.id.passtipsTv, R.id.newpasstipsTv, R.id.newpass2tipsTv}) {
			TextView t = (TextView) pwd.findViewById(id);
			if (t.getVisibility() == android.view.View.VISIBLE) {
				tips.append(t.getText());
			}
		}
		return tips.toString();
	}

	private static String rule(String old, String nw, String again) {
		// A fresh screen for each case, so tips from an earlier attempt can't remain.
		return tryPassword(Robolectric.buildActivity(ChangePwdActivity.class).setup().get(), old, nw, again);
	}

	/** The password checks in their order, each with its text. */
	@Test
	public void passwordRules() throws Exception {
		// Each case passes the earlier checks and fails only the next one. "12345" gives the
		// sameness message although it is 5 long, so sameness is checked before length. 5 and 17
		// characters are refused; 16 is accepted.
		assertEquals("原密码不能为空", rule("", "", ""));
		assertEquals("请设置新密码", rule("123456", "", ""));
		assertEquals("请确认密码", rule("123456", "abcdef", ""));
		assertEquals("两次输入的密码不一样", rule("123456", "abcdef", "abcdeg"));
		assertEquals("原密码不能与新密码一样", rule("12345", "12345", "12345"));
		assertEquals("密码长度为6~16之间!", rule("123456", "abcde", "abcde"));
		assertEquals("密码长度为6~16之间!", rule("123456", "abcdefghijklmnopq", "abcdefghijklmnopq"));
		assertEquals("", rule("123456", "abcdefghijklmnop", "abcdefghijklmnop"));
	}

	/** Change password: a wrong old one gets the server's reason (50003); the right one "修改成功" and logs out. */
	@Test
	public void changePassword() throws Exception {
		Activity acc = accountRow(centre("13977100014"), 1, R.id.acount_changepwd);
		Activity pwd = TestApp.open(TestApp.nextStarted(1000));
		tryPassword(pwd, "wrong1", "newpass1", "newpass1");
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			TestApp.pump(100);
		}
		assertEquals("原密码错误", latestMessage());
		// Cleared so the next wait sees only the dialog for the second attempt.
		ShadowAlertDialog.reset();
		// a phone sign-up's first password is the number
		tryPassword(pwd, "13977100014", "newpass1", "newpass1");
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			TestApp.pump(100);
		}
		assertEquals("修改成功", latestMessage());
		assertEquals("newpass1", TestApp.server().store().account("13977100014").password);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(300);
		assertNotNull(TestApp.nextStarted(2000));
	}

	/** Change phone with the server's code (password sign-in): a wrong code is refused; the right one moves the account. */
	@Test
	public void changeTel() throws Exception {
		Activity c = centre("13977100015");
		// With the login type cleared, the change-phone row opens ChangeTelActivity rather than
		// the SMS-SDK page, as asserted below.
		SPUtils.setLoginType(SPUtils.getMySelf(SPUtils.MYUID), "");
		accountRow(c, 1, R.id.acount_changetel);
		Intent telIntent = TestApp.nextStarted(1000);
		assertEquals(ChangeTelActivity.class.getName(), telIntent.getComponent().getClassName());
		// Kept as a controller so the screen can be paused and resumed to test the countdown.
		ActivityController<ChangeTelActivity> telc = Robolectric.buildActivity(ChangeTelActivity.class, telIntent).setup();
		Activity tel = telc.get();
		((EditText) tel.findViewById(R.id.telEt)).setText("13977100016");
		tel.findViewById(R.id.valiBtn).performClick();
		String code = null;
		for (int i = 0; i < 100 && code == null; i++) {
			TestApp.pump(100);
			code = TestApp.server().store().lastSmsCode("13977100016");
		}
		assertNotNull(code);
		TestApp.pump(300);
		// away to read the SMS and back: the countdown goes on
		TextView valiBtn = (TextView) tel.findViewById(R.id.valiBtn);
		// Button text before leaving. After 1.5 s away and 1.2 s back, it must have changed.
		String left = valiBtn.getText().toString();
		telc.pause().stop();
		TestApp.pump(1500);
		telc.start().resume();
		TestApp.pump(1200);
		assertNotEquals(left, valiBtn.getText().toString());
		EditText vali = (EditText) tel.findViewById(R.id.valiEt);
		// The wrong-code tip is asserted without pumping, so this check happens before any
		// request.
		vali.setText("x" + code);
		((ChangeTelActivity) tel).registerOnClick(null);
		assertEquals("验证码不正确", ((TextView) tel.findViewById(R.id.valtips)).getText().toString());
		vali.setText(code);
		((ChangeTelActivity) tel).registerOnClick(null);
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			TestApp.pump(100);
		}
		assertEquals("修改成功", latestMessage());
		assertNotNull(TestApp.server().store().account("13977100016"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.pump(300);
		assertNotNull(TestApp.nextStarted(2000));
		telc.pause().stop().destroy();
	}

	/** Change phone through the SMS SDK (code sign-in): the SDK's code, confirmed with the server (912), closes the page and logs out. */
	@Test
	public void changePhoneBySmsSdk() throws Exception {
		accountRow(centre("13977100017"), 1, R.id.acount_changetel);
		ActivityController<MobUIShell> shellc = Robolectric.buildActivity(MobUIShell.class, TestApp.nextStarted(1000)).setup();
		Activity shell = shellc.get();
		((EditText) shell.findViewById(R.id.etTel)).setText("13977100018");
		shell.findViewById(R.id.valiBtn).performClick();
		String code = null;
		for (int i = 0; i < 100 && code == null; i++) {
			TestApp.pump(100);
			// The code the SMS SDK issued for the new number, not a server code.
			code = SMSSDK.lastCode("13977100018");
		}
		TestApp.pump(500);
		((EditText) shell.findViewById(R.id.etCode)).setText(code);
		shell.findViewById(R.id.tvConfirm).performClick();
		for (int i = 0; i < 100 && !shell.isFinishing(); i++) {
			TestApp.pump(100);
		}
		assertTrue(shell.isFinishing());
		shellc.pause().stop().destroy();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(TestApp.server().store().account("13977100018"));
		Intent next = TestApp.nextStarted(1000);
		// Other started screens are passed over until the login screen.
		while (next != null && !LoginNewActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = TestApp.nextStarted(0);
		}
		assertNotNull(next);
		// The new number can sign in and reaches the main track screen.
		assertEquals(MainTrackActivity.class.getName(), TestApp.phoneLogin("13977100018").getComponent().getClassName());
	}

	/** A new family id from the server (MySelfUtils.getNewFid, 561) keeps the stored lock password. */
	@Test
	public void newFidKeepsLockPassword() throws Exception {
		signIn("13977100019");
		SPUtils.setBabyLockPwd("2468");
		assertEquals(MySelfUtils.REFRESHFID_SUCCESS, newFid(SPUtils.getMySelf("myurad")));
		assertEquals("2468", SPUtils.getMySelf(SPUtils.MYLOCKPWD));
	}

	/** A refused request for the new family id (562) leaves the family data; no answer at all is a 562 too. */
	@Test
	public void newFidRefusedOrUnanswered() throws Exception {
		signIn("13977100020");
		assertEquals(MySelfUtils.REFRESHFID_ERROR, newFid("0"));
		assertFalse(new UserModel(FS.getInstance()).queryUserInfoAll().isEmpty());

		// Binds a free port and closes it, so nothing listens there. Sending HTTP through that
		// proxy port then fails to connect.
		ServerSocket gone = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
		gone.close();
		try {
			assertEquals(MySelfUtils.REFRESHFID_ERROR, newFid(SPUtils.getMySelf("myurad")));
		} finally {
			TestApp.server();
		}
	}

	/** MySelfUtils.getNewFid for my uid with this urad: the message it sends (0 if none within 10 s). */
	private static int newFid(String urad) throws Exception {
		// 0 means no message arrived, so the codes under test must be non-zero.
		final int[] got = {0};
		// Handler() binds to the test thread's looper, so handleMessage runs only while
		// TestApp.pump runs.
		MySelfUtils.getInstance().getNewFid(SPUtils.getMySelf("myuid"), urad, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
			}
		});
		for (int i = 0; i < 100 && got[0] == 0; i++) {
			TestApp.pump(100);
		}
		return got[0];
	}
}
