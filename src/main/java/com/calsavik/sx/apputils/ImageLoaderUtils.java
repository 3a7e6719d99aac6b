/*
 * Sets up the Universal Image Loader singleton with default display options that cache in memory
 * and on disk and decode as RGB_565. Callers can get the loader from initImageLoader, which
 * configures it only on its first call. initOptions and initListener also build options and a
 * no-op listener for individual requests.
 */
package com.calsavik.sx.apputils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageLoaderUtils {

	/**
	 * 初始化并返回 ImageLoader
	 */
	public static ImageLoader initImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// Configuring the singleton a second time is skipped, so later calls with another context
		// reuse the first configuration.
		if (!loader.isInited()) {
			// The application context is used so the loader does not hold on to an activity.
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(initOptions()).build());
		}
		return loader;
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four, at the cost of the alpha channel.
	 */
	public static DisplayImageOptions initOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * A fresh listener whose callbacks all do nothing; callers override the ones they need.
	 */
	public static ImageLoadingListener initListener() {
		return new SimpleImageLoadingListener();
	}
}
