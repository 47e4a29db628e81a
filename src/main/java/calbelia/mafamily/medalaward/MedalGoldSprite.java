/*
 * Draws the medal_gold drawable fitted to the sprite's bounds, and with style 1 grows it from the
 * bottom-right corner over its first ten draws. All instances share one decoded bitmap held by a
 * static soft reference. getBitmap loads it when needed, and it is recycled when the live-instance
 * count returns to zero. The count rises in the constructor and falls in onDelete or onFree; only
 * onDelete notifies the action listener.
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

public class MedalGoldSprite extends GameSprite
{
    /**
     * Soft reference that the system may clear under memory pressure, after which getBitmap
     * decodes the resource again.
     */
    private static SoftReference<Bitmap> gMedalBitmap;
    /**
     * Instances built but not yet deleted or freed. Reaching zero recycles the shared bitmap.
     */
    private static int iInstances = 0;
    private Paint pt = new Paint();
    private Rect rc = new Rect();
    private int mCurrentState = 0;
    private int mAnimateStyle = 0;

    public MedalGoldSprite(int aTag, int l, int t, int r, int b, IGameSpriteRectCalcListener aRectCalcListener, int animateStyle)
    {
        super(aTag, l, t, r, b, aRectCalcListener);
        mAnimateStyle = animateStyle;
        iInstances++;
    }
    
    @Override
    public void Draw(Canvas c, Rect rect)
    {
        // Skips drawing when the dirty region does not overlap the sprite.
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

                    // m counts 1..10 with each draw. The box grows from the fixed bottom-right
                    // corner by a tenth of width and height per step. Example: with 50x50 bounds,
                    // pw=ph=5; the fifth draw has m=5 and covers (r-25,b-25,r,b), the lower-right
                    // quarter.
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
                        // Maps the whole bitmap onto the box by scaling, then translating to its
                        // top-left; the clip limits drawing to the box.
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
                // Other styles come here directly. Style 1 falls through here after its tenth draw
                // and draws the full bounds from then on.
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
            // Requests another redraw after every overlapping draw; the animation only steps when
            // Draw runs.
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
        Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.medal_gold);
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
        // A null means the reference was cleared or decoding failed, so one more decode is
        // attempted.
        Bitmap bitmap = gMedalBitmap.get();
        if(bitmap == null)
        {
            loadBitmap();
            bitmap = gMedalBitmap.get();
        }
        if(bitmap != null)
        {
            // A recycled bitmap is unloaded and fetched again recursively. The fresh decode is not
            // recycled, so the recursion ends there.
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
        // Reset to 0 so that extra deletes cannot leave the count negative.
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
		// Same cleanup as onDelete, without the listener call.
		rcsNeedRedraw.clear();
		-- iInstances;
        if(iInstances <= 0)
        {
            unloadBitmap();
            iInstances = 0;
        }
	}
}
