package calbelia.mafamily.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日任务计数（聊天、位置、轨迹、应用详情、启动次数）只在当天有效。
 * 启动时比较上次记录的日期：换了一天就清零这些计数并记下今天；
 * DataKeepTag 记录当前的计数是否是今天保留下来的。
 */
public class DataKeepUtil {

	private static DataKeepUtil instance;

	public static synchronized DataKeepUtil getInstance() {
		if (instance == null) {
			instance = new DataKeepUtil();
		}
		return instance;
	}

	public void setDataKeepTag() {
		String uid = SPUtils.getUID();
		String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		if (today.equals(SPUtils.getCurDate(uid))) {
			// 今天已经有计数，保留
			SPUtils.setDataKeepTag(true);
		} else {
			// 新的一天，清空每日任务计数
			SPUtils.cleanTask(uid);
			SPUtils.setCurDate(uid, today);
			SPUtils.setDataKeepTag(false);
		}
	}
}
