/*
 * Order list page that posts the member number, an order status and page 1 to the client API, then
 * shows the returned orders in a list. The status comes from the protected oStatus field, which
 * subclasses overwrite in their constructors, so one request and one view serve each status tab. A
 * reply is parsed in the callback, kept in orderList and handed to the list by the handler's key 1
 * message. Orders are requested from initData, and again whenever the page becomes visible after
 * its view exists.
 */
package com.calsavik.sx.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calsavik.sx.R;
import com.calsavik.sx.adapter.MyOrderAdapter;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseFragment;
import com.calsavik.sx.vo.OrderInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 进行中的订单; Fragment_Repair(服务中)和 Fragment_Complete(已完成)继承本页, 只改订单状态
 */
public class Fragment_Orders extends BaseFragment {

    private View layout;
    private Activity ctx;
    private ListView orders_lv_list;
    private List<OrderInfo.Order> orderList;
    // 订单状态 97-进行中 3-服务中 5-已完成
    protected int oStatus = 97;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call. After that the cached view is detached from
        // its old parent, because a view that already has a parent cannot be added to another.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_orders, null);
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
        // The simple class name is used as the page name, so each subclass is counted as its own
        // page.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    // 切换到本页时刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first onCreateView, layout is null, so a visibility change at that point
        // sends nothing.
        if (isVisibleToUser && layout != null) {
            getOrderService();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.getData().getInt("key")) {
                case 1:
                    // Each successful reply builds a new adapter over the latest list and replaces
                    // the old one.
                    orders_lv_list.setAdapter(new MyOrderAdapter(ctx.getApplicationContext(), orderList));
                    break;

                default:
                    break;
            }
        }
    };

    private void getOrderService() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("MNumber", SharedPrefsUtil.getValue(ctx, "MNumber", ""));
        // For example, Fragment_Repair sends OStatus "3". Only the first page is requested.
        params.addBodyParameter("OStatus", "" + oStatus);
        params.addBodyParameter("Page", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Utils.getHost(ctx) + "/LFHAPI/V_1_0/clientapi.ashx?action=10012", params,
                new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gson = new Gson();
                OrderInfo result = Utils.fromJson(ctx, gson, json, OrderInfo.class);
                // A code-1 reply with no order array falls to the next branch and shows the server
                // message, and the list keeps its previous contents.
                if (result != null && result.getCode() == 1 && result.getObj() != null) {
                    orderList = result.getObj();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", 1);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else if (result != null) {
                    Utils.showShortToast(ctx, result.getMsg());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // No loading dialog is used here, so a failure only shows the network error
                // message.
                Utils.showShortToast(ctx, ctx.getResources().getString(R.string.networkerr));
            }
        });
    }

    @Override
    protected void initControl() {
        orders_lv_list = (ListView) layout.findViewById(R.id.orders_lv_list);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        getOrderService();
    }

    @Override
    protected void setListener() {

    }
}
