package calbelia.mafamily.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.mofind.android.base.L;

import calbelia.mafamily.utils.LoginUtils;

/**
 * 收到短信时取出其中的验证码交给监听者（在代码中注册 SMS_RECEIVED）。
 */
public class SMSReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	public interface MessageListener {
		/** @param message 短信中的验证码 */
		void onReceived(String message);
	}

	private MessageListener mMessageListener;

	public SMSReceiver() {
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.mMessageListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !SMS_RECEIVED_ACTION.equals(intent.getAction()))
			return;
		String body = getMessageBody(intent);
		if (TextUtils.isEmpty(body))
			return;
		String code = LoginUtils.getInstance().getVerifyCode(body);
		L.i("SMSReceiver code: " + code);
		if (!TextUtils.isEmpty(code) && mMessageListener != null) {
			mMessageListener.onReceived(code);
		}
	}

	/**
	 * 合并一条（可能分段的）短信的正文
	 */
	private String getMessageBody(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			return null;
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null || pdus.length == 0)
			return null;
		String format = bundle.getString("format");
		StringBuilder sb = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms;
			if (format != null)
				sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			else
				sms = SmsMessage.createFromPdu((byte[]) pdu);
			if (sms != null && sms.getMessageBody() != null)
				sb.append(sms.getMessageBody());
		}
		return sb.toString();
	}
}
