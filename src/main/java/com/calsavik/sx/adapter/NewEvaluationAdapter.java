/*
 * Shows recent reviews. Each row holds the member name, the shop name, a star count, the review
 * text and the review time. New rows inflate item_new_evaluation and cache their views in a
 * ViewHolder tag. Each bind turns the rating into a whole-star label and reformats the time from
 * the server pattern through DateUtil.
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
import com.calsavik.sx.vo.NewEvalutionInfo;

import java.util.List;

/**
 * 最新评价：会员、维修店、星级、评价内容和时间
 */
public class NewEvaluationAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewEvalutionInfo.NewEvalution> dcList = null;

	public NewEvaluationAdapter(Context context,
			List<NewEvalutionInfo.NewEvalution> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public NewEvalutionInfo.NewEvalution getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final NewEvalutionInfo.NewEvalution rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_new_evaluation, null);
			viewHolder.evaluation_item_tv_mname = (TextView) convertView
					.findViewById(R.id.evaluation_item_tv_mname);
			viewHolder.evaluation_item_tv_rname = (TextView) convertView
					.findViewById(R.id.evaluation_item_tv_rname);
			viewHolder.evaluation_item_tv_star = (TextView) convertView
					.findViewById(R.id.evaluation_item_tv_star);
			viewHolder.evaluation_item_tv_message = (TextView) convertView
					.findViewById(R.id.evaluation_item_tv_message);
			viewHolder.evaluation_item_tv_time = (TextView) convertView
					.findViewById(R.id.evaluation_item_tv_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.evaluation_item_tv_mname.setText(rs.getMNAME());
		viewHolder.evaluation_item_tv_rname.setText(rs.getRNAME());
		// 星级取整显示，无法解析时原样显示
		try {
			// Example: "4.5" parses to 4.5, is truncated to 4 and shows "4 星". A non-numeric or
			// null value falls into the catch, and the raw value is shown.
			viewHolder.evaluation_item_tv_star.setText((int) Double
					.parseDouble(rs.getEVALUATIONCOUNT()) + " 星");
		} catch (Exception e) {
			viewHolder.evaluation_item_tv_star.setText(rs.getEVALUATIONCOUNT());
		}
		viewHolder.evaluation_item_tv_message.setText(rs.getEMESSAGE());
		// A value in the server pattern yyyy/MM/dd HH:mm:ss is shown as yyyy-MM-dd HH:mm, dropping
		// the seconds; other text passes through unchanged, and null stays null.
		viewHolder.evaluation_item_tv_time.setText(DateUtil.StringToString(
				rs.getEADDTIME(), DateStyle.YYYY_MM_DD_HH_MM));

		return convertView;
	}

	static final class ViewHolder {
		TextView evaluation_item_tv_mname;
		TextView evaluation_item_tv_rname;
		TextView evaluation_item_tv_star;
		TextView evaluation_item_tv_message;
		TextView evaluation_item_tv_time;
	}

}
