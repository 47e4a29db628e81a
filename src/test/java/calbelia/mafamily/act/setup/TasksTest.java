package calbelia.mafamily.act.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.map.LocationTrackActivity;
import calbelia.mafamily.db.model.ActionModel;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.entity.ClickActionEntity;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import standin.server.Store;

/** My tasks, counting what I use, my coins. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text of a view tree, joined by "|". */
	static String texts(View v) {
		// Buttons and EditTexts are TextViews too, so they are returned here without descending
		// into them.
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static ActivityController<? extends Activity> main;

	/** Signs in, then the main screen's coins button, then "赚金币": returns my tasks, filled in. */
	static Activity myTasks(String phone, Activity[] coins) throws Exception {
		Intent i = TestApp.phoneLogin(phone);
		// Builds whatever screen the login intent names, through a controller, so myCoins can
		// pause and resume it.
		main = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		TestApp.pump(500);
		// Drains the intents from sign-in so the next one read is the coins screen.
		while (TestApp.nextStarted(0) != null) {
		}
		main.get().findViewById(R.id.main_coins_btn).performClick();
		coins[0] = TestApp.open(TestApp.nextStarted(2000));
		coins[0].findViewById(R.id.ll_mycoin_earncoin).performClick();
		i = TestApp.nextStarted(2000);
		assertEquals(MyTaskActivity.class.getName(), i.getComponent().getClassName());
		// The coins screen finishes itself when handing over to the tasks.
		assertTrue(coins[0].isFinishing());
		return reopen(i);
	}

	/** Opens an activity and waits until the level data it asked for has come. */
	static Activity reopen(Intent i) throws Exception {
		// Compared by identity: the wait ends only when a new level object replaces this one, or
		// after 5 s without failing.
		Object before = LevelEntityUtils.getInstance().getLevelEntity();
		Activity a = TestApp.open(i);
		for (int n = 0; n < 100 && LevelEntityUtils.getInstance().getLevelEntity() == before; n++) {
			TestApp.pump(50);
		}
		TestApp.pump(100);
		return a;
	}

	/** Task states from the server; "领取" claims sign-in and privilege; "去完成" opens its page. */
	@Test
	public void myTasks() throws Exception {
		String phone = "13911100011";
		Store.Account acc = TestApp.server().store().account(phone);
		Activity task = myTasks(phone, new Activity[1]);
		acc = TestApp.server().store().account(phone);
		assertEquals("Lv.1", LevelEntityUtils.getInstance().getLevelStr());
		assertEquals("签到", text(task, R.id.active_todo));
		assertEquals("去完成", text(task, R.id.launch_todo));
		assertEquals("领取", text(task, R.id.privilege_todo));
		assertEquals("去完成", text(task, R.id.updateheadpic_todo));
		int coin = acc.coin;

		task.findViewById(R.id.active_todo).performClick();
		TestApp.pump(800);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到", text(task, R.id.active_todo));
		task.findViewById(R.id.privilege_todo).performClick();
		TestApp.pump(800);
		assertEquals("已完成", text(task, R.id.privilege_todo));
		// Sign-in and privilege together pay 10 coins.
		assertEquals(coin + 10, acc.coin);

		// the nickname task done, the avatar one not: its own button decides
		TestApp.server().store().oneTime(acc, 9);
		task = reopen(new Intent(task, MyTaskActivity.class));
		assertEquals("已完成", text(task, R.id.updatenickname_todo));
		assertEquals("已签到", text(task, R.id.active_todo));
		assertEquals("已完成", text(task, R.id.launch_todo));
		task.findViewById(R.id.updateheadpic_todo).performClick();
		Intent next = TestApp.nextStarted(1000);
		assertEquals(MyCenterActivityNew.class.getName(), next.getComponent().getClassName());

		task = reopen(new Intent(task, MyTaskActivity.class));
		task.findViewById(R.id.track_todo).performClick();
		assertEquals(LocationTrackActivity.class.getName(), TestApp.nextStarted(1000).getComponent().getClassName());

		// another account's referral code entered and its reward taken: the row stays done
		Store store = TestApp.server().store();
		// Registers a second account by SMS code, whose referee code is entered below.
		store.issueCode("13911100015", "register");
		store.login("13911100015", store.lastSmsCode("13911100015"), null);
		task.findViewById(R.id.recommend_todo).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.et_dlg_code)).setText(store.account("13911100015").refereeCode);
		dlg.findViewById(R.id.tv_dlg_agree).performClick();
		TestApp.pump(800);
		// An accepted code turns the row into a claim.
		assertEquals("领取", text(task, R.id.recommend_todo));
		task.findViewById(R.id.recommend_todo).performClick();
		TestApp.pump(800);
		task = reopen(new Intent(task, MyTaskActivity.class));
		assertEquals("已完成", text(task, R.id.recommend_todo));
	}

	/** A reward is paid once: a second claim is refused and the buttons no longer offer it. */
	@Test
	public void rewardClaimedOnce() throws Exception {
		String phone = "13911100012";
		Activity task = myTasks(phone, new Activity[1]);
		Store.Account acc = TestApp.server().store().account(phone);
		task.findViewById(R.id.privilege_todo).performClick();
		task.findViewById(R.id.active_todo).performClick();
		TestApp.pump(800);
		int coin = acc.coin;
		// Cleared so the null below proves both direct claims stayed silent.
		ShadowToast.reset();
		// Claims sent straight to the server, past the buttons; neither pays.
		MyTaskUtils.getInstance().doRecReward2Server(task, "coin", 18, null, null, null);
		MyTaskUtils.getInstance().doRecReward2Server(task, "coin", 16, null, null, null);
		TestApp.pump(800);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(coin, acc.coin);
		task = reopen(new Intent(task, MyTaskActivity.class));
		assertEquals("已签到", text(task, R.id.active_todo));
		// The privilege row no longer offers a claim, and clicking it pays nothing.
		assertEquals("去完成", text(task, R.id.privilege_todo));
		task.findViewById(R.id.privilege_todo).performClick();
		TestApp.pump(500);
		assertEquals(coin, acc.coin);
	}

	/** Uses are counted locally, uploaded with from=integral, and come back as the day's progress. */
	@Test
	public void countingUses() throws Exception {
		String phone = "13911100013";
		Activity task = myTasks(phone, new Activity[1]);
		// Two uses of the same tag make one row with count 2, not two rows.
		MySelfUtils.getInstance().getTagClick(task, 110200);
		MySelfUtils.getInstance().getTagClick(task, 110200);
		List<ClickActionEntity> rows = new ActionModel(task).getCount(110200);
		assertEquals(1, rows.size());
		assertEquals(2, rows.get(0).getCount());

		task.findViewById(R.id.loc_todo).performClick();
		TestApp.pump(500);
		task.findViewById(R.id.loc_todo).performClick();
		TestApp.pump(1000);
		Store.Account acc = TestApp.server().store().account(phone);
		assertEquals(Integer.valueOf(2), acc.daily.get("2"));
		// uploaded, so the local counter starts again
		assertEquals(0, new ClickModuleModel(task).getClickTimes("_location_times", SPUtils.getMySelf("myuid")));
		task = reopen(new Intent(task, MyTaskActivity.class));
		// The two uploaded uses come back as progress 2 of 5.
		assertEquals("2/5", text(task, R.id.tv_mytask_loctimes));
		assertEquals("+1经验", text(task, R.id.tv_task_locexp));
	}

	/** My coins: coins and level, the coin log with what was earned and spent. */
	@Test
	public void myCoins() throws Exception {
		String phone = "13911100014";
		Activity[] coins = new Activity[1];
		Activity task = myTasks(phone, coins);
		task.findViewById(R.id.active_todo).performClick();
		TestApp.pump(800);
		// back on the main screen, which refreshes the level data, then its coins button
		main.pause().resume();
		TestApp.pump(800);
		main.get().findViewById(R.id.main_coins_btn).performClick();
		Activity c = TestApp.open(TestApp.nextStarted(1000));
		ListView log = (ListView) c.findViewById(R.id.recordList);
		// Waits at most 60 × 50 ms = 3 s for the coin log.
		for (int n = 0; n < 60 && log.getAdapter() == null; n++) {
			TestApp.pump(50);
		}
		// Signing in to the task once is the only earning here, giving 5 coins and one log row.
		assertEquals("金币：5", text(c, R.id.coinsNumTv));
		assertEquals("Lv.1", text(c, R.id.levelTv));
		assertEquals(1, log.getAdapter().getCount());
		String row = texts(log.getAdapter().getView(0, null, log));
		assertTrue(row, row.contains("+5金币"));
	}
}
