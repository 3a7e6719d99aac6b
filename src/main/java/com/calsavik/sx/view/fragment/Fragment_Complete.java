/*
 * Order list page that requests orders with status 5 instead.
 */
package com.calsavik.sx.view.fragment;

/**
 * 已完成的订单
 */
public class Fragment_Complete extends Fragment_Orders {

    public Fragment_Complete() {
        super();
        oStatus = 5;
    }
}
