package com.bratevel.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Pages through the document with three PdfPageView children in a ring: page n is shown by child
 * n modulo 3, laid out at n times the pager width. A horizontal swipe turns pages unless the current
 * page is zoomed.
 */
public class MyViewGroup extends ViewGroup {
	/**
	 * Pages are 0-based. pageCount bounds only drag turns, not setCurrentPage or scrollToPage.
	 */
	int currentPage;
	int pageCount;
	PageChangeListener pageChangeListener;
	private final PageSwitchHandler switchHandler = new PageSwitchHandler(this);
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging;

	public MyViewGroup(Context context) {
		this(context, null);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Exactly three children, since getPageView and the ring layout assume this count.
		for (int i = 0; i < 3; i++) {
			addView(new PdfPageView(context));
		}
	}

	/**
	 * Takes any page number, negative too, and returns the child that shows it.
	 */
	public PdfPageView getPageView(int page) {
		// Java's % keeps the sign, so -1 % 3 is -1; adding 3 and taking % 3 again gives child 2.
		return (PdfPageView) getChildAt(((page % 3) + 3) % 3);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPageRegionListener(PageRegionListener listener) {
		for (int i = 0; i < 3; i++) {
			getPageView(i).setListener(listener);
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Lays the children out around page and scrolls to it.
	 */
	public void setCurrentPage(int page) {
		currentPage = page;
		// The children are placed first so the target page already sits at page times the width
		// when the scroll lands.
		layoutPages();
		// Before the first layout getWidth() is 0, so this scrolls to 0; onLayout scrolls again
		// once the size changes.
		scrollTo(currentPage * getWidth(), 0);
	}

	public void setPage(int page, int pageCount) {
		this.pageCount = pageCount;
		setCurrentPage(page);
	}

	public void setViewSize(int width, int height) {
		for (int i = 0; i < 3; i++) {
			getPageView(i).setViewSize(width, height);
		}
	}

	public void setScreenSize(int width, int height) {
		setViewSize(width, height);
		// Re-lays the ring at the new width: page 4 at 1080 px wide scrolls to x 4320.
		setCurrentPage(currentPage);
	}

	public void setPageBitmap(Bitmap bitmap, int page) {
		getPageView(page).setPageBitmap(bitmap, page);
	}

	public void setZoomBitmap(Bitmap bitmap, int page, Rect region) {
		getPageView(page).setZoomBitmap(bitmap, region);
	}

	/**
	 * Moves straight to page and lets PageSwitchHandler prepare the neighbour; false when page is
	 * already current.
	 */
	public boolean scrollToPage(int page) {
		if (page == currentPage) {
			return false;
		}
		// The direction is taken before currentPage changes. Message 0 follows a forward move, 1 a
		// backward one.
		boolean forward = page > currentPage;
		setCurrentPage(page);
		switchHandler.sendEmptyMessage(forward ? 0 : 1);
		return true;
	}

	public boolean isZoomed() {
		return getPageView(currentPage).isZoomed();
	}

	public void resetZoom() {
		PdfPageView view = getPageView(currentPage);
		// Only a child holding a base bitmap is refreshed; an empty one is left alone.
		if (view.getBaseBitmap() != null) {
			view.refreshPage();
		}
	}

	public void reset() {
		for (int i = 0; i < 3; i++) {
			if (getPageView(i).getBaseBitmap() != null) {
				getPageView(i).refreshPage();
			}
		}
	}

	public void releaseBitmaps() {
		for (int i = 0; i < 3; i++) {
			getPageView(i).releaseBitmaps();
		}
	}

	public void release() {
		// Pending switch messages are dropped first so none reaches a destroyed child.
		switchHandler.removeCallbacksAndMessages(null);
		for (int i = 0; i < 3; i++) {
			getPageView(i).destroy();
		}
	}

	public void onFirstPage() {
		Toast.makeText(getContext(), "已经是第一页", Toast.LENGTH_SHORT).show();
	}

	public void onLastPage() {
		Toast.makeText(getContext(), "已经是最后一页", Toast.LENGTH_SHORT).show();
	}

	/** The current page as it shows, zoom included, on white. */
	public Bitmap getSnapshot() {
		View page = getPageView(currentPage);
		// At least 1x1, because createBitmap rejects a zero size before the first layout.
		Bitmap snapshot = Bitmap.createBitmap(Math.max(1, page.getWidth()), Math.max(1, page.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(snapshot);
		canvas.drawColor(Color.WHITE);
		// Undoes the child's own scroll so its visible part, zoom included, lands at the canvas
		// origin.
		canvas.translate(-page.getScrollX(), -page.getScrollY());
		page.draw(canvas);
		return snapshot;
	}

	/**
	 * A touch that starts while the reader's controls show hides them and belongs to the pager;
	 * otherwise the pager takes over only a horizontal drag on an unzoomed page, so taps reach the
	 * child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = event.getY();
			dragging = false;
			// While the listener reports ready, the gesture goes to the pager from DOWN on, so the
			// child never gets the tap.
			if (pageChangeListener != null && pageChangeListener.isReady()) {
				pageChangeListener.onRefresh();
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - downX);
			// Taken over only past the touch slop and when more horizontal than vertical, e.g. 20
			// px across and 8 px down. lastX restarts here so the page does not jump by the slop.
			if (!dragging && !isZoomed() && dx > touchSlop
					&& dx > Math.abs(event.getY() - downY)) {
				lastX = event.getX();
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isZoomed()) {
				// The page follows the finger: moving it 30 px left scrolls 30 px right.
				scrollBy((int) (lastX - x), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isZoomed()) {
				// Measured from the DOWN point, so the whole gesture counts, slop included.
				finishDrag((int) (downX - x));
			}
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * distance is positive after a drag toward the next page; past a quarter of the width the page
	 * turns, otherwise the pager snaps back.
	 */
	private void finishDrag(int distance) {
		// At 1080 px wide the threshold is 270 px. The first and last pages snap back even past
		// it.
		if (distance > getWidth() / 4 && currentPage + 1 < pageCount) {
			scrollToPage(currentPage + 1);
		} else if (-distance > getWidth() / 4 && currentPage - 1 >= 0) {
			scrollToPage(currentPage - 1);
		} else {
			scrollTo(currentPage * getWidth(), 0);
			if (distance != 0) {
				// A snap-back sends 3 after a forward drag and 2 after a backward one; a drag of 0
				// sends nothing.
				switchHandler.sendEmptyMessage(distance > 0 ? 3 : 2);
			}
		}
	}

	private void layoutPages() {
		int width = getWidth();
		// Only the previous, current and next pages are placed. For page 0 the child of page -1,
		// child 2, sits at minus one width.
		for (int page = currentPage - 1; page <= currentPage + 1; page++) {
			getPageView(page).layout(page * width, 0, (page + 1) * width, getHeight());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
		if (changed) {
			// Scrolls only when the bounds change, so a plain relayout does not cancel a drag in
			// progress.
			scrollTo(currentPage * getWidth(), 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child fills the pager exactly.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
