/*
 * Shows chat messages as list rows, each with a sender avatar and the text. The bubble background
 * depends on whether the message's uid matches the uid stored in SPUtils.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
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
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.utils.SPUtils;

public class FriendsMsgAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> msgList;

	public FriendsMsgAdapter(Context context, List<MessageBean> msgList) {
		this.context = context;
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList != null ? msgList.size() : 0;
	}

	@Override
	public MessageBean getItem(int position) {
		// Returns null for an empty or null list, rather than throwing.
		return msgList != null && msgList.size() != 0 ? msgList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_friends_msg, null);
			// 容器
			holder.container = (FrameLayout) convertView
					.findViewById(R.id.container);
			// 头像
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			// 消息内容
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// equals is called on the message uid, so a message with a null uid would throw. Unlike
		// FriendsAdapter, the avatar is always loaded with loadIcon, whatever the sender's online
		// state.
		MessageBean msg = msgList.get(position);
		// 判断发信人是自己还是亲友
		if (msg.getUid().equals(SPUtils.getUID())) {
			// 自己
			holder.container.setBackgroundResource(R.drawable.bg_friend_me);
		} else {
			// 亲友
			holder.container.setBackgroundResource(R.drawable.bg_friend_other);
		}
		// 消息
		holder.tvContent.setText(msg.getText());
		// 头像
		FS.getInstance().loadIcon(context, holder.ivHead, msg.getUid(), 0);
		return convertView;
	}

	class ViewHolder {

		FrameLayout container; // 容器
		TextView tvContent; // 消息
		ImageView ivHead; // 头像

	}

}
