/*
 * Shows the user's profile tab, switching between a logged-in panel and a logged-out panel
 * according to the boolean "LoginState" in shared preferences. The view is inflated once and
 * reused. initControl binds the child views, initView builds the image loader, and initData runs
 * loginStatus. When the user is logged in, the name, grade name and avatar come from stored
 * preferences. The result of the check is kept in login, which onClick uses either to open orders
 * or collection or to show a not-logged-in toast. onResume rechecks only when a separate
 * "LoginStart" flag is set, and it brackets the page with Umeng start and end calls.
 */
package com.calsavik.sx.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavik.sx.MainActivity;
import com.calsavik.sx.R;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.SharedPrefsUtil;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.view.BaseFragment;
import com.calsavik.sx.view.activity.LoginActivity;
import com.calsavik.sx.view.activity.MyOrderActivity;
import com.calsavik.sx.view.activity.PersonalInformationActivity;
import com.calsavik.sx.view.activity.SettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class Fragment_Profile extends BaseFragment implements View.OnClickListener {
    /**
     * Root view, kept across onCreateView calls so the inflated hierarchy and the fields bound to
     * it survive when the fragment's view is recreated.
     */
    private View layout;
    private Activity ctx;

    /**
     * Last result of loginStatus; it stays false until initData runs and is not updated if the
     * stored state changes without loginStatus being called again.
     */
    private boolean login =false;
    /**
     * Panel shown when logged in, and tapping it opens personal information; frofile_rl_undl is
     * the logged-out panel that opens login, and loginStatus makes exactly one of them visible.
     */
    private RelativeLayout frofile_rl_dl;
    private RelativeLayout frofile_rl_undl;
    private ImageView frofile_iv_head;
    private ImageView frofile_iv_vip;
    private TextView frofile_tv_name;
    private TextView frofile_tv_phone;
    //我的订单
    private TextView profile_txt_myorder;
    //我的钱包
    private TextView profile_txt_mywallet;
    //我的收藏
    private TextView profile_txt_mycollection;
    //积分商城
    private TextView profile_txt_integralmall;
    //奖励推荐
    private TextView profile_txt_awardrecommendation;
    //系统设置
    private TextView profile_txt_setup;

    ImageLoader loader;

    public Fragment_Profile() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call, ctx and layout are set before the base call, because initControl,
        // initView and setListener here all read them.
        if (layout == null) {
            ctx=getActivity();
            layout = ctx.getLayoutInflater().inflate(R.layout.fragment_profile, null);
            super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Later calls return the cached view; a View can have only one parent, so it is
            // detached from its old container first, or adding it again would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
        }


        return layout;

    }

    private void setData() {
        // Text is read from shared preferences on every call, so re-running loginStatus picks up a
        // changed name or grade.
        frofile_tv_name.setText(""+ SharedPrefsUtil.getValue(ctx.getApplicationContext(),"MName",""));
        frofile_tv_phone.setText(""+ SharedPrefsUtil.getValue(ctx.getApplicationContext(),"MGradeName",""));
        // Avatar URL is the host from Utils.getHost with the stored "MHeadimg" value appended.
        loader.displayImage(Utils.getHost(ctx) + SharedPrefsUtil.getValue(ctx.getApplicationContext(),"MHeadimg",""),frofile_iv_head,ImageLoaderUtils.initOptions(),ImageLoaderUtils.initListener());


    }


    private void loginStatus() {
        // Reads false when the key is absent, so a user who never logged in sees the logged-out
        // panel.
        if (SharedPrefsUtil.getValue(ctx,"LoginState",false)){
            frofile_rl_dl.setVisibility(View.VISIBLE);
            frofile_rl_undl.setVisibility(View.GONE);
            setData();
            login =true;
        }else {
            frofile_rl_dl.setVisibility(View.GONE);
            frofile_rl_undl.setVisibility(View.VISIBLE);
            login =false;
        }



    }


    @Override
    public void onClick(View v) {
        //用户点击
        switch (v.getId()){
            case R.id.frofile_rl_dl://个人主页

                Utils.start_Activity(ctx, PersonalInformationActivity.class);
                break;
            case R.id.frofile_rl_undl://去登陆
                Utils.start_Activity(ctx, LoginActivity.class);
                break;
            case R.id.profile_txt_myorder://我的订单
                // Checks the cached login flag rather than shared preferences, so it reflects the
                // state as of the last loginStatus call.
                if (login){
                    Utils.start_Activity(ctx, MyOrderActivity.class);
                }else {
                    Utils.showShortToast(ctx.getApplicationContext(),getResources().getString(R.string.nologin));
                }

                break;
            case R.id.profile_txt_mycollection://我的收藏
                if (login){
                    // The flag is written to preferences before MainActivity is asked to show item
                    // 1.
                    SharedPrefsUtil.putValue(ctx,"IsColl",true);
                    MainActivity.setCurrentItem(1,ctx.getApplicationContext());
                }else {
                    Utils.showShortToast(ctx.getApplicationContext(),getResources().getString(R.string.nologin));
                }

                break;
            case R.id.profile_txt_setup://设置
                Utils.start_Activity(ctx, SettingActivity.class);
                break;

        }

    }

    @Override
    protected void initControl() {
        frofile_rl_dl = (RelativeLayout) layout.findViewById(R.id.frofile_rl_dl);
        frofile_rl_undl = (RelativeLayout) layout.findViewById(R.id.frofile_rl_undl);
        frofile_iv_head = (ImageView) layout.findViewById(R.id.frofile_iv_head);
        frofile_iv_vip = (ImageView) layout.findViewById(R.id.frofile_iv_vip);
        frofile_tv_name = (TextView) layout.findViewById(R.id.frofile_tv_name);
        frofile_tv_phone = (TextView) layout.findViewById(R.id.frofile_tv_phone);
        //我的订单
        profile_txt_myorder= (TextView) layout.findViewById(R.id.profile_txt_myorder);
        //我的钱包
        profile_txt_mywallet= (TextView) layout.findViewById(R.id.profile_txt_mywallet);
        //我的收藏
        profile_txt_mycollection= (TextView) layout.findViewById(R.id.profile_txt_mycollection);
        //积分商城
        profile_txt_integralmall= (TextView) layout.findViewById(R.id.profile_txt_integralmall);
        //奖励推荐
        profile_txt_awardrecommendation= (TextView) layout.findViewById(R.id.profile_txt_awardrecommendation);
        //系统设置
        profile_txt_setup= (TextView) layout.findViewById(R.id.profile_txt_setup);

    }

    @Override
    protected void initView() {
        // setData uses loader, so it must exist before initData reaches loginStatus with a
        // logged-in state.
        loader = ImageLoaderUtils.initImageLoader(ctx);
    }

    @Override
    protected void initData() {
        loginStatus();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Page name "Msg" must match the onPageEnd call in onPause for Umeng to pair the two
        // events.
        MobclickAgent.onPageStart("Msg"); // 页面统计开始
        // Refreshes only when "LoginStart" is true, which is a different key from the "LoginState"
        // that loginStatus reads; otherwise the panels keep their last state.
        if (SharedPrefsUtil.getValue(ctx,"LoginStart",false)){
            loginStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Msg"); // 页面统计结束
    }

    @Override
    protected void setListener() {
        // All eight views share this fragment as their listener, and onClick tells them apart by
        // view id.
        frofile_rl_dl.setOnClickListener(this);
        frofile_rl_undl.setOnClickListener(this);
        profile_txt_myorder.setOnClickListener(this);
        profile_txt_mywallet.setOnClickListener(this);
        profile_txt_mycollection.setOnClickListener(this);
        profile_txt_integralmall.setOnClickListener(this);
        profile_txt_awardrecommendation.setOnClickListener(this);
        profile_txt_setup.setOnClickListener(this);

    }
}
