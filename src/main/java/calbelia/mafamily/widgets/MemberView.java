/*
 * Fills a LinearLayout, with children aligned to the bottom, with one inflated item per member,
 * each showing the nickname and an online or offline icon loaded through FS. A tap on an item is
 * passed to an optional listener together with that member and its index. Only the constructor
 * that takes a list adds items; with the XML constructors mMembers is null, so init adds nothing.
 */
package calbelia.mafamily.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.love.R;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

public class MemberView extends LinearLayout {

	private List<UserInfoEntity> mMembers = null;
	private FrameLayout[] memberLayout = null;

	public MemberView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	@SuppressLint("NewApi")
	public MemberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MemberView(Context context, List<UserInfoEntity> users) {
		super(context);
		mMembers = users;
		init(context);
	}

	/**
	 * memberLayout has the same length and order as mMembers, which is what lets a click index map
	 * back to the right member.
	 */
	private void init(Context c) {
		setGravity(Gravity.BOTTOM);
		if (mMembers != null && !mMembers.isEmpty()) {
			memberLayout = new FrameLayout[mMembers.size()];
			for (int i=0;i<mMembers.size();i++) {
				memberLayout[i] = (FrameLayout) LayoutInflater.from(c).inflate(
						R.layout.item_map_member, null);
				TextView nameTv = (TextView) memberLayout[i].findViewById(R.id.nameTv);
				nameTv.setText(mMembers.get(i).getNickname());
				
				ImageView iconIv = (ImageView)memberLayout[i].findViewById(R.id.iconIv);
				if(FS.getInstance().isOnline(mMembers.get(i).getUid())){
					FS.getInstance().loadIcon(c, iconIv, mMembers.get(i).getUid(),1);
				}else{
					FS.getInstance().loadOfflineIcon(c, iconIv, mMembers.get(i).getUid(),1);
				}
				// setPadding takes pixels, so this left gap is 20 px whatever the screen density.
				memberLayout[i].setPadding(20, 0, 0, 0);
				addView(memberLayout[i]);
			}

			// The listener field is read at click time, so setOnItemOnClick can be called after
			// construction.
			for (int j=0; j<memberLayout.length; j++) {
				final int position = j;
				memberLayout[j].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(onItemOnClick != null){
							onItemOnClick.onItemClick(v, mMembers.get(position), position);
						}
					}
				});
			}
		}
	}

	/**
	 * Stays null until it is set, and clicks are ignored while it is null.
	 */
	private OnItemOnClick onItemOnClick;

	public OnItemOnClick getOnItemOnClick() {
		return onItemOnClick;
	}

	public void setOnItemOnClick(OnItemOnClick onItemOnClick) {
		this.onItemOnClick = onItemOnClick;
	}

	public interface OnItemOnClick {
		public void onItemClick(View v, UserInfoEntity ue, int position);
	}
}
