package calbelia.mafamily.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import calbelia.mafamily.entity.CoinLogEntity;

/**
 * 我的金币：金币获得/消费记录。每行左边是来源（按任务代码）和日期，右边是金币数（+N / -N）。
 */
public class CoinsLogAdapter extends BaseAdapter {
	/**
	 * 任务代码对应的名称（代码与我的任务页、点击统计上传所用的一致）
	 */
	private static final SparseArray<String> CODE_NAMES = new SparseArray<String>();
	static {
		// These codes must match the task codes used for the click counts; an unknown code falls
		// back to a name based on the amount's sign.
		CODE_NAMES.put(1, "查看应用详情");
		CODE_NAMES.put(2, "定位家人");
		CODE_NAMES.put(3, "查看轨迹");
		CODE_NAMES.put(4, "家庭聊天");
		CODE_NAMES.put(5, "锁屏");
		CODE_NAMES.put(6, "添加锁屏计划");
		CODE_NAMES.put(7, "设置位置提醒");
		CODE_NAMES.put(8, "更换头像");
		CODE_NAMES.put(9, "修改昵称");
		// Codes 10 to 15 are separate share codes that all show the same name.
		CODE_NAMES.put(10, "分享");
		CODE_NAMES.put(11, "分享");
		CODE_NAMES.put(12, "分享");
		CODE_NAMES.put(13, "分享");
		CODE_NAMES.put(14, "分享");
		CODE_NAMES.put(15, "分享");
		CODE_NAMES.put(16, "每日签到");
		CODE_NAMES.put(17, "增加成员");
		CODE_NAMES.put(18, "特权奖励");
		CODE_NAMES.put(19, "推荐好友");
		CODE_NAMES.put(20, "分享应用");
	}
	private static final int COLOR_INCOME = Color.rgb(0xFF, 0x7E, 0x00);
	private static final int COLOR_EXPENSE = Color.rgb(0x33, 0x99, 0x33);

	private Context context;
	private ArrayList<CoinLogEntity> logs;

	public CoinsLogAdapter(Context context, ArrayList<CoinLogEntity> logs) {
		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem does not check for null and is only valid for
		// positions below getCount.
		return logs != null ? logs.size() : 0;
	}

	@Override
	public CoinLogEntity getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CoinLogEntity entity = logs.get(position);
		// The amount is passed so that an unknown code can still be named as income or expense.
		holder.name.setText(getCodeName(entity.getCode(), entity.getAmount()));
		holder.date.setText(entity.getDate() != null ? entity.getDate() : "");
		int amount = entity.getAmount();
		// Zero counts as income and shows "+0金币". A negative amount already carries its minus
		// sign, so -20 shows "-20金币".
		if (amount >= 0) {
			holder.amount.setText("+" + amount + "金币");
			holder.amount.setTextColor(COLOR_INCOME);
		} else {
			holder.amount.setText(amount + "金币");
			holder.amount.setTextColor(COLOR_EXPENSE);
		}
		return convertView;
	}

	/**
	 * 记录来源名称；不认识的代码按收支写"金币奖励"/"金币兑换"
	 */
	private String getCodeName(int code, int amount) {
		String name = CODE_NAMES.get(code);
		if (name == null) {
			name = amount >= 0 ? "金币奖励" : "金币兑换";
		}
		return name;
	}

	/**
	 * Truncates: 15dp at density 1.5 gives 22px (22.5 rounded down).
	 */
	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	private View createItemView(ViewHolder holder) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(dip(15), dip(10), dip(15), dip(10));
		// The row goes straight into a list, so it takes the list's own LayoutParams type.
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout left = new LinearLayout(context);
		left.setOrientation(LinearLayout.VERTICAL);
		holder.name = new TextView(context);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		left.addView(holder.name);
		holder.date = new TextView(context);
		holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		holder.date.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		left.addView(holder.date);
		// Width 0 with weight 1 lets the left column take all the remaining width, keeping the
		// amount at its natural width on the right.
		row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		holder.amount = new TextView(context);
		holder.amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.addView(holder.amount, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private static final class ViewHolder {
		TextView name;
		TextView date;
		TextView amount;
	}
}
