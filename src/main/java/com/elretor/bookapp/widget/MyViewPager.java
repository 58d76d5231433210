/*
 * Connects a ViewPager to a list of full-page views and reports two events to the caller. Each
 * page selection goes to OnSelectedPageListener, and a swipe past the last page sends
 * SPLASH_FINISH_STATE to the Handler. Either initViewPager overload must be called before paging.
 * The first builds one background view per mipmap resource name, and the second takes ready-made
 * views. Both keep a list of strings whose size the scroll listener uses to recognise the last
 * page.
 */
package com.elretor.bookapp.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elretor.bookapp.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyViewPager {

	private Context context;
	private ArrayList<String> list;
	private List<View> views;
	private OnSelectedPageListener onSelectedPageListener;
	private int flaggingWidth;
	private Handler handler;// 跳转动作handler
	public static final int SPLASH_FINISH_STATE = 0;
	private final String TAG = "MyViewPaper";
	private boolean isScrollRight = true;
	/**
	 * Index of the last selected page, written by onPageSelected and read by the overscroll check.
	 */
	private int currentIndex;

	public void initViewPager(Context context, ArrayList<String> list, ViewPager vp, Handler handler, int flaggingWidth, OnSelectedPageListener onSelectedPageListener) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.flaggingWidth = flaggingWidth;
		this.onSelectedPageListener = onSelectedPageListener;
		// Builds views from list before the adapter takes them; any name with no matching mipmap
		// field is skipped, so views can hold fewer entries than list.
		getDrawableId();

		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPageChangeListener());
	}

	/**
	 * 直接使用传入的View列表作为页面
	 */
	public void initViewPager(Context context, ArrayList<View> list, ViewPager vp, Handler handler, int flaggingWidth, OnSelectedPageListener onSelectedPageListener, ArrayList<String> imgList) {
		this.context = context;
		this.views = list;
		// imgList is read only for its size, to detect the last page, so it needs one entry per
		// view.
		this.list = imgList;
		this.handler = handler;
		this.flaggingWidth = flaggingWidth;
		this.onSelectedPageListener = onSelectedPageListener;
		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPageChangeListener());
	}

	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			// The view itself serves as the page key, which is why isViewFromObject can compare by
			// identity. destroyItem removes the same instance, so it can be added again later.
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 滑动状态改变
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			Log.i(TAG, "" + state);

			// 当前页为最后一页
			if (state != ViewPager.SCROLL_STATE_IDLE && currentIndex == list.size() - 1) {
				// On the last page, a drag that reaches SETTLING means the pager is animating,
				// either to a new page or back into place. A drag that returns to idle without
				// settling counts as a pull past the end.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isScrollRight = true;
				} else {
					isScrollRight = false;
				}
			}

			// Fires on the idle that follows such a pull. onPageSelected resets the flag, so
			// turning to another page never sends the message.
			if (state == ViewPager.SCROLL_STATE_IDLE && isScrollRight == false) {
				if (handler != null) {
					handler.sendEmptyMessage(SPLASH_FINISH_STATE);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * 界面被选择中
		 */
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			isScrollRight = true;// 已换页，不是越过最后一页
			if (onSelectedPageListener != null) {
				onSelectedPageListener.onSelectedPage(position);
			}
		}

	}

	public interface OnSelectedPageListener {
		public void onSelectedPage(int position);
	}

	/***************** 通过Drawble Id 加载图片信息 ************************************/

	private void getDrawableId() {
		views = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i);
			try {
				// 将mipmap类的字段【以字符串的形式】转为字段反射对象
				Field field = R.mipmap.class.getField(name);
				// mipmap fields are static, so the object passed to getInt is ignored and the
				// resource id is read from the class.
				int id = field.getInt(R.mipmap.class);// 通过反射对象获取的字段值

				views.add(getPagerView(id));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each page is a plain View that fills the pager and shows the image as its background.
	 */
	public View getPagerView(int id) {
		View view = new View(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		view.setBackgroundResource(id);
		return view;
	}

}
