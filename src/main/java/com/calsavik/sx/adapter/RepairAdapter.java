/*
 * Binds RepairInfo.Repair records to rows showing the repairer's name, a reformatted time and a
 * status label. getView inflates the row layout only when no recycled view is available. It caches
 * the three TextViews in a ViewHolder held in the view's tag. The status label is chosen by
 * comparing the record's status string against fixed codes.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.DateStyle;
import com.calsavik.sx.apputils.DateUtil;
import com.calsavik.sx.vo.RepairInfo;

import java.util.List;

public class RepairAdapter extends BaseAdapter {

	private Context mContext;
	private List<RepairInfo.Repair> dcList = null;

	public RepairAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it.
	 */
	public RepairAdapter(Context context,
			List<RepairInfo.Repair> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public RepairInfo.Repair getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final RepairInfo.Repair rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_repair_item, null);
			// The status text goes into the view with id repari_item_tv_ope, spelled that way in
			// the layout.
			viewHolder.RStatus = (TextView) convertView
					.findViewById(R.id.repari_item_tv_ope);
			viewHolder.RRepairerName = (TextView) convertView
					.findViewById(R.id.repair_item_tv_name);
			viewHolder.RAddTime = (TextView) convertView
					.findViewById(R.id.repair_itme_tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.RRepairerName.setText(rs.getRREPAIRERNAME());

		// The raw add time passes through DateUtil.StringToString with the YYYY_MM_DD_HH_MM style
		// before it is displayed.
		viewHolder.RAddTime.setText(DateUtil.StringToString(rs.getRADDTIME(), DateStyle.YYYY_MM_DD_HH_MM));
		
		// Map the repair status code to its display text
		if (rs.getRSTATUS().equals("0")) {
			viewHolder.RStatus.setText("准备修车");
		} else if (rs.getRSTATUS().equals("1")) {
			viewHolder.RStatus.setText("车辆修理中");
		}else if (rs.getRSTATUS().equals("2")) {
			viewHolder.RStatus.setText("车辆检验中");
		}else if (rs.getRSTATUS().equals("3")) {
			viewHolder.RStatus.setText("等待付款");
		}else if (rs.getRSTATUS().equals("4")) {
			viewHolder.RStatus.setText("完成");
		} else {
			// Clearing the text matters, because a recycled row would otherwise keep the previous
			// item's status label.
			viewHolder.RStatus.setText("");
		}
		// Status codes are compared as exact strings; a value outside "0" to "4" shows no text.
		return convertView;
	}

	/**
	 * Holds the looked-up views of one inflated row, so rebinding a recycled row needs no
	 * findViewById calls.
	 */
	static final class ViewHolder {
		TextView RStatus;
		TextView RRepairerName;
		TextView RAddTime;
	}

}
