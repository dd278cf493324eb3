/*
 * A ListView with a pull-to-refresh header, a load-more footer, and whole-row swipe detection
 * reported through the left and right slide listeners. onTouchEvent records where each touch
 * starts, passes moves to handlePull, and on lift decides both the swipe and whether to start a
 * refresh. The footer fires onLoad from onScrollStateChanged when it is the last visible row at
 * rest. loading stays set until onLoadComplete, while setResultSize picks the footer text and
 * whether more pages remain. refreshComplete or setLastUpdate returns the header to its hidden
 * state.
 */
package com.telbevel.makelove.view;

import android.content.Context;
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
import com.telbevel.makelove.util.DeviceInfo;

/**
 * 
 * 自定义可以加载更多的listView
 * 
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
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
	 * Header state: 0 hidden, 1 pulling below the release point, 2 past it, 3 refreshing.
	 */
	private int pullState;
	private int headerHeight;
	private int headerPaddingTop;
	private int scrollState;
	private int firstVisibleItem;

	private int touchStartX;
	private int touchStartY;
	private boolean touchStarted;

	/**
	 * Minimum horizontal distance in pixels, in either direction, for a lift to count as a slide.
	 */
	private int swipeThreshold = 200;

	/**
	 * Set when onLoad fires and cleared only by onLoadComplete, so the caller must call that
	 * method after each page or loading stops.
	 */
	private boolean loading;
	private boolean noMoreData;
	private boolean loadEnable = true;// 加载更多功能是否可用
	private int pageSize = 10;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private OnLeftSlideListener leftSlideListener;
	private OnRightSlideListener rightSlideListener;
	private LayoutInflater inflater;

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

	public AutoListView(Context context) {
		super(context);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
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
		// Header and footer are made non-clickable before being added.
		footerView.setClickable(false);
		loadFullText = (TextView) footerView.findViewById(R.id.loadFull);
		noDataText = (TextView) footerView.findViewById(R.id.noData);
		moreText = (TextView) footerView.findViewById(R.id.more);
		loadingProgress = (ProgressBar) footerView.findViewById(R.id.loading);

		headerView = inflater.inflate(R.layout.pull_to_refresh_header, null);
		headerView.setClickable(false);
		arrowImage = (ImageView) headerView.findViewById(R.id.arrow);
		tipText = (TextView) headerView.findViewById(R.id.tip);
		lastUpdateText = (TextView) headerView.findViewById(R.id.lastUpdate);
		refreshProgress = (ProgressBar) headerView.findViewById(R.id.refreshing);

		headerPaddingTop = headerView.getPaddingTop();
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A negative padding equal to the measured height keeps the header out of sight until a
		// pull starts.
		setHeaderTopPadding(-headerHeight);

		addHeaderView(headerView);
		addFooterView(footerView);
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

	public void setLastUpdate(String lastUpdate) {
		// The text is built from DeviceInfo's current time, not from the argument. The header then
		// goes back to state 0.
		lastUpdateText.setText(getContext().getString(R.string.lastUpdateTime, DeviceInfo.getCurrentTime()));
		pullState = 0;
		updateHeaderState();
	}

	public void refreshComplete() {
		setLastUpdate(DeviceInfo.getCurrentTime());
	}

	public void onLoadComplete() {
		loading = false;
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
	 * Runs only at idle with loading enabled. Exceptions from the position lookups are swallowed,
	 * and no load fires in that case.
	 */
	private void checkLoadMore(AbsListView view, int scrollState) {
		if (!loadEnable || scrollState != SCROLL_STATE_IDLE) {
			return;
		}
		try {
			if (loading) {
				return;
			}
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is kept for slide detection; pull tracking starts only when the touch
			// begins with the first row visible.
			touchStartX = (int) event.getX();
			touchStartY = (int) event.getY();
			if (firstVisibleItem == 0) {
				touchStarted = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int touchEndX = (int) event.getX();
			int touchEndY = (int) event.getY();
			// A slide is reported only if the touch starts and ends on the same row. With a
			// threshold of 200, a 250 px move to the right calls onRightSlide, a 250 px move to
			// the left calls onLeftSlide, and 150 px calls neither. The pull check below still
			// runs for the same lift.
			int startPosition = getView().pointToPosition(touchStartX, touchStartY);
			int position = getView().pointToPosition(touchEndX, touchEndY);
			if (startPosition >= 0 && startPosition == position) {
				int deltaX = touchEndX - touchStartX;
				if (deltaX >= swipeThreshold) {
					notifyRightSlide(position);
				} else if (deltaX <= swipeThreshold * -1) {
					notifyLeftSlide(position);
				}
			}
			// Releasing past the threshold starts a refresh; releasing short of it hides the header.
			if (pullState == 2) {
				pullState = 3;
				updateHeaderState();
				notifyRefresh();
			} else if (pullState == 1) {
				pullState = 0;
				updateHeaderState();
			}
			touchStarted = false;
			break;
		case MotionEvent.ACTION_MOVE:
			handlePull(event);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Pull distance is taken from the DOWN point, and the header padding is deltaY - headerHeight.
	 * With a height of 60, state 2 needs more than 80 px while the list is in touch scroll.
	 * Falling back under 80 returns to state 1, and to 0 or above the start returns to state 0.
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
	 * With pageSize 10, size 0 also hides the header, 1 to 9 marks the end of the data, and
	 * exactly 10 allows another page. Larger sizes change nothing.
	 */
	public void setResultSize(int size) {
		if (size == 0) {
			noMoreData = true;
			loadFullText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
			pullState = 0;
			updateHeaderState();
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
	 * State 0 hides the header and restores the arrow image, 1 and 2 flip the arrow with the
	 * matching tip text, and 3 shows the header at its layout padding with a spinner.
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
			Logger.log("释放");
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
	 * Measures the detached header so its height is known. The second spec is used as the height:
	 * exact when the layout height is positive, otherwise unspecified for the natural height.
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
