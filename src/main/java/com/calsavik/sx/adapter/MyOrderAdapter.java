/*
 * Fills the "my orders" list rows. Each new row inflates item_myorder and caches five TextViews in
 * a ViewHolder on its tag. Each bind copies the car, booking time, current address and shop name
 * straight from the order, and turns the numeric status code into a label. Row ids are positions
 * in the list the caller passed in.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.vo.OrderInfo;

import java.util.List;

/**
 * 我的订单：车辆、预约时间、地址、维修店和订单状态
 */
public class MyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderInfo.Order> dcList = null;

	public MyOrderAdapter(Context context, List<OrderInfo.Order> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public OrderInfo.Order getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final OrderInfo.Order rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myorder, null);
			viewHolder.myorder_item_tv_car = (TextView) convertView
					.findViewById(R.id.myorder_item_tv_car);
			viewHolder.myorder_item_tv_status = (TextView) convertView
					.findViewById(R.id.myorder_item_tv_status);
			viewHolder.myorder_item_tv_time = (TextView) convertView
					.findViewById(R.id.myorder_item_tv_time);
			viewHolder.myorder_item_tv_address = (TextView) convertView
					.findViewById(R.id.myorder_item_tv_address);
			viewHolder.myorder_item_tv_shop = (TextView) convertView
					.findViewById(R.id.myorder_item_tv_shop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The four plain fields are set on every bind, so recycled rows never show stale values
		// for them.
		viewHolder.myorder_item_tv_car.setText(rs.getOCARINFO());
		viewHolder.myorder_item_tv_time.setText(rs.getOBESPEAK());
		viewHolder.myorder_item_tv_address.setText(rs.getONOWADDRESS());
		viewHolder.myorder_item_tv_shop.setText(rs.getRNAME());

		// 订单状态
		if (rs.getOSTATUS().equals("0")) {
			// Maps status codes to labels: 0 inquiring, 1 quoted, 2 awaiting service, 3 in
			// service, 4 awaiting payment, 5 completed, 6 booking, 9 expired. Only these codes set
			// the text, and a null status throws at equals.
			viewHolder.myorder_item_tv_status.setText("询价中");
		} else if (rs.getOSTATUS().equals("1")) {
			viewHolder.myorder_item_tv_status.setText("已报价");
		} else if (rs.getOSTATUS().equals("2")) {
			viewHolder.myorder_item_tv_status.setText("等待服务");
		} else if (rs.getOSTATUS().equals("3")) {
			viewHolder.myorder_item_tv_status.setText("服务中");
		} else if (rs.getOSTATUS().equals("4")) {
			viewHolder.myorder_item_tv_status.setText("待付款");
		} else if (rs.getOSTATUS().equals("5")) {
			viewHolder.myorder_item_tv_status.setText("已完成");
		} else if (rs.getOSTATUS().equals("6")) {
			viewHolder.myorder_item_tv_status.setText("预约中");
		} else if (rs.getOSTATUS().equals("9")) {
			viewHolder.myorder_item_tv_status.setText("已失效");
		}

		return convertView;
	}

	static final class ViewHolder {
		TextView myorder_item_tv_car;
		TextView myorder_item_tv_status;
		TextView myorder_item_tv_time;
		TextView myorder_item_tv_address;
		TextView myorder_item_tv_shop;
	}

}
