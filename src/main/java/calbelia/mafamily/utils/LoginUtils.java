/*
 * Handles phone-number login against a remote API: requesting an SMS code, logging in, and
 * fetching per-account data (lock-screen week plans, geofence zones, device types). Each call is
 * asynchronous through an HttpUtils callback and reports back by posting a message to the caller's
 * Handler, using the int codes declared below. Request payloads are encrypted with TripleDESUtil
 * under a ut timestamp plus an action name, and replies are decrypted with the same pair. A
 * successful login writes the account into SPUtils, the FS self object, MemberListUtils and
 * SelfModel; versionUpdate later replays a login from those stored values. There are also UI
 * helpers for a resend countdown, a timeout thread, login progress and phone-number checks.
 */
package calbelia.mafamily.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.EZoneDBModel;
import calbelia.mafamily.db.model.SelfModel;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    private String TAG = "LoginUtils";
    /**
     * Lazily created shared instance. It holds the countdown and timeout state, so callers should
     * reach those methods through getInstance().
     */
    private static LoginUtils _instance;
    /**
     * Message "what" codes posted to callers' Handlers. Each request pairs a success code with a
     * failure or empty code, so a single Handler can tell all the replies apart.
     */
    public static final int GET_CAPTCHA_SUCCESS = 640;
    public static final int GET_CAPTCHA_ERROR = 641;
    public static final int LOGIN_SUCCESS = 642;
    public static final int LOGIN_ERROR = 643;
    public static final int WEEKPLAN_NULL = 644;
    public static final int WEEKPLAN_SUCCESS = 645;
    public static final int ELE_NULL = 646;
    public static final int ELE_SUCCESS = 647;
    public static final int DEVICE_ERROR = 648;
    public static final int DEVICE_SUCCESS = 649;
    /**
     * Countdown state for getCodeOnClick. The timer thread decrements second while a UI runnable
     * reads it, and both are cleared when the countdown ends.
     */
    private Timer timer;
    private TimerTask task;
    private int second = 0;
    /**
     * Pending timeout thread from setTimeOut. It is null when no timeout is armed.
     */
    private Thread thdTimeout = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the stored one.
     */
    public static synchronized LoginUtils getInstance() {
        if (_instance == null)
            _instance = new LoginUtils();
        return _instance;
    }

    /**
     * Builds the form for the get_code action. ut is sent in the clear next to data, and the same
     * ut plus "get_code" is used to decrypt the reply in doGetCaptcha.
     */
    private static Map<String, String> getCaptchaPara(String ut, String tel, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("from", "get_code");
        map.put("ut", ut);
        map.put("data", TripleDESUtil.CBCEncode(ut, "get_code", getCaptchaJsonData(tel, type)));
        return map;
    }

    /**
     * The plain JSON body, with phone and type keys, that getCaptchaPara encrypts before sending.
     */
    private static String getCaptchaJsonData(String tel, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", tel);
        map.put("type", type);
        return MyTaskUtils.getInstance().map2json(map);
    }

    /**
     * 获取验证码
     *
     * @param tel
     * @param type
     * @param handler
     */
    public void doGetCaptcha(final String ut, final String tel, String type, final Handler handler) {
        // ut must be the same value used to build the request, because the callback decrypts the
        // reply with it.
        HttpUtils.startHttpPost("http://api.family-app.example/api/gpc_set_api.php", getCaptchaPara(ut, tel, type), new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                // A reply that is empty after decryption falls through to the generic "try later"
                // error at the bottom.
                String json = TripleDESUtil.getJsonObjStr(ut, "get_code", jsonStr);
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jo = JSONParser.getJSONObject(json);
                    String status = JSONParser.getString(jo, "status");
                    // status is the text "false" on failure. The known reasons map to user-facing
                    // messages; an unknown reason leaves errorStr null, so GET_CAPTCHA_ERROR is
                    // posted with a null obj. Any status other than "true" or "false" posts
                    // nothing.
                    if ("false".equals(status)) {
                        String reason = JSONParser.getString(jo, "reason");
                        String errorStr = null;
                        if ("format".equals(reason)) {
                            errorStr = "手机号码输入有误，请重新输入";
                        } else if ("none".equals(reason)) {
                            errorStr = "找回密码的手机号码输入有误，请重新输入";
                        } else if ("send_limit".equals(reason)) {
                            errorStr = "验证码获取过于频繁，已达本日上限";
                        } else if ("time_limit".equals(reason)) {
                            errorStr = "获取短信验证码频繁，请稍后再试";
                        } else if ("other".equals(reason)) {
                            errorStr = "服务器开小差了，请稍后重试…";
                        }
                        if (handler != null)
                            handler.obtainMessage(GET_CAPTCHA_ERROR, errorStr).sendToTarget();
                    } else if ("true".equals(status)) {
                        if (handler != null)
                            handler.obtainMessage(GET_CAPTCHA_SUCCESS).sendToTarget();
                    }
                } else {
                    if (handler != null) {
                        String error = "请稍后重试";
                        handler.obtainMessage(GET_CAPTCHA_ERROR, error).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 获取账号信息
     *
     * @param tel
     * @param captchas
     * @param handler
     */
    public void getLoginInfo(final String tel, final String captchas, final Handler handler) {
        // The reply is decrypted with tel and captchas as the key pair, so both values must match
        // those embedded in the URL.
        HttpUtils.startHttpGet("http://api.family-app.example//api/gpc_get_api.phps?" + tel + "_" + captchas + "_login", new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                String json = TripleDESUtil.getJsonObjStr(tel, captchas, jsonStr);
                // The code is stored before the reply is checked, so it is saved even when the
                // login fails.
                SPUtils.setVerifyCode(captchas);
                JSONObject jo = JSONParser.getJSONObject(json);
                String status = JSONParser.getString(jo, "status");
                // Here a non-empty status marks an error reply. A successful reply carries the
                // account fields and no status.
                if (!TextUtils.isEmpty(status)) {
                    handler.obtainMessage(LOGIN_ERROR).sendToTarget();
                } else {
                    String uid = JSONParser.getString(jo, "uid");
                    String name = JSONParser.getString(jo, "name");
                    String urad = JSONParser.getString(jo, "urad");
                    String fid = JSONParser.getString(jo, "fid");
                    String frad = JSONParser.getString(jo, "frad");
                    String role = JSONParser.getString(jo, "role");
                    String avatar = JSONParser.getString(jo, "avatar");
                    String irad = JSONParser.getString(jo, "irad");
                    String lockpwd = JSONParser.getString(jo, "lockpwd");
                    String referee_code = JSONParser.getString(jo, "referee_code");//推荐码
                    SPUtils.setRefereeCode(uid, referee_code);
                    // The entity uses the server uid, while the UserInfoEntity below uses the
                    // phone number as its uid.
                    MemberInfoEntity entity = new MemberInfoEntity(uid, urad, name, role, tel, avatar);
                    entity.setFrad(frad);
                    entity.setFid(fid);
                    entity.setIrad(irad);
                    if (lockpwd != null)
                        entity.setLockpwd(lockpwd);
                    SPUtils.saveMySelf(entity);
                    UserInfoEntity userInfo = new UserInfoEntity();
                    userInfo.setUid(tel);
                    userInfo.setFid(fid);
                    userInfo.setNickname(name);
                    // role must be numeric text, because Integer.parseInt throws
                    // NumberFormatException on anything else, including null.
                    userInfo.setRole(Integer.parseInt(role));
                    SPUtils.saveSelf(userInfo);
                    FS.getInstance().self().setTelephone(tel);
                    MemberListUtils.getInstance().setCurrentUser(userInfo);
                    if (handler != null)
                        handler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
                }
            }

        });
    }

    /**
     * 检测手机号(是否有网)
     *
     * @param tel
     * @param error_tip
     * @return
     */
    public boolean validate(String tel, TextView error_tip) {
        // A valid mobile number passes before the network check, so it returns true even while
        // offline. The remaining branches run only for numbers that fail PhoneNumUtil.isMobileNo.
        if (PhoneNumUtil.isMobileNo(tel)) {
            error_tip.setVisibility(View.GONE);
            return true;
        } else if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
            error_tip.setVisibility(View.VISIBLE);
            error_tip.setText("当前没有网络连接,请检查后重试");
            return false;
        } else if (TextUtils.isEmpty(tel)) {
            error_tip.setVisibility(View.VISIBLE);
            error_tip.setText("帐号不能为空!");
            return false;
        } else if (tel.length() != 11) {
            error_tip.setVisibility(View.VISIBLE);
            error_tip.setText("帐号长度为11位!");
            return false;
        } else {
            if (false) {
                error_tip.setVisibility(View.VISIBLE);
            } else {
                error_tip.setVisibility(View.GONE);
            }
            return true;
        }
    }

    /**
     * Starts a 30-second resend countdown on the button. The first tick fires after 20 ms and then
     * once per second. For example, the first tick sets second from 30 to 29 and shows "29秒后重新获取";
     * after 29 more ticks second reaches 0, so the button is re-enabled with its original label
     * and colour and the timer is cancelled.
     */
    public void getCodeOnClick(final Activity act, final TextView view) {
        timer = new Timer();
        second = 30;
        task = new TimerTask() {
            public void run() {
                second--;
                // Timer ticks run off the UI thread, so the view is changed only inside
                // runOnUiThread.
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        view.setTextColor(act.getResources().getColor(R.color.black5));
                        view.setText(second + "秒后重新获取");
                        view.setEnabled(false);
                        // The cancel happens on the UI thread once second reaches zero; clearing
                        // timer and task marks the countdown as finished.
                        if (second <= 0) {
                            view.setTextColor(act.getResources().getColor(R.color.login_bg));
                            view.setText("获取验证码");
                            view.setEnabled(true);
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

    /**
     * Arms a 10-second timeout that posts message 123 to the handler. Any earlier timeout is
     * cancelled first, so only the latest one can fire.
     */
    public void setTimeOut(final Handler handler) {
        cancelTimeOut();
        thdTimeout = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If cancelTimeOut interrupts the thread during this sleep,
                    // InterruptedException skips the post, so a cancelled timeout never reaches
                    // the handler.
                    Thread.sleep(10 * 1000);
                    handler.obtainMessage(123).sendToTarget();//超时
                } catch (InterruptedException e) {
                    L.e("maf", "error--", e);
                }
            }
        });
        thdTimeout.start();
    }

    /**
     * Interrupts the pending timeout thread and waits up to 3600 ms for it to end before
     * forgetting it. It does nothing when no timeout is armed.
     */
    public void cancelTimeOut() {
        if (thdTimeout != null) {
            thdTimeout.interrupt();
            try {
                thdTimeout.join(3600);
            } catch (InterruptedException e) {
                L.e("maf", "error--", e);
            }
            thdTimeout = null;
        }
    }

    /* 显示登录进度 */
    public void progressShow(View progressView, TextView tv_pro) {
        // Pairs with progressDismiss, which only hides the view and leaves the text as it is.
        progressView.setVisibility(View.VISIBLE);
        tv_pro.setText("正在登录...");
    }

    /* 关闭登录进度 */
    public void progressDismiss(View progressView) {
        progressView.setVisibility(View.GONE);
    }


    /**
     * Downloads the lock-screen week plans for uid. The local WeekPlanDBModel table is cleared and
     * refilled so that it mirrors the server list. An empty decrypted reply only logs, leaves the
     * table untouched and posts nothing.
     */
    public void getLockPolicy(final Context c, final String uid, final String urad, final Handler handler) {
        HttpUtils.startHttpGet("http://api.family-app.example//api/gpc_get_api.phps?" + uid + "_" + urad + "_policy", new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                List<WeekPlanBean> weekPlans = new ArrayList<WeekPlanBean>();
                try {
                    String json = TripleDESUtil.getJsonArrStr(uid, urad, jsonStr);
                    if (!TextUtils.isEmpty(json)) {
                        JSONArray ja = JSONParser.getJSONArray(json);
                        // An empty array still clears the table before WEEKPLAN_NULL is posted, so
                        // plans deleted on the server also disappear locally.
                        if (ja.length() == 0) {
                            WeekPlanDBModel.clear(c);
                            if (handler != null)
                                handler.obtainMessage(WEEKPLAN_NULL).sendToTarget();
                        } else {
                            WeekPlanDBModel.clear(c);
                            for (int i = 0; i < ja.length(); i++) {
                                WeekPlanBean weekPlan = new WeekPlanBean();
                                JSONObject jo = ja.getJSONObject(i);
                                String plan_id = JSONParser.getString(jo, "id");
                                String start_time = JSONParser.getString(jo, "start_time");
                                String stop_time = JSONParser.getString(jo, "stop_time");
                                String week = JSONParser.getString(jo, "week");
                                String enabled = JSONParser.getString(jo, "enable");
                                weekPlan.setPlan_id(plan_id);
                                weekPlan.setStart_time(start_time);
                                weekPlan.setEnd_time(stop_time);
                                weekPlan.setWeek(week);
                                weekPlan.setEnabled(enabled);
                                // Each plan is stamped with the saved family id and phone of the
                                // logged-in account; target id is the uid the plans were requested
                                // for.
                                weekPlan.setFamily_id(SPUtils.getMySelf("myfid"));
                                weekPlan.setUser_id(SPUtils.getMySelf("myphone"));
                                weekPlan.setTarget_id(uid);
                                weekPlans.add(weekPlan);
                                WeekPlanDBModel.insertPlan(c, weekPlan);
                            }
                            if (handler != null)
                                handler.obtainMessage(WEEKPLAN_SUCCESS, weekPlans).sendToTarget();
                        }
                    } else {
                        L.e(TAG, "获取锁屏计划失败");
                    }
                } catch (JSONException e) {
                    L.e("maf", "error--", e);
                }

            }
        });
    }


    /**
     * Downloads the geofence zones for uid and refills the EZoneDBModel table in the same way
     * getLockPolicy refills the week plans. An empty decrypted reply or a JSONException posts
     * nothing.
     */
    public void getEle(final Context c, final String uid, final String urad, final Handler handler) {
        HttpUtils.startHttpGet("http://api.family-app.example//api/gpc_get_api.phps?" + uid + "_" + urad + "_fence", new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                String json = TripleDESUtil.getJsonArrStr(uid, urad, jsonStr);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONArray ja = JSONParser.getJSONArray(json);
                        List<EleEntity> eles = new ArrayList<EleEntity>();
                        if (ja.length() == 0) {
                            EZoneDBModel.deleteEZoneTable(c);
                            if (handler != null)
                                handler.obtainMessage(ELE_NULL).sendToTarget();
                        } else {
                            EZoneDBModel.deleteEZoneTable(c);
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String id = JSONParser.getString(jo, "id");
                                String lon = JSONParser.getString(jo, "longitude");
                                String lat = JSONParser.getString(jo, "latitude");
                                String radius = JSONParser.getString(jo, "radius");
                                String desc = JSONParser.getString(jo, "desc");
                                String enabled = JSONParser.getString(jo, "enable");
                                // The first argument is the array index as text, so zones get
                                // local ids "0", "1", "2" in server order. The owner comes from
                                // SPUtils.getUID(), not from the uid argument.
                                EleEntity ele = new EleEntity("" + i, id, SPUtils.getUID(), SPUtils.getMySelf("myfid"), lon, lat, radius, enabled, desc);
                                eles.add(ele);
                                EZoneDBModel.insertEZone(c, ele);
                            }
                            if (handler != null)
                                handler.obtainMessage(ELE_SUCCESS, eles).sendToTarget();
                        }

                    } catch (JSONException e) {
                        L.e("maf", "error--", e);
                    }
                }

            }
        });
    }


    /**
     * Returns the first run of digits and dots in an SMS body, or "" when there is none. For
     * example, "验证码 4821，5分钟内有效" matches "4821" and then "5", and "4821" is returned.
     */
    public String getVerifyCode(String smsContent) {
        // Dots are included, so a code followed by a full stop, as in "1234.", comes back with the
        // dot attached.
        Pattern numberPattern = Pattern.compile("[0-9\\.]+");
        Matcher m = numberPattern.matcher(smsContent);
        String verifyCode = "";
        List<String> codes = new ArrayList<>();
        while (m.find()) {
            codes.add(m.group());
        }
        if (codes.size() != 0) {
            verifyCode = codes.get(0);
        }
        return verifyCode;
    }


    /**
     * Builds the register form. The inner JSON carries the app channel and version along with
     * phone and code, and is encrypted under ut and "register", the same pair setLoginData uses to
     * decrypt the reply.
     */
    private Map<String, String> getLoginPara(Context c, String tel, String code, String ut) {
        Map<String, String> map1 = new HashMap<>();
        map1.put("channel", PhoneInfoUtils.getVersionChannel(c));
        map1.put("version", PhoneInfoUtils.getVersionCode(c));
        map1.put("type", "phone");
        map1.put("phone", tel);
        map1.put("code", code);
        String data = MyTaskUtils.getInstance().map2json(map1);
        Map<String, String> map = new HashMap<>();
        map.put("from", "register");
        map.put("ut", ut);
        map.put("data", TripleDESUtil.CBCEncode(ut, "register", data));
        return map;
    }

    /**
     * 手机登录
     *
     * @param tel
     * @param code
     * @param handler
     */
    public void doLogin(final Context c, final String tel, final String code, final String ut, final Handler handler) {
        // The verify code is saved before the reply is parsed, so versionUpdate can replay this
        // login later.
        HttpUtils.startHttpPost("http://api.family-app.example/api/gpc_set_api.php", getLoginPara(c, tel, code, ut), new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                SPUtils.setVerifyCode(code);
                // "phone" is recorded as the login type, which versionUpdate uses to choose how to
                // log in again.
                setLoginData(ut, jsonStr, handler, "phone");
            }
        });
    }

    /**
     * 获取设备类型
     *
     * @param fid
     * @param handler
     */
    public void getDeviceInfo(final String fid, final String frad, final Handler handler) {
        // Fetches the device OS for each member of family fid and stores it in SPUtils per member
        // uid. Decryption is keyed by fid and frad.
        HttpUtils.startHttpGet("http://api.family-app.example//api/gpc_get_api.phps?" + fid + "_" + frad + "_device", new HttpUtils.HttpResultCallback() {
            @Override
            public void result(String url, boolean isResult, String jsonStr) {
                String json = TripleDESUtil.getJsonArrStr(fid, frad, jsonStr);
                if (TextUtils.isEmpty(json)) {
                    if (handler != null)
                        handler.obtainMessage(LoginUtils.DEVICE_ERROR).sendToTarget();
                } else {
                    // The reply is first read as an object only to look for status; a non-empty
                    // status marks an error reply. Otherwise the same text is parsed as an array
                    // of uid and os entries.
                    JSONObject jep = JSONParser.getJSONObject(json);
                    String status = JSONParser.getString(jep, "status");
                    if (!TextUtils.isEmpty(status)) {
                        if (handler != null)
                            handler.obtainMessage(LoginUtils.DEVICE_ERROR).sendToTarget();
                    } else {
                        JSONArray ja = JSONParser.getJSONArray(json);
                        for (int i = 0; i < ja.length(); i++) {//设备类型放在SP中
                            // A bad element is skipped on its own, and DEVICE_SUCCESS is still
                            // posted after the loop.
                            try {
                                JSONObject jon = ja.getJSONObject(i);
                                String uid = JSONParser.getString(jon, "uid");
                                String os = JSONParser.getString(jon, "os");
                                SPUtils.setDeviceType(uid, os);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (handler != null)
                            handler.obtainMessage(LoginUtils.DEVICE_SUCCESS).sendToTarget();
                    }
                }
            }
        });
    }


    /**
     * Shared parser for register replies. It decrypts with ut and "register", then either posts
     * LOGIN_ERROR with a message or stores the account everywhere and posts LOGIN_SUCCESS. type is
     * saved as the login type for the server uid. An empty decrypted reply only logs and posts
     * nothing, so the caller gets no message.
     */
    public void setLoginData(String ut, String jsonStr, final Handler handler, String type) {
        String json = TripleDESUtil.getJsonObjStr(ut, "register", jsonStr);
        if (TextUtils.isEmpty(json))
            L.e(TAG, "LOGIN ERROR");
        else {
            JSONObject jo = JSONParser.getJSONObject(json);
            String status = JSONParser.getString(jo, "status");
            if (!TextUtils.isEmpty(status)) {
                String reason = JSONParser.getString(jo, "reason");
                String reaStr = null;
                // "disabled" and "expired" show the same message; any unlisted reason yields the
                // text "ERROR".
                if ("code".equals(reason)) {
                    reaStr = "短信验证码输入有误，请重新输入";
                } else if ("other".equals(reason)) {
                    reaStr = "服务器开小差了，请稍后重试…";
                } else if ("disabled".equals(reason)) {
                    reaStr = "短信验证码已过期，请重新获取";
                } else if ("expired".equals(reason)) {
                    reaStr = "短信验证码已过期，请重新获取";
                } else {
                    reaStr = "ERROR";
                }
                if (handler != null)
                    handler.obtainMessage(LOGIN_ERROR, reaStr).sendToTarget();
            } else {
                String uid = JSONParser.getString(jo, "uid");
                String name = JSONParser.getString(jo, "name");
                String urad = JSONParser.getString(jo, "urad");
                String fid = JSONParser.getString(jo, "fid");
                String frad = JSONParser.getString(jo, "frad");
                String role = JSONParser.getString(jo, "role");
                String avatar = JSONParser.getString(jo, "avatar");
                String irad = JSONParser.getString(jo, "irad");
                String lockpwd = JSONParser.getString(jo, "lockpwd");
                String phone = JSONParser.getString(jo, "phone");
                String referee_code = JSONParser.getString(jo, "referee_code");//推荐码
                SPUtils.setRefereeCode(uid, referee_code);
                MemberInfoEntity entity = new MemberInfoEntity(uid, urad, name, role, phone, avatar);
                entity.setFrad(frad);
                entity.setFid(fid);
                entity.setIrad(irad);
                if (lockpwd != null)
                    entity.setLockpwd(lockpwd);
                // lockpwd is set to "" here so that the SelfModel map below receives an empty
                // string instead of null.
                if (lockpwd == null)
                    lockpwd = "";
                SPUtils.saveMySelf(entity);
                UserInfoEntity userInfo = new UserInfoEntity();
                // As in getLoginInfo, the phone number serves as the uid for UserInfoEntity and
                // for the FS self object, while the server uid goes into MemberInfoEntity and the
                // SelfModel map.
                userInfo.setUid(phone);
                userInfo.setFid(fid);
                userInfo.setNickname(name);
                userInfo.setTelephone(phone);
                // role must be numeric text; Integer.valueOf and the parseInt below throw
                // NumberFormatException otherwise.
                userInfo.setRole(Integer.valueOf(role));
                if (lockpwd != null)
                    userInfo.setScLockPwd(lockpwd);
                SPUtils.saveSelf(userInfo);
                FS.getInstance().self().setTelephone(phone);
                FS.getInstance().self().setUid(phone);
                FS.getInstance().self().setRole(Integer.parseInt(role));
                FS.getInstance().self().setNickname(name);
                FS.getInstance().self().setFid(fid);
                MemberListUtils.getInstance().setCurrentUser(userInfo);
                SPUtils.setLoginType(uid, type);

                // Mirrors the account into SelfModel. The key names are the ones read back from
                // the parsed reply.
                HashMap<String, String> selfMap = new HashMap<>();
                selfMap.put("uid", uid);
                selfMap.put("fid", fid);
                selfMap.put("name", name);
                selfMap.put("role", role);
                selfMap.put("avatar", avatar);
                selfMap.put("phone", phone);
                selfMap.put("lockpwd", lockpwd);
                selfMap.put("urad", urad);
                selfMap.put("frad", frad);
                selfMap.put("irad", irad);
                SelfModel selfModel = new SelfModel(FS.getInstance());
                selfModel.updateData(selfMap);
                if (handler != null)
                    handler.obtainMessage(LOGIN_SUCCESS).sendToTarget();
            }

        }
    }


    /**
     * Logs in again from stored credentials. When a login type is stored, "phone" replays doLogin
     * with the saved number and code, a social type replays RdLoginManager with the saved tokens,
     * and anything else logs out. When no login type is stored, it falls back to a password login
     * if no verify code is saved, or to doLogin otherwise.
     */
    public void versionUpdate(Activity context, Handler handler) {
        String loginType = SPUtils.getLoginType(SPUtils.getMySelf("myuid"));
        String openid = SPUtils.getRdLoginOpenId();
        String access = SPUtils.getRdLoginAccess();
        String refresh = SPUtils.getRdLoginRefresh();
        String expires = SPUtils.getRdLoginExpires();
        if (!TextUtils.isEmpty(loginType)) {
            // If a phone login has no saved verify code, the condition fails and no branch below
            // matches "phone", so FS logs out.
            if (loginType.equals("phone") && !TextUtils.isEmpty(SPUtils.getVerifyCode()))
                getInstance().doLogin(context, SPUtils.getNum(), SPUtils.getVerifyCode(),
                        "" + System.currentTimeMillis() / 1000, handler);
            else if (loginType.equals("qq") || loginType.equals("weixin") || loginType.equals("weibo")) {

                RdLoginManager loginManager = new RdLoginManager(context);
                // Without a saved openid the social login cannot be replayed, so the user is
                // logged out.
                if (!TextUtils.isEmpty(openid)) {
                    if (loginManager != null)
                        loginManager.doRdLogin("" + System.currentTimeMillis() / 1000, loginType, openid, access, expires, refresh, handler, loginType);
                } else FS.getInstance().logout();
            } else FS.getInstance().logout();
        } else {
            // This branch is taken when no login type was saved.
            if (TextUtils.isEmpty(SPUtils.getVerifyCode())) {
                MyTaskUtils.getInstance().loginInfo2(SPUtils.getUID(), SPUtils.getPassWord(), handler);
            } else {
                // ut is the current Unix time in seconds as text. For example, 1700000000123 ms
                // divided by 1000 gives "1700000000".
                getInstance().doLogin(context, SPUtils.getNum(), SPUtils.getVerifyCode(),
                        "" + System.currentTimeMillis() / 1000, handler);
            }
        }
    }

}
