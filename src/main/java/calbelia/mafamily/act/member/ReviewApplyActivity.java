/*
 * Shows the outcome of the user's own family application from FS's apply list, acknowledges it
 * with sendReviewApply, and on agreement records the inviter's number locally and uploads the
 * click data. Pressing the button after an agreement starts a re-login chain on applyHandler:
 * getNewFid, then REFRESHFID_SUCCESS, then getMembersUID, then GET_MEMBERS, and finally
 * MainTrackActivity opens. A refusal just closes the screen. Separately, mHandler listens for
 * FAMILY_MEMBER_LIST to rebuild the member cache and table. onDestroy unregisters both handlers
 * from the UDPSocket singleton.
 */
package calbelia.mafamily.act.member;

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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.RdLoginManager;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class ReviewApplyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by initData from the last entry of the apply list. IRead holds the display word "同意"
	 * or "拒绝", not the raw flag.
	 */
	String invitTel, IRead, invitUid, invitFid;
	private RdLoginManager loginManager;
	private ReviewApplyHandler applyHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_invitationdlg);
		// initData must run first, because initView reads IRead and invitTel.
		initData();
		initView();
		UDPSocket.getInstance(mActivity).registerCallBackHandler(mHandler);
	}

	private void initView() {
		TextView dlg_title = (TextView) findViewById(R.id.dlg_title);
		TextView dlg_content = (TextView) findViewById(R.id.dlg_content);
		TextView tipsAgreeTv = (TextView) findViewById(R.id.tipsAgreeTv);
		TextView tipsCancelTv = (TextView) findViewById(R.id.tipsCancelTv);
		View view_deliver = findViewById(R.id.view_deliver);
		view_deliver.setVisibility(View.INVISIBLE);
		dlg_title.setText(getResources().getString(R.string.applyfor_tips_title));
		tipsAgreeTv.setText(getResources().getString(R.string.reviewinvitation_tips_cancel));
		tipsCancelTv.setVisibility(View.INVISIBLE);
		tipsAgreeTv.setOnClickListener(this);
		String html = null;
		// If IRead is still null, this throws. That happens when the apply list is empty, so the
		// list must have an entry.
		if (IRead.equals("同意")) {
			// fromHtml turns "<br/>" into a line break, and concatenating the result drops any
			// spans. The text becomes the number, a new line, then the message.
			html = Html.fromHtml(invitTel + "<br/>") + "已同意您加入Ta的家庭";
		} else if (IRead.equals("拒绝")) {
			html = Html.fromHtml(invitTel + "<br/>") + "拒绝您加入Ta的家庭";
		}
		SpannableStringBuilder style = new SpannableStringBuilder(html);
		// Colors characters 0 to 10 blue. For an 11-digit invitTel that is exactly the number; a
		// shorter one also colors the start of the message.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 0,
				11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dlg_content.setText(style);
		// Acknowledges the shown application to the server with the same fid and uid read in
		// initData.
		UDPSocket.getInstance(mActivity).sendReviewApply(invitFid, invitUid);
	}

	private void initData() {
		List<Map<String, String>> inviteList = FS.getInstance()
				.getApplyforList();
		// Each pass overwrites the fields, so only the last map's values survive. An "IRead" value
		// other than "1" counts as a refusal, and a missing "IRead" key throws.
		for (Map<String, String> mapIn : inviteList) {
			invitFid = mapIn.get("IFID");
			invitUid = mapIn.get("IUID");
			invitTel = mapIn.get("ITelNO");
			if (mapIn.get("IRead").equals("1")) {
				IRead = "同意";
			} else
				IRead = "拒绝";
		}
		// On agreement the inviter's number is stored against the user's own uid before the click
		// data is sent to the server.
		if (IRead.equals("同意")) {
			ClickModuleModel click = new ClickModuleModel(mActivity);
			click.updateAddTel(invitTel, SPUtils.getMySelf("myuid"));
			MyTaskUtils.getInstance().doClickMedule2Server(mActivity);
		}
	}

	/**
	 * Unregisters mHandler and clears its queue so a late FAMILY_MEMBER_LIST does not rewrite the
	 * table after close.
	 */
	protected void onDestroy() {
		super.onDestroy();
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(mHandler);
		mHandler.removeCallbacksAndMessages(null);
		mActivity.finish();
		// applyHandler exists only if autoLogin ran, and it is nulled here so it is released once.
		if(applyHandler != null){
			UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(applyHandler);
			applyHandler.removeCallbacksAndMessages(null);
			applyHandler = null;
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tipsAgreeTv:
			// Cleared before leaving by either path, so another apply review may be shown.
			MainService.reviewApplyShowing = false;
			if (IRead.equals("同意")) {
				autoLogin();
			} else {
				this.finish();

			}
			break;
		}
	}

	public interface OnMemberChangeListener {
		public void onChangeMember();
	}

	/**
	 * Static and shared by all instances. mHandler calls it after rebuilding the member table.
	 */
	private static OnMemberChangeListener onMemberChangeListener;

	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	public static void setOnMemberChangeListener(
			OnMemberChangeListener onMemberChangeListener) {
		ReviewApplyActivity.onMemberChangeListener = onMemberChangeListener;
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this); // 友盟统计应用相关
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this); // 友盟统计应用相关
	}

	/**
	 * Registers applyHandler (once, however often the button is tapped) before calling getNewFid,
	 * so the reply comes back to it. With no network the screen closes after the toast instead.
	 */
	private void autoLogin() {
		if (applyHandler == null) {
			applyHandler = new ReviewApplyHandler(this);
			UDPSocket.getInstance(mActivity).registerCallBackHandler(
					applyHandler);
		}
		if (NetUtils.getInstance().netstate() != NetUtils.NET_NONE) {
			MySelfUtils.getInstance().getNewFid(SPUtils.getMySelf("myuid"),
					SPUtils.getMySelf("myurad"), applyHandler);
		} else {
			Toast.makeText(mActivity, "请检查您的网络连接，并重新登录获取您的家庭成员",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	/**
	 * On FAMILY_MEMBER_LIST, replaces the cached member list in FS and MemberListUtils and rebuilds the user
	 * table by deleting and then inserting. Any open member screen is then told to refresh through
	 * the listener.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainService.FAMILY_MEMBER_LIST: {
				// msg.obj is cast to a member list without a check. The same list object is handed
				// to both FS and MemberListUtils.
				FS.getInstance().mMemberAll = (List<UserInfoEntity>) msg.obj;
				MemberListUtils.getInstance().setMembers((List<UserInfoEntity>)msg.obj);
				UserModel userModel = new UserModel(FS.getInstance());
				// Deleting first means the table ends up holding exactly the received list, with
				// no stale rows.
				userModel.deleteUserInfoTable();
				userModel.insertMemberAll(FS.getInstance().mMemberAll);
				FS.getInstance().updateDBData();
				// 如果当前的设备成员界面是打开的，就用此方法涮新下当前的成员界面数据
				if (onMemberChangeListener != null) {
					onMemberChangeListener.onChangeMember();
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Drives the re-login chain. On REFRESHFID_SUCCESS it sets the launch flags and asks for member
	 * UIDs through this same handler. On GET_MEMBERS it stores members, closes the login screen
	 * and opens MainTrackActivity. On GET_MEMBERS_ERROR or REFRESHFID_ERROR it logs out and asks for a new login.
	 */
	static class ReviewApplyHandler extends Handler {
		private WeakReference<ReviewApplyActivity> applyReference;

		public ReviewApplyHandler(ReviewApplyActivity activity) {
			applyReference = new WeakReference<ReviewApplyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ReviewApplyActivity activity = applyReference.get();
			if (null != activity) {
				switch (msg.what) {
				case MemberListUtils.GET_MEMBERS:
					// The login state is set before MainTrackActivity starts.
					SPUtils.setLoginState(true);
					List<UserInfoEntity> apiMembers = (List<UserInfoEntity>) msg.obj;
					MemberListUtils.getInstance().setMembers(apiMembers);
					// Closes the login screen if one is still open, so going back from the main
					// screen does not return to it.
					if(FS.getInstance().mLoginRegActivity != null){
						FS.getInstance().mLoginRegActivity.finish();
					}
					Intent it = new Intent(activity, MainTrackActivity.class);
					// finish only schedules the close, so the activity is still a valid Context
					// for startActivity on the next line.
					activity.finish();
					activity.startActivity(it);
					break;
				case MemberListUtils.GET_MEMBERS_ERROR:
					activity.finish();
					FS.getInstance().logout();
					Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
					break;
				case MySelfUtils.REFRESHFID_SUCCESS:
					SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);// 申请时置进入家庭圈的标示符为true；
					SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
					// Passes the same handler, so the member reply comes back here as GET_MEMBERS
					// or GET_MEMBERS_ERROR.
					MemberListUtils.getInstance().getMembersUID(activity, activity.applyHandler);
					FS.getInstance().doApplyOnlineInfo2Server();
					break;
				// Handled like GET_MEMBERS_ERROR: the screen closes, the user is logged out and
				// told to log in again.
				case MySelfUtils.REFRESHFID_ERROR:
					activity.finish();
					FS.getInstance().logout();
					Toast.makeText(activity, "请重新登录", Toast.LENGTH_SHORT).show();
					break;
				default:
		
					break;
				}
			}
		}
	}

}
