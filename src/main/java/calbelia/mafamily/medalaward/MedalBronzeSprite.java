/*
 * Draws the medal_bronze drawable scaled into the sprite's bounds, and with style 1 it grows out
 * of the bottom-right corner over its first ten draws. The decoded bitmap is shared by all
 * instances through a static soft reference. getBitmap loads it lazily, and it is recycled when
 * the instance count reaches zero. Each instance raises the count when built and lowers it in
 * onDelete or onFree; onDelete also reports to the action listener.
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

public class MedalBronzeSprite extends GameSprite
{
    /**
     * A soft reference, so the system may clear it under memory pressure; getBitmap then decodes
     * the resource again.
     */
    private static SoftReference<Bitmap> gMedalBitmap;
    /**
     * Counts instances built but not yet deleted or freed. At zero, the shared bitmap is recycled.
     */
    private static int iInstances = 0;
    private Paint pt = new Paint();
    private Rect rc = new Rect();
    private int mCurrentState = 0;
    private int mAnimateStyle = 0;

    public MedalBronzeSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener, int animateStyle)
    {
        super(aTag, l, t, r, b, aRectCalcListener);
        mAnimateStyle = animateStyle;
        iInstances++;
    }
    
    @Override
    public void Draw(Canvas c, Rect rect)
    {
        // Draws only when the dirty region passed in overlaps the sprite.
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

                    // m runs 1..10 with the draw count. The box keeps its bottom-right corner
                    // while left and top move out a tenth of the size per step. Example: with
                    // 200x100 bounds, the first draw gives pw=20, ph=10, m=1 and box
                    // (r-20,b-10,r,b); the tenth draw has m=10 and fills the bounds.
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
                        // Scales the whole bitmap to the box size, then moves it to the box
                        // corner. The clip keeps it inside the box.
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
                // Style 1 falls through to here once mCurrentState reaches 10, as does every other
                // style, drawing the full bounds each time.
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
            // Asks for a redraw after each overlapping draw. mCurrentState only advances on draws,
            // so the growth needs repeated frames.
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
        Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.medal_bronze);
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
        // A null here means the reference was cleared or decoding failed, so one more decode is
        // tried.
        Bitmap bitmap = gMedalBitmap.get();
        if(bitmap == null)
        {
            loadBitmap();
            bitmap = gMedalBitmap.get();
        }
        if(bitmap != null)
        {
            // A recycled bitmap is dropped and getBitmap runs again. The fresh decode is not
            // recycled, so the recursion stops after one level.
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
        // Resetting to 0 keeps extra deletes from driving the count negative, so a later
        // constructor starts again from 1.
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
		// Same release as onDelete, but without notifying the action listener.
		rcsNeedRedraw.clear();
		-- iInstances;
        if(iInstances <= 0)
        {
            unloadBitmap();
            iInstances = 0;
        }
	}
}
