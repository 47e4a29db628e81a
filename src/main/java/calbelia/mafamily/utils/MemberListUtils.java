/*
 * Keeps the family member list and the member being viewed in one lazily created singleton, and
 * drives the member pop-ups of the UI. Member data comes from FS.getInstance().mMemberAll at
 * construction, from the local user table when that list is empty, or from three network fetches.
 * Each fetch parses the server's JSON array, rewrites local stores and replaces the list. The
 * selection pop-ups set currentUser and then post MEMBER_CHANGER to the caller's Handler, so
 * screens read the new selection through getCurrentUser afterwards. Filtered lists are built on
 * demand by comparing members against currentUser or the entity from self(), and role 2 marks the
 * members the code's own comments call babies.
 */
package calbelia.mafamily.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.LoginRegActivity;
import calbelia.mafamily.act.member.AddByAcountActivity;
import calbelia.mafamily.act.member.CaptureActivity;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.act.setup.MyCenterActivityNew;
import calbelia.mafamily.adapter.FriendsAdapter;
import calbelia.mafamily.db.model.MembersModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.code.CodeUtils;
import calbelia.mafamily.widgets.CircleView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MemberListUtils
 * @Description: 成员列表工具类
 */
public class MemberListUtils
{
	/**
	 * Message codes posted to callers' Handlers: GET_MEMBERS carries the fresh
	 * List<UserInfoEntity> as obj, GET_MEMBERS_ERROR has no payload, MEMBER_CHANGER follows a
	 * pop-up selection and MAP_ALLMEMBER_LOCATION follows a tap on the map list footer. ACT_LOCK,
	 * passed as the showList tag, narrows the list to role 2 members.
	 */
	public static final int GET_MEMBERS = 360;
	public static final int GET_MEMBERS_ERROR = 361;
	public static final int MAIN_EYE = 10;
	public static final int ACT_LOCK = 11;
	public static final int ACT_HISTIME = 12;
	public static final int MEMBER_CHANGER = 13;
	public static final int MAP_ALLMEMBER_LOCATION = 14;
	private static MemberListUtils instance;
	// 存储所有的成员
	private List<UserInfoEntity> members;
	/**
	 * Reused buffers: getNowMembers and getBabyMembers clear and refill the same list on each
	 * call, so a list returned earlier, such as one held by an adapter, changes whenever either
	 * method runs again.
	 */
	private List<UserInfoEntity> nowMembers;
	private List<UserInfoEntity> babyMembers;
	/**
	 * Cache of the last entity whose uid matched SPUtils.getUID(); it keeps its old value when a
	 * later search finds no match.
	 */
	private UserInfoEntity mySelf;

	// 存储当前查看的成员
	private UserInfoEntity currentUser;

	/**
	 * Takes the member list by reference from FS.getInstance().mMemberAll; later assignments to
	 * that field do not reach this object unless setMembers is called, which is why the fetch
	 * methods update both.
	 */
	private MemberListUtils()
	{
		setMembers(FS.getInstance().mMemberAll);
		nowMembers = new ArrayList<UserInfoEntity>();
		babyMembers = new ArrayList<UserInfoEntity>();
		locMap = new HashMap<String, String>();
	}

	/**
	 * Synchronized so that two threads asking for the first time at once still share one instance.
	 */
	public static synchronized MemberListUtils getInstance()
	{
		if (instance == null)
		{
			instance = new MemberListUtils();
		}
		return instance;
	}

	/**
	 * Created empty in the constructor and returned by reference, so every caller reads and writes
	 * the same map.
	 */
	private Map<String, String> locMap;

	public Map<String, String> getLocMap()
	{
		return locMap;
	}

	public void setMySelf()
	{
	}

	/**
	 * Scans every member without breaking, so with repeated uids the last match wins; with no
	 * match the earlier cached value, possibly null, is returned. It reads the members field
	 * directly and does not trigger the database reload that getMembers performs.
	 */
	public UserInfoEntity getMySelf()
	{
		for (UserInfoEntity u : members)
		{
			if (u.getUid().equals(SPUtils.getUID()))
			{
				mySelf = u;
			}
		}
		return mySelf;
	}

	public void setCurrentUser(UserInfoEntity user)
	{
		this.currentUser = user;
	}

	/**
	 * Leaves currentUser unchanged when no member has the uid; if uids repeat, the last match
	 * wins.
	 */
	public void setCurrentUser(String uid)
	{
		for (UserInfoEntity user : members)
		{
			if (user.getUid().equals(uid))
			{
				currentUser = user;
			}
		}
	}

	/**
	 * Never returns null: when nothing has been selected it builds a placeholder from the fid,
	 * uid, role and nickname stored in SPUtils, and keeps it as the selection until a setter
	 * replaces it.
	 */
	public UserInfoEntity getCurrentUser()
	{
		if (currentUser == null)
		{
			currentUser = new UserInfoEntity();
			UserInfoEntity user = currentUser;

			user.setFid(SPUtils.getFID());
			user.setUid(SPUtils.getUID());
			user.setRole(SPUtils.getRole());
			user.setNickname(SPUtils.getNickName());
		}
		return currentUser;
	}

	public void setMembers(List<UserInfoEntity> list)
	{
		this.members = list;
	}

	/**
	 * Falls back to the local user table when the list is null or empty, so an empty in-memory
	 * list causes a database read on every call until the table returns rows.
	 */
	public List<UserInfoEntity> getMembers()
	{
		if (members == null || members.size() < 1)
		{
			members = new UserModel(FS.getInstance()).queryUserInfoAll();
		}

		return members;
	}

	/**
	 * Returns every member whose uid differs from the selection's; for example, members A, B and C
	 * with B selected give A and C. currentUser is read as a field, not through getCurrentUser, so
	 * no placeholder is built here.
	 */
	public List<UserInfoEntity> getNowMembers()
	{
		nowMembers.clear();
		for (UserInfoEntity u : members)
		{
			if (!u.getUid().equals(currentUser.getUid()))
			{
				nowMembers.add(u);
			}
		}
		return nowMembers;
	}

	/**
	 * 获取宝宝列表
	 * 
	 * @return
	 */
	public List<UserInfoEntity> getBabyMembers()
	{
		// Same filter as getNowMembers plus a role 2 check, filling the shared babyMembers buffer
		// in list order.
		babyMembers.clear();
		for (UserInfoEntity u : members)
		{
			if (!u.getUid().equals(currentUser.getUid()) && u.getRole() == 2)
			{
				babyMembers.add(u);
			}
		}
		return babyMembers;
	}

	/**
	 * 获取我的成员列表
	 * 
	 * @return
	 */
	public List<UserInfoEntity> getMyMembers()
	{
		// Unlike the two methods above, this compares against the entity returned by
		// FS.getInstance().self() rather than currentUser, and it returns a new list on each call.
		List<UserInfoEntity> mine = new ArrayList<UserInfoEntity>();
		for (UserInfoEntity u : members)
		{
			if (!u.getUid().equals(FS.getInstance().self().getUid()))
			{
				mine.add(u);
			}
		}
		return mine;
	}

	/**
	 * @Title: showList
	 * @Description: 显示窗口
	 * @param @param c
	 * @param @param l
	 * @param @param tag
	 * @param @param arrow
	 * @param @param handler
	 * @return void
	 */
	public void showList(final Context c, LinearLayout l, int tag, final ImageView arrow, final Handler handler)
	{
		// 宝宝角色只能查看自己
		if (FS.getInstance().self().getRole() == 2)
		{
			// A role 2 user gets no pop-up at all: the selection is forced to that user and the
			// arrow does not animate.
			setCurrentUser(FS.getInstance().self());
			return;
		}
		// Reuses the member list layout; its map_allmember block is hidden because this pop-up
		// offers no show-all action, unlike showMapMemberList.
		View popupLayout = LayoutInflater.from(c).inflate(R.layout.popview_member_list, null);
		ListView list = (ListView) popupLayout.findViewById(R.id.memberList);
		LinearLayout iv = (LinearLayout) popupLayout.findViewById(R.id.moreMemberIv);
		FrameLayout map_allmember = (FrameLayout) popupLayout.findViewById(R.id.map_allmember);
		map_allmember.setVisibility(View.GONE);
		final PopupWindow pop = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		pop.setWidth((int) c.getResources().getDimension(R.dimen.mainmap_spinner_width));// 设置宽度
		// An empty BitmapDrawable is set because PopupWindow on older Android versions only reacts
		// to outside touches and Back when it has a background; it draws nothing itself.
		pop.setBackgroundDrawable(new BitmapDrawable(c.getResources(), (Bitmap) null));// 半透明
		pop.setHeight(LayoutParams.WRAP_CONTENT);// 设置高度
		// 点击其他地方消失
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// Flips the arrow when the pop-up opens; the dismiss listener below flips it back, so
		// every way of closing the pop-up (item tap, outside touch or scan entry) restores the
		// arrow.
		doRotateAnimation(c, arrow, 1);
		pop.showAtLocation(l, Gravity.TOP | Gravity.LEFT, (int) c.getResources().getDimension(R.dimen.hor_spacing16), (int) c.getResources().getDimension(R.dimen.ver_spacing160));
		pop.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				doRotateAnimation(c, arrow, 2);
			}
		});
		// 判断数据列表是否有数据，没有数据或者只有一个数据第一个是自己，现实扫码界面
		if (getMembers().size() <= 1)
		{
			// One member or none means only the user is present, so the list is replaced by an
			// entry that opens CaptureActivity to add someone; getMembers may read the database
			// here.
			list.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			((CircleView)popupLayout.findViewById(R.id.headCircle)).setBackColor(0x2e000000);
			iv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (pop != null)
					{
						pop.dismiss();
					}
					Intent intent = new Intent(c, CaptureActivity.class);
					c.startActivity(intent);

				}
			});
		}
		else
		{
			list.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
			List<UserInfoEntity> memberlist = new ArrayList<UserInfoEntity>();
			// ACT_LOCK shows only role 2 members other than the selection, and every other tag
			// shows all members other than the selection; the empty list created above is replaced
			// in both branches.
			if(tag == ACT_LOCK)
			{
				memberlist = getBabyMembers();
			}
			else
			{
				memberlist = getNowMembers();
			}
			// The adapter holds the shared buffer list, so a later getNowMembers or getBabyMembers
			// call changes what this open pop-up shows.
			final FriendsAdapter adapter = new FriendsAdapter(c, memberlist);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					if (pop != null)
					{
						pop.dismiss();
					}

					// The selection is stored before the message is posted, so the Handler can
					// read it with getCurrentUser.
					UserInfoEntity user = adapter.getItem(position);
					setCurrentUser(user);
					handler.obtainMessage(MEMBER_CHANGER).sendToTarget();
				}
			});
		}
	}
	/**
	 * Tag 1 turns the arrow from 0 to -180 degrees about its centre and any other tag turns it
	 * from 0 to 180 degrees, each over 500 ms.
	 */
	private void doRotateAnimation(final Context c, final ImageView v, final int tag)
	{
		RotateAnimation Rotate;
		if (tag == 1)
		{
			Rotate = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else
		{
			Rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		Rotate.setDuration(500);// 设置动画持续时间
		v.setAnimation(Rotate);
		v.startAnimation(Rotate);
		Rotate.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// A RotateAnimation without fillAfter snaps back when it ends, so the end state is
				// made permanent by swapping the image. Tag 1 installs a bitmap already turned by
				// -180 degrees, and other tags restore the original drawable. The reverse
				// animation starts from the flipped image, so its 0 to 180 degree turn ends
				// upright, matching the restored drawable.
				v.clearAnimation();
				if (tag == 1)
				{
					setRotate(c, v);
				}
				else
				{
					v.setImageResource(R.drawable.user_info_arrow);
				}
			}
		});
	}

	private void setRotate(Context c, ImageView v)
	{
		// Decodes the arrow drawable and shows it, then replaces it with a copy rotated by -180
		// degrees; the unit scale keeps the size unchanged and the true flag filters the
		// transformed pixels.
		Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.user_info_arrow);
		v.setImageBitmap(bitmap);
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1);
		matrix.postRotate(-180); // 旋转-180度
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		BitmapDrawable bmd = new BitmapDrawable(rotated);
		v.setAdjustViewBounds(true);
		v.setImageDrawable(bmd);
	}

	/**
	 * @Title: requestStatus
	 * @Description: 请求状态信息
	 * @param @param uid
	 * @return void
	 */
	public void requestStatus(String uid)
	{
		// 状态和APP信息
		UDPSocket.getInstance(FS.getInstance()).sendGetUserStateRequest(FS.getInstance().self().getUid(), uid);
		// Sends two separate UDP requests, state first and then top app, each carrying the
		// requesting uid from self() and the target uid.
		UDPSocket.getInstance(FS.getInstance()).sendGetUserTopAppRequest(FS.getInstance().self().getUid(), uid);
	}
	
	/**
	 * @Title: requestStatusToNotifyEveryOnline
	 * @Description: 请求APP信息
	 * @param @param uid
	 * @return void
	 */
	public void requestStatusToNotifyEveryOnline(String uid)
	{
		// APP信息
		UDPSocket.getInstance(FS.getInstance()).sendGetUserTopAppRequest(FS.getInstance().self().getUid(), uid);
	}

	/**
	 * @Title: goMemberInfo
	 * @Description: 跳转到成员信息界面
	 * @param @param c
	 * @return void
	 */
	public void goMemberInfo(Context c)
	{
		// Three outcomes: a logged-out state or no selection opens LoginRegActivity, selecting
		// oneself opens MyCenterActivityNew, and any other selection is passed to
		// MemberInfoActivity as the "member" extra, which requires UserInfoEntity to be
		// Serializable or Parcelable.
		if ((currentUser != null) && FS.getLoginState())
		{
			if (currentUser.getUid().equals(FS.getInstance().self().getUid()))
			{
				Intent intent = new Intent(c, MyCenterActivityNew.class);
				c.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(c, MemberInfoActivity.class);
				intent.putExtra("member", currentUser);
				c.startActivity(intent);
			}

		}
		else
		{
			Intent intent = new Intent(c, LoginRegActivity.class);
			c.startActivity(intent);
		}
	}

	/**
	 * @Title: showMapMemberList
	 * @Description: mainactivity 地图上方的下拉列表
	 * @param @param c
	 * @param @param l
	 * @param @param handler
	 * @return void
	 */
	public void showMapMemberList(final Context c, LinearLayout l, final Handler handler, List<UserInfoEntity> memberLists)
	{
		// Unlike showList, the rows come from the caller's memberLists, no arrow animates, the
		// role is not checked, and the pop-up is anchored at the bottom left.
		View popupLayout = LayoutInflater.from(c).inflate(R.layout.popview_member_list, null);
		ListView list = (ListView) popupLayout.findViewById(R.id.memberList);
		LinearLayout iv = (LinearLayout) popupLayout.findViewById(R.id.moreMemberIv);
		View footerView = LayoutInflater.from(c).inflate(R.layout.mapmember_footview, null);
		// The footer is added before setAdapter, which older ListView versions require; it holds
		// the map_allmember entry that asks the Handler to show every member's location.
		list.addFooterView(footerView);
		final FrameLayout map_allmember = (FrameLayout) footerView.findViewById(R.id.map_allmember);
		final PopupWindow pop = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		pop.setWidth((int) c.getResources().getDimension(R.dimen.mainmap_spinner_width));// 设置宽度
		pop.setBackgroundDrawable(new BitmapDrawable(c.getResources(), (Bitmap) null));// 半透明
		pop.setHeight(LayoutParams.WRAP_CONTENT);// 设置高度
		// 点击其他地方消失
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(l, Gravity.BOTTOM | Gravity.LEFT, (int) c.getResources().getDimension(R.dimen.hor_spacing16),
				(int) c.getResources().getDimension(R.dimen.ver_spacing72));
		// 判断数据列表是否有数据，没有数据或者只有一个数据第一个是自己，现实扫码界面
		if (getMembers().size() <= 1)
		{
			// The choice between the scan entry and the list depends on getMembers(), not on
			// memberLists, so memberLists is not shown when the stored list has one entry or none.
			list.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
			((CircleView)popupLayout.findViewById(R.id.headCircle)).setBackColor(0x2e000000);
			iv.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (pop != null)
					{
						pop.dismiss();
					}
					Intent intent = new Intent(c, CaptureActivity.class);
					c.startActivity(intent);

				}
			});
		}
		else
		{
			final FriendsAdapter adapter = new FriendsAdapter(c, memberLists);
			list.setVisibility(View.VISIBLE);
			list.setAdapter(adapter);
			map_allmember.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Posts the message first and then dismisses; the selection does not change on
					// this path.
					handler.obtainMessage(MAP_ALLMEMBER_LOCATION).sendToTarget();
					pop.dismiss();
				}
			});
			iv.setVisibility(View.GONE);
			list.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					if (pop != null)
					{
						pop.dismiss();
					}
					UserInfoEntity user = adapter.getItem(position);
					// Goes through getInstance() but reaches this same singleton, so the effect
					// matches the setCurrentUser call in showList.
					MemberListUtils.getInstance().setCurrentUser(user);
					handler.obtainMessage(MEMBER_CHANGER).sendToTarget();
				}
			});
		}

	}

	/**
	 * @Title: showAddMember
	 * @Description: 添加成员
	 * @param @param c
	 * @param @param rightBtn
	 * @return void
	 */
	public void showAddMember(final Context c, FrameLayout rightBtn)
	{
		View popupView = LayoutInflater.from(c).inflate(R.layout.popview_addmember, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// The pop-up is half the screen width reported by UIUtils.currentScreenX(), for example
		// 540 px on a 1080 px screen, and it sits at the top right, offset by two dimension
		// resources.
		mPopupWindow.setWidth(UIUtils.currentScreenX() / 2);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(c.getResources(), (Bitmap) null));
		mPopupWindow.showAtLocation(rightBtn, Gravity.TOP | Gravity.RIGHT, (int) c.getResources().getDimension(R.dimen.hor_spacing8),
				(int) c.getResources().getDimension(R.dimen.oldaddmember_verspacing));
		LinearLayout addmember_popview_scanner = (LinearLayout) popupView.findViewById(R.id.addmember_popview_scanner);
		// Each of the three entries starts its screen or dialog and then dismisses the pop-up; the
		// scan and account entries also report the same tag click through MySelfUtils, and the
		// code entry does not.
		addmember_popview_scanner.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(c, CaptureActivity.class);
				c.startActivity(intent);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
				MySelfUtils.getInstance().getTagClick(c, 110700);
			}
		});

		// 通过账号
		LinearLayout addmember_popview_byacount = (LinearLayout) popupView.findViewById(R.id.addmember_popview_byacount);
		addmember_popview_byacount.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(c, AddByAcountActivity.class);
				c.startActivity(intent);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
				MySelfUtils.getInstance().getTagClick(c, 110700);
			}
		});
		// 展示自己的二维码
		LinearLayout addmember_popview_code = (LinearLayout) popupView.findViewById(R.id.addmember_popview_code);
		addmember_popview_code.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showMyCode(c);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Same three entries as the FrameLayout overload; only the placement differs, centred in the
	 * window that holds the given view.
	 */
	public void showAddMember(final Context c, final ImageView view)
	{
		View popupView = LayoutInflater.from(c).inflate(R.layout.popview_addmember, null);
		final PopupWindow mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setWidth(UIUtils.currentScreenX() / 2);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(c.getResources(), (Bitmap) null));
		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// 扫码添加
		LinearLayout addmember_popview_scanner = (LinearLayout) popupView.findViewById(R.id.addmember_popview_scanner);
		addmember_popview_scanner.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(c, CaptureActivity.class);
				c.startActivity(intent);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
				MySelfUtils.getInstance().getTagClick(c, 110700);
			}
		});

		// 通过账号
		LinearLayout addmember_popview_byacount = (LinearLayout) popupView.findViewById(R.id.addmember_popview_byacount);
		addmember_popview_byacount.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(c, AddByAcountActivity.class);
				c.startActivity(intent);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
				MySelfUtils.getInstance().getTagClick(c, 110700);
			}
		});
		// 展示自己的二维码
		LinearLayout addmember_popview_code = (LinearLayout) popupView.findViewById(R.id.addmember_popview_code);
		addmember_popview_code.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showMyCode(c);
				if (mPopupWindow != null)
				{
					mPopupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * 展示自己的二维码（添加成员弹窗和添加引导页的“我的二维码”）
	 */
	public void showMyCode(Context c)
	{
		// Fills the dlg_mycode card with a QR image, icon, nickname and uid for the entity from
		// self(), then shows it in an AlertDialog.
		View codeView = LayoutInflater.from(c).inflate(R.layout.dlg_mycode, null);
		ImageView imageView = (ImageView) codeView.findViewById(R.id.iv_dl_qrcode);
		try
		{
			// A WriterException is only logged, so the dialog still opens with the rest of the
			// card and an empty QR slot.
			imageView.setImageBitmap(CodeUtils.getInstance(c).qr_code(BarcodeFormat.QR_CODE));
		}
		catch (WriterException e)
		{
			L.e("maf", "error--", e);
		}

		ImageView iv_mycard_icon = (ImageView) codeView.findViewById(R.id.iv_mycode_headericon);
		FS.getInstance().loadIcon(c, iv_mycard_icon, FS.getInstance().self().getUid(), 1);
		TextView tv_mycode_nickname = (TextView) codeView.findViewById(R.id.tv_mycode_nickname);
		tv_mycode_nickname.setText(FS.getInstance().self().getNickname());
		TextView tv_mycode_uid = (TextView) codeView.findViewById(R.id.tv_mycode_uid);
		tv_mycode_uid.setText(FS.getInstance().self().getUid());
		new AlertDialog.Builder(c).setView(codeView).show();
	}

	/**
	 * 判断是否是家庭成员
	 * @param aUid
	 * @return
	 */
	public boolean isAFamily(String aUid)
	{
		// True only for a member other than oneself: the uid must appear in members and differ
		// from self()'s uid. A null or empty list gives false without reading the database.
		boolean isAFamily = false;
		if(members !=null && !members.isEmpty()){
			int count  =members.size();
			for(int i=0;i<count;i++){
				if(members.get(i).getUid().equals(aUid) && !FS.getInstance().self().getUid().equals(aUid)){
					isAFamily = true;
				}
			}
		}
		return isAFamily ;
	}
	/**
	 * 
	 * @Title: getName
	 * @Description: 获取家庭成员的名字
	 * @param @param uid
	 * @return String 返回类型  
	 */
	public String getName(String uid)
	{
		// Returns "" when the list is null or empty or lacks the uid; with repeated uids the last
		// nickname wins.
		String name = "" ;
		if(members !=null && !members.isEmpty()){
			for(UserInfoEntity user: members){
				if(user.getUid().equals(uid)){
					name = user.getNickname();
				}
			}
		}
		return name ;
	}
	public int getRole(String uid)
	{
		// Returns 4 when no member matches; like getName, the loop keeps the last match.
		int role = 4 ;
		if(members !=null && !members.isEmpty()){
			for(UserInfoEntity user: members){
				if(user.getUid().equals(uid)){
					role = user.getRole();
				}
			}
		}
		return role ;
	}

	private String getMembersQuertStr()
	{
		// Produces "<myfid>_<myfrad>_member" from SPUtils values; for example, fid 12 and frad 34
		// give "12_34_member". This string is the whole query part of all three member fetches,
		// which also pass both values to TripleDESUtil when reading the reply.
		final StringBuilder qs = new StringBuilder(256);
		qs.append(SPUtils.getMySelf("myfid")).append("_").append(SPUtils.getMySelf("myfrad")).append("_member");

		return qs.toString();
	}

	// 获取所有成员信息
	public void getMembersUID(final Context context, final Handler handler)
	{
		// A failed request (isResult false) posts nothing, so the Handler receives neither
		// GET_MEMBERS nor GET_MEMBERS_ERROR.
		HttpUtils.startHttpGet("http://api.famapp.example//api/gpc_get_api.phps?" + getMembersQuertStr(), new HttpUtils.HttpResultCallback()
		{
			@Override
			public void result(String url, boolean isResult, String jsonStr)
			{
				if (isResult)
				{
					try
					{
						// The reply goes through TripleDESUtil.getJsonArrStr with the same fid and
						// frad used in the query, and the result is read as JSON array text.
						final String json = TripleDESUtil.getJsonArrStr(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), jsonStr);
						if (TextUtils.isEmpty(json))
						{
							if (handler != null)
							{
								handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else if (json.startsWith("{\""))
						{
							// 失败提示
							if (handler != null)
							{
								// A reply beginning with an opening brace and a double quote is a
								// JSON object rather than an array and counts as failure, as do an
								// empty string and an empty array.
								handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else
						{
							JSONArray ja = JSONParser.getJSONArray(json);

							if (ja.length() == 0)
							{// 没有数据。。。
								if (handler != null)
								{
									handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
								}
							}
							else
							{
								List<UserInfoEntity> members = new ArrayList<UserInfoEntity>();

								for (int i = 0; i < ja.length(); i++)
								{
									JSONObject jo = ja.getJSONObject(i);
									UserInfoEntity u;
									String uid = JSONParser.getString(jo, "uid");
									String name = JSONParser.getString(jo, "name");
									String phone = JSONParser.getString(jo, "phone");
									String role = JSONParser.getString(jo, "role");
									String urad = JSONParser.getString(jo, "urad");
									String avatar = JSONParser.getString(jo, "avatar");
									final MemberInfoEntity memberInfo = new MemberInfoEntity(uid, urad, name, role, phone, avatar);

									u = new UserInfoEntity();
									// The UserInfoEntity uid is filled from the phone field, not
									// from uid; uid and urad go only into MemberInfoEntity, which
									// is why getCurMemberURAD matches getPhone against the
									// selected uid.
									u.setUid(phone);
									u.setNickname(name);
									u.setIcon(avatar);
									// A role that is not a decimal integer throws
									// NumberFormatException; the catch below logs it and posts no
									// message, rows already passed to MembersModel.insertMembers
									// stay written, and the in-memory lists keep their old
									// contents.
									u.setRole(Integer.parseInt(role));
									u.setTelephone(phone);
									u.setFid(SPUtils.getMySelf("myfid"));
									members.add(u);
									MembersModel.insertMembers(context, memberInfo);
									// The empty-string checks come first, but String.equals with a
									// null argument returns false, so a null phone or avatar fails
									// the test without throwing; a download is requested only when
									// both are non-empty.
									if (!"".equals(phone) && !"".equals(avatar) && phone != null && avatar != null)
									{
										IconImageUtils.getInstance().downIconImgIfNotExits(phone, avatar);
									}
								}
								// Order matters: the new list is assigned to
								// FS.getInstance().mMemberAll, the user table is cleared and
								// refilled from it, updateDBData runs, and only then does this
								// singleton switch lists and the Handler receive them. currentUser
								// still refers to an entity from the old list, so screens match it
								// again by uid.
								FS.getInstance().mMemberAll = members;
								UserModel userModel = new UserModel(FS.getInstance());
								userModel.deleteUserInfoTable();
								userModel.insertMemberAll(FS.getInstance().mMemberAll);
								FS.getInstance().updateDBData();
								
								MemberListUtils.getInstance().setMembers(members);
								
								if (handler != null)
								{
									handler.obtainMessage(GET_MEMBERS, members).sendToTarget();
								}
							}
						}
					}
					catch (Exception e)
					{
						L.e("maf", "error--", e);
					}
				}
			}
		});
	}

	// 获取所有成员信息（不写用户表，不下载头像）
	public void getMembersUID4Online(final Context context, final Handler handler)
	{
		// Same request and parsing as getMembersUID, but it leaves the user table and avatars
		// alone: only MembersModel rows, FS.getInstance().mMemberAll and this singleton's list are
		// updated.
		HttpUtils.startHttpGet("http://api.famapp.example//api/gpc_get_api.phps?" + getMembersQuertStr(), new HttpUtils.HttpResultCallback()
		{
			@Override
			public void result(String url, boolean isResult, String jsonStr)
			{
				if (isResult)
				{
					try
					{
						final String json = TripleDESUtil.getJsonArrStr(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), jsonStr);

						if (TextUtils.isEmpty(json))
						{
							if (handler != null)
							{
								handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else if (json.startsWith("{\""))
						{
							// 失败提示
							if (handler != null)
							{
								handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else
						{
							JSONArray ja = JSONParser.getJSONArray(json);
							if (ja.length() == 0)
							{// 没有数据。。。
								if (handler != null)
								{
									handler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
								}
							}
							else
							{
								List<UserInfoEntity> members = new ArrayList<UserInfoEntity>();

								for (int i = 0; i < ja.length(); i++)
								{
									JSONObject jo = ja.getJSONObject(i);
									UserInfoEntity u;
									String uid = JSONParser.getString(jo, "uid");
									String name = JSONParser.getString(jo, "name");
									String phone = JSONParser.getString(jo, "phone");
									String role = JSONParser.getString(jo, "role");
									String urad = JSONParser.getString(jo, "urad");
									String avatar = JSONParser.getString(jo, "avatar");
									final MemberInfoEntity memberInfo = new MemberInfoEntity(uid, urad, name, role, phone, avatar);

									u = new UserInfoEntity();
									u.setUid(phone);
									u.setNickname(name);
									u.setIcon(avatar);
									u.setRole(Integer.parseInt(role));
									u.setTelephone(phone);
									u.setFid(SPUtils.getMySelf("myfid"));
									members.add(u);
									MembersModel.insertMembers(context, memberInfo);
								}
								FS.getInstance().mMemberAll = members;
								setMembers(members);

								if (handler != null)
								{
									handler.obtainMessage(GET_MEMBERS, members).sendToTarget();
								}
							}
						}
					}
					catch (Exception e)
					{
						L.e("maf", "error--", e);
					}
				}
			}
		});
	}

	// 获取当前成员的编码
	public MemberInfoEntity getCurMemberURAD(Context context)
	{
		List<MemberInfoEntity> memberInfos;
		// Returns the first stored MemberInfoEntity whose phone equals the selected member's uid,
		// or null when none matches or the query gives null. getCurrentUser may build the
		// placeholder from SPUtils, so a match is possible even with nothing selected.
		memberInfos = MembersModel.queryMembers(context);
		if (memberInfos != null)
		{
			for (int i = 0; i < memberInfos.size(); i++)
			{
				MemberInfoEntity entity = memberInfos.get(i);
				if (entity.getPhone().equals(getInstance().getCurrentUser().getUid()))
				{
					return entity;
				}
				else
				{
					continue;
				}
			}
		}
		return null;
	}

	// 获取所有成员信息，结果发送给 MainService
	public void getMembersUID4Service(final Context context)
	{
		// Same parsing and storage as getMembersUID, but results go to the static
		// MainService.serviceHandler; when that handler is null the messages are skipped while the
		// stores are still updated.
		HttpUtils.startHttpGet("http://api.famapp.example//api/gpc_get_api.phps?" + getMembersQuertStr(), new HttpUtils.HttpResultCallback()
		{
			@Override
			public void result(String url, boolean isResult, String jsonStr)
			{
				if (isResult)
				{
					try
					{
						final String json = TripleDESUtil.getJsonArrStr(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), jsonStr);
						if (TextUtils.isEmpty(json))
						{
							if (MainService.serviceHandler != null)
							{
								MainService.serviceHandler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else if (json.startsWith("{\""))
						{
							// 失败提示
							if (MainService.serviceHandler != null)
							{
								MainService.serviceHandler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
							}
						}
						else
						{
							JSONArray ja = JSONParser.getJSONArray(json);

							if (ja.length() == 0)
							{// 没有数据。。。
								if (MainService.serviceHandler != null)
								{
									MainService.serviceHandler.obtainMessage(GET_MEMBERS_ERROR).sendToTarget();
								}
							}
							else
							{
								List<UserInfoEntity> members = new ArrayList<UserInfoEntity>();

								for (int i = 0; i < ja.length(); i++)
								{
									JSONObject jo = ja.getJSONObject(i);
									UserInfoEntity u;
									String uid = JSONParser.getString(jo, "uid");
									String name = JSONParser.getString(jo, "name");
									String phone = JSONParser.getString(jo, "phone");
									String role = JSONParser.getString(jo, "role");
									String urad = JSONParser.getString(jo, "urad");
									String avatar = JSONParser.getString(jo, "avatar");
									final MemberInfoEntity memberInfo = new MemberInfoEntity(uid, urad, name, role, phone, avatar);

									u = new UserInfoEntity();
									u.setUid(phone);
									u.setNickname(name);
									u.setIcon(avatar);
									u.setRole(Integer.parseInt(role));
									u.setTelephone(phone);
									u.setFid(SPUtils.getMySelf("myfid"));
									members.add(u);
									MembersModel.insertMembers(context, memberInfo);

									// TextUtils.isEmpty covers both null and "", giving the same
									// outcome as the check in getMembersUID.
									if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(avatar))
									{
										IconImageUtils.getInstance().downIconImgIfNotExits(phone, avatar);
									}
								}
								FS.getInstance().mMemberAll = members;
								UserModel userModel = new UserModel(FS.getInstance());
								userModel.deleteUserInfoTable();
								userModel.insertMemberAll(FS.getInstance().mMemberAll);
								FS.getInstance().updateDBData();
								
								setMembers(members);

								if (MainService.serviceHandler != null)
								{
									MainService.serviceHandler.obtainMessage(GET_MEMBERS, members).sendToTarget();
								}
							}
						}
					}
					catch (Exception e)
					{
						L.e("maf", "error--", e);
					}
				}
			}
		});
	}

	// 初始化当前成员：优先选第一个宝宝，否则为自己
	public void initCurMember()
	{
		// 判断自己是不是宝宝
		if(FS.getInstance().self().getRole()!=2)
		{
			// Picks the first role 2 member in getMembers order; for example, members [parent,
			// baby1, baby2] select baby1. With no role 2 member the user is selected, and since a
			// role 2 user takes the other branch, this loop never selects oneself.
			boolean hasBaby = false;
			for(UserInfoEntity u:getMembers())
			{
				if(u.getRole()==2)
				{
					hasBaby = true;
					setCurrentUser(u);
					break;
				}
			}
			if(!hasBaby)
			{
				setCurrentUser(FS.getInstance().self());
			}
		}
		else
		{
			// A role 2 user always views itself, matching the early return in showList.
			setCurrentUser(FS.getInstance().self());
		}
	}

}
