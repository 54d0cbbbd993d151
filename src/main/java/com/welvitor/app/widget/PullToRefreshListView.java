/*
 * A ListView whose position-0 header becomes a pull-to-refresh bar. onScroll records whether the
 * list is at its top. onTouchEvent turns vertical drags made from the top into state changes among
 * DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and sets the header's top padding to
 * match. changeHeaderViewByState updates the arrow, spinner and text for each state. Releasing in
 * RELEASE_TO_REFRESH calls the OnRefreshListener, and the list stays in REFRESHING, ignoring
 * pulls, until onRefreshComplete is called.
 */
package com.welvitor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitor.app_hn.R;

/**
 * 下拉刷新列表控件
 * 
 * 列表头部(位置0)为下拉刷新栏：停留在第一行时向下拉动显示，拉过头部高度后松开即触发刷新，
 * 数据加载完成后调用onRefreshComplete()收起头部。
 * 使用者另外设置OnScrollListener时，需要在其中调用本控件的onScroll和onScrollStateChanged方法。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 手指移动距离与头部下拉距离的比例
	private static final int RATIO = 3;

	private static final int DONE = 0; // 完成(头部收起)
	private static final int PULL_TO_REFRESH = 1; // 下拉可以刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开可以刷新
	private static final int REFRESHING = 3; // 正在刷新

	private View headView;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView tipsView;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * The header's natural height. The header is hidden while its top padding is minus this value
	 * and fully shown at padding 0.
	 */
	private int headContentHeight;

	/**
	 * Kept up to date by onScroll. The value 0 means the header row is the first visible item,
	 * which is the only time a pull can start.
	 */
	private int firstItemIndex;

	// 是否正在记录本次下拉
	private boolean recording;

	/**
	 * The touch Y where the current pull began. Pull distance is measured from here.
	 */
	private int startY;

	private int state;

	// 是否从松开刷新退回到下拉刷新
	private boolean isBack;

	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.listview_header, this, false);
		arrowView = (ImageView) headView.findViewById(R.id.listview_head_arrow);
		progressBar = (ProgressBar) headView.findViewById(R.id.listview_head_progress);
		tipsView = (TextView) headView.findViewById(R.id.listview_head_tips);

		// 测量头部高度，并用负的上边距将其隐藏
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The UNSPECIFIED specs let the header take its full content height before it is attached.
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();

		// The header is added as not selectable, so it never takes clicks as a list item.
		addHeaderView(headView, null, false);
		// The list listens to itself so firstItemIndex stays current. Replacing this listener
		// stops that unless the new listener forwards onScroll.
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// fillAfter keeps the arrow turned at 180 degrees after the animation ends, until
		// reverseAnimation or clearAnimation resets it.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 停留在第一行时才开始记录下拉
			if (firstItemIndex == 0 && !recording) {
				recording = true;
				// Recording starts only at the top. A drag that begins lower is picked up in
				// ACTION_MOVE once the list has scrolled up to the header.
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = tempY;
			}

			if (state != REFRESHING && recording) {
				// For example, with RATIO 3 and a 60 px header, moving the finger down 200 px
				// gives distance 66, which is enough to reach RELEASE_TO_REFRESH.
				int distance = (tempY - startY) / RATIO;

				if (state == RELEASE_TO_REFRESH) {
					// Pinning the selection to row 0 keeps the list from scrolling while the
					// header is being pulled.
					setSelection(0);
					if (distance > 0 && distance < headContentHeight) {
						// 往回推，不足以刷新
						state = PULL_TO_REFRESH;
						// isBack makes changeHeaderViewByState play the reverse arrow rotation. It
						// is set only when going back from RELEASE_TO_REFRESH.
						isBack = true;
						changeHeaderViewByState();
					} else if (distance <= 0) {
						// 推到了顶端
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (distance >= headContentHeight) {
						// 下拉到可以松开刷新的位置
						state = RELEASE_TO_REFRESH;
						isBack = false;
						changeHeaderViewByState();
					} else if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE) {
					// A downward move from DONE starts a pull. The padding below is then applied
					// during the same move event.
					if (distance > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}

				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// This shows distance pixels of the header. For example, distance 20 with a 60
					// px header gives padding -40.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release before the threshold collapses the header. A release during REFRESHING
			// changes nothing.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			}
			recording = false;
			isBack = false;
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 根据当前状态更新头部视图
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(animation);
			tipsView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			if (isBack) {
				// The flag is used up here, so a later pull from DONE does not replay the reverse
				// rotation.
				isBack = false;
				arrowView.startAnimation(reverseAnimation);
			}
			tipsView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipsView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			// This hides the header again using the height measured in init.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			tipsView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		// This is the only way out of REFRESHING, so the refresh owner must call it or later pulls
		// are ignored.
		state = DONE;
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 下拉刷新监听器
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
