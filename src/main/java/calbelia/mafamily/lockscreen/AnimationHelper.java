/*
 * Builds the fill-after translate animations used by the bubble views, with the custom
 * fast-slow-fast interpolator and a duration that grows with the distance travelled.
 */
package calbelia.mafamily.lockscreen;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
   public static Animation createTranslateAnim(Context mContext,int fromX,int toX){
		TranslateAnimation tlAnim = new TranslateAnimation(fromX, toX,0, 0);
	    // Duration is the distance over screen width times 4000 ms. On a 1080 px screen, 1080 to
	    // -1080 gives 2160/1080*4000 = 8000 ms, and equal ends give 0.
	    long duration = (long) (1f* Math.abs(toX - fromX)/ScreenUtils.getScreenW(mContext)*4000);//根据移动距离的比率来调整动画时间
		tlAnim.setDuration(duration);
		tlAnim.setInterpolator(new DecelerateAccelerateInterpolator());
		tlAnim.setFillAfter(true);
		return tlAnim;
	}
   public static Animation createVerticalTranslateAnim(Context mContext,int fromY,int toY){
		TranslateAnimation tlAnim = new TranslateAnimation(0,0, fromY, toY);
	    long duration = (long) (1f* Math.abs(toY - fromY)/ScreenUtils.getScreenW(mContext)*4000);//根据移动距离的比率来调整动画时间
		tlAnim.setDuration(duration);
		tlAnim.setInterpolator(new DecelerateAccelerateInterpolator());
		tlAnim.setFillAfter(true);
		return tlAnim;
	}
}
