/*
 * Shows thumbnails of chosen photos, decoded from the local file paths held in each Photo. New
 * rows inflate item_photo and cache the ImageView in a ViewHolder tag. Each bind decodes the file
 * again through ImageTools.getFitBitmap, at a size no larger than a 58 dp square.
 */
package com.calsavik.sx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calsavik.sx.R;
import com.calsavik.sx.apputils.DensityUtils;
import com.calsavik.sx.apputils.ImageTools;
import com.calsavik.sx.vo.Photo;

import java.util.List;

/**
 * 已选择照片的缩略图，从本地文件按缩略图大小解码
 */
public class PhotoAdapter extends BaseAdapter {

	private Context mContext;
	private List<Photo> dcList = null;

	public PhotoAdapter(Context context, List<Photo> list) {
		super();
		this.dcList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return dcList.size();
	}

	@Override
	public Photo getItem(int position) {
		return dcList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// getUrl is treated as a file system path, since getFitBitmap decodes it with
		// BitmapFactory.decodeFile.
		final Photo p = dcList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_photo, null);
			viewHolder.photo_item_iv_img = (ImageView) convertView
					.findViewById(R.id.photo_item_iv_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 缩略图与 DemandActivity 中网格单元同为 58dp
		int size = DensityUtils.dip2px(mContext, 58);
		// Decoding runs on every bind, on the calling thread; a missing file yields a null bitmap
		// and an empty image.
		viewHolder.photo_item_iv_img.setImageBitmap(ImageTools.getFitBitmap(
				p.getUrl(), size, size));

		return convertView;
	}

	static final class ViewHolder {
		ImageView photo_item_iv_img;
	}

}
