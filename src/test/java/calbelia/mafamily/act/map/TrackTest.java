package calbelia.mafamily.act.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calbelia.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import standin.server.Store;

/** The family on the main map, a member's day track, the day's stop list and one stop. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	/**
	 * The base point. Every record and tap in these tests is an offset from it.
	 */
	private static final double LAT = 39.9, LNG = 116.4;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in on the phone (location allowed) and opens the main screen. */
	static Activity signIn(String phone) throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent main = TestApp.phoneLogin(phone);
		assertEquals(MainTrackActivity.class.getName(), main.getComponent().getClassName());
		return TestApp.open(main);
	}

	/**
	 * Polls up to 200 times at 50 ms each, about 10 s of pumped time. The final check makes the
	 * assertion message name what never happened.
	 */
	static void until(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200 && !cond.call(); i++) {
			TestApp.pump(50);
		}
		assertTrue(what, cond.call());
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Null when the view is missing, is not a TextView, or is hidden. Callers treat null as
		// "not on screen".
		return v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : null;
	}

	/** A finger tap on the map just above the point (markers hang above their point). */
	static void tap(MapView map, LatLng p) {
		MapStatus s = map.getMap().getMapStatus();
		// Web Mercator: the whole world spans 256·2^zoom pixels. At zoom 16 that is 16,777,216 px,
		// so 0.001° of longitude lies about 46.6 px right of the centre.
		double size = 256 * Math.pow(2, s.zoom);
		float x = (float) ((p.longitude - s.target.longitude) / 360 * size + map.getWidth() / 2.0);
		// Both mercY and screen y grow southward, so a point north of the centre gets a smaller y.
		// The 4 px up lands on the marker, which hangs above its point.
		float y = (float) ((mercY(p.latitude) - mercY(s.target.latitude)) * size + map.getHeight() / 2.0) - 4;
		// Events go to the map's first child, the drawing surface, not to the MapView itself.
		View surface = map.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same spot 50 ms apart make a tap, not a drag or a long press.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Mercator y over the world's height, 0.5 at the equator and growing southward. For 39.9°: s ≈
	 * 0.6414, ln(1.6414/0.3586) ≈ 1.521, divided by 4π gives 0.121, so y ≈ 0.379.
	 */
	private static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/** An account the server already knows (as after an earlier sign-in). */
	static Store.Account account(Store store, String phone) {
		// Goes through the SMS code and login, so the store holds the account and its family as a
		// real sign-in leaves them.
		store.issueCode(phone, "register");
		store.login(phone, store.lastSmsCode(phone), null);
		return store.account(phone);
	}

	/** A record of yesterday at h:00, m metres north of the base point. */
	static void yesterday(Store store, String phone, int h, int m) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// One degree of latitude is taken as 111,195 m, so m/111195 degrees is m metres north. For
		// example, 500 m gives about 0.0044966°.
		store.addLocation(phone, LAT + m / 111195.0, LNG, c.getTimeInMillis(), 61);
	}

	/** The pop-up of a tapped stop: time | stay | address(locate mode). */
	static String pop(final Activity a) throws Exception {
		until("pop-up", new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.detailStrTv) != null;
			}
		});
		String s = text(a, R.id.curTimeTv) + "|" + text(a, R.id.timeTv) + "|" + text(a, R.id.detailStrTv);
		((MapView) a.findViewById(R.id.localtrack_mapView)).getMap().hideInfoWindow();
		return s;
	}

	@Test
	public void familyOnMainMap() throws Exception {
		Store store = TestApp.server().store();
		String me = "13955901001", kid = "13955901002";
		Store.Account a = account(store, me), b = account(store, kid);
		// The kid is moved into my family by editing the store directly, so no request or push is
		// involved.
		store.family(b.fid).members.remove(kid);
		store.family(a.fid).members.add(kid);
		b.fid = a.fid;
		b.role = 2;
		store.addLocation(me, LAT, LNG, System.currentTimeMillis(), 61);
		// the kid is in Shanghai, far from the map's default centre
		final LatLng kidAt = new LatLng(31.23, 121.47);
		store.addLocation(kid, kidAt.latitude, kidAt.longitude, System.currentTimeMillis(), 161);

		final Activity main = signIn(me);
		final MapView map = (MapView) main.findViewById(R.id.main_mapView);
		// the states answer with positions: the map moves to the current member
		final boolean kidFirst = kid.equals(MemberListUtils.getInstance().getCurrentUser().getUid());
		until("centred on the current member", new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(map.getMap().getMapStatus().target.latitude - (kidFirst ? kidAt.latitude : LAT)) < 1e-6;
			}
		});
		// the member list above the map: pick the other one (13)
		main.findViewById(R.id.main_member_lay).performClick();
		ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.memberList);
		String other = kidFirst ? me : kid;
		// The popup's row order is not fixed either, so the other member's row is found by uid.
		int row = other.equals(((UserInfoEntity) list.getAdapter().getItem(0)).getUid()) ? 0 : 1;
		list.performItemClick(null, row, row);
		TestApp.pump(200);
		assertEquals(kidFirst ? a.name : b.name, text(main, R.id.main_member_name));
		assertEquals(kidFirst ? LAT : kidAt.latitude, map.getMap().getMapStatus().target.latitude, 1e-6);
		// "all members" (14): the map shows both
		main.findViewById(R.id.main_member_lay).performClick();
		list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.memberList);
		// "All members" sits in the footer, the adapter's last item. getView builds a fresh copy
		// of it to click.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.findViewById(R.id.map_allmember).performClick();
		TestApp.pump(200);
		// With both members shown, the centre latitude is their midpoint: (39.9 + 31.23) / 2 =
		// 35.565.
		assertEquals((LAT + kidAt.latitude) / 2, map.getMap().getMapStatus().target.latitude, 1e-6);
		// the kid's marker opens the kid's track
		tap(map, kidAt);
		Intent track = TestApp.nextStarted(2000);
		assertEquals(LocationTrackActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(kid, track.getStringExtra("uid"));
		// The extra carries the latitude times 10^6, here 31,230,000, checked within 1.
		assertEquals(kidAt.latitude * 1e6, track.getDoubleExtra("lat", 0), 1);
		// its first open is centred on the kid's last stop
		ActivityController<LocationTrackActivity> kidTrack = Robolectric.buildActivity(LocationTrackActivity.class, track).setup();
		final MapView trackMap = (MapView) kidTrack.get().findViewById(R.id.localtrack_mapView);
		until("track centred on the kid", new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(trackMap.getMap().getMapStatus().target.latitude - kidAt.latitude) < 1e-6;
			}
		});
		// Destroying the track screen leaves the main map in front, so the next tap lands there.
		kidTrack.pause().stop().destroy(); // back to the map
		// my own track next; offline, the kid's track is still the kid's day, not mine
		tap(map, new LatLng(LAT, LNG));
		final MapView myMap = (MapView) TestApp.open(TestApp.nextStarted(2000)).findViewById(R.id.localtrack_mapView);
		until("my track", new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(myMap.getMap().getMapStatus().target.latitude - LAT) < 1e-6;
			}
		});
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The kid's track intent is reused offline. It must show the kid's cached day, not the
		// track opened last, which was mine.
		MapView offline = (MapView) TestApp.open(track).findViewById(R.id.localtrack_mapView);
		assertEquals(kidAt.latitude, offline.getMap().getMapStatus().target.latitude, 1e-6);
	}

	@Test
	public void dayTrackOfMyOwnPhone() throws Exception {
		Store store = TestApp.server().store();
		String me = "13955901011";
		signIn(me);
		SPUtils.setSavingMode(true); // the settings' GPS switch on
		// the main screen started the main service, which reports the phone's positions
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MainService.class, service).create();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(LAT);
		l.setLongitude(LNG);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		// Feeds the fix to the GPS listeners the service registered. The pump lets its report
		// reach the server.
		shadowOf(lm).simulateLocation(l);
		TestApp.pump(500);

		// the task screen's track entry: no extras, the current member (me)
		Intent open = new Intent(app(), LocationTrackActivity.class);
		Activity track = TestApp.open(open);
		MapView map = (MapView) track.findViewById(R.id.localtrack_mapView);
		TestApp.pump(1000);
		assertEquals(LAT, map.getMap().getMapStatus().target.latitude, 1e-6);
		tap(map, new LatLng(LAT, LNG));
		String p = pop(track);
		// The stay minutes depend on run time, hence \d+. The address must be the store's address
		// for the base point, followed by the GPS tag.
		assertTrue(p, p.matches("\\d\\d:\\d\\d:\\d\\d\\|停留0小时\\d+分钟\\|" + Store.address(LAT, LNG) + "\\(GPS定位\\)"));
		track.finish();

		// offline the cached day is drawn
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		track = TestApp.open(open);
		TestApp.pump(300);
		map = (MapView) track.findViewById(R.id.localtrack_mapView);
		tap(map, new LatLng(LAT, LNG));
		// Only hh:mm:ss, the first 8 characters, is compared, because the stay keeps growing
		// between the two opens.
		assertTrue(pop(track).startsWith(p.substring(0, 8)));
	}

	@Test
	public void stopsStaysDaysAndNoRecords() throws Exception {
		Store store = TestApp.server().store();
		String me = "13955901021";
		account(store, me);
		// Yesterday at 8:00, 9:00 and 10:00, at 0, 100 and 500 m north of the base point.
		yesterday(store, me, 8, 0);
		yesterday(store, me, 9, 100);
		yesterday(store, me, 10, 500);
		signIn(me);
		final Activity track = TestApp.open(new Intent(app(), LocationTrackActivity.class));
		MapView map = (MapView) track.findViewById(R.id.localtrack_mapView);
		until("no records today", new Callable<Boolean>() {
			public Boolean call() {
				return "没有TA的历史位置".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(track.findViewById(R.id.nextDayBtn).isEnabled());
		track.findViewById(R.id.preDayBtn).performClick();
		TestApp.pump(1000);
		// 100 m is no new stop, 400 m more is: stop 1 lasts from 8:00 to 10:00
		tap(map, new LatLng(LAT, LNG));
		// The 8:00 and 9:00 records are one stop, and it ends when the 10:00 record starts the
		// next: 2 hours.
		assertEquals("08:00:00|停留2小时0分钟|" + Store.address(LAT, LNG) + "(GPS定位)", pop(track));
		// the last stop of an earlier day lasts until midnight
		tap(map, new LatLng(LAT + 500 / 111195.0, LNG));
		// From 10:00:00 to the end of the day counts as 13 hours 59 minutes.
		assertTrue(pop(track).startsWith("10:00:00|停留13小时59分钟|"));
		// seven days back at most
		for (int i = 0; i < 8; i++) {
			track.findViewById(R.id.preDayBtn).performClick();
		}
		assertFalse(track.findViewById(R.id.preDayBtn).isEnabled());
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 7 * 86400000L)),
				text(track, R.id.dateTv));
		TestApp.pump(1500); // the days' replies are in before the next test starts
	}

	/** Signs in with yesterday's three records and opens that day's stop list from the track. */
	static Activity stopList(String me) throws Exception {
		Store store = TestApp.server().store();
		account(store, me);
		yesterday(store, me, 8, 0);
		yesterday(store, me, 9, 100);
		yesterday(store, me, 10, 500);
		signIn(me);
		Activity track = TestApp.open(new Intent(app(), LocationTrackActivity.class));
		track.findViewById(R.id.preDayBtn).performClick();
		// With yesterday shown, rightBtn opens that day's stop list.
		track.findViewById(R.id.rightBtn).performClick();
		return TestApp.open(TestApp.nextStarted(2000));
	}

	@Test
	public void dayStopList() throws Exception {
		final Activity list = stopList("13955901031");
		final ListView lv = (ListView) list.findViewById(R.id.lv_trackList);
		until("first row's address", new Callable<Boolean>() {
			public Boolean call() {
				View row = lv.getChildAt(0);
				return row != null && ((TextView) row.findViewById(R.id.tv_address)).getText().length() > 0;
			}
		});
		// points more than 50 m apart are rows of their own
		assertEquals("位置统计共3条", text(list, R.id.newTitleTv));
		View row = lv.getChildAt(0);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_sort)).getText().toString());
		assertEquals("08:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		// Unlike the map, the list gives the 8:00 row its own 1-hour stay, ending when the 9:00
		// row begins.
		assertEquals("停留1小时0分钟", ((TextView) row.findViewById(R.id.tv_stay)).getText().toString());
		assertEquals("GPS定位", ((TextView) row.findViewById(R.id.tv_location_type)).getText().toString());
		assertEquals(Store.address(LAT, LNG), ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
		// two days back, two stops: once one row's address is in, that row's view reused (a scroll) for the
		// other row, whose lookup is not back yet, shows no address
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		for (int h = 8; h < 10; h++) {
			c.set(Calendar.HOUR_OF_DAY, h);
			// Records at 0.08° and 0.09° north of the base point, about 1,112 m apart, so they
			// make two rows.
			TestApp.server().store().addLocation("13955901031", LAT + h / 100.0, LNG, c.getTimeInMillis(), 61);
		}
		ListAdapter old = lv.getAdapter();
		list.findViewById(R.id.btn_preday).performClick();
		final int[] changed = {0};
		// Steps the looper one task at a time until the new day's adapter is set, at most 2000
		// steps. Pumping would also deliver the address lookups and skip the half-loaded state
		// this checks.
		for (int i = 0; i < 2000 && lv.getAdapter() == old; i++) {
			step();
		}
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		// Then stops at the first change, which is the first address coming in.
		for (int i = 0; i < 2000 && changed[0] == 0; i++) {
			step();
		}
		// Either row's address may arrive first. k is the row that has one.
		int k = address(lv.getAdapter().getView(0, null, lv)).length() > 0 ? 0 : 1;
		View reused = lv.getAdapter().getView(k, null, lv);
		assertTrue(address(reused).length() > 0);
		// Reusing that view for the row still waiting must clear the address, not show the other
		// row's.
		assertEquals("", address(lv.getAdapter().getView(1 - k, reused, lv)));
		// The first tap goes back to yesterday, the second to today.
		list.findViewById(R.id.btn_nextday).performClick();
		// today has no records: the empty text
		list.findViewById(R.id.btn_nextday).performClick();
		until("empty text", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.norecordTv).isShown();
			}
		});
		assertEquals("位置统计", text(list, R.id.newTitleTv));
	}

	/** Runs one task of the main looper, or waits a little for one. */
	static void step() throws InterruptedException {
		// Runs a single task, so the test can stop between the day's reply and its address
		// lookups. When the looper is idle it sleeps 5 ms to let background threads post.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		if (main.isIdle()) {
			Thread.sleep(5);
		} else {
			main.runOneTask();
		}
	}

	static String address(View row) {
		return ((TextView) row.findViewById(R.id.tv_address)).getText().toString();
	}

	@Test
	public void oneStopOnMap() throws Exception {
		Activity list = stopList("13955901041");
		final ListView lv = (ListView) list.findViewById(R.id.lv_trackList);
		until("rows", new Callable<Boolean>() {
			public Boolean call() {
				// Three rows: the stops at 0, 100 and 500 m.
				return lv.getChildCount() == 3;
			}
		});
		// Row 1 is the 9:00 record, 100 m north.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		final Activity one = TestApp.open(TestApp.nextStarted(2000));
		until("pop-up", new Callable<Boolean>() {
			public Boolean call() {
				return text(one, R.id.detailStrTv) != null;
			}
		});
		assertTrue(text(one, R.id.curTimeTv).endsWith(" 09:00:00"));
		assertEquals("停留1小时0分钟", text(one, R.id.timeTv));
		assertEquals(Store.address(LAT + 100 / 111195.0, LNG) + "(GPS定位)", text(one, R.id.detailStrTv));
		MapStatus s = ((MapView) one.findViewById(R.id.tracklist_mapView)).getMap().getMapStatus();
		assertEquals(LAT + 100 / 111195.0, s.target.latitude, 1e-6);
		// The single stop opens at zoom 16 exactly.
		assertEquals(16f, s.zoom, 0);
	}
}
