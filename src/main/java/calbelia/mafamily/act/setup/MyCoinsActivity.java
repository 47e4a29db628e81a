/*
 * Shows the current user's coin balance, level and coin log. onCreate builds the views and fills
 * the name, avatar, balance and level from data that is already held locally. It then asks
 * MyTaskUtils for the log, passing the handler. The log arrives later as a message on MyHandler,
 * which binds it to the list through setData. Until that reply comes, or if the reply is empty,
 * the list has no adapter.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.CoinsLogAdapter;
import calbelia.mafamily.entity.CoinLogEntity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的金币
 */
public class MyCoinsActivity extends BaseActivity{
	private MyHandler handler=new MyHandler(this);
	private TextView titleTv;
	private View title;
	private View userInfo;
	private TextView nameTv;
	private TextView levelTv;
	private TextView coinsNumTv;
	private ImageView headIv;
	private ListView recLv;
	private CoinsLogAdapter adapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_coins);
		initView();
		// The log is not returned by this call; it comes back as a GET_INFO_OK message to
		// MyHandler.
		MyTaskUtils.getInstance().getCoinLog(handler);
	}
	
	public void backOnClick(View v){
		mActivity.finish();
	}
	
	private void initView(){
		title=findViewById(R.id.title);//找到title布局
		titleTv= (TextView) title.findViewById(R.id.newTitleTv);//找到布局中的TextView
		titleTv.setText("我的金币");
		
		userInfo=findViewById(R.id.userinfo);//找到userInfo布局
		nameTv=(TextView) userInfo.findViewById(R.id.nameTv);
		levelTv=(TextView) userInfo.findViewById(R.id.levelTv);
		coinsNumTv=(TextView) userInfo.findViewById(R.id.coinsNumTv);
		headIv=(ImageView) userInfo.findViewById(R.id.headIv);
		
		nameTv.setText(FS.getInstance().self().getNickname());
		FS.getInstance().loadIcon(mActivity, headIv, SPUtils.getUID(), 0);
		
		recLv=(ListView) findViewById(R.id.recordList);
		
		//把LevelEntityUtils类中的LevelEntity类的数据取出来
		coinsNumTv.setText(LevelEntityUtils.getInstance().getCoinStr());
		levelTv.setText(LevelEntityUtils.getInstance().getLevelStr());
		/**
		 * 赚金币
		 */
		LinearLayout ll_mycoin_earncoin = (LinearLayout) findViewById(R.id.ll_mycoin_earncoin);
		ll_mycoin_earncoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCoinsActivity.this,MyTaskActivity.class));
				// The coin screen closes as soon as the task screen starts, so Back from the task
				// screen skips this page.
				MyCoinsActivity.this.finish();
			}
		});
	}
	/**
	 * 显示数据
	 * @param CoinLogList
	 */
	private void  setData(ArrayList<CoinLogEntity> CoinLogList){
		// Each delivered list gets a new adapter, which replaces any earlier one instead of
		// appending to it.
		adapter=new CoinsLogAdapter(mActivity, CoinLogList);
		recLv.setAdapter(adapter);
	}
	
	static class MyHandler extends Handler{
		/**
		 * The activity is held only weakly, so a reply that lands after the screen is gone does
		 * not keep it alive.
		 */
		private final WeakReference<MyCoinsActivity>	mOuter;
		public MyHandler(MyCoinsActivity act) {
			mOuter = new WeakReference<MyCoinsActivity>(act);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			MyCoinsActivity outer = mOuter.get();
			// The reference is null once the activity has been collected, and the message is then
			// ignored.
			if (outer == null) {
				return;
			}
			switch(msg.what){
			
			case MyTaskUtils.GET_INFO_OK:
				ArrayList<CoinLogEntity> CoinLogList=(ArrayList<CoinLogEntity>) msg.obj;
				// A null or empty log leaves the list as it was, and no empty-state view is shown.
				if(CoinLogList!=null&&CoinLogList.size()>0){
					outer.setData(CoinLogList);
				}
				break;
			
			}
		}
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
}
