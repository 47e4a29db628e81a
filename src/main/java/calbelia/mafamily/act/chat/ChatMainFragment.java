package calbelia.mafamily.act.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.family.voice.SpeexRecorder;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.map.MainTrackActivity;
import calbelia.mafamily.adapter.FaceAdapter;
import calbelia.mafamily.adapter.FacePageAdapter;
import calbelia.mafamily.adapter.MsgListViewAdapter;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.MessageDBModel;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.facesystem.Face;
import calbelia.mafamily.facesystem.FaceAccessor;
import calbelia.mafamily.facesystem.FacePackage;
import calbelia.mafamily.facesystem.FaceVessel;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.ScaleCompressUtil;
import calbelia.mafamily.widgets.BaseFragment;
import calbelia.mafamily.widgets.JazzyViewPager;
import calbelia.mafamily.widgets.MsgListView;
import calbelia.mafamily.widgets.MsgListView.IXListViewListener;

/**
 * 家庭聊天室：发送和接收文字、语音、图片消息，加载表情
 */

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ChatMainFragment extends BaseFragment implements OnClickListener,
		IXListViewListener, OnTouchListener {
	private static ChatMainFragment _instance = null;
	private static String TAG = "CHATMAINFRAGMENT";
	private boolean lil_more_tag;//更多的显示或隐藏
	private long firstTime, secondTime; // 录音起止时间
	private Context con;
	private TextView tv_chat_null;// 聊天数据为空
	private InputMethodManager imm;
	private ProgressDialog voice_dialog; // 录音音量提示框
	private boolean isRecording = false; // 是否正在录音
	private Thread thRecording = null; // 录音线程
	private static final int REQUEST_PICK_IMAGE = 182;
	private static final int REQUEST_CAMERA = 191;
	private String[] apkName = { "normalface.apk" };
	private static FaceAccessor faceAccessor = null;
	private static FaceVessel faceVessel = null;
	private List<FacePackage> pluginItems;
	private List<Face> faceList = new ArrayList<Face>();
	private static final int TEXT_LENGHT = 40;// 文字发送字数上限

	private static final int COMPRESS_IMG_START = 170; // 处理图片开启
	private static final int COMPRESS_IMG_END = 171; // 处理图片结束
	public static final int START_GET_IMG = 175; // 开始获取图片

	private LinearLayout lil_text_model, lil_voice_model, lil_more,
			lil_face_model;// 整体的四块布局模块
	private ImageView img_to_voice, img_text_more, img_text_send, img_voice_more;// 文本转语音按钮,文本更多按钮，文本发送按钮，语音更多按钮
	private ImageView img_to_text, img_to_face, img_to_pic, img_to_camera;// 语音转文本按钮，表情按钮，相册按钮，照相按钮
	private EditText edt_text_content;// 输入框
	private Button btn_voice_send;// 按住说话
	private JazzyViewPager jvp_face;// 表情翻页控件
	private FacePageAdapter jvp_adapter;// 表情适配器
	private MsgListView msgLv;// 消息列表listView
	// One shared instance for the whole process. The send queues and message lists live as long as
	// the instance and survive re-attach, while initView clears messageList.
	public static ChatMainFragment getInstance() {// 单例模式
		if (_instance == null) {
			_instance = new ChatMainFragment();
		}
		return _instance;
	}

	private List<MessageBean> messageList = new ArrayList<MessageBean>();
	private MsgListViewAdapter lv_adapter;// 消息列表适配器
	private SpeexRecorder recorderInstance = null; // speex录音实例
	private SimpleDateFormat format;
	private String voice_path;
	private List<MessageBean> txtSendList = new ArrayList<MessageBean>();//发送文字消息列表
	private List<MessageBean> imgSendList = new ArrayList<MessageBean>();//发送照片消息列表
	private List<MessageBean> voiSendList = new ArrayList<MessageBean>();//发送声音消息列表
	private Map<String, MessageBean> msgRecvTempList = new HashMap<String, MessageBean>();//接收消息列表

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FS.getInstance().startMainService();// 启动主服务
		lil_more_tag = false;
		con = activity;
		imm = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The same handler receives replies from both sockets; onSelfDetach unregisters it from
		// both.
		UDPSocket.getInstance(con).registerCallBackHandler(m_handler);
		TCPSocket.getInstance().registerCallBackHandler(m_handler);
		// The time text has no year and is used for display only; messages are ordered by CID.
		format = new SimpleDateFormat("MM.dd HH:mm:ss");
		faceVessel = FaceVessel.getInstance();
		faceAccessor = FaceAccessor.getInstance();
		faceVessel.initFacePackage(con, apkName, m_handler);// 初始化表情包
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container,false);
		mTag = 140000;
		initView(rootView);
		SPUtils.setTagBoolValue("HasNewChatMessage", false);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				// 因为是相册照片，所以直接对uri进行处理
				final Uri uri = data.getData();
				// Compression runs off the UI thread. Both the preview (first pass) and the full
				// image (second pass) are written to fixed user_share.jpg names. COMPRESS_IMG_END
				// then opens the send dialog on that file, so a second pick before sending
				// overwrites the first.
				new Thread() {
					@Override
					public void run() {
						m_handler.obtainMessage(COMPRESS_IMG_START)
								.sendToTarget();
						Bitmap bmp = ScaleCompressUtil.compressImageFromUri2os(
								con, uri, 4, 30);// 对图片进行处理，处理成预览小图
						ScaleCompressUtil.saveBitmap(bmp, getPreviewImagePath()
								+ "/user_share.jpg");
						Bitmap originalImg = ScaleCompressUtil
								.compressImageFromUri2os(con, uri, 2, 300);// 处理成正常大小图
						ScaleCompressUtil.saveBitmap(originalImg, getImagePath()
								+ "/user_share.jpg");
						m_handler.obtainMessage(COMPRESS_IMG_END)
								.sendToTarget();
					}
				}.start();
				break;
			case REQUEST_CAMERA:
				new Thread() {
					public void run() {
						m_handler.obtainMessage(COMPRESS_IMG_START)
								.sendToTarget();
						Bitmap bmp = ScaleCompressUtil.compressImageFromUri2os(
								con, getImageUri(), 4, 30);
						ScaleCompressUtil.saveBitmap(bmp, getPreviewImagePath()
								+ "/user_share.jpg");
						Bitmap originalImg = ScaleCompressUtil
								.compressImageFromUri2os(con, getImageUri(), 2,
										300);
						ScaleCompressUtil.saveBitmap(originalImg, getImagePath()
								+ "/user_share.jpg");
						m_handler.obtainMessage(COMPRESS_IMG_END)
								.sendToTarget();
					};
				}.start();
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private ClickModuleModel model;
	/**
	 * 初始化视图
	 */
	private void initView(View rootView) {
		model = new ClickModuleModel(con);
		messageList.clear();
		TextView title = (TextView) rootView.findViewById(R.id.title)
				.findViewById(R.id.newTitleTv);
		title.setText("家庭聊天室");
		voice_dialog = new ProgressDialog(con);
		voice_dialog.setMessage("音量显示");
		voice_dialog.setIndeterminate(true);
		voice_dialog.setCancelable(false);

		lil_text_model = (LinearLayout) rootView
				.findViewById(R.id.lil_fc_text_model);
		img_to_voice = (ImageView) rootView.findViewById(R.id.img_fc_to_voice);
		edt_text_content = (EditText) rootView
				.findViewById(R.id.edt_fc_text_content);
		img_text_more = (ImageView) rootView.findViewById(R.id.img_fc_text_more);
		img_text_send = (ImageView) rootView.findViewById(R.id.img_fc_text_send);
		lil_voice_model = (LinearLayout) rootView
				.findViewById(R.id.lil_fc_voice_model);
		img_voice_more = (ImageView) rootView.findViewById(R.id.img_fc_voice_more);
		btn_voice_send = (Button) rootView.findViewById(R.id.btn_fc_voice_send);
		img_to_text = (ImageView) rootView.findViewById(R.id.img_fc_to_text);
		lil_more = (LinearLayout) rootView.findViewById(R.id.lil_fc_more);
		img_to_face = (ImageView) rootView.findViewById(R.id.img_fc_to_face);
		img_to_pic = (ImageView) rootView.findViewById(R.id.img_fc_to_pic);
		img_to_camera = (ImageView) rootView.findViewById(R.id.img_fc_to_camera);
		lil_face_model = (LinearLayout) rootView.findViewById(R.id.lil_fc_face_model);
		jvp_face = (JazzyViewPager) rootView.findViewById(R.id.jvp_fc_face);
		msgLv = (MsgListView) rootView.findViewById(R.id.mlv_chat);
		msgLv.setOnTouchListener(this);
		msgLv.setPullLoadEnable(true);
		msgLv.setXListViewListener(this);
		edt_text_content.setOnTouchListener(this);
		img_to_voice.setOnClickListener(this);
		img_text_more.setOnClickListener(this);
		img_text_send.setOnClickListener(this);
		img_voice_more.setOnClickListener(this);
		btn_voice_send.setOnClickListener(this);
		img_to_text.setOnClickListener(this);
		img_to_face.setOnClickListener(this);
		img_to_pic.setOnClickListener(this);
		img_to_camera.setOnClickListener(this);
		btn_voice_send = (Button) rootView.findViewById(R.id.btn_fc_voice_send);

		btn_voice_send.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 设置录音标志位，设置录音路径
				isRecording = true;
				firstTime = System.currentTimeMillis();
				voice_path = VoiceMsgFilesPath() + "/a.pcm";
				// 打开录音线程
				if (recorderInstance == null) {
					recorderInstance = new SpeexRecorder(voice_path, voicehandler);
					thRecording = new Thread(recorderInstance);
					thRecording.start();
				}
				recorderInstance.setRecording(true);
				voice_dialog.show();
				// Returning false leaves the event unconsumed, so the touch listener still
				// receives ACTION_UP and stops the recording.
				return false;
			}
		});

		btn_voice_send.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
						Toast.makeText(FS.getInstance(), "网络未连接,请检查网络连接设置",Toast.LENGTH_SHORT).show();
						// Consuming ACTION_DOWN while offline stops the long-press from ever
						// starting a recording.
						return true;
					}
					// Each press resets the flag. A tap released before the long-press fires
					// leaves it false, so ACTION_UP reports that nothing was recorded.
					isRecording = false;
					break;
				case MotionEvent.ACTION_UP:
					secondTime = System.currentTimeMillis();
					if (isRecording) {
						voice_dialog.dismiss();
						recorderInstance.setRecording(false);
						try {
							// Waits at most 3 seconds for the recorder thread to finish, so the UI
							// thread is never blocked longer than that.
							thRecording.join(3000);
						} catch (InterruptedException e) {
							L.e("maf", "error--", e);
						}
						// Whole seconds by integer division: 1,999 ms gives 1 and 60,999 ms gives
						// 60. Only values above 60 are rejected.
						long seconds = (secondTime - firstTime) / 1000;// 录音时间
						recorderInstance = null;
						thRecording = null;
						isRecording = false;
						// A recording over the limit is dropped here. No message is queued and
						// a.pcm stays on disk.
						if (seconds > 60) {
							ToastShow("录音超过60秒");
							return false;
						}
						synchronized (voiSendList) {
							MessageBean msgBean = new MessageBean("2");
							msgBean.setFid(SPUtils.getFID());
							msgBean.setUid(SPUtils.getUID());
							msgBean.setUnickname(SPUtils.getNickName());
							msgBean.setTime(format.format(new Date()));
							// 设置当前播放的语音路径
							String voice_path_p = VoiceMsgFilesPath() + "/a.pcm";
							File fl = new File(voice_path);
							File fld = new File(voice_path_p);
							fl.renameTo(fld);
							msgBean.setVoice_path(voice_path_p);
							msgBean.setVoice_mins(seconds + "");
							msgBean.setText("语音消息 " + seconds + "”");
							voiSendList.add(msgBean);
							// Only the head of voiSendList is ever in flight. A message sent while
							// another is pending just waits, and the success or failure reply for
							// the head sends the next one.
							if (voiSendList.size() == 1) {
								TCPSocket.getInstance().send_voice(msgBean);
								L.i(TAG, "发送语音中");
							}
						}
					} else {
						ToastShow("未录音");
					}
					break;
				}
				return false;
			}
		});
		tv_chat_null = (TextView) rootView.findViewById(R.id.tv_chat_null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_fc_to_voice:
			lil_text_model.setVisibility(View.GONE);
			lil_voice_model.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(edt_text_content.getWindowToken(), 0);
			lil_more.setVisibility(View.GONE);
			lil_more_tag = false;
			lil_face_model.setVisibility(View.GONE);
			break;
		case R.id.img_fc_text_more:
			if (!lil_more_tag) {
				lil_more.setVisibility(View.VISIBLE);
				lil_more_tag = true;
			} else {
				lil_more.setVisibility(View.GONE);
				lil_more_tag = false;
			}
			imm.hideSoftInputFromWindow(edt_text_content.getWindowToken(), 0);
			lil_face_model.setVisibility(View.GONE);
			break;
		case R.id.img_fc_text_send:
			MySelfUtils.getInstance().getTagClick(con, 140100);
			String str = edt_text_content.getText().toString();
			if (TextUtils.isEmpty(str)) {
				ToastShow("发送内容不能为空");
				break;
			}
			// Length counts UTF-16 units, so face tags inserted from the grid count toward the
			// limit.
			if (str.length() > TEXT_LENGHT) {
				ToastShow("内容超过40字");
				break;
			}
			if(containsEmoji(str)){
				Toast.makeText(con, "发送内容请不要包含特殊字符，再试试吧", Toast.LENGTH_SHORT).show();
				break;
			}
			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(FS.getInstance(), "网络未连接,请检查网络连接设置",Toast.LENGTH_SHORT).show();
			} else {
				synchronized (this) {
					MessageBean msgBean = new MessageBean("0");
					msgBean.setFid(SPUtils.getFID());
					msgBean.setUid(SPUtils.getUID());
					msgBean.setUnickname(SPUtils.getNickName());
					msgBean.setText(str);
					msgBean.setTime(format.format(new Date()));
					txtSendList.add(msgBean);
					edt_text_content.setText("");
					// Only the head of txtSendList is in flight, as for voice and images; the reply
					// for the head sends the next one.
					if (txtSendList.size() == 1) {
						UDPSocket.getInstance(con).Send_Message_toServer(msgBean);
					}
				}
			}
			lil_more.setVisibility(View.GONE);
			lil_more_tag = false;
			lil_face_model.setVisibility(View.GONE);
			break;
		case R.id.img_fc_voice_more:
			MySelfUtils.getInstance().getTagClick(con, 140200);
			if (!lil_more_tag) {
				lil_more.setVisibility(View.VISIBLE);
				lil_more_tag = true;
			} else {
				lil_more.setVisibility(View.GONE);
				lil_more_tag = false;
			}
			lil_face_model.setVisibility(View.GONE);
			break;
		case R.id.img_fc_to_text:
			lil_text_model.setVisibility(View.VISIBLE);
			lil_voice_model.setVisibility(View.GONE);
			break;
		case R.id.img_fc_to_face:
			MySelfUtils.getInstance().getTagClick(con, 140400);

			lil_text_model.setVisibility(View.VISIBLE);
			lil_voice_model.setVisibility(View.GONE);
			lil_face_model.setVisibility(View.VISIBLE);
			lil_more.setVisibility(View.GONE);
			lil_more_tag = false;
			break;
		case R.id.img_fc_to_pic:
			MySelfUtils.getInstance().getTagClick(con, 140300);

			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(FS.getInstance(), "网络未连接,请检查网络连接设置",Toast.LENGTH_SHORT).show();
				break;
			}
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			SPUtils.savePageNum(MainTrackActivity.PAGE_CHAT);
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
			break;
		case R.id.img_fc_to_camera:
			if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
				Toast.makeText(FS.getInstance(), "网络未连接,请检查网络连接设置",Toast.LENGTH_SHORT).show();
				break;
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The camera writes its full-size photo to the same user_share.jpg path.
			// onActivityResult reads it back from there and overwrites it with the compressed
			// copy.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			SPUtils.savePageNum(MainTrackActivity.PAGE_CHAT);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
			break;

		}
		super.onClick(v);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.mlv_chat:
			imm.hideSoftInputFromWindow(edt_text_content.getWindowToken(), 0);
			lil_more.setVisibility(View.GONE);
			lil_more_tag = false;
			lil_face_model.setVisibility(View.GONE);
			break;
		case R.id.edt_fc_text_content:
			lil_more.setVisibility(View.GONE);
			lil_more_tag = false;
			lil_face_model.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	/**
	 * 从网络中获取消息列表，无网络时读取本地消息记录
	 * 
	 * @param CID
	 *            0表示从最新消息开始请求，否则从消息列表第一条CID开始
	 */
	private void loadNetMessage(String CID) {
		if (NetUtils.getInstance().netstate() != NetUtils.NET_NONE) {
			// A UID of "0" counts as not logged in, and no request is sent.
			if ("0".equals(SPUtils.getUID())) {
				ToastShow("未登录");
			} else {				
				UDPSocket.getInstance(con).Load_Message_toServer(CID,SPUtils.getFID(), SPUtils.getUID());
			}
		} else {
			// Offline, the list is replaced by the stored history. It is kept as it was if the
			// database returns null.
			List<MessageBean> messages = MessageDBModel.loadMessage(con,SPUtils.getFID());
			if (messages != null) {
				messageList.clear();
				messageList.addAll(messages);
			}
			refreshListView(true);
			ToastShow("网络未连接，读取本地消息记录");
		}
	}

	/**
	 * 对消息集合按CID进行排序
	 * 
	 * @param messages
	 *            消息集合
	 */
	private void sortMsgList(List<MessageBean> messages) {
		Collections.sort(messages, new Comparator<MessageBean>() {
			@Override
			public int compare(MessageBean lhs, MessageBean rhs) {
				// Every CID must parse as an int, or parseInt throws NumberFormatException. The
				// list ends up in ascending CID order, so index 0 holds the oldest message.
				return Integer.parseInt(lhs.getCid())
						- Integer.parseInt(rhs.getCid());
			}
		});
	}

	/**
	 * 录音音量回调，更新提示框
	 */
	@SuppressLint("HandlerLeak")
	private Handler voicehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Volume updates are shown only while the dialog is open; updates arriving after
			// ACTION_UP are dropped.
			if (voice_dialog.isShowing()) {
				voice_dialog.setMessage("音量:" + msg.what);
			}
		}
	};

	// External storage is used when it is mounted; otherwise the app files directory is used.
	public static String VoiceMsgFilesPath() {
		String path = FS.getInstance().getFilesDir().getAbsolutePath()
				+ File.separator + "MABaby" + File.separator + "MAFamilyVoice";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "MABaby/MAFamilyVoice";
		}
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}

	/**
	 * 由消息CID得到文件名，只保留最后一级名称
	 */
	private static String cidFileName(String cid) {
		if (cid == null) {
			return null;
		}
		// Keeps only the last path segment of the CID, so a CID such as "x/y/123" yields "123" and
		// the file lands directly in the voice or image directory. A null CID returns null, and
		// the caller's path then ends in "null.pcm" or "null.jpg".
		return new File(cid).getName();
	}

	/**
	 * 获取图片uri路径
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(getImagePath() + "/user_share.jpg"));
	}

	/**
	 * 获取图片保存路径
	 */
	private String getImagePath() {
		String path = con.getFilesDir().getAbsolutePath()+File.separator+"MABaby/MAFamilyImage";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "MABaby/MAFamilyImage";
		}
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}

	/**
	 * 获取预览图保存路径
	 */
	private String getPreviewImagePath() {
		String path = con.getFilesDir().getAbsolutePath()+File.separator+"MABaby/MAFamilyPreviewImage";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "MABaby/MAFamilyPreviewImage";
		}
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}

	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPRESS_IMG_START:
				L.i(TAG, "处理图片开始");
				break;
			case COMPRESS_IMG_END:
				L.i(TAG, "处理图片结束");
				showImage(getImagePath() + "/user_share.jpg");
				break;
			case 50006:// 获取消息记录失败
				msgLv.stopRefresh();
				Toast.makeText(FS.getInstance(), "暂时没有更多消息...",Toast.LENGTH_SHORT).show();
				break;
			case 20201:// 获取消息记录成功
				msgLv.stopRefresh();
				List<MessageBean> msgList = (List<MessageBean>) msg.obj;
				List<MessageBean> rmsgList = new ArrayList<MessageBean>();
				// Voice and image messages whose files are not yet on disk are parked in
				// msgRecvTempList under their CID. They are left out of rmsgList and only reach
				// messageList and the database when their download reply arrives.
				for (int i = 0; i < msgList.size(); i++) {
					MessageBean msgbean = msgList.get(i);
					msgbean.setFid(SPUtils.getFID());
					if (msgbean.getSort().equals("2")) {// 语音信息
						String cid = msgbean.getCid();
						String path = VoiceMsgFilesPath() + "/" + cidFileName(cid) + ".pcm";
						File fl = new File(path);
						if (fl.exists()) {
							msgbean.setVoice_path(path);
							messageList.add(msgbean);
							rmsgList.add(msgbean);
						} else {
							synchronized (msgRecvTempList) {
								msgRecvTempList.put(msgbean.getCid(), msgbean);
								msgbean.setVoice_path(path);
							}
							TCPSocket.getInstance().get_voice(msgbean);
						}
					} else if (msgbean.getSort().equals("3")) {
						// 图片信息处理，对图片路径赋值
						String cid = msgbean.getCid();
						msgbean.setImage_path(getImagePath() + "/" + cidFileName(cid) + ".jpg");
						msgbean.setImage_preview_path(getPreviewImagePath() + "/" + cidFileName(cid) + ".jpg");
						if (new File(msgbean.getImage_preview_path()).exists()) {// 已经下载，直接显示缩略图
							messageList.add(msgbean);
							rmsgList.add(msgbean);
						} else {// 没有下载，从网络下载并显示
							synchronized (msgRecvTempList) {
								msgRecvTempList.put(msgbean.getCid(), msgbean);
							}
							TCPSocket.getInstance().get_imagepreview(msgbean);
						}
					} else {
						messageList.add(msgbean);
						rmsgList.add(msgbean);
					}
				}
				sortMsgList(messageList);
				// 存储消息记录
				MessageDBModel.insertMessageList(con, rmsgList);
				refreshListView(false);
				break;
			case MainService.PUSH_CHAT_MESSAGE:// 收到新的消息
				MessageBean messageBean = (MessageBean) msg.obj;
				messageBean.setFid(SPUtils.getFID());// 推送的是本家庭的消息，存储时按家庭区分
				if (messageBean.getSort().equals("3")) {// 图片信息
					synchronized (msgRecvTempList) {
						msgRecvTempList.put(messageBean.getCid(), messageBean);
						String ipath_pp = getPreviewImagePath() + "/" + cidFileName(messageBean.getCid()) + ".jpg";
						messageBean.setImage_preview_path(ipath_pp);
						messageBean.setImage_path(getImagePath() + "/" + cidFileName(messageBean.getCid()) + ".jpg");
					}
					TCPSocket.getInstance().get_imagepreview(messageBean);
				} else if (messageBean.getSort().equals("2")) {// 语音信息
					synchronized (msgRecvTempList) {
						msgRecvTempList.put(messageBean.getCid(), messageBean);
						String vpath = VoiceMsgFilesPath() + "/" + cidFileName(messageBean.getCid()) + ".pcm";
						messageBean.setVoice_path(vpath);
					}
					TCPSocket.getInstance().get_voice(messageBean);
				} else {// 文字信息
					messageList.add(messageBean);
					sortMsgList(messageList);
					// 存储消息记录
					MessageDBModel.insertMessage(con, messageBean);
					refreshListView(true);
				}
				break;
			// 以下是加载表情
			case FaceVessel.MSG_INIT_OK: // 初始表情包OK，可以加载表情包了
				try {
					pluginItems = faceVessel.loadAllFacePkgs(con);
					for (int i = 0; i < pluginItems.size(); i++) {
						faceAccessor.loadFaceImgResApk(FS.getInstance(), (pluginItems.get(i).pluginPath));
						// faceList is reassigned on every pass, so only the list returned after
						// the last package load is used for the pages.
						faceList = faceAccessor.getAllFace();
					}		
					// History is first requested only after at least one face package has loaded.
					// With no packages, history appears only when the user pulls to refresh.
					if (pluginItems.size() > 0) {// 加载网络消息
						loadNetMessage("0");
					}
		
					// Ceiling division into pages of 20 faces. With 45 faces: 45 / 20 = 2, and the
					// remainder 5 adds a third page holding 5 faces.
					int pageNum = faceList.size() / 20;
					if (faceList.size() % 20 > 0) {
						pageNum++;
					}
					List<View> lv = new ArrayList<View>();
					GridView gridView = null;
					ImageView img_back = null;
					for (int i = 0; i < pageNum; i++) {
						List<Face> faces = new ArrayList<Face>();
						for (int j = 0; j < 20; j++) {
							if (i * 20 + j < faceList.size()) {
								faces.add(faceList.get(i * 20 + j));
							}
						}
						// 调用适配器添加gridview
						RelativeLayout layout = new RelativeLayout(con);
						layout.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						gridView = getGridView(i, faces);
						layout.addView(gridView);
						img_back = new ImageView(con);
						img_back.setImageDrawable(con.getResources()
								.getDrawable(R.drawable.delete));
						RelativeLayout.LayoutParams img_pms = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						img_pms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						img_pms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						img_back.setLayoutParams(img_pms);
						layout.addView(img_back);
						// 在表情最后一行末尾添加删除图标，能进行删除操作
						// 每个表情的图标对应不同的字符，因此在删除时，字符不能清除，故这里采用下列方法清除相应的字符
						lv.add(layout);
						img_back.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								KeyEvent keyEventDown = new KeyEvent(
										KeyEvent.ACTION_DOWN,
										KeyEvent.KEYCODE_DEL);
								KeyEvent keyEventUp = new KeyEvent(
										KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_DEL);
								edt_text_content.onKeyDown(KeyEvent.KEYCODE_DEL,
										keyEventDown);
								edt_text_content
										.onKeyUp(KeyEvent.KEYCODE_DEL,
												keyEventUp);
							}
						});
					}
					jvp_adapter = new FacePageAdapter(lv, jvp_face);
					jvp_face.setAdapter(jvp_adapter);
				} catch (IOException e) {
					L.e("maf", "error--", e);
				}
				break;
			case FaceVessel.MSG_INIT_FAIL: // 初始表情包失败
				new Thread() {
					public void run() {
						try {
							sleep(2000);
							// Retries two seconds later on a worker thread. Each further failure
							// reply schedules another retry, with no limit.
							faceVessel.initFacePackage(con, apkName, m_handler); // 再请求一次
						} catch (InterruptedException e) {
							L.e("maf", "error--", e);
						}
					};
				}.start();
				break;
			case 20202: // 请求发送文字信息成功
				String CID = (String) msg.obj;
				synchronized (txtSendList) {
					if (txtSendList.size() > 0) {
						// Send replies are matched to queued messages by position, not by content.
						// The oldest pending text message takes this CID, so replies must arrive
						// in the order the messages were sent.
						MessageBean msgBean = txtSendList.remove(0);
						msgBean.setCid(CID);
						messageList.add(msgBean);
						sortMsgList(messageList);
						MessageDBModel.insertMessage(con, msgBean);
						MessageDBModel.updataMessageVoicePath(con, msgBean);
						L.i(TAG, "发送成功");
						refreshListView(true);
						if (txtSendList.size() > 0) {
							MessageBean nextBean = txtSendList.get(0);
							UDPSocket.getInstance(con).Send_Message_toServer(nextBean);
						}
					}
				}
				// The chat counter is raised at most 5 times per UID. After that, successful sends
				// no longer update the click model or report to the server.
				if(SPUtils.getChatTimes(SPUtils.getUID()) < 5){
					SPUtils.setChatTimes(SPUtils.getUID(), SPUtils.getChatTimes(SPUtils.getUID()) + 1);
					model.updateClickTimes("_chat_times", SPUtils.getMySelf("myuid"), model.getClickTimes("_chat_times", SPUtils.getMySelf("myuid"))+1);
					MyTaskUtils.getInstance().doClickMedule2Server(con);
				}
				break;
			case 50007: // 发送文字信息失败
				synchronized (txtSendList) {
					if (txtSendList.size() > 0) {
						MessageBean bean = txtSendList.remove(0);
						Toast.makeText(FS.getInstance(), "发送失败",Toast.LENGTH_SHORT).show();
						if (txtSendList.size() > 0) {
							MessageBean msgBean = txtSendList.get(0);
							UDPSocket.getInstance(con).Send_Message_toServer(msgBean);
						}
					}
				}
				break;
			case 30202: // 请求发送语音信息成功
				synchronized (voiSendList) {
					if (voiSendList.size() > 0) {
						MessageBean msgBean = voiSendList.remove(0);
						String vCID = (String) msg.obj;
						// Every recording is written to the same a.pcm. On success it is renamed
						// to "<cid>.pcm", which frees a.pcm for the next recording.
						String strVoiceFile = VoiceMsgFilesPath() + "/a.pcm";
						String destVoiceFile = VoiceMsgFilesPath() + "/" + cidFileName(vCID)+ ".pcm";
						File fl = new File(strVoiceFile);
						if (fl.exists()) {
							File flt = new File(destVoiceFile);
							fl.renameTo(flt);
						}
						msgBean.setCid(vCID);
						msgBean.setVoice_path(destVoiceFile);
						messageList.add(msgBean);
						MessageDBModel.updataMessageVoicePath(con, msgBean);
						MessageDBModel.insertMessage(con, msgBean);
						L.i(TAG, "语音发送成功");
						refreshListView(true);
						if (voiSendList.size() > 0) {
							MessageBean nextBean = voiSendList.get(0);
							TCPSocket.getInstance().send_voice(nextBean);
						}
					}
				}
				if(SPUtils.getChatTimes(SPUtils.getUID()) < 5){
					SPUtils.setChatTimes(SPUtils.getUID(), SPUtils.getChatTimes(SPUtils.getUID()) + 1);
					model.updateClickTimes("_chat_times", SPUtils.getMySelf("myuid"), model.getClickTimes("_chat_times", SPUtils.getMySelf("myuid"))+1);
					MyTaskUtils.getInstance().doClickMedule2Server(con);
				}
				break;
			case 30203: // 发送语音信息失败
				synchronized (voiSendList) {
					if (voiSendList.size() > 0) {
						MessageBean msgBean = voiSendList.remove(0);
						String strVoiceFile = VoiceMsgFilesPath() + "/a_" + msgBean.getTime() + ".pcm";
						// 删除暂存语音文件
						new File(strVoiceFile).delete();
						Toast.makeText(FS.getInstance(), "语音发送失败",Toast.LENGTH_SHORT).show();
						if (voiSendList.size() > 0) {
							MessageBean nextBean = voiSendList.get(0);
							TCPSocket.getInstance().send_voice(nextBean);
						}
					}
				}
				break;
			case 30204: // 请求接收语音信息成功
				MessageBean bean = (MessageBean) msg.obj;
				MessageBean mb;
				synchronized (msgRecvTempList) {
					// The download reply is matched by CID. A reply for an unknown CID, or a
					// second reply for the same CID, finds nothing and is ignored.
					mb = msgRecvTempList.remove(bean.getCid());
				}
				if (mb != null) {
					messageList.add(mb);
					sortMsgList(messageList);
					MessageDBModel.insertMessage(con, mb);
					mb.setVoice_path(bean.getVoice_path());
					MessageDBModel.updataMessageVoicePath(con, mb);
					refreshListView(true);
				}
				break;
			case 30209: // 请求发送图片成功
				String iCID = (String) msg.obj;
				String ipath = getImagePath() + "/" + cidFileName(iCID) + ".jpg";
				String ipath_p = getPreviewImagePath() + "/" + cidFileName(iCID) + ".jpg";
				synchronized (imgSendList) {
					if (imgSendList.size() > 0) {
						MessageBean msgBean = imgSendList.remove(0);
						msgBean.setCid(iCID);
						msgBean.setImage_path(ipath);
						msgBean.setImage_preview_path(ipath_p);
						messageList.add(msgBean);
						sortMsgList(messageList);
						MessageDBModel.insertMessage(con, msgBean);
						// Rename first, then delete the old names. If a rename worked, the delete
						// finds nothing; if it failed, the delete removes the leftover
						// user_share.jpg.
						File file = new File(getImagePath() + "/user_share.jpg");
						file.renameTo(new File(ipath));
						File file_p = new File(getPreviewImagePath()+ "/user_share.jpg");
						file_p.renameTo(new File(ipath_p));
						file.delete();
						file_p.delete();
						refreshListView(true);
						L.i(TAG, "图片发送成功");
						if (imgSendList.size() > 0) {
							MessageBean nextBean = imgSendList.get(0);
							TCPSocket.getInstance().send_image(nextBean);
						}
					}
				}	
				if(SPUtils.getChatTimes(SPUtils.getUID()) < 5){
					SPUtils.setChatTimes(SPUtils.getUID(), SPUtils.getChatTimes(SPUtils.getUID()) + 1);
					model.updateClickTimes("_chat_times", SPUtils.getMySelf("myuid"), model.getClickTimes("_chat_times", SPUtils.getMySelf("myuid"))+1);
					MyTaskUtils.getInstance().doClickMedule2Server(con);
				}
				break;
			case 30210: // 请求发送图片信息失败
				synchronized (imgSendList) {
					if (imgSendList.size() > 0) {
						MessageBean msgBean = imgSendList.remove(0);
						File file = new File(getImagePath() + "/user_share_"+ msgBean.getTime() + ".jpg");
						File file_p = new File(getPreviewImagePath()+ "/user_share_" + msgBean.getTime()+ ".jpg");
						file.delete();
						file_p.delete();
						Toast.makeText(FS.getInstance(), "图片发送失败",Toast.LENGTH_SHORT).show();
						if (imgSendList.size() > 0) {
							MessageBean nextBean = imgSendList.get(0);
							TCPSocket.getInstance().send_image(nextBean);
						}
					}
				}
				break;
			case 30211:// 点击图片信息
				String imCID = (String) msg.obj;
				String impath = getImagePath() + "/" + cidFileName(imCID) + ".jpg";
				String mimeType = "image/*";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(impath)), mimeType);
				con.startActivity(intent);
				break;
			case 30212: // 接收图片信息
				String previewCID = (String) msg.obj;
				String pathimg = getPreviewImagePath() + "/" + cidFileName(previewCID) + ".jpg";
				MessageBean previewBean;
				synchronized (msgRecvTempList) {
					// For images msg.obj is the CID itself, and it must equal the key used when
					// the message was parked.
					previewBean = msgRecvTempList.remove(previewCID);
				}
				if (previewBean != null) {
					messageList.add(previewBean);
					sortMsgList(messageList);
					MessageDBModel.insertMessage(con, previewBean);
					previewBean.setImage_preview_path(pathimg);
					refreshListView(true);
				}
				break;
				
			}
		}
	};

	/**
	 * 如果当前消息列表为空，显示提示，否则重建适配器。toBottom 是否滑动到底部
	 */
	private void refreshListView(boolean toBottom) {
		// With an empty list the old adapter stays attached; only the empty-state text is shown.
		if (messageList.size() == 0) {
			tv_chat_null.setVisibility(View.VISIBLE);
		} else {
			tv_chat_null.setVisibility(View.GONE);
			if(lv_adapter != null){
				lv_adapter = null;
			}
			// The adapter is rebuilt on every refresh, which resets scrolling unless toBottom
			// moves the selection to the last row.
			lv_adapter = new MsgListViewAdapter(con, messageList, m_handler);
			msgLv.setAdapter(lv_adapter);
			if (toBottom) {
				msgLv.setSelection(lv_adapter.getCount() - 1);
			}
		}
	}

	/**
	 * 生成一页表情网格
	 */
	private GridView getGridView(int i, List<Face> faces) {
		GridView gv = new GridView(con);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的黄色背景
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(con, faces));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Face face = (Face) parent.getItemAtPosition(position);
				String icon_name = face.getTag();
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						icon_name);
				Drawable drawable = face.getRes();
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				ImageSpan span = new ImageSpan(con, bitmap, ImageSpan.ALIGN_BASELINE);
				// The span covers the face tag text, so the EditText content, and whatever is
				// sent, is the tag string; the bitmap is only drawn locally.
				ssb.setSpan(span, 0, icon_name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				edt_text_content.append(ssb);
			}
		});
		return gv;

	}
	/******
	 * 拦截滑动事件，禁止表情网格滚动
	 ******/
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming only ACTION_MOVE stops the face grid from scrolling, while taps still
				// reach the item click listener.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 显示图片并确认是否发送
	 * 
	 * @param bitmapFile
	 *            图片文件路径
	 */
	private void showImage(String bitmapFile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		ImageView img = new ImageView(con);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		img.setImageURI(Uri.fromFile(new File(bitmapFile)));
		img.setPadding(50, 50, 50, 50);
		img.setLayoutParams(params);
		builder.setView(img);
		builder.setTitle("确定发送?");
		// The send action sits on the negative button, labelled "确定". The positive button,
		// labelled "取消", only dismisses the dialog.
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The network is checked again at confirm time, because the connection may
						// have dropped while the dialog was open.
						if (NetUtils.getInstance().netstate() == NetUtils.NET_NONE) {
							Toast.makeText(FS.getInstance(), "网络未连接,请检查网络连接设置",Toast.LENGTH_SHORT).show();
							return;
						}
						synchronized (imgSendList) {
							MessageBean msgBean = new MessageBean("3");
							msgBean.setFid(SPUtils.getFID());
							msgBean.setUid(SPUtils.getUID());
							msgBean.setUnickname(SPUtils.getNickName());
							msgBean.setTime(format.format(new Date()));
							File file = new File(getImagePath() + "/user_share.jpg");
							String ipath = getImagePath() + "/user_share.jpg";
							file.renameTo(new File(ipath));
							File file_p = new File(getPreviewImagePath()+ "/user_share.jpg");
							String ipath_p = getPreviewImagePath()+ "/user_share.jpg";
							file_p.renameTo(new File(ipath_p));
							msgBean.setImage_path(ipath);
							msgBean.setImage_preview_path(ipath_p);
							imgSendList.add(msgBean);
							// Same queue rule as voice: only the first queued image is sent here.
							// Later ones are sent from the success or failure reply of the one
							// before.
							if (imgSendList.size() == 1) {
								TCPSocket.getInstance().send_image2(msgBean);
								L.i(TAG, "发送图片中");
							}
						}
					}
				});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void onRefresh() {
		// 此处开始执行刷新方法
		if (messageList.size() == 0) {
			loadNetMessage("0");
			ToastShow("没有更多消息");
		} else {
			// After sorting, index 0 holds the smallest CID, so the request asks for messages
			// older than what is shown. An empty list asks for the newest messages, using CID "0".
			loadNetMessage(messageList.get(0).getCid());
		}
	}

	@Override
	public void onLoadMore() {

	}

	void ToastShow(String str) {
		if (str != null) {
			Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onSelfResume() {
		MobclickAgent.onPageStart("MainScreen");
		SPUtils.setTagBoolValue("HasNewChatMessage", false);
	}
	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen");
	}
	@Override
	public void onSelfDetach() {
		// The dialog is set to null here, so code that runs after detach must not touch
		// voice_dialog.
		UDPSocket.getInstance(con).unregisterCallBackHandler(m_handler);
		TCPSocket.getInstance().unregisterCallBackHandler(m_handler);
		if (voice_dialog != null) {
			voice_dialog.dismiss();
			voice_dialog = null;
		}
	}
	private boolean isNotEmojiCharacter(char codePoint) { 
		// Returns true for characters that are allowed: tab, LF, CR, NUL and the ranges listed.
		// Everything below 0x20 apart from tab, LF and CR is rejected, as are 0xFFFE and 0xFFFF.
		// Characters are UTF-16 units, so any supplementary character shows up as surrogates in
		// D800–DFFF and fails this test.
		return (codePoint == 0x0) ||  
		        (codePoint == 0x9) ||                            
		        (codePoint == 0xA) || 
		        (codePoint == 0xD) || 
		        ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || 
		        ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || 
		        ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)); 
		} 

	// Scans character by character and returns at the first rejected one. An empty string returns
	// false.
	public boolean containsEmoji(String source) { 
		int len = source.length(); 
		for (int i = 0; i < len; i++) { 
		char codePoint = source.charAt(i); 
		if (!isNotEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情 
		return true; 
		} 
		} 
		return false; 
	} 
}
