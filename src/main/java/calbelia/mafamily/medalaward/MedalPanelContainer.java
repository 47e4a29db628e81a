/*
 * Runs a timed medal-award animation on a sprite panel and reports whether the user accepts the
 * medal. youCanDo adds the background and starts a chain of delayed ActionHandler messages. Each
 * message sends its step back through queueEvent, which adds the light, star and medal sprites,
 * spells out a caption in stages, and finally adds the medal caption and two buttons. A button
 * click posts message 100, which calls MedalAcceptListener with mMedalType. mMedalType indexes
 * medalNames, medalColors and the medal sprite choice, so it is set through setMedalType.
 */
package calbelia.mafamily.medalaward;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.calbelia.love.R;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;

public class MedalPanelContainer extends ControlPanelView2D
{
	private CongratulationSprite congratulationSprite ;
	private CongratulationSprite medalCaptionSprite ;
	
	private ButtonSprite buttonYes ;
	private ButtonSprite buttonNo ;
	
	private MedalPanelBkgnd mBkgnd ;
	private MedalLightSprite medalLightSprite ;
	private MedalStarSprite medalStarSprite ;
	private GameSprite medalSprite ;

	private ActionHandler mHandler ;
	
	private MedalAcceptListener mAcceptListener = null ;

	/**
	 * medalNames and medalColors are parallel arrays read at index mMedalType, and both have five
	 * entries to match the 0..4 range that setMedalType enforces.
	 */
	private String[] medalNames = new String[] {"铜", "银", "金", "人脉王", "幸福之家"} ;
	private int[] medalColors = new int[] {
		Color.argb(0xFF, 0xC5, 0x9A, 0x6C),
		Color.argb(0xFF, 0xC7, 0xC6, 0xC5),
		Color.argb(0xFF, 0xFF, 0xCC, 0x00),
		Color.argb(0xFF, 0xE3, 0x3B, 0x79),
		Color.argb(0xFF, 0x9B, 0xBB, 0x1B)
	} ;
	
	/**
	 * The value 0 takes the default branch in showMedalLight_x and index 0 in both arrays.
	 */
	private int mMedalType = 0 ; 
	
	public MedalPanelContainer(Context context)
	{
		super(context);
	}

	public MedalPanelContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void doSubInit()
	{
		super.doSubInit();
		
	    // showMedal and onSpriteClick both use mHandler without a null check, so they rely on
	    // doSubInit having run first.
	    mHandler = new ActionHandler(this) ;
	}

	private int iSndDesc5 ;
	private int iCurrentStream ;
	/**
	 * The previous stream is stopped before the new one starts, so sounds played through this
	 * method never overlap.
	 */
	private void playsound(int idSnd) 
	{
		stopSound(iCurrentStream) ;
		iCurrentStream = playSound(idSnd, false, 1) ;
	}
	
	@Override
	public void initSoundPool(SoundPool aPool)
	{
		// Only this one sample is loaded here, so the load-complete callback plays it without
		// checking sampleId or status.
		iSndDesc5 = m_SoundPool.load(FS.getInstance(), R.raw.welcomedesc5, 1) ;
	}

	@Override
	public void onSoundPoolLoadComplete(int sampleId, int status) 
	{
		playsound(iSndDesc5) ;
	}
	
	public void setOnMedalAcceptListener(MedalAcceptListener aListener)
	{
		mAcceptListener = aListener ;
	}
	
	@Override
	public void onSpriteClick(GameSprite aSprite)
	{
		// The buttons stay null until step 3 of the caption, so before then a click matches
		// neither branch. Message 100 carries 1 in arg1 for yes and 0 for no.
		if (aSprite == buttonYes)
		{
			//set yes
			mHandler
			.obtainMessage(100, 1, 0)
			.sendToTarget()
			;
		}else
		if (aSprite == buttonNo) 
		{
			// set no
			mHandler
			.obtainMessage(100, 0, 0)
			.sendToTarget()
			;
		}
	}
	
	@Override
	public void onSpriteDeleted(GameSprite aSprite) {}
		
	@Override
	public void youCanDo()
	{
		// The background covers the whole panel, from 0,0 to mWidth,mHeight, and is added before
		// the animation chain starts.
		mBkgnd = new MedalPanelBkgnd(++mGameSpriteTag, 0, 0, mWidth, mHeight, mRectCalcListener, Color.argb(0xFF, 0xFF, 0xC9, 0x82)) ;
		mBkgnd.setActionListener(spriteAction) ;
		mGameSprites.append(mBkgnd.getTag(), mBkgnd) ;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				showMedal() ;
			}
		}) ;
	}

	/**
	 * The handler keeps only a weak reference to the panel, so a message that arrives after the
	 * panel is collected is dropped. Each case hands its work back through queueEvent instead of
	 * changing sprites inside handleMessage.
	 */
	private static class ActionHandler extends Handler
	{
		private final WeakReference<MedalPanelContainer> mPanel ;
		
		public ActionHandler(MedalPanelContainer aPanel)
		{
			mPanel = new WeakReference<MedalPanelContainer>(aPanel) ;
		}
		@Override
		public void handleMessage(Message msg) 
		{
			final MedalPanelContainer panel = mPanel.get() ;
			if (panel != null)
			{
				switch (msg.what) 
				{
					case 1 :
					{
						panel.queueEvent(new Runnable() {
							@Override
							public void run()
							{
								panel.showMedal_x() ;
							}
						}) ;
						break ;
					}
					case 2 :
					{
						panel.queueEvent(new Runnable() {
							@Override
							public void run()
							{
								panel.showMedalLight_x() ;
							}
						}) ;
						break ;
					}
					case 3 :
					{
						final int step = msg.arg1 ;
						panel.queueEvent(new Runnable() {
							@Override
							public void run()
							{
								panel.showCongratulation_x(step) ;
							}
						}) ;
						break ;
					}
					case 100 :
					{
						if (panel.mAcceptListener != null)
						{
							// The listener receives the medal type as stored at the moment of the
							// click, plus true only when arg1 is 1.
							panel.mAcceptListener.onAcceptMedal(panel.mMedalType, msg.arg1 == 1) ;
						}
						break ;
					}
					default :
					{
						break ;
					}
				}
			}
		}
	}
	
	/**
	 * The chain runs: message 1 after 50 ms, message 2 after 50 ms more, then message 3 steps 0 to
	 * 3 starting 300 ms later and spaced 200 ms apart. That is about 1000 ms before the buttons
	 * appear, plus any queue delay.
	 */
	private void showMedal()
	{
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1, 0, 0), 50) ;
	}
	
	private void showMedal_x()
	{
		showMedalLight() ;
	}
	
	private void showMedalLight()
	{
		mHandler.sendMessageDelayed(mHandler.obtainMessage(2, 0, 0), 50) ;
	}

	private void showMedalLight_x()
	{
		// Positions are multiples of perW and perH. For example, the light spans 5 to 95
		// horizontally and 5 to 65 vertically, and the star sits just inside it.
		medalLightSprite = new MedalLightSprite(++mGameSpriteTag, (int) (perW * 5), (int) (perH * 5), (int) (perW * 95), (int) (perH * 65), mRectCalcListener) ;
		medalLightSprite.setActionListener(spriteAction) ;
		mGameSprites.append(medalLightSprite.getTag(), medalLightSprite) ;

		medalStarSprite = new MedalStarSprite(++mGameSpriteTag, (int) (perW * 10), (int) (perH * 10), (int) (perW * 90), (int) (perH * 60), mRectCalcListener) ;
		medalStarSprite.setActionListener(spriteAction) ;
		mGameSprites.append(medalStarSprite.getTag(), medalStarSprite) ;

		// Types 1 to 4 pick a specific medal class. Any other value, including 0, uses
		// MedalBronzeSprite. The last argument 1 selects the grow-in animation style.
		switch (mMedalType)
		{
			case 1 : 
			{
				medalSprite = new MedalSilverSprite(++mGameSpriteTag, (int) (perW * 30.5f), (int) (perH * 24), (int) (perW * 70.5f), (int) (perH * 56), mRectCalcListener, 1) ;
				break ;
			}
			case 2 : 
			{
				medalSprite = new MedalGoldSprite(++mGameSpriteTag, (int) (perW * 30.5f), (int) (perH * 24), (int) (perW * 70.5f), (int) (perH * 56), mRectCalcListener, 1) ;
				break ;
			}
			case 3 : 
			{
				medalSprite = new MedalRenSprite(++mGameSpriteTag, (int) (perW * 30.5f), (int) (perH * 24), (int) (perW * 70.5f), (int) (perH * 56), mRectCalcListener, 1) ;
				break ;
			}
			case 4 : 
			{
				medalSprite = new MedalFamilySprite(++mGameSpriteTag, (int) (perW * 30.5f), (int) (perH * 24), (int) (perW * 70.5f), (int) (perH * 56), mRectCalcListener, 1) ;
				break ;
			}
			default :
			{
				medalSprite = new MedalBronzeSprite(++mGameSpriteTag, (int) (perW * 30.5f), (int) (perH * 24), (int) (perW * 70.5f), (int) (perH * 56), mRectCalcListener, 1) ;
				break ;
			}
		}
		medalSprite.setActionListener(spriteAction) ;
		mGameSprites.append(medalSprite.getTag(), medalSprite) ;

		showCongratulation() ;
	}
	
	private void showCongratulation()
	{
		mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 0, 0), 300) ;
	}
	/**
	 * Steps 0 to 2 create the caption sprite and then lengthen its text. Step 1 and step 2 rely on
	 * step 0 having created congratulationSprite. Step 3 adds the medal caption and the buttons.
	 */
	private void showCongratulation_x(int iStep)
	{
		if (iStep == 0)
		{
			congratulationSprite = new CongratulationSprite(
				++mGameSpriteTag, 
				(int) (perW * 30), 
				(int) (perH * 63), 
				(int) (perW * 70), 
				(int) (perH * 75), 
				mRectCalcListener,
				new String[] {"恭"},
				new float[] {30.0f},
				new int[] {Color.argb(0xFF, 0xFF, 0x4E, 0x00)}, 
				0
			) ;
			congratulationSprite.setActionListener(spriteAction) ;
			mGameSprites.append(congratulationSprite.getTag(), congratulationSprite) ;	
		}else
		if (iStep == 1)
		{
			congratulationSprite.setCaption(
				new String[] {"恭喜"},
				new float[] {30.0f},
				new int[] {Color.argb(0xFF, 0xFF, 0x4E, 0x00)}, 
				0
			) ;
		}else
		if (iStep == 2)
		{
			congratulationSprite.setCaption(
				new String[] {"恭喜您!"},
				new float[] {30.0f},
				new int[] {Color.argb(0xFF, 0xFF, 0x4E, 0x00)}, 
				0
			) ;
		}else
		if (iStep == 3)
		{
			showCongratulation_xx() ;
		}
		
		// After step 3 the counter reaches 4, so no further message is sent and the chain ends.
		++iStep ;
		if (iStep < 4)
		{
			mHandler.sendMessageDelayed(mHandler.obtainMessage(3, iStep, 0), 200) ;
		}
		
	}

	/**
	 * Out-of-range values are clamped rather than rejected. For example, 7 becomes 4 and -2
	 * becomes 0, which keeps array indexing in bounds.
	 */
	public void setMedalType(int aMedalType)
	{
		mMedalType = aMedalType ;
		if (mMedalType < 0)
		{
			mMedalType = 0 ;
		}else
		if (mMedalType > 4)
		{
			mMedalType = 4 ;
		}
	}
	
	public int getMedalType()
	{
		return mMedalType ;
	}
	
	private void showCongratulation_xx()
	{
		// This caption uses three runs of text. The middle run takes its text and color from the
		// arrays at mMedalType and is drawn at a larger size, 24 against 20.
		medalCaptionSprite = new CongratulationSprite(
				++mGameSpriteTag, 
				(int) (perW * 20), 
				(int) (perH * 70), 
				(int) (perW * 80), 
				(int) (perH * 80), 
				mRectCalcListener,
				new String[] {"获得", medalNames[mMedalType], "勋章"},
				new float[] {20.0f, 24.0f, 20.0f},
				new int[] {Color.argb(0xFF, 0x4F, 0x3C, 0x18), medalColors[mMedalType], Color.argb(0xFF, 0x4F, 0x3C, 0x18)}, 
				0
			) ;
		medalCaptionSprite.setActionListener(spriteAction) ;
		mGameSprites.append(medalCaptionSprite.getTag(), medalCaptionSprite) ;	

		buttonYes = new ButtonSprite(++mGameSpriteTag, (int) (perW * 35), (int) (perH * 85), (int) (perW * 65), (int) (perH * 93), mRectCalcListener, "去领取", 16.0f, Color.argb(0xFF, 0xFF, 0xFF, 0xFF), Color.argb(0xFF, 0xFF, 0x4E, 0x00)) ;
		buttonYes.setActionListener(spriteAction) ;
		mGameSprites.append(buttonYes.getTag(), buttonYes) ;

		// The decline button sits small in the top-left corner, at 2..20 by 2..7. The accept
		// button is centered lower down, at 35..65 by 85..93.
		buttonNo = new ButtonSprite(++mGameSpriteTag, (int) (perW * 2), (int) (perH * 2), (int) (perW * 20), (int) (perH * 7), mRectCalcListener, "不,谢谢", 14.0f, Color.argb(0xFF, 0xFF, 0xFF, 0xFF), Color.argb(0xFF, 0x7C, 0x71, 0x3E)) ;
		buttonNo.setActionListener(spriteAction) ;
		mGameSprites.append(buttonNo.getTag(), buttonNo) ;
	}
	
	/**
	 * accept is true for the yes button and false for the no button.
	 */
	public interface MedalAcceptListener
	{
		public void onAcceptMedal(int medalType, boolean accept) ;
	}

}
