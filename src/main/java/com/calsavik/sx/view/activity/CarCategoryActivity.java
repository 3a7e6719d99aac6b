/*
 * Lets the user pick a vehicle category and then a brand, and returns both to the caller. initData
 * loads the category list with a GET request. Each HTTP callback parses its reply into a shared
 * field and sends the handler a message whose bundle "key" is 1 for categories or 2 for brands,
 * and the handler then fills the lists. Tapping a category stores its id and name and posts that
 * id to fetch brands for the left drawer. Tapping a brand returns the stored category and the
 * chosen brand with result code 2 and finishes.
 */
package com.calsavik.sx.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.BrandAdapter;
import com.calsavik.sx.adapter.CategoryAdapter;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.view.widget.SideBar;
import com.calsavik.sx.vo.BrandInfo;
import com.calsavik.sx.vo.CategoryInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆品牌界面
 */
public class CarCategoryActivity extends BaseActivity implements
		View.OnClickListener {

	private SideBar sideBar;
	private TextView dialog;
	private ListView carcategory_lv_cate;
	private DrawerLayout carcategory_drawer_layout;
	private ListView carcategory_lv_leftdrawer;
	private CategoryAdapter adapter;
	// 返回按钮
	private ImageView title_img_back;
	private List<BrandInfo.Brand> bList = new ArrayList<BrandInfo.Brand>();
	private List<CategoryInfo.Category> cList = new ArrayList<CategoryInfo.Category>();
	// 车辆品牌id
	private String CCategoryId = "0", CBrandId = "0";
	private String CCategoryName = "", CBrandName = "";

	// 加载界面
	private LoadingDialog loadingDialog;
	// 车辆类别
	private CategoryInfo cResult = new CategoryInfo();
	// 车辆品牌
	BrandInfo bResult = new BrandInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		this.setContentView(R.layout.activity_carcategory);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity.
	 * Results reach it through the cResult and bResult fields; the message itself carries only the
	 * bundle "key".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle b = msg.getData();
			int key = b.getInt("key");
			switch (key) {
			case 1:
				loadingDialog.dismiss();
				// The list and adapter are replaced only when code is 1 and the list is non-empty.
				// Otherwise cList stays as it was (initially empty) and no adapter is set, so the
				// sidebar listener keeps returning early.
				if (cResult != null && cResult.getCode() == 1 && cResult.getObj() != null
						&& cResult.getObj().size() > 0) {
					cList = cResult.getObj();
					adapter = new CategoryAdapter(getApplicationContext(),
							cList);
					carcategory_lv_cate.setAdapter(adapter);
				}

				break;
			case 2:
				if (bResult != null && bResult.getCode() == 1 && bResult.getObj() != null
						&& bResult.getObj().size() > 0) {
					// bList must change together with the drawer adapter, because the brand click
					// handler indexes bList by the tapped position.
					bList = bResult.getObj();
					carcategory_lv_leftdrawer.setAdapter(new BrandAdapter(
							getApplicationContext(), bResult.getObj()));
					carcategory_drawer_layout
							.openDrawer(carcategory_lv_leftdrawer);
				}
				break;
			}

		};
	};

	// 获取汽车类别
	private void getCarCategoryService() {

		HttpUtils httpUtils = new HttpUtils();

		// onStart shows the blocking loading dialog. Both the handler's case 1 and onFailure
		// dismiss it.
		httpUtils.send(HttpRequest.HttpMethod.GET,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10006",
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
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						String str = responseInfo.result;
						Gson gson = new Gson();
						// The parsed result is stored in the field before the message is sent,
						// because the handler reads it from there. The handler also checks it for
						// null.
						cResult = Utils.fromJson(getApplicationContext(), gson, str, CategoryInfo.class);
						Bundle b = new Bundle();
						b.putInt("key", 1);
						Message m = new Message();
						m.setData(b);
						handler.sendMessage(m);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadingDialog.dismiss();
						Utils.showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.networkerr));
					}
				});

	}

	// 获取汽车品牌
	private void getCarCategoryBandService(String bid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The selected category's id is sent as PBrandId.
		params.addBodyParameter("PBrandId", bid + "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10007",
				params, new RequestCallBack<String>() {

					// No loading dialog is shown for brands, so neither callback has one to
					// dismiss.
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						Gson gson = new Gson();
						bResult = Utils.fromJson(getApplicationContext(), gson, str, BrandInfo.class);
						Bundle b = new Bundle();
						b.putInt("key", 2);
						Message m = new Message();
						m.setData(b);
						handler.sendMessage(m);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the drawer stays closed and bList keeps its previous
						// contents.
						Utils.showShortToast(
								getApplicationContext(),
								getResources().getString(
										R.string.networkerr));
					}
				});
	}

	@Override
	protected void initControl() {
		sideBar = (SideBar) findViewById(R.id.carcategory_sb_sidrbar);
		dialog = (TextView) findViewById(R.id.carcategory_tv_dialog);
		carcategory_lv_cate = (ListView) findViewById(R.id.carcategory_lv_cate);
		carcategory_drawer_layout = (DrawerLayout) findViewById(R.id.carcategory_drawer_layout);
		carcategory_lv_leftdrawer = (ListView) findViewById(R.id.carcategory_lv_leftdrawer);

		// 返回
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {

		sideBar.setTextView(dialog);
		changeTitle("", false, true, "车辆品牌", false, "", true);
	}

	@Override
	protected void initData() {

		getCarCategoryService();
	}

	@Override
	protected void setListener() {

		title_img_back.setOnClickListener(this);

		carcategory_lv_leftdrawer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						carcategory_drawer_layout
								.closeDrawer(carcategory_lv_leftdrawer);
					}
				});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 类别列表尚未加载
				if (adapter == null) {
					return;
				}
				// The letter's character code is used as the section; for example, "B" gives 66. A
				// result of -1 means no category matches that letter, so the list is not moved.
				int section = s.charAt(0);
				int position = adapter.getPositionForSection(section);
				if (position != -1) {
					carcategory_lv_cate.setSelection(position);
				}
			}
		});

		carcategory_lv_cate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the category list while the drawer is open only closes the drawer. A
				// category is chosen only while the drawer is closed.
				if (carcategory_drawer_layout
						.isDrawerOpen(carcategory_lv_leftdrawer)) {
					carcategory_drawer_layout
							.closeDrawer(carcategory_lv_leftdrawer);
				} else {
					// The category id and name are recorded before the brand request, so they are
					// ready when a brand is tapped.
					CCategoryId = cList.get(position).getPCATEGORYID();
					CCategoryName = cList.get(position).getPCATEGORYNAME();
					getCarCategoryBandService(cList.get(position)
							.getPCATEGORYID());
				}
			}
		});

		carcategory_lv_leftdrawer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						CBrandId = bList.get(position).getPFID();
						CBrandName = bList.get(position).getPFNAME();
						Intent i = new Intent();
						i.putExtra("CCategoryId", CCategoryId);
						i.putExtra("CCategoryName", CCategoryName);
						i.putExtra("CBrandId", CBrandId);
						i.putExtra("CBrandName", CBrandName);
						// Result code 2 carries the category and brand ids and names under the
						// four extra keys above.
						setResult(2, i);
						finish(CarCategoryActivity.this);
					}
				});
	}

	private void loading() {

		// A new dialog is built for each request. It cannot be cancelled, so it stays until the
		// handler or the failure callback dismisses it.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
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
		bList = null;
		cList = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The back arrow finishes without setting a result.
		case R.id.title_img_back:
			finish(this);
			break;
		}
	}
}
