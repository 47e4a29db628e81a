/*
 * Shows the signed-in user's profile screen: an avatar, a nickname, a five-item grid menu and a
 * top-right popup with a nickname-change entry. A nickname change is sent over the UDP socket. An
 * avatar change goes through pick-or-capture, a square crop and a compress to a file, driven by
 * onActivityResult, and is then sent over the TCP socket. Replies arrive later as Messages on
 * centerHandler, which initData registers with both sockets and the logo manager and onDestroy
 * unregisters. The handler reads fields that the request methods set before sending (nickname,
 * headPath, progressDialog), so those must be assigned before each send. Two static listener slots
 * let other screens refresh their own icon after a successful upload.
 */
package calbelia.mafamily.act.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.calbelia.love.R;
import com.mofind.android.base.L;
import com.mofind.android.utils.BitmapUtils;
import com.mofind.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.utils.IconImageUtils;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIUtils;
import calbelia.mafamily.utils.code.CodeUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的页面的activity
 * 
 */
public class MyCenterActivityNew extends BaseActivity implements View.OnClickListener{

	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them, and
	 * PHOTO_ZOOM marks the crop step that both photo sources lead into.
	 */
	private final static int SELECT_PIC_BY_TACK_PHOTO = 0;
	private final static int SELECT_PIC_BY_PICK_PHOTO = 1;
	private static final int PHOTO_ZOOM = 3;

	private TextView tv_newcenter_nickname;
	private ImageView iv_newcenter_headicon;
	private GridView gv_mycenter;//菜单按钮

    /**
     * Written from the rename dialog before the request is sent, so the handler can apply the same
     * text when the success reply arrives.
     */
    private String nickname = null;
    /**
     * Parallel to images: the grid is built by index from both arrays, and item clicks switch on
     * images[position].
     */
    private String texts[] = null;
    private int images[] = null;
    private int photoType = -1;
    /**
     * Target file for the whole avatar flow: the camera writes its capture here, the crop is
     * compressed into it, and the upload sends it. It is kept across recreation in
     * onSaveInstanceState.
     */
    private String headPath = null;
    /**
     * Holds the bitmap returned inline by the crop activity, which is then written to headPath.
     */
    private Bitmap currentIcon = null;
    private UserInfoEntity myInfo;
    /**
     * Shared by the rename and upload flows. The handler dismisses whichever dialog was shown
     * last.
     */
    private Dialog progressDialog;
    /**
     * Holds the QR-code dialog so that onPause can close it.
     */
    private AlertDialog dialog;//二维码弹窗
    private PopupWindow mPopupWindow;//菜单弹出框
	private FrameLayout rightFrabtn;
    /**
     * Created at construction, so the same handler object is registered in initData and
     * unregistered in onDestroy.
     */
    private MyHandler centerHandler = new MyHandler(this);
    
	/**
	 * 跳转
	 * @param ctx
	 * @param intent
	 */
	public static void launch(Context ctx, Intent intent) {
		// Reuses the caller's intent, so any extras it carries reach this activity.
		intent.setClass(ctx, MyCenterActivityNew.class);
		ctx.startActivity(intent);
	}
	
	/* (non-Javadoc)
	 * @see calbelia.mafamily.widgets.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_mycenter_new);
		// Must run before initView, which reads myInfo for the uid and nickname.
		initData();
		initView();
	}
	
	/**
	 * 获取个人信息
	 */
	private void initData() {
		// Publishes this instance on the FS singleton. onDestroy clears it, so it is only set
		// while this screen exists.
		FS.getInstance().mMyCenterActivityNew = this;
        myInfo = FS.getInstance().self();
        // From here on, socket and logo replies are delivered to centerHandler on this screen.
        UDPSocket.getInstance(mActivity).registerCallBackHandler(centerHandler);
        TCPSocket.getInstance().registerCallBackHandler(centerHandler);
        UserLogoManager.getInstance().registerCallBackHandler(centerHandler);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		tv_newcenter_nickname = (TextView) findViewById(R.id.tv_newcenter_nickname);
		iv_newcenter_headicon = (ImageView) findViewById(R.id.iv_newcenter_headicon);
		gv_mycenter = (GridView) findViewById(R.id.gv_mycenter);
		
		tv_newcenter_nickname.setOnClickListener(this);
		iv_newcenter_headicon.setOnClickListener(this);
		
		// Fills the header avatar for the current uid, passing mode 0 (the QR dialog passes 1).
		FS.getInstance().loadIcon(mActivity, iv_newcenter_headicon, myInfo.getUid(), 0);
        tv_newcenter_nickname.setText(myInfo.getNickname());
        
        //悬浮菜单
        rightFrabtn = (FrameLayout)findViewById(R.id.rightFrabtn);
        View popupView = getLayoutInflater().inflate(R.layout.popview_mycenter, null);
        LinearLayout mycenter_updatenickname = (LinearLayout) popupView.findViewById(R.id.mycenter_updatenickname);
        mycenter_updatenickname.setOnClickListener(this);
        // The fourth argument makes the popup focusable, so it takes touches while it is shown.
        mPopupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
        mPopupWindow.setTouchable(true);  
        mPopupWindow.setOutsideTouchable(true);  
        mPopupWindow.setWidth(UIUtils.currentScreenX()/2);
        // A background drawable, even an empty one, is what lets outside touches dismiss a
        // PopupWindow on older Android releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));  
        rightFrabtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchored to the window's top-right corner, offset by two dimension resources,
				// rather than positioned below the button.
				mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, (int)getResources().getDimension(R.dimen.hor_spacing8), (int)getResources().getDimension(R.dimen.oldaddmember_verspacing));
			}
		});
        
        //选项菜单内容
        images = new int[] { 
        		R.drawable.mycode_center, 
        		R.drawable.acountsetting,
        		R.drawable.icon_share,
        		R.drawable.mytask, R.drawable.shoppingmall,
        		};
        texts = new String[] { 
        		"\u6211\u7684\u4e8c\u7ef4\u7801", 
        		"\u5e10\u53f7\u8bbe\u7f6e",
        		"\u5206\u4eab",
        		"\u6211\u7684\u4efb\u52a1", "\u91d1\u5e01\u5546\u57ce"
        		};
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

		//循环加入项目
        for (int i = 0; i < texts.length; i++) {
			// These key names must match the from-array passed to SimpleAdapter, or the cells
			// render empty.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", texts[i]);
			lstImageItem.add(map);
		}
        
        //适配器
        SimpleAdapter adapter = new SimpleAdapter(this, 
        		lstImageItem, 
        		R.layout.gridview_item_mycenter, 
        		new String[] { "itemImage", "itemText" }, 
        		new int[] { R.id.iv_item_mycenter, R.id.tv_item_mycenter });
        gv_mycenter.setAdapter(adapter);
    	gv_mycenter.setOnItemClickListener(new ItemClickListener());
	}
    
    /**
     * 修改昵称
     * @param myInfo
     */
    private void changeName(final UserInfoEntity myInfo) {
		// The rename can start from the popup entry, so the popup is closed before the input
		// dialog opens.
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
        MySelfUtils.getInstance().getTagClick(mActivity,110200);
		final EditText et = new EditText(mActivity);
		et.setHint("\u8bf7\u8f93\u5165\u65b0\u6635\u79f0");
		// Caps input at 8 characters. nameValidate adds no length check of its own.
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        DialogUtil.showViewDialog(mActivity, "\u4fee\u6539\u6635\u79f0", et, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Trimming first means a whitespace-only entry becomes empty and is rejected by
            	// nameValidate.
            	nickname = et.getText().toString().trim();
                if (nameValidate(nickname)) {
                	progressDialog = DialogUtil.getProgressDialog(mActivity, "\u6b63\u5728\u4fee\u6539");
					progressDialog.show();

                    // No result is returned here. The progress dialog stays up until a reply
                    // message reaches centerHandler.
                    UDPSocket.getInstance(mActivity).sendChangeNickName(myInfo.getFid(), myInfo.getUid(), myInfo.getUid(), nickname);
                }
            }
        }, true);
    }

    /**
     * Returns false and shows a prompt dialog for null or empty input. Any non-empty string is
     * accepted.
     */
    private boolean nameValidate(String name) {
        boolean valid = true;
        if (name == null || name.length() == 0) {
            valid = false;
            DialogUtil.showDialog(mActivity, "\u63d0\u793a", "\u8bf7\u8f93\u5165\u65b0\u6635\u79f0", null, false);
        }
        
        return valid;
    }
    
	/**
	 * 返回监听
	 * 
	 * @param v
	 */
	public void backOnClick(View v) {
		mActivity.finish();
	}
	
	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first. Only the avatar and the two rename ids are handled
		// here.
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.iv_newcenter_headicon:
			// Reads FS's current self entry rather than myInfo, so the check reflects a profile
			// that may have synced since onCreate.
			if (FS.getInstance().self().getFid() == null 
					|| FS.getInstance().self().getUid() == null) {
				Toast.makeText(this, "\u6b63\u5728\u540c\u6b65\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\uff0c\u8bf7\u7a0d\u540e\u518d\u66f4\u65b0\u5934\u50cf\uff01", Toast.LENGTH_SHORT).show();
				return;
			}
            MySelfUtils.getInstance().getTagClick(mActivity,110201);
            // A netstate of 0 stops the avatar flow before any dialog opens.
            if (NetUtils.getInstance().netstate() == 0) {
                Toast.makeText(getApplicationContext(), "\u65ad\u7f51\u8fde\u63a5\u65ad\u5f00\uff0c\u8bf7\u68c0\u67e5\uff01", Toast.LENGTH_SHORT).show();
                return;
            }
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            View view = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_headerpic, null);
            alertDialog.setView(view);
            alertDialog.show();

            ImageView iv_album = (ImageView) view.findViewById(R.id.iv_album);
            ImageView iv_camera = (ImageView) view.findViewById(R.id.iv_camera);

            // Computed before either choice, so the camera and gallery paths share one target
            // file. The camera writes its full image there through EXTRA_OUTPUT.
            headPath = createIconFile(myInfo.getUid());
            iv_album.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                                    photoType = SELECT_PIC_BY_PICK_PHOTO;
                                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
                                                }
                                            }
            );
            iv_camera.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View v) {
                                                     alertDialog.dismiss();
                                                     photoType = SELECT_PIC_BY_TACK_PHOTO;
                                                     Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                     intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headPath)));
                                                     startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
                                                 }
                                             }
            );
			break;
		// The header nickname label and the popup entry both lead to the same rename dialog.
		case R.id.tv_newcenter_nickname://修改昵称
		case R.id.mycenter_updatenickname://弹出框修改昵称
			changeName(myInfo);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取图片路径文件
	 * 
	 * @param number
	 * @return
	 */
	private String createIconFile(String number) {
		// Builds "<logo directory>/FS_<number>" with no extension, creating the directory first if
		// needed. For example, uid "1001" yields the logo directory path followed by "/FS_1001".
		StringBuilder sb = new StringBuilder(64);
		sb.append("FS_");
		sb.append(number);
		
		String dirPath = IconImageUtils.getInstance().UserLogoFilesPath();
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		StringBuilder sbImgPath = new StringBuilder(64);
		sbImgPath.append(file.getPath());
		sbImgPath.append(File.separator);
		sbImgPath.append(sb.toString());
		return sbImgPath.toString();
	}

	/**
	 * 选择照片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three checks are independent, but a request code can match at most one of them.
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, picker or crop does nothing, and the file
		// at headPath is left as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			// The intent data is not needed here, because the capture was written straight to
			// headPath.
			doTakePhoto();
		}
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			doPickPhoto(data);
		}
		// return-data in startPhotoZoom makes the cropper put the bitmap into the "data" extra.
		// Without that extra the flow ends with no upload.
		if (requestCode == PHOTO_ZOOM && data != null && data.getExtras() != null) {
			currentIcon = ((Bitmap) data.getExtras().getParcelable("data"));
            // This writes the crop into headPath, so it must stay ahead of uploadHeader, which
            // sends that file.
            BitmapUtils.zoomImageWithRecycle(currentIcon, headPath,15);
			uploadHeader();
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadHeader() {
		// The dialog cannot be dismissed by an outside touch, so it closes only through a handler
		// message.
		progressDialog = DialogUtil.getProgressDialog(mActivity, "\u6b63\u5728\u4fee\u6539");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		TCPSocket.getInstance().sendUpdateIcon(myInfo.getFid(), myInfo.getUid(), headPath);
        // Arms a timeout that reports to centerHandler. Each upload-related branch of the handler
        // calls cancelTimeOut.
        LoginUtils.getInstance().setTimeOut(centerHandler);
	}

	/**
	 * 相机相关调用
	 */
	private void doTakePhoto() {
		// Without mounted external storage, the capture is not cropped. The flow only logs and
		// ends with no upload.
		String status = Environment.getExternalStorageState();
		// 判断是否有SD卡
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			L.v("TestFile", "SD card is not avaiable/writeable right now.");
		} else {
			// The crop reads the file the camera just wrote to headPath.
			Uri originalUri = Uri.fromFile(new File(headPath));
			startPhotoZoom(originalUri);
		}
	}

	/**
	 * 相册相关调用
	 * 
	 * @param data
	 */
	private void doPickPhoto(Intent data) {
		// A null intent or a null cursor stops the flow before the crop silently; a missing row,
		// path column or file path stops it with a toast.
		if (data == null) {
			return;
		}
		Uri selectedImage = data.getData();
		// The DATA column is queried only to confirm the pick resolves to a file path. The crop
		// itself is given the content Uri.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		//先检查图片是不是本地图片
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// 没有这一行或没有路径列时按没有路径处理
			String picPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picPath != null) {
				startPhotoZoom(selectedImage);
			} else {
				Toast toast = Toast.makeText(this, "\u9009\u62e9\u6587\u4ef6\u4e0d\u6b63\u786e!",Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 200 by 200, returned inline rather than saved, with its
		// result coming back as PHOTO_ZOOM.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置数据类型为图片类型
		intent.setDataAndType(uri, "image/*");
		// 设置可以裁剪
		intent.putExtra("crop", "true");
		// aspectX,aspectY为宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_ZOOM);
	}

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the integral info is fetched again each time the screen returns
        // to the foreground.
        MyTaskUtils.getInstance().IntegralLevelInfo(centerHandler);
	}

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Keeps the QR dialog from staying attached while the activity is in the background.
        if(dialog!=null){
            dialog.dismiss();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops replies from reaching this screen. The weak reference in MyHandler
		// only covers the case where the activity is already collected.
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(centerHandler);
		TCPSocket.getInstance().unregisterCallBackHandler(centerHandler);
		UserLogoManager.getInstance().unregisterCallBackHandler(centerHandler);
        FS.getInstance().mMyCenterActivityNew = null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// An empty path is not stored, and onRestoreInstanceState then keeps whatever headPath
		// already holds.
		if(!TextUtils.isEmpty(headPath)){
			outState.putString("headPath", headPath);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The platform calls this only with a non-null bundle, so no null check is needed.
		String str = savedInstanceState.getString("headPath");
		if(!TextUtils.isEmpty(str)){
			headPath = str;
		}
	}

	/**
	 * Static and holding the activity weakly, so queued messages do not keep a finished activity
	 * alive. Messages that arrive after collection are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<MyCenterActivityNew> mOuter;

		public MyHandler(MyCenterActivityNew act) {
			mOuter = new WeakReference<MyCenterActivityNew>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyCenterActivityNew outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				// Both codes take the same failure path: close the progress dialog, show a failure
				// dialog and cancel the upload timeout.
				case 30206:
				case 50013:
					if (outer.progressDialog != null) {
						outer.progressDialog.dismiss();
					}
					DialogUtil.showDialog(outer, "\u63d0\u793a", "\u4fee\u6539\u5931\u8d25", null, false);
					LoginUtils.getInstance().cancelTimeOut();
					break;
				// Success for the rename: the text saved in nickname before sending is copied into
				// FS's self entry and the header label.
				case 40001:
					if (outer.progressDialog != null) {
						outer.progressDialog.dismiss();
					}
					FS.getInstance().keepRTCHeartDumpStart();
					FS.getInstance().self().setNickname(outer.nickname);
					outer.tv_newcenter_nickname.setText(outer.nickname);
					break;
				// Upload success. msg.obj carries the file name that is registered as the user's
				// logo. When headPath is set, its zoom image name is stored for the current uid.
				case 30205:
					if (outer.progressDialog != null) {
						outer.progressDialog.dismiss();
					}
					String filename = (String) msg.obj;
					if (!TextUtils.isEmpty(outer.headPath)) {
						SPUtils.setMD5ImgUrl(SPUtils.getUID(), BitmapUtils.getZoomImgName(outer.headPath));
					}
					UserLogoManager.getInstance().addUserLogo(outer.myInfo.getUid(), filename);
					// The static listeners are optional. Each one is notified only if some screen
					// has set it.
					if (getOnNemuIconListener() != null) {
						getOnNemuIconListener().onIconChange();
					}
					if (getOnEyeIconListener() != null) {
						getOnEyeIconListener().onIconChange();
					}
					LoginUtils.getInstance().cancelTimeOut();
					break;
				// Reloads the header avatar whenever the logo manager reports a change, including
				// one triggered by the branch above.
				case UserLogoManager.LOGO_UPDATED:
					FS.getInstance().loadIcon(outer, outer.iv_newcenter_headicon, outer.myInfo.getUid(), 0);
					break;
                // The toast appears only when a progress dialog exists, so a message arriving
                // before any request shows nothing.
                case 123:
                    LoginUtils.getInstance().cancelTimeOut();
                    if(outer.progressDialog != null) {
                        outer.progressDialog.dismiss();
                        Toast.makeText(outer,"\u7f51\u7edc\u8fde\u63a5\u4e0d\u7545\u901a\uff0c\u8bf7\u68c0\u67e5\uff01", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
				}
			}
		}
	}
	
	/**
	 * An inner class, so it reads the outer images, myInfo and dialog fields directly.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{//当GridView中的Item被单击时的响应事件
		/**
		 * 这里的parent代表的是gridView
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long rowid) 
		{
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
		    String s = (String) item.get("itemText");
		    item.get("itemImage");

			// Branches on the drawable id at the clicked position, so reordering images changes
			// which action each cell runs.
			switch(images[position])
			{
                case R.drawable.mycode_center://我的二维码
                    View codeView = mActivity.getLayoutInflater().inflate(R.layout.dlg_mycode, null);
                    ImageView iv_dl_qrcode = (ImageView) codeView.findViewById(R.id.iv_dl_qrcode);
                    try {
                        // On a WriterException the error is logged and the QR image is left blank,
                        // but the dialog is still shown.
                        iv_dl_qrcode.setImageBitmap(CodeUtils.getInstance(FS.getInstance()).qr_code(BarcodeFormat.QR_CODE));
                    } catch (WriterException e) {
                        L.e("maf", "error--", e);
                    }
                    ImageView iv_mycode_headericon = (ImageView) codeView.findViewById(R.id.iv_mycode_headericon);
                    FS.getInstance().loadIcon(mActivity, iv_mycode_headericon, myInfo.getUid(), 1);
                    TextView tv_mycode_nickname = (TextView) codeView.findViewById(R.id.tv_mycode_nickname);
                    tv_mycode_nickname.setText(myInfo.getNickname());
                    TextView tv_mycode_uid = (TextView) codeView.findViewById(R.id.tv_mycode_uid);
                    tv_mycode_uid.setText(myInfo.getUid());
                    // Saved in the dialog field so that onPause can dismiss it.
                    dialog = new AlertDialog.Builder(MyCenterActivityNew.this).
                            setView(codeView).
                            show();
                    break;
                case R.drawable.acountsetting://帐号设置
                    MyCenterActivityNew.this.startActivity(new Intent(MyCenterActivityNew.this, AcountSettingActivity.class));
                    break;
				case R.drawable.mytask://我的任务
					Intent intent = new Intent(MyCenterActivityNew.this, MyTaskActivity.class);
                    MyCenterActivityNew.this.startActivity(intent);
					break;
				case R.drawable.shoppingmall://积分和金币商城
					MyCenterActivityNew.this.startActivity(new Intent(MyCenterActivityNew.this, CoinMallActivity.class));
					break;
                case R.drawable.icon_share://分享
                    MyCenterActivityNew.this.startActivity(new Intent(MyCenterActivityNew.this, MyShareActivity.class));
                    break;
			}
		}
	}

    /**
     * A single static slot: setting it replaces any earlier listener, and it outlives this
     * activity instance. It is invoked on upload success.
     */
    private static OnNemuIconListener onNemuIconListener;

    public interface OnNemuIconListener {
        void onIconChange();
    }

    public static OnNemuIconListener getOnNemuIconListener() {
        return onNemuIconListener;
    }

    public static void setOnNemuIconListener(OnNemuIconListener onNemuIconListener) {
        MyCenterActivityNew.onNemuIconListener = onNemuIconListener;
    }

    /**
     * Works the same way as onNemuIconListener and is notified right after it.
     */
    private static OnEyeIconListener onEyeIconListener;

    public interface OnEyeIconListener {
        void onIconChange();
    }

    public static OnEyeIconListener getOnEyeIconListener() {
        return onEyeIconListener;
    }

    public static void setOnEyeIconListener(OnEyeIconListener onEyeIconListener) {
        MyCenterActivityNew.onEyeIconListener = onEyeIconListener;
    }

    /**
     * Sleeps 15 seconds (15 * 1000 ms), ignoring interruption, then checks the isTimeOut flag that
     * setTimeOut can clear beforehand.
     */
    public class TimeOutThread extends Thread {
        private boolean isTimeOut = true;

        public void setTimeOut(boolean isTimeOut) {
            this.isTimeOut = isTimeOut;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(15 * 1000);
            } catch (InterruptedException e) {
            }
            if (isTimeOut) {
            }
        }
    }

}
