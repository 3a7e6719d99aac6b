/*
 * An Android screen that loads, edits and saves the signed-in member's profile and car details. On
 * start it posts the stored member number to API action 10004 and passes the first returned record
 * to setData through the handler (key 1), which fills the form and the car fields. The user can
 * change the car via CarCategoryActivity (it answers with result code 2) and the head image via
 * camera or gallery; either path saves a resized JPEG to filePathName and sets changeImg. The 完成
 * title button posts the form to action 10005, attaching the image only when changeImg is set. A
 * successful save sends handler key 2, which caches the name in preferences, sets MainActivity's
 * index to 2 and closes the screen.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.R;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.ImageTools;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.view.widget.SelectPicPopupWindow;
import com.calsavik.sx.vo.PersonalInfo;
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

import java.io.File;

/**
 * @Function: 个人信息
 * 
 */
@SuppressLint("HandlerLeak")
public class PersonalInformationActivity extends BaseActivity implements OnClickListener {
	private EditText perinfo_et_nickname;
	private EditText perinfo_et_age;
	private EditText perinfo_et_phone;
	private EditText perinfo_et_carnumber;
	private ImageView perinfo_iv_headimg;
	private RadioGroup perinfo_rg_sex;
	private TextView perinfo_et_carcagte;
	private ImageView title_img_back;
	private TextView title_txt_right;
	/**
	 * Car category and brand name and id: setData loads them from the server record, a
	 * CarCategoryActivity result replaces them, and both the save request and the CarInfo
	 * preference use them. The ids start as "0" and the names as empty until one of those runs.
	 */
	private String CCategoryName = "";
	private String CBrandName = "";
	private String CCategoryId = "0";
	private String CBrandId = "0";
	/**
	 * "0" while the man button is checked and "1" for any other checked button, as set by the
	 * group listener in setListener; this is the MSex value sent on save.
	 */
	private String sex = "0";
	/**
	 * Request codes that also serve as takePhoto's paramType; the car category screen uses request
	 * code 2.
	 */
	private final static int CHOOSE_PICTURE = 1;
	private final static int TAKE_PICTURE = 0;
	private String fileName;
	private String filePath;
	/**
	 * Full path of the resized JPEG uploaded as MHeadImg; it is assigned in the same step that
	 * sets changeImg to true.
	 */
	private String filePathName;
	private ImageLoader loader;
	private Bitmap newBitmap;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Becomes true only after a new head image file has been written. It decides whether the save
	 * sends the file and IsUpdImg, and whether the returned image path is cached.
	 */
	private Boolean changeImg = false;
	/**
	 * Parsed response from action 10004. Handler key 1 reads its first record, and that message is
	 * sent only after the list was checked to be non-empty.
	 */
	private PersonalInfo perinfo = null;
	/**
	 * Replaced by every loading() call; each request callback dismisses the most recent one.
	 */
	private LoadingDialog dialog;
	CommonCustomDialog ccd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so view lookups made during the base
		// class's setup find the inflated views.
		setContentView(R.layout.activity_personalinformation);
		super.onCreate(savedInstanceState);
	}

	// 1:显示个人信息 2:保存成功后返回
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The branch is taken from the "key" int in the message Bundle, not from msg.what; it
			// is 1 after a load and 2 after a save.
			switch (msg.getData().getInt("key")) {
			case 1:
				setData(perinfo.getObj().get(0));
				break;
			case 2:
				// After a successful save the nickname goes to MName and the phone text to
				// MGradeName, then MainActivity is told to show index 2 before this screen closes.
				SharedPrefsUtil.putValue(getApplicationContext(), "MName", perinfo_et_nickname.getText().toString());
				SharedPrefsUtil.putValue(getApplicationContext(), "MGradeName", perinfo_et_phone.getText().toString());
				MainActivity.setIndex(2, getApplicationContext());
				finish(PersonalInformationActivity.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 保存个人信息
	 */
	private void setPerInfoService() {
		RequestParams params = new RequestParams();
		// Only the member number comes from preferences; every other value is read from the form
		// or the car fields at the moment Save is tapped. With "" + x a null field is sent as the
		// text "null".
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		params.addBodyParameter("MName", perinfo_et_nickname.getText().toString());
		params.addBodyParameter("MSex", "" + sex);
		params.addBodyParameter("MPhone", perinfo_et_phone.getText().toString());
		params.addBodyParameter("MAge", perinfo_et_age.getText().toString());
		params.addBodyParameter("CPlateNumber", perinfo_et_carnumber.getText().toString());
		params.addBodyParameter("CCategoryId", "" + CCategoryId);
		params.addBodyParameter("CBrandId", "" + CBrandId);
		params.addBodyParameter("CCategoryName", "" + CCategoryName);
		params.addBodyParameter("CBrandName", "" + CBrandName);
		// Without a new image the request carries no file part and no IsUpdImg flag.
		if (changeImg) {
			params.addBodyParameter("MHeadImg", new File(filePathName));
			params.addBodyParameter("IsUpdImg", "1");
		}
		HttpUtils http = new HttpUtils();
		// onStart shows a non-cancelable loading dialog; both onSuccess and onFailure dismiss it,
		// so the form is blocked while the request runs.
		http.send(HttpRequest.HttpMethod.POST, Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10005", params, new RequestCallBack<String>() {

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
				String str = responseInfo.result;
				Gson gson = new Gson();
				Result result = Utils.fromJson(getApplicationContext(), gson, str, Result.class);
				// Code 1 means success. The cached MHeadimg is updated only when an image was
				// uploaded, using result.getObj() turned into a string.
				if (result != null && result.getCode() == 1) {
					if (changeImg) {
						SharedPrefsUtil.putValue(getApplicationContext(), "MHeadimg", "" + result.getObj());
					}
					Utils.showShortToast(getApplicationContext(), result.getMsg());
					Bundle b = new Bundle();
					b.putInt("key", 2);
					Message m = new Message();
					m.setData(b);
					handler.sendMessage(m);
				} else {
					// If the body cannot be parsed, the dataerror string is shown instead of the
					// server message.
					Utils.showShortToast(getApplicationContext(), result != null ? result.getMsg() : getResources().getString(R.string.dataerror));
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
	 * 获取个人信息
	 */
	private void getPerInfoService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(getApplicationContext(), "MNumber", ""));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10004", params, new RequestCallBack<String>() {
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
				String str = responseInfo.result;
				Gson gson = new Gson();
				perinfo = Utils.fromJson(getApplicationContext(), gson, str, PersonalInfo.class);
				// A null parse, a code other than 1, or a null or empty list all end in the
				// dataerror toast. Only a response with at least one record reaches handler key 1.
				if (perinfo == null || perinfo.getCode() != 1 || perinfo.getObj() == null || perinfo.getObj().size() <= 0) {
					Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.dataerror));
				} else {
					Bundle b = new Bundle();
					b.putInt("key", 1);
					Message m = new Message();
					m.setData(b);
					handler.sendMessage(m);
					return;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
			}
		});
	}

	/***
	 * 设置数据
	 * @param per
	 */
	private void setData(PersonalInfo.Personal per) {
		perinfo_et_nickname.setText(per.getMNAME());
		perinfo_et_age.setText(per.getMAGE());
		perinfo_et_phone.setText(per.getMPHONE());
		perinfo_et_carnumber.setText(per.getCPLATENUMBER());
		RadioButton perinfo_rb_man = (RadioButton) findViewById(R.id.perinfo_rb_man);
		RadioButton perinfo_rb_woman = (RadioButton) findViewById(R.id.perinfo_rb_woman);
		// "0" selects man; any other value selects woman. Checking a button also fires the group
		// listener, which keeps sex in step.
		if (per.getMSEX().equals("0")) {
			perinfo_rb_man.setChecked(true);
			perinfo_rb_woman.setChecked(false);
		} else {
			perinfo_rb_man.setChecked(false);
			perinfo_rb_woman.setChecked(true);
		}
		// The server returns a host-relative image path, so the host is put in front of it.
		loader.displayImage(Utils.getHost(context) + per.getMHEADIMG(), perinfo_iv_headimg, ImageLoaderUtils.initOptions(), ImageLoaderUtils.initListener());
		CCategoryId = per.getCCATEGORYID();
		CBrandId = per.getCBRANDID();
		CCategoryName = per.getCCATEGORYNAME();
		CBrandName = per.getCBRANDNAME();
		// Stored as name|brand|categoryId|brandId; for example category Sedan, brand A, ids 3 and
		// 12 give "Sedan|A|3|12".
		SharedPrefsUtil.putValue(getApplicationContext(), "CarInfo", CCategoryName + "|" + CBrandName + "|" + CCategoryId + "|" + CBrandId);
		perinfo_et_carcagte.setText(per.getCCATEGORYNAME() + "  " + per.getCBRANDNAME());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perinfo_iv_headimg:
			// The popup is anchored at the bottom of perinfo_ll_main, and its buttons go to
			// itemsOnClick.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.perinfo_ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.perinfo_et_carcagte:
			Intent intent = new Intent(getApplicationContext(), CarCategoryActivity.class);
			// The answer is recognized in onActivityResult by resultCode 2, not by this request
			// code.
			startActivityForResult(intent, 2);
			break;
		case R.id.title_img_back:
			MainActivity.setIndex(2, getApplicationContext());
			finish(this);
			break;
		case R.id.title_txt_right:
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				// CarInfo is written before the request starts, so it is updated even when the
				// save then fails.
				SharedPrefsUtil.putValue(getApplicationContext(), "CarInfo", CCategoryName + "|" + CBrandName + "|" + CCategoryId + "|" + CBrandId);
				setPerInfoService();
			} else {
				Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
			}
			break;
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before the camera or the gallery is launched.
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍摄图片
			case R.id.btn_take_photo:
				takePhoto(TAKE_PICTURE);
				break;
			// 相册选择图片
			case R.id.btn_pick_photo:
				takePhoto(CHOOSE_PICTURE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 自定义的对话框，实现退出提示
	 */
	@SuppressLint("ResourceAsColor")
	private void dialog() {
		ccd = new CommonCustomDialog(this);
		ccd.hideDialogContent();
		ccd.setTitleInCenter();
		ccd.setDialogTitle("退出当前账号");
		ccd.setDialogTitleBacColor(R.color.white);
		ccd.setLeftBtnListener(new MyLeftBtnClickListener());
		ccd.setRightBtnListener(new MyRightBtnClickListener());
		ccd.show();
	}

	private class MyRightBtnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			ccd.dismiss();
		}

	}

	private class MyLeftBtnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			ccd.dismiss();
		}

	}

	/**
	 * 监听手机返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the title back button. Returning true consumes it, so the
		// default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键,回到主页
			MainActivity.setIndex(2, getApplicationContext());
			finish(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 
	 * @param paramType
	 *            0:拍照 1:打开相册
	 * */
	private void takePhoto(int paramType) {
		switch (paramType) {
		case TAKE_PICTURE:// 0:拍照
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size shot to a fixed image.jpg at the root of external
			// storage, and takePicture reads the same path; each capture overwrites it.
			Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
			break;
		case CHOOSE_PICTURE:// 1:打开相册
			Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
			openAlbumIntent.setType("image/*");
			startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera and gallery results are handled only on RESULT_OK. The car screen answers with
		// result code 2, which is not RESULT_OK, so it always falls to the else branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:// 拍照
				try {
					takePicture();
				} catch (Exception e) {
					Utils.showShortToast(getApplicationContext(), "图片读取失败");
				}
				break;
			case CHOOSE_PICTURE:// 打开相册
				try {
					Choose_picture(data);
				} catch (Exception e) {

				}

				break;
			default:
				break;
			}
		} else {
			if (resultCode == 2) {
				// Extras supplied by CarCategoryActivity; the label shows category and brand
				// separated by two spaces.
				CCategoryId = data.getStringExtra("CCategoryId");
				CBrandId = data.getStringExtra("CBrandId");
				CCategoryName = data.getStringExtra("CCategoryName");
				CBrandName = data.getStringExtra("CBrandName");
				perinfo_et_carcagte.setText(CCategoryName + "  " + CBrandName);
			}
		}
	}

	// 打开相册
	private void Choose_picture(Intent data) {
		// The gallery Uri is turned into a file path through the MediaStore DATA column;
		// managedQuery ties the cursor to this activity's lifecycle.
		Uri originalUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		try {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			// The preview shows the original file, while the upload uses the resized copy written
			// below.
			loader.displayImage("file://" + path, perinfo_iv_headimg, ImageLoaderUtils.initOptions(), ImageLoaderUtils.initListener());
			try {
				// ImageTools produces a downscaled bitmap from the 800 and 600 bounds passed here.
				newBitmap = ImageTools.getFitBitmap(path, 800, 600);
			} catch (Exception e) {
			}
			// A millisecond timestamp plus .JPEG, so successive picks get distinct file names.
			fileName = String.valueOf(System.currentTimeMillis()) + ".JPEG";
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CALSAVIK/";
			ImageTools.savePhotoToSDCard(newBitmap, filePath, fileName);
			// The bitmap is recycled once written, because only the saved file is needed from here
			// on.
			if (!newBitmap.isRecycled()) {
				newBitmap.recycle();
				System.gc();
			}
			filePathName = filePath + fileName;
			changeImg = true;
		} catch (Exception e) {
			Utils.showShortToast(getApplicationContext(), "图片读取失败");
		}
	}

	// 拍照
	private void takePicture() {
		try {
			// Reads back the camera's image.jpg. A null bitmap returns early, so changeImg and
			// filePathName keep their previous values.
			newBitmap = ImageTools.getFitBitmap(Environment.getExternalStorageDirectory() + "/image.jpg", 800, 600);
			if (newBitmap == null) {
				return;
			}
		} catch (Exception e) {
		}
		fileName = String.valueOf(System.currentTimeMillis()) + ".JPEG";
		// Camera copies go to a different folder from gallery copies.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Ische/";
		ImageTools.savePhotoToSDCard(newBitmap, filePath, fileName);
		if (!newBitmap.isRecycled()) {
			newBitmap.recycle();
			System.gc();
		}
		filePathName = filePath + fileName;
		// Unlike the gallery path, the preview here shows the resized saved copy.
		loader.displayImage("file://" + filePathName, perinfo_iv_headimg, ImageLoaderUtils.initOptions(), ImageLoaderUtils.initListener());
		changeImg = true;
		Uri uri = Uri.fromFile(new File(filePathName));
		// Asks the media scanner to index the new file so that gallery apps can see it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(intent);
	}

	@Override
	protected void initControl() {
		perinfo_et_nickname = (EditText) findViewById(R.id.perinfo_et_nickname);
		perinfo_et_age = (EditText) findViewById(R.id.perinfo_et_age);
		perinfo_et_phone = (EditText) findViewById(R.id.perinfo_et_phone);
		perinfo_et_carnumber = (EditText) findViewById(R.id.perinfo_et_carnumber);
		perinfo_iv_headimg = (ImageView) findViewById(R.id.perinfo_iv_headimg);
		perinfo_rg_sex = (RadioGroup) findViewById(R.id.perinfo_rg_sex);
		perinfo_et_carcagte = (TextView) findViewById(R.id.perinfo_et_carcagte);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		title_txt_right = (TextView) findViewById(R.id.title_txt_right);
	}

	@Override
	protected void initView() {
		// The 完成 text becomes title_txt_right, which onClick treats as Save.
		changeTitle("", false, true, "个人信息", false, "完成", true);
		// The loader must exist before setData or the picture handlers call displayImage.
		loader = ImageLoaderUtils.initImageLoader(getApplicationContext());
	}

	@Override
	protected void initData() {
		// Without a network the form stays empty and no load request is made.
		if (Utils.isNetworkAvailable(getApplicationContext())) {
			getPerInfoService();
		} else {
			Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.nonetwork));
		}
	}

	@Override
	protected void setListener() {
		perinfo_iv_headimg.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		perinfo_et_carcagte.setOnClickListener(this);
		title_txt_right.setOnClickListener(this);
		perinfo_rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than perinfo_rb_man gives "1".
				if (group.getCheckedRadioButtonId() == R.id.perinfo_rb_man) {
					sex = "0";
				} else {
					sex = "1";
				}
			}
		});
	}

	private void loading() {
		// A new dialog is made for each request and cannot be dismissed by the user; only the
		// request callbacks close it.
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
