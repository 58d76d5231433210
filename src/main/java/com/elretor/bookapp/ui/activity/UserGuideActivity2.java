/*
 * Displays a guide whose page count comes from the splash_image_num string resource, with paging
 * delegated to MyViewPager and a row of dots marking the current page. initData builds the image
 * resource names and one dot per page, then hands the names, pager, handler, a swipe threshold and
 * a page listener to MyViewPager. The listener moves the highlighted dot on each page change, and
 * the handler reacts to a SPLASH_FINISH_STATE message by opening MainActivity.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elretor.bookapp.R;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.widget.MyViewPager;

import java.util.ArrayList;

/**
 * 引导页
 * 
 */
public class UserGuideActivity2 extends BaseActivity {
	private static int arraySize = 0;
	private ViewPager pager;
	private LinearLayout llGroup;
	private ArrayList<String> list;
	private ImageView[] images;
	private ImageView imageView;

	private MyViewPager myViewPager;

	private GestureDetector gestureDetector;
	private int flaggingWidth;// 最小滑动距离

	/**
	 * 消息队列
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only MyViewPager.SPLASH_FINISH_STATE leads anywhere; any other what value is
			// ignored.
			switch (msg.what) {
			case MyViewPager.SPLASH_FINISH_STATE:
				toMainActivity();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back opens MainActivity instead of only closing the guide; returning false without calling
	 * super means the default Back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果点击键盘的返回键...需要跳转到首页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toMainActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// whichpage 12306 tells MainActivity where it came from; no clear-top flag is set on this
		// intent.
		intent.putExtra("whichpage", 12306);
		startActivity(intent);
		AnimationUtils.switchActivityFade(this);
		finish();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_user_guide2;
	}

	@Override
	protected void init() {
		arraySize = Integer.parseInt(this.getResources().getString(
				R.string.splash_image_num));
		// A zero or negative count skips the guide, but finish() does not end this method, so the
		// view lookups below still run; a non-numeric string makes parseInt throw
		// NumberFormatException.
		if (arraySize <= 0) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		pager = (ViewPager) findViewById(R.id.app_view_pager);
		llGroup = (LinearLayout) findViewById(R.id.app_user_guide_ll_group);
	}

	@Override
	protected void initData() {
		list = new ArrayList<String>();
		// Names are 1-based: a count of 3 yields app_user_guide1, app_user_guide2 and
		// app_user_guide3.
		for (int i = 1; i <= arraySize; i++) {
			list.add("app_user_guide" + i);
		}
		images = new ImageView[arraySize];
		for (int i = 0; i < images.length; i++) {
			// 引导图片小圆点
			imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			imageView.setLayoutParams(params);
			// Dot 0 starts highlighted with dian01 to match the first page, and every other dot
			// uses dian02.
			if (i == 0) {
				imageView.setBackgroundResource(R.mipmap.dian01);
			} else {
				imageView.setBackgroundResource(R.mipmap.dian02);
			}

			images[i] = imageView;
			llGroup.addView(images[i]);
		}

		myViewPager = new MyViewPager();
		// 初始化手势滑动最小距离。
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A swipe must cover a third of the screen width, for example 360 px on a display 1080 px
		// wide.
		flaggingWidth = dm.widthPixels / 3;
		myViewPager.initViewPager(this, list, pager, handler, flaggingWidth,
				new GuideOnSelectedPageListener());
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	private class GuideOnSelectedPageListener implements
			MyViewPager.OnSelectedPageListener {

		@Override
		public void onSelectedPage(int index) {
			// For index 1 of three pages, dot 1 gets dian01 and dots 0 and 2 get dian02.
			for (int i = 0; i < images.length; i++) {
				if (i == index) {
					images[i].setBackgroundResource(R.mipmap.dian01);
				} else {
					images[i].setBackgroundResource(R.mipmap.dian02);
				}
			}
		}

	}

}
