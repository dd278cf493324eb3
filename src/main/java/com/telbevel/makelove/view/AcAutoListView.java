/*
 * A ListView that adds a pull-to-refresh header, a load-more footer and a per-row swipe that
 * reveals a view on the right side of each row. Each touch goes first through
 * onInterceptTouchEvent, which records the touched row and takes over drags of 5 px or more on
 * both axes. It then goes through onTouchEvent, which uses resolveSwipe to treat the gesture
 * either as horizontal row scrolling or as a vertical pull. The pull moves pullState from 0 to 3
 * through handlePull and updateHeaderState, and the footer fires onLoad from onScrollStateChanged,
 * then waits for setResultSize. Rows open and close by posting messages to a new SlideHandler.
 */
package com.telbevel.makelove.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevel.makelove.R;
import com.telbevel.makelove.common.Logger;

/**
 * 
 * 自定义可以加载更多的listView
 * 
 * 集成侧滑显示右侧视图
 * 
 */
public class AcAutoListView extends ListView implements AbsListView.OnScrollListener {
	private View footerView;// 底部视图
	private TextView tipText;
	private TextView lastUpdateText;
	private ImageView arrowImage;
	private ProgressBar refreshProgress;
	private TextView loadFullText;
	private TextView noDataText;
	private TextView moreText;
	private ProgressBar loadingProgress;
	private View headerView;
	private RotateAnimation flipUpAnim;
	private RotateAnimation flipDownAnim;
	/**
	 * Header state: 0 hidden, 1 pulled but short of the release point, 2 past it and showing the
	 * release text, 3 refreshing; updateHeaderState draws each one.
	 */
	private int pullState;
	/**
	 * Natural header height from measureView; a top padding of minus this value pushes the header
	 * fully above the list.
	 */
	private int headerHeight;
	private int headerPaddingTop;
	private int scrollState;
	private int firstVisibleItem;

	private int touchStartX;
	private int touchStartY;
	private boolean touchStarted;

	private int swipeThreshold = 200;

	/**
	 * Set as onLoad fires and cleared by setResultSize, so a second idle stop on the footer cannot
	 * request the same page twice.
	 */
	private boolean loading;
	/**
	 * Set by setResultSize when a page comes back short or empty; checkLoadMore then stops asking
	 * for more.
	 */
	private boolean noMoreData;
	private boolean loadEnable = true;// 加载更多功能是否可用
	private int pageSize = 10;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnLeftSlideListener leftSlideListener;
	private OnRightSlideListener rightSlideListener;
	private LayoutInflater inflater;

	/**
	 * Row views under the previous and the current ACTION_DOWN; an open right view is closed
	 * through lastTouchedView, the row touched before the current one.
	 */
	private View lastTouchedView;
	private View touchedView;
	private int touchedPosition;
	/**
	 * null until resolveSwipe decides the gesture, then true for horizontal and false for
	 * vertical; every ACTION_DOWN resets it to null.
	 */
	private Boolean swipeDirection;
	private float downX;
	private float downY;
	private boolean rightViewShown;
	/**
	 * With the multiplier below, SlideHandler moves a tenth of the remaining distance per 10 ms
	 * tick.
	 */
	private final int scrollDivisor = 100;
	private final int scrollMultiplier = 10;

	private int rightViewWidth;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnLeftSlideListener {
		void onLeftSlide(int position);
	}

	public interface OnRightSlideListener {
		void onRightSlide(int position);
	}

	public AcAutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AcAutoListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public AcAutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		// This constructor, also reached from a layout, reads the right view width, defaulting to
		// 200 px. The one-argument constructor leaves it at 0 until setRightViewWidth is called.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		rightViewWidth = (int) array.getDimension(R.styleable.swipelistviewstyle_swipe_rightViewWidth, 200);
		array.recycle();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		// Re-enables loading but does not re-add a footer that setLoadEnable(false) removed.
		this.loadEnable = true;
		this.loadListener = listener;
	}

	public void setOnLeftSlideListener(OnLeftSlideListener listener) {
		this.leftSlideListener = listener;
	}

	public void setOnRightSlideListener(OnRightSlideListener listener) {
		this.rightSlideListener = listener;
	}

	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (!loadEnable) {
			removeFooterView(footerView);
		}
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void initView(Context context) {
		// The arrow turns half a turn about its centre in 100 ms; fillAfter keeps the final angle
		// after the run ends.
		flipUpAnim = new RotateAnimation(0, -180, RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(100);
		flipUpAnim.setFillAfter(true);
		flipDownAnim = new RotateAnimation(-180, 0, RotateAnimation.RESTART, 0.5f, RotateAnimation.RESTART, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(100);
		flipDownAnim.setFillAfter(true);

		inflater = LayoutInflater.from(context);

		footerView = inflater.inflate(R.layout.listview_footer, null);
		loadFullText = (TextView) footerView.findViewById(R.id.loadFull);
		noDataText = (TextView) footerView.findViewById(R.id.noData);
		moreText = (TextView) footerView.findViewById(R.id.more);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.loading);

		headerView = inflater.inflate(R.layout.pull_to_refresh_header, null);
		arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
		tipText = (TextView) headerView.findViewById(R.id.tip);
		lastUpdateText = (TextView) headerView.findViewById(R.id.lastUpdate);
		refreshProgress = (ProgressBar) headerView.findViewById(R.id.refreshing);

		// The layout's own top padding is kept so that state 3 can show the header at its normal
		// place.
		headerPaddingTop = headerView.getPaddingTop();
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A negative padding equal to the header height keeps the header out of sight until a pull
		// starts.
		setHeaderTopPadding(-headerHeight);

		addHeaderView(headerView);
		addFooterView(footerView);
		// The list listens to its own scrolling to learn the first visible row and when scrolling
		// comes to rest.
		setOnScrollListener(this);
	}

	public void setPrompt(String prompt) {
		noDataText.setText(prompt);
	}

	public void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void notifyLoad() {
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	public void notifyLeftSlide(int position) {
		if (leftSlideListener != null) {
			leftSlideListener.onLeftSlide(position);
		}
	}

	public void notifyRightSlide(int position) {
		if (rightSlideListener != null) {
			rightSlideListener.onRightSlide(position);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore(view, scrollState);
	}

	/**
	 * Runs only when scrolling settles to idle. Any exception from the position lookups is
	 * swallowed, and no load fires in that case.
	 */
	private void checkLoadMore(AbsListView view, int scrollState) {
		if (!loadEnable || scrollState != SCROLL_STATE_IDLE) {
			return;
		}
		try {
			if (loading) {
				return;
			}
			// Fires only when the footer is the last visible row and the previous page was full.
			// loading then stays true, so no further onLoad fires until setResultSize clears it.
			if (view.getLastVisiblePosition() == view.getPositionForView(footerView) && !noMoreData) {
				notifyLoad();
				loading = true;
			}
		} catch (Exception e) {
		}
	}

	private ListView getView() {
		return this;
	}

	/**
	 * A drag counts as horizontal once |dx| passes 30 px and is more than twice |dy|. For example,
	 * dx 40 and dy 10 is a right slide. It counts as vertical under the same test with the axes
	 * swapped. Otherwise it stays undecided and returns false.
	 */
	private boolean resolveSwipe(float deltaX, float deltaY) {
		if (Math.abs(deltaX) > 30 && Math.abs(deltaX) > 2 * Math.abs(deltaY)) {
			swipeDirection = true;
			if (deltaX > 0) {
				notifyRightSlide(touchedPosition);
			} else {
				notifyLeftSlide(touchedPosition);
			}
			return true;
		} else if (Math.abs(deltaY) > 30 && Math.abs(deltaY) > 2 * Math.abs(deltaX)) {
			swipeDirection = false;
			return true;
		}
		return false;
	}

	/**
	 * Animates one row's horizontal scroll from arg1 to arg2 by re-sending itself every 10 ms.
	 * Each open or close builds a new instance, so scrolling and scrollStep belong to that single
	 * animation. From 0 to 200 the step is (200*10)/100 = 20, so ten ticks reach 200. A gap under
	 * 10 px jumps straight to the target.
	 */
	@SuppressLint("HandlerLeak")
	class SlideHandler extends Handler {

		View targetView;
		int currentX;
		int targetX;
		int scrollStep = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A scrollStep of 0 marks the first message, which carries the view and both ends.
			// Later ticks are empty messages that reuse the stored fields.
			if (scrollStep == 0) {
				if (scrolling) {
					return;
				} else {
					scrolling = true;
				}
				this.targetView = (View) msg.obj;
				this.currentX = msg.arg1;
				this.targetX = msg.arg2;
				this.scrollStep = (int) (1.0 * (targetX - currentX) * scrollMultiplier / scrollDivisor);
				if (scrollStep < 0 && scrollStep > -1) {
					scrollStep = -1;
				} else if (scrollStep > 0 && scrollStep < 1) {
					scrollStep = 1;
				}
				if (Math.abs(targetX - currentX) < scrollMultiplier) {
					targetView.scrollTo(targetX, 0);
					stopScroll();
					return;
				}
			}
			currentX += scrollStep;
			// A step that passes targetX is clamped to it, and that tick ends the animation.
			boolean end = (scrollStep > 0 && currentX > targetX) || (scrollStep < 0 && currentX < targetX);
			if (end) currentX = targetX;
			targetView.scrollTo(currentX, 0);
			AcAutoListView.this.invalidate();
			if (!end) {
				sendEmptyMessageDelayed(0, 10);
			} else {
				stopScroll();
			}
		}

		private boolean scrolling = false;

		private void stopScroll() {
			scrolling = false;
			scrollStep = 0;
		}
	};

	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	/**
	 * Clears the pressed look on the row and the list, because a swipe or pull ends without the
	 * usual click handling.
	 */
	private void resetTouchState() {
		if (touchedView != null) {
			touchedView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
	}

	// 拦截明显的拖动；抬起时按需收起已展开的右侧视图
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		float deltaX, deltaY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			swipeDirection = null;
			downX = x;
			downY = y;
			// touchedPosition is later passed to the slide listeners. A DOWN outside every row
			// gives a negative position and leaves both touched views unchanged.
			touchedPosition = getView().pointToPosition((int) downX, (int) downY);
			int position = pointToPosition((int) x, (int) y);
			if (position >= 0) {
				View view = getChildAt(position - getFirstVisiblePosition());
				lastTouchedView = touchedView;
				touchedView = view;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// With a right view width of 200 on a 720 px wide list, a lift on the same row only
			// closes it when x is below 520.
			if (rightViewShown && (lastTouchedView != touchedView || isBeforeRightView(x))) { // 关闭右侧视图
				closeRightView(lastTouchedView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = x - downX;
			deltaY = y - downY;
			// A move under 5 px on either axis, even a long straight one, is left to the normal
			// intercept logic.
			if (Math.abs(deltaX) < 5 || Math.abs(deltaY) < 5) { // 简单移动像素点，不处理
				break;
			}
			return true; // 锁定控制权
		}
		return super.onInterceptTouchEvent(event);
	}

	private boolean isBeforeRightView(final float x) {
		return x < getWidth() - rightViewWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		final float x = event.getX();
		final float y = event.getY();
		float deltaX, deltaY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pull tracking is armed only when the touch starts with the list scrolled to its
			// first row.
			if (firstVisibleItem == 0) {
				touchStarted = true;
				touchStartX = (int) event.getX();
				touchStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A horizontal swipe opens or closes the row; otherwise the pull handling below runs.
			resetTouchState();
			if (rightViewShown) { // 关闭右侧视图
				closeRightView(lastTouchedView);
			}
			// deltaX is the leftward distance. With a width of 200, a 120 px drag is more than
			// half and opens the row, while an 80 px drag closes it. Returning here skips the
			// list's own handling of the lift.
			if (swipeDirection != null && swipeDirection) {
				deltaX = downX - x;
				if (deltaX > rightViewWidth / 2) {
					openRightView(touchedView);
				} else {
					Logger.log("5---> hiddenRight");
					closeRightView(touchedView);
				}
				return result;
			}
			// Releasing short of the 20 px threshold hides the header; past it a refresh starts.
			if (pullState == 1) {
				pullState = 0;
				updateHeaderState();
			} else if (pullState == 2) {
				pullState = 3;
				updateHeaderState();
				notifyRefresh();
			}
			touchStarted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = x - downX;
			deltaY = y - downY;
			// Until resolveSwipe decides, the move is handled as an ordinary list touch.
			if (swipeDirection == null && !resolveSwipe(deltaX, deltaY)) {
				break;
			}
			if (swipeDirection) {
				if (rightViewShown && lastTouchedView != touchedView) { // 展示另一视图的右视图，关闭旧的右视图
					closeRightView(lastTouchedView);
				}
				// An already open row rests at scroll 200 when the width is 200. A 50 px drag to
				// the right gives 50 - 200 = -150, so the row scrolls back to 150.
				if (rightViewShown && lastTouchedView == touchedView) {
					deltaX -= rightViewWidth;
				}
				// The row moves only while the scroll stays strictly between 0 and the right view
				// width.
				if (deltaX < 0 && deltaX > -rightViewWidth) {
					touchedView.scrollTo((int) -deltaX, 0);
				}
				// Returning without calling super keeps the list from scrolling during a sideways
				// drag.
				return result;
			}
			if (rightViewShown) {
				closeRightView(lastTouchedView);
			}
			handlePull(event); // 处理纵向拖动
			break;
		}
		result = super.onTouchEvent(event);
		return result;
	}

	/**
	 * The animation starts from the row's current scroll, so a partial drag continues smoothly.
	 * rightViewShown is set at once, before the animation ends.
	 */
	private void openRightView(final View view) {
		Message message = new SlideHandler().obtainMessage();
		message.obj = view;
		message.arg1 = view.getScrollX();
		message.arg2 = rightViewWidth;
		message.sendToTarget();
		rightViewShown = true;
	}

	/**
	 * A null view (no earlier row touched) does nothing and leaves rightViewShown as it is.
	 */
	private void closeRightView(final View view) {
		if (view != null) {
			Message message = new SlideHandler().obtainMessage();
			message.obj = view;
			message.arg1 = view.getScrollX();
			message.arg2 = 0;
			message.sendToTarget();
			rightViewShown = false;
		}
	}

	/**
	 * deltaY is measured from the DOWN point, and the header padding follows it at deltaY -
	 * headerHeight. With a height of 60, a 100 px pull gives padding 40. State 2 starts once the
	 * pull passes 80 px while the list is in touch scroll. Dropping back below 80 returns to state
	 * 1, and below 0 returns to state 0.
	 */
	private void handlePull(MotionEvent event) {
		if (touchStarted) {
			int deltaY = (int) event.getY() - touchStartY;
			int paddingTop;
			switch (pullState) {
			case 0:
				if (deltaY <= 0) {
					break;
				}
				pullState = 1;
				updateHeaderState();
				break;
			case 1:
				paddingTop = deltaY - headerHeight;
				setHeaderTopPadding(paddingTop);
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL && deltaY > headerHeight + 20) {
					pullState = 2;
					updateHeaderState();
				}
				break;
			case 2:
				paddingTop = deltaY - headerHeight;
				setHeaderTopPadding(paddingTop);
				if (deltaY > 0 && deltaY < headerHeight + 20) {
					pullState = 1;
					updateHeaderState();
				} else if (deltaY <= 0) {
					pullState = 0;
					updateHeaderState();
				}
				break;
			}
		}
	}

	private void setHeaderTopPadding(int padding) {
		headerView.setPadding(headerView.getPaddingLeft(), padding, headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.invalidate();
	}

	/**
	 * With pageSize 10, size 0 shows the no-data text, 1 to 9 shows the all-loaded text, and 10
	 * shows the loading row. A size above pageSize matches no branch, so the footer and noMoreData
	 * keep their values.
	 */
	public void setResultSize(int size) {
		// A page has come, so the next stop on the footer may load again.
		loading = false;
		if (size == 0) {
			noMoreData = true;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		} else if (size > 0 && size < pageSize) {
			noMoreData = true;
			loadFullText.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			noDataText.setVisibility(View.GONE);
		} else if (size == pageSize) {
			noMoreData = false;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}

	/**
	 * State 0 hides the header, 1 and 2 point the arrow down or up with the matching tip, and 3
	 * shows the header at its layout padding with a spinner instead of the arrow.
	 */
	private void updateHeaderState() {
		switch (pullState) {
		case 0:
			setHeaderTopPadding(-headerHeight);
			tipText.setText(R.string.pull_to_refresh);
			refreshProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.pull_to_refresh_arrow);
			break;
		case 1:
			arrowImage.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);
			tipText.setText(R.string.pull_to_refresh);
			arrowImage.clearAnimation();
			arrowImage.setAnimation(flipDownAnim);
			break;
		case 2:
			arrowImage.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			lastUpdateText.setVisibility(View.VISIBLE);
			refreshProgress.setVisibility(View.GONE);
			tipText.setText(R.string.release_to_refresh);
			arrowImage.clearAnimation();
			arrowImage.setAnimation(flipUpAnim);
			break;
		case 3:
			setHeaderTopPadding(headerPaddingTop);
			refreshProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipText.setText(R.string.loading);
			lastUpdateText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Measures the header before it is attached, so its height is known for hiding it. The second
	 * spec is used as the height: exact when the layout height is positive, otherwise unspecified,
	 * so the header takes its natural height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childWidthSpec;
		if (height > 0) {
			childWidthSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childWidthSpec);
	}

}
