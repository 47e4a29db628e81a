/*
 * Shows the signed-in user's other family members in a list and offers per-member actions:
 * changing a lock-screen password, toggling an uninstall lock, and deleting the member. The list
 * is rebuilt in two steps. initMemberManage filters and orders the shared FS member set into
 * members. initData then picks which layout to show and binds a fresh adapter. MemberHandler is
 * registered with the UDPSocket singleton and receives server replies, and on a member-list reply
 * it runs the same two steps again. ReviewInvitationDialogActivity triggers that rebuild through
 * onChangeMember.
 */
package calbelia.mafamily.act.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.setup.HelperActivity;
import calbelia.mafamily.adapter.MemberListAdapter;
import calbelia.mafamily.db.model.UserLocModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.receiver.MsgReceiver;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;

/**
 * Registers itself in initView as the static OnMemberChangeListener of
 * ReviewInvitationDialogActivity, so that screen can ask this one to rebuild its list.
 */
public class MainMemberActivity extends Activity implements View.OnClickListener,
		ReviewInvitationDialogActivity.OnMemberChangeListener {

	private FrameLayout addMemberBtn;
	private Button addUserBtn2;
	private MemberListAdapter adapter;
	private ListView memberListLv;
	private MemberHandler memberHandler;
	private UserModel userModel;
	/**
	 * Holds the other family members, role 0 and 1 first, then role 2. It is replaced by a new
	 * list on each initMemberManage. Item clicks index it by list position, so its order must
	 * match what the bound adapter shows.
	 */
	private List<UserInfoEntity> members;
	private AlertDialog dialog;
	private LinearLayout memberLayout;
	private FrameLayout unMemberLayout;
	private PopupWindow mPopupWindow;
	private MsgReceiver receiver;

	public static void launch(Context ctx){
		ctx.startActivity(new Intent(ctx,MainMemberActivity.class));
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_member);
		// Order matters: initView creates userModel and the views, initMemberManage fills members,
		// and initData reads members.size() and the views. Swapping the last two would hit a null
		// list.
		initDataAct();
		initView();
		initMemberManage();
		initData();
		memberHandler = new MemberHandler(this);
		// Server replies for this screen arrive only through this registration. onDestroy removes
		// it so the socket stops posting to a finished activity.
		UDPSocket.getInstance(this).registerCallBackHandler(memberHandler);
		if(adapter!=null) {}
		
		// The receiver registered here is the one unregistered in onDestroy. It must be created
		// before any destroy, or unregisterReceiver would get null.
		initOnActivityCreated();

	}

	public void initDataAct() {


	}

	public void initView() {
		userModel = new UserModel(this);
		View title = findViewById(R.id.title);
		TextView newTitleTv = (TextView) title.findViewById(R.id.newTitleTv);
		newTitleTv.setText("我的家庭");
		addMemberBtn = (FrameLayout) title.findViewById(R.id.rightFraBtn);
		addMemberBtn.setVisibility(View.VISIBLE);
		addMemberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding members requires a login; otherwise the user only gets a toast.
				if (FS.getLoginState()) {
					MemberListUtils.getInstance().showAddMember(MainMemberActivity.this, addMemberBtn);
				} else {
					Toast.makeText(MainMemberActivity.this, "请登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		memberListLv = (ListView) findViewById(R.id.memberListLv);
		memberLayout = (LinearLayout) findViewById(R.id.memberLayout);
		unMemberLayout = (FrameLayout) findViewById(R.id.unMemberLayout);
		addUserBtn2 = (Button) findViewById(R.id.addUserBtn2);
		memberListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps straight into members, which works because the adapter from
				// setData is built over that same list.
				UserInfoEntity userInfoEntity = members.get(position);
				showMore(userInfoEntity);
			}
		});
		addUserBtn2.setOnClickListener(this);
		// The listener slot is static, so whichever activity set it last receives the callbacks.
		ReviewInvitationDialogActivity.setOnMemberChangeListener(this);
		setFAQhelpView();

	}

	public void initOnActivityCreated() {

		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbelia.MsgBroadcast");
		registerReceiver(receiver, filter);

	}

	public void setFAQhelpView() {

		// The help link appears only when the shared member list holds exactly one entry. An empty
		// or null list shows nothing.
		if (MemberListUtils.getInstance().getMembers() != null
				&& MemberListUtils.getInstance().getMembers().size() == 1) {
			TextView tvActHelpCJWT = (TextView) findViewById(R.id.act_help_changjianwenti);
			tvActHelpCJWT.setVisibility(View.VISIBLE);
			tvActHelpCJWT.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					HelperActivity.launch(MainMemberActivity.this, 1,
							"http://client.helpcenter.example/page/tta_help.php?os=android&open=3");
					MainMemberActivity.this.overridePendingTransition(R.anim.activity_help_open, 0);
				}
			});

		}

	}

	private void initData() {
		// Three layout states result: logged in with members shows the list, logged in with none
		// shows the empty-family layout, and logged out hides both.
		if (FS.getLoginState()) {
			if (members.size() != 0) {
				memberLayout.setVisibility(View.VISIBLE);
				unMemberLayout.setVisibility(View.GONE);
				// A signed-in user with role 2 cannot add members, so the title button is hidden
				// for them.
				if (FS.getInstance().self().getRole() == 2) {
					addMemberBtn.setVisibility(View.GONE);
				} else {
					addMemberBtn.setVisibility(View.VISIBLE);
				}
				// setData creates a new adapter on every call. The list therefore always shows the
				// current members object, not an earlier one.
				setData();
			} else {
				memberLayout.setVisibility(View.GONE);
				unMemberLayout.setVisibility(View.VISIBLE);
			}
		} else {
			memberLayout.setVisibility(View.GONE);
			unMemberLayout.setVisibility(View.GONE);
			Toast ts=Toast.makeText(this, "您目前尚未登录", 1000);
			ts.show();
			
		}

	}

	private void initMemberManage() {
		members = new ArrayList<UserInfoEntity>();
		// If the shared set is empty, members stays an empty new list and FS.mMemberManage keeps
		// its previous value.
		if (!FS.getInstance().mMemberAll.isEmpty()) {
			Iterator<UserInfoEntity> iterator = FS.getInstance().mMemberAll.iterator();
			while (iterator.hasNext()) {
				UserInfoEntity u = iterator.next();
				// The first pass takes roles 0 and 1 and skips the signed-in user. For example,
				// [self(0), A(2), B(1)] yields [B] after this pass.
				if (!u.getUid().equals(FS.getInstance().self().getUid())&&(u.getRole() == 0 || u.getRole() == 1)) {
					members.add(u);
				}
			}
			// The second pass appends role 2 members, so the example becomes [B, A]. Guardians
			// always precede children, and each keeps its order from mMemberAll.
			iterator = FS.getInstance().mMemberAll.iterator();
			while (iterator.hasNext()) {
				UserInfoEntity u = iterator.next();
				if (!u.getUid().equals(FS.getInstance().self().getUid())&&u.getRole() == 2) {
					members.add(u);
				}
			}
			// Other code reading FS.mMemberManage sees this exact list object, not a copy.
			FS.getInstance().mMemberManage = members;
		}
		// An existing adapter still wraps the previous list object; the rebind in initData's
		// setData is what shows the new one.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void setData() {
		adapter = new MemberListAdapter(this, members);
		memberListLv.setAdapter(adapter);
	}

	public void menuBackOnClick(View view) {
		this.finish();
	}

	private void showMore(final UserInfoEntity member) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dlg_member_operation);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		FrameLayout eyePassBtn = (FrameLayout) dialog.findViewById(R.id.eyePassBtn);
		FrameLayout uninstallBtn = (FrameLayout) dialog.findViewById(R.id.uninstallBtn);
		FrameLayout deleteBtn = (FrameLayout) dialog.findViewById(R.id.deleteBtn);
		FrameLayout fl_member_lock=(FrameLayout) dialog.findViewById(R.id.fl_member_lock);
		ImageView isCheckedIv = (ImageView) dialog.findViewById(R.id.ischecked);
		TextView tv_isUninstalled = (TextView) dialog.findViewById(R.id.tv_isUninstalled);

		// Password, uninstall-lock and lock options only apply to role 2 members, so they are
		// hidden for everyone else.
		if (member.getRole() == 2) {
			eyePassBtn.setVisibility(View.VISIBLE);
			uninstallBtn.setVisibility(View.VISIBLE);
			fl_member_lock.setVisibility(View.VISIBLE);
		} else {
			eyePassBtn.setVisibility(View.GONE);
			uninstallBtn.setVisibility(View.GONE);
			fl_member_lock.setVisibility(View.GONE);
		}
		// The label reflects the locally stored lock flag for this uid (set when a request is
		// confirmed below), not a server query.
		if (SPUtils.getisdoxiezai(member.getUid())) {
			tv_isUninstalled.setText("取消防卸载");
		} else {
			tv_isUninstalled.setText("开启防卸载");
		}
		fl_member_lock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}

		});
		eyePassBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePwd(member);
				dialog.dismiss();
			}
		});
		uninstallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored per-uid flag decides the direction: true offers to cancel the lock,
				// false offers to enable it.
				if (SPUtils.getisdoxiezai(member.getUid())) {
					dialog.dismiss();
					DialogUtil.showDialog(MainMemberActivity.this, "提示", "确定要取消宝贝端的手机防卸载吗？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UDPSocket.getInstance(MainMemberActivity.this).sendNoInstallLockRequestToServer(member.getUid());
							// The local flag flips as soon as the request is sent, without waiting
							// for a reply. The label on the next showMore therefore follows this
							// flag.
							SPUtils.setisdoxiezai(member.getUid(), false);

						}
					}, true);
				} else {
					dialog.dismiss();
					DialogUtil.showDialog(MainMemberActivity.this, "提示", "请到宝贝端手机启动天天爱并点击‘激活’", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							UDPSocket.getInstance(MainMemberActivity.this).sendInstallLockRequestToServer(member.getUid());
							SPUtils.setisdoxiezai(member.getUid(), true);

						}
					}, true);
				}
				// This runs right after the confirm dialog opens, before the user chooses, so the
				// list refreshes before the flag changes.
				adapter.notifyDataSetChanged();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Role 0 cannot be deleted. Role 1 can be deleted only when the signed-in user is
				// role 0. Role 2 can be deleted by anyone who reaches this dialog.
				if (member.getRole() == 0) {
					DialogUtil.showDialog(MainMemberActivity.this, "提示", "不能删除管理员", null, false);
				}
				if (member.getRole() == 1) {
					if (FS.getInstance().self().getRole() == 0) {
						DialogUtil.showDialog(MainMemberActivity.this, "提示", "确定要删除家长'" + member.getNickname() + "'吗？",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Local messages for the uid are removed on confirm. The
										// user row and the list refresh wait for the server's
										// 13112 reply in MemberHandler.
										UDPSocket.getInstance(MainMemberActivity.this).sendDeleteMemberRequest(
												member.getUid());
										UserLocModel locModel = new UserLocModel(MainMemberActivity.this);
										locModel.deleteMsgByUid(member.getUid());

									}
								}, true);
					} else {
						DialogUtil.showDialog(MainMemberActivity.this, "提示", "您没有权限，需要管理员才能删除家庭成员。", null, false);

					}
				}
				if (member.getRole() == 2) {
					DialogUtil.showDialog(MainMemberActivity.this, "提示", "确定要删除您的宝贝'" + member.getNickname() + "'吗？",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									UDPSocket.getInstance(MainMemberActivity.this).sendDeleteMemberRequest(
											member.getUid());
									UserLocModel locModel = new UserLocModel(MainMemberActivity.this);
									locModel.deleteMsgByUid(member.getUid());

								}
							}, true);
				}
				// The bottom sheet closes right away, while any confirm dialog opened above stays
				// on screen.
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	@Override
	public void onClick(View v) {
		// Only addUserBtn2 is routed here; the title add button has its own listener.
		switch (v.getId()) {
		case R.id.addUserBtn2:
			if (FS.getLoginState()) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);

			} else {
				Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChangeMember() {
		// Reruns the same filter-then-bind sequence that onCreate uses.
		initMemberManage();
		initData();
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// Entering this screen resets the receiver's static invite and apply counters to zero.
		MsgReceiver.invitetimes=0;
		MsgReceiver.reviewinvite=0;
		MsgReceiver.applytimes=0;
		MsgReceiver.reviewapply=0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check plus the null assignment mean a second call skips the handler cleanup.
		// removeCallbacksAndMessages(null) drops any replies already queued.
		if (memberHandler != null) {
			UDPSocket.getInstance(this).unregisterCallBackHandler(memberHandler);
			memberHandler.removeCallbacksAndMessages(null);
			memberHandler=null;
		}
		unregisterReceiver(receiver);
	}

	private void changePwd(final UserInfoEntity member) {
		final EditText et = new EditText(this);
		// The phone keypad and LengthFilter stop input at 6 characters. pwdValidate still checks
		// the exact length and digits, since shorter text can be submitted.
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		et.setHint("请输入6位有效数字");
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		DialogUtil.showViewDialog(this, "修改锁屏密码", et, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pwd = et.getText().toString().trim();
				if (pwdValidate(pwd)) {
					// The request goes out only after validation passes. It carries the member's
					// fid, the signed-in uid, the member's uid and the 6-digit password.
					UDPSocket.getInstance(MainMemberActivity.this).sendChangeBabyPwd(member.getFid(),
							FS.getInstance().self().getUid(), member.getUid(), pwd);
				}
			}
		}, true);
	}

	/**
	 * Accepts exactly 6 digits. "123456" passes. "12345" fails on length, and "12a456" or "+12345"
	 * fail as not all digits. Six digits stay within int range. Every failure shows a dialog and
	 * returns false.
	 */
	private boolean pwdValidate(String pwd) {
		boolean flag = false;
		if (pwd != null && pwd.length() != 0) {
			if (pwd.length() == 6 && TextUtils.isDigitsOnly(pwd)) {
				try {
					Integer.parseInt(pwd);
					flag = true;
				} catch (Exception e) {
					DialogUtil.showDialog(this, "错误", "请输入6位有效数字", null, false);
				}
			} else {
				DialogUtil.showDialog(this, "错误", "请输入6位有效数字", null, false);
			}
		} else {
			DialogUtil.showDialog(this, "错误", "请输入密码", null, false);
		}
		return flag;
	}

	/**
	 * Holds the activity through a WeakReference, so the socket's reference to this handler does
	 * not keep a destroyed activity alive. Messages are ignored once the activity is collected.
	 */
	static class MemberHandler extends Handler {
		private final WeakReference<MainMemberActivity> membeReference;

		public MemberHandler(MainMemberActivity memberActivity) {
			membeReference = new WeakReference<MainMemberActivity>(memberActivity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainMemberActivity activity = membeReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MainService.FAMILY_MEMBER_LIST:
				// Replaces the shared member list with the server's list before the rebuild, so
				// setFAQhelpView and other readers see the new data.
				MemberListUtils.getInstance().setMembers((List<UserInfoEntity>) msg.obj);
				
					activity.initMemberManage();
					activity.initData();
				
				break;
			case 13112:
				String uid = (String) msg.obj;
				DialogUtil.showDialog(activity, "提示", "删除成功", null, false);
				// After a delete reply, the local user row is removed and FS reloads from the
				// database. A fresh member list is then requested, and its reply rebuilds the
				// screen through FAMILY_MEMBER_LIST.
				activity.userModel.deleteUserInfo(uid);
				FS.getInstance().updateDBData();
				// 请求刷新家庭成员列表
				UDPSocket.getInstance(activity).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
				// If the deleted uid was the selected current user, selection falls back to the
				// signed-in user.
				if (uid.equals(MemberListUtils.getInstance().getCurrentUser().getUid())) {
					MemberListUtils.getInstance().setCurrentUser(FS.getInstance().self());
				}

				break;
			case 13114:
				String err = (String) msg.obj;
				DialogUtil.showDialog(activity, "提示", err, null, false);
				break;
			case 40002:

				DialogUtil.showDialog(activity, "提示", "修改成功", null, false);
				break;

			case 50014:

				DialogUtil.showDialog(activity, "提示", "修改失败", null, false);
				break;
			}
		}
	}

}
