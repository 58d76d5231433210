/*
 * Binds a list of search keywords to rows that each show the keyword and a delete button. A row
 * click and a delete click each report the row position to a NearSearchListener. The list is held
 * by reference, so changes the owner makes to it show on the next redraw.
 */
package com.elretor.bookapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.bookapp.R;

import java.util.List;

/**
 * 历史搜索记录：每行一个关键字和删除按钮
 */
public class NearSearchAdapter extends BaseAdapter {
	private List<String> lists;
	private NearSearchListener listener;
	protected LayoutInflater mInflater;

	public NearSearchAdapter(Context context, List<String> lists, NearSearchListener listener) {
		this.lists = lists;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position past its end, e.g. position 3 in a list of
		// three.
		return lists != null && lists.size() > position ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and fills a ViewHolder only for a new row; recycled rows fetch theirs from the
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_near_search, parent, false);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_keyword);
			viewHolder.ib_delete = (ImageButton) convertView.findViewById(R.id.ib_delete_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv.setText(lists.get(position));

		// Both listeners are set on every bind, not only at inflate, so a recycled row reports its
		// current position rather than the one it was created for.
		viewHolder.ib_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, clicks do nothing.
				if (listener != null) {
					listener.onDeleteItem(v, position);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSelectedItem(v, position);
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		private TextView tv;
		private ImageButton ib_delete;
	}

	public interface NearSearchListener {
		public void onDeleteItem(View v, int position);

		public void onSelectedItem(View v, int position);
	}
}
