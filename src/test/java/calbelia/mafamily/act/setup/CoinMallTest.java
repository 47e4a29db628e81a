package calbelia.mafamily.act.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import calbelia.mafamily.TestApp;
import com.calbelia.love.R;
import standin.server.Store;

/** The coin mall, physical goods, my exchanges. */
@RunWith(RobolectricTestRunner.class)
public class CoinMallTest {

	/**
	 * Throws ClassCastException when the id is not a TextView, and NullPointerException when the
	 * view has no such id.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Drags vertically at x = 50 from y = from to y = to, in ten moves 10 ms apart, with the
	 * release at +200 ms. For example, 200 → 20 moves through 182, 164, … 20, which the pull
	 * layout reads as a pull-up.
	 */
	static void drag(View v, int from, int to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Multiplying before dividing keeps the steps even. (to − from) / 10 * i would drop
			// the remainder whenever the span is not a multiple of 10.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Row i of the mall's list as bound now. */
	static View row(Activity mall, int i) {
		ListView lv = (ListView) mall.findViewById(R.id.lv_coinmall);
		// A null convertView makes the adapter build a fresh row from its data as it is now, even
		// for rows scrolled off screen. It is not the child the ListView shows.
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Kept as a controller so tests can pause and resume the mall to make it fetch again.
	 */
	static ActivityController<CoinMallActivity> mall;

	/** Signs in with coins and experience, then 个人中心 → "金币商城" in its grid. */
	static Activity openMall(String phone, int coin, int points) throws Exception {
		Store st = TestApp.server().store();
		// Seeds only while the store holds fewer than 12 goods, so opening the mall again in the
		// same run does not add them twice. Each seeded good costs 10 coins.
		if (st.goods.size() < 12) {
			for (int id = 100; id < 108; id++) {
				st.addGoods(id, "购物券" + id, 10, 1, 5, false);
			}
			// 108 is the only seeded good with the last flag set. physicalGoodsAndMyExchanges
			// expects it at row 11, where it opens the receipt form.
			st.addGoods(108, "定制雨伞", 10, 1, 5, true);
		}
		Intent main = TestApp.phoneLogin(phone);
		// Set before the main screen opens, so the first fetches see these coins and points.
		st.account(phone).coin = coin;
		st.account(phone).points = points;
		TestApp.open(main);
		TestApp.pump(500);
		// Drains every intent started so far, so the next nextStarted returns the mall's intent.
		while (TestApp.nextStarted(0) != null) {
		}
		Activity center = TestApp.open(new Intent().setClassName("com.calbelia.love", MyCenterActivityNew.class.getName()));
		TestApp.pump(800);
		GridView gv = (GridView) center.findViewById(R.id.gv_mycenter);
		// Guards the position clicked next: item 4 must be the mall.
		assertEquals("金币商城", ((java.util.Map<?, ?>) gv.getAdapter().getItem(4)).get("itemText"));
		gv.performItemClick(null, 4, 4);
		Intent i = TestApp.nextStarted(1000);
		// Built through a controller, not TestApp.open, so mall.pause().resume() can trigger a
		// refresh later.
		mall = Robolectric.buildActivity(CoinMallActivity.class, i).setup();
		Activity a = mall.get();
		// Waits at most 100 × 50 ms = 5 s for the first page to arrive.
		for (int n = 0; n < 100 && ((ListView) a.findViewById(R.id.lv_coinmall)).getAdapter() == null; n++) {
			TestApp.pump(50);
		}
		TestApp.pump(300);
		return a;
	}

	/** Goods by page with pictures, pull-down and pull-up (a failed page is asked for again, offline pull-down ends); a virtual good exchanged at once shows so. */
	@Test
	public void coinMall() throws Exception {
		Activity a = openMall("13911100021", 700, 150);
		assertEquals("700", text(a.getWindow().getDecorView(), R.id.tv_coinmall_coincounts));
		ListView lv = (ListView) a.findViewById(R.id.lv_coinmall);
		// The first page holds 10 goods.
		assertEquals(10, lv.getCount());
		View r = row(a, 1);
		assertEquals("爱奇艺会员月卡|600金币|Lv2|兑换", text(r, R.id.tv_goods_title) + "|" + text(r, R.id.tv_goods_price) + "|"
				+ text(r, R.id.tv_goods_exp) + "|" + text(r, R.id.btn_goods_exchange));
		// Uses the on-screen child, not row(), because the picture loads into the ImageView that
		// is actually shown.
		ImageView icon = (ImageView) lv.getChildAt(0).findViewById(R.id.iv_coinmall_goodsicon);
		for (int n = 0; n < 100 && !(icon.getDrawable() instanceof BitmapDrawable); n++) {
			TestApp.pump(50);
		}
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);

		ViewGroup pull = (ViewGroup) a.findViewById(R.id.pull_toRefresh);
		// the connection drops while page 2 loads; the next pull-up asks for page 2 again
		String port = System.getProperty("http.proxyPort");
		// A proxy on port 1 makes the page request fail. The old port is put back right after, so
		// the retry succeeds. System.setProperty throws NullPointerException if http.proxyPort was
		// unset.
		System.setProperty("http.proxyPort", "1");
		// The drag below counts as a pull-up only once the list is scrolled to its last row.
		lv.setSelection(lv.getCount() - 1);
		TestApp.pump(200);
		drag(pull, 200, 20);
		TestApp.pump(2500);
		System.setProperty("http.proxyPort", port);
		assertEquals("亲，数据错误，请重试", ShadowToast.getTextOfLatestToast());
		lv.setSelection(lv.getCount() - 1);
		TestApp.pump(200);
		drag(pull, 200, 20);
		TestApp.pump(2500);
		// 10 + 2 = 12: page 2 is loaded once, not appended twice.
		assertEquals(12, lv.getCount());
		assertTrue("the list stays where it was", lv.getFirstVisiblePosition() > 0);
		lv.setSelection(lv.getCount() - 1);
		TestApp.pump(200);
		drag(pull, 200, 20);
		TestApp.pump(1500);
		// A third pull-up finds no page 3.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		lv.setSelection(0);
		TestApp.pump(200);
		// A pull-down from the top reloads page 1 only, so the count drops back to 10.
		drag(pull, 20, 240);
		TestApp.pump(1000);
		assertEquals(10, lv.getCount());
		// pulled down with no network: the header's spinner goes away
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself offline. The old info is restored after
		// the drag.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(pull, 20, 240);
		TestApp.pump(300);
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals("网络异常，请检查您的网络设置", ShadowToast.getTextOfLatestToast());
		// Relies on the header being the pull layout's first child and its spinner being the
		// header's first child.
		assertEquals(View.GONE, ((ViewGroup) pull.getChildAt(0)).getChildAt(0).getVisibility());

		row(a, 1).findViewById(R.id.btn_goods_exchange).performClick();
		Intent i = TestApp.nextStarted(2000);
		assertEquals(ChangedResultsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("兑换成功", text(TestApp.open(i).getWindow().getDecorView(), R.id.tv_change_results));
		// 700 − 600 = 100 coins after exchanging row 1.
		assertEquals(100, TestApp.server().store().account("13911100021").coin);
		mall.pause().resume();
		TestApp.pump(1000);
		final int[] changed = {0};
		// Registered after the refresh, so any rebind caused by binding the exchanged row below
		// increments the counter.
		lv.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		assertEquals("已兑换", text(row(a, 1), R.id.btn_goods_exchange));
		assertEquals("binding an exchanged row must not rebind the list", 0, changed[0]);
		assertEquals("49件", text(row(a, 1), R.id.tv_goods_extra));
	}

	/** Refusals: not enough coins, level too low; the server refuses a second exchange of the same good. */
	@Test
	public void exchangeRules() throws Exception {
		Activity a = openMall("13911100022", 1200, 0);
		// Two clicks before any pump: both requests go out, and the server refuses the second.
		row(a, 0).findViewById(R.id.btn_goods_exchange).performClick();
		row(a, 0).findViewById(R.id.btn_goods_exchange).performClick();
		TestApp.pump(800);
		assertEquals("您已兑换过此商品", ShadowToast.getTextOfLatestToast());
		// 1200 → 200, so exactly one exchange of row 0 went through.
		assertEquals(200, TestApp.server().store().account("13911100022").coin);
		while (TestApp.nextStarted(0) != null) {
		}
		// The refusal toasts appear without pumping, so the coin check happens before any request
		// is sent.
		row(a, 2).findViewById(R.id.btn_goods_exchange).performClick();
		assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast());
		row(a, 1).findViewById(R.id.btn_goods_exchange).performClick();
		assertEquals("金币余额不足", ShadowToast.getTextOfLatestToast());
		// Raised at the server only; pause/resume makes the mall fetch the new balance.
		TestApp.server().store().account("13911100022").coin = 5000;
		mall.pause().resume();
		TestApp.pump(1000);
		calbelia.mafamily.utils.MyTaskUtils.getInstance().IntegralLevelInfo(null);
		TestApp.pump(800);
		row(a, 1).findViewById(R.id.btn_goods_exchange).performClick();
		assertEquals("经验等级不足，需达到Lv2等级", ShadowToast.getTextOfLatestToast());
		TestApp.pump(500);
		// A level refusal starts no result page and leaves the coins untouched.
		assertNull(TestApp.nextStarted(0));
		assertEquals(5000, TestApp.server().store().account("13911100022").coin);
	}

	/** Physical goods need the whole address, then the result page; my exchanges show voucher and courier numbers. */
	@Test
	public void physicalGoodsAndMyExchanges() throws Exception {
		Activity a = openMall("13911100023", 100, 0);
		a.findViewById(R.id.btn_coinmall_myexchange).performClick();
		Activity ex = TestApp.open(TestApp.nextStarted(1000));
		TestApp.pump(1000);
		// With no exchanges, the empty state shows, and its text leads back to the mall.
		assertEquals(View.VISIBLE, ex.findViewById(R.id.ll_mychange_null).getVisibility());
		ex.findViewById(R.id.tv_mychange_null).performClick();
		assertEquals(CoinMallActivity.class.getName(), TestApp.nextStarted(1000).getComponent().getClassName());

		// Exchanges a seeded voucher, so My exchanges later holds two records.
		row(a, 3).findViewById(R.id.btn_goods_exchange).performClick();
		TestApp.pump(800);
		ListView lv = (ListView) a.findViewById(R.id.lv_coinmall);
		lv.setSelection(lv.getCount() - 1);
		TestApp.pump(200);
		// Pull-up loads page 2, where good 108 sits at row 11.
		drag(a.findViewById(R.id.pull_toRefresh), 200, 20);
		TestApp.pump(2500);
		// Drops the voucher's result-page intent so the next one read is the receipt form.
		while (TestApp.nextStarted(0) != null) {
		}
		row(a, 11).findViewById(R.id.btn_goods_exchange).performClick();
		Intent i = TestApp.nextStarted(1000);
		assertEquals("108", i.getStringExtra("goodsId"));
		Activity rec = TestApp.open(i);
		((EditText) rec.findViewById(R.id.et_receipt_address)).setText("北京市海淀区");
		((EditText) rec.findViewById(R.id.et_receipt_linkman)).setText("张三");
		// Address and contact are filled but the phone is empty, so the form refuses.
		rec.findViewById(R.id.btn_receipt_commit).performClick();
		assertEquals("请完善您的收货人信息！", ShadowToast.getTextOfLatestToast());
		((EditText) rec.findViewById(R.id.et_receipt_tel)).setText("13800000000");
		rec.findViewById(R.id.btn_receipt_commit).performClick();
		i = TestApp.nextStarted(2000);
		assertEquals(ChangedResultsActivity.class.getName(), i.getComponent().getClassName());
		// The receipt form finishes itself once it hands over to the result page.
		assertTrue(rec.isFinishing());
		// 100 − 10 (voucher) − 10 (good 108) = 80.
		assertEquals(80, TestApp.server().store().account("13911100023").coin);

		ex = TestApp.open(new Intent(a, MyExchangeActivity.class));
		ListView el = (ListView) ex.findViewById(R.id.lv_mychange);
		for (int n = 0; n < 100 && el.getAdapter() == null; n++) {
			TestApp.pump(50);
		}
		assertEquals(2, el.getCount());
		// Row 0 is the voucher with its number; row 1 is the physical good with courier and
		// tracking number.
		String voucher = text(el.getAdapter().getView(0, null, el), R.id.tv_goods_instru);
		String post = text(el.getAdapter().getView(1, null, el), R.id.tv_goods_instru);
		assertTrue(voucher, voucher.matches("说明：购物券100\n券号：\\w+"));
		assertTrue(post, post.matches("快递：\\S+\n快递单号：\\w+"));
	}
}
