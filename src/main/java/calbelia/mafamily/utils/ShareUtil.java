package calbelia.mafamily.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import calbelia.mafamily.db.model.ClickModuleModel;

/**
 * 分享应用（友盟社会化分享）：朋友圈、微信、QQ、QQ空间、新浪微博、短信。
 * 分享内容带上我的推荐码；分享成功后记下分享次数（积分任务 10~15），上传服务器。
 */
public class ShareUtil {

	/** 分享项的图标（与 TEXTS 一一对应） */
	public static final int[] ICONS = { R.drawable.icon_share_wxzone, R.drawable.login_weixin,
			R.drawable.login_qq, R.drawable.icon_share_qzone, R.drawable.login_weibo,
			R.drawable.icon_share_sms };
	/** 分享项的名字 */
	public static final String[] TEXTS = { "朋友圈", "微信", "QQ", "QQ空间", "新浪微博", "短信" };

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Single shared instance; getInstance is synchronized, so two threads calling it first still
	 * get the same object.
	 */
	private static ShareUtil instance;

	/** 与 MyShareActivity 使用同一个服务，SSO 授权回调才能找到对应的平台 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);

	public static synchronized ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	/**
	 * 分享的文字：应用介绍、我的推荐码、下载地址
	 */
	private String getShareText() {
		StringBuilder sb = new StringBuilder();
		sb.append("我在用“天天爱”，家人在哪儿一看便知，快来和我一起用吧！");
		String code = SPUtils.getRefereeCode(SPUtils.getMySelf("myuid"));
		if (!TextUtils.isEmpty(code)) {
			sb.append("注册时填写我的推荐码：").append(code).append("，还能领金币哦。");
		}
		sb.append("下载地址：").append(URLUtils.URL_CLIENT);
		return sb.toString();
	}

	/**
	 * Text and image are set on the shared controller right before every post, so the share
	 * carries the referral code read at that moment.
	 */
	private void share(final Activity act, SHARE_MEDIA platform) {
		mController.setShareContent(getShareText());
		mController.setShareMedia(new UMImage(act, R.drawable.icon));
		mController.postShare(act, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only a successful post counts. A user cancel stays silent, and any other status
				// shows a failure toast.
				if (eCode == StatusCode.ST_CODE_SUCCESSED) {
					onShared(act, platform);
				} else if (eCode != StatusCode.ST_CODE_ERROR_CANCEL) {
					Toast.makeText(act, "分享失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 分享成功：每个平台第一次分享时计入积分任务，并上传点击次数
	 */
	private void onShared(Activity act, SHARE_MEDIA platform) {
		String myuid = SPUtils.getMySelf("myuid");
		String column = null;
		boolean first = false;
		// Each case reads the platform's first-share flag and clears it at once, so only the first
		// successful share per platform and user is counted. A platform not listed leaves column
		// null, and nothing is recorded.
		switch (platform) {
		case QQ:
			column = "_shareqq_times";
			first = SPUtils.getIsFirstQQShare(myuid);
			SPUtils.setIsFirstQQShare(myuid, false);
			break;
		case WEIXIN:
			column = "_sharemicro_times";
			first = SPUtils.getIsFirstMicroShare(myuid);
			SPUtils.setIsFirstMicroShare(myuid, false);
			break;
		case QZONE:
			column = "_shareqzone_times";
			first = SPUtils.getIsFirstQZoneShare(myuid);
			SPUtils.setIsFirstQZoneShare(myuid, false);
			break;
		case WEIXIN_CIRCLE:
			column = "_sharefriends_times";
			first = SPUtils.getIsFirstFriendShare(myuid);
			SPUtils.setIsFirstFriendShare(myuid, false);
			break;
		case SINA:
			column = "_shareweb_times";
			first = SPUtils.getIsFirstWebShare(myuid);
			SPUtils.setIsFirstWebShare(myuid, false);
			break;
		case SMS:
			column = "_shareshortmsg_times";
			first = SPUtils.getIsFirstSMSShare(myuid);
			SPUtils.setIsFirstSMSShare(myuid, false);
			break;
		default:
			break;
		}
		if (column != null && first) {
			ClickModuleModel model = new ClickModuleModel(act);
			// The stored count goes up by one, then the coin flag is set and the counts are
			// uploaded.
			model.updateClickTimes(column, myuid, model.getClickTimes(column, myuid) + 1);
			SPUtils.setShareForCoins();
			MyTaskUtils.getInstance().doClickMedule2Server(act);
		}
	}

	/** 分享到微信朋友圈 */
	public void setWeChatCircle(Activity act) {
		// Every call registers a new handler with the SDK before posting, since postShare needs
		// the platform's handler added.
		UMWXHandler circleHandler = new UMWXHandler(act, WX_APP_ID, WX_APP_SECRET);
		// This uses the same app id and secret as setWeChat; setToCircle(true) is what sends this
		// share to Moments instead of to a friend.
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		share(act, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/** 分享给微信好友 */
	public void setWeChat(Activity act) {
		new UMWXHandler(act, WX_APP_ID, WX_APP_SECRET).addToSocialSDK();
		share(act, SHARE_MEDIA.WEIXIN);
	}

	/** 分享给QQ好友 */
	public void setQQ(Activity act) {
		new UMQQSsoHandler(act, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		share(act, SHARE_MEDIA.QQ);
	}

	/** 分享到QQ空间 */
	public void setQQZone(Activity act) {
		new QZoneSsoHandler(act, QQ_APP_ID, QQ_APP_KEY).addToSocialSDK();
		share(act, SHARE_MEDIA.QZONE);
	}

	/** 分享到新浪微博 */
	public void setWeibo(Activity act) {
		new SinaSsoHandler().addToSocialSDK();
		share(act, SHARE_MEDIA.SINA);
	}

	/** 短信分享 */
	public void setSMS(Activity act) {
		new SmsHandler().addToSocialSDK();
		share(act, SHARE_MEDIA.SMS);
	}
}
