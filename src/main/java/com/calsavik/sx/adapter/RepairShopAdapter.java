/*
 * Binds RepairShopListInfo.RepairShopList entries to rows with a thumbnail, name, rating,
 * distance, order count and address. getView inflates the row layout only for a new view. It
 * caches every child view in a ViewHolder stored as the tag, then binds all the fields on each
 * call. The thumbnail is loaded through the shared image loader using the options and listener
 * built by ImageLoaderUtils. Numeric fields are shown as whole numbers when they parse, and as raw
 * text when they don't.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.ImageLoaderUtils;
import com.calsavik.sx.apputils.Utils;
import com.calsavik.sx.vo.RepairShopListInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RepairShopAdapter extends BaseAdapter {

	private Context mContext;
	private List<RepairShopListInfo.RepairShopList> dcList = null;
	ImageLoader il;

	public RepairShopAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Stores the caller's list by reference and creates the image loader that getView uses for
	 * thumbnails.
	 */
	public RepairShopAdapter(Context context,
			List<RepairShopListInfo.RepairShopList> list) {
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
	public RepairShopListInfo.RepairShopList getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final RepairShopListInfo.RepairShopList rs = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_dicover_item, null);
			viewHolder.dicover_item_iv_RSmallPicture = (ImageView) convertView
					.findViewById(R.id.dicover_item_iv_RSmallPicture);
			viewHolder.dicover_item_tv_RName = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_RName);
			viewHolder.dicover_item_tv_km = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_km);
			viewHolder.dicover_item_tv_evaluation = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_evaluation);
			viewHolder.dicover_item_tv_ordernumber = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_ordernumber);
			viewHolder.dicover_item_tv_RAddress = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_RAddress);
			// The VIP view is looked up and cached here, but getView never sets any text on it.
			viewHolder.dicover_item_tv_isvip = (TextView) convertView
					.findViewById(R.id.dicover_item_tv_isvip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The thumbnail URL is the server's host joined to RSMALLPICTURE, so that value is
		// treated as a path on that server.
		il.displayImage(Utils.getHost(mContext) + rs.getRSMALLPICTURE(),
				viewHolder.dicover_item_iv_RSmallPicture,
				ImageLoaderUtils.initOptions(),
				ImageLoaderUtils.initListener());
		viewHolder.dicover_item_tv_RName.setText(rs.getRNAME());
		try {
			// The rating string is parsed as a double and truncated by the int cast, so "4.5"
			// shows as "4 星".
			viewHolder.dicover_item_tv_evaluation.setText((int) Double
					.parseDouble(rs.getEVALUATIONCOUNT()) + " 星");
		} catch (Exception e) {
			// When the rating cannot be parsed, the raw string is shown unchanged and without the
			// star unit.
			viewHolder.dicover_item_tv_evaluation.setText(rs
					.getEVALUATIONCOUNT());
		}
		try {
			// Distance is truncated the same way: "3.7" shows as "3 Km". If parsing fails, the raw
			// value is shown without the unit.
			viewHolder.dicover_item_tv_km.setText((int) Double.parseDouble(rs
					.getDISTANCE()) + " Km");
		} catch (Exception e) {
			viewHolder.dicover_item_tv_km.setText(rs.getDISTANCE());
		}
		
		// The order count is joined to the unit as a string, with no parsing.
		viewHolder.dicover_item_tv_ordernumber
				.setText(rs.getORDERCOUNT() + " 单");
		viewHolder.dicover_item_tv_RAddress.setText(rs.getRADDRESS());
		return convertView;
	}

	/**
	 * One instance per inflated row, holding its seven child views for reuse on recycling.
	 */
	static final class ViewHolder {
		ImageView dicover_item_iv_RSmallPicture;
		TextView dicover_item_tv_RName;
		TextView dicover_item_tv_km;
		TextView dicover_item_tv_evaluation;
		TextView dicover_item_tv_ordernumber;
		TextView dicover_item_tv_RAddress;
		TextView dicover_item_tv_isvip;

	}

}
