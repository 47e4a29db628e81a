package calbelia.mafamily.act.member;

import static calbelia.mafamily.act.member.OtherPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.eye.HistoryTimeActivity;
import calbelia.mafamily.act.setup.MainSetupActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import standin.server.Store;

/** The member list, its actions and rules, the profile, the picker, the list download; adding by number and by QR code. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		closeAll();
	}

	private static Store store() throws Exception {
		return TestApp.server().store();
	}

	private static Dialog sheet(ListView lv, int i) throws Exception {
		// i is both the drawn child index and the position, so it only works for rows already on
		// screen.
		lv.performItemClick(lv.getChildAt(i), i, i);
		TestApp.pump(100);
		return ShadowDialog.getLatestDialog();
	}

	private static void password(ListView lv, String pwd) throws Exception {
		// Opens the password dialog from row 0's sheet, types into the alert's custom view and
		// confirms.
		sheet(lv, 0).findViewById(R.id.eyePassBtn).performClick();
		TestApp.pump(100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(pwd);
		ok(d);
	}

	@Test
	public void memberListPickerAndDownload() throws Exception {
		String me = "13970100001", kid = "13970100002", parent = "13970100003";
		signUp(me);
		join(me, kid, "2");
		join(me, parent, "1");
		assertNotNull(TestApp.phoneLogin(me));
		open(new Intent(app, MainSetupActivity.class)).findViewById(R.id.main_setting_membermanager).performClick();
		ListView lv = (ListView) open(TestApp.nextStarted(2000)).findViewById(R.id.memberListLv);
		assertEquals("0003|  家长  |13970100003|在线|", texts(lv.getChildAt(0)));
		assertEquals("0002|  宝贝  |13970100002|在线|", texts(lv.getChildAt(1)));

		// a screen's member picker: all but the current member (the child); choose one
		Activity history = open(new Intent(app, HistoryTimeActivity.class));
		history.findViewById(R.id.history_member_lay).performClick();
		ListView pick = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.memberList);
		assertEquals(2, pick.getCount());
		// The picker's order is not fixed. The parent's row is found by uid, and the other row
		// must be me.
		int p = parent.equals(((UserInfoEntity) pick.getAdapter().getItem(0)).getUid()) ? 0 : 1;
		assertEquals(me, ((UserInfoEntity) pick.getAdapter().getItem(1 - p)).getUid());
		pick.performItemClick(null, p, p);
		assertTrue(until(2000, () -> "0003|".equals(texts(history.findViewById(R.id.history_member_name)))));
		assertEquals(parent, MemberListUtils.getInstance().getCurrentUser().getUid());

		// the download: 360 with the family, 361 when the server refuses the family keys
		List<Integer> got = new ArrayList<Integer>();
		// Records each message's what on the main looper: one message per download.
		Handler h = new Handler(Looper.getMainLooper(), m -> got.add(m.what));
		MemberListUtils.getInstance().getMembersUID(app, h);
		assertTrue(until(5000, () -> got.size() == 1));
		assertEquals(MemberListUtils.GET_MEMBERS, (int) got.get(0));
		// Changing the family key in the store makes the next download come back as
		// GET_MEMBERS_ERROR.
		store().family(SPUtils.getMySelf("myfid")).frad = "rekeyed0";
		MemberListUtils.getInstance().getMembersUID(app, h);
		assertTrue(until(5000, () -> got.size() == 2));
		assertEquals(MemberListUtils.GET_MEMBERS_ERROR, (int) got.get(1));
	}

	@Test
	public void childPasswordUninstallLockAndDelete() throws Exception {
		String me = "13970100011", kid = "13970100012";
		signUp(me);
		join(me, kid, "2");
		assertNotNull(TestApp.phoneLogin(me));
		Activity list = open(new Intent(app, MainMemberActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.memberListLv);

		// A letter in the password is refused. Six digits are accepted and stored on the child's
		// account.
		password(lv, "12a456");
		dialogWith("请输入6位有效数字");
		password(lv, "654321");
		dialogWith("修改成功");
		assertEquals("654321", store().account(kid).lockpwd);

		// anti-uninstall on; the sheet then offers it off
		Dialog s = sheet(lv, 0);
		assertEquals("开启防卸载|", texts(s.findViewById(R.id.tv_isUninstalled)));
		s.findViewById(R.id.uninstallBtn).performClick();
		// Confirming only sends the request. The store's flag changes later, hence the polling.
		ok(dialogWith("请到宝贝端手机启动天天爱并点击‘激活’"));
		assertTrue(until(3000, () -> store().account(kid).installLock));
		s = sheet(lv, 0);
		assertEquals("取消防卸载|", texts(s.findViewById(R.id.tv_isUninstalled)));
		s.findViewById(R.id.uninstallBtn).performClick();
		ok(dialogWith("确定要取消宝贝端的手机防卸载吗？"));
		assertTrue(until(3000, () -> !store().account(kid).installLock));

		// delete the child after confirming: 13112, the row and the local record go
		sheet(lv, 0).findViewById(R.id.deleteBtn).performClick();
		ok(dialogWith("确定要删除您的宝贝'0012'吗？"));
		dialogWith("删除成功");
		assertTrue(until(5000, () -> list.findViewById(R.id.unMemberLayout).getVisibility() == View.VISIBLE));
		assertFalse(store().family(SPUtils.getMySelf("myfid")).members.contains(kid));
		// Only my own user record is left locally.
		assertEquals(1, new UserModel(app).queryUserInfoAll().size());
	}

	@Test
	public void parentRulesProfileAndInvite() throws Exception {
		String admin = "13970100021", me = "13970100022", kid = "13970100024", gone = "13970100025";
		signUp(admin);
		join(admin, me, "1");
		join(admin, "13970100023", "1");
		join(admin, kid, "2");
		join(admin, gone, "2");
		assertNotNull(TestApp.phoneLogin(me));
		ListView lv = (ListView) open(new Intent(app, MainMemberActivity.class)).findViewById(R.id.memberListLv);
		assertEquals("0021|  管理员  |13970100021|在线|", texts(lv.getChildAt(0)));

		// an administrator can't be deleted; a parent only by an administrator
		sheet(lv, 0).findViewById(R.id.deleteBtn).performClick();
		dialogWith("不能删除管理员");
		sheet(lv, 1).findViewById(R.id.deleteBtn).performClick();
		dialogWith("您没有权限，需要管理员才能删除家庭成员。");
		// a child the administrator removed meanwhile: the server's refusal (13114)
		udp(admin, "delete_member", "uid", gone);
		sheet(lv, 3).findViewById(R.id.deleteBtn).performClick();
		ok(dialogWith("确定要删除您的宝贝'0025'吗？"));
		dialogWith("对方不是您的家庭成员");

		// the profile from a row's avatar: the number dials; delete
		lv.getChildAt(2).findViewById(R.id.iv_memberlist_icon).performClick();
		Activity info = open(TestApp.nextStarted(2000));
		assertTrue(texts(info.getWindow().getDecorView()).endsWith("成员资料|0024|ID|13970100024|手机号|13970100024|角色|宝贝|删除成员|"));
		info.findViewById(R.id.telBtn).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + kid, dial.getDataString());
		ViewGroup page = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		// The delete entry is the page's last child, so it is found by position.
		page.getChildAt(page.getChildCount() - 1).performClick();
		ok(dialogWith("确定要删除'0024'吗？"));
		ok(dialogWith("删除成员成功"));
		assertTrue(info.isFinishing());
		assertFalse(store().family(SPUtils.getMySelf("myfid")).members.contains(kid));

		// a parent adding by number: not my own family's, not an administrator; another's child is invited
		String otherAdmin = "13970100026", otherKid = "13970100027";
		signUp(otherAdmin);
		join(otherAdmin, otherKid, "2");
		Activity add = open(new Intent(app, AddByAcountActivity.class));
		search(add, admin);
		dialogWith("同一个家庭成员，无需进行此操作");
		search(add, otherAdmin);
		assertTrue(until(3000, () -> "对方是管理员，您只能被对方添加。".equals(ShadowToast.getTextOfLatestToast())));
		search(add, otherKid);
		assertTrue(until(3000, () -> "邀请已发送。".equals(ShadowToast.getTextOfLatestToast())));
		// The invitation pushed to another family's child carries role "2".
		assertEquals("2", push(otherKid, 60005).getJSONObject("data").getString("IRole"));
	}

	private static String search(Activity add, String number) throws Exception {
		((EditText) add.findViewById(R.id.et_account)).setText(number);
		add.findViewById(R.id.iv_account_search).performClick();
		TestApp.pump(100);
		return texts(add.findViewById(R.id.tv_account_tips));
	}

	@Test
	public void addByPhoneNumber() throws Exception {
		String me = "13970100031", other = "13970100032";
		signUp(other);
		udp(other, "heart");
		assertNotNull(TestApp.phoneLogin(me));
		open(new Intent(app, MainMemberActivity.class)).findViewById(R.id.rightFraBtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addmember_popview_byacount).performClick();
		Activity add = open(TestApp.nextStarted(2000));

		// Each invalid input gets its own tip, and none of these reach the network check below.
		assertEquals("帐号不能为空!|", search(add, ""));
		assertEquals("帐号长度为11位!|", search(add, "1397010003"));
		assertEquals("自己不能添加自己，也没有必要！|", search(add, me));
		assertEquals("请输入正确的手机号|", search(add, "10012345678"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The NetworkInfo is saved and restored, so the searches that follow run online.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("当前没有网络连接,请检查后重试|", search(add, other));
		shadowOf(cm).setActiveNetworkInfo(net);

		// a number nobody registered: the SMS invitation
		search(add, "13970100039");
		assertTrue(until(5000, () -> add.findViewById(R.id.tipView).getVisibility() == View.VISIBLE));
		add.findViewById(R.id.tv_ok).performClick();
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13970100039", sms.getDataString());
		// The SMS body must carry the download link.
		assertTrue(sms.getStringExtra("sms_body").contains("http://download.example/app"));

		// a registered number, and I am alone: apply to join its family
		search(add, other);
		ok(dialogWith("对方已有家庭。是否申请加入对方家庭？"));
		assertEquals("已添加，等待对方同意。", ShadowToast.getTextOfLatestToast());
		assertEquals(me, push(other, 60006).getJSONObject("data").getString("IUID"));
	}

	private static String decode(AlertDialog d) {
		ImageView iv = (ImageView) d.findViewById(R.id.iv_dl_qrcode);
		// Decodes the shown bitmap with the scanner's own decoder, so both directions are checked
		// together.
		return CaptureActivity.decode(((BitmapDrawable) iv.getDrawable()).getBitmap());
	}

	@Test
	public void addByQrCode() throws Exception {
		String me = "13970100041", other = "13970100042";
		signUp(other);
		udp(other, "heart");
		assertNotNull(TestApp.phoneLogin(me));
		Activity list = open(new Intent(app, MainMemberActivity.class));
		assertEquals(View.VISIBLE, list.findViewById(R.id.unMemberLayout).getVisibility());

		// "my code" in the add-member popup and in the add-friend guide: my number as a QR code
		list.findViewById(R.id.rightFraBtn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.addmember_popview_code).performClick();
		AlertDialog popupCode = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(me, decode(popupCode));
		open(new Intent(app, AddFriendGuideActivity.class)).findViewById(R.id.add_code).performClick();
		// The guide builds its own dialog instead of reusing the popup's, and it must still encode
		// my number.
		assertNotSame(popupCode, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(me, decode(ShadowAlertDialog.getLatestAlertDialog()));

		// the empty page's shortcut: the scanner on the back camera; a frame of nothing, then the other's code
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is registered as back-facing so the scanner can open it.
		ShadowCamera.addCameraInfo(0, back);
		list.findViewById(R.id.addUserBtn2).performClick();
		Camera camera = ReflectionHelpers.getField(open(TestApp.nextStarted(2000)), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width·height luma bytes plus half as many chroma bytes. At 640×480 that is
		// 307,200 + 153,600 = 460,800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// A copy is handed over, so filling the array below can't change the frame already
		// delivered.
		shadowOf(camera).invokePreviewCallback(nv21.clone());
		assertNull(TestApp.nextStarted(1000));
		BitMatrix code = new MultiFormatWriter().encode(other, BarcodeFormat.QR_CODE, size.width, size.height);
		for (int i = 0; i < size.width * size.height; i++) {
			// Only the luma plane is written, with dark modules as 0 and light ones as 255. The
			// row is i / width and the column is i % width.
			nv21[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		Intent scanned = TestApp.nextStarted(3000);
		assertEquals(QRAddMemberActivity.class.getName(), scanned.getComponent().getClassName());
		assertEquals(other, scanned.getStringExtra("adduid"));
		Activity qr = open(scanned);
		qr.findViewById(R.id.addBaby).performClick();
		assertEquals("邀请已发送。", ShadowToast.getTextOfLatestToast());
		assertTrue(qr.isFinishing());
		JSONObject request = push(other, 60006).getJSONObject("data");
		assertEquals(me, request.getString("IUID"));
		// A QR-code add sends the request with role "2".
		assertEquals("2", request.getString("IRole"));
	}
}
