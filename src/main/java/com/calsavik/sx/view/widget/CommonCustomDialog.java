/*
 * Title-less prompt dialog with a title line, a content line and two buttons. The constructor
 * builds it from its layout, and small setters adjust it before it is shown.
 */
package com.calsavik.sx.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calsavik.sx.R;

/**
 * 通用提示对话框：标题、内容、左右两个按钮
 */
public class CommonCustomDialog extends Dialog {

	private TextView dialog_tv_title;// 标题
	private TextView dialog_tv_content;// 内容
	private Button btnLeft;// 左边按钮
	private Button btnRight;// 右边按钮

	public CommonCustomDialog(Context context) {
		super(context);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_common);
		dialog_tv_title = (TextView) findViewById(R.id.dialog_tv_title);
		dialog_tv_content = (TextView) findViewById(R.id.dialog_tv_content);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
	}

	/**
	 * 设置标题
	 */
	public void setDialogTitle(String title) {
		dialog_tv_title.setText(title);
	}

	/**
	 * 隐藏内容
	 */
	public void hideDialogContent() {
		dialog_tv_content.setVisibility(View.GONE);
	}

	/**
	 * 设置标题背景色
	 * @param colorRes 颜色资源ID
	 */
	public void setDialogTitleBacColor(int colorRes) {
		dialog_tv_title.setBackgroundResource(colorRes);
	}

	/**
	 * 标题居中
	 */
	public void setTitleInCenter() {
		dialog_tv_title.setGravity(Gravity.CENTER);
	}

	/**
	 * 左边按钮监听（点击时传入的是按钮本身，ID为btnLeft）
	 */
	public void setLeftBtnListener(View.OnClickListener listener) {
		// Only the given listener is attached here, so closing the dialog after a click is up to
		// that listener; the same holds for the right button.
		btnLeft.setOnClickListener(listener);
	}

	/**
	 * 右边按钮监听（点击时传入的是按钮本身，ID为btnRight）
	 */
	public void setRightBtnListener(View.OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}
}
