/*
 * Draws the medal_ren bitmap scaled into the sprite's rectangle, with an optional grow-in
 * animation. All instances share one static bitmap held by a SoftReference and counted by
 * iInstances. getBitmap reloads the bitmap lazily whenever it is missing, cleared or recycled.
 * onDelete and onFree decrement the count, and the last one recycles the bitmap. With style 1, the
 * first ten Draw calls grow the image from the bottom-right corner. After that, the code falls
 * through to the full-size draw.
 */
package calbelia.mafamily.medalaward;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calbelia.love.R;

import java.lang.ref.SoftReference;

import calbelia.mafamily.act.main.FS;

public class MedalRenSprite extends GameSprite
{
	/**
	 * This bitmap is shared by every instance of the class. iInstances tracks the live instances
	 * so the bitmap is recycled only when the count reaches zero.
	 */
	private static SoftReference<Bitmap> gMedalBitmap ;
	private static int iInstances = 0 ;
	
	private Paint pt = new Paint() ;
	private Rect rc = new Rect() ;
	private int mCurrentState = 0 ;
	private int mAnimateStyle = 0 ;
	public MedalRenSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener, int animateStyle)
	{
		super(aTag, l, t, r, b, aRectCalcListener);

		mAnimateStyle = animateStyle ;
		iInstances ++ ;
	}

	@Override
	public boolean isTransparent()
	{
		return false ;
	}

	@Override
	public void Draw(Canvas c, Rect rect)
	{
		if (isIntersects(rect))
		{
			int l = left ;
			int t = top ;
			int r = right ; 
			int b = bottom ;
			switch (mAnimateStyle)
			{
				case 1 :
				{
					// Frame m, from 1 to 10, covers m tenths of the size. For example, with a
					// 100×80 rect the first frame is 10×8 at the bottom-right, and the tenth frame
					// is full size. Once mCurrentState reaches 10, there is no break, so control
					// falls into default.
					if (mCurrentState < 10)
					{
						int m = mCurrentState % 10 ;
						++m ;
						float pw = (right - left) / 10.0f ;
						float ph = (bottom - top) / 10.0f ;
						l = (int) (r - (m * pw)) ;
						t = (int) (b - (m * ph)) ;
						
						++mCurrentState ;
						
						rc.set(l, t, r, b) ;
						Bitmap bmp = getSpriteBitmap() ;
						if (bmp != null)
						{
							Matrix matrix = new Matrix() ;
							// The whole bitmap is scaled into the current rect rather than
							// cropped, so the image shrinks to fit during the grow-in.
							float scaleWidth = ((float) (r - l)) / bmp.getWidth() ;
							float scaleHeight = ((float) (b - t)) / bmp.getHeight() ;
							matrix.postScale(scaleWidth, scaleHeight) ;
							matrix.postTranslate(l, t) ;
							c.save() ;
							c.clipRect(rc) ;
							c.drawBitmap(bmp, matrix, null) ;
							c.restore() ;
						}
						
						break ;
					}
				}
				default :
				{
					rc.set(l, t, r, b) ;
					Bitmap bmp = getSpriteBitmap() ;
					if (bmp != null)
					{
						Matrix matrix = new Matrix() ;
						float scaleWidth = ((float) (r - l)) / bmp.getWidth() ;
						float scaleHeight = ((float) (b - t)) / bmp.getHeight() ;
						matrix.postScale(scaleWidth, scaleHeight) ;
						matrix.postTranslate(l, t) ;
						c.save() ;
						c.clipRect(rc) ;
						c.drawBitmap(bmp, matrix, null) ;
						c.restore() ;
					}
					break ;
				}
			}
			// needRedraw is called after every draw that intersects, not only during the
			// animation.
			needRedraw() ;
		}
	}

	private static void loadBitmap()
	{
		Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.medal_ren) ;
		gMedalBitmap = new SoftReference<Bitmap>(bmp) ;
	}
	private static void unloadBitmap()
	{
		if (gMedalBitmap != null)
		{
			Bitmap bitmap = gMedalBitmap.get() ;
			if (bitmap != null && (! bitmap.isRecycled()))
			{
				bitmap.recycle() ;
			}
			gMedalBitmap.clear() ;
			gMedalBitmap = null ;
		}
	}
	/**
	 * If the soft reference was cleared, the bitmap is decoded again. If it was recycled, the
	 * reference is dropped and the method calls itself once more to reload it.
	 */
	private static Bitmap getBitmap()
	{
		if (gMedalBitmap == null)
		{
			loadBitmap() ;
		}
		Bitmap bitmap = gMedalBitmap.get() ;
		if (bitmap == null)
		{
			loadBitmap() ;
			bitmap = gMedalBitmap.get() ;
		}
		if (bitmap != null && bitmap.isRecycled())
		{
			unloadBitmap() ;
			bitmap = getBitmap() ;
		}
		return bitmap ;
	}

	@Override
	public Bitmap getSpriteBitmap()
	{
		return getBitmap() ;
	}

	@Override
	public void onDelete()
	{
		rcsNeedRedraw.clear() ;
		iInstances -- ;
		// The count is reset to 0 so that extra onDelete or onFree calls cannot drive it negative.
		if (iInstances <= 0)
		{
			unloadBitmap() ;
			iInstances = 0 ;
		}
		if (mActionListener != null)
		{
			mActionListener.onDeleted(this) ;
		}
	}

	/**
	 * This does the same cleanup as onDelete but does not notify the action listener.
	 */
	@Override
	public void onFree()
	{
		rcsNeedRedraw.clear() ;
		iInstances -- ;
		if (iInstances <= 0)
		{
			unloadBitmap() ;
			iInstances = 0 ;
		}
	}

	@Override
	public boolean PerformTouchDown()
	{
		return false ;
	}

	@Override
	public boolean PerformTouchUp()
	{
		return false ;
	}

	@Override
	public boolean dontPerformClick()
	{
		return false ;
	}
}
