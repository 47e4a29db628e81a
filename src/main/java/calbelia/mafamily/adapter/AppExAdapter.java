/*
 * Shows per-app usage sessions in an expandable list, where each group is one list of AppInfo
 * records and has a single child row. The constructor first writes each group's summed duration
 * (end minus start) into every record of that group, then sorts the groups with
 * DateTimeComparator.APP when there are at least two. getGroupView labels a group with its first
 * record's name and icon plus a total formatted by getHHmm. getChildView hands the whole group
 * list to a UITimeOccursControl. Group rows reuse the holder and info fields across calls.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;

import java.util.Collections;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.utils.AppInfoUtils;
import calbelia.mafamily.utils.order.DateTimeComparator;
import calbelia.mafamily.widgets.UITimeOccursControl;

public class AppExAdapter extends BaseExpandableListAdapter {
	AppInfo info = null;
	ViewHolder holder = null;
	private Context context;
	private List<List<AppInfo>> all;

	public AppExAdapter(Context context, List<List<AppInfo>> all) {
		this.context = context;
		// setGroupTotals runs first so every entry already carries its group total before sorting. It
		// changes the given lists in place and returns the same list.
		this.all = setGroupTotals(all);
		// Sorting is skipped for null input and for a single group, where order cannot change.
		if (this.all != null && all.size() >= 2) {
			Collections.sort(this.all, new DateTimeComparator.APP());
		}
	}

	/**
	 * 计算同一个app的使用时间，并存入AppInfo中
	 */
	private List<List<AppInfo>> setGroupTotals(List<List<AppInfo>> allApps) {
		// A null or empty outer list is returned as is, so getGroupCount later reports 0 for null.
		if (allApps != null && !allApps.isEmpty()) {
			for (int i = 0; i < allApps.size(); i++) {
				// Example: sessions of 10:00–10:30 and 11:00–11:15 sum to 2,700,000 ms, which
				// every record in that group then receives.
				long differs = 0;
				for (AppInfo app : allApps.get(i)) {
					long differ = app.getEndTime() - app.getStartTime();
					differs += differ;
				}
				// A second pass is needed because the total is known only after the first loop has
				// seen every record.
				for (AppInfo app : allApps.get(i)) {
					app.setDiffers(differs);
				}
			}
		}

		return allApps;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_use_soft_child, null);
		}
		// The child gets the whole group list, not a single record, which is why getChildrenCount
		// is 1 per group.
		List<AppInfo> appList = all.get(groupPosition);
		UITimeOccursControl tmCtrl = (UITimeOccursControl) convertView
				.findViewById(R.id.item_occurs);
		tmCtrl.setWasterTimes(appList);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return all != null ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return all != null ? all.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new holder is built only when a row is inflated; recycled rows get theirs back
			// from the view tag.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_use_soft, null);
			holder.name = (TextView) convertView.findViewById(R.id.nameTv);
			holder.time = (TextView) convertView.findViewById(R.id.timeTv);
			holder.icon = (ImageView) convertView.findViewById(R.id.iconIv);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrowIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The total is computed again here rather than read back from the value setGroupTotals stored.
		long differs = 0;
		for (AppInfo app : all.get(groupPosition)) {
			long differ = app.getEndTime() - app.getStartTime();
			differs += differ;
		}
		// The first record supplies the name and package for the whole group, so an empty group
		// makes get(0) throw.
		info = all.get(groupPosition).get(0);
		holder.name.setText(info.getAppName());
		holder.time.setText(getHHmm(differs));
		Drawable drawable = AppInfoUtils.getAppIcon(context,
				info.getPackageName());
		// If the icon lookup returns null, the launcher icon is shown instead.
		if (drawable != null) {
			holder.icon.setImageDrawable(drawable);
		} else {
			holder.icon.setImageResource(R.drawable.ic_launcher);
		}
		if (isExpanded) {
			holder.arrow.setImageResource(R.drawable.arrow_2);
		} else {
			holder.arrow.setImageResource(R.drawable.arrow_1);
		}

		return convertView;
	}

	/**
	 * Under one minute gives a fixed text; otherwise hours are taken modulo a day and minutes
	 * modulo an hour, and seconds are dropped. Example: 5,400,000 ms gives 1 hour and 30 minutes;
	 * 90,000,000 ms (25 hours) shows 1 hour because the full day is removed.
	 */
	public String getHHmm(long differ) {
		String out = "";
		if (differ >= 1000 * 60) {
			long hour = differ % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
			long min = differ % (60 * 60 * 1000) / (60 * 1000);

			out += hour + "小时";
			out += min + "分钟";
		} else {
			out = "小于1分钟";
		}
		return out;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Caches the four views of a group row so findViewById runs only when the row is inflated.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView time;
		public ImageView arrow;
	}
}
