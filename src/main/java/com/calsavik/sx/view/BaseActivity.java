/*
 * Base activity that, once the subclass has set its layout, runs four setup hooks in a fixed
 * order: initControl finds views, initView fills them, initData starts loading and setListener
 * wires handlers. It also provides a shared title bar setter and static helpers for finishing and
 * starting activities.
 */
package com.calsavik.sx.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.Utils;

/**
 * Activity 基类：子类先 setContentView，再调用 super.onCreate
 */
public abstract class BaseActivity extends Activity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks so subclasses can use context from initControl onward.
		context = this;
		// Hooks run in this order, so views found in initControl are available to every later
		// step.
		initControl();
		initView();
		initData();
		setListener();
	}

	/** 初始化控件 */
	protected abstract void initControl();

	/** 初始化控件中的内容 */
	protected abstract void initView();

	/** 处理业务 */
	protected abstract void initData();

	/** 设置监听器 */
	protected abstract void setListener();

	/**
	 * 设置标题栏
	 */
	protected void changeTitle(String leftText, boolean showLeftText, boolean showBack, String title,
			boolean showRightImage, String rightText, boolean showRightText) {
		// Requires the layout to include all five title bar ids; any missing id makes findViewById
		// return null and the call throw.
		TextView left = (TextView) findViewById(R.id.title_txt_left);
		left.setText(leftText);
		left.setVisibility(showLeftText ? View.VISIBLE : View.GONE);
		((ImageView) findViewById(R.id.title_img_back)).setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
		((TextView) findViewById(R.id.title_txt_title)).setText(title);
		((ImageView) findViewById(R.id.title_img_right)).setVisibility(showRightImage ? View.VISIBLE : View.GONE);
		TextView right = (TextView) findViewById(R.id.title_txt_right);
		right.setText(rightText);
		right.setVisibility(showRightText ? View.VISIBLE : View.GONE);
	}

	/**
	 * Static wrappers let inner callbacks call finish(X.this) and start_Activity(X.this, …) with
	 * an explicit activity.
	 */
	public static void finish(Activity activity) {
		activity.finish();
	}

	public static void start_Activity(Activity activity, Class<?> cls) {
		Utils.start_Activity(activity, cls);
	}
}
