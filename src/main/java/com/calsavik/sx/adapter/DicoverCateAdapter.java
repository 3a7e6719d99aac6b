/*
 * Supplies the options of a drop-down list, one row per DicCategory showing its name. Rows are
 * inflated from item_dicover_cate only when there is no view to recycle, and the TextView is
 * cached in a ViewHolder on the view's tag. Row ids are positions, and the list is held by
 * reference.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.vo.DicCategory;

import java.util.List;

/**
 * 下拉菜单的选项，每行显示一个 DicCategory 的名称
 */
public class DicoverCateAdapter extends BaseAdapter {

	private Context mContext;
	private List<DicCategory> dcList = null;

	public DicoverCateAdapter(Context context, List<DicCategory> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list throws here, so callers must supply a list, even an empty one.
		return dcList.size();
	}

	@Override
	public DicCategory getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final DicCategory dc = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dicover_cate, null);
			viewHolder.dicover_cate_item_tv_name = (TextView) convertView
					.findViewById(R.id.dicover_cate_item_tv_name);
			// The tag is what lets the else branch below recover the cached TextView from a
			// recycled row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind, so recycled rows show the current entry.
		viewHolder.dicover_cate_item_tv_name.setText(dc.getName());

		return convertView;
	}

	static final class ViewHolder {
		TextView dicover_cate_item_tv_name;
	}

}
