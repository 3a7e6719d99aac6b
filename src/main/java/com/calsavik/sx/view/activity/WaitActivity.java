/*
 * Order waiting screen that shows the repair shop name and phone from the RName and RPhone extras,
 * with a button to cancel the order. Cancelling opens a confirmation dialog whose buttons route
 * back to this activity's onClick. Confirming posts the ONumber extra with status 9 and, on a code
 * 1 reply, returns to the order list. The title back control and the back key both also lead to
 * the order list.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.Result;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

public class WaitActivity extends BaseActivity implements View.OnClickListener{
	private TextView wait_tv_repairshopname;
	private TextView wait_tv_phone;
	private Button wait_btn_canncel;
	private LoadingDialog dialog;
	private CommonCustomDialog ccd;
	private ImageView title_img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wait);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initControl() {
		wait_tv_repairshopname =(TextView) findViewById(R.id.wait_tv_repairshopname);
		wait_tv_phone=(TextView) findViewById(R.id.wait_tv_phone);
		wait_btn_canncel=(Button) findViewById(R.id.wait_btn_canncel);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {
		changeTitle("", false, true, "等待服务", false, "", false);
	}

	@Override
	protected void initData() {
		// If reading the extras throws, both labels are blanked instead.
		try {
			wait_tv_repairshopname.setText(getIntent().getStringExtra("RName"));
		   	wait_tv_phone.setText("电话："+getIntent().getStringExtra("RPhone"));
		} catch (Exception e) {
			wait_tv_repairshopname.setText("");
			wait_tv_phone.setText("");
		}
	}

	@Override
	protected void setListener() {
		wait_btn_canncel.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Also receives the confirmation dialog's button clicks, told apart by the ids btnLeft
		// (dismiss only) and btnRight (dismiss, then cancel the order).
		switch (v.getId()) {
		case R.id.wait_btn_canncel:
			dialog();
			break;
		case R.id.title_img_back:
			start_Activity(this,MyOrderActivity.class);
			finish(this);
			break;
		case R.id.btnLeft:
			ccd.dismiss();
			break;
		case R.id.btnRight:
			ccd.dismiss();
			setOrderService();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed and, like the title back control, opens the order list before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			start_Activity(this,MyOrderActivity.class);
			finish(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Shown from the request's onStart; onSuccess and onFailure both dismiss it and rely on
	 * onStart having created it.
	 */
	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@SuppressLint("ResourceAsColor")
	private void dialog() {
		ccd = new CommonCustomDialog(this);
		ccd.setDialogTitle("确认取消订单？");
		ccd.hideDialogContent();
		ccd.setDialogTitleBacColor(R.color.white);
		ccd.setTitleInCenter();
		ccd.setLeftBtnListener(this);
		ccd.setRightBtnListener(this);
		ccd.show();
	}
	/**
	 * Posts the order number from the ONumber extra with NowStatus 9 to action 10016. On code 1
	 * the server message is shown and the order list opened; any other non-null reply only shows
	 * its message.
	 */
	private void setOrderService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ONumber", getIntent().getStringExtra("ONumber"));
		params.addBodyParameter("NowStatus", "9");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10016",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						loading();
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						// Dismissed before parsing so the loading dialog closes whatever the reply
						// holds.
						dialog.dismiss();
						String str = responseInfo.result;
						Gson gson = new Gson();
						Result result = Utils.fromJson(getApplicationContext(), gson, str, Result.class);
						if (result != null && result.getCode()==1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							start_Activity(WaitActivity.this, MyOrderActivity.class);
							finish(WaitActivity.this);
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(),result.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.networkerr));
					}
				});
	}
}
