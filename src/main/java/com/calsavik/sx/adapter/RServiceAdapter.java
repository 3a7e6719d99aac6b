/*
 * Binds RepairShopDetailsInfo.RService entries to single-line rows, each showing one service name.
 * getView inflates the shared typeitem layout only when no recycled view is supplied. It caches
 * that row's TextView in a ViewHolder kept as the view's tag. The notifyDataSetChanged override
 * only delegates to BaseAdapter.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.vo.RepairShopDetailsInfo;

import java.util.List;

public class RServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<RepairShopDetailsInfo.RService> dcList = null;

	public RServiceAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Stores the caller's list by reference; editing that list and then calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	public RServiceAdapter(Context context,
			List<RepairShopDetailsInfo.RService> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public RepairShopDetailsInfo.RService getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final RepairShopDetailsInfo.RService rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_repairshopdetails_typeitem, null);
			viewHolder.repairshopdetails_typeitem_tv_type = (TextView) convertView
					.findViewById(R.id.repairshopdetails_typeitem_tv_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The text is set on every call because a recycled row may still show another item's name.
		viewHolder.repairshopdetails_typeitem_tv_type.setText(rs
				.getRServiceName());

		return convertView;
	}

	static final class ViewHolder {
		TextView repairshopdetails_typeitem_tv_type;
	}

	/**
	 * Adds no behaviour beyond the base class call.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
