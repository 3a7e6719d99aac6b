/*
 * Shows the signed-in user's orders for one status filter at a time, with paging through a
 * pull-to-refresh list and a refresh every ten seconds. The status code lives in oStatus and the
 * page number in page. Every fetch goes through getMyOrderService. It posts both values to the
 * order API and stores the parsed orders in orderList. It then sends the handler a key-1 message,
 * which rebuilds the list adapter. The three tabs, the status popup, the pull gestures, onResume
 * and the background ThreadShow loop each set oStatus and page before asking for a fetch. Tapping
 * an order opens a different screen depending on its status string.
 */
package com.calsavik.sx.view.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.R;
import com.calsavik.sx.adapter.DicoverCateAdapter;
import com.calsavik.sx.adapter.MyOrderAdapter;
import com.calsavik.sx.apputils.DensityUtils;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.DicCategory;
import com.calsavik.sx.vo.OrderInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @discription 我的订单
 *
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView myorder_plist_list;
	private ImageView title_img_back;
	private TextView myorder_tv_loading,myorder_tv_complete,myorder_tv_invalid;
	private LinearLayout myorder_ll_main;
	private PopupWindow popWindow;
	private ListView title_list;
	private List<OrderInfo.Order> orderList;
	private List<DicCategory> oStatusList;
	/**
	 * Page number sent to the API. Page 1 replaces orderList, and any higher page is appended to
	 * it.
	 */
	private int page = 1;
	/**
	 * Status code sent as OStatus. 97 is the value labelled 进行中 in initTypeData and is the
	 * default; the completed tab uses 5 and the invalid tab uses 98.
	 */
	private int oStatus = 97;
	/**
	 * Formats the last-updated label of the pull-up footer, for example "03月07日   14:05".
	 */
	private SimpleDateFormat formater = new SimpleDateFormat("MM月dd日   HH:mm");
	private LoadingDialog dialog;
	private OrderInfo.Order order;
	private Thread thread;// 每 10 秒刷新，界面销毁时结束
	/**
	 * Scratch object reused while initTypeData builds oStatusList; each new DicCategory is
	 * assigned here before it is added.
	 */
	DicCategory dc;
	/**
	 * Starts the ten-second auto-refresh loop straight after the layout is set. onDestroy
	 * interrupts the loop to end it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myorder);
		super.onCreate(savedInstanceState);

		changeTitle("", false, true, "我的订单", false,"" , false);
		thread = new Thread(new ThreadShow());
		thread.start();
	}

	private void showPopupWindow(List<DicCategory> dcList) {
		View viewpw = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_title_popup, null);
		title_list = (ListView) viewpw.findViewById(R.id.title_list);
		// The width is a third of the screen width minus dip2px(24); for a 1080 screen width and a
		// dip2px result of 72 this gives (1080 - 72) / 3 = 336.
		popWindow = new PopupWindow(viewpw, (DensityUtils.getScreenW(this) - DensityUtils.dip2px(getApplicationContext(), 24)) / 3, LayoutParams.WRAP_CONTENT);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Puts the tab's up arrow back whenever the popup closes, whether through an item
				// choice or an outside touch.
				changeIcon( R.mipmap.up,  myorder_tv_loading);
			}
		});
		title_list.setAdapter(new DicoverCateAdapter(viewpw.getContext(), dcList));
		title_list.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myorder_tv_loading.setText(dcList.get(position).getName());
				// A new status starts again from page 1, so the next result replaces the list
				// instead of being appended to it.
				oStatus = dcList.get(position).getId();
				page = 1;
				popWindow.dismiss();
				getMyOrderService();
			}
		});

		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// Setting a background together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.showAsDropDown(myorder_ll_main, 0, 0);
		popWindow.update();
	}

	private void changeIcon( int icon,TextView tv) {
		// Bounds must be set by hand because setCompoundDrawables draws nothing for a drawable
		// without bounds.
		Drawable drawable = getResources().getDrawable(icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	private void initTypeData() {
		// Entries for the 进行中 popup, in display order. Their ids are the OStatus codes sent to the
		// API, and onResume also uses them to find a label for an incoming status.
		oStatusList = new ArrayList<DicCategory>();

		dc = new DicCategory();
		dc.setId(97);
		dc.setName("进行中");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(0);
		dc.setName("询价中");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(1);
		dc.setName("已报价");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(6);
		dc.setName("预约中");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(2);
		dc.setName("等待服务");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(3);
		dc.setName("服务中");
		oStatusList.add(dc);
		
		dc = new DicCategory();
		dc.setId(4);
		dc.setName("待付款");
		oStatusList.add(dc);
	}
	/**
	 * 改变背景颜色
	 * @param num 1-进行中  2-已完成  3-已失效 
	 */
	public void changeBg(int num){
		// Exactly one tab is highlighted with the selected colours and the other two are reset.
		// Any num other than 1, 2 or 3 changes nothing.
		if(num == 1){
			myorder_tv_loading.setTextColor(getResources().getColor(R.color.sebg));
			myorder_tv_loading.setBackgroundColor(getResources().getColor(R.color.mainbgselect));
			myorder_tv_complete.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_complete.setBackgroundColor(getResources().getColor(R.color.unsebg));
			myorder_tv_invalid.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_invalid.setBackgroundColor(getResources().getColor(R.color.unsebg));
		}else if(num == 2){
			myorder_tv_complete.setTextColor(getResources().getColor(R.color.sebg));
			myorder_tv_complete.setBackgroundColor(getResources().getColor(R.color.mainbgselect));
			myorder_tv_loading.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_loading.setBackgroundColor(getResources().getColor(R.color.unsebg));
			myorder_tv_invalid.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_invalid.setBackgroundColor(getResources().getColor(R.color.unsebg));
		}else if(num == 3){
			myorder_tv_complete.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_complete.setBackgroundColor(getResources().getColor(R.color.unsebg));
			myorder_tv_loading.setTextColor(getResources().getColor(R.color.white));
			myorder_tv_loading.setBackgroundColor(getResources().getColor(R.color.unsebg));
			myorder_tv_invalid.setTextColor(getResources().getColor(R.color.sebg));
			myorder_tv_invalid.setBackgroundColor(getResources().getColor(R.color.mainbgselect));
		}
	}
	// -- 更新listView Mode(更新时间,上拉和下拉都可用)
	public void updateListViewMode(List<OrderInfo.Order> list) {
		// Only pull-up loads (page 2 and above) stamp the footer with the current time. Mode is
		// set back to BOTH so that both gestures stay available after each load.
		if (page > 1) {
			// -- 更新时间
			myorder_plist_list.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(formater.format(new Date()));
		}
		myorder_plist_list.setMode(PullToRefreshBase.Mode.BOTH);
	}
	/**
	 * 动态获取订单信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Key 1 comes from a successful fetch and rebuilds the adapter over orderList. Key 2
			// comes from ThreadShow every ten seconds.
			switch (bundle.getInt("key")) {
			case 1:
				updateListViewMode(orderList);
				myorder_plist_list.setAdapter(new MyOrderAdapter(getApplicationContext(), orderList));
				myorder_plist_list.onRefreshComplete();
				break;
			case 2:
				// Skipping the auto-refresh while a later page is loaded keeps the refetch from
				// cutting the list back to page 1 under the user.
				if (page > 1) {// 上拉加载了后面的页时不自动刷新，下拉回到第一页后继续
					break;
				}
				page = 1;
				getMyOrderService();
				break;
			}
		}
	};
	/**
	 * Runs on its own thread and only posts messages to the handler, so the fetch itself is
	 * started from the handler's thread.
	 */
	class ThreadShow implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(10000); // sleep 10 seconds
					Bundle bundle = new Bundle();
					bundle.putInt("key", 2);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					// Interruption comes from onDestroy and ends the loop. Any other exception is
					// printed and the loop keeps going.
					return;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}
			}
		}
	}
	private void getMyOrderService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Page", "" + page);
		params.addBodyParameter("OStatus", "" + oStatus);
		// The member number comes from shared preferences and is sent as an empty string when none
		// is stored.
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		// 创建Httputils对象
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10012", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Gson gson = new Gson();
				OrderInfo result = Utils.fromJson(getApplicationContext(), gson, json, OrderInfo.class);

				// Code 1 marks success. Any other code, or a response that could not be parsed,
				// stops the refresh spinner, and the server's message is shown when a result
				// exists.
				if (result != null && result.getCode() == 1) {
					// For example, page 2 of status 97 is appended after the page-1 orders. A
					// page-1 response, or a missing list or missing result, replaces orderList
					// with the new result as it is.
					if (page > 1 && orderList != null && result.getObj() != null) {// 上拉加载的下一页接在后面
						orderList.addAll(result.getObj());
					} else {
						orderList = result.getObj();
					}
					Bundle bundle = new Bundle();
					bundle.putInt("key", 1);
					Message message = new Message();
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					myorder_plist_list.onRefreshComplete();
					if (result != null) {
						Utils.showShortToast(getApplicationContext(), result.getMsg());
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				myorder_plist_list.onRefreshComplete();
				Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
			}
		});
	}

	@Override
	protected void initControl() {
		myorder_plist_list = (PullToRefreshListView) findViewById(R.id.myorder_plist_list);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		myorder_tv_loading = (TextView) findViewById(R.id.myorder_tv_loading);
		myorder_tv_complete = (TextView) findViewById(R.id.myorder_tv_complete);
		myorder_tv_invalid = (TextView) findViewById(R.id.myorder_tv_invalid);
		myorder_ll_main = (LinearLayout) findViewById(R.id.myorder_ll_main);
	}

	@Override
	protected void initView() {
		// The pull-down header and the pull-up footer get separate labels: true,false selects the
		// header proxy and false,true the footer proxy.
		myorder_plist_list.setMode(PullToRefreshBase.Mode.BOTH);
		myorder_plist_list.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
		myorder_plist_list.getLoadingLayoutProxy(true, false).setPullLabel("");
		myorder_plist_list.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		myorder_plist_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松手可刷新"); // 下拉

		myorder_plist_list.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		myorder_plist_list.getLoadingLayoutProxy(false, true).setPullLabel("");
		myorder_plist_list.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		myorder_plist_list.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载"); // 上拉

	}

	@Override
	protected void initData() {
		initTypeData();
	}

	/**
	 * The position must already exclude the list's header row. Statuses other than 1 to 5,
	 * including 0 and 6, leave the user on this screen.
	 */
	private void startShow(int position) {
		order = orderList.get(position);
		// 询价中  暂不跳转
		if (order.getOSTATUS().equals("0")) {
		// 已报价
		} else if (order.getOSTATUS().equals("1")) {
			Intent intent = new Intent(MyOrderActivity.this, PlaceOrderActivity.class);
			intent.putExtra("ONumber", order.getONUMBER());
			startActivity(intent);
			finish(this);
		// 等待服务 -> waitActivity
		} else if (order.getOSTATUS().equals("2")) {
			Intent intent = new Intent(MyOrderActivity.this, WaitActivity.class);
			intent.putExtra("RAddress", order.getRADDRESS());
			intent.putExtra("RName", order.getRNAME());
			intent.putExtra("RPhone", order.getRPHONE());
			intent.putExtra("ONumber", order.getONUMBER());
			startActivity(intent);
			finish(this);
		//服务中 ->repair
		} else if (order.getOSTATUS().equals("3")) {
			Intent intent = new Intent(MyOrderActivity.this, RepairActivity.class);
			intent.putExtra("ONumber", order.getONUMBER());
			intent.putExtra("RPhone", order.getRPHONE());
			// CanPay is 1 for an order in service and 2 for one awaiting payment, and both open
			// the same repair screen.
			intent.putExtra("CanPay", 1);
			startActivity(intent);
			finish(this);
		//待付款 ->repair
		} else if (order.getOSTATUS().equals("4")) {
			Intent intent = new Intent(MyOrderActivity.this, RepairActivity.class);
			intent.putExtra("RNumber", order.getRNUMBER());
			intent.putExtra("RPhone", order.getRPHONE());
			intent.putExtra("ONumber", order.getONUMBER());
			intent.putExtra("CanPay", 2);
			startActivity(intent);
			finish(this);
		//已完成 ->complete
		} else if (order.getOSTATUS().equals("5")) {
			Intent intent = new Intent(MyOrderActivity.this, CompleteActivity.class);
			intent.putExtra("RNumber", order.getRNUMBER());
			intent.putExtra("ONumber", order.getONUMBER());
			startActivity(intent);
			finish(this);
		}
	}
	@Override
	protected void setListener() {
		title_img_back.setOnClickListener(this);
		myorder_tv_loading.setOnClickListener(this);
		myorder_tv_complete.setOnClickListener(this);
		myorder_tv_invalid.setOnClickListener(this);
		myorder_plist_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 of a PullToRefreshListView is its loading header, so one is
				// subtracted to index orderList.
				startShow(position-1);
			}
		});

		// 刷新和加载更多
		myorder_plist_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新操作
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 数据下拉刷新
					Log.i("MyOrder", "下啦");
					// A pull-down refetches page 1, and a pull-up asks for the page after the
					// current one.
					page = 1;
					getMyOrderService();
				} else {
					// --上拉加载更多
					Log.i("MyOrder", "上啦");
					page = page + 1;
					getMyOrderService();
				}
			}
		});

	}

	private void loading() {
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MyOrder", "Resume");
		// A status passed in the Intent replaces the current filter. Status 5 highlights the
		// completed tab; any other value highlights the first tab and shows the matching
		// oStatusList name when one exists.
		if(getIntent().getStringExtra("OStatus") != null){
			oStatus = Integer.valueOf(getIntent().getStringExtra("OStatus"));
			if(oStatus != 5){
				changeBg(1);
				for(DicCategory dc:oStatusList){
					if(dc.getId() == oStatus){
						myorder_tv_loading.setText(dc.getName());
						break;
					}
				}
			}else{
				changeBg(2);
			}
		}
		// The list restarts from page 1 each time the screen resumes.
		page = 1;
		getMyOrderService();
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
		// Interrupting the sleeping ThreadShow makes it return, so no refresh messages are posted
		// after the screen is gone.
		thread.interrupt();
		orderList = null;
		oStatusList=null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_tv_loading:
			changeBg(1);
			// 改变icon
			changeIcon( R.mipmap.down,  myorder_tv_loading);
			showPopupWindow(oStatusList);
			break;
		case R.id.myorder_tv_complete:
			changeBg(2);
			// The completed and invalid tabs set their status codes (5 and 98) directly. The first
			// tab only opens the popup and leaves the fetch to the popup's item choice.
			oStatus = 5;
			page = 1;
			getMyOrderService();
			break;
		case R.id.myorder_tv_invalid:
			changeBg(3);
			oStatus = 98;
			page = 1;
			getMyOrderService();
			break;
		case R.id.title_img_back:
			// The title back arrow and the hardware back key both call MainActivity.setIndex(2,
			// ...) and then finish(this).
			MainActivity.setIndex(2, getApplicationContext());
			finish(this);
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MainActivity.setIndex(2, getApplicationContext());
			finish(this);
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
