/*
 * Runs the login screen, which checks that the phone and password fields are filled, then posts
 * them to the server and shows a loading dialog while the request runs. The password is sent as
 * its MD5 digest, together with the stored UserId and ChannelId. A reply counts as success only
 * when it parses, has code 1 and holds a non-empty member list. On success the first member's
 * fields are written to shared preferences and a message is sent to MyHandler, which sets
 * MainActivity's index to 2 and closes the screen. onDestroy clears and nulls that handler, so a
 * reply that arrives late does not navigate.
 */
package com.calsavik.sx.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.MyApplication;
import com.calsavik.sx.R;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.MemberInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText login_et_usertel; // 用戶名
	private EditText login_et_password; // 密碼
	private Button login_btn_login; // 登錄
	private TextView title_txt_right; // 注册
	private TextView login_tv_retrieve; // 找回密码
	private ImageView title_img_back;

	/**
	 * Created in initData and set to null in onDestroy; the success callback reads null as "screen
	 * gone" and skips navigation.
	 */
	private MyHandler handler;
        /**
         * Replaced on each call to loading(), and dismissed in both onSuccess and onFailure.
         */
        private LoadingDialog dialog;

	/**
	 * A static class with a weak reference, so a queued message does not keep a destroyed activity
	 * reachable.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LoginActivity> atyInstance;

		public MyHandler(LoginActivity aty) {
			atyInstance = new WeakReference<>(aty);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity aty = atyInstance == null ? null
					: atyInstance.get();
			// Drops the message once the activity has been collected or is finishing, so a screen
			// the user already left is not finished a second time.
			if (aty == null || aty.isFinishing())
				return;
			// Only key 1, the login-success signal, is handled; any other value is ignored.
			switch (msg.getData().getInt("key")) {
			case 1:
				MainActivity.setIndex(2, aty.getApplicationContext());
				BaseActivity.finish(aty);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		changeTitle("", false, true, "登  录", false, "注  册", true);
	}

        /**
         * UserId and ChannelId fall back to "" when they are not stored.
         */
        private void loginService(){
					RequestParams params = new RequestParams();
					params.addBodyParameter("MPhone", login_et_usertel.getText().toString());
					params.addBodyParameter("MPassWord", Utils.getMD5(login_et_password.getText().toString()));
					params.addBodyParameter("UserId",SharedPrefsUtil.getValue(context,"UserId",""));
					params.addBodyParameter("ChannelId",SharedPrefsUtil.getValue(context,"ChannelId",""));
					HttpUtils http = new HttpUtils();

                    http.send(HttpRequest.HttpMethod.POST, Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10001",params,new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            loading();
                        }

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
                            // Dismissing first closes the dialog on every outcome, including the
                            // early return below.
                            dialog.dismiss();

                            String str = responseInfo.result;
							Gson gson = new Gson();
                            MemberInfo result = Utils.fromJson(getApplicationContext(), gson, str, MemberInfo.class);
							// On code 1 with an empty list, the server message is still shown but
							// nothing is stored. When parsing gives null, no toast appears.
							if (result == null||result.getCode()!=1||result.getObj()==null||result.getObj().size()<=0) {
								if (result != null) {
									Utils.showShortToast(getApplicationContext(), result.getMsg());
								}
								return;
							}
							// 登录成功
							SharedPrefsUtil.putValue(getApplicationContext(),"LoginState",true);
							SharedPrefsUtil.putValue(getApplicationContext(),"LoginStart", true);
							SharedPrefsUtil.putValue(getApplicationContext(),"MName",result.getObj()!=null?result.getObj().get(0).getMNAME():"");

							((MyApplication)getApplicationContext()).bindForApp("User");

							SharedPrefsUtil.putValue(getApplicationContext(),"MNumber",result.getObj()!=null?result.getObj().get(0).getMNUMBER():"");
							SharedPrefsUtil.putValue(getApplicationContext(),"MGradeName",result.getObj()!=null?result.getObj().get(0).getMPHONE():"");
							SharedPrefsUtil.putValue(getApplicationContext(),"MHeadimg",result.getObj()!=null?result.getObj().get(0).getMHEADIMG():"");
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							// Navigation goes through the handler, not directly, so the
							// weak-reference and finishing checks in handleMessage apply.
							Bundle b = new Bundle();
							b.putInt("key", 1);
							Message m = new Message();
							m.setData(b);
							if (handler != null) {// 界面已销毁（如旋转屏幕）时不再跳转
								handler.sendMessage(m);
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
                            // Every failure shows the generic network-error string, whatever the
                            // underlying error.
                            dialog.dismiss();
                            Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.networkerr));
						}
					});
        }


	@Override
	protected void initControl() {
		login_et_usertel = (EditText) findViewById(R.id.login_et_usertel);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		login_btn_login = (Button) findViewById(R.id.login_btn_login);
		title_txt_right = (TextView) findViewById(R.id.title_txt_right);
		login_tv_retrieve = (TextView) findViewById(R.id.login_tv_retrieve);

		title_img_back = (ImageView) findViewById(R.id.title_img_back);

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		handler = new MyHandler(this);
	}

	@Override
	protected void setListener() {
		login_btn_login.setOnClickListener(this);
		title_txt_right.setOnClickListener(this);
		login_tv_retrieve.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
	}

    /**
     * Not cancelable and not closed by an outside touch, so the user cannot dismiss it while the
     * request is running.
     */
    private void loading(){
        dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

	// 友盟
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	// 友盟
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops a queued key-1 message from firing after destruction;
		// nulling makes later success callbacks skip sending.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:// 登录
			// Fields are validated before connectivity is checked, so an empty field reports that
			// problem even when offline.
			if (submitVer()) {

				if (Utils.isNetworkAvailable(getApplicationContext())) {
					loginService();

				}else{
					Utils.showShortToast(getApplicationContext(),getResources().getString(R.string.nonetwork));
				}

			}
			break;
		case R.id.title_txt_right:// 注册
			Utils.start_Activity(this, RegActivity.class);
			// Moving to registration or password retrieval also closes the login screen.
			finish(this);
			break;
		case R.id.login_tv_retrieve:// 找回密码
			Utils.start_Activity(this, RetrieveActivity.class);
			finish(this);
			break;
		case R.id.title_img_back:// 返回
			// Behaves the same as the hardware back key in onKeyDown.
			MainActivity.setIndex(2, getApplicationContext());
			finish(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes the back key, so the default back handling does not also run
			// after this custom exit.
			flag = true;
                        MainActivity.setIndex(2, getApplicationContext());
			finish(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 操作验证
	 */
	private Boolean submitVer() {
		// Checks only for zero length: text made of spaces passes, and the phone number's format
		// is not checked.
		if (TextUtils.isEmpty(login_et_usertel.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "电话号码不能为空");
			return false;
		}
		if (TextUtils.isEmpty(login_et_password.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "密码不能为空");
			return false;
		}
		return true;
	}

}
