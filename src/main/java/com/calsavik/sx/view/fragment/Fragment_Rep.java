/*
 * Hosts a five-button tab bar over a three-page ViewPager whose swiping is turned off, so pages
 * change only through the buttons. onCreateView inflates the layout once and reuses it.
 * initControl binds the buttons and the pager, initView fills the pager with an orders, a repair
 * and a completed fragment through FragAdapter, and setListener wires the touch and click
 * handlers. Each click becomes a button index that setBtnBg uses both to choose the page and to
 * color one button black and the other four white. Until the first click, the code highlights no
 * button and the pager stays on page 0.
 */
package com.calsavik.sx.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calsavik.sx.R;
import com.calsavik.sx.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Rep extends BaseFragment implements View.OnClickListener{

    /**
     * Cached root view, reused when the view is recreated so that the pager and its adapter are
     * built only once.
     */
    private View layout;
    private Activity ctx;
    //报告
    private Button rep_btn_repair;
    //需求
    private Button rep_btn_demand;
    //待下单
    private Button rep_btn_placeorder;
    //待成交
    private Button rep_btn_orders;
    //已完成
    private Button rep_btn_complete;

    /**
     * The page index here is not the button index; setBtnBg converts the button index into a page
     * index.
     */
    private ViewPager rep_view_pager;
    //fragment列表
    private List<Fragment> mFragments;
    //fragment适配器
    private FragAdapter mAdapter;

    public Fragment_Rep() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call, ctx and layout are set before the base call, because initControl,
        // initView and setListener here read them.
        if (layout==null){
            ctx=getActivity();
            layout=ctx.getLayoutInflater().inflate(R.layout.fragment_rep,null);
            super.onCreateView(inflater, container, savedInstanceState);
        }else {
            // On later calls, the cached view is detached from its previous parent, because a View
            // attached to a second parent throws IllegalStateException.
            ViewGroup parent= (ViewGroup) layout.getParent();
            if (parent!=null){
                parent.removeView(layout);
            }
        }
        return layout;
    }

    @Override
    protected void initControl() {
        rep_btn_repair= (Button) layout.findViewById(R.id.rep_btn_repair);
        rep_btn_demand= (Button) layout.findViewById(R.id.rep_btn_demand);
        rep_btn_placeorder= (Button) layout.findViewById(R.id.rep_btn_placeorder);
        rep_btn_orders= (Button) layout.findViewById(R.id.rep_btn_orders);
        rep_btn_complete= (Button) layout.findViewById(R.id.rep_btn_complete);
        rep_view_pager= (ViewPager) layout.findViewById(R.id.rep_view_pager);

    }

    @Override
    protected void initView() {



        // Three pages, at index 0 Orders, 1 Repair, 2 Complete; setBtnBg maps the five buttons
        // onto them.
        mFragments=new ArrayList<>();
        // The order of these adds fixes the page indexes that setBtnBg computes, so inserting or
        // reordering pages changes what every button opens.
        mFragments.add(new Fragment_Orders());
        mFragments.add(new Fragment_Repair());
        mFragments.add(new Fragment_Complete());
        //装入适配器
        mAdapter=new FragAdapter(getFragmentManager(),mFragments);
        // view_pager数据适配器
        rep_view_pager.setAdapter(mAdapter);
    }

    /**
     * Nothing is loaded here, so the pager starts on page 0 and the button backgrounds stay as the
     * layout sets them until a click.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        //禁止view_pager滑动
        rep_view_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the pager never receives a drag and
                // cannot be swiped to a page that no button points at.
                return true;
            }
        });

        rep_btn_repair.setOnClickListener(this);
        rep_btn_demand.setOnClickListener(this);
        rep_btn_placeorder.setOnClickListener(this);
        rep_btn_orders.setOnClickListener(this);
        rep_btn_complete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Button to index: demand 0, placeorder 1, orders 2, repair 3, complete 4. The index
        // drives the highlight; setBtnBg maps it to the page.
        switch (v.getId()){
            case R.id.rep_btn_demand:
                setBtnBg(0);
                break;
            case R.id.rep_btn_placeorder:
                setBtnBg(1);
                break;
            case R.id.rep_btn_orders:
                setBtnBg(2);
                break;
            case R.id.rep_btn_repair:
                setBtnBg(3);
                break;
            case R.id.rep_btn_complete:
                setBtnBg(4);
                break;

        }
    }

    /**
     * Takes a button index from 0 to 4; a negative value still moves the pager to page 0 but
     * changes no colors, since no case matches.
     */
    private void setBtnBg(int item) {
        // These are resource ids, not colors; each is resolved through getResources at the point
        // of use.
        int selectedColor = R.color.black;
        int unselectedColor = R.color.white;
        // 需求、待下单、待成交都在第 0 页（进行中的订单），报告第 1 页（服务中），已完成第 2 页
        rep_view_pager.setCurrentItem(Math.max(item - 2, 0));

        // Worked example: repair is index 3, so the pager moved to 3 - 2 = 1, and demand at 0 gave
        // -2, clamped to page 0.
        switch (item){
            // Each case sets all five backgrounds, so the previous selection is cleared without
            // being remembered anywhere.
            case 0:
                rep_btn_demand.setBackgroundColor(getResources().getColor(selectedColor));
                rep_btn_placeorder.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_orders.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_repair.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_complete.setBackgroundColor(getResources().getColor(unselectedColor));
                break;
            case 1:
                rep_btn_demand.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_placeorder.setBackgroundColor(getResources().getColor(selectedColor));
                rep_btn_orders.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_repair.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_complete.setBackgroundColor(getResources().getColor(unselectedColor));
                break;
            case 2:
                rep_btn_demand.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_placeorder.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_orders.setBackgroundColor(getResources().getColor(selectedColor));
                rep_btn_repair.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_complete.setBackgroundColor(getResources().getColor(unselectedColor));
                break;
            case 3:
                rep_btn_demand.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_placeorder.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_orders.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_repair.setBackgroundColor(getResources().getColor(selectedColor));
                rep_btn_complete.setBackgroundColor(getResources().getColor(unselectedColor));
                break;
            // Complete is index 4, which maps to page 4 - 2 = 2, the last of the three pages.
            case 4:
                rep_btn_demand.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_placeorder.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_orders.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_repair.setBackgroundColor(getResources().getColor(unselectedColor));
                rep_btn_complete.setBackgroundColor(getResources().getColor(selectedColor));
                break;
        }
    }

}
