/*
 * A ListView whose rows can be swiped sideways off the screen. dispatchTouchEvent runs before the
 * list's own handling. It records the touched row and decides whether the gesture is a horizontal
 * slide. onTouchEvent then moves that row's content with the finger and, on release, picks a
 * direction or snaps back. computeScroll drives the Scroller animation and calls RemoveListener
 * once the row has left. Removing the data is left to the listener.
 */
package com.welvitor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 可以左右滑动删除条目的ListView
 * 
 * 条目横向滑动超过屏幕宽度一半或快速滑动时，条目滑出屏幕并回调RemoveListener，由调用者删除数据；
 * 否则条目回到原位。
 */
public class SlideCutListView extends ListView {

	// 判定为快速滑动的速度(像素/秒)
	private static final int SNAP_VELOCITY = 600;

	/**
	 * The touched row's list position, which counts header rows. INVALID_POSITION means the touch
	 * hit no row.
	 */
	private int slidePosition = INVALID_POSITION;
	/**
	 * Set on ACTION_DOWN, then updated on each slide move so that each move scrolls by the step
	 * since the last one.
	 */
	private int downX;
	private int downY;
	/**
	 * The display width, read once in the constructor. It sets the slide-out distance and the
	 * half-width threshold.
	 */
	private int screenWidth;
	private View itemView;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	// 本次手势是否可以滑动条目
	private boolean canSlide = false;
	// 是否正在横向滑动条目
	private boolean isSlide = false;
	private int touchSlop;
	private RemoveListener removeListener;
	private RemoveDirection removeDirection;

	/**
	 * 条目滑出的方向
	 */
	public enum RemoveDirection {
		RIGHT, LEFT;
	}

	/**
	 * 条目滑出屏幕后的回调，position为条目在列表中的位置。
	 */
	public interface RemoveListener {
		void removeItem(RemoveDirection direction, int position);
	}

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture gets a new tracker, so speed from an earlier gesture never counts.
			recycleVelocityTracker();
			addVelocityTracker(event);
			isSlide = false;
			// 上一个条目还在滑出时，本次手势不滑动条目
			canSlide = scroller.isFinished();
			if (!canSlide) {
				break;
			}
			downX = (int) event.getX();
			downY = (int) event.getY();
			slidePosition = pointToPosition(downX, downY);
			if (slidePosition == INVALID_POSITION) {
				canSlide = false;
				break;
			}
			// Child indexes count only visible rows, so the position is shifted by the first
			// visible position.
			itemView = getChildAt(slidePosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			addVelocityTracker(event);
			// A slide starts on a fast fling in either direction, or when the finger has moved
			// past the touch slop sideways while staying within it vertically.
			if (canSlide
					&& (Math.abs(getScrollVelocity()) > SNAP_VELOCITY || (Math.abs(event.getX() - downX) > touchSlop && Math
							.abs(event.getY() - downY) < touchSlop))) {
				isSlide = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			addVelocityTracker(event);
			break;
		}
		// The tracker is released only after super has run, because onTouchEvent reads the release
		// velocity on ACTION_UP.
		boolean handled = super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			recycleVelocityTracker();
			canSlide = false;
		}
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSlide) {
			// 横向滑动时不让父控件(如ScrollView)拦截事件
			requestDisallowInterceptTouchEvent(true);
			int x = (int) ev.getX();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 取消列表自身对条目的按下、点击处理
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancelEvent);
				cancelEvent.recycle();

				// scrollBy moves content opposite to its sign. A finger moving 30 px to the right
				// gives -30, which shifts the row content right.
				int deltaX = downX - x;
				downX = x;
				itemView.scrollBy(deltaX, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int velocityX = getScrollVelocity();
				// A positive velocity means the finger moved right. Beyond 600 px/s in either
				// direction, the fling decides the way out whatever the distance.
				if (velocityX > SNAP_VELOCITY) {
					scrollRight();
				} else if (velocityX < -SNAP_VELOCITY) {
					scrollLeft();
				} else {
					scrollByDistanceX();
				}
				isSlide = false;
				break;
			}
			// Consuming the event keeps the list from scrolling vertically during a slide.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 向右滑出条目
	 */
	private void scrollRight() {
		removeDirection = RemoveDirection.RIGHT;
		// For example, with a width of 1080 and scrollX -200, delta is 880, so the row scrolls to
		// -1080 over 880 ms.
		int delta = screenWidth + itemView.getScrollX();
		scroller.startScroll(itemView.getScrollX(), 0, -delta, 0, Math.abs(delta));
		postInvalidate();
	}

	/**
	 * 向左滑出条目
	 */
	private void scrollLeft() {
		removeDirection = RemoveDirection.LEFT;
		// For example, with a width of 1080 and scrollX 300, delta is 780, so the row scrolls to
		// 1080.
		int delta = screenWidth - itemView.getScrollX();
		scroller.startScroll(itemView.getScrollX(), 0, delta, 0, Math.abs(delta));
		postInvalidate();
	}

	/**
	 * 根据滑动的距离决定滑出还是回到原位
	 */
	private void scrollByDistanceX() {
		// A positive scrollX means the content moved left. The threshold is half the screen width,
		// for example 540 for a width of 1080.
		if (itemView.getScrollX() >= screenWidth / 2) {
			scrollLeft();
		} else if (itemView.getScrollX() <= -(screenWidth / 2)) {
			scrollRight();
		} else {
			// A short drag returns to place at once, with no animation and no callback.
			itemView.scrollTo(0, 0);
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing. Each step moves the row and posts another
		// invalidate, and this continues until the Scroller ends.
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();

			if (scroller.isFinished()) {
				// 条目视图会被复用，先复位再通知删除
				itemView.scrollTo(0, 0);
				if (removeListener != null) {
					// The position is the ListView position, so with header views the listener
					// must subtract them to index its data.
					removeListener.removeItem(removeDirection, slidePosition);
				}
			}
		}
	}

	private void addVelocityTracker(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 获取横向滑动速度，向右为正
	 */
	private int getScrollVelocity() {
		if (velocityTracker == null) {
			return 0;
		}
		// 1000 gives pixels per second, the same unit as SNAP_VELOCITY.
		velocityTracker.computeCurrentVelocity(1000);
		return (int) velocityTracker.getXVelocity();
	}
}
