/*
 * Converts density-independent pixels to device pixels and reads the display width from the
 * resource metrics.
 */
package com.calsavik.sx.apputils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class DensityUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 15 dp gives
		// 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
