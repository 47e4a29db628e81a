/*
 * Lists the user's medals in an expandable list, built from the level data held in
 * LevelEntityUtils. initData builds a fresh adapter from that data. It runs once in onCreate and
 * again each time MyHandler receives GET_INFO_OK. The handler is also handed to the adapter, so
 * messages sent through it reach the same handler.
 */
package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import calbelia.mafamily.adapter.MedalListAdapter;
import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class MyMedalActivity extends BaseActivity{
	private View title;
	private TextView titleTv;
	private ExpandableListView medalLv;
	private MedalListAdapter adapter;
	private MyHandler mHandler=new MyHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		setContentView(R.layout.act_my_medal);
		initView();
		initData();
	}

	private void initView(){
		title= findViewById(R.id.title);
		titleTv=(TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("我的勋章");
		medalLv=(ExpandableListView) findViewById(R.id.medallist);

		
	}
	
	private void initData(){
		// No request is made here, so the list is only as current as the LevelEntityUtils data at
		// the moment of the call.
		ArrayList<MedalEntity> medals=LevelEntityUtils.getInstance().getLevelEntity().getMedals();
		adapter=new MedalListAdapter(mActivity, medals,mHandler);
		medalLv.setAdapter(adapter);
	}
	
	public void backOnClick(View view){
		mActivity.finish();
	}

	static class MyHandler extends Handler {
		private final WeakReference<MyMedalActivity>	mOuter;
		public MyHandler(MyMedalActivity act) {
			mOuter = new WeakReference<MyMedalActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyMedalActivity outer = mOuter.get();
			if (outer == null) {
				return;
			}

			switch (msg.what) {
			case MyTaskUtils.GET_INFO_OK:
				// Rebuilds the adapter from the held level data instead of reading anything from
				// the message.
				outer.initData();
				break;
			default:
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
