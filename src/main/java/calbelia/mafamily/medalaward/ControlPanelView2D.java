/*
 * Abstract surface view that holds tagged sprites, a sound pool and a list of dirty rectangles,
 * and repaints only what changed. Sprites report new bounds through mRectCalcListener, and report
 * clicks or deletion through spriteAction. These reports, along with touch, pause and resume, are
 * all queued with queueEvent. Each onDrawFrame drains the dirty list, merges it into one rectangle
 * and redraws the sprites there. Subclasses load sounds, handle clicks and deletions, and get
 * youCanDo once the surface size is known.
 */
package calbelia.mafamily.medalaward;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public abstract class ControlPanelView2D extends Game2DSurfaceViewEx {
	protected SoundPool m_SoundPool = null;
	protected int mWidth, mHeight;
	protected float perW, perH;
	/**
	 * Keyed by tag. Drawing walks ascending keys and touch walks descending keys, so the highest
	 * tag is drawn last and touched first.
	 */
	protected SparseArray<GameSprite> mGameSprites = new SparseArray<GameSprite>();
	protected int mGameSpriteTag = 0;
	protected GameSprite.IGameSpriteAction spriteAction = new GameSprite.IGameSpriteAction() {
		
		@Override
		public void onClick( final GameSprite aSprite) {
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					onSpriteClick(aSprite);
				}
			});
		}

		@Override
		public void onDeleted( final GameSprite aSprite) {
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					mGameSprites.remove(aSprite.getTag());
					System.gc();
					onSpriteDeleted(aSprite);
				}
			});
		}
	};
	protected boolean isPaused = false;
	
	public ControlPanelView2D(Context context) {
		super(context);
		
	}
	
	public ControlPanelView2D(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public abstract void initSoundPool(SoundPool sp);
	/**
	 * The load listener is set before initSoundPool, so no load result is missed. The pool plays
	 * at most 10 streams at once.
	 */
	protected void loadSound(){
		m_SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		m_SoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				onSoundPoolLoadComplete(sampleId, status);
			}
		});
		initSoundPool(m_SoundPool);
	}
	
	public abstract void onSoundPoolLoadComplete(int sampleId, int status);
	
	protected void unloadSound(){
		m_SoundPool.release();
		m_SoundPool = null;
	}
	
	/**
	 * A SoundPool loop of -1 repeats forever and 0 plays once. Returns the stream ID, or 0 when
	 * there is no pool, which is what play returns on failure.
	 */
	protected int playSound(int aSoundID,boolean isLoop, int iPriority){
		if(m_SoundPool == null)
			return 0;
		int unloop = 0;
        if(isLoop){
        	unloop = -1;
        }
		return m_SoundPool.play(aSoundID, 3, 3, iPriority, unloop, 1);
	}
	
	protected void stopSound(int aStreamID){
		if(m_SoundPool != null)
		{
			this.m_SoundPool.stop(aStreamID);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				isPaused = true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < mGameSprites.size(); i++) {
					GameSprite sp = mGameSprites.valueAt(i);
					sp.needRedraw();
				}
				isPaused = false;
			}
		});
	}
	
	protected ArrayList<Rect> rcDirtyRects = new ArrayList<>();
	protected GameSprite.IGameSpriteRectCalcListener mRectCalcListener = new GameSprite.IGameSpriteRectCalcListener() {
		
		@Override
		public void onSpriteRectNeedCalc( final IGameSprite aSprite) {
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					Rect rc = new Rect(aSprite.getLeft(), aSprite.getTop(), aSprite.getRight(), aSprite.getBottom());
					for (Rect rect : rcDirtyRects) {
						// A region that lies inside an already queued rectangle adds nothing, so
						// it is skipped.
						if(rect.contains(rc)){
							return;
						}
					}
					rcDirtyRects.add(rc);
				}
			});
		}
	};
	
	public abstract void onSpriteClick(GameSprite aSprite);
	
	public abstract void onSpriteDeleted(GameSprite aSprite);
	
	@Override
	public boolean onTouchEvent( final MotionEvent event) {
		// The framework may reuse the event after this returns, so a copy is queued and recycled
		// after dispatch.
		final MotionEvent evt = MotionEvent.obtain(event);
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				for (int i = mGameSprites.size()-1; i >= 0; i--) {
					GameSprite sp = mGameSprites.valueAt(i);
					boolean consumed = sp.onTouchEvent(evt);
					if(consumed)
						break;
				}
				evt.recycle();
			}
		});
		// Always returns true, so the view keeps getting the rest of the gesture.
		return true;
	}
	
	@Override
	public int initFrameRate() {
		return 20;
	}
	
	@Override
	public void doSubInit() {

	}
	
	@Override
	public void onDrawFrame(SurfaceHolder aHolder) {
		if (rcDirtyRects.size() > 0) {
			int idx = 0;
			ArrayList<Rect> rcs = new ArrayList<Rect>(rcDirtyRects);
			rcDirtyRects.clear();
			if (rcs.size() > 0) {
				//判断如果脏矩形区域占全屏区域的2/3以上, 就变为全屏幕刷新
				int allZera = mWidth * mHeight;
				int rcsZera = 0;
				for (Rect rc : rcs) {
					rcsZera += (rc.width() * rc.height());
				}
				// Overlapping areas are counted twice. Example: on a 1000x1000 surface, rects of
				// 800x600 and 300x300 sum to 570000, a ratio of 0.57, so they stay. At 0.66 or
				// more, the whole surface is used instead.
				if(1.0f * rcsZera / allZera >= 0.66f){
					rcs.clear();
					rcs.add(new Rect(0, 0, mWidth, mHeight));
				}
				//合并脏矩形区域
				Rect rcAll = new Rect(0, 0, 0, 0);
				// A union with an empty Rect takes the first rectangle whole. For example,
				// (0,0,10,10) and (50,50,60,60) merge to (0,0,60,60).
				for (Rect rc : rcs) {
					rcAll.union(rc);
				}
				rcs.clear();
				rcs.add(rcAll);
				
				for (Rect rc : rcs) {
					Canvas c = null;
					for (int iTimes = 0; iTimes < 1; iTimes++) {
						// If no canvas is returned, the frame is skipped, and the cleared regions
						// are not queued again.
						c = aHolder.lockCanvas(rc);
						if (c == null)
							continue;
						try {
							// 要画的东西
							c.save();
							for (int i = idx; i < mGameSprites.size(); i++) {
								GameSprite sp = mGameSprites.valueAt(i);
								sp.doDraw(c, rc);
							}
							c.restore();
						} finally {

							if (c != null) {
								// 把画布显示在屏幕上
								aHolder.unlockCanvasAndPost(c);
							}
						}
					}
					
				}
				
			}
			
		}

	}
	
	public abstract void youCanDo();
	
	@Override
	public void onSurfaceChanged(int width, int height) {
		mWidth = width;
		mHeight = height;
		perW = mWidth /100f;
		perH = mHeight /100f;
		
		// Queued after the size fields are set, so youCanDo sees the new values.
		queueEvent(new Runnable() {
			
			@Override
			public void run() {
				youCanDo();
			}
		});
	}
	
	@Override
	public void onSurfaceCreated() {
		loadSound();
	}
	
	@Override
	public void onSurfaceDestroy() {
		unloadSound();
		for (int i = 0; i < mGameSprites.size(); i++) {
			GameSprite sp = mGameSprites.valueAt(i);
			sp.freeMe();
		}

		mGameSprites.clear();
		System.gc();
	}
}
