/*
 * Shows a list of recent evaluations fetched from the server each time the tab becomes visible,
 * plus shortcut entries that open the demand screen or switch the main pager. getMsgService posts
 * a request with no parameters, shows a loading dialog while it runs, and stores the parsed reply
 * in result. A code of 1 sends key 1 to handler, which binds a NewEvaluationAdapter only when the
 * list is non-empty. The layout is inflated once and reused across view re-creation.
 */
package com.calsavik.sx.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.MyApplication;
import com.calsavik.sx.R;
import com.calsavik.sx.adapter.NewEvaluationAdapter;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseFragment;
import com.calsavik.sx.view.activity.DemandActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.view.widget.ViewFlow;
import com.calsavik.sx.vo.NewEvalutionInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

public class Fragment_Msg extends BaseFragment implements View.OnClickListener {
    public TextView msg_tv_repaircar, errorText;
    public LinearLayout msg_ll_onerepaircar, msg_ll_carcall, msg_ll_findme, msg_ll_bookingrepaircar;
    private Activity ctx;
    private LoadingDialog dialog;
    private View layout;
    private ListView msg_lv_CotEvalution;
    private ViewFlow viewFlow;

    /**
     * Written by onSuccess and read afterwards by handler, so the handler works on the most recent
     * successful reply.
     */
    NewEvalutionInfo result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the other tab, the cached layout is detached from its old parent on reuse, and the
        // base setup runs only on first inflation.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_msg, null);
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Msg");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Msg");
    }

    // 禁用预加载
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every call that leaves the hint visible posts a new request, not only the first one.
        if (getUserVisibleHint()) {
            getMsgService();
        }
    }

    private void loading() {
        if (dialog != null) {// 上一个请求还没回来时换掉它的对话框
            dialog.dismiss();
        }
        dialog = new LoadingDialog(ctx);
        // Neither Back nor outside taps close the dialog; only the request callbacks dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void getMsgService() {
        HttpUtils http = new HttpUtils();
        // Posted without parameters; the host is looked up from the application instance rather
        // than ctx.
        http.send(HttpRequest.HttpMethod.POST, Utils.getHost(MyApplication.getInstance()) + "/LFHAPI/V_1_0/clientapi.ashx?action=10019",
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
                loading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be parsed.
                dialog.dismiss();
                String str = responseInfo.result;
                Gson gson = new Gson();
                result = Utils.fromJson(ctx, gson, str, NewEvalutionInfo.class);
                // A null parse result shows nothing; a code other than 1 shows the server's msg.
                if(result!=null && result.getCode()==1){
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", 1);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                }else if (result != null) {
                    Utils.showShortToast(ctx, result.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Utils.showShortToast(ctx, ctx.getResources().getString(R.string.networkerr));
            }
        });
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.getData().getInt("key")) {
                case 1:
                    // A missing or empty list leaves whatever adapter was set before.
                    if (result.getObj() != null && result.getObj().size() > 0) {
                        msg_lv_CotEvalution.setAdapter(new NewEvaluationAdapter(ctx.getApplicationContext(), result.getObj()));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_ll_onerepaircar:
                Intent intent = new Intent(ctx, DemandActivity.class);
                // DemandType is passed as the string "0", not as an int extra.
                intent.putExtra("DemandType", "0");
                startActivity(intent);
                break;

            case R.id.msg_ll_findme:
                // Switches MainActivity to pager item 1.
                MainActivity.setCurrentItem(1, ctx.getApplicationContext());
                break;

            // Taps on msg_tv_repaircar also arrive here and fall through to this branch.
            default:
                break;
        }
    }

    @Override
    protected void initControl() {
        msg_tv_repaircar = (TextView) layout.findViewById(R.id.msg_tv_repaircar);
        msg_lv_CotEvalution = (ListView) layout.findViewById(R.id.msg_lv_CotEvalution);
        msg_ll_onerepaircar = (LinearLayout) layout.findViewById(R.id.msg_ll_onerepaircar);
        msg_ll_findme = (LinearLayout) layout.findViewById(R.id.msg_ll_findme);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        msg_tv_repaircar.setOnClickListener(this);
        msg_ll_onerepaircar.setOnClickListener(this);
        msg_ll_findme.setOnClickListener(this);
    }
}
