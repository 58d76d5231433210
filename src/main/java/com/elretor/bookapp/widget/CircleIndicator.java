/*
 * Draws one dot per page of a bound ViewPager, with the current page in opaque white and the
 * others half-transparent. Both measuring and drawing read the page count from the pager's adapter
 * at the time of the call. While attached, the view listens for pre-draw on its view tree and
 * compares the pager's current item with the last one it drew, redrawing when they differ. Until
 * setViewPager is called the count is 0 and nothing is drawn.
 */
package com.elretor.bookapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页高亮。
 * support-v4的ViewPager只保留一个OnPageChangeListener（留给页面自己用），
 * 所以这里不设置监听，而是在每次绘制前读取ViewPager的当前页。
 */
public class CircleIndicator extends View implements ViewTreeObserver.OnPreDrawListener {

	private ViewPager viewPager;
	/**
	 * -1 matches no page, so no dot is highlighted before a pager is set.
	 */
	private int currentItem = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;// 圆点半径
	private final float gap;// 圆点间距

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the radius is 8px and the gap is 16px.
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		gap = 8 * density;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		currentItem = viewPager.getCurrentItem();
		// requestLayout is needed because the width depends on the adapter's page count.
		// invalidate repaints the highlight.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	public boolean onPreDraw() {
		// ViewPager翻页时会重绘，此时跟随当前页
		if (viewPager != null && viewPager.getCurrentItem() != currentItem) {
			currentItem = viewPager.getCurrentItem();
			invalidate();
		}
		// Returning true lets the pending draw proceed; the invalidate above schedules another
		// pass with the new highlight.
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops a view that is no longer shown from being called before
		// every draw of the tree.
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is count diameters plus count-1 gaps. For 5 pages at density 2 that is 5*16 +
		// 4*16 = 144px plus padding, and resolveSize then fits it to the parent's spec.
		int width = (int) (count * radius * 2 + Math.max(count - 1, 0) * gap)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float totalWidth = count * radius * 2 + (count - 1) * gap;
		// The row is centred in the full width: the first centre lies half the spare width plus
		// one radius from the left edge.
		float x = (getWidth() - totalWidth) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// 0x88FFFFFF is white at alpha 0x88, or 136 of 255.
			paint.setColor(i == currentItem ? Color.WHITE : 0x88FFFFFF);
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + gap;
		}
	}
}
