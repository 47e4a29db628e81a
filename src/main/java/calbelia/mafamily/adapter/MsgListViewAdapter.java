/*
 * Binds chat messages to list rows, reusing one row layout and a cached ViewHolder for each
 * recycled view. Whether a message's uid equals the logged-in uid from SPUtils picks the side: own
 * messages put the avatar on the right with white text, while others put it on the left, show the
 * nickname and use black text. The first character of the sort string then picks the content: '0'
 * and '1' show a text bubble, '2' a voice bar and '3' an image. Voice taps play a local Speex file
 * or ask TCPSocket to fetch it. Image taps open the full picture, or notify the owner's Handler
 * and request a download.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;

import java.io.File;
import java.util.List;

import calbelia.family.voice.SpeexPlayer;
import calbelia.mafamily.act.chat.ChatMainFragment;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.act.setup.MyCenterActivityNew;
import calbelia.mafamily.db.model.MessageDBModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.facesystem.FaceTextView;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIUtils;

/**
 * 主页聊天列表的聊天记录的适配器
 */
public class MsgListViewAdapter extends BaseAdapter {
	/**
	 * Avatar side length in pixels, 50 dp converted once when the class loads; used for both the
	 * width and the height of the icon params.
	 */
	private static final int USER_ICON_R = UIUtils.dip2px(50);
	public static Handler receiveVoiceHandler = new Handler(){
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Shared by all rows: each voice tap overwrites it with the drawable of the tapped row, and
	 * that drawable is handed to SpeexPlayer to animate during playback.
	 */
	private AnimationDrawable animationDrawable;
	private Context con;
	private List<MessageBean> msgList;
	/**
	 * Handler of the owning screen; it receives START_GET_IMG before each full-image download
	 * request.
	 */
	private Handler m_handler;
	/**
	 * Queried on avatar taps to look up another member's stored profile.
	 */
	private UserModel userModel;
	
	/**
	 * The list is kept as given, so changes the caller makes appear once the caller calls
	 * notifyDataSetChanged.
	 */
	public MsgListViewAdapter(Context con, List<MessageBean> msgList, Handler m_handler) {
		super();
		this.con = con;
		this.msgList = msgList;
		this.m_handler = m_handler;
		userModel = new UserModel(con);
	}
	
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when messages are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageBean msg = getItem(position);

		ViewHolder holder = null;
		// Only a fresh view is inflated and searched; a recycled view carries its ViewHolder in
		// its tag. Every row shares one layout, so each bind must reset the visibility, params and
		// backgrounds left by the previous message.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(con, R.layout.item_fc_mlv_msg_mytext, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_mlv_time);
			holder.ftv = (FaceTextView) convertView.findViewById(R.id.ftv_item_mlv_text);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_item_mlv_nickname);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_item_mlv_icon);
			holder.tv_voice_listen = (ImageView) convertView.findViewById(R.id.tv_item_mlv_voice_listen);
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_item_mlv_pic);
			holder.showvoiceLayout=(LinearLayout) convertView.findViewById(R.id.showvoiceLayout);
			holder.timeTv=(TextView) convertView.findViewById(R.id.timeTv);
			holder.voice3=(ImageView) convertView.findViewById(R.id.voice3);
			holder.receiverVoiceLayout=(LinearLayout) convertView.findViewById(R.id.receiveVoiceLayout);
			holder.receiverTimeTv=(TextView) convertView.findViewById(R.id.receiveTimeTv);
			holder.receiverVoice3=(ImageView) convertView.findViewById(R.id.receiveVoice3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The uid comparison picks the side; getUid() must be non-null or this call throws.
		if(msg.getUid().equals(SPUtils.getUID())) {	// 我自己发出的信息
			// New params on every bind, because a recycled row may still hold the other side's
			// alignment rule; this side aligns right with a 10 px right margin.
			RelativeLayout.LayoutParams lp_img_icon = new RelativeLayout.LayoutParams(USER_ICON_R, USER_ICON_R);
			lp_img_icon.setMargins(0,0,10,0);
			lp_img_icon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp_img_icon.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.img_icon.setLayoutParams(lp_img_icon);
			holder.tv_nickname.setVisibility(View.GONE);
			holder.ftv.setTextColor(Color.WHITE);
			holder.tv_time.setText(msg.getTime());
			// Only the first character of sort chooses the layout, so an empty sort string throws.
			// Any other character falls to default, which leaves the row's views as the previous
			// message set them.
			switch (msg.getSort().charAt(0)) {
			case '0':
				RelativeLayout.LayoutParams lp_ftv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_ftv.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_ftv.addRule(RelativeLayout.LEFT_OF, R.id.img_item_mlv_icon);
				holder.ftv.setBackgroundResource(R.drawable.maf_message_kuang_m);
				holder.ftv.setLayoutParams(lp_ftv);

				holder.ftv.setVisibility(View.VISIBLE);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				
				holder.ftv.setText(msg.getText());
				break;
			// System text gets the same bubble and placement as plain text.
			case '1':
				RelativeLayout.LayoutParams lp_ftv_system = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_ftv_system.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_ftv_system.addRule(RelativeLayout.LEFT_OF, R.id.img_item_mlv_icon);
				holder.ftv.setBackgroundResource(R.drawable.maf_message_kuang_m);
				holder.ftv.setLayoutParams(lp_ftv_system);

				holder.ftv.setVisibility(View.VISIBLE);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				
				holder.ftv.setText(msg.getText());
				break;
			// For voice rows, getText() supplies the duration label shown in timeTv.
			case '2':
				RelativeLayout.LayoutParams lp_tv_voice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_tv_voice.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_tv_voice.addRule(RelativeLayout.LEFT_OF, R.id.img_item_mlv_icon);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.ftv.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.showvoiceLayout.setLayoutParams(lp_tv_voice);
				holder.showvoiceLayout.setVisibility(View.VISIBLE);
				holder.voice3.setImageResource(R.drawable.play3);
				holder.timeTv.setText(msg.getText());
				// Copied to a final local so the anonymous listener can capture this row's holder.
				final ViewHolder voiceHolder=holder;
				holder.showvoiceLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Swapping in the transition drawable first lets the next line read it
						// back as the AnimationDrawable handed to the player.
						voiceHolder.voice3.setImageResource(R.drawable.transition);
						animationDrawable = (AnimationDrawable)voiceHolder.voice3.getDrawable();
						// Refreshes the message's voice path from the database before the file
						// check.
						MessageDBModel.updataMessageVoicePath(con, msg);
						File fl=new File(msg.getVoice_path());
						// When the file is missing, nothing plays and the animation drawable is
						// left in place.
						if(fl.exists()){
						    new SpeexPlayer().startPlay(msg.getVoice_path(), animationDrawable);
						}
					}
				});
				holder.voice3.setImageResource(R.drawable.play3);
				break;
			// Image row: the bitmap itself is set after the switch, from the preview path.
			case '3':
				RelativeLayout.LayoutParams lp_img_pic = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_img_pic.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_img_pic.addRule(RelativeLayout.LEFT_OF, R.id.img_item_mlv_icon);
				holder.img_pic.setBackgroundResource(R.drawable.maf_message_kuang_m);
				holder.img_pic.setLayoutParams(lp_img_pic);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);

				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.ftv.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else {	// 别人发送的信息
			// Mirror of the own-message setup: the avatar aligns left with a 10 px left margin and
			// the nickname is shown.
			RelativeLayout.LayoutParams lp_img_icon = new RelativeLayout.LayoutParams(USER_ICON_R, USER_ICON_R);
			lp_img_icon.setMargins(10,0,0,0);
			lp_img_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp_img_icon.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.img_icon.setLayoutParams(lp_img_icon);
			holder.tv_nickname.setVisibility(View.VISIBLE);
			holder.tv_nickname.setText(msg.getUnickname());
			holder.ftv.setTextColor(Color.BLACK);
			holder.tv_time.setText(msg.getTime());
			switch (msg.getSort().charAt(0)) {
			case '0':
				RelativeLayout.LayoutParams lp_ftv = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_ftv.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_ftv.addRule(RelativeLayout.RIGHT_OF, R.id.img_item_mlv_icon);
				holder.ftv.setBackgroundResource(R.drawable.maf_message_kuang_o);
				holder.ftv.setLayoutParams(lp_ftv);
				holder.ftv.setVisibility(View.VISIBLE);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				holder.ftv.setText(msg.getText());
				break;
			case '1':
				RelativeLayout.LayoutParams lp_ftv_system = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_ftv_system.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_ftv_system.addRule(RelativeLayout.RIGHT_OF, R.id.img_item_mlv_icon);
				holder.ftv.setBackgroundResource(R.drawable.maf_message_kuang_o);
				holder.ftv.setLayoutParams(lp_ftv_system);
				holder.ftv.setVisibility(View.VISIBLE);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				holder.ftv.setText(msg.getText());
				break;
			// Received voice uses its own layout and the blue icon set.
			case '2':
				RelativeLayout.LayoutParams lp_tv_voice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_tv_voice.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_tv_voice.addRule(RelativeLayout.RIGHT_OF, R.id.img_item_mlv_icon);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.receiverVoiceLayout.setVisibility(View.VISIBLE);
				holder.receiverVoiceLayout.setLayoutParams(lp_tv_voice);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.ftv.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.GONE);
				holder.receiverVoice3.setImageResource(R.drawable.playblue3);
				holder.receiverTimeTv.setText(msg.getText());
				final ViewHolder voiceHolder=holder;
				holder.receiverVoiceLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						voiceHolder.receiverVoice3.setImageResource(R.drawable.transitionreceiver);
						animationDrawable = (AnimationDrawable)voiceHolder.receiverVoice3.getDrawable();
						MessageDBModel.updataMessageVoicePath(con, msg);
						// With no local path yet, the tap asks TCPSocket to fetch the voice
						// instead of playing it.
						if(msg.getVoice_path()==null){
							TCPSocket.getInstance().get_voice(msg);
						}else{
							new SpeexPlayer().startPlay(msg.getVoice_path(), animationDrawable);
						}
						voiceHolder.tv_voice_listen.setVisibility(View.GONE);	
						
					}
				});
				break;
			case '3':
				RelativeLayout.LayoutParams lp_img_pic = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp_img_pic.addRule(RelativeLayout.BELOW, R.id.tv_item_mlv_nickname);
				lp_img_pic.addRule(RelativeLayout.RIGHT_OF, R.id.img_item_mlv_icon);
				holder.img_pic.setBackgroundResource(R.drawable.maf_message_kuang_o);
				holder.img_pic.setLayoutParams(lp_img_pic);
				holder.receiverVoiceLayout.setVisibility(View.GONE);
				holder.showvoiceLayout.setVisibility(View.GONE);
				holder.tv_voice_listen.setVisibility(View.GONE);
				holder.ftv.setVisibility(View.GONE);
				holder.img_pic.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// Runs for every sort, including the default case.
		FS.getInstance().loadIcon(con, holder.img_icon, msg.getUid(), 0);
		// The listener is replaced on each bind so it captures this row's msg rather than the
		// message the recycled view showed before.
		holder.img_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看用户信息
				if(msg.getUid().equals(SPUtils.getUID())) { // 我
					Intent intent = new Intent(con, MyCenterActivityNew.class);
					con.startActivity(intent);
				} else {	// 别人
					// When no profile is stored for the uid, the tap does nothing.
					UserInfoEntity userInfoEntity = userModel.queryUserInfo(msg.getUid());
					if(userInfoEntity != null) {
						Intent intent = new Intent(con, MemberInfoActivity.class);
						intent.putExtra("member", userInfoEntity);
						con.startActivity(intent);		
					}
				}
			}
		});
		// Set on every row; the preview check below removes it again when the message has no
		// preview path.
		holder.img_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the full image file exists, it opens in any app that handles ACTION_VIEW
				// for images; otherwise a download is requested.
				if (msg.getImage_path() != null) {
					File flo = new File(msg.getImage_path());
					if (flo.exists()) {
						// 打开显示图片的actvity,显示大图
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String mimeType = "image/*";
						intent.setDataAndType(Uri.fromFile(flo), mimeType);
						con.startActivity(intent);
					} else {
						// START_GET_IMG is sent to the owner's handler before the download is
						// requested. The stored path already names the full image (<imageDir>/<cid>.jpg),
						// where the download lands, so the next tap finds the file.
						m_handler.obtainMessage(ChatMainFragment.START_GET_IMG).sendToTarget();
						TCPSocket.getInstance().get_image(msg);
						Toast.makeText(FS.getInstance(), "正在为你下载原图\n请稍后...",Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null path takes the same download route as a missing file.
					m_handler.obtainMessage(ChatMainFragment.START_GET_IMG).sendToTarget();
					TCPSocket.getInstance().get_image(msg);
					Toast.makeText(FS.getInstance(), "正在为你下载原图\n请稍后...",Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The preview is shown once its file exists; until then the row shows a loading image and
		// each bind asks TCPSocket for it again.
		if (msg.getImage_preview_path() != null) {
			File file = new File(msg.getImage_preview_path());
			if (file.exists()) {
				holder.img_pic.setImageURI(Uri.fromFile(file));
			} else {
				holder.img_pic.setImageDrawable(con.getResources().getDrawable(
						R.drawable.loading_text));
				TCPSocket.getInstance().get_imagepreview(msg);
			}
		} else {
			holder.img_pic.setImageDrawable(con.getResources().getDrawable(
					R.drawable.loading_text));
			// With no preview path, the listener set above is removed, so tapping the placeholder
			// does nothing.
			holder.img_pic.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and stored in that row's tag.
	 */
	private static class ViewHolder {
		private TextView tv_time;
		private TextView tv_nickname;
		private FaceTextView ftv;
		private ImageView img_icon;
		private ImageView tv_voice_listen;
		private ImageView img_pic;
		private LinearLayout showvoiceLayout;
		private TextView timeTv;
		private ImageView voice3;
		private LinearLayout receiverVoiceLayout;
		private TextView receiverTimeTv;
		private ImageView receiverVoice3;

	}
}
