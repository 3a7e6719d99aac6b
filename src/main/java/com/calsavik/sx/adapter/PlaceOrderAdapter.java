/*
 * Binds a list of PlaceOrderInfo.PlaceOrder entries to list rows that show a name, an estimated
 * price in yuan and a distance in km. getView inflates the row layout only when no recycled view
 * is passed in. It keeps the three TextViews in a ViewHolder stored as the view's tag, so recycled
 * rows skip the findViewById lookups. Item IDs are simply row positions.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.vo.PlaceOrderInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlaceOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlaceOrderInfo.PlaceOrder> dcList = null;
	ImageLoader il;

	public PlaceOrderAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list by reference, so later edits to it appear once the adapter is told
	 * the data changed; this constructor also creates the image loader.
	 */
	public PlaceOrderAdapter(Context context,
			List<PlaceOrderInfo.PlaceOrder> list) {
		super();
		this.dcList = list;
		this.mContext = context;
		il = ImageLoaderUtils.initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public PlaceOrderInfo.PlaceOrder getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final PlaceOrderInfo.PlaceOrder rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_placeorder_item, null);
			viewHolder.placeorder_item_tv_repairname = (TextView) convertView
					.findViewById(R.id.placeorder_item_tv_repairname);
			viewHolder.placeorder_item_tv_evaluateprice = (TextView) convertView
					.findViewById(R.id.placeorder_item_tv_evaluateprice);
			viewHolder.placeorder_item_tv_distance = (TextView) convertView
					.findViewById(R.id.placeorder_item_tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Leading and trailing spaces are trimmed from the name before display.
		viewHolder.placeorder_item_tv_repairname.setText(rs.getRNAME().trim());
		try {
			// The estimate string is parsed as a double and cast to int, which drops the fraction
			// toward zero: "128.9" shows as "128 元".
			viewHolder.placeorder_item_tv_evaluateprice
					.setText((int) Double.parseDouble(rs.getOESTIMATEMONEY()) + " 元");
			// The distance is shown exactly as received, with no parsing or rounding.
			viewHolder.placeorder_item_tv_distance.setText(rs.getDISTANCE() + " Km");
		} catch (Exception e) {
			// A parse failure jumps here before the distance line runs, so both fields fall back
			// to 0, even when the distance itself was usable.
			viewHolder.placeorder_item_tv_evaluateprice
					.setText(0 + " 元");
			viewHolder.placeorder_item_tv_distance.setText(0 + " Km");
		}
		
		return convertView;
	}

	static final class ViewHolder {
		TextView placeorder_item_tv_repairname;
		TextView placeorder_item_tv_evaluateprice;
		TextView placeorder_item_tv_distance;
	}

}
