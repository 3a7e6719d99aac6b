/*
 * Shows one repair shop's details and lets the user call the shop, toggle it as a favourite, or
 * start an order there. The details come from the client API, using the shop number from the
 * launching intent and the member number from shared preferences. getDetailsService stores the
 * parsed reply in the result field and posts key 1, so setData fills the views on the handler's
 * thread. setCollectService posts key 2, which fetches the details again so the button text and
 * counts follow the change. rs, the first shop in a reply, is shared by setData and onClick; the
 * call and order clicks do nothing until a load has set it.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.RServiceAdapter;
import com.calsavik.sx.adapter.RServiceCateAdapter;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.RepairShopDetailsInfo;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 修理厂详情
 */
public class RepairshopdetailsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_img_back;
	private ImageView repairshopdetails_iv_picture; // 大图
	private TextView repairshopdetails_tv_name; // 名称
	private TextView repairshopdetails_tv_type; // 类型
	private TextView repairshopdetails_tv_address; // 地址
	private TextView repairshopdetails_tv_phone; // 电话
	private TextView repairshopdetails_tv_star; // 星级
	private TextView repairshopdetails_tv_ordercount; // 接单数
	private TextView repairshopdetails_tv_collectioncount; // 收藏数
	private ListView repairshopdetails_lv_service; // 服务项目
	private ListView repairshopdetails_lv_servicecate; // 服务类别
	private ListView repairshopdetails_lv_evaluation; // 评价
	private Button repairshopdetails_btn_collect; // 收藏
	private Button repairshopdetails_btn_order; // 到店下单
	private LoadingDialog dialog;
	/**
	 * Taken from the intent extra RNUMBER and sent as RNumber in both requests; it stays null if
	 * the extra is missing.
	 */
	private String rNumber;
	/**
	 * Last parsed details reply. It is written in onSuccess and read by setData when the key 1
	 * message arrives.
	 */
	private RepairShopDetailsInfo result;
	/**
	 * First shop of the latest reply that had one. A later reply with no shops leaves the previous
	 * value in place.
	 */
	private RepairShopDetailsInfo.RepairShop rs;
	ImageLoader loader;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Key 1 renders the stored reply. Key 2 follows a successful favourite toggle and
			// reloads so the screen matches the server. Any other key, including 0 from a message
			// without one, does nothing.
			switch (msg.getData().getInt("key")) {
			case 1:
				setData();// 给控件赋值
				break;
			case 2:// 收藏后刷新
				getDetailsService();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_repairshopdetails);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initControl() {
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		repairshopdetails_iv_picture = (ImageView) findViewById(R.id.repairshopdetails_iv_picture);
		repairshopdetails_tv_name = (TextView) findViewById(R.id.repairshopdetails_tv_name);
		repairshopdetails_tv_type = (TextView) findViewById(R.id.repairshopdetails_tv_type);
		repairshopdetails_tv_address = (TextView) findViewById(R.id.repairshopdetails_tv_address);
		repairshopdetails_tv_phone = (TextView) findViewById(R.id.repairshopdetails_tv_phone);
		repairshopdetails_tv_star = (TextView) findViewById(R.id.repairshopdetails_tv_star);
		repairshopdetails_tv_ordercount = (TextView) findViewById(R.id.repairshopdetails_tv_ordercount);
		repairshopdetails_tv_collectioncount = (TextView) findViewById(R.id.repairshopdetails_tv_collectioncount);
		repairshopdetails_lv_service = (ListView) findViewById(R.id.repairshopdetails_lv_service);
		repairshopdetails_lv_servicecate = (ListView) findViewById(R.id.repairshopdetails_lv_servicecate);
		repairshopdetails_lv_evaluation = (ListView) findViewById(R.id.repairshopdetails_lv_evaluation);
		repairshopdetails_btn_collect = (Button) findViewById(R.id.repairshopdetails_btn_collect);
		repairshopdetails_btn_order = (Button) findViewById(R.id.repairshopdetails_btn_order);
	}

	@Override
	protected void initView() {
		changeTitle("", false, true, "修理厂详情", false, "", false);
	}

	@Override
	protected void initData() {
		// The loader is set before the request goes out, because setData uses it to show the
		// picture.
		loader = ImageLoaderUtils.initImageLoader(getApplicationContext());
		rNumber = getIntent().getStringExtra("RNUMBER");
		getDetailsService();
	}

	@Override
	protected void setListener() {
		title_img_back.setOnClickListener(this);
		repairshopdetails_tv_phone.setOnClickListener(this);
		repairshopdetails_btn_collect.setOnClickListener(this);
		repairshopdetails_btn_order.setOnClickListener(this);
	}

	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 修理厂详情
	 */
	private void getDetailsService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("RNumber", rNumber);
		// Without a saved member number, an empty string is sent.
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10017",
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
						result = Utils.fromJson(getApplicationContext(), gson, json, RepairShopDetailsInfo.class);
						// Only code 1 renders. Other codes show the server message and leave the
						// views as they were.
						if (result != null && result.getCode() == 1) {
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
						Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
					}
				});
	}

	/**
	 * 收藏 / 取消收藏
	 */
	private void setCollectService() {
		// Sends the same two numbers as the details request, but to action 10018. The reply
		// carries no new state, so success only shows the message and triggers a reload through
		// key 2.
		RequestParams params = new RequestParams();
		params.addBodyParameter("RNumber", rNumber);
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10018",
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
						if (result != null && result.getCode() == 1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							Bundle bundle = new Bundle();
							bundle.putInt("key", 2);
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
						Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
					}
				});
	}

	private void setData() {
		// Reads the field set by the last successful details request, so this must run only after
		// key 1 has been posted.
		RepairShopDetailsInfo.RepairShopDetailsList details = result.getObj();
		if (details == null) {
			return;
		}
		if (details.getRepairShop() != null && details.getRepairShop().size() > 0) {
			rs = details.getRepairShop().get(0);
			// The picture path from the reply is appended directly to the host string, so the path
			// must be relative to that host.
			loader.displayImage(Utils.getHost(context) + rs.getRBIGPICTURE(),
					repairshopdetails_iv_picture, ImageLoaderUtils.initOptions(),
					ImageLoaderUtils.initListener());
			repairshopdetails_tv_name.setText(rs.getRNAME());
			repairshopdetails_tv_type.setText("类型：" + rs.getRTYPENAME());
			repairshopdetails_tv_address.setText("地址：" + rs.getRADDRESS());
			repairshopdetails_tv_phone.setText("电话：" + rs.getRPHONE());
			repairshopdetails_tv_star.setText(rs.getEVALUATIONCOUNT() + " 星");
			repairshopdetails_tv_ordercount.setText(rs.getORDERCOUNT() + " 单");
			repairshopdetails_tv_collectioncount.setText(rs.getCOLLECTIONCOUNT() + " 收藏");
			// "1" means the member already collected the shop, so the button offers to undo it.
			// Comparing from the literal side makes a null flag fall to the plain label.
			if ("1".equals(rs.getISCOLLECTION())) {
				repairshopdetails_btn_collect.setText("取消收藏");
			} else {
				repairshopdetails_btn_collect.setText("收藏");
			}
		}
		// A null list leaves in place whatever adapter this list got from an earlier load.
		if (details.getRService() != null) {
			repairshopdetails_lv_service.setAdapter(new RServiceAdapter(context, details.getRService()));
		}
		if (details.getRServiceCate() != null) {
			repairshopdetails_lv_servicecate.setAdapter(new RServiceCateAdapter(context, details.getRServiceCate()));
		}
		if (details.getEvaluation() != null) {
			List<String> evList = new ArrayList<String>();
			for (RepairShopDetailsInfo.Evaluation ev : details.getEvaluation()) {
				// A row has the star count, four spaces and the time on line one, and the message
				// on line two. For example, a count of 4 gives a first line starting "4 星".
				evList.add(ev.getEVALUATIONCOUNT() + " 星    " + ev.getEADDTIME() + "\n" + ev.getEMESSAGE());
			}
			repairshopdetails_lv_evaluation.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, evList));
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_back:
			finish(this);
			break;
		case R.id.repairshopdetails_tv_phone:// 拨打电话
			if (rs != null) {
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call itself.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rs.getRPHONE()));
				startActivity(intent);
			}
			break;
		case R.id.repairshopdetails_btn_collect:// 收藏
			// The login flag defaults to false, so a user with no saved flag only sees the
			// not-logged-in message.
			if (SharedPrefsUtil.getValue(getApplicationContext(), "LoginState", false)) {
				setCollectService();
			} else {
				Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.nologin));
			}
			break;
		case R.id.repairshopdetails_btn_order:// 到店下单
			if (rs != null) {
				// DemandType "1" is passed along with rs's RNUMBER and MENUMBER, under the keys
				// RNumber and MeNumber.
				Intent intent = new Intent(this, DemandActivity.class);
				intent.putExtra("DemandType", "1");
				intent.putExtra("RNumber", rs.getRNUMBER());
				intent.putExtra("MeNumber", rs.getMENUMBER());
				startActivity(intent);
			}
			break;
		}
	}

}
