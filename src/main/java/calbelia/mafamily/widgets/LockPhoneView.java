/*
 * Builds one of two full-screen panels, chosen by the constructor flag. The lock panel shows a
 * clock, the date and the weekday, and has two buttons that send actions to MainService through
 * FS. The keypad panel collects up to six digits and compares them with an expected code. On the
 * lock panel a background thread posts message 290 to MyHandler once a second, and the handler
 * writes the time into the static currentTime view; onDetachedFromWindow interrupts that thread.
 * On the keypad each digit passes through changePwd and then valiPwd, which acts only once six
 * digits have been entered.
 */
package calbelia.mafamily.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.java.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;

public class LockPhoneView extends FrameLayout {

	/**
	 * Digits typed so far, from 0 to 6 characters; changePwd appends to it and valiPwd clears it
	 * after a wrong code.
	 */
	private String currentPassWord = "";
	/**
	 * Expected keypad code; initUnlockView overwrites it depending on the role.
	 */
	private String lockPassWord = "123456";
	/**
	 * Static so that the static MyHandler can reach it; the latest lock panel to be built
	 * overwrites it.
	 */
	private static TextView currentTime;
	private Context context;
	private TextView tishiTv;

	private ImageView[] ps;
	private MyHandler myHandler;
	private Thread timeThread; //时间刷新线程，视图移开时停止

	public LockPhoneView(Context context , boolean isLock) {
		super(context);
		this.context = context;
		if(isLock){
			initLockView();
		}else{
			initUnlockView();
		}
	}

	/**
	 * Handles only what == 290 and updates currentTime on the thread whose looper the handler was
	 * created with.
	 */
	static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 290: {
				long sysTime = System.currentTimeMillis();
				String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(sysTime));
				// The formatted string always has 19 characters, so substring(11, 16) keeps
				// "HH:mm" (for example "14:07:33" becomes "14:07").
				timeStr = timeStr.substring(11, timeStr.length() - 3);
				if (null != currentTime) {
					currentTime.setText(timeStr);
				}
			}
				break;
			}
		}
	}

	/**
	 * Loops forever, sleeping one second before each post; the only exit is an
	 * InterruptedException from sleep, which is logged before the thread returns.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					myHandler.obtainMessage(290).sendToTarget();
				} catch (InterruptedException e) {
					L.e("maf", "error--", e);
					return;
				}
			} while (true);
		}
	}
	
	/**
	 * myHandler must be assigned before timeThread starts, because the thread dereferences it
	 * after its first sleep.
	 */
	private void initLockView() {
		myHandler = new MyHandler();
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflate.inflate(R.layout.act_lock, this);  
		
		currentTime = (TextView) view.findViewById(R.id.currentTime);
		timeThread = new TimeThread();
		timeThread.start();
		
		TextView currentDate = (TextView)view.findViewById(R.id.currentDate);
		currentDate.setText(getCurDate());
		
		TextView currentWeek = (TextView)view.findViewById(R.id.currentWeek);
		currentWeek.setText(getCurWeek());
		
		Button unlockBtn = (Button)view.findViewById(R.id.unlockBtn);
		// This button does not unlock anything itself; it asks MainService to handle the
		// "pwdphone" action.
		unlockBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LockPhoneView.this.context , MainService.class);
				i.setAction("pwdphone");
				FS.getInstance().startService(i);
			}
		});
		
		Button callBtn = (Button)view.findViewById(R.id.callBtn);
		callBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LockPhoneView.this.context , MainService.class);
				i.setAction("contactsphone");
				FS.getInstance().startService(i);
			}
		});
	}
	
	/**
	 * Only the lock panel creates timeThread, so on the keypad panel it is null and nothing is
	 * interrupted.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timeThread != null) {
			timeThread.interrupt();
		}
	}
	
	/**
	 * Keeps everything from index 5 onward of the TimeUtils date string.
	 */
	private String getCurDate(){
		String date = TimeUtils.getToDayDate3();
		String md = date.substring(5, date.length());
		return md;
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) to Chinese weekday names, computed in
	 * GMT+8 rather than the device zone; for example, 2 gives 星期一.
	 */
	private String getCurWeek(){
		Calendar c = Calendar.getInstance();
		//设置时区为GMT+8:00
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if("1".equals(week)){
			week = "星期日";
		}
		else if("2".equals(week)){
			week = "星期一";
		}
		else if("3".equals(week)){
			week = "星期二";
		}
		else if("4".equals(week)){
			week = "星期三";
		}
		else if("5".equals(week)){
			week = "星期四";
		}
		else if("6".equals(week)){
			week = "星期五";
		}
		else if("7".equals(week)){
			week = "星期六";
		}
		return week;
	}

	/**
	 * When the role is 2, the expected code comes from SPUtils.getBabyLockPwd(); for any other
	 * role it is 123456, and the hint text below matches this choice.
	 */
	private void initUnlockView() {
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflate.inflate(R.layout.act_unlock, this);  
		
		if(SPUtils.getRole() != 2){
			lockPassWord = "123456";
		}
		else{
			lockPassWord = SPUtils.getBabyLockPwd();
		}
		tishiTv = (TextView) view.findViewById(R.id.tishiTv);
		ImageView p1 = (ImageView) view.findViewById(R.id.p1);
		ImageView p2 = (ImageView) view.findViewById(R.id.p2);
		ImageView p3 = (ImageView) view.findViewById(R.id.p3);
		ImageView p4 = (ImageView) view.findViewById(R.id.p4);
		ImageView p5 = (ImageView) view.findViewById(R.id.p5);
		ImageView p6 = (ImageView) view.findViewById(R.id.p6);
		// Index i is the dot for the (i+1)th digit, and changePwd fills dots by index.
		ps = new ImageView[] { p1, p2, p3, p4, p5, p6 };

		if(SPUtils.getRole() != 2){//非子女，提示默认密码
			tishiTv.setText("解锁密码为：123456");
		}
		else{
			tishiTv.setText("请输入密码");
		}
		view.findViewById(R.id.tv_num0).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(0);

					}
				});
		
		view.findViewById(R.id.tv_num0).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(0);

					}
				});
		view.findViewById(R.id.tv_num1).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(1);
					}
				});
		view.findViewById(R.id.tv_num2).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(2);
					}
				});
		view.findViewById(R.id.tv_num3).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(3);

					}
				});
		view.findViewById(R.id.tv_num4).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(4);
					}
				});
		view.findViewById(R.id.tv_num5).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(5);
					}
				});
		view.findViewById(R.id.tv_num6).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(6);

					}
				});
		view.findViewById(R.id.tv_num7).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(7);
					}
				});
		view.findViewById(R.id.tv_num8).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(8);
					}
				});
		view.findViewById(R.id.tv_num9).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						changePwd(9);
					}
				});


		view.findViewById(R.id.iv_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(LockPhoneView.this.context , MainService.class);
						i.setAction("lockphone");
						FS.getInstance().startService(i);
					}
				});

	}

	/**
	 * A digit is appended only while fewer than six are held. The dots are then redrawn from index
	 * 0 to length-1: after pressing 1, 2 and 3 the entry is "123" and dots 0 to 2 are filled.
	 * valiPwd runs on every press.
	 */
	private void changePwd(int num){
		if(currentPassWord.length() < 6){
			tishiTv.setText("");
			currentPassWord = currentPassWord+num;
			for(int i=0;i<currentPassWord.length();i++){
				ps[i].setImageResource(R.drawable.d2);
			}
		}
		valiPwd();
	}
	
	/**
	 * On a match the entry is kept, so further presses add nothing and send "unlockphone" again.
	 * On a mismatch all six dots are reset and the entry is cleared for a new try.
	 */
	private void valiPwd(){
		if(currentPassWord.length() == 6){
			if(currentPassWord.equals(lockPassWord)){//解锁成功
				Intent i = new Intent(context , MainService.class);
				i.setAction("unlockphone");
				FS.getInstance().startService(i);
			}else{
				tishiTv.setText("密码错误");
				for(int i=0;i<6;i++){
					ps[i].setImageResource(R.drawable.d1);
				}
				currentPassWord = "";
			}
		}
	}
	
	
}
