package calbelia.mafamily.act.eye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.adapter.AppExAdapter;
import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import standin.server.Store;

/** Safety area: app-usage history, recorded on the child's phone, reported, seen by a parent. */
@RunWith(RobolectricTestRunner.class)
public class SafetyUsageHistoryTest {

	private static void event(UsageStatsManager usm, String pkg, long time, int type) {
		shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg)
				.setTimeStamp(time).setEventType(type).build());
	}

	@Test
	public void childUsageIsReportedAndShownToParent() throws Exception {
		String parent = "13900121021", child = "13900121022";
		Store store = TestApp.server().store();
		TestApp.phoneLogin(parent);

		// the child's phone: a 90-minute game session, on the day the parent will look at
		Calendar day = Calendar.getInstance();
		long now = day.getTimeInMillis();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Past 100 minutes after midnight, the session fits today: it runs from 95 to 5 minutes
		// ago. Otherwise it is put on the day before, from 100 to 10 minutes before midnight. At
		// 00:30 that is 22:20 to 23:50 the previous day.
		boolean today = now - day.getTimeInMillis() > 100 * 60 * 1000L;
		long start = today ? now - 95 * 60 * 1000L : day.getTimeInMillis() - 100 * 60 * 1000L;
		// One minute before the first event, so both the foreground and background events lie
		// after the stored log time.
		SPUtils.setEventLogTime(String.valueOf(start - 60 * 1000L));
		UsageStatsManager usm = (UsageStatsManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USAGE_STATS_SERVICE);
		event(usm, "com.example.game", start, UsageEvents.Event.MOVE_TO_FOREGROUND);
		event(usm, "com.example.game", start + 90 * 60 * 1000L, UsageEvents.Event.MOVE_TO_BACKGROUND);
		TestApp.phoneLogin(child);
		Store.Account c = store.account(child);
		// Moves the child out of its own family into the parent's, so it belongs to exactly one
		// family, with role 2.
		c.role = 2;
		store.family(c.fid).members.remove(child);
		c.fid = store.account(parent).fid;
		store.family(c.fid).members.add(child);
		// the history report (FS.keepRTCHistoryTimeReport) runs half an hour after sign-in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		// Waits up to 100 × 50 ms = 5 s for the report to reach the server.
		for (int i = 0; i < 100 && store.appUsageOf(child).size() == 0; i++) {
			TestApp.pump(50);
		}
		assertEquals(1, store.appUsageOf(child).size());

		// the parent's phone: the task screen's app-details entry, the child chosen
		TestApp.phoneLogin(parent);
		MemberListUtils.getInstance().setCurrentUser(child);
		Activity history = Robolectric.buildActivity(HistoryTimeActivity.class).setup().get();
		// A session placed on the previous day is only shown after stepping back one day.
		if (!today) {
			history.findViewById(R.id.history_preday).performClick();
		}
		TextView total = (TextView) history.findViewById(R.id.history_total);
		for (int i = 0; i < 100 && total.getText().length() == 0; i++) {
			TestApp.pump(50);
		}
		// 90 minutes is written as 1 hour 30 minutes.
		assertEquals("共使用1个应用，1小时30分钟", total.getText().toString());
		ExpandableListView list = (ExpandableListView) history.findViewById(R.id.history_list);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void usageTotals() {
		AppExAdapter a = new AppExAdapter(RuntimeEnvironment.getApplication(), new ArrayList<java.util.List<AppInfo>>());
		assertEquals("1小时30分钟", a.getHHmm(90 * 60 * 1000L));
		assertEquals("0小时1分钟", a.getHHmm(60 * 1000L));
		// Anything under a whole minute gets its own text instead of "0小时0分钟".
		assertEquals("小于1分钟", a.getHHmm(59 * 1000L));
	}
}
