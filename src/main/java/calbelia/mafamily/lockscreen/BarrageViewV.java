/*
 * Vertical form of the chat bubbles: each one rises from the container's bottom edge to two thirds
 * of a screen height above the top, one bubble per MSG_SEND. Construction loads the list from FS,
 * registers a handler with UDPSocket and queues MSG_SEND for index 0. Each bubble starts a waiting
 * OptionThread carrying WAIT_CANCLE, whose handling asks MainService to hide the window. A pushed
 * chat message cancels that wait and either shows itself alone or sets FS.gif_type and asks
 * MainService for the GIF view. Destory unregisters the handler and stops the wait.
 */
package calbelia.mafamily.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbelia.love.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.MessageBean;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.OptionThread;

public class BarrageViewV extends RelativeLayout {

	/**
	 * Static so the static MyHandler can reach a context for starting MainService. The latest
	 * instance sets it.
	 */
	private static Context mContext;

	private static final int MSG_SEND = 101;//发送大招
	private static final int WAIT_CANCLE = 102; //解除等待
	private static final int START_CHANGE = 103; //开始切换

	private OptionThread waitThread = null; //等待接收消息线程
	private RelativeLayout container;

	private int linesCount;
	private int validHeightSpace;
	LayoutInflater inflater;

	private ArrayList<MessageBean> msgs;
	private MyHandler handler;

	private int msg_count = 0;
	private View rootView;  //根视图
	
	/**
	 * Holds the margins of bubbles still moving, so a new bubble never reuses a live one's margin.
	 * onAnimationEnd frees each entry through the view tag.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> existMarginValues = new HashMap<>();
	public BarrageViewV(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.view_barrage, this);
		container = (RelativeLayout) rootView.findViewById(R.id.viewContainer);
		
		//获取所有大招信息
		msgs = FS.getInstance().getBarrageList();
		handler = new MyHandler(this);
		UDPSocket.getInstance(mContext).registerCallBackHandler(handler);
		//删掉所有子视图
		if(container.getChildCount()>0)
			container.removeAllViews();
		existMarginValues.clear();
		// Posting from another thread makes the first bubble show later, on the handler's thread,
		// once construction has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(MSG_SEND, 0, 0).sendToTarget();
			}
		}).start();
		
	}

	/**发送大招
	 * @param msg 
	 */
	private void showBarrage(MessageBean msg){
		final View v = inflater.inflate(R.layout.item_barrage_v, null);
		TextView tvCon = (TextView)v.findViewById(R.id.tvContent);
		ImageView ivHead = (ImageView) v.findViewById(R.id.ivHead);
		FS.getInstance().loadIcon(mContext, ivHead, msg.getUid(),0);
		tvCon.setText(msg.getText());
		// The start is the container height minus top padding, which is its bottom edge. Take a
		// 1920 px high container on a screen 1920 px tall and 1080 px wide: the trip to -1280 is
		// 3200 px. Since AnimationHelper divides by width, it lasts 3200/1080*4000 ≈ 11851 ms.
		int fromY= container.getBottom() -container.getTop()-container.getPaddingTop();
		int toY = -ScreenUtils.getScreenH(mContext)*2/3;
		int verticalMargin = getRandomTopMargin();
		v.setTag(verticalMargin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = verticalMargin;
		v.setLayoutParams(params);
		Animation anim = AnimationHelper.createVerticalTranslateAnim(mContext, fromY, toY);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
							
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				container.removeView(v);
				int verticalMargin = (Integer) v.getTag();
				existMarginValues.remove(verticalMargin);
				
			}
		});
		v.startAnimation(anim);
		container.addView(v);
		
	}


	/**
	 * 随机高度高度
	 */
	private int getRandomTopMargin(){
		// The range comes from the container width minus horizontal padding, is cached once
		// non-zero, and is applied as topMargin.
		if(validHeightSpace==0){
			validHeightSpace = container.getRight()-container.getLeft()-container.getPaddingLeft()-container.getPaddingRight();
		}
		int marginValue;
		
		do{
		// Values fall in [0, 0.8 * range). A 1080 px range gives 0 to 863, and values already
		// taken are drawn again.
		marginValue = (int)(Math.random()*0.8*validHeightSpace);
		}while(existMarginValues.containsKey(marginValue));

		existMarginValues.put(marginValue, marginValue);
		return marginValue;
	}

	/**
	 * 销毁
	 */
	public void Destory(){
		// Unregistering comes first so that no push arrives during teardown. Clearing msg_count
		// and the margins resets the limits for any later use.
		UDPSocket.getInstance(mContext).unregisterCallBackHandler(handler);
		msg_count = 0;
		existMarginValues.clear();
		if(waitThread!=null){
			waitThread.interrupt();
			waitThread = null;
		}
		msgs.clear();
	}

	/**
	 * The weak reference lets the view be collected while messages are queued. MSG_SEND then does
	 * nothing.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<BarrageViewV> ref;
		MyHandler(BarrageViewV view) {  
            ref = new WeakReference<BarrageViewV>(view);  
        }  

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			BarrageViewV mView = ref.get();
			switch (msg.what) {
			case MSG_SEND:
				if(mView!=null){
					// 大招开启
					int index = msg.arg1;
					// arg1 must be a valid index into msgs. Only 0 is ever sent here.
					MessageBean msgget = mView.msgs.get(index);
					
					mView.showBarrage(msgget);
					mView.waitThread = new OptionThread(WAIT_CANCLE, 60, mView.handler);
					mView.waitThread.start();
					mView.msg_count++;
				}
				break;
				
			case WAIT_CANCLE:
				Intent i = new Intent(mContext,MainService.class);
				i.setAction("barrage_hide");
				mContext.startService(i);
				break;
			case START_CHANGE:
				Intent ich = new Intent(mContext,MainService.class);
				ich.setAction("bar_to_gif");
				mContext.startService(ich);
				break;
			case MainService.PUSH_CHAT_MESSAGE:
				// Only pushes that arrive while fewer than 10 bubbles have been shown are handled.
				// The init bubble counts as 1, leaving room for nine more plain messages.
				if(mView.msg_count<10){
					// Interrupting the wait first stops WAIT_CANCLE from closing the window during
					// the new bubble or the GIF switch.
					if(mView.waitThread!=null){
						mView.waitThread.interrupt();
						mView.waitThread = null;
					}
					MessageBean m = (MessageBean) msg.obj;
					// Text "…+N" is split on '+'. The first part stays as the text and N becomes
					// gif_type before switching to the GIF. A missing or non-numeric N gives
					// gif_type -1, which the GIF view hides at once.
					if(m.getText().contains("大招已发送，等我消息吧！+")){
						String [] rev = m.getText().split("\\+");
						m.setText(rev[0]);
						try {
							FS.gif_type = Integer.parseInt(rev[rev.length - 1]);
						} catch (NumberFormatException e) {
							FS.gif_type = -1;
						}
						mView.handler.obtainMessage(START_CHANGE).sendToTarget();
						
					}else{
						// Replacing the list with only this message makes the following index 0
						// MSG_SEND show it.
						mView.msgs.clear();
						mView.msgs.add(m);
						mView.handler.obtainMessage(MSG_SEND, 0, 0).sendToTarget();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
