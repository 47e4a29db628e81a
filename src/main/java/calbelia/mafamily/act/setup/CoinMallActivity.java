/*
 * Coin mall screen that shows the cached coin count and level, plus a paged goods list loaded
 * through CoinMallUtils. Pull-down reloads page 1 and pull-up requests the next page. Each
 * onResume and each header refresh calls initData, which asks for both the already-exchanged ids
 * and page 1. All replies arrive as messages on MyHandler, which replaces or appends to goodsList
 * and rebuilds the adapter through setData with the current ids. setData runs after both the goods
 * reply and the ids reply, so whichever arrives second completes the list. The two refreshing
 * flags record which pull indicator must be closed when a reply comes in.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;
import calbelia.mafamily.widgets.PullToRefreshView;

/**
 * 金币商城
 */
public class CoinMallActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

    private PullToRefreshView pull_toRefresh;
    private ListView lv_coinmall;//商品列表

    private MallGoodsAdapter mAdaper;

    /**
     * Latest page response. initData resets it to an empty entity before each request, so
     * onFooterRefresh always has an object to read the total page count from.
     */
    private MallGoodsEntity entity;
    /**
     * Ids of goods already exchanged. They stay null until CHANGED_ID arrives and are passed to
     * the adapter as they are.
     */
    private String[] ids;

    /**
     * Goods shown so far. It is null until the first GOODS_OK.
     */
    private List<GoodsListEntity> goodsList;

    private MyHandler mHandler = new MyHandler(this);

    /**
     * Page last requested. The handler treats 1 as "replace the list" and any other value as
     * "append".
     */
    private int curPage = 1;
    /**
     * These flags are set when a pull triggers a request and cleared when its reply closes the
     * matching indicator.
     */
    private boolean isHeaderRefreshing = false;
    private boolean isFooterRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get rid of the system default TITLE
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        PushAgent.getInstance(this).onAppStart();

        setContentView(R.layout.act_coinmall);

        initView();


    }


    private void initView() {

        // 标题
        TextView title = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        title.setText("金币商城");

        Button btn_coinmall_myexchange = (Button) findViewById(R.id.btn_coinmall_myexchange);//我的兑换
        btn_coinmall_myexchange.setOnClickListener(this);

        TextView tv_coinmall_coincounts = (TextView) findViewById(R.id.tv_coinmall_coincounts);
        TextView tv_coinmall_exp = (TextView) findViewById(R.id.tv_coinmall_exp);


        //数据不为空的情况下
        if (LevelEntityUtils.getInstance().getLevelEntity() != null) {
            // Read only in onCreate, so these values are not refreshed when the screen resumes.
            // "未知" is shown when no level data is cached.
            tv_coinmall_coincounts.setText(LevelEntityUtils.getInstance().getLevelEntity().getCoin() + "");
            tv_coinmall_exp.setText(" L v " + LevelEntityUtils.getInstance().getLevelEntity().getLevel() + " ");
        } else {
            tv_coinmall_coincounts.setText("未知");
            tv_coinmall_exp.setText("未知");
        }

        LinearLayout ll_coinmall_earncoin = (LinearLayout) findViewById(R.id.ll_coinmall_earncoin);//赚取更多金币
        ll_coinmall_earncoin.setOnClickListener(this);


        pull_toRefresh = (PullToRefreshView) findViewById(R.id.pull_toRefresh);
        pull_toRefresh.setOnHeaderRefreshListener(this);
        pull_toRefresh.setOnFooterRefreshListener(this);

        lv_coinmall = (ListView) findViewById(R.id.lv_coinmall);
        lv_coinmall.setDividerHeight(0);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_coinmall_myexchange:   //我的兑换
                startActivity(new Intent(this, MyExchangeActivity.class));
                break;
            case R.id.ll_coinmall_earncoin:   //赚取更多金币
                startActivity(new Intent(this, MyTaskActivity.class));
                // This screen closes after opening the task screen, so going back from there does
                // not return here. The exchange-records branch keeps it open.
                finish();
                break;

        }
    }

    //加载数据
    private void initData() {
        //无网络，无数据
        entity = new MallGoodsEntity();
        if (NetUtils.getInstance().netstate() == 0) {//没网
            Toast.makeText(CoinMallActivity.this, "网络异常，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            pull_toRefresh.onHeaderRefreshComplete();//没有请求，也就没有回复来收起下拉
        } else {
            //获取已经兑换的商品id，访问接口查询金币商城的商品
            CoinMallUtils.getInstance().getChangedId(mHandler);
            // Reset before the request so the GOODS_OK reply replaces the list instead of
            // appending to it.
            curPage = 1;
            CoinMallUtils.getInstance().getGoodsList(curPage, mHandler);
        }

    }


    private void setData(List<GoodsListEntity> goods, String[] ids) {
        Parcelable listState = lv_coinmall.onSaveInstanceState();//换了适配器后列表停在原来的位置，不跳回顶部
        // A new adapter is built on every update and receives mHandler.
        mAdaper = new MallGoodsAdapter(this, goods, ids, mHandler, true);
        lv_coinmall.setAdapter(mAdaper);
        lv_coinmall.onRestoreInstanceState(listState);
    }


    public void backOnClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every resume, so the list and exchanged ids are current after returning from
        // another screen.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Acts after a one-second delay.
        pull_toRefresh.postDelayed(new Runnable() {


            @Override
            public void run() {

                // Example: with total_page 3, curPage 3 shows "没有更多数据" and closes the footer,
                // while curPage 2 requests page 3. The footer flag is set only when a request is
                // actually sent.
                if (curPage == entity.getTotal_page()) {
                    Toast.makeText(CoinMallActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                    pull_toRefresh.onFooterRefreshComplete();
                    isFooterRefreshing = false;
                } else {
                    //访问接口查询金币商城的商品
                    curPage = curPage + 1;
                    CoinMallUtils.getInstance().getGoodsList(curPage, mHandler);
                    isFooterRefreshing = true;
                }

            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        //访问接口查询金币商城的商品
        initData();
        // Set after initData returns; replies come later through the handler, so they still see
        // it.
        isHeaderRefreshing = true;
    }

    static class MyHandler extends Handler {
        private final WeakReference<CoinMallActivity> mOuter;

        public MyHandler(CoinMallActivity act) {
            mOuter = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CoinMallActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case CoinMallUtils.GOODS_OK:
                         /* 成功则进行页面绘制 */
                        outer.entity = (MallGoodsEntity) msg.obj;
                        // For page 1 the previous list is emptied, and goodsList then becomes the
                        // list returned by entity.getGoods(); the new ArrayList is replaced
                        // straight away.
                        if (outer.curPage == 1) {//第一页面的时候  直接赋值
                            if (outer.goodsList != null) {
                                outer.goodsList.clear();
                            }
                            outer.goodsList = new ArrayList<GoodsListEntity>();
                            outer.goodsList = outer.entity.getGoods();
                        } else {//加载更多的时候
                            // Appends to the existing list, which needs page 1 to have loaded
                            // first. It also closes the footer indicator that triggered this
                            // request.
                            outer.goodsList.addAll(outer.entity.getGoods());
                            outer.pull_toRefresh.onFooterRefreshComplete();
                            outer.isFooterRefreshing = false;
                        }
                        outer.setData(outer.goodsList, outer.ids);

                        // The header indicator is closed only after the new data is on screen.
                        if (outer.isHeaderRefreshing) {

                            outer.pull_toRefresh.onHeaderRefreshComplete();
                            outer.isHeaderRefreshing = false;

                        }
                        break;
                    case CoinMallUtils.GOODS_ERROR: {
                        if (outer.isHeaderRefreshing) {
                            outer.pull_toRefresh.onHeaderRefreshComplete();
                            outer.isHeaderRefreshing = false;

                        }
                        // Example: if loading page 3 fails, curPage drops back to 2, so the next
                        // pull-up asks for page 3 again.
                        if (outer.isFooterRefreshing) {
                            outer.pull_toRefresh.onFooterRefreshComplete();
                            outer.isFooterRefreshing = false;
                            outer.curPage--;//这一页没有加载到，下次上拉还加载它
                        }
                        Toast.makeText(outer, "亲，数据错误，请重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The current list is left unchanged; only a pending header refresh is closed.
                    case CoinMallUtils.GOODS_EMPTY: {
                        if (outer.isHeaderRefreshing) {
                            outer.pull_toRefresh.onHeaderRefreshComplete();
                            outer.isHeaderRefreshing = false;
                        }
                        Toast.makeText(outer, "金币商城空了！！！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case CoinMallUtils.CHANGED_ID: {
                        //已兑换商品的id
                        outer.ids = (String[]) msg.obj;
                        // If the goods have not arrived yet, the later GOODS_OK applies these ids
                        // through setData.
                        if (outer.goodsList != null) {
                            outer.setData(outer.goodsList, outer.ids);
                        }

                        break;
                    }
                    case CoinMallUtils.EXCHANGE_ERROR: {
                        Toast.makeText(outer, "" + msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case CoinMallUtils.EXCHANGE_OK: {
                        CharSequence result = (CharSequence) msg.obj;
                        // Opens the result screen only when there is non-empty result text, which
                        // is passed as the "msg" extra.
                        if (!TextUtils.isEmpty(result)) {//跳转到兑换结果界面
                            Intent intent = new Intent(outer, ChangedResultsActivity.class);
                            intent.putExtra("msg", "" + result);
                            outer.startActivity(intent);
                        }

                        break;
                    }

                }
            }
        }
    }
}
