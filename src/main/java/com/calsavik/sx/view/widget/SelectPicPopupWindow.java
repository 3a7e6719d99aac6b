/*
 * Full-width popup with take-photo, pick-photo and cancel buttons. Cancel closes it. Both photo
 * buttons report to the single listener from the caller, which tells them apart by view id.
 */
package com.calsavik.sx.view.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.calsavik.sx.R;

/**
 * 选择图片弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_popup_selectpic, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		// Nothing here closes the popup after a photo button, so the caller's listener must call
		// dismiss itself.
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View、宽、高
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可点击，点外面消失
		this.setFocusable(true);
		// A background drawable lets the popup close on outside taps, and the zero ARGB value
		// makes that background fully transparent.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 弹出动画
		this.setAnimationStyle(R.style.PopupAnimation);
	}
}
