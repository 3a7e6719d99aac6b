/*
 * Lists vehicle categories grouped by letter. The first row with a given letter shows that letter
 * as a group header, and the other rows hide it. getView finds the first row of its letter through
 * getPositionForSection and compares positions, so the layout is only correct when rows with the
 * same letter sit next to each other.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.vo.CategoryInfo;

import java.util.List;

/**
 * 车辆类别列表，按字母分组，每组第一行显示字母
 */
public class CategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryInfo.Category> dcList = null;

	public CategoryAdapter(Context context, List<CategoryInfo.Category> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public CategoryInfo.Category getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final CategoryInfo.Category rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_category, null);
			viewHolder.category_item_tv_letter = (TextView) convertView
					.findViewById(R.id.category_item_tv_letter);
			viewHolder.category_item_tv_name = (TextView) convertView
					.findViewById(R.id.category_item_tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 该字母的第一行显示字母标题
		int section = rs.getPCATEGORYLETTER().charAt(0);
		// Example: letters A, A, B show headers on rows 0 and 2 and hide row 1. GONE removes the
		// space entirely, and both branches set visibility because a recycled row keeps its old
		// state.
		if (position == getPositionForSection(section)) {
			viewHolder.category_item_tv_letter.setVisibility(View.VISIBLE);
			viewHolder.category_item_tv_letter.setText(rs.getPCATEGORYLETTER());
		} else {
			viewHolder.category_item_tv_letter.setVisibility(View.GONE);
		}
		viewHolder.category_item_tv_name.setText(rs.getPCATEGORYNAME());

		return convertView;
	}

	/**
	 * 首字母为该字符的第一行，没有则返回 -1
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each bind costs time proportional to the list size; an
		// empty letter string throws at charAt(0).
		for (int i = 0; i < getCount(); i++) {
			char firstChar = dcList.get(i).getPCATEGORYLETTER().charAt(0);
			// The char is widened to an int and compared with the section as a character code.
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	static final class ViewHolder {
		TextView category_item_tv_letter;
		TextView category_item_tv_name;
	}

}
