/*
 * Shows each medal as a group row with its name, count, owned state, icon and an optional claim
 * button, plus one child row with the medal's description. Medal IDs are 1-based and index the
 * medalNames and medalDetails string arrays and the ICON_IDS table at ID minus one. A claim tap
 * sends the medal ID to MyTaskUtils together with the handler given to the constructor.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;

import java.util.ArrayList;

import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.utils.MyTaskUtils;

public class MedalListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<MedalEntity> medalList;
	private String[] medalNames;
	private String[] medalDetails;
	private Handler handler;
	/**
	 * Five icons in medal ID order: ID 1 uses index 0 and ID 5 uses index 4.
	 */
	private static final int[] ICON_IDS = { R.drawable.icon_medal_copper,
			R.drawable.icon_medal_sliver, R.drawable.icon_medal_gold,
			R.drawable.icon_medal_people, R.drawable.icon_medal_home };

	public MedalListAdapter(Context context, ArrayList<MedalEntity> medalList, Handler handler) {
		this.context = context;
		this.medalList = medalList;
		this.handler = handler;
		// Both arrays are read once here and must hold an entry for each medal ID, at index ID
		// minus one.
		medalDetails = context.getResources().getStringArray(
				R.array.medal_details);
		medalNames = context.getResources().getStringArray(R.array.medal_names);
	}

	// 子项数据
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is kept; getChildView reads the group's medal directly.
		return null;
	}

	// 子项的ID
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	// 显示子项
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SubHolder subHolder;
		if (convertView == null) {
			subHolder = new SubHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_medal_sub, null);
			subHolder.detailTv = (TextView) convertView
					.findViewById(R.id.medalDetailTv);
			convertView.setTag(subHolder);
		}
		else {
			subHolder = (SubHolder) convertView.getTag();
		}
		// The child shows the description of its group's medal, e.g. medal ID 3 reads
		// medalDetails[2].
		MedalEntity medal = medalList.get(groupPosition);
		subHolder.detailTv.setText(medalDetails[medal.getMedalID() - 1]);
		return convertView;
	}

	// 子项数量
	public int getChildrenCount(int groupPosition) {
		// Every medal has exactly one child, its description row.
		return 1;
	}

	// 组项数据
	@Override
	public Object getGroup(int groupPosition) {
		return medalList.get(groupPosition);
	}

	// 组项的条数
	@Override
	public int getGroupCount() {
		// A null or empty list yields no groups, so no rows are bound.
		return (medalList != null && medalList.size() > 0) ? medalList.size()
				: 0;
	}

	// 组项Id
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are not used to tell groups or children apart, and hasStableIds reports false.
		return 0;
	}

	// 显示组项
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_medal, null);
			holder.medalNameTv = (TextView) convertView
					.findViewById(R.id.medalNameTv);
			holder.medalNumTv = (TextView) convertView
					.findViewById(R.id.medalNumTv);
			holder.medalStatusTv = (TextView) convertView
					.findViewById(R.id.medalStatusTv);
			holder.getMedalTv = (TextView) convertView
					.findViewById(R.id.getMedalTv);
			holder.medalIconIv = (ImageView) convertView
					.findViewById(R.id.medalIv);
			holder.diview = convertView.findViewById(R.id.diview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MedalEntity medal = medalList.get(groupPosition);
		holder.medalNameTv.setText(medalNames[medal.getMedalID() - 1]);
		holder.medalNumTv.setText("x" + medal.getMedalNum());

		// 已拥有、未拥有
		if (medal.getMedalStatus() == 0) {
			holder.medalStatusTv.setText("未拥有");
		}
		else {
			holder.medalStatusTv.setText("已拥有");
		}

		// 是否有奖励
		if (medal.isHasAward()) {
			holder.medalStatusTv.setVisibility(View.GONE);
			holder.getMedalTv.setVisibility(View.VISIBLE);
			holder.getMedalTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MyTaskUtils.getInstance().doRecReward2Server(context, "medal", medal.getMedalID(), null, null, handler);
						}
					});
		} else {// 复用的行可能还显示着别的勋章的领取按钮
			holder.medalStatusTv.setVisibility(View.VISIBLE);
			holder.getMedalTv.setVisibility(View.GONE);
		}

		// 勋章图标
		holder.medalIconIv.setImageResource(ICON_IDS[medal.getMedalID() - 1]);

		// 展开时隐藏diview，收起时显示
		if (isExpanded) {
			holder.diview.setVisibility(View.GONE);
		}
		else {
			holder.diview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	// ID是否稳定
	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 子项是否可选择
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are display only and cannot be selected.
		return false;
	}

	public final class SubHolder {
		TextView detailTv;
	}

	public final class ViewHolder {
		TextView medalNumTv;
		TextView medalStatusTv;
		TextView getMedalTv;
		TextView medalNameTv;
		ImageView medalIconIv;
		View diview;
	}
}
