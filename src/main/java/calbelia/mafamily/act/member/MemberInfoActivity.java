/*
 * Shows one family member's profile, which arrives as the serializable "member" intent extra, and
 * lets the user dial that member or delete them. Deleting sends a server request and clears local
 * data at once. MemberInfoHandler then repeats the local cleanup when the success reply arrives
 * and closes the screen after the dialog is dismissed. Each step notifies the static
 * OnMemberChangeListener, so a listener can get onDeleteMember twice for one deletion.
 */
package calbelia.mafamily.act.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.UserLocModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

public class MemberInfoActivity extends BaseActivity {

	private TextView nameTv, idTv, telTv, roleTv;
	private ImageView iconIv;
	private UserInfoEntity member = null;
	private MemberInfoHandler memberInfoHandler;
	private UserModel userModel;

	/**
	 * The field is static, so it outlives any instance and is shared by every MemberInfoActivity.
	 * The handler's static nested class reads it directly.
	 */
	private static OnMemberChangeListener onMemberChangeListener;
	public interface OnMemberChangeListener {
		void onDeleteMember();
	}

	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}
	public static void setOnMemberChangeListener(OnMemberChangeListener onMemberChangeListener) {
		MemberInfoActivity.onMemberChangeListener = onMemberChangeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_member_info);
		// initData must run first because setData dereferences member, and initView must run
		// before setData because setData writes into the views.
		initData();
		initView();
		setData(member);
	}

	private void initData() {
		userModel = new UserModel(mActivity);
		// If the extra is missing, member is null and setData fails on its first call.
		member = (UserInfoEntity) getIntent().getSerializableExtra("member");
		memberInfoHandler = new MemberInfoHandler(this);
		// Delete replies for this screen reach it only through this registration; onDestroy
		// unregisters the handler and clears its queue.
		UDPSocket.getInstance(mActivity).registerCallBackHandler(memberInfoHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(memberInfoHandler);
		memberInfoHandler.removeCallbacksAndMessages(null);
		memberInfoHandler = null;
	}

	private void setData(UserInfoEntity member) {
		nameTv.setText(member.getNickname());
		idTv.setText(member.getUid());
		telTv.setText(member.getTelephone());
		roleTv.setText(FS.getInstance().getRoleStr(member.getRole()));
		FS.getInstance().loadDrawable(mActivity, iconIv, member.getUid(), FS.getInstance().isOnline(member.getUid()));
		// The background color is chosen by matching the displayed role text from FS.getRoleStr,
		// so it follows that text rather than the numeric role.
		if (roleTv.getText().equals("宝贝")) {
			roleTv.setBackgroundColor(getResources().getColor(R.color.secondary_color));
		} else if (roleTv.getText().equals("管理员")) {
			roleTv.setBackgroundColor(getResources().getColor(R.color.main_color));
		} else {
			roleTv.setBackgroundColor(getResources().getColor(R.color.fourth_color));
		}
	}

	private void initView() {
		View title = findViewById(R.id.title);
		TextView newTitleTv = (TextView) title.findViewById(R.id.newTitleTv);
		newTitleTv.setText("成员资料");
		iconIv = (ImageView) findViewById(R.id.iconIv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		idTv = (TextView) findViewById(R.id.idTv);
		telTv = (TextView) findViewById(R.id.telTv);
		roleTv = (TextView) findViewById(R.id.roleTv);
		FrameLayout telBtn = (FrameLayout) findViewById(R.id.telBtn);
		telBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = member.getTelephone();
				// The dial screen opens only for numbers PhoneNumUtil accepts; any other number
				// makes the tap do nothing.
				if (PhoneNumUtil.isMobileNo(tel)) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
				}
			}
		});
	}

	public void backOnClick(View v) {
		mActivity.finish();
	}

	public void deleteOnClick(View v) {
		DialogUtil.showDialog(mActivity, "提示", "确定要删除'" + member.getNickname() + "'吗？", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UDPSocket.getInstance(mActivity).sendDeleteMemberRequest(member.getUid());
				UserLocModel locModel = new UserLocModel(mActivity);
				locModel.deleteMsgByUid(member.getUid());
				// Local cleanup runs on confirm, before any server reply, so the database and FS
				// change even if the server later answers with 13114.
				userModel.deleteUserInfo(member.getUid());
				FS.getInstance().updateDBData();
				if (onMemberChangeListener != null) {
					onMemberChangeListener.onDeleteMember();
				}
			}
		}, true);
	}
	
	static class MemberInfoHandler extends Handler {
		private WeakReference<MemberInfoActivity> membeReference;

		public MemberInfoHandler(MemberInfoActivity activity) {
			membeReference = new WeakReference<MemberInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final MemberInfoActivity activity = membeReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// On a success reply, the user row is deleted and FS reloads again, and the
				// listener fires. The activity finishes only when the dialog button is pressed.
				case 13112:
					String uid = (String) msg.obj;
					// 更新数据库，刷新本地成员数据
					activity.userModel.deleteUserInfo(uid);
					FS.getInstance().updateDBData();
					if (onMemberChangeListener != null) {
						onMemberChangeListener.onDeleteMember();
					}
					DialogUtil.showDialog(activity, "提示", "删除成员成功", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							activity.finish();
						}
					}, false);
					break;
				case 13114:
					// The error text comes from the server reply and is shown as is; local data
					// already removed in deleteOnClick is not restored.
					String err = (String) msg.obj;
					DialogUtil.showDialog(activity, "提示", err, null, false);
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
