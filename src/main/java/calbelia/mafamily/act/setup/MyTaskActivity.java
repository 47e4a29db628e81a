package calbelia.mafamily.act.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calbelia.mafamily.act.eye.HistoryTimeActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.map.LocationTrackActivity;
import calbelia.mafamily.act.member.CaptureActivity;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.entity.DialyTaskEntity;
import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.RefreshNotifyUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 任务系统-我的任务页面
 */
public class MyTaskActivity extends BaseActivity implements OnClickListener{

	/**
	 * Icons passed as the icon argument to doRecReward2Server when the matching reward is claimed.
	 */
	private ImageView iv_mytask_addmember,iv_mytask_launch,iv_mytask_privilege,iv_mytask_recommend,iv_mytask_share;
	
	/**
	 * Coin and experience labels; initData fills them from the not-yet-received reward map and the
	 * daily task data.
	 */
	private TextView tv_mytask_addmembercoins,tv_mytask_launchcoins,tv_mytask_privilegecoins,tv_task_launchexp;
	/**
	 * Task buttons whose displayed text is their state: initData and the helpers below rewrite the
	 * text, and onClick compares it to choose an action.
	 */
	private TextView chat_todo,track_todo,loc_todo,appdetails_todo,ele_todo,updateheadpic_todo,updatenickname_todo;
	private TextView privilege_todo,addmember_todo,active_todo,share_todo,recommend_todo,launch_todo;
	/**
	 * Progress counters shown as "n/5" for daily tasks and "n/6" for adding members, capped at the
	 * maximum.
	 */
	private TextView tv_mytask_appdetailstimes,tv_mytask_loctimes,tv_mytask_tracktimes,tv_mytask_chattimes,tv_mytask_addmembertimes;
	private TextView tv_task_detailsexp,tv_task_locexp,tv_task_trackexp,tv_task_chatexp;
	/**
	 * Kept as fields because initData hides these rows when the user's role is 2.
	 */
	private RelativeLayout rl_task_ele,rl_task_addmember;
	//编辑推荐码弹出框
	private TextView tv_dlg_tips;
	/**
	 * Kept as a field so the handler can dismiss it once the referral code is accepted.
	 */
	private AlertDialog dialog;
	
	/**
	 * Created at field initialisation so it exists before onCreate passes it to the level-info
	 * request.
	 */
	private MyHandler mhandler = new MyHandler(this);
	//亲情任务页的气泡提示
	private TextView tv_mytask_sharetips,tv_mytask_recommendtips,tv_mytask_signintips,tv_mytask_addmembertips,tv_mytask_privilegetips,
						tv_mytask_updateicontips,tv_mytask_updatenametips,tv_mytask_launchtips,tv_mytask_eletips,tv_mytask_appdetailstips,
						tv_mytask_loctips,tv_mytask_tracktips,tv_mytask_chattips;
	/**
	 * Bubble container: initData shows it when the reward map has keys, and the close icon hides
	 * it.
	 */
	private RelativeLayout mytask_tips;
	/**
	 * Filled in initData from LevelEntityUtils, not from the handler's message.
	 */
	private IntegralLevelEntity entity;
	/**
	 * Codes of one-time tasks already done; only codes 7, 8, 9 and 17 change any button.
	 */
	private List<Integer> disposable;
	//存放可领取的奖励
	private Map<String,Integer> noreceive_coins;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_mytask);
		// Views must be bound before the request below, since its reply runs initData, which
		// writes to these fields.
		initView();
		// Asynchronous; the result comes back as GET_INFO_OK on mhandler, which then calls
		// initData.
		MyTaskUtils.getInstance().IntegralLevelInfo(mhandler);
	}

	/**
	 * Binds every view to its field and registers this activity as the single click listener for
	 * rows and buttons, so onClick tells them apart by view id.
	 */
	private void initView() {
		((TextView)findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("我的任务");
		mytask_tips = (RelativeLayout) findViewById(R.id.mytask_tips);
		
		RelativeLayout rl_mytask_share = (RelativeLayout) findViewById(R.id.rl_mytask_share);
		rl_mytask_share.setOnClickListener(this);
		tv_mytask_sharetips = (TextView) findViewById(R.id.tv_mytask_sharetips);
		RelativeLayout rl_mytask_recommend = (RelativeLayout) findViewById(R.id.rl_mytask_recommend);
		rl_mytask_recommend.setOnClickListener(this);
		tv_mytask_recommendtips = (TextView) findViewById(R.id.tv_mytask_recommendtips);
		RelativeLayout rl_task_signin = (RelativeLayout) findViewById(R.id.rl_task_signin);
		rl_task_signin.setOnClickListener(this);
		tv_mytask_signintips = (TextView) findViewById(R.id.tv_mytask_signintips);
		rl_task_addmember = (RelativeLayout) findViewById(R.id.rl_task_addmember);
		rl_task_addmember.setOnClickListener(this);
		tv_mytask_addmembertips = (TextView) findViewById(R.id.tv_mytask_addmembertips);
		RelativeLayout rl_mytask_privilege = (RelativeLayout) findViewById(R.id.rl_mytask_privilege);
		rl_mytask_privilege.setOnClickListener(this);
		tv_mytask_privilegetips = (TextView) findViewById(R.id.tv_mytask_privilegetips);
		RelativeLayout rl_task_updateicon = (RelativeLayout) findViewById(R.id.rl_task_updateicon);
		rl_task_updateicon.setOnClickListener(this);
		tv_mytask_updateicontips = (TextView) findViewById(R.id.tv_mytask_updateicontips);
		RelativeLayout rl_task_updatename = (RelativeLayout) findViewById(R.id.rl_task_updatename);
		rl_task_updatename.setOnClickListener(this);
		tv_mytask_updatenametips = (TextView) findViewById(R.id.tv_mytask_updatenametips);	
		RelativeLayout rl_mytask_launch = (RelativeLayout) findViewById(R.id.rl_mytask_launch);
		rl_mytask_launch.setOnClickListener(this);
		tv_mytask_launchtips = (TextView) findViewById(R.id.tv_mytask_launchtips);
		rl_task_ele = (RelativeLayout) findViewById(R.id.rl_task_ele);
		rl_task_ele.setOnClickListener(this);
		tv_mytask_eletips = (TextView) findViewById(R.id.tv_mytask_eletips);
		RelativeLayout rl_task_appdetails = (RelativeLayout) findViewById(R.id.rl_task_appdetails);
		rl_task_appdetails.setOnClickListener(this);
		tv_mytask_appdetailstips = (TextView) findViewById(R.id.tv_mytask_appdetailstips);
		RelativeLayout rl_task_loc = (RelativeLayout) findViewById(R.id.rl_task_loc);
		rl_task_loc.setOnClickListener(this);
		tv_mytask_loctips = (TextView) findViewById(R.id.tv_mytask_loctips);
		RelativeLayout rl_task_track = (RelativeLayout) findViewById(R.id.rl_task_track);
		rl_task_track.setOnClickListener(this);
		tv_mytask_tracktips = (TextView) findViewById(R.id.tv_mytask_tracktips);
		RelativeLayout rl_task_chat = (RelativeLayout) findViewById(R.id.rl_task_chat);
		rl_task_chat.setOnClickListener(this);
		tv_mytask_chattips = (TextView) findViewById(R.id.tv_mytask_chattips);
		ImageView iv_mytask_closetips = (ImageView) findViewById(R.id.iv_mytask_closetips);
		iv_mytask_closetips.setOnClickListener(this);		
		active_todo = (TextView) findViewById(R.id.active_todo);
		share_todo = (TextView) findViewById(R.id.share_todo);
		addmember_todo = (TextView) findViewById(R.id.addmember_todo);
		privilege_todo = (TextView) findViewById(R.id.privilege_todo);
		updatenickname_todo = (TextView) findViewById(R.id.updatenickname_todo);
		updateheadpic_todo = (TextView) findViewById(R.id.updateheadpic_todo);		
		ele_todo = (TextView) findViewById(R.id.ele_todo);
		launch_todo = (TextView) findViewById(R.id.launch_todo);
		appdetails_todo = (TextView) findViewById(R.id.appdetails_todo);
		loc_todo = (TextView) findViewById(R.id.loc_todo);
		track_todo = (TextView) findViewById(R.id.track_todo);
		chat_todo = (TextView) findViewById(R.id.chat_todo);		
		recommend_todo = (TextView) findViewById(R.id.recommend_todo);
		// Same listener as the rest; onClick picks the action for this button from its current
		// text.
		recommend_todo.setOnClickListener(this);
		
		active_todo.setOnClickListener(this);
		privilege_todo.setOnClickListener(this);
		addmember_todo.setOnClickListener(this);
		share_todo.setOnClickListener(this);
		updatenickname_todo.setOnClickListener(this);
		updateheadpic_todo.setOnClickListener(this);
		ele_todo.setOnClickListener(this);
		appdetails_todo.setOnClickListener(this);
		loc_todo.setOnClickListener(this);
		track_todo.setOnClickListener(this);
		chat_todo.setOnClickListener(this);
		
		// Looked up without listeners; only initData writes to them, or they are handed to reward
		// calls as icons.
		iv_mytask_addmember = (ImageView) findViewById(R.id.iv_mytask_addmember);
		iv_mytask_launch = (ImageView) findViewById(R.id.iv_mytask_launch);
		iv_mytask_privilege = (ImageView) findViewById(R.id.iv_mytask_privilege);
		iv_mytask_share = (ImageView) findViewById(R.id.iv_mytask_share);
		iv_mytask_recommend = (ImageView) findViewById(R.id.iv_mytask_recommend);
		tv_mytask_addmembercoins = (TextView) findViewById(R.id.tv_mytask_addmembercoins);
		tv_mytask_launchcoins = (TextView) findViewById(R.id.tv_mytask_launchcoins);
		tv_mytask_privilegecoins = (TextView) findViewById(R.id.tv_mytask_privilegecoins);
		tv_task_launchexp = (TextView) findViewById(R.id.tv_task_launchexp);
		tv_mytask_appdetailstimes = (TextView) findViewById(R.id.tv_mytask_appdetailstimes);
		tv_task_detailsexp = (TextView) findViewById(R.id.tv_task_detailsexp);
		tv_mytask_loctimes = (TextView) findViewById(R.id.tv_mytask_loctimes);
		tv_task_locexp = (TextView) findViewById(R.id.tv_task_locexp);
		tv_task_trackexp = (TextView) findViewById(R.id.tv_task_trackexp);
		tv_mytask_tracktimes = (TextView) findViewById(R.id.tv_mytask_tracktimes);
		tv_task_chatexp = (TextView) findViewById(R.id.tv_task_chatexp);
		tv_mytask_chattimes = (TextView) findViewById(R.id.tv_mytask_chattimes);
		tv_mytask_addmembertimes = (TextView) findViewById(R.id.tv_mytask_addmembertimes);
	}
	/**
	 * Turns the cached level entity into button states in five steps: recommend status, add-member
	 * count, one-time tasks, claimable rewards, and daily experience. Later steps can overwrite
	 * earlier ones; for example, a key of 19 in step 4 turns a finished recommend button back into
	 * a receive button.
	 */
	@SuppressLint("ResourceAsColor")
	private void initData() {
		//如果是亲友无增加成员次数和产品分类业务量的任务
		if(FS.getInstance().self().getRole() == 2){
			// For role 2 the add-member counter, the product task row and the add-member row are
			// all hidden.
			tv_mytask_addmembertimes.setVisibility(View.GONE);
			rl_task_ele.setVisibility(View.GONE);
			rl_task_addmember.setVisibility(View.GONE);
		}

		 // Null means no level data is cached; the else branch at the end then shows a
		 // load-failure toast and hides the bubble.
		 entity = LevelEntityUtils.getInstance().getLevelEntity();
		if(entity!=null){
			//1.推荐好友状态
			if(entity.getIs_commend()==0){//未完成，按钮为"去完成"
				// Enabled while not done so the click can open the referral-code dialog; disabled
				// once done.
				recommend_todo.setText("去完成");
				recommend_todo.setBackgroundResource(R.drawable.shape_mytask_todo);
				recommend_todo.setEnabled(true);
			}else {	//已完成
				recommend_todo.setText("已完成");
				recommend_todo.setBackgroundResource(R.drawable.shape_mytask_gray);
				recommend_todo.setEnabled(false);
			}
			//2.增加成员次数
			int addTimes = entity.getAddTimes();
			// Example: addTimes 3 shows "3/6"; 6 or more shows "6/6" and marks the add-member
			// button finished.
			if(addTimes<6){
				tv_mytask_addmembertimes.setText(addTimes+"/6");
			}else{
				tv_mytask_addmembertimes.setText(6+"/6");
				finished(addmember_todo);
			}
			
			//3.一次性任务：产品分类、更换头像、更换昵称、增加成员
			disposable = entity.getDisposable();
			// Each listed code is applied on its own; unknown codes are ignored, and a repeated
			// code just sets the same finished state again.
			if(disposable!=null){
				for(int i=0;i<disposable.size();i++){
					switch (disposable.get(i)) {
					case 7:
						finished(ele_todo);
						break;
					case 8:
						finished(updateheadpic_todo);
						break;
					case 9:
						finished(updatenickname_todo);
						break;
					case 17:
						finished(addmember_todo);
						break;
					}
				}
			}

			//4.可领取状态
			noreceive_coins = entity.getNotreceive_coins();
			if(noreceive_coins!=null){
			Set<String> keys = noreceive_coins.keySet();
			int sharecoins = 0;
			// The bubble is shown before the loop and hidden after it only if the map had no keys,
			// so it stays visible whenever at least one reward is waiting.
			if(keys!=null){
				mytask_tips.setVisibility(View.VISIBLE);
				//key为10~15的奖励累加到sharecoins
				for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
					// Keys are compared as strings; each key switches one button to a claimable
					// state.
					String key = (String) iterator.next();
					Object value = noreceive_coins.get(key);
					 // The sign-in text written here is exactly what onClick checks before it
					 // claims reward 16.
					 if(key.equals("16")){ //16.每日活跃签到
	                        tv_mytask_launchcoins.setText("+"+value.toString());
	                        active_todo.setText("签到");
	                        active_todo.setTextColor(getResources().getColor(R.color.bg_white));
	                        active_todo.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_mytask_todo));
	                    }
	                    if(key.equals("17")){ //17.增加任意成员
	                        tv_mytask_addmembercoins.setText("+"+value.toString());
	                        todo2receive(addmember_todo);
	                    }
	                    if(key.equals("18")){ //18.设置特权
	                        // Shows the amount even when it is zero.
	                        tv_mytask_privilegecoins.setText("+"+value.toString());
	                        // The value must be a numeric string, or parseInt throws. A zero
	                        // amount leaves the button unchanged.
	                        if(Integer.parseInt(value.toString())!=0){//可领取
	                            privilege_todo.setText("领取");
	                            privilege_todo.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_mytask_todo));
	                        }
	                    }
	                    // Amounts under keys 10 to 15 are summed; for example, 2 under "10" and 3
	                    // under "12" give 5. Each value must parse as an int.
	                    if(key.equals("10")||key.equals("11")||key.equals("12")||key.equals("13")||key.equals("14")||key.equals("15")){
	                       sharecoins += Integer.parseInt(value.toString());	                       
	                    }
	                    // Code 20 makes the share button claimable; onClick then sends code 20
	                    // when it reads the receive text.
	                    if(key.equals("20")){
	                        share_todo.setText("领取");
	                        share_todo.setBackgroundResource(R.drawable.shape_mytask_receive);
	                        share_todo.setEnabled(true);
	                    }
	                    // Runs after step 1, so a pending reward overrides the finished state set
	                    // there.
	                    if(key.equals("19")){
	                        recommend_todo.setText("领取");
	                        recommend_todo.setBackgroundResource(R.drawable.shape_mytask_receive);
	                        recommend_todo.setEnabled(true);
	                    }
				 }
				if(keys.isEmpty()){//没有可领取的奖励时不显示气泡
					mytask_tips.setVisibility(View.GONE);
				}
			}
		}

			//5.每日任务经验
			DialyTaskEntity dialyTask = entity.getDialyTaskEntity();
			if(dialyTask!=null){
				// The server date is turned into a string and compared with today's formatted
				// date; on any other day the layout's initial values are left as they are.
				int date = dialyTask.getDate();					
				//返回的date与当前日期相等，解析它的经验和按钮。否则按初始值
				if(MyTaskUtils.getInstance().getNowTime(System.currentTimeMillis()).equals(date+"")){
					Map<String, Integer> code = dialyTask.getCode();
					Set<String> keys = code.keySet();
					if(keys!=null){
						for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
							Object key = iterator.next();
							Object value = code.get(key);
							// Both key and value are parsed as ints. Example: {"2":3} sets the
							// location counter to "3/5" and its experience label to "+2经验".
							int taskCode = Integer.parseInt(key+"");
							int times = Integer.parseInt(value+"");								
							//16.每日签到
							if(taskCode==16){
								setDialyExp(times,tv_task_launchexp);
								finished(launch_todo);
							}
							//1.app详情
							if(taskCode==1){
								setDialyTimes(times, tv_mytask_appdetailstimes, appdetails_todo);
								setDialyExp(times, tv_task_detailsexp);
							}
							//2.定位
							if(taskCode==2){
								setDialyTimes(times, tv_mytask_loctimes, loc_todo);
								setDialyExp(times, tv_task_locexp);
							}
							//3.轨迹
							if(taskCode==3){
								setDialyTimes(times, tv_mytask_tracktimes, track_todo);
								setDialyExp(times, tv_task_trackexp);
							}
							//4.亲情鸟
							if(taskCode==4){
								setDialyTimes(times, tv_mytask_chattimes, chat_todo);
								setDialyExp(times, tv_task_chatexp);
							}
						}
					}
				}
			}
		}else {
			// Reached only when the entity is null.
			Toast.makeText(mActivity, "数据加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			mytask_tips.setVisibility(View.GONE);
		}	
	}
	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first, then dispatch is by view id. Row clicks toggle that
		// row's tip bubble; button clicks act on the button's current text.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_mytask_closetips:
			mytask_tips.setVisibility(View.GONE);
			break;
		case R.id.rl_task_signin:	//每日签到
			showORhideTips(tv_mytask_signintips);
			break;
		case R.id.active_todo://每日签到按钮
			// Compares with the literal written in initData; in any other state the click does
			// nothing.
			if(active_todo.getText().equals("签到")){
			MyTaskUtils.getInstance().doRecReward2Server(mActivity, "coin", 16, iv_mytask_launch, active_todo,null);	
			}
			break;
		case R.id.rl_task_addmember:	//增加成员任务
			showORhideTips(tv_mytask_addmembertips);
			break;
		case R.id.addmember_todo://"增加任意成员",点击跳到二维码页增加成员            	
			changeBtn(addmember_todo,CaptureActivity.class,"coin", 17, iv_mytask_addmember);
			break;
		case R.id.rl_mytask_privilege://设置特权
			showORhideTips(tv_mytask_privilegetips);
			break;
		case R.id.privilege_todo://点击“领取”按钮传递参数给服务器
			if(privilege_todo.getText().equals("领取")){
			MyTaskUtils.getInstance().doRecReward2Server(mActivity,"coin",18,iv_mytask_privilege,privilege_todo,null);
			}
			break;
			
		case R.id.rl_mytask_share://分享
			showORhideTips(tv_mytask_sharetips);
			break;
		case R.id.share_todo:	//领取
			if(share_todo.getText().equals("领取")){
				MyTaskUtils.getInstance().doRecReward2Server(mActivity,"coin",20,iv_mytask_share,share_todo,null);
			}else if(share_todo.getText().equals("去完成")){
				Intent intent = new Intent(this, MyShareActivity.class);
				startActivity(intent);
				finish();
			}
			break;
			
		case R.id.rl_mytask_recommend://推荐好友
			showORhideTips(tv_mytask_recommendtips);
			break;
		case R.id.recommend_todo:
			// Compared with the string resource, while initData and the handler write literals, so
			// this branch runs only when the resource text equals the literal currently on the
			// button.
			if(recommend_todo.getText().equals(getResources().getString(R.string.mytask_todo))){
				//提示对话框，编辑推荐码	
				final View view = mActivity.getLayoutInflater().inflate(R.layout.dlg_sharecode, null);	
				final EditText et_dlg_code = (EditText) view.findViewById(R.id.et_dlg_code);
				tv_dlg_tips = (TextView) view.findViewById(R.id.tv_dlg_tips);
				TextView tv_dlg_cancel = (TextView) view.findViewById(R.id.tv_dlg_cancel);
				TextView tv_dlg_agree = (TextView) view.findViewById(R.id.tv_dlg_agree);
				
				// show() builds and displays the dialog in one step; the reference is stored so
				// the handler can close it later.
				dialog = new AlertDialog.Builder(this)
								.setView(view)
									.show();
				// Cancel only dismisses; nothing is sent.
				tv_dlg_cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						
					}
				});
				//同意，向服务器提交推荐码
				tv_dlg_agree.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String codes = et_dlg_code.getText().toString();
						// With an empty code the dialog stays open and shows the tip. Otherwise
						// the code is sent, and the dialog is closed only when the handler
						// receives ADD_REFEREE_OK.
						if(TextUtils.isEmpty(codes)){
							tv_dlg_tips.setVisibility(View.VISIBLE);
							tv_dlg_tips.setText("推荐码不能为空！");
						}else{
							tv_dlg_tips.setVisibility(View.GONE);
							// The outcome arrives on mhandler as ADD_REFEREE_OK or
							// ADD_REFEREE_ERROR.
							RefreshNotifyUtils.getInstance().doAddReferee(mActivity, SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), codes, mhandler);
						}
					}
				});
			}else if(recommend_todo.getText().equals(getResources().getString(R.string.mytask_receive))){
				//推荐好友按钮
				MyTaskUtils.getInstance().doRecReward2Server(mActivity,"coin",19,iv_mytask_recommend,recommend_todo,null);
				}
			break;
			
		case R.id.rl_task_updateicon://更换头像
			showORhideTips(tv_mytask_updateicontips);
			break;
		case R.id.updateheadpic_todo:	//点击“去完成”的按钮
			// The avatar and nickname tasks both open the same screen; a null key and a value of 0
			// are passed because they are used only in the receive state.
			changeBtn(updateheadpic_todo, MyCenterActivityNew.class, null, 0, null);
			break;
		case R.id.updatenickname_todo://"跳转到更换昵称，更换头像的界面"
			changeBtn(updatenickname_todo, MyCenterActivityNew.class, null, 0, null);
			break;
			
		case R.id.rl_task_updatename://更换昵称
			showORhideTips(tv_mytask_updatenametips);
			break;
		case R.id.rl_mytask_launch://活跃签到
			showORhideTips(tv_mytask_launchtips);
			break;
		case R.id.rl_task_ele://产品业务量分类
			showORhideTips(tv_mytask_eletips);
			break;
		case R.id.rl_task_appdetails://点击APP软件
			showORhideTips(tv_mytask_appdetailstips);
			break;
		case R.id.appdetails_todo://去完成点击app软件，跳转到详情
			// changeBtn runs first and may already have finished the activity; the click is still
			// counted below.
			changeBtn(appdetails_todo, HistoryTimeActivity.class, null, 0, null);
			//软件详情的次数记录
			if(SPUtils.getAppDetailTimes(SPUtils.getUID())<5){
				SPUtils.setAppDetailTimes(SPUtils.getUID(), SPUtils.getAppDetailTimes(SPUtils.getUID())+1);	//设置点击次数
				ClickModuleModel dbModule = new ClickModuleModel(mActivity);
				dbModule.updateClickTimes("_appdetails_times",SPUtils.getMySelf("myuid"),dbModule.getClickTimes("_appdetails_times",SPUtils.getMySelf("myuid"))+1);
				MyTaskUtils.getInstance().doClickMedule2Server(mActivity);

			}
			break;
		case R.id.rl_task_loc://点击定位
			showORhideTips(tv_mytask_loctips);
			break;
		case R.id.loc_todo://定位，使用次数加1
			// Does not navigate; it only records the use, with the same limit of 5 as the
			// app-details task.
			if(SPUtils.getLocationTimes(SPUtils.getUID())<5){
			SPUtils.setLocationTimes(SPUtils.getUID(),SPUtils.getLocationTimes(SPUtils.getUID())+1);
			ClickModuleModel dbModule = new ClickModuleModel(mActivity);
			dbModule.updateClickTimes("_location_times",SPUtils.getMySelf("myuid"),dbModule.getClickTimes("_location_times",SPUtils.getMySelf("myuid"))+1);
			MyTaskUtils.getInstance().doClickMedule2Server(mActivity);
			}
			break;
		case R.id.rl_task_track://轨迹
			showORhideTips(tv_mytask_tracktips);
			break;
		case R.id.track_todo://去轨迹，点击执行跳转，使用次数加1
			changeBtn(track_todo, LocationTrackActivity.class, null, 0, null);	
			//网络正常且次数未满5次时记录
			if(NetUtils.getInstance().netstate()  == 0) {
				return;
			}
				if(SPUtils.getTrackTimes(SPUtils.getUID())<5)
				{
			SPUtils.setTrackTimes(SPUtils.getUID(),SPUtils.getTrackTimes(SPUtils.getUID())+1);
			ClickModuleModel dbModule = new ClickModuleModel(this);
			dbModule.updateClickTimes("_track_times",SPUtils.getMySelf("myuid"),dbModule.getClickTimes("_track_times",SPUtils.getMySelf("myuid"))+1);
			MyTaskUtils.getInstance().doClickMedule2Server(this);
			}
			break;
		case R.id.rl_task_chat://亲情鸟
			showORhideTips(tv_mytask_chattips);
			break;
		}		
	}
	
	/**
	 * 按钮的返回
	 * @param v
	 */
	public void backOnClick(View v) {
		// Closes this page.
		mActivity.finish();
	}
	
	//判断“去完成”按钮点击后的操作
	private void changeBtn(TextView btnName,Class myClass,String key,int value,ImageView icon){
		if(btnName.getText().equals(getResources().getString(R.string.mytask_todo))){
			Intent intent = new Intent(this, myClass);
			startActivity(intent);
			mActivity.finish();
		}else if(btnName.getText().equals(getResources().getString(R.string.mytask_receive))){//状态为领取时点击传递数据给服务器
			MyTaskUtils.getInstance().doRecReward2Server(mActivity, key, value, icon, btnName,null);
		}
	}
	//根据每日完成次数显示所得经验
	private void setDialyExp(int times, TextView expView) {
		// Thresholds: 5 or more gives +3, 3–4 gives +2, 1–2 gives +1. A count of 4 shows "+2经验"; 0
		// or less leaves the label untouched.
		if(times>=5){
	        expView.setText("+3经验");
	    }else if(times>=3){
	        expView.setText("+2经验");
	    }else if(times>=1){
	        expView.setText("+1经验");
	    }
	}
	//每日任务进度，满5次则显示5/5且按钮为已完成
	private void setDialyTimes(int times,TextView timesView,TextView button){
		// Caps the display at 5: a count of 7 shows "5/5" and marks the button finished.
		if(times<5){
			timesView.setText(times+"/5");
		}else{
			timesView.setText(5+"/5");
			finished(button);
		}

	}
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session; it is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);//友盟统计开始
        
        // With netstate 0 these buttons become invisible on every resume; share_todo and
        // recommend_todo are not in this list.
        if(NetUtils.getInstance().netstate()==0){
            //网络为0，不可点状态
            hideBtn(active_todo);
            hideBtn(addmember_todo);
            hideBtn(privilege_todo);
            hideBtn(updateheadpic_todo);
            hideBtn(updatenickname_todo);
            hideBtn(launch_todo);
            hideBtn(ele_todo);
            hideBtn(appdetails_todo);
            hideBtn(loc_todo);
            hideBtn(track_todo);
            hideBtn(chat_todo);
        }
    }
    private void hideBtn(TextView text){
        // INVISIBLE rather than GONE, so the row keeps its layout space.
        text.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);//友盟统计结束
    }
    private void showORhideTips(TextView tvTips){
		// Toggles between VISIBLE and GONE; each row's bubble opens and closes independently.
		if(tvTips.getVisibility()==View.VISIBLE){
			tvTips.setVisibility(View.GONE);
		}else{
			tvTips.setVisibility(View.VISIBLE);
		}
	}
    private void todo2receive(TextView btnName){
        // Uses the same string resource that changeBtn compares against, so a later click on the
        // button claims the reward.
        btnName.setText(getResources().getString(R.string.mytask_receive));
        btnName.setTextColor(getResources().getColor(R.color.bg_white));
        btnName.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_mytask_receive));
    }
	/**
	 * 参数设置为已完成
	 * @param btnName
	 */
	private void finished(TextView btnName){
		btnName.setText(getResources().getString(R.string.mytask_finished));
		btnName.setTextColor(getResources().getColor(R.color.black6));
		btnName.setBackgroundResource(R.color.black10);
	}	
	
	
	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity in memory;
	 * messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler{
		private final WeakReference<MyTaskActivity> mOuter;
		public MyHandler(MyTaskActivity outer) {
            mOuter = new WeakReference<MyTaskActivity>(outer);
        }
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyTaskActivity outer = mOuter.get();
            if (outer == null) return;
			switch (msg.what) {
			case MyTaskUtils.GET_INFO_OK:
				// The level data is now cached; initData reads it from LevelEntityUtils.
				outer.initData();
				break;
			case RefreshNotifyUtils.ADD_REFEREE_OK:
				// dialog is null if the referral dialog was never opened.
				if(outer.dialog!=null){
					outer.dialog.dismiss();
				}
				outer.recommend_todo.setText("领取");
				outer.recommend_todo.setBackgroundResource(R.drawable.shape_mytask_receive);
				outer.recommend_todo.setClickable(true);
				break;
			case RefreshNotifyUtils.ADD_REFEREE_ERROR:		//请求返回错误消息
				// msg.obj carries the server's error text; it is shown in a toast and in the
				// dialog's tip line, which is set only after the dialog has been opened once.
				Toast.makeText(outer, msg.obj+"", Toast.LENGTH_SHORT).show();
				outer.tv_dlg_tips.setVisibility(View.VISIBLE);
				outer.tv_dlg_tips.setText(msg.obj+"");
				break;
			default:
				break;
			}
		}
	}
}
