/*
 * Shows one of three GIFs chosen by FS.gif_type as a square the width of the screen, vibrates, and
 * starts an OptionThread carrying CLOSE_WINDOW with 50. Handling CLOSE_WINDOW asks MainService to
 * hide the GIF window. Any other gif_type inflates nothing and starts the same thread with 1
 * instead. Destory stops the vibration and interrupts the thread.
 */
package calbelia.mafamily.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ant.liao.GifView;
import com.calbelia.love.R;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.OptionThread;

public class GIFShowView extends FrameLayout {

	private static Context mContext;

	private static final int CLOSE_WINDOW = 11;

	private GifView mGifView;

	private int mWidth;

	private LayoutInflater inflater;
	private View rootView;  //根视图

	private OptionThread closeThread;
	private MyHandler handler;
	
	private Vibrator vibrator;
	
	public GIFShowView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		int gifID = getGIFID();

		
		// The -1 branch shows nothing and only schedules the close.
		if(gifID!=-1){
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.view_show_gif, this);
			mGifView = (GifView) rootView.findViewById(R.id.gifView);
			mWidth = ScreenUtils.getScreenW(mContext);

			mGifView.setShowDimension(mWidth, mWidth);
			mGifView.setGifImage(gifID);
			handler = new MyHandler(this);
			closeThread = new OptionThread(CLOSE_WINDOW, 50, handler);
			closeThread.start();
			vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			long [] pattern = {200,300,200,300};   
			// Repeat index 2 loops the pattern from its third entry (200 ms pause, 300 ms buzz)
			// until cancel is called, so Destory must stop it.
			vibrator.vibrate(pattern, 2);
		}else{
			handler = new MyHandler(this);
			closeThread = new OptionThread(CLOSE_WINDOW, 1, handler);
			closeThread.start();
		}
	}

	/**
	 * Maps gif_type 0, 1 and 2 to the three GIF drawables. Anything else, including the -1 set for
	 * a bad push, gives -1.
	 */
	private int getGIFID(){
		int id = -1;
		switch (FS.gif_type) {
		case 0:
			id = R.drawable.gif_send1;
			break;
		case 1:
			id = R.drawable.gif_send2;
			break;
		case 2:
			id = R.drawable.gif_send3;
			break;
		default:
			break;
		}
		return id;
	}

	/** 销毁
	 * 
	 */
	public void Destory(){
		if(vibrator!=null)
			vibrator.cancel();
		if(closeThread != null){
			closeThread.interrupt();
			closeThread = null;
		}
	}
	
	/**
	 * Close requests need only the static context, so CLOSE_WINDOW is handled even after the view
	 * has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<GIFShowView> ref;

		MyHandler(GIFShowView view) {  
            ref = new WeakReference<GIFShowView>(view);  
        }  
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GIFShowView view = ref.get();
			switch (msg.what) {
			case CLOSE_WINDOW:
				Intent i = new Intent(mContext,MainService.class);
				i.setAction("gif_window_hide");
				mContext.startService(i);
				break;
			default:
				break;
			}
		}
	}
}
