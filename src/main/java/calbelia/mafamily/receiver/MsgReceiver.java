package calbelia.mafamily.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mofind.android.base.L;

/**
 * 接收 MainService 发出的邀请/申请通知（"com.calbelia.MsgBroadcast"，extra "type"），
 * 统计成员管理页打开期间收到的各类通知次数（页面回到前台时清零）。
 */
public class MsgReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.calbelia.MsgBroadcast";
	public static final String EXTRA_TYPE = "type";

	public static final String TYPE_INVITE = "invite";
	public static final String TYPE_REVIEW_INVITE = "reviewinvite";
	public static final String TYPE_APPLY = "apply";
	public static final String TYPE_REVIEW_APPLY = "reviewapply";

	/** 收到的邀请 */
	public static int invitetimes = 0;
	/** 我发出的邀请的结果 */
	public static int reviewinvite = 0;
	/** 收到的加入申请 */
	public static int applytimes = 0;
	/** 我发出的申请的结果 */
	public static int reviewapply = 0;

	public MsgReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction()))
			return;
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (TYPE_INVITE.equals(type)) {
			invitetimes++;
		} else if (TYPE_REVIEW_INVITE.equals(type)) {
			reviewinvite++;
		} else if (TYPE_APPLY.equals(type)) {
			applytimes++;
		} else if (TYPE_REVIEW_APPLY.equals(type)) {
			reviewapply++;
		}
		L.i("MsgReceiver " + type + " invite=" + invitetimes + " reviewinvite=" + reviewinvite
				+ " apply=" + applytimes + " reviewapply=" + reviewapply);
	}
}
