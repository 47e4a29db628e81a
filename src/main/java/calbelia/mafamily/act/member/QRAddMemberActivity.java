/*
 * Lets the user answer a scanned code by sending a membership request for the uid in the "adduid"
 * extra: role "2" from the addBaby view or role "1" from the addParent view, sent only when the
 * network check passes. Replies arrive through QRAddHandler, which initView registers with the
 * UDPSocket singleton and onDestroy unregisters. The handler and the activity share flag. The
 * first 80003 or 80005 message moves it from 5 to 6, and 80003 closes the screen only while it is
 * still 5.
 */
package calbelia.mafamily.act.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class QRAddMemberActivity extends BaseActivity implements
		View.OnClickListener {
	private UserModel userModel;
	private QRAddHandler addHandler;
	private String addUid;
	/**
	 * Starts at 5; the handler sets it to 6. After that, 80003 no longer calls finish, so a close
	 * after an 80005 error or a repeated 80003 is skipped.
	 */
	private int flag = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens later inside initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		PushAgent.getInstance(this).onAppStart();
		initView();
	}

	public void backOnClick(View v)
	{
		mActivity.finish();
	}
	
	private void initView() {
		Intent intent = getIntent();
		 // Precondition: the launching intent must carry extras, because getExtras() returns null
		 // without them and this line then throws.
		 addUid = intent.getExtras().getString("adduid");
		userModel = new UserModel(mActivity);
		addHandler = new QRAddHandler(this);
		// Registered before either button can send a request, so the reply reaches addHandler.
		UDPSocket.getInstance(mActivity).registerCallBackHandler(addHandler);
		setContentView(R.layout.act_codeadd_member);
		TextView titleTv = (TextView) findViewById(R.id.title).findViewById(
				R.id.newTitleTv);
		titleTv.setText(getResources().getString(R.string.code_title_text));
		LinearLayout addBaby = (LinearLayout) findViewById(R.id.addBaby);
		LinearLayout addParent = (LinearLayout) findViewById(R.id.addParent);
		addBaby.setOnClickListener(this);
		addParent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.addBaby:
			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(mActivity,
						getResources().getString(R.string.not_netconnect), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// The role code is the only difference between the two buttons. Both pass 5 as the
			// last argument.
			MySelfUtils.getInstance().sendRequest(QRAddMemberActivity.this,
					addUid, "2", 5);
			break;

		case R.id.addParent:
			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(mActivity,
						getResources().getString(R.string.not_netconnect), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			MySelfUtils.getInstance().sendRequest(QRAddMemberActivity.this,
					addUid, "1", 5);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops the socket from posting to this handler. Queued messages are
		// then dropped before the reference is cleared.
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(addHandler);
		addHandler.removeCallbacksAndMessages(null);
		addHandler = null;
	}
	
	
	public interface OnMemberChangeListener {
		public void onAddMember();
	}

	/**
	 * Held statically, so one listener is shared by every instance of this screen.
	 */
	private static OnMemberChangeListener onMemberChangeListener;

	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	public static void setOnMemberChangeListener(
			OnMemberChangeListener onMemberChangeListener) {
		QRAddMemberActivity.onMemberChangeListener = onMemberChangeListener;
	}
	
	
	/**
	 * Static, and it reaches the activity through a WeakReference so queued messages do not keep a
	 * closed screen alive. Messages that arrive after the activity is collected are ignored.
	 */
	static class QRAddHandler extends Handler {
		
		private WeakReference<QRAddMemberActivity> addReference;

		public QRAddHandler(QRAddMemberActivity activity) {
			addReference = new WeakReference<QRAddMemberActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QRAddMemberActivity activity = addReference.get();
			if(null != activity) {
				switch (msg.what) {
				// 80003 closes the screen once and then sets flag to 6.
				case 80003:
					if(activity.flag == 5){
					activity.finish();
					activity.flag = 6;
					}
					break;
				case 80005:
					// msg.obj is expected to be a String holding the error text, and the cast
					// fails otherwise.
					String err = (String) msg.obj;
					DialogUtil.showDialog(activity, "提示", err, null,
							false);
					activity.flag = 6;
					break;
				default:
					break;
				}
			}
		}
	}
}
