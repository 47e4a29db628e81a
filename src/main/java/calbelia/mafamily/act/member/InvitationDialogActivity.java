/*
 * Shows a pending invitation to join another family and handles accepting or refusing it. initData
 * takes the invitation from FS, registers a weak-referenced handler with the UDP socket and asks
 * for the add-member role, whose 80006 reply sets addRole and gates accepting. Accepting sends
 * response "1", stores a minimal self record and requests a new family id. The handler then
 * fetches the member list, opening MainTrackActivity on success or logging out on either failure.
 * Refusing sends "0" and closes; onDestroy unregisters and clears the handler.
 */
package calbelia.mafamily.act.member;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 接受邀请进行登录，家庭注册注册的窗口
 */
public class InvitationDialogActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * uid is read in onCreate after initData and initView, and autoLogin uses it to build the
	 * stored self record.
	 */
	private String uid, pwd;
	/**
	 * Filled from the invitation list; they stay null when the list is empty.
	 */
	private String inviteFid, inviteUid, inviteTel;
	private InvitationHandler inviteHandler = null;
	/**
	 * Stays 0 until the 80006 reply arrives, so a tap on accept before then is not blocked.
	 */
	private int addRole = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_invitationdlg);
		// initData must run before initView, because initView prints inviteTel.
		initData();
		initView();
		uid = FS.getInstance().self().getUid();
		pwd = SPUtils.getPassWord();
	}

	private void initView() {
		TextView dlg_title = (TextView) findViewById(R.id.dlg_title);
		TextView dlg_content = (TextView) findViewById(R.id.dlg_content);
		TextView tipsAgreeTv = (TextView) findViewById(R.id.tipsAgreeTv);
		TextView tipsCancelTv = (TextView) findViewById(R.id.tipsCancelTv);
		dlg_title.setText(getResources().getString(R.string.invitation_tips_title));
		tipsAgreeTv.setText(getResources().getString(R.string.invitation_tips_agree));
		tipsCancelTv.setText(getResources().getString(R.string.invitation_tips_cancel));
		tipsAgreeTv.setOnClickListener(this);
		tipsCancelTv.setOnClickListener(this);
		// Html.fromHtml turns the trailing "<br/>" into a line break, so the phone number sits on
		// its own line above the fixed sentence.
		String text = Html.fromHtml(inviteTel + "<br/>") + "邀请您加入Ta的家庭。";
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// The fixed sentence alone is 11 characters, so the span 0..11 always fits the text; it
		// colors the start of the phone line.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dlg_content.setText(style);
	}

	private void initData() {
		List<Map<String, String>> data = FS.getInstance().getBeInvitationList();
		// Each entry overwrites the three fields, so with several invitations the last one in the
		// list is shown and answered.
		for (Map<String, String> map : data) {
			if (map.get("IRole").equals("2")) {

			}
			inviteFid = map.get("IFID");
			inviteUid = map.get("IUID");
			inviteTel = map.get("ITelNO");
		}
		// The handler takes the 80006 reply of this look-up, so it is registered first.
		inviteHandler = new InvitationHandler(this);
		UDPSocket.getInstance(mActivity).registerCallBackHandler(inviteHandler);
		MySelfUtils.getInstance().getAddMemberRole(mActivity, inviteUid);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tipsCancelTv:
			// "0" is the refusal code; sendInvite sends "1" for acceptance with the same family
			// and user ids.
			UDPSocket.getInstance(this).sendInvitationResponse(inviteFid, inviteUid, "0");
			Toast.makeText(mActivity, "您拒绝了邀请", Toast.LENGTH_SHORT).show();
			MainService.invitationShowing = false;
			finish();
			break;
		case R.id.tipsAgreeTv:
			// addRole comes from message 80006; at 3 accepting sends nothing and the dialog stays
			// open, though invitationShowing is still cleared.
			if (addRole != 3) {
				// When inviter() is false, a confirmation dialog naming inviteUid is shown first
				// and sendInvite runs only from its positive button.
				if (!MySelfUtils.getInstance().inviter()) {
					DialogUtil.showDialog(mActivity, "提示：", "您将离开现在的家庭，加入" + inviteUid + "的家庭。", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendInvite();
						}
					}, true);
				} else {
					sendInvite();
				}
			}
			MainService.invitationShowing = false;
			break;
		default:
			break;
		}
	}

	private void sendInvite() {
		UDPSocket.getInstance(mActivity).sendInvitationResponse(inviteFid, inviteUid, "1");
		Toast.makeText(mActivity, "您接受了邀请", Toast.LENGTH_SHORT).show();
		MainService.invitationShowing = false;
		autoLogin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity.finish();
		if (inviteHandler != null) {
			// Unregistering stops further socket replies reaching a handler whose activity is
			// gone.
			UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(inviteHandler);
			// Also drops the delayed member-list request posted after REFRESHFID_SUCCESS.
			inviteHandler.removeCallbacksAndMessages(null);
			inviteHandler = null;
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

	private void autoLogin() {
		// inviteHandler has been registered since initData; getNewFid replies to it as well.
		SPUtils.saveSelf(new UserInfoEntity(uid, null, null, -1, uid));
		MySelfUtils.getInstance().getNewFid(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), inviteHandler);
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages arriving after it is collected are ignored.
	 */
	static class InvitationHandler extends Handler {
		private WeakReference<InvitationDialogActivity> invitationReference;

		public InvitationHandler(InvitationDialogActivity activity) {
			invitationReference = new WeakReference<InvitationDialogActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final InvitationDialogActivity activity = invitationReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MySelfUtils.REFRESHFID_SUCCESS:
					// Both launch flags are set for the stored user id before the member list is
					// requested.
					SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
					SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
					// Requests the member list one second later, without blocking the main thread;
					// onDestroy drops it with the handler's other messages.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							MemberListUtils.getInstance().getMembersUID(activity, activity.inviteHandler);
							FS.getInstance().doApplyOnlineInfo2Server();
						}
					}, 1000);
					break;
				// The final success step: login state is saved, the members are cached, any open
				// login screen is closed, and the track screen opens.
				case MemberListUtils.GET_MEMBERS:
					SPUtils.setLoginState(true);
					MemberListUtils.getInstance().setMembers((List<UserInfoEntity>) msg.obj);
					if (FS.getInstance().mLoginRegActivity != null) {
						FS.getInstance().mLoginRegActivity.finish();
					}
					Intent intent = new Intent(activity, MainTrackActivity.class);
					// finish comes before startActivity, so the dialog is not left on the back
					// stack under the track screen.
					activity.finish();
					activity.startActivity(intent);
					break;
				// Fetch failures end the flow by closing the dialog, logging out and asking the
				// user to sign in again.
				case MemberListUtils.GET_MEMBERS_ERROR:
					activity.finish();
					FS.getInstance().logout();
					Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
					break;
				// Same handling as GET_MEMBERS_ERROR, for a failed family-id refresh.
				case MySelfUtils.REFRESHFID_ERROR:
					activity.finish();
					FS.getInstance().logout();
					Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
					break;
				case 80006:
					// msg.obj must be a numeric string; anything else makes parseInt throw on the
					// main thread.
					activity.addRole = Integer.parseInt((String) msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}
}
