/*
 * Binds RepairShopDetailsInfo.RServiceCate entries to rows that show one category name each,
 * reusing the same typeitem row layout as the service list. getView inflates a row only when no
 * recycled view is given. It keeps the row's TextView in a ViewHolder stored as the view's tag.
 * The notifyDataSetChanged override simply calls the base class.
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

public class RServiceCateAdapter extends BaseAdapter {

	private Context mContext;
	private List<RepairShopDetailsInfo.RServiceCate> dcList = null;

	public RServiceCateAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Holds the caller's list by reference; changes to it show after notifyDataSetChanged.
	 */
	public RServiceCateAdapter(Context context,
			List<RepairShopDetailsInfo.RServiceCate> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public RepairShopDetailsInfo.RServiceCate getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position serves as the ID, so IDs shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final RepairShopDetailsInfo.RServiceCate rs = dcList.get(position);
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

		// Set on every call so a recycled row never keeps an earlier category name.
		viewHolder.repairshopdetails_typeitem_tv_type.setText(rs
				.getRServiceCateName());

		return convertView;
	}

	static final class ViewHolder {
		TextView repairshopdetails_typeitem_tv_type;
	}

	/**
	 * Delegates straight to BaseAdapter without extra work.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
