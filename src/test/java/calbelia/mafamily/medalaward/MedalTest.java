package calbelia.mafamily.medalaward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.TestApp;
import calbelia.mafamily.act.setup.MyMedalActivity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.SPUtils;
import com.calbelia.love.R;
import standin.server.Store;

/** Medal won (the animated panel) and my medals. */
@RunWith(RobolectricTestRunner.class)
public class MedalTest {

	/** A surface whose canvas keeps the texts drawn on it. */
	static class Holder implements SurfaceHolder {
		/**
		 * Guarded by its own lock because the panel draws from another thread while the test
		 * reads.
		 */
		final List<String> drawn = new ArrayList<String>();
		/**
		 * 480×800, the same as getSurfaceFrame and the sizes passed to surfaceChanged; taps are
		 * worked out from these.
		 */
		final Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

		public Canvas lockCanvas(Rect r) {
			// A new canvas on the same bitmap for each lock; only drawText is recorded, and other
			// drawing still reaches the bitmap.
			return new Canvas(bmp) {
				@Override
				public void drawText(String t, float x, float y, Paint p) {
					synchronized (drawn) {
						drawn.add(t);
					}
				}
			};
		}
		public Canvas lockCanvas() { return lockCanvas(null); }
		public void unlockCanvasAndPost(Canvas c) { }
		public void addCallback(Callback c) { }
		public void removeCallback(Callback c) { }
		public boolean isCreating() { return false; }
		public void setType(int t) { }
		public void setFixedSize(int w, int h) { }
		public void setSizeFromLayout() { }
		public void setFormat(int f) { }
		public void setKeepScreenOn(boolean b) { }
		public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
		public Surface getSurface() { return null; }
		boolean has(String t) { synchronized (drawn) { return drawn.contains(t); } }
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Same down time, with the up 50 ms later: one short press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Signs in with enough experience for the bronze medal; returns the panel the main screen opened. */
	static Activity medalWon(String phone) throws Exception {
		TestApp.server().store().account(phone);
		Intent main = TestApp.phoneLogin(phone);
		// Points are set after login but before the main screen opens, so its check sees 100 and
		// awards bronze.
		TestApp.server().store().account(phone).points = 100;
		TestApp.open(main);
		Intent i = null;
		// Other activities may start first; skip them for up to 100 tries of 50 ms until the medal
		// panel appears.
		for (int n = 0; n < 100 && (i == null || !i.getComponent().getClassName().equals(MedalGotIndicateActivity.class.getName())); n++) {
			i = TestApp.nextStarted(50);
		}
		// Type 0 is the bronze medal.
		assertEquals(0, i.getIntExtra("got_medal_type", -1));
		return TestApp.open(i);
	}

	/** The panel plays its sound, types its caption, shows its buttons; "去领取" opens my medals, "不,谢谢" closes. */
	@Test
	public void medalWon() throws Exception {
		Activity a = medalWon("13911100031");
		MedalPanelContainer panel = (MedalPanelContainer) a.findViewById(R.id.sfPanel);
		Holder h = new Holder();
		// No real surface is created, so the callbacks are called by hand with the holder's
		// 480×800 size.
		panel.surfaceCreated(h);
		panel.surfaceChanged(h, 0, 480, 800);
		// The caption is typed out over time; the last button label showing means everything has
		// been drawn.
		for (int n = 0; n < 100 && !h.has("去领取"); n++) {
			TestApp.pump(50);
		}
		// The partial strings are checked as well, because the caption appears piece by piece.
		for (String t : new String[] {"恭", "恭喜", "恭喜您!", "获得", "铜", "勋章", "去领取", "不,谢谢"}) {
			assertTrue(t + " in " + h.drawn, h.has(t));
		}
		// The load is completed by hand; the sound plays only after the load callback.
		shadowOf(panel.m_SoundPool).notifyResourceLoaded(R.raw.welcomedesc5, true);
		assertTrue(shadowOf(panel.m_SoundPool).wasResourcePlayed(R.raw.welcomedesc5));

		// (240, 712): the horizontal centre, at 0.89 of the height, where "去领取" is.
		tap(panel, 240, 800 * 0.89f);
		TestApp.pump(300);
		assertEquals(MyMedalActivity.class.getName(), TestApp.nextStarted(1000).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(SPUtils.getMedalPagePop());
		panel.surfaceDestroyed(h);

		a = TestApp.open(new Intent(a, MedalGotIndicateActivity.class));
		panel = (MedalPanelContainer) a.findViewById(R.id.sfPanel);
		panel.surfaceCreated(h);
		panel.surfaceChanged(h, 0, 480, 800);
		// Gives the panel time to draw its buttons before the tap.
		TestApp.pump(1500);
		// (48, 32): near the top-left corner, where "不,谢谢" is.
		tap(panel, 480 * 0.1f, 800 * 0.04f);
		TestApp.pump(300);
		assertTrue(a.isFinishing());
		// Closing opens nothing else.
		assertNull(TestApp.nextStarted(200));
		panel.surfaceDestroyed(h);
	}

	/** My medals: owned or not with names and details; the reward is claimed once. */
	@Test
	public void myMedals() throws Exception {
		String phone = "13911100032";
		medalWon(phone);
		Activity a = TestApp.open(new Intent().setClassName("com.calbelia.love", MyMedalActivity.class.getName()));
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.medallist);
		assertEquals(4, lv.getExpandableListAdapter().getGroupCount());
		View bronze = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
		assertEquals("铜勋章", ((TextView) bronze.findViewById(R.id.medalNameTv)).getText().toString());
		assertEquals(View.VISIBLE, bronze.findViewById(R.id.getMedalTv).getVisibility());
		View silver = lv.getExpandableListAdapter().getGroupView(1, false, null, lv);
		assertEquals("未拥有", ((TextView) silver.findViewById(R.id.medalStatusTv)).getText().toString());
		// a row that showed bronze's "领取", reused for silver (no award)
		View reused = lv.getExpandableListAdapter().getGroupView(1, false, lv.getExpandableListAdapter().getGroupView(0, false, null, lv), lv);
		assertEquals(View.GONE, reused.findViewById(R.id.getMedalTv).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.medalStatusTv).getVisibility());
		View detail = lv.getExpandableListAdapter().getChildView(1, 0, true, null, lv);
		assertEquals(a.getResources().getStringArray(R.array.medal_details)[1],
				((TextView) detail.findViewById(R.id.medalDetailTv)).getText().toString());

		// The level entity object is replaced when the claim's reply arrives, and the wait
		// compares identity to see that.
		Object before = LevelEntityUtils.getInstance().getLevelEntity();
		bronze.findViewById(R.id.getMedalTv).performClick();
		for (int n = 0; n < 100 && LevelEntityUtils.getInstance().getLevelEntity() == before; n++) {
			TestApp.pump(50);
		}
		TestApp.pump(100);
		bronze = lv.getExpandableListAdapter().getGroupView(0, false, null, lv);
		assertEquals("x1", ((TextView) bronze.findViewById(R.id.medalNumTv)).getText().toString());
		assertEquals("已拥有", ((TextView) bronze.findViewById(R.id.medalStatusTv)).getText().toString());
		assertEquals(View.VISIBLE, bronze.findViewById(R.id.medalStatusTv).getVisibility());
		Store.Account acc = TestApp.server().store().account(phone);
		assertEquals(1, acc.medals[0]);
		assertFalse(LevelEntityUtils.getInstance().hasMedalAward());
		// A second claim sent straight to the server must not add another bronze medal.
		calbelia.mafamily.utils.MyTaskUtils.getInstance().doRecReward2Server(a, "medal", 1, null, null, null);
		TestApp.pump(800);
		assertEquals(1, acc.medals[0]);
	}
}
