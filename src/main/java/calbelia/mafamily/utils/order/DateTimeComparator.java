package calbelia.mafamily.utils.order;

import java.util.Comparator;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;

/**
 * 排序用的比较器
 */
public class DateTimeComparator {

	/**
	 * 应用使用记录：按使用总时长（AppInfo.getDiffers()）从长到短；
	 * 时长相同时先开始使用的在前
	 */
	public static class APP implements Comparator<List<AppInfo>> {

		@Override
		public int compare(List<AppInfo> lhs, List<AppInfo> rhs) {
			long l = total(lhs);
			long r = total(rhs);
			if (l != r) {
				// Descending by total. Comparing explicitly avoids the overflow that subtracting
				// longs could cause.
				return l > r ? -1 : 1;
			}
			long ls = firstStart(lhs);
			long rs = firstStart(rhs);
			return ls < rs ? -1 : (ls == rs ? 0 : 1);
		}

		private long total(List<AppInfo> apps) {
			if (apps == null || apps.isEmpty()) {
				return 0;
			}
			// The total is read from the first record only; a null or empty list counts as 0.
			return apps.get(0).getDiffers();
		}

		private long firstStart(List<AppInfo> apps) {
			if (apps == null || apps.isEmpty()) {
				// On equal totals the earliest start comes first; empty lists get Long.MAX_VALUE
				// and go after the others.
				return Long.MAX_VALUE;
			}
			long start = Long.MAX_VALUE;
			for (AppInfo app : apps) {
				start = Math.min(start, app.getStartTime());
			}
			return start;
		}
	}
}
