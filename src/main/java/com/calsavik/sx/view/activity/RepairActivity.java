/*
 * Shows the repair records for one order and lets the user pay the repair shop. repairService
 * posts the order number from the "ONumber" extra, keeps the parsed list in rList, then sends a
 * key-1 message so the handler binds it to the ListView through RepairAdapter. The "CanPay" extra
 * picks which panels show. The pay button swaps the button row for a payment panel, and confirming
 * calls setOrderService, which posts the typed amount and, on result code 1, returns to
 * MyOrderActivity. The back key first closes an open payment panel, and only then leaves.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.RepairAdapter;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.RepairInfo;
import com.calsavik.sx.vo.Result;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 维修记录表
 * 
 */
public class RepairActivity extends BaseActivity implements View.OnClickListener {

	private ListView repair_lv_list;
	private Button repair_btn_olpay;
	private Button repair_btn_onpay;
	private ImageView title_img_back;
	private RelativeLayout repair_rl_main;
	private LinearLayout repair_ll_btn;
	private LinearLayout repair_ll_pay;
	private TextView repair_tv_title;
	private ImageView repair_iv_phone;
	private EditText paymoney_et_des;
	private Button paymoney_btn_resrue;

	/**
	 * Repair rows from the last successful load. They are written in repairService's callback and
	 * read by the handler when it builds the adapter.
	 */
	private List<RepairInfo.Repair> rList;

	/**
	 * Number from the "RPhone" extra that the phone icon dials with ACTION_CALL.
	 */
	private String phone;

	/**
	 * Latest loading dialog made by loading(). Each request's onStart replaces it, and the same
	 * request's callbacks dismiss it.
	 */
	private LoadingDialog dialog;
	/**
	 * Payment confirmation dialog built by dialog(). Its left and right buttons report clicks to
	 * this activity's onClick.
	 */
	private CommonCustomDialog ccd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, because the findViewById lookups in initControl
		// need it.
		setContentView(R.layout.activity_repair);
		super.onCreate(savedInstanceState);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rList = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repair_iv_phone:
			// Builds a "tel:" URI from phone, so an empty phone yields "tel:" with no number.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + phone));
			startActivity(intent);
			break;
		// Hides the button row and shows the amount field and confirm button; onKeyDown reverses
		// this.
		case R.id.repair_btn_onpay:
			repair_ll_pay.setVisibility(View.VISIBLE);
			repair_ll_btn.setVisibility(View.GONE);
			break;
		case R.id.paymoney_btn_resrue:
			setOrderService();
			break;
		case R.id.title_img_back:
			start_Activity(this, MyOrderActivity.class);
			finish(this);
			break;
		// Left button of the confirmation dialog only closes it.
		case R.id.btnLeft:
			ccd.dismiss();
			break;
		// Right button of the confirmation dialog sends the payment, just like the panel's confirm
		// button.
		case R.id.btnRight:
			setOrderService();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is handled in two stages: with the payment panel open it swaps back to the button
		// row and stays; otherwise it opens MyOrderActivity and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (repair_ll_pay.getVisibility() == View.VISIBLE) {
				repair_ll_pay.setVisibility(View.GONE);
				repair_ll_btn.setVisibility(View.VISIBLE);
			} else {
				start_Activity(this, MyOrderActivity.class);
				finish(this);
			}
			// Returning true stops default back handling, so the activity never closes without
			// going through MyOrderActivity.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void initControl() {
		repair_lv_list = (ListView) findViewById(R.id.repair_lv_list);
		repair_btn_olpay = (Button) findViewById(R.id.repair_btn_olpay);
		repair_btn_onpay = (Button) findViewById(R.id.repair_btn_onpay);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		repair_rl_main = (RelativeLayout) findViewById(R.id.repair_rl_main);
		repair_ll_btn = (LinearLayout) findViewById(R.id.repair_ll_btn);
		repair_ll_pay = (LinearLayout) findViewById(R.id.repair_ll_pay);
		repair_tv_title = (TextView) findViewById(R.id.repair_tv_title);
		repair_iv_phone = (ImageView) findViewById(R.id.repair_iv_phone);
		paymoney_et_des = (EditText) findViewById(R.id.paymoney_et_des);
		paymoney_btn_resrue = (Button) findViewById(R.id.paymoney_btn_resrue);
	}

	@Override
	protected void initView() {
		changeTitle("", false, true, "车辆维修中", false, "", false);
	}

	@Override
	protected void initData() {
		// The record request starts before the panels are set, and its result arrives later
		// through the callback.
		repairService();
		try {
			// getIntExtra defaults to 0, so a missing "CanPay" takes the record-only branch. A
			// value of 2 shows the pay button row, 1 hides both rows, and any other value leaves
			// the layout as inflated.
			if (getIntent().getIntExtra("CanPay", 0) == 2) {
				repair_btn_onpay.setFocusable(true);
				repair_ll_pay.setVisibility(View.GONE);
				repair_ll_btn.setVisibility(View.VISIBLE);
			} else if (getIntent().getIntExtra("CanPay", 0) == 1) {
				repair_btn_onpay.setFocusable(false);
				repair_ll_pay.setVisibility(View.GONE);
				repair_ll_btn.setVisibility(View.GONE);
			} else if (getIntent().getIntExtra("CanPay", 0) == 0) {
				repair_tv_title.setVisibility(View.GONE);
				repair_ll_btn.setVisibility(View.GONE);
				changeTitle("", false, true, "车辆维修记录", false, "", false);
			}
		} catch (Exception e) {
		}
		// getStringExtra gives null when "RPhone" is absent, and phone then holds null.
		try {
			phone = getIntent().getStringExtra("RPhone");
		} catch (Exception e) {
				phone = "";
		}
	}

	@Override
	protected void setListener() {
		repair_btn_olpay.setOnClickListener(this);
		repair_btn_onpay.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		repair_iv_phone.setOnClickListener(this);
		paymoney_btn_resrue.setOnClickListener(this);
	}

	/**
	 * Builds and shows a title-only confirmation dialog whose buttons reach onClick as btnLeft and
	 * btnRight.
	 */
	@SuppressLint("ResourceAsColor")
	private void dialog() {
		ccd = new CommonCustomDialog(this);
		ccd.setDialogTitle("确认向维修店付款？");
		ccd.hideDialogContent();
		ccd.setDialogTitleBacColor(R.color.white);
		ccd.setTitleInCenter();
		ccd.setLeftBtnListener(this);
		ccd.setRightBtnListener(this);
		ccd.show();
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so it stays until a request
	 * callback dismisses it.
	 */
	private void loading() {
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Function : 再次确认付款
	 */
	private void setOrderService() {
		// Posts action 10016 with the order number, status "4" and the amount typed in
		// paymoney_et_des, sent as raw text.
		RequestParams params = new RequestParams();
		params.addBodyParameter("ONumber", getIntent().getStringExtra("ONumber"));
		params.addBodyParameter("NowStatus", "4");
		params.addBodyParameter("MoneyPay", paymoney_et_des.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10016",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The loading dialog opens in onStart, so onSuccess and onFailure can
						// dismiss it.
						loading();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String str = responseInfo.result;
						Gson gson = new Gson();
						Result result = Utils.fromJson(getApplicationContext(), gson, str, Result.class);
						// Code 1 shows the server message, opens MyOrderActivity and finishes. Any
						// other code only shows the message. A null parse shows nothing.
						if (result != null && result.getCode() == 1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());

							Intent intent = new Intent(RepairActivity.this,
									MyOrderActivity.class);
							startActivity(intent);
							finish(RepairActivity.this);
						} else if (result != null)
							Utils.showShortToast(getApplicationContext(), result.getMsg());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the dialog closes and the generic network error
						// string is shown; the activity stays open.
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								getResources().getString(R.string.networkerr));
					}
				});
	}

	/**
	 * Fetches the repair records for the order with action 10015 and the "ONumber" extra.
	 */
	private void repairService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ONumber", getIntent()
				.getStringExtra("ONumber"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10015",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						loading();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String str = responseInfo.result;
						Gson gson = new Gson();
						RepairInfo result = Utils.fromJson(getApplicationContext(), gson, str, RepairInfo.class);
						// The list is not bound here. A key-1 message is posted so that the
						// handler sets the adapter.
						if (result != null && result.getCode() == 1) {
							rList = result.getRepair();
							// The message's Bundle carries the "key" value that handleMessage
							// switches on.
							Bundle b = new Bundle();// 存放数据
							b.putInt("key", 1);
							Message msg = new Message();
							msg.setData(b);
							handler.sendMessage(msg);
						} else if (result != null)
							Utils.showShortToast(getApplicationContext(), result.getMsg());
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								getResources().getString(R.string.networkerr));
					}
				});
	}

	/**
	 * Dispatches on the "key" value in each message: 1 binds rList to the list view, and 2 reloads
	 * the records from the server.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
			case 1:
				repair_lv_list.setAdapter(new RepairAdapter(
						getApplicationContext(), rList));
				break;
			// Key 2 comes from ThreadShow and runs repairService again, which shows the loading
			// dialog once more.
			case 2:
				repairService();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loops forever, posting a key-2 message every 10000 ms (10 s) so the handler refetches the
	 * repair list.
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(10000);
					Bundle b = new Bundle();// 存放数据
					b.putInt("key", 2);
					Message msg = new Message();
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	}
}
