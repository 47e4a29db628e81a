/*
 * Gathers task, reward and login data for the current user and exchanges it with a remote API over
 * HTTP, through one shared instance. Outgoing payloads are built as flat JSON text and encrypted
 * with TripleDESUtil, using the stored uid and irad values. Responses arrive in HttpUtils
 * callbacks and are decrypted with the same pair, except in the login calls, which use the account
 * and password. They are then parsed with JSONParser, stored in the LevelEntityUtils singleton or
 * in SPUtils, and reported to a caller's Handler as GET_INFO_OK/GET_INFO_FAIL or
 * LOGIN_OK/LOGIN_ERROR. AwardInfo updates the entity that IntegralLevelInfo left in
 * LevelEntityUtils, so it must run after a successful IntegralLevelInfo.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.SelfModel;
import calbelia.mafamily.entity.CoinLogEntity;
import calbelia.mafamily.entity.DialyTaskEntity;
import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.entity.MemberInfoEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskUtils {

	/**
	 * Log tag for doClickMedule2Server and doRecReward2Server; the other callbacks log under a
	 * fixed tag instead.
	 */
	private String TAG = "MyTaskUtils";

	/**
	 * 获取等级信息
	 **/
	private static final String IntegralTag = "integral";

	/**
	 * 每日一次任务完成信息
	 **/
	private static final String DisposableTag = "IntegralDisposable";

	/**
	 * 获取金币获取/消费日志获取标识
	 **/
	private static final String CoinLogTag = "IntegralCoinLog";

	/**
	 * 获取勋章任务的信息
	 **/
	private static final String MedalTag = "IntegralMedal";

	/**
	 * Handler message codes that callers match on msg.what: the GET_INFO pair reports the info
	 * fetches and the reward refresh, and the LOGIN pair reports loginInfo2.
	 */
	public static final int GET_INFO_OK = 11;
	public static final int GET_INFO_FAIL = 12;
	public static final int LOGIN_OK = 413;
	public static final int LOGIN_ERROR = 414;
	private static MyTaskUtils instance;

	/**
	 * Lazily creates the shared instance; synchronized so that two threads calling at the same
	 * moment cannot each build their own.
	 */
	public static synchronized MyTaskUtils getInstance() {
		if (instance == null) {
			instance = new MyTaskUtils();
		}
		return instance;
	}

	/**
	 * 获取需要上传的点击模块名
	 * 
	 * @param c
	 * @return
	 */
	public String getJsonDatas(Context c, String uid) {
		// Every value is stored as a string: time in Unix seconds, uid, imei, then numbered keys
		// "1" to "16" only for counters that are nonzero, so unused modules are left out of the
		// upload; e.g. three launches and nothing else adds only "16":"3".
		Map<String, String> map = new HashMap<>();
		ClickModuleModel model = new ClickModuleModel(c);
		map.put("time", (System.currentTimeMillis() / 1000) + "");
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("imei", PhoneInfoUtils.getIMEI(c));

		if (model.getClickTimes("_appdetails_times", uid) != 0) {
			map.put("1", model.getClickTimes("_appdetails_times", uid) + "");
		}
		if (model.getClickTimes("_location_times", uid) != 0) {
			map.put("2", model.getClickTimes("_location_times", uid) + "");
		}
		if (model.getClickTimes("_track_times", uid) != 0) {
			map.put("3", model.getClickTimes("_track_times", uid) + "");
		}
		if (model.getClickTimes("_chat_times", uid) != 0) {
			map.put("4", model.getClickTimes("_chat_times", uid) + "");
		}
		if (model.getClickTimes("_lock_times", uid) != 0) {
			map.put("5", model.getClickTimes("_lock_times", uid) + "");
		}
		if (model.getClickTimes("_addlock_times", uid) != 0) {
			map.put("6", model.getClickTimes("_addlock_times", uid) + "");
		}
		if (model.getClickTimes("_ele_times", uid) != 0) {
			map.put("7", model.getClickTimes("_ele_times", uid) + "");
		}
		if (model.getClickTimes("_updateheadpic_times", uid) != 0) {
			map.put("8", model.getClickTimes("_updateheadpic_times", uid) + "");
		}
		if (model.getClickTimes("_updatenickname_times", uid) != 0) {
			map.put("9", model.getClickTimes("_updatenickname_times", uid) + "");
		}
		if (model.getClickTimes("_shareqq_times", uid) != 0) {
			map.put("10", model.getClickTimes("_shareqq_times", uid) + "");
		}
		if (model.getClickTimes("_sharemicro_times", uid) != 0) {
			map.put("11", model.getClickTimes("_sharemicro_times", uid) + "");
		}
		if (model.getClickTimes("_shareqzone_times", uid) != 0) {
			map.put("12", model.getClickTimes("_shareqzone_times", uid) + "");
		}
		if (model.getClickTimes("_sharefriends_times", uid) != 0) {
			map.put("13", model.getClickTimes("_sharefriends_times", uid) + "");
		}
		if (model.getClickTimes("_shareweb_times", uid) != 0) {
			map.put("14", model.getClickTimes("_shareweb_times", uid) + "");
		}
		if (model.getClickTimes("_shareshortmsg_times", uid) != 0) {
			map.put("15", model.getClickTimes("_shareshortmsg_times", uid) + "");
		}
		if (model.getClickTimes("_launch_times", uid) != 0) {
			map.put("16", model.getClickTimes("_launch_times", uid) + "");
		}
		// Key "17" is added only when the stored telephone value for this uid is non-empty.
		if (!TextUtils.isEmpty(model.getAddTel(uid))) {
			map.put("17", model.getAddTel(uid));
		}
		// Key "18" is sent only when the channel saved for the current uid differs from the
		// device's channel, and the saved value is updated at once, so later calls omit it until
		// the channel changes again.
		if (!SPUtils.getVersionChannel(SPUtils.getUID()).equals(
				PhoneInfoUtils.getVersionChannel(c))) {
			map.put("18", PhoneInfoUtils.getVersionChannel(c));
			SPUtils.setVersionChannel(SPUtils.getUID(),
					PhoneInfoUtils.getVersionChannel(c));
		}

		// All values are already strings, so map2json quotes each one; the JSON text is then
		// encrypted with the stored uid and irad.
		String data = map2json(map);
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myirad"), data);
	}

	/**
	 * map转json
	 * 
	 * @param map
	 * @return
	 */
	public synchronized String map2json(Map<String, String> map) {

		// Builds JSON by hand, wraps each value in quotes and inserts keys and values as-is with
		// no escaping, in HashMap iteration order; e.g. {a=1} gives {"a":"1"}.
		StringBuilder json = new StringBuilder();
		json.append("{");
		if (map != null && map.size() > 0) {
			for (Object key : map.keySet()) {
				json.append("" + '"' + key + '"');
				json.append(":");

				json.append("" + '"' + map.get(key) + '"');
				json.append(",");
			}
			// Overwrites the trailing comma after the last pair with the closing brace; a null or
			// empty map takes the else branch and yields {}.
			json.setCharAt(json.length() - 1, '}');
		} else {
			json.append("}");
		}
		return json.toString();
	}

	/**
	 * map转json
	 * 
	 * @param map
	 * @return
	 */
	public synchronized String map2json2(Map<String, String> map) {

		// Same as map2json, but values are written unquoted, so each must already be JSON text
		// such as a number or a nested object; {a=1} gives {"a":1}.
		StringBuilder json = new StringBuilder();
		json.append("{");
		if (map != null && map.size() > 0) {
			for (Object key : map.keySet()) {
				json.append("" + '"' + key + '"');
				json.append(":");

				json.append(map.get(key));
				json.append(",");
			}
			json.setCharAt(json.length() - 1, '}');
		} else {
			json.append("}");
		}
		return json.toString();
	}

	/**
	 * desCBC 拼接
	 * **/
	public String getQueryString(String tag) {
		// Joins uid, irad and the request tag with underscores, e.g. <uid>_<irad>_integral; this
		// string is the query of every GET here except the two login calls.
		String queryStr = SPUtils.getMySelf("myuid") + "_"
				+ SPUtils.getMySelf("myirad") + "_" + tag;
		return queryStr;
	}

	/**
	 * 我的任务页面--列表数据获取
	 * 
	 * @param mHandler
	 * */
	public void IntegralLevelInfo(final Handler mHandler) {
		// The entity is filled inside the callback and published through LevelEntityUtils; the
		// Handler receives only a status code, never the entity.
		final IntegralLevelEntity entity = new IntegralLevelEntity();
		HttpUtils.startHttpGet("http://api.familyapp.example//api/gpc_get_api.phps?" + getQueryString(IntegralTag),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							try {
								String json = TripleDESUtil.getJsonObjStr(
										SPUtils.getMySelf("myuid"),
										SPUtils.getMySelf("myirad"), jsonStr);
								JSONObject jo = JSONParser
										.getJSONObject(json);
								int coin = JSONParser.getInt(jo, "coin");
								int level = JSONParser.getInt(jo, "level");
								String rank = JSONParser.getString(jo, "rank");
								int points = JSONParser.getInt(jo, "points");
								int next_points = JSONParser.getInt(jo,"next_points");
								
								// 用户勋章列表
								JSONObject medal = JSONParser.getJSONObject(jo, "medal");
								ArrayList<MedalEntity> medalList = new ArrayList<>();
								// Medal ids run 1 to 4, stored at list index id minus 1; the
								// claimable loop below and AwardInfo both index the list this way.
								for (int i = 1; i < 5; i++) {
									MedalEntity med = new MedalEntity();
									int num = JSONParser.getInt(medal,i + "");
									med.setMedalID(i);
									med.setMedalNum(num);
									med.setMedalStatus(num);
									med.setHasAward(false);
									medalList.add(med);
								}
								// 一次性已完成任务
								JSONObject disposables = JSONParser.getJSONObject(jo, "disposable");
								List<Integer> disposable = new ArrayList<>();
								// Only the keys of the disposable object are kept, each parsed as
								// an integer task id; a non-numeric key throws, and the whole
								// fetch then reports GET_INFO_FAIL.
								if (disposables != null) {
									Iterator<String> keyIter = disposables.keys();
									while (keyIter.hasNext()) {
										String key = keyIter.next();
										disposable.add(Integer.parseInt(key));
									}
								}
								// 奖牌 金币，key-value标示,获取是否有可以领取的金币和勋章
								JSONObject notreceive = JSONParser.getJSONObject(jo,"award");
								JSONObject notreceive_coins = JSONParser.getJSONObject(notreceive, "coin");
								Map<String, Integer> coins = new HashMap<>();
								Iterator<String> keyIter = notreceive_coins.keys();
								while (keyIter.hasNext()) {
									String key = keyIter.next();
									Object value = notreceive_coins.get(key);
									// The value is parsed through its string form, so both 5 and
									// "5" give 5; any other text throws and ends in GET_INFO_FAIL.
									int amount = Integer.parseInt(value + "");
									coins.put(key, amount);
								}
								// 是否有可以领取的勋章
								JSONObject notreceive_medals = JSONParser.getJSONObject(notreceive, "medal");
								Map<String, Integer> medals = new HashMap<>();
								Iterator<String> keyIterator = notreceive_medals.keys();
								while (keyIterator.hasNext()) {
									String key = keyIterator.next();
									Object value = notreceive_medals.get(key);
									int amount = Integer.parseInt(value + "");
									medals.put(key, amount);
								}

								// 设置领取的勋章数量，是否可以领取
								for (int i = 1; i < 5; i++) {
									if (medalList != null && medalList.size() > 0
											&& medals.containsKey(i + "")
											&& medals.get(i + "") > 0) {
										medalList.get(i - 1).setHasAward(true);
									}
								}
								// 每日一次任务完成情况
								JSONObject daily = JSONParser.getJSONObject(jo, "daily");
								int date = JSONParser.getInt(daily, "date");
								DialyTaskEntity dialyTaskEntity = new DialyTaskEntity();
								Map<String, Integer> dialytasks = new HashMap<>();
								// Every daily key except date is a task code mapped to its integer
								// value; date is stored separately on the entity.
								Iterator<String> iterator = daily.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									Object value = daily.get(key);
									if (!key.equals("date")) {
										dialytasks.put(key,
										Integer.parseInt(value + ""));
									}
								}
								dialyTaskEntity.setDate(date);
								dialyTaskEntity.setCode(dialytasks);

								// 添加子用户次数
								int addTimes = JSONParser.getInt(jo,"add_times");
								entity.setAddTimes(addTimes);
								entity.setCoin(coin);
								entity.setLevel(level);
								entity.setRank(rank);
								entity.setPoints(points);
								entity.setNext_points(next_points);
								entity.setMedals(medalList);
								entity.setDisposable(disposable);
								entity.setNotreceive_coins(coins);
								entity.setNotreceive_medals(medals);
								entity.setDialyTaskEntity(dialyTaskEntity);
								// 是否是签约用户
								int is_commend = JSONParser.getInt(jo,"is_commend");
								entity.setIs_commend(is_commend);

								// The shared entity is published before the Handler is told, so a
								// handler reading LevelEntityUtils on GET_INFO_OK sees the new
								// data.
								LevelEntityUtils.getInstance().setLevelEntity(entity);
								// When hasMedalAward reports nothing, SPUtils.setMedalPagePop is
								// set to false.
								if (!LevelEntityUtils.getInstance().hasMedalAward()) {
									SPUtils.setMedalPagePop(false);
								}
								if (mHandler != null) {
									mHandler.obtainMessage(GET_INFO_OK).sendToTarget();
								}
							} catch (Exception e) {
								L.e("maf", "error--", e);
								if (mHandler != null) {
									mHandler.obtainMessage(GET_INFO_FAIL).sendToTarget();
								}
							}
						} else {
							if (mHandler != null) {
								mHandler.obtainMessage(GET_INFO_FAIL).sendToTarget();
							}
						}
					}
				});

	}

	/**
	 * 一次性任务每日提交
	 */
	public void isFinishedOnceTask() {
		// Sends the disposable-tag request; the callback discards the response and nothing is
		// reported back.
		HttpUtils.startHttpGet("http://api.familyapp.example//api/gpc_get_api.phps?" + getQueryString(DisposableTag),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
					}
				});
	}

	/**
	 * 获取勋章任务信息，并清除已领取勋章的可领取标记
	 */
	public void AwardInfo(final Handler handler, final String code, final int codeTag) {
		// Overwrites the four medal counts in the entity held by LevelEntityUtils, then clears the
		// claimable flag of the medal at list index codeTag, which therefore must be 0 to 3.
		HttpUtils.startHttpGet("http://api.familyapp.example//api/gpc_get_api.phps?" + getQueryString(MedalTag),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							try {
								String result = TripleDESUtil.getJsonObjStr(
										SPUtils.getMySelf("myuid"),
										SPUtils.getMySelf("myirad"), jsonStr);

								JSONObject medals = JSONParser.getJSONObject(result);
								for (int i = 1; i < 5; i++) {
									int num = JSONParser.getInt(medals, i + "");
									LevelEntityUtils.getInstance().getLevelEntity().getMedals().get(i - 1)
									.setMedalNum(num);
								}
		LevelEntityUtils.getInstance().getLevelEntity().getMedals()
		.get(codeTag).setHasAward(false);

								// Only success is reported; a failed request or a parse error
								// sends no message to the handler.
								if (handler != null) {
										handler.obtainMessage(GET_INFO_OK).sendToTarget();
								}
							} catch (Exception e) {
								L.e("maf", "error--", e);
							}
						}
					}
				});
	}

	/**
	 * 验证登陆
	 * 
	 * @param count
	 * @param pwd
	 */
	public void loginInfo(final String count, final String pwd) {
		// The query is account, password and the login tag joined by underscores, and the response
		// is decrypted with that same pair rather than the stored uid and irad.
		HttpUtils.startHttpGet("http://api.familyapp.example//api/gpc_get_api.phps?" + count
				+ "_" + pwd + "_login",
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							try {
								String result = TripleDESUtil.getJsonObjStr(
										count, pwd, jsonStr);

								JSONObject jo = JSONParser.getJSONObject(result);
								String uid = JSONParser.getString(jo, "uid");
								String fid = JSONParser.getString(jo, "fid");
								String urad = JSONParser.getString(jo, "urad");
								String frad = JSONParser.getString(jo, "frad");
								String irad = JSONParser.getString(jo, "irad");

							} catch (Exception e) {
								L.e("maf", "error--", e);
							}
						}
					}
				});
	}
	
	/*** 验证登陆后id 与本地保存的id  
	 * **/
	public void loginInfo2(final String count, final String pwd,final Handler mHandler) {
			// Without both values no request is made and LOGIN_ERROR is sent at once.
			if(count!=null && pwd !=null)
			{
				HttpUtils.startHttpGet("http://api.familyapp.example//api/gpc_get_api.phps?" + count
						+ "_" + pwd + "_login",
						new HttpUtils.HttpResultCallback() {
							@Override
							public void result(String url, boolean isResult, String jsonStr) {
								if (isResult) {
									try {
										String result = TripleDESUtil.getJsonObjStr(
												count, pwd, jsonStr);
										JSONObject jo = JSONParser.getJSONObject(result);
										// A response carrying a status field is treated as a
										// rejected login; the returned ids and keys are accepted
										// only when status is null.
										String status = JSONParser.getString(jo, "status");
										if(status == null){
											String uid = JSONParser.getString(jo, "uid");
											String fid = JSONParser.getString(jo, "fid");
											String urad = JSONParser.getString(jo, "urad");
											String frad = JSONParser.getString(jo, "frad");
											String irad = JSONParser.getString(jo, "irad");
											// Name, phone, avatar, role and lock password are not
											// in the response; they are copied from the stored
											// profile, so saving the new ids keeps them.
											String name = SPUtils.getMySelf("myname");
											String phone = SPUtils.getMySelf("myphone");
											String avatar = SPUtils.getMySelf("avatar");
											String role = SPUtils.getMySelf("myrole");
											String lockpwd = SPUtils.getMySelf("mylockpwd");
											
										    MemberInfoEntity entity = new MemberInfoEntity(uid, urad, name, role, phone, avatar);
											entity.setFrad(frad);
											entity.setFid(fid);
											entity.setIrad(irad);
											entity.setLockpwd(lockpwd);
											// The profile is written twice: to SPUtils through the
											// entity, and to the SelfModel store through the map
											// below, with the same ten values.
											SPUtils.saveMySelf(entity);
									      //显示在设置页的头像
											HashMap<String,String> selfMap = new HashMap<String,String>(); 
											
											selfMap.put("fid",fid);	
											selfMap.put("uid",uid);	
											selfMap.put("urad",urad);	
											selfMap.put("frad", frad);
											selfMap.put("irad", irad);	
											selfMap.put("name", name);
											selfMap.put("phone", phone);
											selfMap.put("avatar", avatar);
											selfMap.put("role", role);
											selfMap.put("lockpwd", lockpwd);
											// SelfModel takes its context from FS.getInstance()
											// rather than from a caller.
											SelfModel selfModel = new SelfModel(FS.getInstance());
											selfModel.updateData(selfMap);
											if (mHandler != null) {
												mHandler.obtainMessage(LOGIN_OK).sendToTarget();
										   }
										}else{
											if (mHandler != null) {
											mHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
										   }
										}
									} catch (Exception e) {
										// Decrypt and parse errors map to LOGIN_ERROR, as does a
										// failed request, so once a request is made a given
										// handler always receives exactly one message.
										L.e("maf", "error--", e);
										if (mHandler != null) {
											mHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
										}
									}
								} else if (mHandler != null) {
									mHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
								}
							}
				   });
			}else{
				if (mHandler != null) {
					mHandler.obtainMessage(LOGIN_ERROR).sendToTarget();
				    }
			}
	}

	/**
	 * 编辑需要上传的领取奖项
	 * 
	 * @param c
	 * @return
	 */
	public String getAward3DES(Context c, String uid, String code, int codeTag) {
		// Builds the JSON by hand: uid and codeTag are written unquoted, while imei and the code
		// key are quoted; e.g. uid 42, code c, codeTag 3 gives
		// {"time":<secs>,"uid":42,"imei":"<imei>","c":3}, so uid must be numeric text for the
		// result to be valid JSON.
		long time = System.currentTimeMillis() / 1000;
		String imei = PhoneInfoUtils.getIMEI(c);
		String data = "{\"time\":" + time + "," + "\"uid\":" + uid + ","
				+ "\"imei\":" + ("\"" + imei + "\"" + ",") + "\"" + code + "\""
				+ ":" + codeTag + "}";
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myirad"), data);
	}

	/**
	 * 记录点击模块名，用来提交积分 同服务器交互
	 * 
	 * @param c
	 */
	public void doClickMedule2Server(final Context c) {
		// The POST body comes from URLUtils.getIntegralPara. Only when the decrypted status is the
		// string true is the local click table deleted and insertAction called; otherwise the
		// stored counts are left as they are.
		final ClickModuleModel meduleModel = new ClickModuleModel(c);
		HttpUtils.startHttpPost("http://api.familyapp.example/api/gpc_set_api.php",
				URLUtils.getIntegralPara(c, SPUtils.getMySelf("myuid")),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {

						// A failed request is ignored without logging.
						if (isResult) {
							String result = TripleDESUtil.getJsonObjStr(
									SPUtils.getMySelf("myuid"),
									SPUtils.getMySelf("myirad"), jsonStr);
							JSONObject jo = JSONParser.getJSONObject(result);
							String status = JSONParser.getString(jo, "status");
							if (!TextUtils.isEmpty(status)) {
								if ("true".equals(status)) {
									meduleModel.deleteClickModuleTable();
									meduleModel.insertAction();
								} else {
									L.e(TAG, "上传数据失败");
								}
							} else {
								L.e(TAG, "ERROR");
							}
						}
					}
				});
	}

	/**
	 * 一次性任务领取纪录
	 * 
	 * @param c
	 * @return
	 */
	public void doRecReward2Server(final Context c, String code,
			final int codeTag, final ImageView view, final TextView tv,
			final Handler handler) {
		// Posts the claim with parameters from URLUtils.getAwardPara. On status true it shows a
		// toast, animates the icon, relabels the text view and, when a handler is given, reloads
		// all task data through IntegralLevelInfo, so that handler later receives GET_INFO_OK or
		// GET_INFO_FAIL.
		Map<String, String> postData = URLUtils.getAwardPara(c, SPUtils.getMySelf("myuid"),
				code, codeTag);
		HttpUtils.startHttpPost("http://api.familyapp.example/api/gpc_set_api.php", postData,
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						try {
							if (isResult) {
								String result = TripleDESUtil.getJsonObjStr(
										SPUtils.getMySelf("myuid"),
										SPUtils.getMySelf("myirad"), jsonStr);
								JSONObject jo = JSONParser.getJSONObject(result);
								String status = JSONParser.getString(jo,"status");
								if (!TextUtils.isEmpty(status)) {
									if ("true".equals(status)) {
										Toast.makeText(c, "领取成功", Toast.LENGTH_SHORT).show();
										// The icon and label updates are skipped unless both views
										// are given.
										if (view != null && tv != null) {
											doAnimation(view);
											// codeTag 16 gets its own fixed label; every other
											// code shows the mytask_finished string.
											if (codeTag ==16) {
												tv.setText("已签到");
											} else {
												tv.setText(c.getResources().getString(R.string.mytask_finished));
											}
											tv.setTextColor(c.getResources().getColor(R.color.black6));
											tv.setBackgroundResource(R.color.black10);
										}
										if(handler!=null){
											IntegralLevelInfo(handler);
										}
									} else {
										L.i(TAG + "J", status);
									}
								}
							}
						} catch (Exception e) {
							L.e("maf", "error--", e);
						}
					}
				});
	}

	/**
	 * 获取 金币的获取或消费纪录
	 */
	public void getCoinLog(final Handler handler) {
		// Decrypts the response as a JSON array. An empty result, or any text containing false,
		// shows a toast through FS.getInstance() instead of messaging the handler; otherwise each
		// element becomes a CoinLogEntity, and the list is sent as msg.obj with GET_INFO_OK.
		HttpUtils.startHttpGet(
				"http://api.familyapp.example//api/gpc_get_api.phps?" + getQueryString(CoinLogTag),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							try {
								String result = TripleDESUtil.getJsonArrStr(
										SPUtils.getMySelf("myuid"),
										SPUtils.getMySelf("myirad"), jsonStr);
								if (!TextUtils.isEmpty(result)&&!result.contains("false")) {
									JSONArray coinsLog = JSONParser.getJSONArray(result);
									int length = coinsLog.length();
									ArrayList<CoinLogEntity> CoinLogList = new ArrayList<>();
									for (int i = 0; i < length; i++) {
										JSONObject log = JSONParser.getJSONObject(coinsLog, i);
										int code = JSONParser.getInt(log, "code");
										int amount = JSONParser.getInt(log,"amount");
										String date = JSONParser.getString(log, "date");
										CoinLogEntity entity = new CoinLogEntity();
										entity.setCode(code);
										entity.setAmount(amount);
										entity.setDate(date);
										CoinLogList.add(entity);
									}
									handler.obtainMessage(GET_INFO_OK,CoinLogList).sendToTarget();
								} else {
									Toast.makeText(FS.getInstance(), "数据加载失败，请稍后重试",Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								L.e("maf", "error--", e);
							}
						}
					}
				});
	}

	/**
	 * Grows the view to twice its size while fading it out over one second. The scale pivots on
	 * the top-left corner because no pivot is given, and the view returns to its normal look
	 * afterwards because fillAfter is not set.
	 */
	private void doAnimation(View view) {
		/*** 图标放大并淡出**/
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f,
				2.0f);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alphaAnimation);
		set.addAnimation(scaleAnimation);
		set.setDuration(1000);
		view.startAnimation(set);
	}
	
	/**
	 * 时间格式转换
	 * 
	 * @param milliseconds
	 */
	public String getNowTime(long milliseconds) {
		// Formats epoch milliseconds as eight digits (year, month, day) in the device's default
		// time zone; a new formatter is built on each call.
		Date now = new Date(milliseconds);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return dateFormat.format(now);
	}

}
