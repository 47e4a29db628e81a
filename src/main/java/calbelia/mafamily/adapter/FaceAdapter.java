package calbelia.mafamily.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import calbelia.mafamily.facesystem.Face;

/**
 * 一页表情网格的适配器：每格一个 ImageView 显示表情图。getItem 返回 Face，点击时取它的标签和图。
 */
public class FaceAdapter extends BaseAdapter {
	/** 表情格子边长（dp） */
	private static final int CELL_DP = 40;
	private static final int PADDING_DP = 6;

	private Context context;
	private List<Face> faces;

	public FaceAdapter(Context context, List<Face> faces) {
		this.context = context;
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces != null ? faces.size() : 0;
	}

	@Override
	public Face getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Only an ImageView can be reused; anything else gets a new cell.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			int cell = dip(CELL_DP);
			int pad = dip(PADDING_DP);
			iv = new ImageView(context);
			// The width fills the grid column and the height is fixed at 40dp. With 6dp padding on
			// each side, the image gets 28dp.
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cell));
			iv.setPadding(pad, pad, pad, pad);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Set on every call, so a recycled cell never keeps the previous face.
		iv.setImageDrawable(faces.get(position).getRes());
		return iv;
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
