/*
 * Dialog version of the invitation reply. It reads the last invitation entry, shows whether the
 * invitee joined or refused, and acknowledges the reply with sendReviewInvitation. On agreement it
 * also records the number and uploads the click data. A WeakReference-held handler is registered
 * with the UDPSocket singleton, and getMembersUID is called on it. GET_MEMBERS replaces only the
 * in-memory member list. FAMILY_MEMBER_LIST rebuilds the user table as well and then asks for
 * member UIDs again, so a GET_MEMBERS follows. Both cases notify the static listener, and
 * onDestroy unregisters and clears the handler.
 */
package calbelia.mafamily.act.member;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class ReviewInvitationDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set by initData from the last invitation entry.
	 */
	private String invitTel, IRead, invitUid, invitFid;
	private ReviewInvitationHandler invitationHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_invitationdlg);
		initData();
		initView();
		// Created after initView, so the handler exists only once the acknowledgement has been
		// sent.
		invitationHandler = new ReviewInvitationHandler(this);
		UDPSocket.getInstance(mActivity).registerCallBackHandler(invitationHandler);
		// The member reply is delivered to invitationHandler as GET_MEMBERS.
		MemberListUtils.getInstance().getMembersUID(this, invitationHandler);
	}

	private void initView() {
		TextView dlg_title = (TextView) findViewById(R.id.dlg_title);
		TextView dlg_content = (TextView) findViewById(R.id.dlg_content);
		TextView tipsAgreeTv = (TextView) findViewById(R.id.tipsAgreeTv);
		TextView tipsCancelTv = (TextView) findViewById(R.id.tipsCancelTv);
		View view_deliver = findViewById(R.id.view_deliver);
		dlg_title.setText(getResources().getString(R.string.invitation_tips_title));
		tipsAgreeTv.setText(getResources().getString(R.string.reviewinvitation_tips_cancel));
		tipsCancelTv.setVisibility(View.INVISIBLE);
		view_deliver.setVisibility(View.INVISIBLE);
		tipsAgreeTv.setOnClickListener(this);
		String html = null;
		// Compares with the literal first, so a null IRead from an empty list falls to the refusal
		// text. The content is then "null", a new line and "拒绝加入您的家庭。".
		if ("同意".equals(IRead)) {
			html = Html.fromHtml(invitTel + "<br/>") + "已加入您的家庭。";
		} else {
			html = Html.fromHtml(invitTel + "<br/>") + "拒绝加入您的家庭。";
		}
		SpannableStringBuilder style = new SpannableStringBuilder(html);
		// Colors characters 0 to 10 blue. That covers an 11-digit number exactly; a shorter one
		// also colors part of the message.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dlg_content.setText(style);
		UDPSocket.getInstance(mActivity).sendReviewInvitation(invitFid, invitUid);
	}
	
	private void initData() {
		List<Map<String, String>> inviteList = FS.getInstance().getInvitationList();
		// Each pass overwrites the fields, so the last entry wins. Any "IRead" other than "1"
		// counts as a refusal, and a missing key throws.
		for(Map<String, String> mapIn: inviteList){
			invitFid = mapIn.get("IFID");
			invitUid = mapIn.get("IUID");
			invitTel = mapIn.get("ITelNO");
			if(mapIn.get("IRead").equals("1")){
				IRead = "同意";
			}else
				IRead = "拒绝";
		}
		// Null-safe check: with an empty list nothing is recorded or uploaded.
		if ("同意".equals(IRead)) {
			ClickModuleModel click = new ClickModuleModel(mActivity);
			click.updateAddTel(invitTel, SPUtils.getMySelf("myuid"));
			MyTaskUtils.getInstance().doClickMedule2Server(mActivity);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tipsAgreeTv:
				// Sets reviewInvitationShowing to false, while ReviewInvitationActivity sets it to true on close.
				MainService.reviewInvitationShowing = false;
				mActivity.finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters before clearing the queue and dropping the handler, so no message reaches it
		// after close.
		if(invitationHandler != null){
			UDPSocket.getInstance(mActivity).unregisterCallBackHandler(invitationHandler);
			invitationHandler.removeCallbacksAndMessages(null);
			invitationHandler = null;
		}
		mActivity.finish();
	}
	
	public interface OnMemberChangeListener{
		public void onChangeMember();
	}
	/**
	 * Static and shared by all instances. Both handler cases call it.
	 */
	private static OnMemberChangeListener onMemberChangeListener;

	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	public static void setOnMemberChangeListener(OnMemberChangeListener onMemberChangeListener) {
		ReviewInvitationDialogActivity.onMemberChangeListener = onMemberChangeListener;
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
	 * Static, and it holds the activity weakly, so pending replies do not keep a closed dialog
	 * alive. Messages arriving after collection are ignored.
	 */
	static class ReviewInvitationHandler extends Handler {
		
		private WeakReference<ReviewInvitationDialogActivity> invitationReference;

		public ReviewInvitationHandler(ReviewInvitationDialogActivity activity) {
			invitationReference = new WeakReference<ReviewInvitationDialogActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ReviewInvitationDialogActivity activity = invitationReference.get();
			if(null != activity) {
				switch (msg.what) {
					// GET_MEMBERS updates only the in-memory member list. The database table is left
					// unchanged.
					case MemberListUtils.GET_MEMBERS:
						FS.getInstance().mMemberAll = (List<UserInfoEntity>)msg.obj; 
						if(onMemberChangeListener != null){
							onMemberChangeListener.onChangeMember();
						}
						break;
					case MainService.FAMILY_MEMBER_LIST:
						// Unchecked cast: msg.obj must be a List of UserInfoEntity.
						FS.getInstance().mMemberAll = (List<UserInfoEntity>)msg.obj; 
						UserModel userModel = new UserModel(FS.getInstance());
						// Deleting before inserting makes the table match the received list
						// exactly.
						userModel.deleteUserInfoTable();
						userModel.insertMemberAll(FS.getInstance().mMemberAll);
						FS.getInstance().updateDBData();
						//如果当前的设备成员界面是打开的，就用此方法涮新下当前的成员界面数据
						if(onMemberChangeListener != null){
							onMemberChangeListener.onChangeMember();
						}
						// Each FAMILY_MEMBER_LIST leads to one more member UID request, which
						// returns here as GET_MEMBERS.
						MemberListUtils.getInstance().getMembersUID(activity, activity.invitationHandler);
						break;
					default:
						break;
				}
			}
		}
	}
}
