/*
 * Settings screen that routes taps to feedback, about, version check and logout. The version check
 * posts to the server, keeps the first returned version from the network callback and hands off to
 * a main-thread Handler, which compares it with the installed version and may open an update
 * dialog. Confirming that dialog downloads the APK to the SD card, updating a progress bar and a
 * speed label from shared timing fields, and starts the installer only when the file's package
 * name and signatures match this app's. Logout asks for confirmation, clears the login flag and
 * ends the process.
 */
package com.calsavik.sx.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.MyApplication;
import com.calsavik.sx.R;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.CommonCustomDialog;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.VersionInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private LoadingDialog dialog;
	private Button setting_btn_exit;
	private TextView setting_txt_opinion;
	private TextView setting_txt_versionupd;
	private TextView setting_txt_about;
	private ImageView title_img_back;
	/**
	 * Latest version entry from the server; written in the network success callback before the
	 * handler message is sent, then read by the handler, the update dialog and the download
	 * button.
	 */
	VersionInfo.Version version;
	/**
	 * Progress bar and the two labels inside the update dialog; assigned each time
	 * showUpdateDialog inflates its layout, then updated by the download callbacks.
	 */
	private ProgressBar download_pb;
	private TextView view_alert_download_tv;
	private TextView view_alert_download_speed;
	/**
	 * Logout confirmation dialog, kept as a field so both button listener classes can dismiss it.
	 */
	CommonCustomDialog ccd = null;
	/**
	 * Speed bookkeeping carried across onLoading calls: start is the time of the previous
	 * callback, end the current one, and startc the byte count received at the previous callback.
	 */
	long start=0;
	long end=0;
	long startc=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		changeTitle("", false, true, "设置", false, "", false);
	}
	@Override
	protected void initControl() {
		setting_btn_exit = (Button) findViewById(R.id.setting_btn_exit);
		setting_txt_opinion = (TextView) findViewById(R.id.setting_txt_opinion);
		setting_txt_versionupd = (TextView) findViewById(R.id.setting_txt_versionupd);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
		setting_txt_about=(TextView) findViewById(R.id.setting_txt_about);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		setting_btn_exit.setOnClickListener(this);
		setting_txt_opinion.setOnClickListener(this);
		setting_txt_versionupd.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
		setting_txt_about.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is paired: onResume starts the session and onPause ends it.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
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
	
	/**
	 * Shows a loading dialog that neither the back key nor an outside tap can dismiss.
	 */
	private void loading() {
		dialog = new LoadingDialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_txt_opinion:
			start_Activity(this, FeedBackActivity.class);
			finish(this);
			break;
		case R.id.setting_txt_about:
			start_Activity(this, AboutActivity.class);
			finish(this);
			break;
		case R.id.setting_txt_versionupd:
			verUpdService();
			break;
		case R.id.setting_btn_exit:
			dialog();
			break;
		case R.id.title_img_back:
			// Passes index 2 to MainActivity before closing; the back key path in onKeyDown
			// finishes without doing so.
			MainActivity.setIndex(2,getApplicationContext());
			finish(this);
			break;
		default:
			break;
		}
	}
	/* 版本号返回消息处理器*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
			case 1:
				try {
					// Opens the update dialog only when the server version differs from and is
					// numerically higher than the installed one, e.g. server "1.3" against
					// installed "1.2" gives 1.3 > 1.2. A lower or equal server version, or any
					// exception such as a string that does not parse as a number, shows the
					// already-latest toast instead.
					if (!version.getVNUMBER().equals(Utils.getVersion(getApplicationContext()))
							&& Double.valueOf(version.getVNUMBER())>Double.valueOf(Utils.getVersion(getApplicationContext()))) {
						showUpdateDialog();
					}else {
						Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.bestnewver) );
					}
				} catch (Exception e) {
					Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.bestnewver));
				}
				break;
			default:
				break;
			}
		}
	};
	
	/* 检查APP版本更新*/
	private void verUpdService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("VType", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10020",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						Gson gson = new Gson();
						VersionInfo result = Utils.fromJson(getApplicationContext(), gson, str, VersionInfo.class);
						if (result != null && result.getCode() == 1 && result.getObj() != null && result.getObj().size()>0) {
							version = result.getObj().get(0);
							Bundle b = new Bundle();
							b.putInt("key", 1);
							Message m = new Message();
							m.setData(b);
							handler.sendMessage(m);
						} else if (result != null) {
							Utils.showShortToast(getApplicationContext(),result.getMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Dismisses the loading dialog only if one was created, then reports a
						// network error.
						if (dialog != null) {
							dialog.dismiss();
						}
						Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.networkerr));
					}
				});
	}
	/* 显示更新版本对话框*/
	private void showUpdateDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewpw = inflater.inflate(R.layout.view_alert_download, null);
		view_alert_download_tv = (TextView) viewpw.findViewById(R.id.view_alert_download_tv);
		view_alert_download_speed = (TextView) viewpw.findViewById(R.id.view_alert_download_speed);
		download_pb = (ProgressBar) viewpw.findViewById(R.id.view_alert_download_pb);
		download_pb.setMax(100);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("请升级APP至版本");
		builder.setMessage(version.getVDES());
		builder.setCancelable(false);
		builder.setView(viewpw);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Clears the private mShowing flag that AlertDialog inherits from
							// Dialog, so the dismissal that follows a button click treats the
							// dialog as already hidden and it stays on screen to show download
							// progress. If the field lookup fails, the exception is printed and
							// the dialog closes as usual.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Downloads only when external storage is mounted, since the target path
						// is on the SD card.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							updVer(version.getVURL());
						} else {
							Toast.makeText(SettingActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Sets mShowing back to true so the cancel click dismisses the dialog
							// normally.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.create().show();
	}
	
	/* 更新版本下载*/
	private void updVer(String url) {
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		http.download(Utils.getHost(context) + url,"/sdcard/Lfh/Lfh.apk", params,false,true,new RequestCallBack<File>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						Log.i("Setting", total+"-"+current+"-"+isUploading);
						// A byte count of zero marks the start of the transfer and resets the
						// reference time.
						if (current==0) {
							start = System.currentTimeMillis();
						}
						if(current!=0){
							end = System.currentTimeMillis();
							// Speed is the KB received since the previous callback divided by
							// whole seconds elapsed, e.g. 204800 new bytes over 2 s gives 200 / 2
							// = 100 kb/s; callbacks less than a second apart give a time of 0 and
							// show 0 kb/s instead of dividing.
							long time = (end-start)/1000;
							start=end;
							long kilobytes = (current-startc)/1024;
							startc=current;
							if (time!=0) {
								view_alert_download_speed.setText(kilobytes/time+" kb/s");
							}else {
								view_alert_download_speed.setText("0 kb/s");
							}
							
						}
						// Percentage uses integer math on the long values, e.g. 512 of 2048 bytes
						// gives 51200 / 2048 = 25%.
						view_alert_download_tv.setText(current*100/total + "%");
						download_pb.setProgress((int) ((double) current / total * 100));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						view_alert_download_tv.setText("100%");
						view_alert_download_speed.setText("0kb/s");
						Log.i("SettingOnsu", responseInfo.result.getAbsolutePath());
						// The installer starts only for a readable file that hasSameSigner
						// accepts; otherwise the dialog stays at 100% and nothing is installed.
						if (responseInfo.result.canRead()
								&& hasSameSigner(responseInfo.result.getAbsolutePath())) {
							install(responseInfo.result.getAbsolutePath());
						}
					}
				});
	}
	
	/* 校验APK与当前应用的包名和签名一致*/
	private boolean hasSameSigner(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/* 安装APK应用程序*/
	private void install(String path) {
		// Opens the downloaded file with the activity registered for the APK MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),	"application/vnd.android.package-archive");
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and only finishes the activity; other keys get the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	private class MyLeftBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ccd.dismiss();
		}
	}
	private class MyRightBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the stored login state and calls the application's unBindForApp before
			// sending the user to the home screen in a new task and ending the process with
			// System.exit.
			SharedPrefsUtil.putValue(getApplicationContext(), "LoginState", false);
            MyApplication myApplication=(MyApplication) getApplicationContext();  
            myApplication.unBindForApp();  
            //第一步回到Home  
            Intent intent  =  new  Intent(Intent.ACTION_MAIN);  
           intent.addCategory(Intent.CATEGORY_HOME);    
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
            startActivity(intent);   
          //第二步退出程序  
           System.exit(0); 
		   finish(SettingActivity.this);
		   ccd.dismiss();
		}
	}
}
