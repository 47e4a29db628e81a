package calbelia.mafamily.act.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.calbelia.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.BaiduLocationUtils;

/** Offline maps from settings: my city on top, download, pause, continue, view, delete, update; no network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

	/** Signs in with the phone in Beijing; the main service locates it. Returns the offline map screen. */
	static Activity openInBeijing(String phone) throws Exception {
		// The last known GPS fix is planted before sign-in, so the main service created below
		// finds a position in Beijing the first time it asks.
		LocationManager lm = (LocationManager) TrackTest.app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.92);
		l.setLongitude(116.41);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		TrackTest.signIn(phone);
		// The service is built from the intent that sign-in started, so it runs with that intent's
		// extras. It must exist before my city can be resolved.
		Robolectric.buildService(MainService.class, shadowOf(TrackTest.app()).getNextStartedService()).create();
		// The offline screen reads my city when it opens, so this waits until the location utility
		// reports it.
		TrackTest.until("my city", new Callable<Boolean>() {
			public Boolean call() {
				return "北京市".equals(BaiduLocationUtils.getInstance(TrackTest.app()).getMyCity());
			}
		});
		return TestApp.open(new Intent(TrackTest.app(), BMapOfflineActivity.class));
	}

	/**
	 * Reads only the first drawn row. It throws if no row has been drawn yet, which is why callers
	 * pump first.
	 */
	static String rowText(ListView list, int id) {
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void downloadMyCity() throws Exception {
		final Activity a = openInBeijing("13955902001");
		assertEquals("北京市", TrackTest.text(a, R.id.myCityNameTv));
		assertEquals("93.0M", TrackTest.text(a, R.id.mySizeTv));
		a.findViewById(R.id.myStatusTv).performClick();
		TestApp.pump(600);
		// the downloads tab: progress, pause, continue
		a.findViewById(R.id.downloadTv).performClick();
		final ListView downloads = (ListView) a.findViewById(R.id.downloadList);
		TestApp.pump(300);
		assertEquals("北京市", rowText(downloads, R.id.cityNameTv));
		assertEquals("暂停", rowText(downloads, R.id.statusTv));
		// The first tap pauses. The ratio must then stay the same over 600 ms, which shows the
		// download really stopped. The second tap resumes.
		downloads.getChildAt(0).findViewById(R.id.operatorLay).performClick();
		TestApp.pump(300);
		String ratio = rowText(downloads, R.id.ratioTv);
		assertEquals("继续", rowText(downloads, R.id.statusTv));
		TestApp.pump(600);
		assertEquals(ratio, rowText(downloads, R.id.ratioTv));
		downloads.getChildAt(0).findViewById(R.id.operatorLay).performClick();
		TrackTest.until("finished", new Callable<Boolean>() {
			public Boolean call() {
				return "安装成功".equals(rowText(downloads, R.id.operatorTv));
			}
		});
		assertEquals("100%", rowText(downloads, R.id.ratioTv));
		// back on the city list: the header and my city's row say so, and the list settles
		a.findViewById(R.id.citylistTv).performClick();
		TestApp.pump(500);
		assertEquals("安装成功", TrackTest.text(a, R.id.myOperatorTv));
		// downloading another city: the list is refreshed once per tap and per progress report, never by drawing
		// my finished city's row (which used to refresh the list again from inside the drawing)
		ExpandableListView cities = (ExpandableListView) a.findViewById(R.id.offlinemaplist);
		// Arrays, so the anonymous listeners can count. The list must refresh exactly once per
		// progress report plus once for the tap.
		final int[] refreshed = {0}, reports = {0};
		cities.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshed[0]++;
			}
		});
		// Counts the offline state reports from here on, to compare with the list's refreshes.
		new MKOfflineMap().init(new MKOfflineMapListener() {
			public void onGetOfflineMapState(int type, int cityID) {
				reports[0]++;
			}
		});
		// Row 3 of the city list, with position and id both 3, starts a second download.
		cities.performItemClick(cities.getChildAt(3), 3, 3);
		TrackTest.until("上海市 finished", new Callable<Boolean>() {
			public Boolean call() {
				MKOLUpdateElement e = new MKOfflineMap().getUpdateInfo(289);
				return e != null && e.ratio == 100;
			}
		});
		TestApp.pump(300);
		// One more refresh than reports, for the tap. Any refresh caused by drawing a row breaks
		// this equality.
		assertEquals(reports[0] + 1, refreshed[0]);
		assertEquals("北京市", TrackTest.text(a, R.id.myCityNameTv));
		// view, then delete
		a.findViewById(R.id.downloadTv).performClick();
		TestApp.pump(200);
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.lookupBtn).performClick();
		assertTrue(a.findViewById(R.id.mapView).isShown());
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.deleteBtn).performClick();
		TestApp.pump(200);
		// Footer views are left out, so only city rows are counted.
		assertEquals(1, downloads.getAdapter().getCount() - downloads.getFooterViewsCount());
		assertEquals("上海市", rowText(downloads, R.id.cityNameTv));
		a.findViewById(R.id.citylistTv).performClick();
		TestApp.pump(200);
		assertEquals("下载", TrackTest.text(a, R.id.myStatusTv));
		// update: a newer 上海市 package shows on its row; 更新 downloads it again with progress
		a.findViewById(R.id.downloadTv).performClick();
		MKOfflineMap.publishUpdate(289);
		TestApp.pump(200);
		assertEquals("有更新", rowText(downloads, R.id.operatorTv));
		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.updataBtn).performClick();
		TestApp.pump(600);
		assertEquals("暂停", rowText(downloads, R.id.statusTv));
		// Mid-update, the ratio must be strictly between 0 and 100. That shows the package is
		// downloading again and not just still marked finished.
		int r = Integer.parseInt(rowText(downloads, R.id.ratioTv).replace("%", ""));
		assertTrue(r > 0 && r < 100);
		TrackTest.until("updated", new Callable<Boolean>() {
			public Boolean call() {
				return "安装成功".equals(rowText(downloads, R.id.operatorTv));
			}
		});
		// A finished update clears the update flag.
		assertEquals(false, new MKOfflineMap().getUpdateInfo(289).update);
	}

	@Test
	public void noNetwork() throws Exception {
		Activity a = openInBeijing("13955902011");
		ConnectivityManager cm = (ConnectivityManager) TrackTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.myStatusTv).performClick();
		assertEquals("请您联网后重试", ShadowToast.getTextOfLatestToast());
		ExpandableListView cities = (ExpandableListView) a.findViewById(R.id.offlinemaplist);
		cities.performItemClick(cities.getChildAt(2), 2, 2);
		assertEquals("请您联网后重试", ShadowToast.getTextOfLatestToast());
		// With no network nothing is queued, so the offline map holds no update records at all:
		// null, not an empty list.
		assertEquals(null, new com.baidu.mapapi.map.offline.MKOfflineMap().getAllUpdateInfo());
	}
}
