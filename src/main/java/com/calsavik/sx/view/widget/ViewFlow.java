/*
 * A FrameLayout subclass with only the two standard constructors; it declares ViewSwitchListener,
 * whose onSwitched receives the view and the position that was switched to.
 */
package com.calsavik.sx.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 滑动切换的视图容器，切换时通过ViewSwitchListener回调
 */
public class ViewFlow extends FrameLayout {

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 视图切换监听
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view 切换到的视图
		 * @param position 切换到的位置
		 */
		void onSwitched(View view, int position);
	}
}
