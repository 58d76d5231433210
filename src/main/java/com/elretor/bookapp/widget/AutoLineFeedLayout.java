/*
 * Lays its children out left to right and wraps to a new row whenever the next child plus its
 * margins would pass the available width. onMeasure does all the placement work: it measures each
 * child at its own size, forces an 8dp margin on every side, and records each child's left and top
 * offset in listX and listY. onLayout only reads those lists back by child index, so onMeasure
 * must have run for the same set of children first. The reported height is the sum, over all rows,
 * of each row's tallest child including its margins.
 */
package com.elretor.bookapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.utils.PromptManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         自动换行
 * 
 */
@SuppressLint("DrawAllocation")
public class AutoLineFeedLayout extends ViewGroup {

	/**
	 * Rebuilt on every onMeasure pass with one entry per child in child order; onLayout indexes
	 * into them by position, so their size must match getChildCount().
	 */
	private List<Integer> listX;// 每个孩子横向坐标
	private List<Integer> listY;// 每个孩子纵向坐标

	private static final String TAG = "AutoLineFeedLayout";
	
	public AutoLineFeedLayout(Context context) {
		super(context);
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int w;
		int h;
		int X; // 横坐标
		int Y; // 纵坐标

		// 获取父View的大小

		int width = getWidth();
		Log.i(TAG, "父控件的宽度：" + width);
		for (int i = 0; i < count; i++) {// 遍历将view放到指定位置
			View view = getChildAt(i);
			w = view.getMeasuredWidth(); // 获取onMeasure测量后的W

			h = view.getMeasuredHeight(); // 获取onMeasure测量后的H
			X = listX.get(i);
			Y = listY.get(i);
			// The right edge comes from the measured width, but the bottom is fixed at 25dp below
			// Y, so the measured height h does not shape the child's box.
			view.layout(X, Y, X + w,Y + PromptManager.dip2px(AppApplication.getContext(), 25));
		}

	}

	private int measureWidth(int widthMeasureSpec) {
		// 500 is used only when the width spec is UNSPECIFIED; AT_MOST and EXACTLY both take the
		// size the parent gives.
		int result = 500;
		int specModel = MeasureSpec.getMode(widthMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		if (specModel == MeasureSpec.AT_MOST) {

			result = specWidth;

		} else if (specModel == MeasureSpec.EXACTLY) {
			result = specWidth;
		}

		return result;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// UNSPECIFIED lets each child pick its own size; the 10 is only a hint.
		int childwidthSpec = MeasureSpec.makeMeasureSpec(10, MeasureSpec.UNSPECIFIED);
		int childheightSpec = MeasureSpec.makeMeasureSpec(10, MeasureSpec.UNSPECIFIED);

		int count = getChildCount();

		int cHeight = 0; // 子控件总高
		int lineWidth = 0;// 子控件一行总长
		int lineMax = 0;// 子控件一行中最高
		int topMargin = 0; // 子控件 顶部Margin
		int leftMargin = 0; // 子控件左边Margin
		int rightMargin = 0; // 子控件右边Margin
		int bottomMargin = 0; // 子控件底部Margin
		int childWidth = 0;
		int childHeight = 0;

		// 在最开始计算的时候把所有子View的X Y 全部计算出来 并放入集合
		listX = new ArrayList<Integer>();
		listY = new ArrayList<Integer>();
		// 获取父View的宽度
		int pWidth = measureWidth(widthMeasureSpec);

		for (int i = 0; i < count; i++) { // 遍历每一个子View
			View child = getChildAt(i);
			child.measure(childwidthSpec, childheightSpec); // 并没有测量真实的宽高
			childWidth = child.getMeasuredWidth(); // 获取到onMeasure的宽高
			childHeight = child.getMeasuredHeight();
			// Children must carry LinearLayout.LayoutParams or this cast throws; their margins are
			// then overwritten with 8dp on every side, whatever the layout XML set.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

			topMargin = lp.topMargin = PromptManager.dip2px(AppApplication.getContext(), 8);
			leftMargin = lp.leftMargin = PromptManager.dip2px(AppApplication.getContext(), 8);
			rightMargin = lp.rightMargin = PromptManager.dip2px(AppApplication.getContext(), 8);
			bottomMargin = lp.bottomMargin = PromptManager.dip2px(AppApplication.getContext(), 8);

			// Example with 8px margins and pWidth 300: widths 100 and 120 land at x = 8 and x =
			// 124 on row one (lineWidth 116, then 252). A third child of 90 needs 252+8+90+8 = 358
			// > 300, so it wraps to x = 8. A first child wider than pWidth also enters this
			// branch, but lineMax is 0, so it stays on row one.
			if (lineWidth + leftMargin + childWidth + rightMargin > pWidth) { // 当前行宽已经超出父控件宽度 预备换行
				lineWidth = 0;
				cHeight = cHeight + lineMax;// 累加上一行的高度
				lineMax = 0;
			}

			if (lineMax < topMargin + childHeight + bottomMargin) { // 当前相对最高
				lineMax = topMargin + childHeight + bottomMargin;
			}

			lineWidth = lineWidth + leftMargin; // 当前行宽
													// 或者本行重新开始累计行宽,
													// 要加上左边距离
			listX.add(lineWidth); // 放入当前的x坐标
			listY.add(cHeight + topMargin);// 放入当前的y坐标
			lineWidth = lineWidth + rightMargin + childWidth;// 求最終宽度

		}

		// Adds the last row, which never passes through the wrap branch above.
		cHeight=cHeight + lineMax;
		Log.i(TAG, "(left,top):" + lineWidth + "," + cHeight+","+pWidth+","+cHeight);
		// 现在设置父View的大小
		setMeasuredDimension(resolveSize(pWidth, widthMeasureSpec), resolveSize(cHeight, heightMeasureSpec));

	}

}
