/*
 * Full-screen reply to an invitation the user sent. It takes the last entry of FS's invitation
 * list, shows "number + 同意/拒绝 + 了您的邀请", and acknowledges the reply with sendReviewInvitation.
 * mHandler is registered with the UDPSocket singleton, and then the family member list is
 * requested. When that list arrives, FS's member cache and the user table are rebuilt and any
 * registered listener is told to refresh. Both buttons close the screen.
 */
package calbelia.mafamily.act.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class ReviewInvitationActivity extends BaseActivity {
	
	/**
	 * Set by initData from the last invitation entry. IRead is the display word, not the raw flag.
	 */
	String invitTel, IRead, invitUid, invitFid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_review_invitation);
		// Must precede initView, which builds the text from these fields and sends the
		// acknowledgement with them.
		initData();
		initView();
		UDPSocket.getInstance(mActivity).registerCallBackHandler(mHandler);
		// Sent after mHandler is registered, so the FAMILY_MEMBER_LIST reply is received and written to the
		// user table.
		UDPSocket.getInstance(mActivity).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
	}

	
	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
		titleTv.setText("邀请回复");
		TextView descTv = (TextView) findViewById(R.id.descTv);
		// With an empty invitation list, both fields stay null, and this shows "nullnull了您的邀请".
		descTv.setText(invitTel + IRead + "了您的邀请");
		UDPSocket.getInstance(mActivity).sendReviewInvitation(invitFid, invitUid);
	}
	
	private void initData() {
		List<Map<String, String>> inviteList = FS.getInstance().getInvitationList();
		// The loop overwrites the fields on each pass, so only the last entry is used. A missing
		// "IRole" or "IRead" key makes the equals calls throw.
		for(Map<String,String>mapIn:inviteList){
			if(mapIn.get("IRole").equals("2")){
				
			}
			invitFid = mapIn.get("IFID");
			invitUid = mapIn.get("IUID");
			invitTel = mapIn.get("ITelNO");
			// Any value other than "1" is treated as a refusal.
			if(mapIn.get("IRead").equals("1")){
				IRead = "同意";
			}else
				IRead = "拒绝";
		}
	}


	/**
	 * Unregisters before clearing the queue, so no new member list is posted after close.
	 */
	protected void onDestroy() {
		super.onDestroy();
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(mHandler);
		mHandler.removeCallbacksAndMessages(null);
		mActivity.finish();
	};
	
	public void okOnClick(View v){
		// Both buttons set MainService.reviewInvitationShowing to true before closing. The dialog variant of this
		// screen sets it to false.
		MainService.reviewInvitationShowing = true;
		mActivity.finish();
	}
	
	public void backOnClick(View v) {
		MainService.reviewInvitationShowing = true;
		mActivity.finish();
	}
	
	public interface OnMemberChangeListener{
		public void onChangeMember();
	}
	/**
	 * Static and shared by every instance. mHandler calls it after each table rebuild.
	 */
	private static OnMemberChangeListener onMemberChangeListener;

	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	public static void setOnMemberChangeListener(OnMemberChangeListener onMemberChangeListener) {
		ReviewInvitationActivity.onMemberChangeListener = onMemberChangeListener;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);   // 友盟统计应用相关
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);   // 友盟统计应用相关
	}
	/**
	 * On FAMILY_MEMBER_LIST, replaces FS.mMemberAll and rebuilds the user table by deleting and then inserting,
	 * then notifies a registered listener.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainService.FAMILY_MEMBER_LIST:
				// The cast is unchecked, so msg.obj must be a List of UserInfoEntity.
				FS.getInstance().mMemberAll = (List<UserInfoEntity>)msg.obj; 
				UserModel userModel = new UserModel(FS.getInstance());
				// Delete-then-insert leaves the table matching the received list exactly.
				userModel.deleteUserInfoTable();
				userModel.insertMemberAll(FS.getInstance().mMemberAll);
				FS.getInstance().updateDBData();
				//如果当前的设备成员界面是打开的，就用此方法涮新下当前的成员界面数据
				if(onMemberChangeListener != null){
					onMemberChangeListener.onChangeMember();
				}
				break;
			default:
				break;
			}
		}
	};
   
}
