/*
 * Registration screen: it checks the phone and the two password fields, then posts the phone and
 * the hashed password to the client API, and returns to login when the server answers with code 1.
 * The title text and the API action number sit in protected fields, so a subclass reuses the whole
 * flow by overwriting them in its constructor. A button click runs submitVer and, only if that
 * passes, regService. The request callbacks open and close the loading dialog, and success reaches
 * navigation through a handler message with key 1.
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

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.Check;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.Result;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册界面；找回密码（RetrieveActivity）用同一界面，只换标题和接口
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

	private EditText reg_et_phone; // 手机号码
	private EditText reg_et_password; // 密码
	private EditText reg_et_repassword; // 确认密码
	private Button reg_btn_reg; // 注册
	private ImageView title_img_back;
	private LoadingDialog dialog;
	/**
	 * Shown as the title-bar caption in onCreate and as the button text in initView. A subclass
	 * constructor runs after this initializer, so the subclass value wins.
	 */
	protected String title = "注  册"; // 标题和按钮文字
	/**
	 * Appended to the API address as the action query value. For example, 10002 gives
	 * clientapi.ashx?action=10002.
	 */
	protected int action = 10002; // 接口：注册

	/**
	 * Created on the thread that builds the activity, so messages are handled on that thread's
	 * looper. A message without a key reads as 0 and is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
			case 1:// 成功 -> 登录
				start_Activity(RegActivity.this, LoginActivity.class);
				finish(RegActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reg);
		super.onCreate(savedInstanceState);
		changeTitle("", false, true, title, false, "", false);
	}

	@Override
	protected void initControl() {
		reg_et_phone = (EditText) findViewById(R.id.reg_et_phone);
		reg_et_password = (EditText) findViewById(R.id.reg_et_password);
		reg_et_repassword = (EditText) findViewById(R.id.reg_et_repassword);
		reg_btn_reg = (Button) findViewById(R.id.reg_btn_reg);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {
		reg_btn_reg.setText(title);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		reg_btn_reg.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
	}

	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void regService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("MPhone", reg_et_phone.getText().toString());
		// The server gets the value Utils.getMD5 returns for the typed password, not the password
		// as typed.
		params.addBodyParameter("MPassWord", Utils.getMD5(reg_et_password.getText().toString()));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=" + action,
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog created here is the one that onSuccess and onFailure dismiss.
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
						// Code 1 shows the server message and then leaves for login. Any other
						// code shows the message and stays on the form. A null parse result shows
						// nothing here.
						if (result != null && result.getCode() == 1) {
							Utils.showShortToast(getApplicationContext(), result.getMsg());
							Bundle b = new Bundle();
							b.putInt("key", 1);
							Message m = new Message();
							m.setData(b);
							handler.sendMessage(m);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_btn_reg:// 注册 / 确认
			if (submitVer()) {
				regService();
			}
			break;
		case R.id.title_img_back:// 返回登录
			start_Activity(this, LoginActivity.class);
			finish(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed by returning true, so the default finish does not run and the user goes
		// to login instead.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			flag = true;
			start_Activity(this, LoginActivity.class);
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
		// Checks run in this order and stop at the first failure: phone, empty password, then
		// mismatch. A password made only of spaces passes the empty check, because
		// TextUtils.isEmpty rejects only null or zero length.
		if (!Check.checkContent(1, 11, reg_et_phone.getText().toString(), context, "请输入11位手机号码")) {
			return false;
		}
		if (TextUtils.isEmpty(reg_et_password.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "密码不能为空");
			return false;
		}
		// A filled password with an empty confirmation fails here, for example "abc" against "".
		if (!reg_et_password.getText().toString().equals(reg_et_repassword.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "两次输入的密码不一致");
			return false;
		}
		return true;
	}

}
