/*
 * Extends ListView with a pull-down header and a load-more footer, both built in code.
 * onTouchEvent follows the finger: when the list is already at the top and the finger moves down,
 * it cancels the list's own handling and grows the header instead. Releasing past the content
 * height sets mPullRefreshing, calls onRefresh, and animates the header to rest at that height. A
 * tap on the footer, or the scroll listener seeing the list settle at its end, goes to
 * startLoadMore. The caller ends each phase with stopRefresh or stopLoadMore, which clear the
 * flags that block a second request.
 */
package com.jaldano.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 构造时加入一个表头（下拉刷新）和一个表尾（加载更多），所以数据行从 position 1 开始。
 * 表头拉出超过其内容高度后松开即调用 onRefresh；表尾可点击，
 * 用户滚动到底部停下时也会调用 onLoadMore。
 */
public class XListView extends ListView {

	/** 手指移动距离与表头拉出高度之比，越大越“沉” */
	private static final float OFFSET_RADIO = 1.8f;
	/** 表头内容高度（dp），也是触发刷新的阈值 */
	private static final int HEADER_HEIGHT_DP = 60;
	/** 表尾内容高度（dp） */
	private static final int FOOTER_HEIGHT_DP = 48;
	/** 表头回弹动画时长（毫秒） */
	private static final int RESET_DURATION = 250;

	/**
	 * Optional. Every callback is null-checked, so events are dropped while no listener is set.
	 */
	private IXListViewListener mListViewListener;

	// 表头：mHeaderContainer 的高度就是表头露出的高度，内容贴底显示
	private LinearLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * HEADER_HEIGHT_DP in pixels. It is both the release threshold and the height the header rests
	 * at during a refresh.
	 */
	private int mHeaderContentHeight;

	// 表尾：关闭加载更多时内容 GONE，外层高度随之为 0
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	/**
	 * Set on a release past the threshold and cleared only by stopRefresh. While it is true, new
	 * pulls are ignored and startLoadMore refuses.
	 */
	private boolean mPullRefreshing = false;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by setPullLoadEnable(true).
	 */
	private boolean mPullLoading = false;

	/**
	 * -1 means there is no previous Y. A MOVE that arrives without a DOWN seeds it from that
	 * event, so its delta is 0.
	 */
	private float mLastY = -1;
	/** 当前手势是否正在拉动表头（此时列表本身不处理触摸） */
	private boolean mPulling = false;
	/**
	 * The single snap-back animation. It is cancelled whenever a finger move or a new reset sets
	 * the height, so two writers never compete for the header height.
	 */
	private ValueAnimator mResetAnimator;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// 下拉由表头负责，关掉系统的越界效果以免与之冲突
		setOverScrollMode(OVER_SCROLL_NEVER);

		mHeaderContentHeight = dip2px(HEADER_HEIGHT_DP);

		// ---------- 表头 ----------
		LinearLayout headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);

		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// The height starts at 0, so the header is hidden until pulled. The visible-height helpers
		// read and write this same LayoutParams object.
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));

		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));

		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderHint.setTextColor(Color.DKGRAY);
		mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderContent.addView(mHeaderHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTime.setGravity(Gravity.CENTER);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderTime, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 表头不可作为列表项点击
		addHeaderView(headerView, null, false);

		// ---------- 表尾 ----------
		LinearLayout footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);

		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		// Clickable so the footer handles its own taps; it is added as not selectable, so it never
		// reaches item clicks.
		mFooterContent.setClickable(true);
		footerView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dip2px(FOOTER_HEIGHT_DP)));

		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = dip2px(8);
		mFooterContent.addView(mFooterProgress, progressParams);

		mFooterHint = new TextView(context);
		mFooterHint.setText("查看更多");
		mFooterHint.setTextColor(Color.DKGRAY);
		mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mFooterContent.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 默认不开启加载更多，直到调用 setPullLoadEnable(true)
		mFooterContent.setVisibility(View.GONE);

		addFooterView(footerView, null, false);

		// 滚动停在底部（且列表确实发生过滚动）时自动加载更多
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops, the last adapter position is visible, and the
				// list is not at its top. getCount includes the header and footer, so with 10 rows
				// it is 12 and needs position 11, the footer, to be visible. A list that fits on
				// screen never triggers this.
				if (scrollState == SCROLL_STATE_IDLE
						&& getLastVisiblePosition() >= getCount() - 1
						&& canScrollVertically(-1)) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 开启/关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content's space, so the container layout is unchanged. When a
		// refresh is running, the header keeps its height until stopRefresh collapses it.
		if (enable) {
			mHeaderContent.setVisibility(View.VISIBLE);
		} else {
			mHeaderContent.setVisibility(View.INVISIBLE);
			if (!mPullRefreshing) {
				resetHeaderHeight();
			}
		}
	}

	/**
	 * 开启/关闭加载更多：开启时显示可点击的表尾，关闭时隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling resets any pending load state, so the footer always starts as a tappable
			// prompt.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 结束刷新，表头收回
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running. The flag is cleared before resetHeaderHeight
		// because the reset picks its target from mPullRefreshing: content height while
		// refreshing, otherwise 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多，表尾恢复“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * 设置表头中显示的最后刷新时间
	 */
	public void setRefreshTime(String time) {
		if (time == null || time.length() == 0) {
			mHeaderTime.setVisibility(View.GONE);
		} else {
			mHeaderTime.setText("最后更新: " + time);
			mHeaderTime.setVisibility(View.VISIBLE);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListViewListener != null) {
			// The listener sees every event first, including events this method then consumes.
			mListViewListener.onXListViewTouchEvent(ev);
		}

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are not affected by the header pushing the list's content
			// down, so deltas stay accurate while pulling.
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPulling) {
				// Once the header is fully pushed back and the finger keeps moving up, the gesture
				// goes back to the list. The list received a CANCEL when the pull began, so a
				// synthetic DOWN at the current point lets it scroll from here.
				if (getHeaderVisibleHeight() == 0 && deltaY < 0) {
					// 表头已推回：把手势还给列表，从当前位置开始正常滚动
					mPulling = false;
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(down);
					down.recycle();
					break;
				}
				// The header grows by finger travel divided by OFFSET_RADIO, so 90 px of movement
				// adds 50 px. Returning true keeps the event from the list.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			// A pull starts only on a downward move while pull refresh is on, no refresh is
			// running, and the list is at its top.
			if (mEnablePullRefresh && !mPullRefreshing && deltaY > 0 && isAtTop()) {
				// 列表已在顶部还往下拉：开始拉出表头，列表本身取消这次触摸（不滚动、不触发点击）
				mPulling = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Only an UP past the threshold refreshes; a CANCEL or a short pull just springs
				// back. The test is strict: at density 2 the threshold is 120 px, so 121 refreshes
				// and 120 does not.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& getHeaderVisibleHeight() > mHeaderContentHeight) {
					// 拉过阈值后松开：开始刷新
					mPullRefreshing = true;
					mHeaderHint.setText("正在加载...");
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					mHeaderHint.setText("下拉刷新");
				}
				// Runs after mPullRefreshing is set, so the animation stops at the content height
				// instead of 0.
				resetHeaderHeight();
				// Consuming the UP keeps the end of a pull from reaching the list as a click.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 列表是否已滚动到最顶（表头位于顶端）
	 */
	private boolean isAtTop() {
		// Position 0 is the header, and its top must not be above the top padding. A list with no
		// children counts as at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void startLoadMore() {
		// Refuses while disabled, already loading or refreshing. Both the footer tap and the
		// scroll listener can call it, and only one onLoadMore is delivered until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamping matters because negative LayoutParams heights are the MATCH_PARENT (-1) and
		// WRAP_CONTENT (-2) constants. Pushing past zero just keeps the header hidden.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// A finger move stops a running snap-back, so the pull continues from the current height.
		if (mResetAnimator != null) {
			mResetAnimator.cancel();
		}
		// Each step truncates toward zero, so a 1 px move (1/1.8 ≈ 0.56) changes nothing.
		int height = (int) (getHeaderVisibleHeight() + delta);
		setHeaderVisibleHeight(height);
		mHeaderHint.setText(height > mHeaderContentHeight ? "松开刷新" : "下拉刷新");
	}

	/**
	 * 表头回弹：正在刷新时停在内容高度，否则收回到 0
	 */
	private void resetHeaderHeight() {
		int from = getHeaderVisibleHeight();
		int to = mPullRefreshing ? mHeaderContentHeight : 0;
		if (mResetAnimator != null) {
			mResetAnimator.cancel();
		}
		// Nothing runs when the header is already at its target; any earlier animator was
		// cancelled just above.
		if (from == to) {
			return;
		}
		mResetAnimator = ValueAnimator.ofInt(from, to);
		mResetAnimator.setDuration(RESET_DURATION);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		mResetAnimator.start();
	}

	private int dip2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 列表事件回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();

		/**
		 * Receives every touch event before the list handles it.
		 */
		public void onXListViewTouchEvent(MotionEvent ev);
	}
}
