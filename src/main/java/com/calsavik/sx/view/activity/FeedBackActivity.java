/*
 * Collects free-text feedback and submits it when the right-hand title text is tapped.
 * feedBackService posts the text as FCon, with FType "0", to action 10021. A loading dialog opens
 * when the request starts and closes on success or failure. Only a response with code 1 shows the
 * server's message, and any other result shows the generic network error. The back icon and the
 * back key both open SettingActivity and finish this screen.
 */
package com.calsavik.sx.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.sx.R;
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

public class FeedBackActivity extends BaseActivity {
	private ImageView title_img_back;
	private LoadingDialog dialog;
	private TextView tvRight;
	private EditText feedback_et_con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
		this.changeTitle("", false, true, "反馈", false, "确认", true);
	}

	@Override
	protected void initControl() {
		this.tvRight = (TextView) this.findViewById(R.id.title_txt_right);
		this.title_img_back = (ImageView) this.findViewById(R.id.title_img_back);
		this.feedback_et_con = (EditText) findViewById(R.id.feedback_et_con);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		title_img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start_Activity(FeedBackActivity.this, SettingActivity.class);
				finish(FeedBackActivity.this);
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedBackService();
			}
		});
	}

	private void loading() {
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void feedBackService() {
		RequestParams params = new RequestParams();
		// The text is sent as typed, with no check for empty input.
		params.addBodyParameter("FCon", this.feedback_et_con.getText()
				.toString());
		params.addBodyParameter("FType", "0");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				Utils.getHost(context) + "/LFHAPI/V_1_0/clientapi.ashx?action=10021", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The dialog field is replaced here, and the success and failure callbacks
						// below dismiss this instance.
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
						// A null parse result and a code other than 1 both end in the same
						// network-error toast.
						if (result != null) {
							if (result.getCode() == 1) {
								Utils.showShortToast(getApplicationContext(),
										result.getMsg());
							} else {
								Utils.showShortToast(
										getApplicationContext(),
										getResources().getString(
												R.string.networkerr));
							}
						} else {
							Utils.showShortToast(getApplicationContext(),
									getResources().getString(R.string.networkerr));
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// Transport failures also show the generic network error instead of the
						// library's message.
						Utils.showShortToast(getApplicationContext(),
								getResources().getString(R.string.networkerr));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean judge;
		// Back returns to settings and finishes this screen; returning true stops the default back
		// handling.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			start_Activity(FeedBackActivity.this, SettingActivity.class);
			finish(FeedBackActivity.this);
			judge = true;
		} else {
			judge = super.onKeyDown(keycode, event);
		}
		return judge;
	}

}
