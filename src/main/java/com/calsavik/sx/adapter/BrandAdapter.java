/*
 * Backs a ListView of brands. Each new row inflates item_brand once and keeps its TextView in a
 * ViewHolder stored as the view's tag, and every bind fills that view with the brand's PFNAME. The
 * list is kept by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.vo.BrandInfo;

import java.util.List;

/**
 * 车辆品牌列表（侧滑抽屉），每行显示品牌名称
 */
public class BrandAdapter extends BaseAdapter {

	private Context mContext;
	private List<BrandInfo.Brand> dcList = null;

	public BrandAdapter(Context context, List<BrandInfo.Brand> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The list must not be null; getCount, getItem and getView all read it directly.
		return dcList.size();
	}

	@Override
	public BrandInfo.Brand getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final BrandInfo.Brand rs = dcList.get(position);
		// Recycled rows take the holder from their tag and skip inflation and view lookup.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_brand, null);
			viewHolder.brand_item_tv_name = (TextView) convertView
					.findViewById(R.id.brand_item_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, so a recycled row never keeps the previous brand's name.
		viewHolder.brand_item_tv_name.setText(rs.getPFNAME());

		return convertView;
	}

	static final class ViewHolder {
		TextView brand_item_tv_name;
	}

}
