/*
 * Converts between dp and px using the display density, and reads the default display's pixel
 * size. The conversions round by adding 0.5 before truncating to int. If reading the density
 * throws for any reason, they return the input truncated, as if the density were 1. The size
 * getters return 0 when no WindowManager is available.
 */
package com.torvitor.gardaza.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * App工具
*/
public class AppUtils {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context ctx, float dpValue) {
		final float scale;
		try {
		    scale = ctx.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
		    return (int) dpValue;
        }
		// Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context ctx, float pxValue) {
		final float scale;
		try {
		    scale = ctx.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
		    return (int) pxValue;
        }
		// Example: 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, so 33 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getPhoneWidthPixels(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// A null service leaves the fresh DisplayMetrics untouched, so its width of 0 is returned.
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
		}
		return outMetrics.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getPhoneHeightPixels(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
		}
		return outMetrics.heightPixels;
	}

}
