/*
 * Title-less dialog that shows the loading layout; callers make it non-cancelable and dismiss it
 * themselves.
 */
package com.calsavik.sx.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.calsavik.sx.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dialog_loading);
	}
}
