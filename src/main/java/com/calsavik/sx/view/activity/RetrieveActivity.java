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
 * 找回密码界面
 */
public class RetrieveActivity extends BaseActivity implements View.OnClickListener {

	private EditText retrieve_et_phone; // 手机号码
	private EditText retrieve_et_password; // 新密码
	private EditText retrieve_et_repassword; // 确认密码
	private Button retrieve_btn_ensure; // 确认
	private ImageView title_img_back;
	private LoadingDialog dialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("key")) {
			case 1:// 修改成功 -> 登录
				start_Activity(RetrieveActivity.this, LoginActivity.class);
				finish(RetrieveActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_retrieve);
		super.onCreate(savedInstanceState);
		changeTitle("", false, true, "找回密码", false, "", false);
	}

	@Override
	protected void initControl() {
		retrieve_et_phone = (EditText) findViewById(R.id.retrieve_et_phone);
		retrieve_et_password = (EditText) findViewById(R.id.retrieve_et_password);
		retrieve_et_repassword = (EditText) findViewById(R.id.retrieve_et_repassword);
		retrieve_btn_ensure = (Button) findViewById(R.id.retrieve_btn_ensure);
		title_img_back = (ImageView) findViewById(R.id.title_img_back);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		retrieve_btn_ensure.setOnClickListener(this);
		title_img_back.setOnClickListener(this);
	}

	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void retrieveService() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("MPhone", retrieve_et_phone.getText().toString());
		params.addBodyParameter("MPassWord", Utils.getMD5(retrieve_et_password.getText().toString()));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10003",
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
						String str = responseInfo.result;
						Gson gson = new Gson();
						Result result = gson.fromJson(str, Result.class);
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
		case R.id.retrieve_btn_ensure:// 确认
			if (submitVer()) {
				retrieveService();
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
		if (!Check.checkContent(1, 11, retrieve_et_phone.getText().toString(), context, "请输入11位手机号码")) {
			return false;
		}
		if (TextUtils.isEmpty(retrieve_et_password.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "密码不能为空");
			return false;
		}
		if (!retrieve_et_password.getText().toString().equals(retrieve_et_repassword.getText().toString())) {
			Utils.showShortToast(getApplicationContext(), "两次输入的密码不一致");
			return false;
		}
		return true;
	}

}
