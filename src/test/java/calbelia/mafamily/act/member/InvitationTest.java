package calbelia.mafamily.act.member;

import static calbelia.mafamily.act.member.OtherPhone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.receiver.MsgReceiver;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import standin.server.Store;

/** Invitations and applications the server pushes: answering them, and the answers to mine. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by signIn and destroyed in close, so every test must sign in before it ends.
	 */
	private ServiceController<MainService> service;

	@After
	public void close() {
		closeAll();
		service.destroy();
	}

	/** Signs in; starts the main service as the app does. */
	private void signIn(String me) throws Exception {
		// Closes screens left open by an earlier sign-in before logging in again.
		closeAll();
		assertNotNull(TestApp.phoneLogin(me));
		service = Robolectric.buildService(MainService.class).create();
		TestApp.pump(500);
		// Drops the starts caused by sign-in and service creation, so started() sees only
		// activities that later pushes open.
		shadowOf(app).clearNextStartedActivities();
	}

	private static Store store() throws Exception {
		return TestApp.server().store();
	}

	private static Intent started(String cls) throws Exception {
		Intent i = TestApp.nextStarted(5000);
		// Matches the class name after a dot, so a class whose name merely ends in the same
		// letters doesn't count.
		assertTrue(cls + " not started", i != null && i.getComponent().getClassName().endsWith("." + cls));
		return i;
	}

	private static String content(Activity dlg) {
		return texts(dlg.findViewById(R.id.dlg_content));
	}

	private static Callable<Boolean> members(int n) {
		// Reads the member cache on every poll.
		return () -> FS.getInstance().mMemberAll.size() == n;
	}

	@Test
	public void answerApplicationsThenInvitation() throws Exception {
		String me = "13970100051", applicant = "13970100052", second = "13970100053", admin = "13970100054",
				inviter = "13970100055";
		signUp(applicant);
		signUp(second);
		udp(second, "heart");
		signUp(admin);
		join(admin, inviter, "1");
		signIn(me);
		open(new Intent(app, MainMemberActivity.class));

		// an application: stored, its dialog opened once, counted for the list screen; agree
		udp(applicant, "invite", "add", me, "role", "2");
		Intent i = started("ApplyForActivity");
		// The flag stays set while the application dialog is open.
		assertTrue(MainService.applyForShowing);
		assertEquals(applicant, FS.getInstance().getBeApplyforList().get(0).get("IUID"));
		// Counts the applications received, read by the list screen.
		assertEquals(1, MsgReceiver.applytimes);
		Activity apply = open(i);
		assertEquals(applicant + "\n申请加入您的家庭。|", content(apply));
		apply.findViewById(R.id.tipsAgreeTv).performClick();
		assertEquals("您接受了申请", ShadowToast.getTextOfLatestToast());
		assertTrue(until(5000, members(2)));
		assertEquals(store().account(me).fid, store().account(applicant).fid);

		// another application: a new dialog; refuse
		udp(second, "invite", "add", me, "role", "1");
		apply = open(started("ApplyForActivity"));
		apply.findViewById(R.id.tipsCancelTv).performClick();
		assertEquals("您拒绝了申请", ShadowToast.getTextOfLatestToast());
		assertEquals("0", push(second, 60008).getJSONObject("data").getString("IRead"));

		// an invitation; while its dialog shows, another opens nothing
		udp(inviter, "invite", "add", me, "role", "1");
		i = started("InvitationDialogActivity");
		// A second invitation arriving while the first dialog shows must start no activity.
		udp(inviter, "invite", "add", me, "role", "1");
		TestApp.pump(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		Activity invited = open(i);
		assertEquals(inviter + "\n邀请您加入Ta的家庭。|", content(invited));
		// the inviter's role is looked up as the dialog opens
		Field addRole = InvitationDialogActivity.class.getDeclaredField("addRole");
		addRole.setAccessible(true);
		assertTrue(until(3000, () -> addRole.getInt(invited) == 1));
		// agree, confirm leaving my family: I am in the inviter's family and the app starts again there
		invited.findViewById(R.id.tipsAgreeTv).performClick();
		ok(dialogWith("您将离开现在的家庭，加入" + inviter + "的家庭。"));
		assertEquals("您接受了邀请", ShadowToast.getTextOfLatestToast());
		started("MainTrackActivity");
		assertEquals(store().account(admin).fid, store().account(me).fid);
		assertEquals(store().account(admin).fid, SPUtils.getMySelf("myfid"));
		// Three members: the administrator, the inviter and me.
		assertEquals(3, FS.getInstance().mMemberAll.size());
	}

	@Test
	public void answersToMyApplicationAndInvitation() throws Exception {
		String me = "13970100061", admin = "13970100062", invitee = "13970100063";
		signUp(admin);
		signUp(invitee);
		udp(admin, "heart");
		udp(invitee, "heart");
		signIn(me);

		// my application is accepted: the dialog tells; OK starts the app again in the new family
		UDPSocket.getInstance(app).sendNewInviteMemberRequest(FS.getInstance().self().getFid(), me, admin, "1");
		assertNotNull(push(admin, 60006));
		udp(admin, "apply_resp", "uid", me, "agree", "1");
		Activity review = open(started("ReviewApplyActivity"));
		assertTrue(MainService.reviewApplyShowing);
		assertEquals(admin + "\n已同意您加入Ta的家庭|", content(review));
		review.findViewById(R.id.tipsAgreeTv).performClick();
		assertFalse(MainService.reviewApplyShowing);
		started("MainTrackActivity");
		assertEquals(store().account(admin).fid, SPUtils.getMySelf("myfid"));
		assertEquals(2, FS.getInstance().mMemberAll.size());

		// my invitation is accepted: the dialog tells and the members are downloaded again
		UDPSocket.getInstance(app).sendNewInviteMemberRequest(FS.getInstance().self().getFid(), me, invitee, "2");
		assertNotNull(push(invitee, 60005));
		udp(invitee, "invite_resp", "uid", me, "agree", "1");
		review = open(started("ReviewInvitationDialogActivity"));
		assertTrue(MainService.reviewInvitationShowing);
		assertEquals(invitee + "\n已加入您的家庭。|", content(review));
		// Waits for the members to be downloaded again before closing the dialog.
		assertTrue(until(5000, members(3)));
		review.findViewById(R.id.tipsAgreeTv).performClick();
		assertFalse(MainService.reviewInvitationShowing);
		// Closing the dialog clears its showing flag and finishes it.
		assertTrue(review.isFinishing());
	}
}
