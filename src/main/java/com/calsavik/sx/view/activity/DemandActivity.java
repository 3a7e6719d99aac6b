/*
 * Collects a repair request (car model, repair type, appointment time, address, description,
 * photos) and posts it to the server as one multipart form. initControl binds the views, initView
 * starts the application's location service and reads its coordinates, and initData fills in the
 * address, the current time and any stored car info. The user changes these through pickers, a
 * result from CarCategoryActivity and camera or gallery photos. Photos are saved as files whose
 * paths collect in pList, which setGv renders. The release button calls setDemandService; on
 * success its callback posts a message to handler, which opens MyOrderActivity and closes this
 * screen.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.calsavik.sx.MainActivity;
import com.calsavik.sx.MyApplication;
import com.calsavik.sx.R;
import com.calsavik.sx.adapter.DicoverCateAdapter;
import com.calsavik.sx.adapter.PhotoAdapter;
import com.calsavik.sx.apputils.DensityUtils;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.ImageTools;
import com.calsavik.sx.apputils.ScreenInfo;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.view.widget.SelectPicPopupWindow;
import com.calsavik.sx.view.widget.WheelMain;
import com.calsavik.sx.vo.DicCategory;
import com.calsavik.sx.vo.Photo;
import com.calsavik.sx.vo.Result;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 需求界面
 *
 */
@SuppressLint("ResourceAsColor")
public class DemandActivity extends BaseActivity implements View.OnClickListener{

	private GridView demand_gv_photo;// 照片list
	private Button demand_btn_addphoto, demand_btn_release;// 添加照片、发布订单
	private HorizontalScrollView demand_hsv_photo;// 添加照片控件
	private TextView demand_tv_carname;//车辆品牌型号
	private TextView demand_tv_repairtype;// 维修类型
	private TextView demand_tv_time;// 时间
	private TextView demand_tv_quickdescribe;// 快速描述
	private TextView demand_tv_nowaddress;// 当前地址
	private TextView demand_tv_dlrepair,demand_tv_ddrepair;//上门修，到店修
	private LinearLayout demand_ll_ddrepair,demand_ll_dlrepair;//到店修，上门修
	private View demand_v_ddrepair,demand_v_dlrepair;
	private EditText demand_et_describe;// 详细描述
	/**
	 * Serves both as the request code for the gallery intent and as the selector passed to
	 * takePhoto, so onActivityResult can route the result back by the same value.
	 */
	private final static int CHOOSE_PICTURE = 1;// 相册
	private final static int TAKE_PICTURE = 0;// 拍照
	private Bitmap newBitmap;
	private ImageView title_img_back;// 返回按钮
	private MyApplication myApplication;// 百度地图
	Button requestLocButton;
	boolean isFirstLoc = true;// 是否首次定位
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	private SelectPicPopupWindow menuWindow;// 自定义的弹出框
	/**
	 * Each entry's url is a local file path; setDemandService uploads these files in list order as
	 * Photo0, Photo1 and so on.
	 */
	private List<Photo> pList = new ArrayList<Photo>();
	Photo photo = null;
	private String fileName;
	private String filePath;
	private String filePathName;
	/**
	 * Set when a grid thumbnail is tapped and read when the delete dialog's right button confirms,
	 * so it must index the entry the user tapped.
	 */
	private int selectItem = 0;// 选中的图片
	private CommonCustomDialog dialog1;//提示Dialog
	private ListView title_list;//标题下拉列表
	private PopupWindow popWindow;//标题下拉列表窗口
	private List<DicCategory> typeList;//维修类型
	/**
	 * Sent as OIsAid. Set either from the popup's selected DicCategory id (0 or 1 from
	 * initTypeData) or by the two repair tabs in onClick.
	 */
	private int repairType=0;//维修类型(默认是到店维修0，道路救援1)
	DicCategory dc;
	private String CCategoryName = "";// 选择的车辆分类名称 例如欧蓝德
    private String CBrandName = "";// 选择的车辆品牌名称
	private String Lat="";//纬度
	private String Lon="";//经线
	/**
	 * Stays "0" when no car has been chosen, and is sent as-is in that case.
	 */
	private String CCategoryId="0";//选中车辆分类的ID
	private String CBrandId="0";//选中车辆品牌的ID
	ImageLoaderUtils loader;//缓存imageloader
	/**
	 * Used both to write the appointment text and to parse it back in showTime, so the two must
	 * keep the same pattern.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * True makes the time wheel include hour and minute as well as the date.
	 */
	private boolean hasTime = true;
	WheelMain wheelMain;
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.mipmap.aii);
	/**
	 * Created anew by loading() at request start and dismissed by both the success and failure
	 * callbacks.
	 */
	private LoadingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_demand);
		super.onCreate(savedInstanceState);
		this.changeTitle("",false, true, "发布订单",
				false, "", false);
	}
	/**
	 * 发布订单
	 * */
	private void setDemandService(){
		RequestParams params = new RequestParams();
		// The launching intent must supply a DemandType extra, since equals is called on it
		// directly. Type "1" also forwards RNumber and MeNumber from the intent; any other value
		// is sent as type "0".
		if (getIntent().getStringExtra("DemandType").equals("1")) {
			params.addBodyParameter("DemandType", "1");
			params.addBodyParameter("RNumber", getIntent().getStringExtra("RNumber"));
			params.addBodyParameter("MeNumber", getIntent().getStringExtra("MeNumber"));
		}else {
			params.addBodyParameter("DemandType", "0");
		}
		// Empty when no member is stored; onClick only reaches this method when the value is
		// non-empty.
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		params.addBodyParameter("Lon", ""+Lon);//经度
		params.addBodyParameter("Lat", ""+Lat);//纬度
		// Concatenating with "" turns the Editable or CharSequence into a plain String for the
		// form field.
		params.addBodyParameter("ODescribe", ""+demand_et_describe.getText());//故障描述
		params.addBodyParameter("CCategoryId", ""+CCategoryId);//车辆分类ID
		params.addBodyParameter("CBrandId", ""+CBrandId);//品牌ID
		params.addBodyParameter("CCategoryName", CCategoryName);//车辆分类名称
		params.addBodyParameter("CBrandName", CBrandName);//品牌名称
		params.addBodyParameter("OCarInfo", CCategoryName+" "+CBrandName);//车辆_品牌型号
		params.addBodyParameter("OBespeak", ""+demand_tv_time.getText());//时间
		params.addBodyParameter("ONowAddress", ""+demand_tv_nowaddress.getText());//当前地址
		params.addBodyParameter("OIsAid", ""+repairType);//上门到店(0到店1上门)
		// Each photo is attached as a file part named by its index, plus a count. With two photos
		// the form gets Photo0, Photo1 and PhotoCount "2"; with none it gets only PhotoCount "0".
		if (pList!=null&&pList.size()>0){
			for (int i = 0; i < pList.size(); i++) {
				params.addBodyParameter("Photo"+i, new File(pList.get(i).getUrl()));				
			}
			params.addBodyParameter("PhotoCount", ""+pList.size());
		}else {
			params.addBodyParameter("PhotoCount", "0");	
		}

		HttpUtils http = new HttpUtils();
		// POSTs the form to the action 10011 handler on the host that Utils returns; xUtils runs
		// the request off the main thread and calls back below.
		http.send(HttpRequest.HttpMethod.POST, Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10011", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// Shows a modal loading dialog for the whole upload, so the user cannot
						// submit again until a callback dismisses it.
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
						// Only code 1 counts as success. The navigation is sent through handler as
						// a message with key 1 rather than started here.
						if (result != null&&result.getCode()==1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							Bundle bundle = new Bundle();
							bundle.putInt("key", 1);
							Message m = new Message();
							m.setData(bundle);
							handler.sendMessage(m);		
						}else {
							// A null parse result falls back to the generic network-error text
							// instead of a server message.
							Utils.showShortToast(getApplicationContext(), result != null ? result.getMsg()
									: getResources().getString(R.string.networkerr));
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.networkerr));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs for each screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Location updates stop whenever the screen leaves the foreground. initView starts them
		// only if they are not already running.
		myApplication.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myApplication.stop();
	}

	/**
	 * 绑定ID
	 */
	@Override
	protected void initControl() {
		// With no stored member number the user is sent to login and this screen finishes.
		// finish() does not return from this method, so the bindings below still run.
		if ("".equals(SharedPrefsUtil.getValue(this.getApplicationContext(), "MNumber",""))) {
			start_Activity(this, LoginActivity.class);
			this.finish();
		}
		demand_gv_photo = (GridView) findViewById(R.id.demand_gv_photo);
		demand_btn_addphoto = (Button) findViewById(R.id.demand_btn_addphoto);
		demand_btn_release = (Button) findViewById(R.id.demand_btn_release);
		demand_hsv_photo = (HorizontalScrollView) findViewById(R.id.demand_hsv_photo);
		demand_tv_carname = (TextView) findViewById(R.id.demand_tv_carname);
		demand_tv_repairtype = (TextView) findViewById(R.id.demand_tv_repairtype);
		demand_tv_time = (TextView) findViewById(R.id.demand_tv_time);
		demand_tv_quickdescribe = (TextView) findViewById(R.id.demand_tv_quickdescribe);
		demand_tv_nowaddress = (TextView) findViewById(R.id.demand_tv_nowaddress);
		demand_tv_dlrepair = (TextView) findViewById(R.id.demand_tv_dlrepair);
		demand_tv_ddrepair = (TextView) findViewById(R.id.demand_tv_ddrepair);
		demand_et_describe = (EditText) findViewById(R.id.demand_et_describe);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		demand_ll_ddrepair = (LinearLayout) findViewById(R.id.demand_ll_ddrepair);
		demand_ll_dlrepair = (LinearLayout) findViewById(R.id.demand_ll_dlrepair);
		demand_v_ddrepair = findViewById(R.id.demand_v_ddrepair);
		demand_v_dlrepair = findViewById(R.id.demand_v_dlrepair);
	}

	/**
	 * 绑定地址
	 */
	@Override
	protected void initView() {
		// The application context is this app's MyApplication, which owns the location client and
		// its last fix.
		myApplication = (MyApplication) getApplicationContext();
		if (!myApplication.isStarted()) {
			myApplication.start();
		}
		// Coordinates are read once, here, and later sent unchanged, so the order carries whatever
		// fix the application held at this moment.
		Lat = myApplication.getLatitude();
		Lon = myApplication.getLongitude();
	}

	/**
	 * 数据初始化
	 */
	@Override
	protected void initData() {
		initTypeData();//加载选择项
		demand_tv_nowaddress.setText(myApplication.getAddrStr());
		// Preloads the appointment with the current moment in the yyyy-MM-dd HH:mm pattern, which
		// showTime can parse back.
		demand_tv_time.setText(dateFormat.format(new Date()));
		// CarInfo is a pipe-separated record of category name, brand name, category id and brand
		// id. For "A|B|5|7" the label shows "A  B", CCategoryId is "5" and CBrandId is "7".
		if (SharedPrefsUtil.getValue(getApplicationContext(), "CarInfo", "")
				.equals("")) {
			demand_tv_carname.setHint("车辆品牌型号");
		}else{
			String CarInfo = SharedPrefsUtil.getValue(getApplicationContext(), "CarInfo", "");
			 try {
				 demand_tv_carname.setText(CarInfo.split("\\|")[0]+"  "+CarInfo.split("\\|")[1]);
					
			} catch (Exception e) {
				demand_tv_carname.setHint("车辆品牌型号");
			}
                // These splits sit outside the try above, so a stored CarInfo must hold at least
                // four fields or this method throws.
                CCategoryId = CarInfo.split("\\|")[2];// 选择的车辆品牌ID

			    CBrandId = CarInfo.split("\\|")[3];// 选择的车辆分类ID

            	 CCategoryName = CarInfo.split("\\|")[0];// 选择的车辆品牌名称
            	 CBrandName = CarInfo.split("\\|")[1];// 选择的车辆分类名称 例如欧蓝德
		}
	}


	/**
	 * 监听初始化
	 */
	@Override
	protected void setListener() {
		demand_btn_addphoto.setOnClickListener(this);
		demand_tv_carname.setOnClickListener(this);
		demand_tv_quickdescribe.setOnClickListener(this);
		demand_tv_repairtype.setOnClickListener(this);
		demand_tv_time.setOnClickListener(this);
		demand_btn_release.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		demand_tv_nowaddress.setOnClickListener(this);
		demand_ll_ddrepair.setOnClickListener(this);
		demand_ll_dlrepair.setOnClickListener(this);
		demand_et_describe
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// The cursor is shown only while the description field has focus.
						if (hasFocus) {
							demand_et_describe.setCursorVisible(true);
						} else {
							demand_et_describe.setCursorVisible(false);
						}
					}
				});
		// 当用户点击图片的时候的监听
		this.demand_gv_photo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Records the tapped index before asking for confirmation, because the
						// dialog's buttons come back through onClick without a position.
						selectItem = position;
						dialog();
					}
				});
	}
	private void loading() {
		dialog = new LoadingDialog(context);
		// Neither back nor outside taps close it, so only the request callbacks can remove it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	//选择框
	private void  showPopupWindow() {
		View viewpw= ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_title_popup, null);
		title_list = (ListView) viewpw.findViewById(R.id.title_list);
		// A fixed 100dp-wide dropdown listing typeList. Picking a row copies that entry's id into
		// repairType and its name into the label.
		popWindow = new PopupWindow(
				viewpw, DensityUtils.dip2px(getApplicationContext(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
		title_list.setAdapter(new DicoverCateAdapter(viewpw.getContext(), typeList));
		title_list.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				repairType=typeList.get(position).getId();
				demand_tv_repairtype.setText(typeList.get(position).getName());
				popWindow.dismiss();
			}
		});
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable lets the outside-touch setting close the window when the user taps
		// elsewhere.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.showAsDropDown(demand_tv_repairtype,0,0);
		popWindow.update();
	}
	//选择项加载
	private void  initTypeData() {
		// Rebuilt on every call. The ids 0 and 1 are the same codes the repair tabs write into
		// repairType.
		typeList=new ArrayList<>();
		dc=new DicCategory();
		dc.setId(0);
		dc.setName("到店维修");
		typeList.add(dc);
		dc=new DicCategory();
		dc.setId(1);
		dc.setName("道路援救");
		typeList.add(dc);
	}
    //弹出选择时间框
	private void showTime() {
		// 加载时间选择布局
		final View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.view_dialog_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = demand_tv_time.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Seeds the wheel from the current label when it matches the pattern; otherwise the
		// calendar keeps the current time.
		if (Utils.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to WheelMain unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime) {
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		} else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Whatever string WheelMain builds becomes the label; showTime later
						// parses it back only if it matches yyyy-MM-dd HH:mm.
						demand_tv_time.setText(wheelMain.getTime());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	private void dialog() {
		// Both buttons route to this activity's onClick, where btnLeft cancels and btnRight
		// deletes the photo at selectItem.
		dialog1 = new CommonCustomDialog(this);
		dialog1.setDialogTitle("是否删除？");
		dialog1.hideDialogContent();
		dialog1.setDialogTitleBacColor(R.color.white);
		dialog1.setTitleInCenter();
		dialog1.setLeftBtnListener(this);
		dialog1.setRightBtnListener(this);
		dialog1.show();
	}

	/**
	 * 填充图片
	 * @param reInin 为true时只刷新列表，不添加新图片
	 */
	@SuppressLint("ResourceAsColor")
	private void setGv(Boolean reInin) {
		// When reInin is false the caller must already have set fileName and filePathName for the
		// new file; true only re-renders, as after a deletion.
		if (!reInin) {
			photo = new Photo();
			photo.setName(fileName);
			photo.setUrl(filePathName);
			pList.add(photo);
		}
		demand_hsv_photo.setVisibility(View.VISIBLE);
		int rowNum = 1;
		int gridItemWidth = DensityUtils.dip2px(getApplicationContext(), 58);
		int gridItemHeight = DensityUtils.dip2px(getApplicationContext(), 58);
		int gap = DensityUtils.dip2px(getApplicationContext(), 2);
		// With one row the column count equals the photo count, so the grid widens by one cell per
		// photo. If dip2px gives 116 for 58 and 4 for 2, three photos make a 360 by 120 pixel grid
		// inside the scroll view.
		int columnNum = pList.size() / rowNum;
		int gridViewWidth = columnNum * (gridItemWidth + gap);
		int gridViewHeight = rowNum * (gridItemHeight + gap);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridViewWidth, gridViewHeight);

		demand_gv_photo.setLayoutParams(params);
		demand_gv_photo.setColumnWidth(gridItemWidth + gap);
		demand_gv_photo.setHorizontalSpacing(gap);
		demand_gv_photo.setVerticalSpacing(gap);
		demand_gv_photo.setStretchMode(GridView.NO_STRETCH);
		demand_gv_photo.setNumColumns(columnNum);
		demand_gv_photo.setAdapter(new PhotoAdapter(getApplicationContext(),
				pList));
	}
	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity. Only
	 * key 1 is handled; any other key is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
				case 1:
					start_Activity(DemandActivity.this, MyOrderActivity.class);
					finish(DemandActivity.this);
					break;
				default:
					break;
			}
		};
	};
	/**
	 * 跳转
	 * */
	@Override
	public void onClick(View v) {
		// One listener serves the form views, the title back button and the delete dialog's
		// buttons.
		switch (v.getId()) {
		case R.id.demand_tv_carname:// 选择车辆型号
			Intent intent = new Intent(DemandActivity.this,
					CarCategoryActivity.class);
			// The chosen car comes back with result code 2, which onActivityResult checks instead
			// of this request code.
			startActivityForResult(intent, 2);
			break;
		case R.id.demand_tv_nowaddress:// 选择地址
			// Sets MainActivity's index to 0 and closes this screen, so the address is picked
			// there, not here.
			MainActivity.setIndex(0, getApplicationContext());
			finish(this);
			break;
		case R.id.demand_ll_ddrepair:// 到店维修
			demand_v_ddrepair.setVisibility(View.VISIBLE);
			demand_v_dlrepair.setVisibility(View.GONE);
			demand_tv_ddrepair.setTextColor(this.getResources().getColor(R.color.maintxtbg));
			demand_tv_dlrepair.setTextColor(this.getResources().getColor(R.color.maintextcolor));
            repairType=0;
			break;
		case R.id.demand_ll_dlrepair:// 道路援救
			demand_v_ddrepair.setVisibility(View.GONE);
			demand_v_dlrepair.setVisibility(View.VISIBLE);
			repairType=1;
			demand_tv_dlrepair.setTextColor(this.getResources().getColor(R.color.maintxtbg));
			demand_tv_ddrepair.setTextColor(this.getResources().getColor(R.color.maintextcolor));
			break;

		case R.id.demand_tv_repairtype:// 维修类型
			showPopupWindow();
			break;
		case R.id.demand_tv_time:// 选择时间
			showTime();
			break;
		case R.id.demand_btn_addphoto:// 添加按钮
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation((View) this
							.findViewById(R.id.demand_ll_demand), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.demand_btn_release://提交需求

			// Checks login again before uploading, since the stored member number may have been
			// cleared.
			if (!"".equals(SharedPrefsUtil.getValue(getApplicationContext(), "MNumber",""))) {
				setDemandService();
			} else {
				Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.nologin));
			}
			break;
		case R.id.title_img_back:// 返回首页
			MainActivity.setIndex(0, getApplicationContext());
			finish(this);
			break;
		case R.id.btnLeft:// dialog左边事件
			dialog1.dismiss();
			break;
		case R.id.btnRight:// dialog右边事件
			// Removes the confirmed photo, hides the strip once the list is empty and redraws the
			// grid without adding an entry.
			if (pList != null && pList.size() > 0) {
				pList.remove(selectItem);
				if (pList.size() == 0) {
					demand_hsv_photo.setVisibility(View.GONE);
				} else {
					demand_hsv_photo.setVisibility(View.VISIBLE);
				}
				setGv(true);
				dialog1.dismiss();
			}
			break;
		default:
			break;
		}
	}

	// 监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and behaves like the title back button: MainActivity's index is
		// set to 0 and this screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainActivity.setIndex(0, getApplicationContext());
			finish(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The menu closes first, then the camera or gallery request is started.
			menuWindow.dismiss();
			// 处理拍照点击事件
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				takePhoto(TAKE_PICTURE);
				break;
			// 从相册中选择图片
			case R.id.btn_pick_photo:
				takePhoto(CHOOSE_PICTURE);
				break;
			default:
				break;
			}
		}
	};


	// 拍照获取图片
	private void takePhoto(int paramType) {
		switch (paramType) {
		case TAKE_PICTURE:// 拍照添加图片
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes its full image to a fixed image.jpg in the external storage root.
			// Each capture overwrites it, and takePicture reads from that same path.
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "image.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;
		case CHOOSE_PICTURE:// 从照片册中添加图片
			// The gallery returns a content Uri in the result intent, which Choose_picture
			// resolves to a file path.
			Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Successful results are routed by request code. Result code 2 is handled separately as
		// the car picker's reply, whose extras must be present.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:// 拍照获取图片
				try {
					takePicture();
				} catch (Exception e) {
					Utils.showShortToast(getApplicationContext(), "图片读取失败");
				}
				break;

			case CHOOSE_PICTURE:// 从相册中获取图片
				try {
					Choose_picture(data);
				} catch (Exception e) {
					Log.i("Chooi", e.toString());
				}
				break;
			default:
				break;
			}
			
		}else if (resultCode==2) {
			CCategoryId = data.getExtras().getString("CCategoryId", "");// 选择的车辆品牌ID
			CBrandId = data.getExtras().getString("CBrandId", "");// 选择的车辆分类ID
			CCategoryName = data.getExtras().getString("CCategoryName", "");// 选择的车辆品牌名称
			CBrandName = data.getExtras().getString("CBrandName", "");// 选择的车辆分类名称
			demand_tv_carname.setText(CCategoryName+" "+CBrandName);
		}
	}
	/**
	 * 通过相册获取图片
	 * */
	private void Choose_picture(Intent data) {
		Uri originalUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		// Looks up the file path behind the returned Uri through the MediaStore DATA column.
		// managedQuery ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		
					int column_index = 0;
					try {
						column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						try {
							// Loads a copy scaled to fit 800 by 600, which is the version saved
							// and uploaded instead of the original.
							newBitmap = ImageTools.getFitBitmap(path, 800, 600);
						} catch (Exception e) {
							}

						// A millisecond timestamp name keeps earlier photos from being
						// overwritten.
						fileName = String.valueOf(System.currentTimeMillis())
								+ ".JPEG";
						filePath = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/CALSAVIK/";
						ImageTools.savePhotoToSDCard(newBitmap, filePath,
								fileName);
						// The bitmap is released after saving, because only the file path is kept
						// in pList.
						if (!newBitmap.isRecycled()) {
							newBitmap.recycle();
							System.gc();
						}
						filePathName = filePath + fileName;
						setGv(false);
					} catch (Exception e) {
						Utils.showShortToast(getApplicationContext(), "图片读取失败");
					}
		
	}

	/**
	 * 拍照获取图片
	 * */
	private void takePicture() {
		try {
			// Camera shots are reduced to fit 500 by 500. A null result returns without adding
			// anything to the list.
			newBitmap = ImageTools.getFitBitmap(
					Environment.getExternalStorageDirectory() + "/image.jpg",
					500, 500);
			if (newBitmap == null) {
				return;
			}
		} catch (Exception e) {
			
		}
		fileName = String.valueOf(System.currentTimeMillis()) + ".JPEG";
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/calsavik/";
		ImageTools.savePhotoToSDCard(newBitmap, filePath, fileName);
		if (!newBitmap.isRecycled()) {
			newBitmap.recycle();
			System.gc();
		}
		filePathName = filePath + fileName;

		// 通知媒体库扫描新保存的图片
		Uri uri = Uri.fromFile(new File(filePathName));
		// Asks the media scanner to index the new file so it shows up in gallery apps.
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
		setGv(false);
	}
}
