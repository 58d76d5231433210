/*
 * Wraps a private ListView subclass and makes the pull header the list's own first header row. The
 * list counts as ready to pull when its first row's top, or its last row's bottom, sits at the
 * padded edge. Item clicks pass straight to the list, and the inner list exposes setEmptyView
 * through setEmptyViewInternal.
 */
package com.elretor.bookapp.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elretor.bookapp.widget.refresh.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的ListView。下拉头部是列表自己的第一个header。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context);
	}

	@Override
	protected void addHeaderLayout(View header) {
		// This runs from the base constructor, after the list exists. isSelectable false stops the
		// header from being clicked or selected, but it still takes position 0 in item click
		// callbacks.
		getRefreshableView().addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// A list with no child views counts as ready at both ends.
		if (lv.getChildCount() == 0) {
			return true;
		}
		// Position 0 is the pull header itself, so this checks that the header row is fully
		// scrolled in.
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0) {
			return true;
		}
		// getCount includes header rows, so this is the last row of the whole list.
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	private static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}
	}
}
