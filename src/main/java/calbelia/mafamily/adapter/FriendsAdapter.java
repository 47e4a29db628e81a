/*
 * Shows one avatar per friend in a list. Each row asks FS for the friend's live icon when that uid
 * is online, and for the offline icon otherwise.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calbelia.love.R;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

public class FriendsAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfoEntity> friends;

	public FriendsAdapter(Context context, List<UserInfoEntity> friendsInfo) {
		this.context = context;
		this.friends = friendsInfo;
	}

	@Override
	public int getCount() {
		return friends != null ? friends.size() : 0;
	}

	@Override
	public UserInfoEntity getItem(int position) {
		// An empty or null list gives null; a position outside a non-empty list throws.
		return friends != null && friends.size() > 0 ? friends.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_friends, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfoEntity fInfo = friends.get(position);
		// Icon loading goes through FS, so a recycled row's ImageView is re-pointed to this
		// friend's uid.
		if (FS.getInstance().isOnline(fInfo.getUid())) {
			FS.getInstance().loadIcon(context, holder.ivHead, fInfo.getUid(), 0);
		} else {
			FS.getInstance().loadOfflineIcon(context, holder.ivHead,
					fInfo.getUid(), 0);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView ivHead;
	}

}
