/*
 * Binds family members to rows showing nickname, uid, role tag, avatar and online label, and opens
 * MemberInfoActivity when an avatar is tapped. Role text and online state come from the FS
 * singleton, which is queried again for each decision rather than cached per row.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.love.R;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;

public class MemberListAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfoEntity> userLists;
	private UserModel userModel;

	public MemberListAdapter(Context context, List<UserInfoEntity> userLists) {
		super();
		this.context = context;
		this.userLists = userLists;
		userModel = new UserModel(context);
	} 

	// 获得总数
	@Override
	public int getCount() {
		return userLists.size();
	}

	// 获取position位置的item
	@Override
	public Object getItem(int position) {
		return userLists.get(position);
	}

	// 获取position位置item的Id
	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list_new, null);
			holder.tv_memberlist_nickname = (TextView) convertView.findViewById(R.id.tv_memberlist_nickname);
			holder.tv_memberlist_role = (TextView) convertView.findViewById(R.id.tv_memberlist_role);
			holder.tv_memberlist_uid = (TextView) convertView.findViewById(R.id.tv_memberlist_uid);
			holder.tv_memberlist_online = (TextView) convertView.findViewById(R.id.tv_memberlist_online);
			holder.iv_memberlist_icon = (ImageView) convertView.findViewById(R.id.iv_memberlist_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserInfoEntity user = userLists.get(position);
		holder.tv_memberlist_nickname.setText(user.getNickname());
		holder.tv_memberlist_uid.setText(user.getUid());
		// The role string is padded with spaces so the colored background extends past the text.
		holder.tv_memberlist_role.setText("  "+FS.getInstance().getRoleStr(user.getRole())+"  ");
		// Color is chosen by comparing the displayed role text: 宝贝 gets secondary_color, 管理员 gets
		// main_color and 家长 gets fourth_color. Any other role string sets no background here.
		if(FS.getInstance().getRoleStr(user.getRole()).equals("宝贝")){
			holder.tv_memberlist_role.setBackgroundColor(FS.getInstance().getResources().getColor(R.color.secondary_color));
		}else if(FS.getInstance().getRoleStr(user.getRole()).equals("管理员")){
			holder.tv_memberlist_role.setBackgroundColor(FS.getInstance().getResources().getColor(R.color.main_color));
		}else if(FS.getInstance().getRoleStr(user.getRole()).equals("家长")){
			holder.tv_memberlist_role.setBackgroundColor(FS.getInstance().getResources().getColor(R.color.fourth_color));
		}
		// Online members get their regular icon and offline members the offline variant, both
		// loaded through FS with the same uid and a last argument of 0.
		if (FS.getInstance().isOnline(user.getUid())) {
			FS.getInstance().loadIcon(context, holder.iv_memberlist_icon, user.getUid(), 0);
		}
		else {
			FS.getInstance().loadOfflineIcon(context, holder.iv_memberlist_icon, user.getUid(), 0);
		}
		
		// The listener captures this row's user, so a recycled view opens the member it currently
		// shows. The entity is passed whole as the member extra.
		holder.iv_memberlist_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MemberInfoActivity.class);
						intent.putExtra("member", user);
						context.startActivity(intent);
					}
				});
		// Online state is checked again for the label: 在线 in main_color, otherwise 离线 in black3.
		if (FS.getInstance().isOnline(user.getUid())) {
			holder.tv_memberlist_online.setText("在线");
			holder.tv_memberlist_online.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		else {
			holder.tv_memberlist_online.setText("离线");
			holder.tv_memberlist_online.setTextColor(context.getResources().getColor(R.color.black3));
		}
		return convertView;
	}

	public final class ViewHolder {
		public FrameLayout fl_memberlist;
		public TextView tv_memberlist_nickname;
		public TextView tv_memberlist_role;
		public TextView tv_memberlist_uid;
		public TextView tv_memberlist_online;
		public ImageView iv_memberlist_icon;
	}
}
