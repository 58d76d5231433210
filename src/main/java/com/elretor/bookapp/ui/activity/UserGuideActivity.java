/*
 * Shows a two-page swipeable guide of full-screen images with a circle indicator, then opens
 * MainActivity. The adapter builds one stretched ImageView for each entry in ids. The page-change
 * listener watches for the last page. Selecting it schedules the handler to launch MainActivity
 * after half a second, and lets a tap on the pager launch it at once. Moving back to an earlier
 * page cancels the pending launch.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elretor.bookapp.R;
import com.elretor.bookapp.ui.BaseActivity_launch;
import com.elretor.bookapp.utils.AnimationUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.widget.CircleIndicator;

public class UserGuideActivity extends BaseActivity_launch implements
		View.OnClickListener {

	private RelativeLayout rl_content;
	private Button btn;
	private int screenHeight;
	private int screenWidth;
	private ViewPager viewpager;
	private ViewPagerAdapter viewpagerAdapter;
	private CircleIndicator indicator;

	/**
	 * Guide images in page order; the length sets the page count, and the last index (1 with two
	 * images) triggers the hand-off to MainActivity.
	 */
	private final int[] ids = { R.mipmap.app_user_guide1, R.mipmap.app_user_guide2 };
	@Override
	protected int getContentViewId() {
		return R.layout.activity_user_guide;
	}

	/**
	 * Any message, whatever its what value, starts MainActivity with whichpage 12301 and
	 * FLAG_ACTIVITY_CLEAR_TOP, plays the fade transition and finishes this guide so it leaves the
	 * back stack.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(UserGuideActivity.this, MainActivity.class);
			intent.putExtra("whichpage", 12301);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			AnimationUtils.switchActivityFade(UserGuideActivity.this);
			finish();
		}
	};

	@Override
	protected void init() {
		rl_content = (RelativeLayout)findViewById(R.id.rl_content);
		viewpager = (ViewPager)findViewById(R.id.viewpager);
		indicator = (CircleIndicator)findViewById(R.id.indicator);
		// Index 0 of the returned array is kept as the height and index 1 as the width, so the
		// order of that array matters here.
		int[] screenSize = PromptManager.getScreenSize();
		screenHeight = screenSize[0];
		screenWidth = screenSize[1];
	}

	@Override
	protected void setListener() {
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// With two images this is position 1; the 500 ms delay leaves the last page on
				// screen briefly, while a tap sends message 0 with no delay.
				if (position == ids.length -1){
					handler.sendEmptyMessageDelayed(0,500);
					viewpager.setClickable(true);
					viewpager.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessageDelayed(0,0);
						}
					});
				}else {
					// Swiping back before the delay runs out removes the queued message 0 so the
					// launch does not fire from an earlier page, and turning clickability off
					// stops the tap path.
					handler.removeMessages(0);
					viewpager.setClickable(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void initData() {
		// The adapter is installed before the indicator is bound to the pager; both calls rely on
		// init having already looked up viewpager and indicator.
		viewpagerAdapter = new ViewPagerAdapter();
		viewpager.setAdapter(viewpagerAdapter);
		indicator.setViewPager(viewpager);
	}

	private void showButton(){
		if(btn == null){
			btn = new Button(this);
			btn.setBackgroundResource(R.drawable.btn_refresh_selector);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWidth/3, screenWidth/8);
			params.setMargins(screenWidth/3, screenHeight*3/4, 0, 0);
			btn.setLayoutParams(params);
			rl_content.addView(btn);

		}
		btn.setVisibility(View.VISIBLE);
		AnimationSet animation = new AnimationSet(true);
		Animation translateAnimation = new TranslateAnimation(0, 0, screenHeight/3, 0);
		translateAnimation.setDuration(600);
		animation.setFillAfter(true);
		animation.addAnimation(translateAnimation);
		btn.startAnimation(animation);

		btn.setClickable(true);
		btn.setOnClickListener(this);
	}
	private void dissmissButton(){
		if(btn!=null && btn.getVisibility() == View.VISIBLE){
			btn.setClickable(false);
			AnimationSet animation = new AnimationSet(true);
			Animation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight/3);
			translateAnimation.setDuration(500);
			animation.setFillAfter(true);
			animation.addAnimation(translateAnimation);
			btn.startAnimation(animation);
			btn.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		AnimationUtils.switchActivityFade(this);
		finish();
	}

	/**
	 * Pages are plain ImageViews created on demand, and the ImageView itself is returned as the
	 * page key, which is why isViewFromObject compares by identity and destroyItem casts the key
	 * back to a View.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ids.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FIT_XY stretches each image to fill the whole page regardless of its aspect ratio.
			ImageView iv = new ImageView(container.getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(ids[position]);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}
	}

}
