/*
 * Shows the quotes for one order, identified by the ONumber intent extra, and lets the user pick
 * one repair shop. initData posts action 10009 to fetch the quote list. On success a Handler
 * message with key 1 installs a new adapter. Tapping a row stores it in po and highlights it. The
 * confirm button checks po and opens a dialog, whose right button posts action 10010 with the
 * order, shop and MeNumber numbers and moves to MyOrderActivity on code 1. The title back image
 * and the hardware back key also go to MyOrderActivity and finish this screen.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.PlaceOrderAdapter;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.PlaceOrderInfo;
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
 * 已报价 -> 选择修理厂下单
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {

	private ListView placeorder_lv_list;
	private Button placeorder_btn_ensure;
	private ImageView title_img_back;
	private LoadingDialog dialog;
	private CommonCustomDialog ccd;
	/**
	 * Filled only by a successful 10009 reply; row taps index into it.
	 */
	private List<PlaceOrderInfo.PlaceOrder> poList;
	/**
	 * Stays null until a row is tapped, and the confirm button refuses to proceed while it is
	 * null.
	 */
	private PlaceOrderInfo.PlaceOrder po;// 选中的报价
	/**
	 * Read once in initData and sent with both requests.
	 */
	private String oNumber;

	/**
	 * Created during construction on the main thread, so messages are handled there; only key 1
	 * has an effect.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
			case 1:
				// A new adapter is built from the current poList each time, replacing any earlier
				// one.
				placeorder_lv_list.setAdapter(new PlaceOrderAdapter(getApplicationContext(), poList));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because BaseActivity's hooks look up views
		// immediately.
		setContentView(R.layout.activity_placeorder);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		placeorder_lv_list = (ListView) findViewById(R.id.placeorder_lv_list);
		placeorder_btn_ensure = (Button) findViewById(R.id.placeorder_btn_ensure);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {
		// Shows only the back image and the title; left text and right views are hidden.
		changeTitle("", false, true, "选择修理厂", false, "", false);
	}

	@Override
	protected void initData() {
		oNumber = getIntent().getStringExtra("ONumber");
		getPlaceOrderService();
	}

	@Override
	protected void setListener() {
		placeorder_btn_ensure.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		placeorder_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows come straight from poList with no header rows, so position indexes it
				// directly.
				po = poList.get(position);
				// 选中的一行改变背景
				for (int i = 0; i < parent.getChildCount(); i++) {
					// Clears every visible row first, so only the tapped row keeps the selected
					// color.
					parent.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
				}
				view.setBackgroundColor(getResources().getColor(R.color.mainbgselect));
			}
		});
	}

	/**
	 * A new dialog is built on each call and the field keeps the latest, which the request
	 * callbacks dismiss.
	 */
	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@SuppressLint("ResourceAsColor")
	private void dialog() {
		// Both dialog buttons report to this activity's onClick, which tells them apart by the ids
		// btnLeft and btnRight.
		ccd = new CommonCustomDialog(this);
		ccd.setDialogTitle("确认选择该修理厂?");
		// Title-only confirmation; the content area is hidden.
		ccd.hideDialogContent();
		ccd.setDialogTitleBacColor(R.color.white);
		ccd.setTitleInCenter();
		ccd.setLeftBtnListener(this);
		ccd.setRightBtnListener(this);
		ccd.show();
	}

	/**
	 * 报价列表
	 */
	private void getPlaceOrderService() {
		RequestParams params = new RequestParams();
		// The server identifies the order by ONumber alone for the quote list.
		params.addBodyParameter("ONumber", oNumber);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10009",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						loading();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so the spinner closes even when the reply is
						// malformed.
						dialog.dismiss();
						String json = responseInfo.result;
						Gson gson = new Gson();
						PlaceOrderInfo result = Utils.fromJson(getApplicationContext(), gson, json, PlaceOrderInfo.class);
						// Code 1 with a non-null list means success; any other code shows the
						// server's msg. A null result has already shown the data error toast.
						if (result != null && result.getCode() == 1 && result.getObj() != null) {
							poList = result.getObj();
							// The list goes to the Handler, which sets the adapter.
							Bundle bundle = new Bundle();
							bundle.putInt("key", 1);
							Message message = new Message();
							message.setData(bundle);
							handler.sendMessage(message);
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// Every transport failure shows the same generic network error text.
						Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
					}
				});
	}

	/**
	 * 选择修理厂
	 */
	private void setPlaceOrderService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("ONumber", oNumber);
		// po is set here, since this request runs only from the dialog, which opens only after the
		// null check on po.
		params.addBodyParameter("RNumber", po.getRNUMBER());
		params.addBodyParameter("MeNumber", po.getMENUMBER());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10010",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						loading();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String json = responseInfo.result;
						Gson gson = new Gson();
						Result result = Utils.fromJson(getApplicationContext(), gson, json, Result.class);
						// On code 1 the server's message is shown, then the order list opens and
						// this screen finishes; other codes stay on this screen so the user can
						// pick again.
						if (result != null && result.getCode() == 1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							start_Activity(PlaceOrderActivity.this, MyOrderActivity.class);
							finish(PlaceOrderActivity.this);
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is closed and po is kept, so the user can confirm
						// again.
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.placeorder_btn_ensure:
			// Guards setPlaceOrderService, which reads fields of po.
			if (po == null) {
				Utils.showShortToast(getApplicationContext(), "请选择修理厂");
			} else {
				dialog();
			}
			break;
		case R.id.title_img_back:
			// Back always returns to a fresh MyOrderActivity instead of only popping this screen.
			start_Activity(this, MyOrderActivity.class);
			finish(this);
			break;
		case R.id.btnLeft:
			// Cancel only closes the dialog; the selection is kept.
			ccd.dismiss();
			break;
		case R.id.btnRight:
			// The dialog closes before the request, whose onStart then shows the loading spinner.
			ccd.dismiss();
			setPlaceOrderService();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) after the redirect; every other key goes to the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			start_Activity(this, MyOrderActivity.class);
			finish(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions must pair onResume with onPause for page time to be recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
