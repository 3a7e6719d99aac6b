/*
 * Order list page that requests orders with status 3 instead.
 */
package com.calsavik.sx.view.fragment;

/**
 * 服务中的订单
 */
public class Fragment_Repair extends Fragment_Orders {

    public Fragment_Repair() {
        super();
        oStatus = 3;
    }
}
