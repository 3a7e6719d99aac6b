/*
 * Shows a pull-to-refresh list of repair shops fetched page by page from the server, filtered by
 * three dropdown menus for area, sort order and shop type. Tapping a menu label builds its option
 * list if needed and opens a PopupWindow under the label. Picking an option stores its id in
 * addressKey, orderKey or typeKey, resets page to 1 and sends a new request. getDicoverService
 * posts these keys plus page and coordinates; its success callback replaces or extends rsList and
 * hands off to handler, which rebinds the adapter and ends the refresh. Loading starts when the
 * tab becomes visible while location is not started, and hiding the tab stops location and drops
 * the cached lists.
 */
package com.calsavik.sx.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsavik.sx.MyApplication;
import com.calsavik.sx.R;
import com.calsavik.sx.adapter.DicoverCateAdapter;
import com.calsavik.sx.adapter.RepairShopAdapter;
import com.calsavik.sx.apputils.DensityUtils;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseFragment;
import com.calsavik.sx.view.activity.RepairshopdetailsActivity;
import com.calsavik.sx.view.widget.LoadingDialog;
import com.calsavik.sx.vo.DicCategory;
import com.calsavik.sx.vo.RepairShopListInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Dicover extends BaseFragment implements View.OnClickListener {
    private TextView dicover_tv_address, dicover_tv_order, dicover_tv_type;
    private PullToRefreshListView dicover_lv_list;
    private PopupWindow popWindow;
    private View layout;
    private List<DicCategory> addressList;
    private List<DicCategory> orderList;
    private List<DicCategory> typeList;
    /**
     * Starts equal to the id of the first entry built in initAddressData, so an untouched area
     * menu matches its top option; sent as AddressKey.
     */
    private int addressKey = 500000;// 区域
    /**
     * Sent as OrderKey; 0 is the id of the first sort option.
     */
    private int orderKey = 0;// 排序
    /**
     * Sent as TypeKey; the value 5 also makes getDicoverService add the MNumber preference, and
     * setUserVisibleHint sets 5 when the IsColl preference is true.
     */
    private int typeKey = 0;    // 汽修店类型
    /**
     * 1-based page number: reset to 1 by a pull-down refresh, a menu choice or a visible load,
     * raised by one per pull-up, and read by onSuccess to choose between replacing and appending
     * rsList.
     */
    private int page = 1;
    /**
     * Shops shown in the list, built up across pages; item clicks index into it, and it is set to
     * null whenever the tab is hidden.
     */
    private List<RepairShopListInfo.RepairShopList> rsList;
    private ListView title_list;
    private Activity ctx;
    private LoadingDialog dialog;
    /**
     * Formats the footer's last-updated label in updateListViewMode.
     */
    private SimpleDateFormat formater = new SimpleDateFormat("MM月dd日   HH:mm");
    private Boolean isFirst = true;
    private int down = R.mipmap.down;
    private int up = R.mipmap.up;

    /**
     * Coordinates copied from MyApplication only when setUserVisibleHint triggers a load, then
     * sent unchanged with every later page and menu change.
     */
    private String Lon;
    private String Lat;
    private MyApplication myApplication;

    /**
     * Scratch reference reused by the three init*Data methods while filling their lists.
     */
    DicCategory dc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view re-creation, so later calls detach it from its
        // previous parent before returning it; a view still attached to a parent cannot be added
        // to a new container.
        if (layout == null) {
            ctx = getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_dicover, null);
            // Called only on first inflation, after ctx and layout are set, so whatever setup the
            // base class performs happens once per cached layout.
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }
        return layout;
    }

    // 禁用预加载
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {

            if (myApplication != null && !myApplication.isStarted()) {// 视图还没建好时由 initData 加载
                // Location is started before Lat and Lon are read; this block runs only while
                // isStarted() reports false, and the hidden branch calls stop().
                myApplication.start();
                Lat = myApplication.getLatitude();
                Lon = myApplication.getLongitude();

                // A true IsColl flag switches the type filter to id 5 and its label; the flag is
                // written back to false on both branches so it affects a single load.
                if (SharedPrefsUtil.getValue(ctx, "IsColl", false)) {
                    typeKey = 5;
                    dicover_tv_type.setText("收藏店");
                    SharedPrefsUtil.putValue(ctx, "IsColl", false);
                } else {
                    SharedPrefsUtil.putValue(ctx, "IsColl", false);
                }
                // Each visible load starts over from the first page.
                page = 1;
                getDicoverService();
            }

        } else {
            if (myApplication != null) {
                myApplication.stop();
            }
            // The menu lists are rebuilt by onClick on next use; a null rsList makes the next
            // successful reply replace rather than append.
            addressList = null;
            orderList = null;
            typeList = null;
            rsList = null;
        }
    }

    /**
     * void
     *
     * @Description: 初始化控件
     * @see com.calsavik.sx.view.BaseFragment#initControl()
     */
    @Override
    protected void initControl() {
        dicover_tv_address = (TextView) layout.findViewById(R.id.dicover_tv_address);
        dicover_tv_order = (TextView) layout.findViewById(R.id.dicover_tv_order);
        dicover_tv_type = (TextView) layout.findViewById(R.id.dicover_tv_type);
        dicover_lv_list = (PullToRefreshListView) layout.findViewById(R.id.dicover_lv_list);
    }

    /**
     * void
     *
     * @Description: 初始化控件中的内容
     * @see com.calsavik.sx.view.BaseFragment#initView()
     */
    @Override
    protected void initView() {
        // BOTH enables pull-down refresh at the top and pull-up loading at the bottom; the header
        // proxy (true, false) and footer proxy (false, true) get separate labels.
        dicover_lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        dicover_lv_list.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        dicover_lv_list.getLoadingLayoutProxy(true, false).setPullLabel("");
        dicover_lv_list.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
        dicover_lv_list.getLoadingLayoutProxy(true, false).setReleaseLabel("松手可刷新");

        dicover_lv_list.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        dicover_lv_list.getLoadingLayoutProxy(false, true).setPullLabel("");
        dicover_lv_list.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        dicover_lv_list.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // myApplication stays null until here, so a setUserVisibleHint call made before the view
        // exists skips its loading block, and initData calls it again afterwards.
        myApplication = (MyApplication) ctx.getApplicationContext();

    }

    /**
     * void
     *
     * @Description: 处理业务
     * @see com.calsavik.sx.view.BaseFragment#initData()
     */
    @Override
    protected void initData() {
        // ViewPager 先设为可见、后建视图的当前页，视图建好后再加载
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * void
     *
     * @Description: 设置监听器
     * @see com.calsavik.sx.view.BaseFragment#setListener()
     */
    @Override
    protected void setListener() {
        dicover_tv_address.setOnClickListener(this);
        dicover_tv_order.setOnClickListener(this);
        dicover_tv_type.setOnClickListener(this);
        dicover_lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // PULL_FROM_START is a pull-down at the top and reloads page 1; the other mode is
                // a pull-up at the bottom that asks for the next page, which onSuccess appends.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    Log.i("MyOrder", "下啦");
                    page = 1;
                    getDicoverService();
                } else {
                    Log.i("MyOrder", "上啦");
                    page++;
                    getDicoverService();
                }

            }
        });

        dicover_lv_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ctx, RepairshopdetailsActivity.class);
                // position counts the list's pull-to-refresh header row, so subtracting one maps
                // it onto rsList.
                intent.putExtra("RNUMBER", rsList.get(position - 1).getRNUMBER());
                startActivity(intent);
            }
        });
    }

    /**
     * 更新刷新状态
     */
    public void updateListViewMode() {
        // The footer's last-updated time is set only after a later page loads; page-1 reloads
        // leave it unchanged.
        if (page > 1) {
            dicover_lv_list.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(formater.format(new Date()));
        }
    }

    /**
     * void
     *
     * @Description: 发现请求服务
     */
    private void getDicoverService() {
        // Every request posts all current filters, even when only the page changed.
        HttpUtils http = new HttpUtils();
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("AddressKey", "" + addressKey);
        rp.addBodyParameter("OrderKey", "" + orderKey);
        // Only type id 5 adds the MNumber read from preferences, with an empty string as default.
        if (typeKey == 5) {
            rp.addBodyParameter("MNumber", SharedPrefsUtil.getValue(ctx, "MNumber", ""));
        }
        rp.addBodyParameter("TypeKey", "" + typeKey);
        rp.addBodyParameter("Page", "" + page);
        // String concatenation sends a null coordinate as the text null.
        rp.addBodyParameter("Lon", "" + Lon);
        rp.addBodyParameter("Lat", "" + Lat);
        http.send(HttpRequest.HttpMethod.POST, Utils.getHost(ctx) + "/LFHAPI/V_1_0/clientapi.ashx?action=10008", rp,
                new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Shows a fresh non-cancelable loading dialog, replacing any earlier one.
                loading();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e("DicoverLogin", total + "--" + current + "--" + isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String str = responseInfo.result;
                Log.e("Dic", str);
                Gson gson = new Gson();
                // Utils.fromJson can yield null; only a parsed result with code 1 counts as
                // success.
                RepairShopListInfo result = Utils.fromJson(ctx, gson, str, RepairShopListInfo.class);
                if (result != null && result.getCode() == 1) {
                    if (page > 1 && rsList != null && result.getObj() != null) {// 上拉加载的下一页接在后面
                        rsList.addAll(result.getObj());
                    } else {
                        // Any other case, including page 1 or a null obj, replaces the whole list
                        // with this reply's obj.
                        rsList = result.getObj();
                    }
                    // The UI update goes through handler with key 1, which dismisses the dialog
                    // and rebinds the list.
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", 1);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {
                    // On a non-success code the dialog and refresh indicator are cleared here, and
                    // the server's msg is shown only if the reply parsed.
                    dialog.dismiss();
                    dicover_lv_list.onRefreshComplete();
                    if (result != null) {
                        Utils.showShortToast(ctx, result.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure clears the same indicators and shows the networkerr string
                // instead of a server message.
                dialog.dismiss();
                dicover_lv_list.onRefreshComplete();
                Utils.showShortToast(ctx.getApplicationContext(), ctx.getResources().getString(R.string.networkerr));
            }
        });


    }

    /**
     * Handles only key 1, sent by onSuccess after rsList has been updated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.getData().getInt("key")) {
                case 1:
                    dialog.dismiss();
                    isFirst = false;
                    updateListViewMode();
                    // A new adapter over the whole rsList is set on every load, including appended
                    // pages.
                    dicover_lv_list.setAdapter(new RepairShopAdapter(ctx.getApplicationContext(), rsList));

                    dicover_lv_list.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * 加载PopupWindow（供下拉菜单使用）
     *
     * @param parent
     */
    @SuppressWarnings("deprecation")
    private void showPopupWindow(View parent, final List<DicCategory> dcList, final int type) {

        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewpw = mLayoutInflater.inflate(R.layout.view_title_popup, null);
        title_list = (ListView) viewpw.findViewById(R.id.title_list);
        // Width is a third of the screen, e.g. a 1080 px screen gives 360 px; height wraps the
        // list.
        popWindow = new PopupWindow(viewpw, DensityUtils.getScreenW(ctx) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // However the popup closes, the label that opened it gets the up icon back; type 0, 1 and
        // 2 mean address, order and type.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (type == 0) {
                    changeIcon(up, dicover_tv_address);
                } else if (type == 1) {
                    changeIcon(up, dicover_tv_order);
                } else if (type == 2) {
                    changeIcon(up, dicover_tv_type);
                }
            }
        });
        title_list.setAdapter(new DicoverCateAdapter(viewpw.getContext(), dcList));
        title_list.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title_list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen option's id becomes the matching request key and its name replaces
                // the label text.
                if (type == 0) {
                    addressKey = dcList.get(position).getId();
                    Log.e("Dicover", addressKey + "");
                    dicover_tv_address.setText(dcList.get(position).getName());
                } else if (type == 1) {
                    orderKey = dcList.get(position).getId();
                    dicover_tv_order.setText(dcList.get(position).getName());
                } else if (type == 2) {
                    typeKey = dcList.get(position).getId();
                    dicover_tv_type.setText(dcList.get(position).getName());
                }
                // A new filter always restarts at page 1 before the request, so onSuccess replaces
                // the list.
                page = 1;
                popWindow.dismiss();
                getDicoverService();
            }
        });

        // 设置可以获取焦点
        popWindow.setFocusable(true);
        // 设置点击外部可以改变其焦点状态
        popWindow.setOutsideTouchable(true);
        // A background drawable together with focusable and outside-touchable lets outside taps
        // and Back dismiss the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        // 菜单的位置
        popWindow.showAsDropDown(parent, 0, 0);
        // 刷新状态
        popWindow.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page-level analytics under the name Dicover.
        MobclickAgent.onPageStart("Dicover");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Dicover");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dicover_tv_address:
                // Each menu's options are built on first tap, and again after setUserVisibleHint
                // cleared them, before showPopupWindow reads them.
                if (addressList == null) {
                    initAddressData();
                }
                // The down icon marks the menu as open until the popup's dismiss listener restores
                // up.
                changeIcon(down, dicover_tv_address);
                showPopupWindow(dicover_tv_address, addressList, 0);
                break;

            case R.id.dicover_tv_order:
                if (orderList == null) {
                    initOrderData();
                }
                changeIcon(down, dicover_tv_order);
                showPopupWindow(dicover_tv_order, orderList, 1);
                break;

            case R.id.dicover_tv_type:
                if (typeList == null) {
                    initTypeData();
                }
                changeIcon(down, dicover_tv_type);
                showPopupWindow(dicover_tv_type, typeList, 2);
                break;
        }
    }

    /**
     * void
     *
     * @Description: 修改在TextView上的小图标
     */
    @SuppressWarnings("deprecation")
    private void changeIcon(int icon, TextView tv) {
        Drawable drawable = getResources().getDrawable(icon);
        // / 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Puts the icon on the right of the label and clears the other three compound drawables.
        tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * void
     *
     * @Description: 初始化区域数据
     */
    private void initAddressData() {
        // The first entry's id equals the default addressKey; ids are sent unchanged as
        // AddressKey.
        addressList = new ArrayList<DicCategory>();
        dc = new DicCategory();
        dc.setId(500000);
        dc.setName("重庆市");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500103);
        dc.setName("渝中区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500108);
        dc.setName("南岸区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500112);
        dc.setName("渝北区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500107);
        dc.setName("九龙坡区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500106);
        dc.setName("沙坪坝区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500104);
        dc.setName("大渡口区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500105);
        dc.setName("江北区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500109);
        dc.setName("北碚区");
        addressList.add(dc);

        dc = new DicCategory();
        dc.setId(500113);
        dc.setName("巴南区");
        addressList.add(dc);
    }

    /**
     * void
     *
     * @Description: 初始化排序
     */
    private void initOrderData() {
        // Ids 0 to 3 are sent as OrderKey; 0 is the default.
        orderList = new ArrayList<DicCategory>();
        dc = new DicCategory();
        dc.setId(0);
        dc.setName("默认顺序");
        orderList.add(dc);

        dc = new DicCategory();
        dc.setId(1);
        dc.setName("附近优先");
        orderList.add(dc);

        dc = new DicCategory();
        dc.setId(2);
        dc.setName("评分最高");
        orderList.add(dc);

        dc = new DicCategory();
        dc.setId(3);
        dc.setName("接单数");
        orderList.add(dc);
    }

    /**
     * void
     *
     * @Description: 初始化类型
     */
    private void initTypeData() {
        // Ids 0 to 5 are sent as TypeKey; id 5 is the one that also adds MNumber to the request
        // and that the IsColl preference selects.
        typeList = new ArrayList<DicCategory>();
        dc = new DicCategory();
        dc.setId(0);
        dc.setName("不分类");
        typeList.add(dc);

        dc = new DicCategory();
        dc.setId(1);
        dc.setName("快修店");
        typeList.add(dc);

        dc = new DicCategory();
        dc.setId(2);
        dc.setName("修理厂");
        typeList.add(dc);

        dc = new DicCategory();
        dc.setId(3);
        dc.setName("4S店");
        typeList.add(dc);

        dc = new DicCategory();
        dc.setId(4);
        dc.setName("连锁店");
        typeList.add(dc);

        dc = new DicCategory();
        dc.setId(5);
        dc.setName("收藏店");
        typeList.add(dc);
    }

    private void loading() {
        if (dialog != null) {// 上一个请求还没回来时换掉它的对话框
            dialog.dismiss();
        }
        dialog = new LoadingDialog(ctx);
        // Neither Back nor outside taps close it; only the request callbacks and handler dismiss
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
