/*
 * Shows one page as a base bitmap, with an optional sharper zoom bitmap over part of the zoomed
 * page. pageRect is the fitted page and zoomRect is that page scaled by the zoom; drawing
 * stretches the base bitmap over zoomRect. Drags scroll, pinches and double taps zoom, and lifting
 * a finger starts a Scroller fling. When the fling's time is up, DelayedScrollHandler has the
 * listener's onRegionReady asked for a region, and the rendered region returns through
 * setZoomBitmap. The mode and needsRender fields, shared with that handler, hold requests back
 * during gestures.
 */
package com.bratevel.reader.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

public final class PdfPageView extends View {

	/**
	 * Touch state; a scheduled check only requests a region in modeIdle.
	 */
	final int modeIdle = 16, modeDrag = 17, modeZoom = 18;
	private Paint paint;
	int mode = modeIdle;

	private Point focusPoint;
	/**
	 * zoomScale is zoomRect's width over pageRect's; zoomStep is the double-tap step set by
	 * setViewSize.
	 */
	private float zoomScale, zoomStep;

	public float downX, downY;
	private float lastSpan;
	private Bitmap baseBitmap;
	private Bitmap zoomBitmap;
	private Scroller scroller;
	public Handler handler;
	public GestureDetector gestureDetector;
	/**
	 * Fitted page at zoom 1, with its origin always at 0,0.
	 */
	private Rect pageRect;
	/**
	 * pageRect scaled by the zoom; scroll limits come from its right and bottom edges.
	 */
	private RectF zoomRect;
	/**
	 * Part of the zoomed page covered by zoomBitmap; empty while none is shown.
	 */
	private Rect visibleRect;
	/**
	 * Last region asked of the listener; empty after a reset.
	 */
	private Rect renderRect;
	private int pageNumber;
	PageRegionListener listener;
	private int offsetX = 0, offsetY = 0;

	private VelocityTracker velocityTracker;
	private boolean zoomed = false;
	private float maxZoom = 4.0f;
	/**
	 * Pinch zoom applies only while this is true. It is cleared when a check is scheduled and set
	 * again when a region arrives or the screen is already covered.
	 */
	boolean needsRender = false;
	private int viewHeight;
	private int viewWidth;

	public PdfPageView(Context context) {
		super(context);
		handler = new DelayedScrollHandler(this);
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(),
				new GestureListener(this));
		pageRect = new Rect();
		zoomRect = new RectF();
		visibleRect = new Rect();
		renderRect = new Rect();
		focusPoint = new Point();
		zoomStep = 0.1f;
		paint = new Paint();
		paint.setColor(Color.WHITE);
	}

	private static Bitmap recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}

	/**
	 * Scales zoomRect by 1+factor. Within (1.05, maxZoom) it scrolls so the point under focusPoint
	 * stays put: scrollX 100, focus 200 and factor 0.5 give 250, so content at 300 moves to 450,
	 * still 200 on screen. Outside that range the scale is clamped to [1, maxZoom] without
	 * scrolling, so 5.0 with maxZoom 4 gives four times pageRect.
	 */
	private void zoomBy(float factor) {
		zoomRect.right *= 1.0f + factor;
		zoomRect.bottom *= 1.0f + factor;

		float delta = zoomRect.width() / pageRect.width();
		if (delta > 1.05f && delta < maxZoom) {
			int scrollByX = (int) (focusPoint.x * factor);
			int scrollByY = (int) (focusPoint.y * factor);
			scrollTo((int) (getScrollX() * (1.0f + factor) + scrollByX),
					(int) (getScrollY() * (1.0f + factor)) + scrollByY);
			zoomBitmap = recycleBitmap(zoomBitmap);
		} else {
			delta = Math.max(1.0f, Math.min(maxZoom, delta));
			zoomRect.right = pageRect.right * delta;
			zoomRect.bottom = pageRect.bottom * delta;
		}
		zoomScale = delta;
		zoomed = true;
		postInvalidate();
	}

	private static float spacing(MotionEvent event) {
		float xPoint = event.getX(0) - event.getX(1);
		float yPoint = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(xPoint * xPoint + yPoint * yPoint);
	}

	/**
	 * In landscape the page is scaled to the view width, so a view of 800 and a bitmap of 600x800
	 * give 800x1066; in portrait the bitmap's own size is used. Any zoom is lost.
	 */
	private void fitBitmap(Bitmap bitmap) {
		int targetHeight, targetWidth;

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		if (isLandscape()) {
			targetHeight = (int) (viewWidth * 1.0f / bitmapWidth * bitmapHeight);
			targetWidth = viewWidth;
		} else {
			targetWidth = bitmapWidth;
			targetHeight = bitmapHeight;
		}
		pageRect.set(0, 0, targetWidth, targetHeight);
		zoomRect.set(0, 0, targetWidth, targetHeight);
	}

	/**
	 * In portrait a smaller page is centred by scrolling to negative offsets: view 480x800 and
	 * page 400x600 give scrollTo(-40, -100).
	 */
	private void resetView() {
		stopScroll();
		zoomed = false;
		needsRender = true;
		renderRect.setEmpty();
		visibleRect.setEmpty();
		zoomScale = 1.0f;
		if (!isLandscape()) {
			offsetX = (viewWidth - pageRect.width()) / 2;
			offsetY = (viewHeight - pageRect.height()) / 2;
			scrollTo(-offsetX, -offsetY);
		} else {
			offsetY = 0;
			offsetX = 0;
			scrollTo(0, 0);
		}
	}

	private void recycleBaseBitmap() {
		baseBitmap = recycleBitmap(baseBitmap);
	}

	private void stopScroll() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	private boolean isLandscape() {
		return viewWidth > viewHeight;
	}

	private int maxScrollY() {
		return (int) (zoomRect.bottom - getHeight());
	}

	private int maxScrollX() {
		return (int) (zoomRect.right - getWidth());
	}

	/**
	 * Replaces any pending check with one due when the current fling's duration has passed.
	 */
	private void scheduleScrollCheck() {
		needsRender = false;
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, scroller.getDuration());
	}

	public final void releaseBitmaps() {
		recycleBaseBitmap();
		recycleZoomBitmap();
		pageRect.setEmpty();
		zoomRect.setEmpty();
		visibleRect.setEmpty();
		renderRect.setEmpty();
		zoomed = false;
		System.gc();
		System.gc();
	}

	/**
	 * Landscape wider than 800 gets limit 2.4 and step 0.4. Portrait wider than 480, or any other
	 * landscape, gets 3.0 and 0.8. Other portrait gets 4.0 and 1.5.
	 */
	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		if (isLandscape() && width > 800) {
			maxZoom = 2.4f;
			zoomStep = 0.4f;
		} else if (!isLandscape() && width > 480) {
			maxZoom = 3.0f;
			zoomStep = 0.8f;
		} else if (isLandscape()) {
			maxZoom = 3.0f;
			zoomStep = 0.8f;
		} else {
			maxZoom = 4.0f;
			zoomStep = 1.5f;
		}
	}

	/**
	 * A null bitmap clears what is drawn but keeps the old rects; only a non-null one refits and
	 * resets zoom and scroll.
	 */
	public final void setPageBitmap(Bitmap bitmap, int pageNumber) {
		stopScroll();
		recycleBaseBitmap();
		recycleZoomBitmap();
		if (bitmap != null) {
			fitBitmap(bitmap);
			resetView();
		}
		this.pageNumber = pageNumber;
		baseBitmap = bitmap;
		postInvalidate();
	}

	/**
	 * The region is in zoomed-page pixels, and a null bitmap leaves visibleRect empty. When idle
	 * and zoomed, a screen the region does not fully cover schedules another check.
	 */
	public final void setZoomBitmap(Bitmap bitmap, Rect region) {
		needsRender = true;
		renderRect.setEmpty();
		visibleRect.setEmpty();
		recycleZoomBitmap();
		stopScroll();
		if (bitmap != null) {
			visibleRect.set(region);
			zoomBitmap = bitmap;
		}
		postInvalidate();
		if (mode == modeIdle) {
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			boolean isVisible = visibleRect.contains(scrollX, scrollY, scrollX
					+ viewWidth, scrollY + viewHeight);
			if (!isVisible && zoomed) {
				scheduleScrollCheck();
			}
		}
	}

	public final void setListener(PageRegionListener listener) {
		this.listener = listener;
	}

	/**
	 * A zoomed view returns to the fitted page, and in landscape it also requests a full-width
	 * region. An unzoomed landscape view with no zoom bitmap yet ignores the tap. Any other view
	 * zooms by zoomStep around the tap.
	 */
	public final boolean handleDoubleTap(MotionEvent event) {
		if (isLandscape()) {
			if (zoomed) {
				stopScroll();
				recycleZoomBitmap();
				fitBitmap(baseBitmap);
				resetView();

				renderVisibleRegion();
				return true;
			}

			if (zoomBitmap == null) {
				return true;
			}
		} else if (zoomed) {
			stopScroll();
			recycleZoomBitmap();
			fitBitmap(baseBitmap);
			resetView();
			return true;
		}
		stopScroll();
		recycleZoomBitmap();
		focusPoint.x = (int) event.getX();
		focusPoint.y = (int) event.getY();
		zoomBy(zoomStep);
		return true;
	}

	public final void refreshPage() {
		recycleZoomBitmap();
		fitBitmap(baseBitmap);
		resetView();
	}

	public final void recycleZoomBitmap() {
		zoomBitmap = recycleBitmap(zoomBitmap);
		System.gc();
	}

	public final Bitmap getBaseBitmap() {
		return baseBitmap;
	}

	public final Bitmap getZoomBitmap() {
		return zoomBitmap;
	}

	public final boolean isZoomed() {
		return zoomed;
	}

	public final boolean canScrollHorizontally() {
		return zoomRect.width() - viewWidth > 0.0f;
	}

	public final boolean canScrollVertically() {
		return zoomRect.height() - viewHeight > 0.0f;
	}

	public final void updateRegionAfterScroll() {
		// Uses the fling's end point, so coverage is judged where scrolling will stop.
		int scrollX = scroller.getFinalX();
		int scrollY = scroller.getFinalY();
		boolean isVisible = visibleRect.contains(scrollX, scrollY, scrollX
				+ viewWidth, scrollY + viewHeight);
		if (!isVisible || zoomBitmap == null) {
			// At low zoom the whole page is requested: scale 2.5 with step 1.5 leaves 1.0, which
			// is not above 1.2.
			if (zoomScale - zoomStep > 1.2) {
				// request a region a bit larger than the screen around the scroll target
				int bufferWidth = viewWidth + 300;
				int bufferHeight = viewHeight + 200;

				int offsetX = (bufferWidth - viewWidth) / 2;
				int offsetY = (bufferHeight - viewHeight) / 2;

				// A view of 480x800 and a target of 100,50 give the box 0,0 to 780,1000; the clamp
				// at 0 shifts the box, while the right and bottom clamps can shrink it.
				int optimizedLeft = (scrollX - offsetX < 0) ? 0 : scrollX
						- offsetX;
				int optimizedTop = (scrollY - offsetY < 0) ? 0 : scrollY
						- offsetY;
				int optimizedRight = optimizedLeft + bufferWidth;
				int optimizedBottom = optimizedTop + bufferHeight;

				if (optimizedRight > zoomRect.right) {
					optimizedRight = (int) zoomRect.right;
				}
				if (optimizedBottom > zoomRect.bottom) {
					optimizedBottom = (int) zoomRect.bottom;
				}

				renderRect.set(optimizedLeft, optimizedTop, optimizedRight,
						optimizedBottom);
				listener.onRegionReady(renderRect, (int) zoomRect.width(),
						(int) zoomRect.height(), pageNumber);
			} else {
				renderRect.set(0, 0, (int) (zoomRect.right),
						(int) (zoomRect.bottom));
				listener.onRegionReady(renderRect, (int) (zoomRect.width()),
						(int) (zoomRect.height()), pageNumber);
			}
		} else {
			System.out.println("--->rect is contains true");
			needsRender = true;
		}
	}

	/**
	 * When the last request was not full width, as after a reset (width 0), landscape asks for a
	 * view-wide strip as tall as the zoomed page.
	 */
	public final void renderVisibleRegion() {
		if (renderRect.width() != viewWidth && isLandscape()) {
			renderRect.set(0, 0, viewWidth, (int) zoomRect.height());
			listener.onRegionReady(renderRect, viewWidth,
					(int) zoomRect.height(), pageNumber);
		}
	}

	/**
	 * Afterwards the view cannot draw or take touches, since its scroller, rects and detector are
	 * null.
	 */
	public final void destroy() {
		scroller = null;
		gestureDetector = null;
		pageRect = null;
		zoomRect = null;
		visibleRect = null;
		renderRect = null;
		focusPoint = null;
		paint = null;
		listener = null;
		velocityTracker = null;

		recycleBaseBitmap();
		recycleZoomBitmap();

		System.gc();
		System.gc();
		System.gc();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Portrait at zoom 1 draws the page in pageRect, or a white box with no bitmap; otherwise
		// the zoom bitmap is drawn over the stretched base bitmap.
		if (!zoomed && !isLandscape()) {
			if (baseBitmap != null && !baseBitmap.isRecycled()) {
				canvas.drawBitmap(baseBitmap, null, pageRect, paint);
			} else {
				if (pageRect != null) {
					canvas.drawRect(pageRect, paint);
				}
			}
		} else {
			if (baseBitmap != null && !baseBitmap.isRecycled()) {
				canvas.drawBitmap(baseBitmap, null, zoomRect, paint);
			}
			if (zoomBitmap != null && !zoomBitmap.isRecycled()) {
				canvas.drawBitmap(zoomBitmap, null, visibleRect, paint);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// A double tap is handled here and skips drag and pinch handling.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				stopScroll();
				downX = event.getX();
				downY = event.getY();
				mode = modeDrag;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				// Only a second finger starts a pinch, centred between the two pointers.
				if (event.getPointerCount() == 2) {
					float xValue = event.getX(0) + event.getX(1);
					float yValue = event.getY(0) + event.getY(1);
					focusPoint.set((int) xValue / 2, (int) yValue / 2);
					lastSpan = spacing(event);
					mode = modeZoom;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// In portrait, dragging only scrolls a zoomed page.
				if (mode == modeDrag && (zoomed || isLandscape())) {
					int scrollX = (int) (downX - event.getX());
					int scrollY = (int) (downY - event.getY());
					scrollBy(scrollX, scrollY);
				} else {
					if (event.getPointerCount() == 2 && mode == modeZoom
							&& needsRender) {
						float span = spacing(event);
						float zoomValue = zoomRect.width() / pageRect.width();
						zoomScale = zoomValue;
						// A span change of more than 2 pixels zooms by 3 percent per event.
						if (span > lastSpan + 2) {
							zoomBy(0.03f);
						} else if (span < lastSpan - 2) {
							zoomBy(-0.03f);
						}
						lastSpan = span;
					}
				}
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000);
				int vx, vy;
				if (canScrollVertically() || canScrollHorizontally()) {
					// Velocities are negated because content scrolls opposite to the finger.
					vx = (int) (-velocityTracker.getXVelocity());
					vy = (int) (-velocityTracker.getYVelocity());
					scroller.fling(getScrollX(), getScrollY(), vx, vy, 0,
							maxScrollX(), 0, maxScrollY());
				}
				// A pinch ending below 1.1, or a page that fits vertically, snaps back to zoom 1,
				// and this also aborts the fling just started.
				if ((zoomScale < 1.1f && mode == modeZoom)
						|| !canScrollVertically()) {
					resetView();
					if (isLandscape() && zoomBitmap == null) {
						needsRender = false;
						renderVisibleRegion();
					}
				} else if (zoomed && renderRect.isEmpty()) {
					// Zoomed with no region requested yet, so one is requested once the fling
					// ends.
					scheduleScrollCheck();
				}
				mode = modeIdle;
				velocityTracker.recycle();
				velocityTracker = null;
				postInvalidate();
				break;
			}
			return true;
		}
	}

	/** Moves the view along a running fling, one step a frame. */
	@Override
	public final void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public final void scrollTo(int x, int y) {
		// When both axes scroll, both are clamped. When only vertical scrolls, x is pinned to 0.
		// Otherwise the position is left unclamped, which lets resetView centre a small page.
		if (canScrollHorizontally() && canScrollVertically()) {
			x = Math.min(Math.max(x, 0), maxScrollX());
			y = Math.min(Math.max(y, 0), maxScrollY());
			super.scrollTo(x, y);
		} else if (canScrollVertically()) {
			y = Math.min(Math.max(y, 0), maxScrollY());
			super.scrollTo(0, y);
		} else {
			super.scrollTo(x, y);
		}
	}
}
