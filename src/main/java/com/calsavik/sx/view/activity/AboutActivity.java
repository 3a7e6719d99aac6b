/*
 * Shows the about screen with the installed version name, and on the update button posts a version
 * query to the server host. A newer version from the reply is passed through the handler to the
 * thread that owns it, which opens a non-cancelable update dialog. Confirming that dialog
 * downloads the APK to a fixed external-storage path, and the download callbacks update the
 * dialog's progress bar, percentage and speed labels. The file is handed to the system installer
 * only when it is readable and carries this app's package name and signatures. Back, from the
 * title arrow or the key, starts the settings screen and finishes this one.
 */
package com.calsavik.sx.view.activity;

import android.app.AlertDialog;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 关于
 * Activity
 */
public class AboutActivity extends BaseActivity{
	private ImageView title_img_back;
    private Button about_btn_upd;
    private TextView about_tv_version;
    CommonCustomDialog ccd = null;
    private LoadingDialog dialog;
    private WebView webView;
    /**
     * Server version entry, set by the query's success callback before the handler message is
     * sent; read by the handler, by the dialog title and message, and for the download URL.
     */
    VersionInfo.Version version;
    private TextView view_alert_download_tv;
    private TextView view_alert_download_speed;
    private ProgressBar download_pb ;
    /**
     * Counters shared across download progress callbacks: start and end are millisecond timestamps
     * of consecutive callbacks, and startc is the byte count seen at the previous one.
     */
    long start = 0;
    long end = 0;
    long startc = 0;
    /**
     * Created in a field initializer, so it is bound to the Looper of the thread constructing the
     * activity; the network success callback posts to it so the version check and dialog run
     * there.
     */
    private Handler handler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		Bundle bundle = msg.getData();
    		
    		// Only key 1 is handled; other keys are ignored.
    		int key = bundle.getInt("key");
    		switch (key) {
			case 1:
				try {
	                // The dialog opens only if the server version string differs from versionName
	                // and parses to a larger number than Utils.getVersion, e.g. server 2.1 against
	                // installed 2.0 gives 2.1 > 2.0; a value that does not parse as a number
	                // throws into the catch, which shows the same up-to-date message.
	                if(!version.getVNUMBER().equals(getVersion())&&Double.valueOf(version.getVNUMBER())>Double.valueOf(Utils.getVersion(getApplicationContext()))){
	                    showUpdateDialog();
	                }else{
	                	Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.bestnewver));	
	                }
                } catch (Exception e) {
                    Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.bestnewver));	
                }
				break;
			}
    		
    	}
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        changeTitle("", false, true,"关于", false, "",false);
      
    }
    @Override
    protected void initControl() {
    	title_img_back = (ImageView) findViewById(R.id.title_img_back);
        about_btn_upd = (Button) findViewById(R.id.about_btn_upd);
        about_tv_version = (TextView) findViewById(R.id.about_tv_version);
    }

    @Override
    protected void initView() {
    }
    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    public String getVersion() {
        String ver_code="";
        try {  
            PackageManager manager = getPackageManager();  
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);  
            ver_code = info.versionName;  
            
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
		return ver_code;
		
    }
    @Override
    protected void initData() {
    	about_tv_version.setText("V"+getVersion());
    }

    @Override
    protected void setListener() {
        title_img_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				start_Activity(AboutActivity.this, SettingActivity.class);
				BaseActivity.finish(AboutActivity.this);	
				
			}
		});
        about_btn_upd.setOnClickListener(new View.OnClickListener() {        	
            @Override
            public void onClick(View v) {
                verUpdService();

            }
        });
    }

    private void verUpdService() {
    	RequestParams params = new RequestParams();
    	 params.addBodyParameter("VType","1");
		 HttpUtils http = new HttpUtils();
		 http.send(HttpRequest.HttpMethod.POST,
		 Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10020",
		 params,
		 new RequestCallBack<String>() {
		
		 @Override
		 public void onStart() {
		
		 }
		
		 @Override
		 public void onLoading(long total, long current,
		 boolean isUploading) {
		
		 }
		
		@Override
		 public void onSuccess(ResponseInfo<String> responseInfo) {
			  String str=responseInfo.result;
		       Gson gson = new Gson();
		       VersionInfo result = Utils.fromJson(getApplicationContext(), gson, str, VersionInfo.class);
		       // The handler is notified only for a reply with code 1 and a non-empty obj list,
		       // whose first entry is kept; any other parsed reply shows its msg, and a null parse
		       // result does nothing.
		       if(result!=null&&result.getCode()==1&&result.getObj()!=null&&result.getObj().size()>0){
		    	   version = result.getObj().get(0);
		           Bundle b = new Bundle();
		           b.putInt("key",1);
		           Message m = new Message();
		           m.setData(b);
		           handler.sendMessage(m);
		       }else if(result!=null){
		    	   Utils.showShortToast(getApplicationContext(),result.getMsg());
		       }      
		 }
		
		 @Override
		 public void onFailure(HttpException error, String msg) {
			 if (dialog != null) {
				 dialog.dismiss();
			 }
			 // Any transport failure shows the generic network-error string.
			 Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));	
		 }
		 });
    }
    private void showUpdateDialog(){
    	LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewpw = inflate.inflate(R.layout.view_alert_download, null);
        view_alert_download_tv=(TextView)viewpw.findViewById(R.id.view_alert_download_tv);
        view_alert_download_speed= (TextView)viewpw.findViewById(R.id.view_alert_download_speed);        
        download_pb = (ProgressBar) viewpw.findViewById(R.id.view_alert_download_pb);
        // A maximum of 100 lets onLoading set the progress directly as a percentage.
        download_pb.setMax(100);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至"+version.getVNUMBER()+"版本");
        builder.setMessage(version.getVDES());
        // Back presses and outside touches cannot close the dialog, so only its buttons act on it.
        builder.setCancelable(false);
        builder.setView(viewpw);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  
                    	// 阻止对话框在点击后关闭
                    	try {  
                            // Reflection sets the private mShowing field declared on the dialog
                            // class's superclass to false, so the dismiss that follows a button
                            // click sees the dialog as already hidden and leaves it on screen to
                            // show download progress; if the field is not found, the exception is
                            // printed and the dialog closes as usual.
                            Field field = dialog.getClass()  
                                    .getSuperclass().getDeclaredField( "mShowing" );   
                            field.setAccessible( true );  
                            field.set(dialog, false );
                        } catch (Exception e) {  
                            e.printStackTrace();  
                        } 
                        // The APK is written under external storage, so the download starts only
                        // when that storage is mounted; otherwise a toast asks for an SD card and
                        // no download starts.
                        if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        	
                            // 下载apk
                    		updVer(version.getVURL());

                        } else {
                            Toast.makeText(AboutActivity.this,
                                    "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                   
                        // 恢复对话框的关闭行为
                        try {  
                            Field field = dialog.getClass()  
                                    .getSuperclass().getDeclaredField( "mShowing" );  
                            field.setAccessible( true );  
                            // Setting mShowing back to true lets the dismiss after this click
                            // close the dialog, undoing the state that an earlier confirm click
                            // left.
                            field.set(dialog, true);
                        } catch (Exception e) {  
                            e.printStackTrace();  
                        }                 	
                    }

                });
        builder.create().show();

    }
    /**
     * 下载APP
     * @param url
     */
    private void updVer(String url){
    	RequestParams params = new RequestParams();
   	 	HttpUtils http = new HttpUtils();
   	 	// The server's relative VURL is appended to the host and the file is written to a fixed
   	 	// path; the two flags go to xUtils as autoResume false and autoRename true.
   	 	http.download(Utils.getHost(context) + url, "/sdcard/Lfh/Lfh.apk", params,
			false, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
					// 下载进度
					Log.i("Setting", total + "-" + current + "-" + isUploading);
					// The first callback, at zero bytes, only stamps the start time; later
					// callbacks measure against the previous one.
					if (current == 0) {
						start = System.currentTimeMillis();
					}
					if (current != 0) {
						end = System.currentTimeMillis();
						// Elapsed time is whole seconds by integer division, so callbacks under a
						// second apart give 0 and the label shows 0 kb/s; e.g. 204800 new bytes
						// over 2000 ms gives 204800 / 1024 / 2 = 100 kb/s.
						long time = (end - start) / 1000;
						// Moving start and startc to this callback makes the next speed cover only
						// the interval since now.
						start = end;
						// current - startc 大于0 说明下载中
						long useful = current - startc;
						startc = current;
						if (time != 0) {
							view_alert_download_speed.setText(useful
									/ 1024 / time + " kb/s");
						} else {
							view_alert_download_speed.setText("0 kb/s");
						}
					}
					// The label and the bar show the same percentage, e.g. 512000 of 1024000 bytes
					// gives 50%; the label uses integer math, and the bar truncates a double
					// product to int.
					view_alert_download_tv.setText(current * 100 / total + "%");
					download_pb.setProgress((int) ((double) current / total * 100.0));

				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Utils.showShortToast(getApplicationContext(), getResources().getString(R.string.networkerr));
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// 下载结束
					view_alert_download_tv.setText("100%");
					view_alert_download_speed.setText("0kb/s");
					Log.i("SettingOnsu", responseInfo.result.getAbsolutePath());// 下载后的完整路径
					// Installation is started only for a readable file that hasSameSignature
					// accepts; otherwise the file stays on disk and nothing further happens.
					if (responseInfo.result.canRead()
							&& hasSameSignature(responseInfo.result.getAbsolutePath())) {
						install(responseInfo.result.getAbsolutePath());
					}
				}
			});
    }
    /*
	 * 安装下载的APK
	 */

	private boolean hasSameSignature(String path) {
		// Returns true only for a parsable archive with at least one signature, the same package
		// name as this app, and a signature array equal element by element and in order to the
		// installed one; missing data or any exception yields false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void install(String path) {
		// ACTION_VIEW with the package-archive MIME type on a file URI hands the APK to the system
		// installer, which asks the user to confirm.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
		startActivity(intent);
    }

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 网络统计
		 */
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matching the onResume call lets the analytics library close the page session it opened
		// there.
		MobclickAgent.onPause(this);
	}									
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is consumed: the settings screen is started, this one is finished as the title
		// arrow does, and true stops default handling; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			start_Activity(AboutActivity.this, SettingActivity.class);
			BaseActivity.finish(AboutActivity.this);
			result = true;
			break;
		
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	/**
	 * 确认退出登录
	 * 
	 * 
	 */
	private class MyRightBtnClickListener implements Button.OnClickListener {
		/**
		 * Stores LoginState as false, unbinds through MyApplication, sends the user to the home
		 * screen and then ends the process with System.exit(0).
		 */
		@Override
		public void onClick(View v) {
			
			// 清除标识及绑定设备
			SharedPrefsUtil.putValue(AboutActivity.this.getApplicationContext(),
					"LoginState", false);
			
			// 解绑
			MyApplication myApplication = (MyApplication) getApplicationContext();
			myApplication.unBindForApp();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.exit(0);
			BaseActivity.finish(AboutActivity.this);
			ccd.dismiss();
		}
	}


	/**
	 * 取消退出登录
	 * 
	 * 
	 */
	private class MyLeftBtnClickListener implements Button.OnClickListener {
		@Override
		public void onClick(View v) {
			ccd.dismiss();
		}
	}
	
}
