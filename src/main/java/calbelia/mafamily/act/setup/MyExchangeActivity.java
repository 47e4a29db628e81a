package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.adapter.MallGoodsAdapter;
import calbelia.mafamily.entity.GoodsListEntity;
import calbelia.mafamily.entity.MallGoodsEntity;
import calbelia.mafamily.utils.CoinMallUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;
import calbelia.mafamily.widgets.PullToRefreshView;

/**
 * 我的兑换
 *
 */
public class MyExchangeActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,android.view.View.OnClickListener{
	private PullToRefreshView pull_toRefresh_mychange;
	private ListView lv_mychange;
	private LinearLayout ll_mychange_null;
	private TextView tv_mychange_null;
	private List<GoodsListEntity> goodsList;
	/**
	 * Page index starting at 1. The reply for page 1 replaces goodsList, and later pages are
	 * appended to it.
	 */
	private int curPage = 1;
	private MallGoodsAdapter mAdaper;
	private MallGoodsEntity entity;
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * These flags tell the handler which pull indicator to close when a reply arrives.
	 */
	private boolean isHeaderRefreshing = false;
	private boolean isFooterRefreshing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_myexchanged);
		initView();
		initData();
	}

	private void initView() {
		TextView name=(TextView)findViewById(R.id.title).findViewById(R.id.newTitleTv);
		name.setText("我的兑换");
		lv_mychange = (ListView) findViewById(R.id.lv_mychange);
		lv_mychange.setDividerHeight(0);
		pull_toRefresh_mychange = (PullToRefreshView) findViewById(R.id.pull_toRefresh_mychange);
		pull_toRefresh_mychange.setOnHeaderRefreshListener(this);
		pull_toRefresh_mychange.setOnFooterRefreshListener(this);
		ll_mychange_null = (LinearLayout) findViewById(R.id.ll_mychange_null);
		tv_mychange_null = (TextView) findViewById(R.id.tv_mychange_null);
		tv_mychange_null.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_mychange_null:
			startActivity(new Intent(MyExchangeActivity.this, CoinMallActivity.class));
			MyExchangeActivity.this.finish();
			break;

		default:
			break;
		}
	}

	private void initData() {
		entity = new MallGoodsEntity();
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(this, "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT)
					.show();
			// No request is sent, so no reply will close the header indicator.
			pull_toRefresh_mychange.onHeaderRefreshComplete();
			isHeaderRefreshing = false;
		} else {
			// The page is reset to 1 so the EXCHANGED_OK reply replaces the list instead of appending to
			// it.
			curPage = 1;
			CoinMallUtils.getInstance().getExchangedGoods(1, mHandler);
		}
	}

	private void setData(List<GoodsListEntity> goods) {
		if (goods == null || goods.size() == 0) {
			ll_mychange_null.setVisibility(View.VISIBLE);
			// The prompt is 9 characters long. Characters 0 to 2 and 6 to 9 are near-black (0xE5
			// alpha), and characters 2 to 6 are opaque orange. The span ends must change if the
			// text changes.
			SpannableString text = new SpannableString("快去金币商城看看吧");
			text.setSpan(new ForegroundColorSpan(0xE5000000),
					0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(0xFFFF8B00),
					2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(0xE5000000),
					6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_mychange_null.setText(text);
			pull_toRefresh_mychange.setVisibility(View.GONE);
		} else {
			ll_mychange_null.setVisibility(View.GONE);
			pull_toRefresh_mychange.setVisibility(View.VISIBLE);
			mAdaper = new MallGoodsAdapter(MyExchangeActivity.this, goods, null,
					mHandler, false);
			lv_mychange.setAdapter(mAdaper);

		}
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);		 
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * EXCHANGED_OK carries a MallGoodsEntity page. EXCHANGED_ERROR closes any open refresh indicators
	 * and steps a failed next page back. EXCHANGED_EMPTY shows the empty-state prompt.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<MyExchangeActivity> mOuter;
		public MyHandler(MyExchangeActivity act) {
			mOuter = new WeakReference<MyExchangeActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyExchangeActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case CoinMallUtils.EXCHANGED_OK:
					outer.entity = (MallGoodsEntity) msg.obj;
					// On page 1 the list is replaced. On any other page the items are appended and
					// the footer indicator is closed.
					if (outer.curPage == 1) {
						if (outer.goodsList != null) {
							outer.goodsList.clear();
						}
						outer.goodsList = new ArrayList<GoodsListEntity>();
						outer.goodsList = outer.entity.getGoods();
					} else {
						outer.goodsList.addAll(outer.entity.getGoods());
						outer.pull_toRefresh_mychange.onFooterRefreshComplete();
						outer.isFooterRefreshing = false;
					}
					outer.setData(outer.goodsList);
					// The header flag is only set by onHeaderRefresh, so a plain first load leaves
					// it false and skips this step.
					if (outer.isHeaderRefreshing) {
						outer.pull_toRefresh_mychange.onHeaderRefreshComplete();
						outer.isHeaderRefreshing = false;
					}
					break;
				case CoinMallUtils.EXCHANGED_ERROR:
					if (outer.isHeaderRefreshing) {
						outer.pull_toRefresh_mychange.onHeaderRefreshComplete();
						outer.isHeaderRefreshing = false;
					}
					if (outer.isFooterRefreshing) {
						outer.pull_toRefresh_mychange.onFooterRefreshComplete();
						outer.isFooterRefreshing = false;
						outer.curPage--;// the failed page is asked for again on the next pull-up
					}
					break;
				case CoinMallUtils.EXCHANGED_EMPTY:
					outer.setData(null);
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The check runs after a 1000 ms delay so the footer indicator stays visible briefly.
		pull_toRefresh_mychange.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Paging stops when curPage equals the total_page value from the last EXCHANGED_OK reply.
				// In that case no request is sent and the footer closes right away.
				if (curPage == entity.getTotal_page()) {
					Toast.makeText(MyExchangeActivity.this, "没有更多数据", Toast.LENGTH_SHORT)
							.show();
					pull_toRefresh_mychange.onFooterRefreshComplete();
					isFooterRefreshing = false;
				} else {
					// The page counter advances before the request is sent. The handler clears
					// isFooterRefreshing on EXCHANGED_OK or EXCHANGED_ERROR, and the error steps the counter back.
					curPage++;
					CoinMallUtils.getInstance().getExchangedGoods(curPage,
							mHandler);
					isFooterRefreshing = true;
				}
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The flag must be set before initData so that the next EXCHANGED_OK or EXCHANGED_ERROR reply closes the header
		// indicator.
		isHeaderRefreshing = true;
		initData();
	}

}
