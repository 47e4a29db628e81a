package calbelia.mafamily.utils;

import android.content.Context;

import com.mofind.android.base.L;
import com.mofind.java.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.ClickActionEntity;

/**
 * Builds the parameter maps sent to the server endpoints declared here. Every builder returns a
 * new HashMap, so callers may add entries, and entry order is not kept.
 */
public class URLUtils {
	
	/**投诉*/
	public static final String URL_FEEDBACK = "http://client.vendor.example/api/gpc_feedback.php";
	/**消息*/
	public static final String URL_ONLINE = "http://client.vendor.example/api/gpc_online.php";
	/**版本更新*/
	public static final String URL_APK_UPDATE = "http://client.vendor.example/api/gpc_update.php";
	

	
/** 公益的url*/
	public static final String URL_API = "http://api.vendor.example/";
	public static final String URL_CLIENT = "http://client.vendor.example/";
	public static final String URL_REGISTER = "http://client.vendor.example/api/gpc_device.php";
	public static final String URL_ACTION = "http://client.vendor.example/api/gpc_activity.php";
	public static final String URL_GROWTH_UPLOAD = "http://api.vendor.example/api/gpc_set_api.php";
	public static final String URL_TASK_GET = "http://api.vendor.example//api/gpc_get_api.phps?";
	
	
	/**活动的路径*/
	public static final String URL_NEW_ACTIVITY = "http://client.vendor.example/api/gpc_get_promotion.php";
	

	
	/**帮助的路径*/
	public static final String URL_HELPER="http://client.vendor.example/page/gpc_help.php";
	
	/**成长的路径*/
	public static final String URL_GROWUP = "http://client.vendor.example/page/gpc_help.php";
	/**
	 * These help page addresses differ only in the open query value, 1 to 3.
	 */
	public static final String URL_HELPER_NEW = "http://client.vendor.example/page/tta_help.php?os=android";
	public static final String URL_HELPER_1 = "http://client.vendor.example/page/tta_help.php?os=android&open=1";
	public static final String URL_HELPER_2 = "http://client.vendor.example/page/tta_help.php?os=android&open=2";
	public static final String URL_HELPER_3 = "http://client.vendor.example/page/tta_help.php?os=android&open=3";
	/**使用者指南*/
	public static final String URL_USER_GUIDE = "http://client.vendor.example/page/gpc_manual.php";
	/**免责声明*/
	public static final String URL_DISCLAIMER = "http://client.vendor.example/page/gpc_protocol.php";
	
	/**
	 * 升级下载下来路径
	 */
	public static String downloadPath=null;
	
	/**
	 * 升级的时候，升级APK版本名称
	 */
	public static String updateVersionName=null;
	/**
	 * 功能使用频率上传Url
	 * @param c
	 * @param datas
	 * @return
	 */
	public static Map<String,String> getActionPara(Context c,List<ActionEntity> datas)
	{
//		uid 
//		imei 
//		imsi 
//		uuid
//		key    key= md5( uuid + "mo" + imei + "family" +imsi +"an"+uid)
//		data 格式
//			[{2012XXXXXX:[{"eId":xx,"count":xx,"start":xxx,"duration":xx},{"eId":xx,"count":xx,"start":xxx,"duration":xx}]},{2012XXXXXX:[{"eId":xx,"count":xx,"start":xxx,"duration":xx},{"eId":xx,"count":xx,"start":xxx,"duration":xx}]}]

		Map<String,String> map=new HashMap<String, String>();
		// Both uid and the key take the uid from the stored "myuid" entry, so the two always
		// agree.
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		map.put("key", getKey(c, SPUtils.getMySelf("myuid")));
		map.put("data", getJsonData(datas));
		return map;
	}
	
	/**
	 * 功能点击次数上传
	 * @param c
	 * @param datas
	 * @return
	 */
	public static Map<String ,String> getActionClickPara(Context c,List<ClickActionEntity> datas)
	{
		Map<String,String> map=new HashMap<String, String>();
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		map.put("key", getKey(c, SPUtils.getMySelf("myuid")));
		map.put("data", getClickJsonData(datas));
		return map;
	}
	/**
	 * 点击次数   json数据
	 * @param datas
	 * @return
	 */
	public static String getClickJsonData(List<ClickActionEntity> datas)
	{
		// Builds the JSON array by joining strings, so each element's toString() must already be a
		// JSON object. A null list throws on isEmpty().
		String str="[";
		if(!datas.isEmpty())
		{
			for(ClickActionEntity  a:datas)
			{
				str+=a.toString()+",";
			}
		}
		// Drops the comma left after the last element. An empty list stays "[]".
		if(str.endsWith(","))
			str=str.substring(0, str.length()-1);
		str+="]";
		// Puts the array under today's date key, giving [{"<date>":[...]}]. An empty list gives
		// [{"<date>":[]}].
		str="[{\""+getCurrentDateString()+"\":"+str+"}]";
		
		L.d("str= "+str);
		return str;
	}
	
	/**
	 * 使用频率   json 数据
	 * @param datas
	 * @return
	 */
	public static String getJsonData(List<ActionEntity> datas)
	{
		// Same layout as getClickJsonData, built from ActionEntity elements.
		String str="[";
		if(!datas.isEmpty())
		{
			for(ActionEntity  a:datas)
			{
				str+=a.toString()+",";
			}
		}
		if(str.endsWith(","))
			str=str.substring(0, str.length()-1);
		str+="]";
		
		str="[{\""+getCurrentDateString()+"\":"+str+"}]";
		
		L.d("str= "+str);
		return str;
	}

	/**
	 * 获取当前日期字符串
	 * @return  格式  20120720
	 */
	public static String getCurrentDateString()
	{
		Calendar c=Calendar.getInstance();
		int year=c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so July comes back as 6 and the increment makes it 7.
		int month=c.get(Calendar.MONTH);
		month++;
		int day=c.get(Calendar.DATE);
		// Year, month and day are joined with no separator.
		return year+TimeUtils.timeFormat(month)+TimeUtils.timeFormat(day);
	}
	/**注册成员
	 * @param c
	 * @return
	 */
	public static Map<String,String> getRegisterPara(Context c,String uid)
	{
//		uid 
//		imei 
//		imsi 
//		uuid 
//		key    层次 md5(uuid + "mo" + imei + "family" +imsi +"an"+"uid") 
//		sim_num 	手机号码	Value
//		os_name 	操作系统名称 （字符串）	Value	
//		os_version 	操作系统版本 （字符串）	Value	
//		cs_version 	客户端 版本	Value	
//		cs_channel 	客户端 渠道	Value	
//		device 	手机型号（android,ios使用）	Value

		Map<String,String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		// The key is computed from this same uid argument, so the uid and key entries stay paired.
		map.put("key", getKey(c, uid));
		map.put("sim_num", PhoneInfoUtils.getPhoneNumber(c));
		map.put("os_name", "android");
		map.put("os_version", PhoneInfoUtils.getRelease());
		map.put("cs_version", PhoneInfoUtils.getVersionCode(c));
		map.put("cs_channel", PhoneInfoUtils.getVersionChannel(c));
		map.put("device", PhoneInfoUtils.getPhoneModel());
		return map;
	}
	
	/**
	 * 消息接口传递参数
	 * @param c
	 * @param uid
	 * @return
	 */
	public static Map<String,String> getOnlinePara(Context c,String uid)
	{
		//		uid 
//		imei 
//		imsi 
//		uuid 
//		key    层次 md5(uuid + "mo" + imei + "family" +imsi +"an" +"uid")
//		role 角色 
//		os_name 操作系统名称（android）
//		cs_version 	客户端 版本 	
//		cs_channel 	客户端 渠道 

		Map<String,String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		map.put("key", getKey(c, uid));
		// Sends an empty role while the stored uid is "0", and otherwise the role number as text.
		map.put("role", "0".equals(SPUtils.getUID()) ? "" : "" + SPUtils.getRole());
		map.put("os_name", "android");
		map.put("cs_version", PhoneInfoUtils.getVersionCode(c));
		map.put("cs_channel", PhoneInfoUtils.getVersionChannel(c));
		return map;
	}
	
	/**
	 * 版本升级接口参数
	 * @return
	 */
	public static Map<String,String> getApkUpdatePara(Context c,String uid)
	{
//		uid 
//		imei 
//		imsi 	
//		uuid 	
//		key
//		os_name 操作系统名称（android）
//		cs_version 客户端 版本 
//		app_name 应用名称
		Map<String ,String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		map.put("key", getKey(c, uid));
		map.put("os_name", "android");
		map.put("cs_version", PhoneInfoUtils.getVersionCode(c));
		map.put("app_name", "love");
		return map;
	}
	
	/**
	 * 意见反馈 
	 * @param c
	 * @param uid
	 * @return
	 */
	public static Map<String,String> getDeedBackPara(Context c,String uid,String telephone,String content)
	{
//		uid 
//		imei 
//		imsi  
//		uuid 
//		key
//		telephone 电话号码
//		content 问题描述
		Map<String ,String> map=new HashMap<String, String>();
		map.put("uid", uid);
		map.put("imei", PhoneInfoUtils.getIMEI(c));
		map.put("imsi", PhoneInfoUtils.getIMSI(c));
		map.put("uuid", PhoneInfoUtils.getMyUUID(c));
		map.put("key", getKey(c, uid));
		map.put("telephone", telephone);
		map.put("content", content);
		return map;
	}
	
	/**
	 * 获取验证密钥  
	 * @param c
	 * @param uid
	 * @return
	 */
	public static String getKey(Context c,String uid)
	{
		String uuid= PhoneInfoUtils.getMyUUID(c);
		String imei=PhoneInfoUtils.getIMEI(c);
		String imsi=PhoneInfoUtils.getIMSI(c);		
		// The order of the fields and the literal separators between them are fixed, and changing
		// them changes every key. Example: uuid "u", imei "i", imsi "s" and uid "7" give the input
		// "umoifamilysan7". A null part is joined as "null".
		String key=uuid + "mo" + imei + "family" +imsi +"an"+uid;
		// getBytes() uses the platform default charset, which is UTF-8 on Android.
		return MD5.getMD5(key.getBytes());
	}
	/**
	 * 公益的活动
	 * @param c
	 * @param uid
	 * @return
	 */
		public static Map<String ,String> getCalbeliaActivityPara(Context c,String uid)
		{
//			uid 
//			imei 
//			imsi 
//			uuid 
//			key
//			各个运营商用它们自己的标识来区分运营商
//			channel Value
	
			Map<String ,String> map=new HashMap<String, String>();
			map.put("uid", uid);
			map.put("imei", PhoneInfoUtils.getIMEI(c));
			map.put("imsi", PhoneInfoUtils.getIMSI(c));
			map.put("uuid", PhoneInfoUtils.getMyUUID(c));
			map.put("key", getKey(c, uid));
			map.put("channel", PhoneInfoUtils.getVersionChannel(c));
			return map;
		}
		
		/**
		 * 当前积分
		 * @param c
		 * @param uid
		 * @return
		 */
		public static Map<String ,String>  getIntegralPara(Context c,String uid)
		{
			// Unlike the other builders, this map carries no device fields and no key.
			Map<String ,String> map=new HashMap<String, String>();
			map.put("from", "integral");
			map.put("uid", uid);
			map.put("data", MyTaskUtils.getInstance().getJsonDatas(c,uid));
			return map;
		}
		
		/**得到奖励参数
		 * @param c
		 * @param uid
		 * @param code
		 * @param codeTag
		 * @return
		 */
		public static Map<String ,String> getAwardPara(Context c,String uid,String code,int codeTag)
		{
			Map<String ,String> map=new HashMap<String, String>();
			map.put("from", "integral_get_award");
			map.put("uid", uid);
			// The data entry is built from the stored "myuid", not from the uid argument. The
			// argument fills only the uid entry.
			map.put("data", MyTaskUtils.getInstance().getAward3DES(c,SPUtils.getMySelf("myuid"),code,codeTag));
			return map;
		}
		
}
