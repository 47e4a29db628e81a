package calbelia.mafamily.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.eye.LockAuthActivity;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.dbl.provider.DBMain;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.LockPhoneView;
import com.calbelia.love.R;
import standin.server.Store;

/** Safety area: the child's lock screen (lock plan, lock view, PIN pad) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SafetyLockScreenTest {

	/**
	 * Indexed by digit, so NUMS[d - '0'] maps '0'..'9' to its key; any other character goes out of
	 * range.
	 */
	private static final int[] NUMS = { R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
			R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9 };
	private final Application app = RuntimeEnvironment.getApplication();
	private MainService service;

	/** Hands every intent the views sent to MainService on to it, as the system would. */
	private void deliver() {
		Intent i;
		// Under Robolectric startService only queues the intent; the service sees the views'
		// requests only when they are fed to onStartCommand. The loop runs until the queue is
		// empty, so intents started during delivery are handled too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(i, 0, 1);
		}
	}

	private View lockView() {
		// Read by reflection; null means no lock is shown, which the asserts take as unlocked.
		return ReflectionHelpers.getField(service, "lockView");
	}

	private void press(String digits) {
		for (char d : digits.toCharArray()) {
			lockView().findViewById(NUMS[d - '0']).performClick();
		}
		// One delivery after all digits is enough, since deliver() drains the whole queue.
		deliver();
	}

	/** Clock threads of lock views still running */
	private static long timeThreads() {
		// Matched by the nested class name. The test compares against the count taken at its
		// start, so clocks left by other tests do not matter.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("LockPhoneView$TimeThread")).count();
	}

	private static String hhmm(Calendar c, int addMinutes) {
		// Cloned so the caller's calendar is not moved.
		Calendar t = (Calendar) c.clone();
		t.add(Calendar.MINUTE, addMinutes);
		// Locale.US keeps ASCII digits. Adding wraps the hour, e.g. 23:30 plus 60 gives "0030".
		return String.format(Locale.US, "%02d%02d", t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
	}

	@Test
	public void lockPlanLocksChildAndPinLiftsIt() throws Exception {
		String phone = "13900121001";
		long clocks = timeThreads();
		TestApp.phoneLogin(phone);
		Store.Account child = TestApp.server().store().account(phone);
		child.role = 2;
		child.lockpwd = "246810";
		// The second login picks up the role and lock password just set on the account.
		TestApp.phoneLogin(phone);
		// Without the overlay permission the check opens LockAuthActivity instead of drawing the
		// lock.
		ShadowSettings.setCanDrawOverlays(false);
		service = Robolectric.buildService(MainService.class).create().get();
		TestApp.pump(500);

		// a plan the server gains afterwards is fetched by the next check; without the overlay permission the tip
		Calendar now = Calendar.getInstance();
		// From an hour back to an hour ahead on all seven days, enabled, so now is inside it. Near
		// midnight the window crosses it, which isActive accepts.
		TestApp.server().store().addLockPlan(phone, hhmm(now, -60), hhmm(now, 60), "1234567", "1");
		// A minute of main-looper time lets the service's scheduled check run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(LockAuthActivity.class.getName(), TestApp.nextStarted(5000).getComponent().getClassName());
		// permission granted: the next check locks the phone
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		View lock = lockView();
		assertNotNull("the plan's window locks the phone", lock);
		TextView time = (TextView) lock.findViewById(R.id.currentTime);
		// The clock text is filled by the view's clock thread, so wait up to 100 × 50 ms for it.
		for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
			TestApp.pump(50);
		}
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) lock.findViewById(R.id.currentDate)).getText().toString().matches("\\d\\d月\\d\\d日"));
		assertTrue(((TextView) lock.findViewById(R.id.currentWeek)).getText().toString().startsWith("星期"));

		lock.findViewById(R.id.callBtn).performClick();
		deliver();
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		// Brings the lock view back after the dial step, so the PIN steps start from it.
		service.onStartCommand(new Intent(MainService.ACTION_LOCK), 0, 1);

		lockView().findViewById(R.id.unlockBtn).performClick();
		deliver();
		TextView tip = (TextView) lockView().findViewById(R.id.tishiTv);
		assertEquals("请输入密码", tip.getText().toString());
		// 123456 is the default PIN, and it must fail for a child with its own lock password.
		press("123456");
		assertEquals("密码错误", tip.getText().toString());
		lockView().findViewById(R.id.iv_back).performClick();
		deliver();
		// Back returns to the lock's first screen, where unlockBtn is present again.
		assertNotNull(lockView().findViewById(R.id.unlockBtn));

		lockView().findViewById(R.id.unlockBtn).performClick();
		deliver();
		press("246810");
		assertNull("the right PIN lifts the lock", lockView());
		assertFalse(SPUtils.getIsLockedState());
		// Two minutes span further checks while the plan is still current; the lock must stay off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// the plans these checks fetch arrive before the plan is taken off the server
		TestApp.pump(1000);
		assertNull("not again in the same window", lockView());

		// the plan gone from the server: the next check lifts the lock (shown again meanwhile)
		service.onStartCommand(new Intent(MainService.ACTION_LOCK), 0, 1);
		((Map<?, ?>) ReflectionHelpers.getField(TestApp.server().store(), "lockPlans")).clear();
		// The next check finds no plan and takes the lock down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		for (int i = 0; i < 100 && lockView() != null; i++) {
			TestApp.pump(50);
		}
		assertNull(lockView());
		// the lock views taken away stop their clocks
		for (int i = 0; i < 100 && timeThreads() > clocks; i++) {
			TestApp.pump(50);
		}
		// Back to the count from before the test: every lock view taken away stopped its clock
		// thread.
		assertEquals(clocks, timeThreads());
	}

	private static WeekPlanBean plan(String start, String stop, String week, String enabled) {
		WeekPlanBean p = new WeekPlanBean();
		p.setStart_time(start);
		p.setEnd_time(stop);
		p.setWeek(week);
		p.setEnabled(enabled);
		return p;
	}

	@Test
	public void planWindowAndPinRules() throws Exception {
		Calendar mon = Calendar.getInstance();
		mon.set(2026, Calendar.DECEMBER, 14, 8, 0); // a Monday, 08:00
		// The start is inclusive: 08:00 on a Monday is inside 0800-1200. Week digit 1 is Monday.
		assertTrue(WeekPlanDBModel.isActive(plan("0800", "1200", "12345", "1"), mon));
		// A window across midnight counts, and "HH:mm" is read as well as "HHmm": 21:00 to 08:30
		// covers 08:00.
		assertTrue(WeekPlanDBModel.isActive(plan("21:00", "08:30", "1", "1"), mon));
		assertFalse("disabled", WeekPlanDBModel.isActive(plan("0800", "1200", "12345", "0"), mon));
		assertFalse("other days", WeekPlanDBModel.isActive(plan("0800", "1200", "67", "1"), mon));
		assertFalse("stop is not in it", WeekPlanDBModel.isActive(plan("0600", "0800", "1", "1"), mon));
		assertFalse("not yet", WeekPlanDBModel.isActive(plan("0801", "1200", "1", "1"), mon));

		// not a child: the default PIN, shown as the hint; a child without a lock password has it too
		LockPhoneView pad = new LockPhoneView(app, false);
		assertEquals("解锁密码为：123456", ((TextView) pad.findViewById(R.id.tishiTv)).getText().toString());
		assertEquals("123456", SPUtils.getBabyLockPwd());
		for (char d : "123456".toCharArray()) {
			pad.findViewById(NUMS[d - '0']).performClick();
		}
		assertEquals(MainService.ACTION_UNLOCK, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void olderDatabaseTakesLockPlans() throws Exception {
		// the database of an older version, its weekplanTable still without _enabled
		app.deleteDatabase(DBMain.DATABASE_NAME);
		app.getDatabasePath(DBMain.DATABASE_NAME).getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DBMain.DATABASE_NAME), null);
		old.execSQL("CREATE TABLE weekplanTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, _plan_id TEXT NOT NULL,"
				+ " _family_id TEXT NOT NULL, _user_id TEXT NOT NULL, _start_time TEXT NOT NULL,"
				+ " _end_time TEXT NOT NULL, _week TEXT NOT NULL)");
		old.setVersion(29);
		old.close();
		// Drops the cached DBMain so the next access opens this file afresh.
		ReflectionHelpers.setStaticField(DBMain.class, "instance", null);

		Calendar mon = Calendar.getInstance();
		mon.set(2026, Calendar.DECEMBER, 14, 9, 0); // a Monday, 09:00
		WeekPlanBean p = plan("0800", "1200", "12345", "1");
		p.setPlan_id("1");
		p.setFamily_id("1");
		p.setUser_id("13900121001");
		WeekPlanDBModel.insertPlan(app, p);
		// The plan covers Monday 09:00, so it comes back only if both the insert and the read work
		// on the old table.
		assertNotNull(WeekPlanDBModel.getActivePlan(app, mon));
	}
}
