/*
 * Loads a finished repair order's shop details and lets the user rate the shop, complain or leave
 * a message. initData reads ONumber and RNumber from the intent and posts them, with the stored
 * MNumber, to action 10013. On code 1 the callback stores the response in result and messages the
 * handler, which pulls the shop and evaluation lists and calls setData. setData fills the views
 * and caches rs, phone, msg and complaint for later clicks. The confirm button and the popup
 * submit button both go through setCompleteService to action 10014, with a Type of 2 for ratings
 * or cOrm (0 or 1) for complaint or message text.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.RepairShopInfo;
import com.calsavik.sx.vo.Result;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CompleteActivity extends BaseActivity implements
		View.OnClickListener {
	private Button complete_btn_ensure;
	private ImageView title_img_back;
	private LoadingDialog dialog;
	private Button complete_btn_record, complete_btn_bill;
	private TextView complete_tv_repairshop, complete_tv_score,
			complete_tv_listcount, complete_tv_moneypay, complete_tv_complaint,
			complete_tv_msg;
	private ImageView complete_iv_phone;
	private RatingBar complete_rb_quality, complete_rb_price,
			complete_rb_attitude, complete_rb_speed;
	private String phone;
	private String oNumber;
	private String rNumber;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The only key sent is 1, from getCompleteService after a response with code 1.
			switch (data.getInt("key")) {
			case 1:
				// result was assigned by the success callback before the message was sent.
				rsList = result.getObj().getRepairShop();
				evList = result.getObj().getEvaluation();
				setData();// 给控件赋值
				break;
			default:
				break;
			}
		}

	};
	private RepairShopInfo result;
	private List<RepairShopInfo.RepairShop> rsList;
	List<RepairShopInfo.EvaluationSum> evList;
	private PopupWindow popWindow;
	private EditText complete_et_des;
	private Button completeview_btn_resrue;
	private ImageView view_alert_photo_img_photo;
	private String msg;
	private String complaint;
	/**
	 * These four scores default to 0 and change only in rbcl; because rbcl ignores fromUser, the
	 * server values that setData puts on the bars also land here.
	 */
	private float quality = 0.0f;
	private float price = 0.0f;
	private float attitude = 0.0f;
	private float speed = 0.0f;
	/**
	 * 0 means complaint and 1 means message; the value is sent unchanged as Type when the popup's
	 * submit button is pressed.
	 */
	private int cOrm = 0;// 投诉或者留言
	ImageLoader loader;
	RepairShopInfo.RepairShop rs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_complete);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		complete_btn_record = (Button) findViewById(R.id.complete_btn_record);
		complete_tv_moneypay = (TextView) findViewById(R.id.complete_tv_moneypay);
		complete_btn_bill = (Button) findViewById(R.id.complete_btn_bill);
		complete_tv_repairshop = (TextView) findViewById(R.id.complete_tv_repairshop);
		complete_tv_score = (TextView) findViewById(R.id.complete_tv_score);
		complete_tv_listcount = (TextView) findViewById(R.id.complete_tv_listcount);
		complete_tv_complaint = (TextView) findViewById(R.id.complete_tv_complaint);
		complete_tv_msg = (TextView) findViewById(R.id.complete_tv_msg);
		complete_iv_phone = (ImageView) findViewById(R.id.complete_iv_phone);
		complete_rb_quality = (RatingBar) findViewById(R.id.complete_rb_quality);
		complete_rb_price = (RatingBar) findViewById(R.id.complete_rb_price);
		complete_rb_attitude = (RatingBar) findViewById(R.id.complete_rb_attitude);
		complete_rb_speed = (RatingBar) findViewById(R.id.complete_rb_speed);
		complete_btn_ensure = (Button) findViewById(R.id.complete_btn_ensure);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		changeTitle("", false, true, "交易完成", false, "", false);
		try {
			oNumber = getIntent().getStringExtra("ONumber");
			rNumber = getIntent().getStringExtra("RNumber");
		} catch (Exception e) {
			finish(CompleteActivity.this);
			Utils.showShortToast(getApplicationContext(),
					getResources().getString(R.string.networkerr));
		}
		// Fetches the shop and evaluation data that fill this screen.
		getCompleteService();
	}

	@Override
	protected void setListener() {
		complete_iv_phone.setOnClickListener(this);
		complete_tv_complaint.setOnClickListener(this);
		complete_tv_msg.setOnClickListener(this);
		complete_btn_ensure.setOnClickListener(this);
		complete_btn_record.setOnClickListener(this);
		complete_btn_bill.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		complete_rb_quality.setOnRatingBarChangeListener(rbcl);
		complete_rb_price.setOnRatingBarChangeListener(rbcl);
		complete_rb_attitude.setOnRatingBarChangeListener(rbcl);
		complete_rb_speed.setOnRatingBarChangeListener(rbcl);
	}

	private RatingBar.OnRatingBarChangeListener rbcl = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// One listener serves all four bars, and the view id picks which score field is
			// updated.
			switch (ratingBar.getId()) {
			case R.id.complete_rb_quality:
				quality = rating;
				break;
			case R.id.complete_rb_price:
				price = rating;
				break;
			case R.id.complete_rb_attitude:
				attitude = rating;
				break;
			case R.id.complete_rb_speed:
				speed = rating;
				break;
			default:
				break;
			}

		}
	};

	private void loading() {
		// A new dialog is built for each request; the callbacks dismiss the newest one.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the loaded lists when the activity is destroyed.
		rsList = null;
		evList = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_btn_record:// 修车凭据
			showDePopupWindow();
			break;
		case R.id.complete_btn_bill:// 查账单
			// Opens the bill for the same order with CanPay 0 and closes this screen.
			Intent intents = new Intent(this, RepairActivity.class);
			intents.putExtra("ONumber", oNumber);
			intents.putExtra("CanPay", 0);
			this.startActivity(intents);
			this.finish(this);
			break;
		case R.id.complete_iv_phone:
			// phone stays null until setData has run with a non-empty shop list, so taps before
			// then do nothing.
			if (phone != null) {// 维修店信息加载后才有电话
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);
			}
			break;
		case R.id.complete_tv_complaint:// 投诉
			// cOrm is set before the popup opens so that its submit button later sends the
			// matching Type.
			cOrm = 0;
			showPopupWindow(0);
			break;
		case R.id.complete_tv_msg:// 留言
			cOrm = 1;
			showPopupWindow(1);
			break;
		case R.id.complete_btn_ensure:// 确认完成
			setCompleteService(2);
			break;
		case R.id.title_img_back:
			start_Activity(CompleteActivity.this, MyOrderActivity.class);
			finish(CompleteActivity.this);
			break;
		// 以下为弹层视图中的事件处理
		case R.id.completeview_btn_resrue:// 提交投诉或留言
			setCompleteService(cOrm);
			break;
		case R.id.view_alert_photo_img_photo:
			// Tapping the proof image closes the full-screen popup.
			popWindow.dismiss();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean judge;
		// Back goes to the order list and finishes this screen; returning true stops the default
		// back handling.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			start_Activity(CompleteActivity.this, MyOrderActivity.class);
			finish(CompleteActivity.this);
			judge = true;
		} else {
			judge = super.onKeyDown(keycode, event);
		}
		return judge;
	}

	// 显示修车凭据
	private void showDePopupWindow() {
		// Inflated with no parent; its size comes from the PopupWindow constructor below.
		View viewpw = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_alert_photo, null);
		view_alert_photo_img_photo = (ImageView) viewpw
				.findViewById(R.id.view_alert_photo_img_photo);// 图片
		loader = ImageLoaderUtils.initImageLoader(getApplicationContext());
		// rs is null until the shop data has loaded; before then the popup opens with no image.
		if (rs != null) {
			loader.displayImage(Utils.getHost(context) + rs.getODELIST(),
					view_alert_photo_img_photo, ImageLoaderUtils.initOptions(),
					ImageLoaderUtils.initListener());
		}
		view_alert_photo_img_photo.setOnClickListener(this);
		popWindow = new PopupWindow(viewpw, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable background = new ColorDrawable(0xb0000000);
		popWindow.setBackgroundDrawable(background);
		popWindow.showAtLocation((View) findViewById(R.id.complete_ll_main),
				Gravity.CENTER, 0, 0);
		popWindow.update();
	}

	// 显示弹层投诉或留言
	private void showPopupWindow(int type) {
		// Builds a fresh popup each time, so text typed earlier survives only if setData had
		// cached it in msg or complaint.
		View viewpw = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_alert_complete, null);
		complete_et_des = (EditText) viewpw.findViewById(R.id.complete_et_des);
		// Type 0 prefills with the stored complaint and any other type with the stored message;
		// both stay null until evaluation data has loaded.
		if (type == 0) {
			complete_et_des.setText(complaint);
		}else{
			complete_et_des.setText(msg);
		}
		completeview_btn_resrue = (Button) viewpw
				.findViewById(R.id.completeview_btn_resrue);
		completeview_btn_resrue.setOnClickListener(this);
		popWindow = new PopupWindow(viewpw, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable background = new ColorDrawable(0xb0000000);
		popWindow.setBackgroundDrawable(background);
		popWindow.showAtLocation((View) findViewById(R.id.complete_ll_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popWindow.update();
	}

	private void getCompleteService() {
		HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("ONumber", oNumber);
		rp.addBodyParameter("RNumber", rNumber);
		// MNumber is read from shared preferences and falls back to an empty string when it is
		// missing.
		rp.addBodyParameter("MNumber", SharedPrefsUtil.getValue(
				getApplicationContext(), "MNumber", ""));
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10013", rp,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog opened here is dismissed in onSuccess or onFailure.
						loading();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String json = responseInfo.result;
						Gson gson = new Gson();
						// Stored in the field rather than a local so the handler can read it after
						// the message arrives.
						result = Utils.fromJson(getApplicationContext(), gson, json, RepairShopInfo.class);
						// A null parse result shows nothing, and a code other than 1 shows the
						// server's message.
						if (result != null && result.getCode() == 1) {
							Bundle bundle = new Bundle();
							bundle.putInt("key", 1);
							Message message = new Message();
							message.setData(bundle);
							handler.sendMessage(message);
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(),
									result.getMsg());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								getResources().getString(R.string.networkerr));
					}
				});
	}

	private void setCompleteService(int type) {
		HttpUtils http = new HttpUtils();
		RequestParams rp = new RequestParams();
		// Type 2 sends the four scores, type 0 the complaint text and type 1 the message text.
		// complete_et_des exists only after a popup has been shown, which is the only way types 0
		// and 1 are reached.
		if (type == 2) {
			// String concatenation turns a float into text; a score of 4.5 is sent as "4.5" and an
			// untouched bar as "0.0".
			rp.addBodyParameter("Quality", "" + quality);
			rp.addBodyParameter("Price", "" + price);
			rp.addBodyParameter("Attitude", "" + attitude);
			rp.addBodyParameter("Speed", "" + speed);
		} else if (type == 0) {
			rp.addBodyParameter("Complaint", ""
					+ complete_et_des.getText().toString());
		} else if (type == 1) {
			rp.addBodyParameter("Msg",
					"" + complete_et_des.getText().toString());
		}
		// Type, the two order numbers and MNumber go with every submission, whatever its kind.
		rp.addBodyParameter("Type", "" + type);
		rp.addBodyParameter("RNumber", rNumber);
		rp.addBodyParameter("ONumber", oNumber);
		rp.addBodyParameter("MNumber", SharedPrefsUtil.getValue(
				getApplicationContext(), "MNumber", ""));
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10014", rp,
				new RequestCallBack<String>() {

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
						String json = responseInfo.result;
						Gson gson = new Gson();
						Result result = Utils.fromJson(getApplicationContext(), gson, json, Result.class);
						// Both branches show the server's message, so success and rejection look
						// alike to the user.
						if (result != null && result.getCode() == 1) {
							Utils.showShortToast(getApplicationContext(),
									result.getMsg());
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(),
									result.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// Unlike the load request, a failure here shows the library's own message
						// text.
						Utils.showShortToast(getApplicationContext(), msg);
					}
				});
	}

	private void setData() {
		// Only the first shop and the first evaluation entry are used.
		if (rsList != null && rsList.size() > 0) {
			rs = rsList.get(0);
			complete_tv_repairshop.setText(rs.getRNAME());
			try {
				complete_tv_score.setText("评分: "
						+ rs.getEVALUATIONCOUNT() + " 星");
			} catch (Exception e) {
				complete_tv_score.setText("0 星");
			}
			complete_tv_listcount.setText(rs.getORDERCOUNT() + " 单");
			// If the caller passed IsPay true, the amount comes from the MoneyPay extra instead of
			// the shop's OPAYMONEY.
			if (getIntent().getBooleanExtra("IsPay", false)) {
				complete_tv_moneypay.setText(getIntent().getStringExtra(
						"MoneyPay"));
			} else {
				complete_tv_moneypay.setText(rs.getOPAYMONEY());
			}
			phone = rs.getRPHONE();
		}
		if (evList != null && evList.size() > 0) {
			RepairShopInfo.EvaluationSum es = evList.get(0);
			// parseFloat throws on null or non-numeric text; the catch then sets all four bars to
			// 0, including any already set before the failure.
			try {
				complete_rb_quality.setRating(Float.parseFloat(es
						.getEQUALITY()));
				complete_rb_price.setRating(Float.parseFloat(es.getEPRICE()));
				complete_rb_attitude.setRating(Float.parseFloat(es
						.getEATTITUDE()));
				complete_rb_speed.setRating(Float.parseFloat(es.getESPEED()));
			} catch (Exception e) {
				complete_rb_quality.setRating(0.0f);
				complete_rb_price.setRating(0.0f);
				complete_rb_attitude.setRating(0.0f);
				complete_rb_speed.setRating(0.0f);
			}
			// Cached so that the complaint and message popups open prefilled.
			msg = es.getEMESSAGE();
			complaint = es.getECOMPLAIN();
		}
	}

}
