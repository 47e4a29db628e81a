package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.mofind.android.base.L;
import com.mofind.android.net.HttpUtils;
import com.mofind.android.net.JSONParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.GoodsListEntity;
import calbelia.mafamily.entity.MallGoodsEntity;

/**
 * 金币商城
 *
 * 加密方式同 MyTaskUtils：密钥 (myuid, myirad)，返回内容用同一密钥加密。
 *
 * 1. 已兑换商品的 id  getChangedId
 *    GET  URLUtils.URL_TASK_GET + "{myuid}_{myirad}_MallChangedId"
 *    返回 JSON 数组：[12,15,...]（数字或字符串）              → 609 obj String[]
 * 2. 商品列表  getGoodsList(page)
 *    POST URLUtils.URL_GROWTH_UPLOAD  from=mall_goods, uid=myuid,
 *         data=CBCEncode(myuid,myirad,{"time":秒,"uid":myuid,"imei":..,"page":页码})
 * 3. 我的兑换  getExchangedGoods(page)
 *    POST 同上  from=mall_exchanged，data 同上
 *    2/3 返回对象：{"total_page":n,"goods":[{"id":int,"name":"","price":int,"lim_level":int,
 *         "amount":int,"sale_amount":int,"is_entity":0|1,"image":"图片url","instruction":"",
 *         "detail":"","sn":"券号","courier_name":"","courier_number":""},...]}
 *         出错时 {"status":"false","reason":"..."}
 *    商品列表：601 obj MallGoodsEntity / 602 出错 / 603 第一页没有商品
 *    我的兑换：606 obj MallGoodsEntity / 607 出错 / 608 第一页没有记录
 * 4. 兑换  doExchangeGoods(goodsId, isEntity, tel, address, linkman)
 *    POST 同上  from=mall_exchange，data={"time","uid","imei","id":商品id,"is_entity":0|1,
 *         "tel":"","address":"","linkman":""}（虚拟商品后三项为空串）
 *    返回 {"status":"true","msg":"结果说明"} → 604 obj String
 *         {"status":"false","reason":"coin|level|sold_out|exchanged|other","msg":"可选"} → 605 obj String
 */
public class CoinMallUtils {

	private static final String TAG = "CoinMallUtils";

	public static final int GOODS_OK = 601;
	public static final int GOODS_ERROR = 602;
	public static final int GOODS_EMPTY = 603;
	public static final int EXCHANGE_OK = 604;
	public static final int EXCHANGE_ERROR = 605;
	public static final int EXCHANGED_OK = 606;
	public static final int EXCHANGED_ERROR = 607;
	public static final int EXCHANGED_EMPTY = 608;
	public static final int CHANGED_ID = 609;

	private static final String ChangedIdTag = "MallChangedId";

	private static CoinMallUtils instance;

	public static synchronized CoinMallUtils getInstance() {
		if (instance == null) {
			instance = new CoinMallUtils();
		}
		return instance;
	}

	private String getQueryString(String tag) {
		return SPUtils.getMySelf("myuid") + "_" + SPUtils.getMySelf("myirad") + "_" + tag;
	}

	private Map<String, String> getPara(String from, JSONObject data) {
		Context c = FS.getInstance();
		try {
			data.put("time", System.currentTimeMillis() / 1000);
			data.put("uid", SPUtils.getMySelf("myuid"));
			data.put("imei", PhoneInfoUtils.getIMEI(c));
		} catch (JSONException e) {
			L.e(TAG, "para", e);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", from);
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("data", TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myirad"), data.toString()));
		return map;
	}

	/**
	 * 获取已经兑换过的商品 id
	 */
	public void getChangedId(final Handler handler) {
		HttpUtils.startHttpGet(URLUtils.URL_TASK_GET + getQueryString(ChangedIdTag),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (!isResult) {
							return;
						}
						String result = TripleDESUtil.getJsonArrStr(SPUtils.getMySelf("myuid"),
								SPUtils.getMySelf("myirad"), jsonStr);
						JSONArray ja = JSONParser.getJSONArray(result);
						if (ja == null) {
							L.e(TAG, "getChangedId: " + result);
							return;
						}
						String[] ids = new String[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							ids[i] = JSONParser.getString(ja, i);
						}
						if (handler != null) {
							handler.obtainMessage(CHANGED_ID, ids).sendToTarget();
						}
					}
				});
	}

	/**
	 * 金币商城商品列表（分页）
	 */
	public void getGoodsList(int page, Handler handler) {
		getGoodsPage("mall_goods", page, handler, GOODS_OK, GOODS_ERROR, GOODS_EMPTY);
	}

	/**
	 * 我的兑换记录（分页）
	 */
	public void getExchangedGoods(int page, Handler handler) {
		getGoodsPage("mall_exchanged", page, handler, EXCHANGED_OK, EXCHANGED_ERROR, EXCHANGED_EMPTY);
	}

	private void getGoodsPage(String from, final int page, final Handler handler, final int okCode,
			final int errorCode, final int emptyCode) {
		JSONObject data = new JSONObject();
		try {
			data.put("page", page);
		} catch (JSONException e) {
			L.e(TAG, "page", e);
		}
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, getPara(from, data),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						MallGoodsEntity entity = null;
						if (isResult) {
							String result = TripleDESUtil.getJsonObjStr(SPUtils.getMySelf("myuid"),
									SPUtils.getMySelf("myirad"), jsonStr);
							entity = parseGoods(result);
						}
						if (handler == null) {
							return;
						}
						if (entity == null) {
							handler.obtainMessage(errorCode).sendToTarget();
						} else if (entity.getGoods().isEmpty() && page == 1) {
							handler.obtainMessage(emptyCode).sendToTarget();
						} else {
							handler.obtainMessage(okCode, entity).sendToTarget();
						}
					}
				});
	}

	/**
	 * 解析商品分页；不是商品数据（空、出错）时返回 null
	 */
	private MallGoodsEntity parseGoods(String json) {
		JSONObject jo = JSONParser.getJSONObject(json);
		if (jo == null || !TextUtils.isEmpty(JSONParser.getString(jo, "status"))) {
			L.e(TAG, "goods: " + json);
			return null;
		}
		MallGoodsEntity entity = new MallGoodsEntity();
		entity.setTotal_page(JSONParser.getInt(jo, "total_page"));
		List<GoodsListEntity> goods = new ArrayList<GoodsListEntity>();
		JSONArray ja = jo.optJSONArray("goods");
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject g = JSONParser.getJSONObject(ja, i);
				if (g == null) {
					continue;
				}
				GoodsListEntity item = new GoodsListEntity();
				item.setId(JSONParser.getInt(g, "id"));
				item.setName(JSONParser.getString(g, "name"));
				item.setPrice(JSONParser.getInt(g, "price"));
				item.setLimLevel(JSONParser.getInt(g, "lim_level"));
				item.setAmount(JSONParser.getInt(g, "amount"));
				item.setSaleAmount(JSONParser.getInt(g, "sale_amount"));
				item.setIsEntity(JSONParser.getInt(g, "is_entity"));
				item.setImage(JSONParser.getString(g, "image"));
				item.setInstruction(JSONParser.getString(g, "instruction"));
				item.setDetail(JSONParser.getString(g, "detail"));
				item.setSn(JSONParser.getString(g, "sn"));
				item.setCourier_name(JSONParser.getString(g, "courier_name"));
				item.setCourier_number(JSONParser.getString(g, "courier_number"));
				goods.add(item);
			}
		}
		entity.setGoods(goods);
		return entity;
	}

	/**
	 * 兑换商品；实物需要收货人信息
	 */
	public void doExchangeGoods(String goodsId, int isEntity, String tel, String address,
			String linkman, final Handler handler) {
		JSONObject data = new JSONObject();
		try {
			data.put("id", goodsId);
			data.put("is_entity", isEntity);
			data.put("tel", tel == null ? "" : tel);
			data.put("address", address == null ? "" : address);
			data.put("linkman", linkman == null ? "" : linkman);
		} catch (JSONException e) {
			L.e(TAG, "exchange", e);
		}
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, getPara("mall_exchange", data),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (handler == null) {
							return;
						}
						if (!isResult) {
							handler.obtainMessage(EXCHANGE_ERROR, "网络连接不畅通，请稍后重试").sendToTarget();
							return;
						}
						String result = TripleDESUtil.getJsonObjStr(SPUtils.getMySelf("myuid"),
								SPUtils.getMySelf("myirad"), jsonStr);
						JSONObject jo = JSONParser.getJSONObject(result);
						String status = JSONParser.getString(jo, "status");
						String msg = JSONParser.getString(jo, "msg");
						if ("true".equals(status)) {
							// 金币和已兑换状态变了，重新获取等级金币信息
							MyTaskUtils.getInstance().IntegralLevelInfo(null);
							if (TextUtils.isEmpty(msg)) {
								msg = "兑换成功！";
							}
							handler.obtainMessage(EXCHANGE_OK, msg).sendToTarget();
						} else {
							if (TextUtils.isEmpty(msg)) {
								msg = getReasonStr(JSONParser.getString(jo, "reason"));
							}
							handler.obtainMessage(EXCHANGE_ERROR, msg).sendToTarget();
						}
					}
				});
	}

	private String getReasonStr(String reason) {
		if ("coin".equals(reason)) {
			return "金币余额不足";
		} else if ("level".equals(reason)) {
			return "经验等级不足";
		} else if ("sold_out".equals(reason)) {
			return "商品已兑光";
		} else if ("exchanged".equals(reason)) {
			return "您已兑换过此商品";
		}
		return "兑换失败，请稍后重试";
	}

	/**
	 * 商品图片的缓存目录（有 SD 卡时在 SD 卡上）
	 */
	public String getGoodsImgPath(Context c) {
		// 有 SD 卡且可写时放在 SD 卡的 MABaby 目录下，否则放在应用自己的目录下
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sd = new File(Environment.getExternalStorageDirectory() + File.separator + "MABaby"
					+ File.separator + "MAFamilyMall");
			if ((sd.exists() || sd.mkdirs()) && sd.canWrite()) {
				return sd.getPath();
			}
		}
		File dir = new File(c.getFilesDir().getAbsolutePath() + File.separator + "MABaby"
				+ File.separator + "MAFamilyMall");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * 图片缓存文件名：url 的 MD5
	 */
	public String getImgName(String url) {
		if (url == null) {
			return "";
		}
		return MD5.getMD5(url.getBytes());
	}

	/**
	 * 读取缓存的图片，不存在或解码失败时为 null
	 */
	public Bitmap getSDBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			L.e(TAG, "getSDBitmap", e);
			return null;
		}
	}
}
