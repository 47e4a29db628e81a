/*
 * Lets the user request a password reset for a phone number and submit the code that comes back.
 * Tapping the code button checks the number. It then asks UDPSocket for a reset, or, once two
 * replies have arrived, texts the stored code to that number by SMS. Either way it starts a
 * 60-second countdown that disables the button. Replies reach resetHandler, which is registered in
 * initData and unregistered in onDestroy: code 70020 increments reqtimes and stores the map's
 * "key" entry as validateStr, and 70021 shows a toast chosen by arg1. registerOnClick compares the
 * typed code with validateStr before submitting and opening LoginRegActivity.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 
 * 重置密码
 */
public class PasswordResetActivity extends BaseActivity {
	private EditText telEt;
	private TextView valiBtn;
	private View title;
	private TextView titleTv;
	private EditText valiEt;
	/**
	 * Phone number captured by the last code request; registerOnClick submits this value, not the
	 * current text of telEt, so it stays null until getValiOnClick runs with an accepted number.
	 */
	private String telStr = null;
	private TextView valtips;
	private TextView phoneNumtips;
	private View telNor;
	private View telSure;
	private View telErr;
	private View valNor;
	private View valSure;
	private View valErr;

	/**
	 * Countdown timer for the code button; a new one is created on each request and cancelled when
	 * the count reaches zero or in onDestroy.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Code taken from the latest 70020 reply; while it is null, validateStr() rejects every input.
	 */
	private String validateStr = null;
	/**
	 * Holds the activity only weakly, so queued UDP replies do not keep a closed screen alive.
	 */
	private MyHandler resetHandler = new MyHandler(this);

	public static final String SMS_SEND_STATUS_ACTION = "calbelia.mafamily.act.main.intent.action.SMS_SEND_STATUS_ACTION";
	UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_password_reset_new);
		mTag = 120200;

		initData();//初始化数据
		initView();//初始化UI
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userModel = new UserModel(mActivity);
		// Paired with the unregister in onDestroy; 70020 and 70021 replies reach this screen only
		// while it is registered.
		UDPSocket.getInstance(mActivity).registerCallBackHandler(resetHandler);// 注册回调Handler
	}

	@Override
	protected void onDestroy() {
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(resetHandler);// 注销回调Handler
		// Drops replies already queued so none run after destruction.
		resetHandler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		valiEt = (EditText) findViewById(R.id.valiEt);
		valiEt.setFocusableInTouchMode(true);
		telEt = (EditText) findViewById(R.id.telEt);
		telEt.setFocusableInTouchMode(true);
		valiBtn = (TextView) findViewById(R.id.valiBtn);
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("找回密码");
		valtips = (TextView) findViewById(R.id.valtips);
		phoneNumtips = (TextView) findViewById(R.id.phoneNumtips);
		telNor = findViewById(R.id.telNor);
		telSure = findViewById(R.id.telSure);
		telErr = findViewById(R.id.telErr);
		valNor = findViewById(R.id.valNor);
		valSure = findViewById(R.id.valSure);
		valErr = findViewById(R.id.valErr);
		valiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValiOnClick();
			}
		});
		// Focus switches the box between its focused and normal look, which also hides any error
		// tip shown earlier.
		valiEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 有焦点
					setValSure();
				} else {// 没焦点
					setValNor();
				}
			}
		});
		// Returning false lets the EditText still handle the touch (cursor, keyboard); the
		// listener only changes the look on press.
		valiEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setValSure();
				}
				return false;
			}
		});

		telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 有焦点
					setTelSure();
				} else {// 没焦点
					setTelNor();
				}
			}
		});
		telEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setTelSure();
				}
				return false;
			}
		});
	}

	/**
	 * 设置手机号码框正常状态
	 */
	private void setTelNor() {
		telNor.setVisibility(View.VISIBLE);
		telSure.setVisibility(View.GONE);
		telErr.setVisibility(View.GONE);
		phoneNumtips.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置手机号码框确认状态
	 */
	private void setTelSure() {
		telNor.setVisibility(View.GONE);
		telSure.setVisibility(View.VISIBLE);
		telErr.setVisibility(View.GONE);
		phoneNumtips.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置验证码框正常状态
	 */
	private void setValNor() {
		valNor.setVisibility(View.VISIBLE);
		valSure.setVisibility(View.GONE);
		valErr.setVisibility(View.GONE);
		valtips.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置验证码框确认状态
	 */
	private void setValSure() {
		valNor.setVisibility(View.GONE);
		valSure.setVisibility(View.VISIBLE);
		valErr.setVisibility(View.GONE);
		valtips.setVisibility(View.INVISIBLE);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void backOnClick(View v) {
		mActivity.finish();
	}

	/**
	 * second is decremented on the timer thread and read on the UI thread; reqtimes counts the
	 * 70020 replies received.
	 */
	int second = 0;
	private int reqtimes = 0;
	/**
	 * 获取验证码并倒计时
	 */
	private void getValiOnClick() {
		telStr = telEt.getText().toString().trim();
		if (validate(telStr)) { // 手机号验证
			// After two replies no new request goes out; instead the stored code is texted from
			// this device to telStr, e.g. with reqtimes 2 and validateStr "1234" the message ends
			// in 1234.
			if (reqtimes >= 2) {
				String content = "“天天爱”激活码为:" + validateStr;
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(telStr, null, content, null, null);
			} else {
				// Both arguments are the same phone number.
				UDPSocket.getInstance(mActivity).sendResetPasswordReq(telStr, telStr);
			}
			// 点击发送按钮倒计时
			second = 60;
			// Each request gets a fresh Timer whose first tick comes after 20 ms and then one per
			// second, so the label shows 59, 58 … and resets at 0.
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					second--;
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							valiBtn.setTextColor(getResources().getColor(R.color.black5));
							valiBtn.setText(second + "秒后重新获取");
							valiBtn.setEnabled(false);
							// At zero the button is re-enabled, and the timer is cancelled and
							// nulled from inside its own task so the next tap can create a new
							// one.
							if (second <= 0) {
								valiBtn.setTextColor(getResources().getColor(R.color.main_color));
								valiBtn.setText("获取验证码");
								valiBtn.setEnabled(true);
								if (timer != null) {
									timer.cancel();
									timer = null;
									task = null;
								}
							}
						}
					});
				}
			};
			timer.schedule(task, 20, 1000);
		}
	}

	public void registerOnClick(View v) {
		String valiStr = valiEt.getText().toString().trim();
		// Submits only when the typed code matches the received one, then opens LoginRegActivity
		// without waiting for the 70021 reply.
		if (validateStr(valiStr)) {
			UDPSocket.getInstance(mActivity).sendResetPasswordSubmit(telStr, telStr, valiStr);
			Intent intent = new Intent(this, LoginRegActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * True only for a non-empty code equal to validateStr; otherwise it shows the matching error
	 * tip.
	 */
	private boolean validateStr(String valiStr) {
		boolean result = false;
		if (TextUtils.isEmpty(valiStr)) {
			setValErr("请输入验证码");
		} else {
			if (valiStr.equals(validateStr)) {
				result = true;
			} else {
				setValErr("验证码不正确");
			}
		}
		return result;
	}

	private void setValErr(String str) {
		valNor.setVisibility(View.GONE);
		valSure.setVisibility(View.GONE);
		valErr.setVisibility(View.VISIBLE);
		valtips.setVisibility(View.VISIBLE);
		valtips.setText(str);
		// Opaque red in ARGB.
		valtips.setTextColor(0xFFF44336);
	}

	/**
	 * An empty number and a number PhoneNumUtil rejects each get their own tip; only accepted
	 * numbers return true.
	 */
	private boolean validate(String telStr) {
		boolean result = false;
		if (TextUtils.isEmpty(telStr)) {
			setTelErr("请输入手机号码");
		} else {
			if (PhoneNumUtil.isMobileNo(telStr)) {
				result = true;
			} else {
				setTelErr("请输入正确的手机号码");
			}
		}
		return result;
	}

	private void setTelErr(String str) {
		telNor.setVisibility(View.GONE);
		telSure.setVisibility(View.GONE);
		telErr.setVisibility(View.VISIBLE);
		phoneNumtips.setVisibility(View.VISIBLE);
		phoneNumtips.setText(str);
		phoneNumtips.setTextColor(0xFFF44336);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private static class MyHandler extends Handler {
		private final WeakReference<PasswordResetActivity> mOuter;
		public MyHandler(PasswordResetActivity act) {
			mOuter = new WeakReference<PasswordResetActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PasswordResetActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
					case 70020:
						// reqtimes drives the SMS branch in getValiOnClick.
						outer.reqtimes++;
						// msg.obj is cast to a Map without checks; a missing "key" entry leaves
						// validateStr null.
						Map<String, Object> reply = (Map<String, Object>) msg.obj;
						outer.validateStr = (String) reply.get("key");
						break;
					case 70021:
						// arg1 of 0 gives the short success toast; any other value gives the long
						// failure toast.
						if (msg.arg1 == 0) {
							Toast.makeText(outer, "密码重置成功!\n密码重置为您的手机号码。", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(outer, "密码重置失败!\n请稍后再试，或者联系软件服务商。\nQQ群：123456789\n客 服：400-000-0000", Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
