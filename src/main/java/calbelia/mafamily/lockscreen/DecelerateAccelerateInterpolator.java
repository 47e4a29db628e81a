/*
 * Maps progress fast-slow-fast: 0, 0.5 and 1 stay fixed, with slope π/2 at the ends and π/4
 * midway.
 */
package calbelia.mafamily.lockscreen;

import android.view.animation.Interpolator;

/**插补器
 * 
 *
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

	//从左侧飞到右侧的动画函数
	//y = tan[(2x-1)/4*π]/2+0.5
	public float getInterpolation(float x) {
		return (float) ( Math.tan((2*x-1)/4*Math.PI)/2+0.5);
	}  

}
