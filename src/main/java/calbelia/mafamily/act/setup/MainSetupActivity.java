/*
 * Settings screen that registers itself on the FS singleton while it exists, opens other screens
 * from its menu rows and keeps a slide switch in step with the saving-mode flag held in SPUtils.
 * Each switch change shows a confirm dialog. Confirming stores the new flag and asks FS to start
 * the main service. Cancelling stores the opposite value and sets the switch back without firing
 * its listener.
 */
package calbelia.mafamily.act.setup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.widget.dialog.DialogUtil;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.map.BMapOfflineActivity;
import calbelia.mafamily.act.member.MainMemberActivity;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.SlideSwitch;

public class MainSetupActivity extends Activity implements View.OnClickListener,SlideSwitch.SlideListener{
	private SlideSwitch swit;
	public static final String ADRIAN = "MainSetupActivity";

	/**
	 * The caller's intent, with any extras it carries, is pointed at this activity before
	 * starting, so whatever component it named is replaced.
	 */
	public static void launch(Context ctx, Intent intent) {
		intent.setClass(ctx, MainSetupActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets other code reach this activity through FS; onDestroy clears it so the reference
		// does not outlast the screen.
		FS.getInstance().mMainSetupActivity = this;
		setContentView(R.layout.act_main_setup);
		initData();
		initView();
	}

	public void initData() {
	}

	public void initView() {
		// The title text view is looked up inside the title container view.
		TextView tv = ((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv));
		tv.setText("设置");
		
		findViewById(R.id.main_setting_center).setOnClickListener(this);
		findViewById(R.id.main_setting_membermanager).setOnClickListener(this);
		findViewById(R.id.main_setting_basesetting).setOnClickListener(this);
		findViewById(R.id.main_setting_faq).setOnClickListener(this);
		findViewById(R.id.main_setting_offline).setOnClickListener(this);
		findViewById(R.id.main_setting_aboutus).setOnClickListener(this);
		swit = (SlideSwitch) findViewById(R.id.swit);
		swit.setSlideListener(this);		
		boolean savingMode = SPUtils.getSavingMode();
		// Shows the stored flag without calling open or close, so entering the screen raises no
		// dialog.
		swit.setStateWithNotListener(savingMode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting_center:
			startActivity(new Intent(this, MyCenterActivityNew.class));
			break;
		case R.id.main_setting_membermanager:
			startActivity(new Intent(this, MainMemberActivity.class));
			break;
		case R.id.main_setting_basesetting:
			// The setting page is launched with an empty URL argument; the open animation is
			// applied right after starting it.
			HelperActivity.launch(this, HelperActivity.TYPE_SETTING,"");
			overridePendingTransition(R.anim.activity_help_open, 0);
			break;
		case R.id.main_setting_faq:
			HelperActivity.launch(this, HelperActivity.TYPE_WEB,"http://help.example/page/tta_help.php?os=android&open=2");
			overridePendingTransition(R.anim.activity_help_open, 0);
			break;
		case R.id.main_setting_offline:
			startActivity(new Intent(this,BMapOfflineActivity.class));
			break;
		case R.id.main_setting_aboutus:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
	}
	

	public void backOnClick(View v) {
		finish();
	}

	@Override
	public void open() {
		
		quitSavingMode(true);
		
	}

	@Override
	public void close() {
		// Switching off passes false, so confirm stores false and cancel stores true.
		openSavingMode(false);		
	}
	
	private void openSavingMode(final boolean  checkState) {
		DialogUtil.showTagDialog(this, "关闭GPS定位", "关闭GPS定位模式，会禁用GPS定位，可能导致定位不准确，但是省电。是否关闭？", "确认", "取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen flag is saved before FS starts the main service.
				SPUtils.setSavingMode(checkState);
				FS.getInstance().startMainService();
				dialog.dismiss();
			}
		
		}, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel writes back the previous value and resets the switch silently. For
				// example, after close(false) the flag returns to true and the switch turns on
				// again without opening a second dialog.
				SPUtils.setSavingMode(!checkState);
				dialog.dismiss();
				swit.setStateWithNotListener(!checkState);
			}
		});
	}
	
	private void quitSavingMode(final boolean  checkState) {
		DialogUtil.showTagDialog(this, "打开GPS定位", "打开GPS定位模式，会采用GPS定位，可能导致手机费电，但定位准确，是否打开？", "确认", "取消", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SPUtils.setSavingMode(checkState);
				FS.getInstance().startMainService();
				// After saving and starting the service, the system location settings screen is
				// opened.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		
		}, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SPUtils.setSavingMode(!checkState);
				dialog.dismiss();
				swit.setStateWithNotListener(!checkState);
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		// The FS reference is cleared before the activity is torn down.
		FS.getInstance().mMainSetupActivity = null;
		super.onDestroy();
	}
}
