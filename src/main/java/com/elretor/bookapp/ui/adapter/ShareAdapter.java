/*
 * Fills a grid from two parallel arrays of resource ids, one icon and one name string per cell.
 * The icon array alone sets the cell count.
 */
package com.elretor.bookapp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretor.bookapp.R;

/**
 * 分享面板的宫格：每格一个图标和名称
 */
public class ShareAdapter extends BaseAdapter {
	private int[] picIds;
	private int[] nameIds;
	protected LayoutInflater mInflater;

	public ShareAdapter(int[] picIds, int[] nameIds, Activity context) {
		this.picIds = picIds;
		this.nameIds = nameIds;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Count comes from picIds only, so nameIds must be at least as long, or getView fails at
		// the missing index.
		return picIds != null ? picIds.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the icon resource id boxed as an Integer.
		return picIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated once per cell and reused through the ViewHolder tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_share, parent, false);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_share);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_share);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iv.setImageResource(picIds[position]);
		// nameIds holds string resource ids, so setText(int) looks up the text from resources.
		viewHolder.tv.setText(nameIds[position]);
		return convertView;
	}

	public static class ViewHolder {
		private ImageView iv;
		private TextView tv;
	}
}
