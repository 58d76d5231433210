/*
 * A vertical LinearLayout that puts a header from pull_to_refresh_header above a child made by the
 * subclass, and hides the header with negative top padding. onInterceptTouchEvent watches moves
 * until checkDrag sees a drag past the touch slop at an end the subclass reports ready.
 * onTouchEvent then follows the pull, switches the state and header label, and on release either
 * starts a refresh or resets. Subclasses supply the child and the readiness checks, and may place
 * the header elsewhere. The owner must call onRefreshComplete once loading ends, or no new drag
 * can start.
 */
package com.elretor.bookapp.widget.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretor.bookapp.R;

/**
 * 下拉刷新/上拉加载的容器：在可刷新View的顶部往下拉，或在底部往上拉（Mode.BOTH），
 * 拉过头部的高度后松开即进入刷新状态并通知监听，刷新完成后调用{@link #onRefreshComplete()}。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements ILoadingLayout {

	/** 拉动距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;

	/**
	 * RESET and PULL_TO_REFRESH show the same label. REFRESHING blocks new drags.
	 */
	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public enum Mode {
		PULL_DOWN_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;
	private View mHeaderLayout;
	private TextView mHeaderText;
	private TextView mHeaderSubText;
	private ImageView mHeaderImage;
	private int mHeaderHeight;

	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新...";

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener2<T> mOnRefreshListener2;

	/**
	 * The smallest move, in pixels, that counts as a drag, so taps and small jitters still reach
	 * the child.
	 */
	private final int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;
	/**
	 * True for a downward pull at the top, false for an upward pull at the bottom. It is set in
	 * checkDrag and read until the gesture ends.
	 */
	private boolean mPullFromStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		mHeaderText = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_text);
		mHeaderSubText = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_image);
		// Measured once, unconstrained, so mHeaderHeight is the header's natural height. It is
		// both the hiding offset and the pull needed to reach RELEASE_TO_REFRESH.
		mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();

		// The child must exist before addHeaderLayout, because a subclass may put the header
		// inside the child.
		mRefreshableView = createRefreshableView(context, attrs);
		addHeaderLayout(mHeaderLayout);
		addRefreshableView(mRefreshableView);
		// The header starts fully hidden, with a top padding of minus its height.
		setHeaderPull(0);
	}

	/**
	 * 创建可刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的View已在顶部，可以下拉
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新的View已在底部，可以上拉（Mode.BOTH时才用到）
	 */
	protected boolean isReadyForPullEnd() {
		// With this default, no upward pull ever starts, even in Mode.BOTH, unless a subclass
		// overrides it.
		return false;
	}

	/**
	 * 头部放在可刷新View的上方；子类可放进可刷新View里
	 */
	protected void addHeaderLayout(View header) {
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected void addRefreshableView(T refreshableView) {
		// A height of 0 with weight 1 gives the child all the space left below the header.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 没有设置监听时的刷新动作，默认直接结束
	 */
	protected void onRefreshWithoutListener() {
		// Without this, a refresh with no listener would stay in REFRESHING and block all later
		// drags.
		onRefreshComplete();
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final State getState() {
		return mState;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * 刷新完成，回到初始状态
	 */
	public final void onRefreshComplete() {
		setState(State.RESET);
		setHeaderPull(0);
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
			case RESET:
			case PULL_TO_REFRESH:
				mHeaderText.setText(mPullLabel);
				break;
			case RELEASE_TO_REFRESH:
				mHeaderText.setText(mReleaseLabel);
				break;
			case REFRESHING:
				mHeaderText.setText(mRefreshingLabel);
				break;
		}
	}

	/**
	 * 头部露出的高度：用负的上边距把头部藏起来
	 */
	private void setHeaderPull(int pull) {
		// For a 60px header, a pull of 0 gives padding -60 (hidden), 30 shows half, 60 shows all,
		// and more adds space above it.
		mHeaderLayout.setPadding(0, pull - mHeaderHeight, 0, 0);
	}

	private boolean checkDrag(float y) {
		if (mState == State.REFRESHING) {
			return false;
		}
		float dy = y - mInitialY;
		// A downward pull needs a move past the slop and a ready top; an upward pull also needs
		// Mode.BOTH and a ready bottom. Once true, mIsBeingDragged stays true until UP, CANCEL or
		// the next DOWN.
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mPullFromStart = true;
			mIsBeingDragged = true;
		} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
			mPullFromStart = false;
			mIsBeingDragged = true;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded on DOWN in both handlers, since either one may be
				// the first to see the gesture.
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkDrag(ev.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		// Returning true takes the rest of the gesture from the child, which receives
		// ACTION_CANCEL while later events go to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mIsBeingDragged = false;
				// DOWN reaches here only when no child took it. The gesture is claimed unless a
				// refresh is running.
				return mState != State.REFRESHING;
			case MotionEvent.ACTION_MOVE:
				// When this view owns the gesture from DOWN, drag detection happens here. Moves
				// short of the slop are still consumed.
				if (!mIsBeingDragged && !checkDrag(ev.getY())) {
					return true;
				}
				float distance = mPullFromStart ? ev.getY() - mInitialY : mInitialY - ev.getY();
				// The pull is clamped at 0 and halved by FRICTION. With a 60px header, a 150px
				// finger move gives a pull of 75, which is at least 60, so the state becomes
				// RELEASE_TO_REFRESH.
				int pull = (int) (Math.max(distance, 0) / FRICTION);
				setState(pull >= mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
				// An upward pull changes only the state and label; the header stays hidden.
				if (mPullFromStart) {
					setHeaderPull(pull);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mIsBeingDragged) {
					return false;
				}
				mIsBeingDragged = false;
				// Only a release past the header height starts a refresh. The header is then
				// pinned fully shown for a downward pull and kept hidden for an upward one.
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
					setHeaderPull(mPullFromStart ? mHeaderHeight : 0);
					if (mOnRefreshListener2 == null) {
						onRefreshWithoutListener();
					} else if (mPullFromStart) {
						mOnRefreshListener2.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener2.onPullUpToRefresh(this);
					}
				} else {
					// A short pull snaps back to RESET with the header hidden.
					onRefreshComplete();
				}
				return true;
		}
		return false;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderSubText.setText(label);
		// A null or empty label hides the sub-text line so it takes no space.
		mHeaderSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		mHeaderImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// Re-applying the current state updates the visible text when this label is the one
		// showing.
		setState(mState);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		setState(mState);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		setState(mState);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mHeaderSubText.setTypeface(tf);
	}
}
