/*
 * Draws the medal_family drawable stretched over the sprite's bounds, and with style 1 grows it
 * from the bottom-right corner during its first ten draws. One decoded bitmap is shared by every
 * instance through a static soft reference. getBitmap decodes it on demand, and it is recycled
 * once the instance count drops to zero. Constructors raise that count, onDelete and onFree lower
 * it, and only onDelete tells the action listener.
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

public class MedalFamilySprite extends GameSprite
{
    /**
     * Soft, so it may be cleared when memory runs low; getBitmap then decodes the resource again.
     */
    private static SoftReference<Bitmap> gMedalBitmap;
    /**
     * Number of instances not yet deleted or freed. When it reaches zero, the shared bitmap is
     * recycled.
     */
    private static int iInstances = 0;
    private Paint pt = new Paint();
    private Rect rc = new Rect();
    private int mCurrentState = 0;
    private int mAnimateStyle = 0;

    public MedalFamilySprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener, int animateStyle)
    {
        super(aTag, l, t, r, b, aRectCalcListener);
        mAnimateStyle = animateStyle;
        iInstances++;
    }
    
    @Override
    public void Draw(Canvas c, Rect rect)
    {
        // Nothing is drawn unless the requested dirty region overlaps the sprite.
        if(isIntersects(rect))
        {
            int l = left;
            int t = top;
            int r = right;
            int b = bottom;
            switch(mAnimateStyle)
            {
                // grow from the bottom-right corner over the first 10 frames
                case 1: if(mCurrentState < 10)
                        {
                    float pw, ph;
                    int m;

                    // m goes 1..10 as draws accumulate. Left and top move outward from the fixed
                    // bottom-right corner by a tenth per step. Example: with 100x60 bounds, pw=10
                    // and ph=6; the third draw has m=3 and draws box (r-30,b-18,r,b).
                    m = mCurrentState % 10;
                    m++;

                    pw = (right - left) / 10f;
                    ph = (bottom - top) / 10f;
                    l = (int)(r - m * pw);
                    t = (int)(b - m * ph);
                    mCurrentState++;
                    rc.set(l, t, r, b);
                    Bitmap bmp =  getSpriteBitmap();
                    if(bmp != null)
                    {
                        Matrix matrix = new Matrix();
                        // Stretches the full bitmap to the box size, then translates it to the
                        // box; the clip confines it to the box.
                        float scaleWidth = ((float) (r - l))/ bmp.getWidth();
                        float scaleHeight = ((float) (b - t)) / bmp.getHeight();
                        matrix.postScale(scaleWidth, scaleHeight);
                        matrix.postTranslate(l, t);
                            
                        c.save();
                        c.clipRect(rc);
                        c.drawBitmap(bmp, matrix, null);
                        c.restore();
                    }
                    break;
                }
                // Reached by any other style, and by style 1 after ten draws, since the if then
                // fails and control falls through.
                default:
                        rc.set(l, t, r, b);
                        Bitmap bmp = getSpriteBitmap();
                        if(bmp != null)
                        {
                            Matrix matrix = new Matrix();
                            float scaleWidth = ((float) (r - l))/ bmp.getWidth();
                            float scaleHeight = ((float) (b - t)) / bmp.getHeight();
                            matrix.postScale(scaleWidth, scaleHeight);
                            matrix.postTranslate(l, t);
                            
                            c.save();
                            c.clipRect(rc);
                            c.drawBitmap(bmp, matrix, null);
                            c.restore();
                        }
                    break;
            }
            // Each overlapping draw requests another redraw. The grow step only advances when Draw
            // runs.
            needRedraw();
        }
    }
    
    @Override
    public boolean dontPerformClick()
    {
        return false;
    }

    @Override
    public boolean PerformTouchDown()
    {
        return false;
    }

    @Override
    public boolean PerformTouchUp()
    {
        return false;
    }
    
    private static void loadBitmap()
    {
        Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.medal_family);
        gMedalBitmap = new SoftReference<Bitmap>(bmp);
    }
    
    private static void unloadBitmap()
    {
        if(gMedalBitmap != null)
        {
            Bitmap bitmap = gMedalBitmap.get();
            if(bitmap != null)
            {
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            gMedalBitmap.clear();
            gMedalBitmap = null;
        }
    }
    
    private static Bitmap getBitmap()
    {
        if(gMedalBitmap == null)
        {
            loadBitmap();
        }
        // Null means the reference was cleared or the decode failed, so the resource is decoded
        // once more.
        Bitmap bitmap = gMedalBitmap.get();
        if(bitmap == null)
        {
            loadBitmap();
            bitmap = gMedalBitmap.get();
        }
        if(bitmap != null)
        {
            // A recycled bitmap is discarded and loaded anew by a recursive call. The new decode
            // is not recycled, so it returns at once.
            if(bitmap.isRecycled())
            {
                unloadBitmap();
                bitmap = getBitmap();
            }
        }
        return bitmap;
    }
    
    @Override
    public Bitmap getSpriteBitmap(){
        return getBitmap();
    }
    
    @Override
    public boolean isTransparent(){
        return false;
    }

    @Override
    public void onDelete() {
    	rcsNeedRedraw.clear();
        // Clamping back to 0 stops repeated deletes from leaving a negative count.
        -- iInstances;
        if(iInstances <= 0)
        {
            unloadBitmap();
            iInstances = 0;
        }
        if(mActionListener != null){
        	mActionListener.onDeleted(this);
        }
    }

	@Override
	public void onFree() {
		// Releases like onDelete, but sends no deletion to the listener.
		rcsNeedRedraw.clear();
		-- iInstances;
        if(iInstances <= 0)
        {
            unloadBitmap();
            iInstances = 0;
        }
	}
}
