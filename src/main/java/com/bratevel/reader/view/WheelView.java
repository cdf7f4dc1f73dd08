package com.bratevel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bratevel.reader.a.NumericWheelAdapter;

/**
 * Simple number picker showing "value label". Dragging up moves to the next value and dragging
 * down to the previous one, staying within the adapter's range.
 */
public class WheelView extends TextView {

	/** Vertical distance in pixels a drag must pass to change the value. */
	private static final int DRAG_DISTANCE = 20;

	private NumericWheelAdapter adapter;
	private String label;
	private int currentItem;
	private float downY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the values and goes back to the first one. A null adapter shows nothing.
	 */
	public final void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Reset because the old index may lie past the end of the new adapter.
		currentItem = 0;
		updateText();
	}

	public final void setLabel(String label) {
		this.label = label;
		updateText();
	}

	/**
	 * Returns the value shown, or null when there is no adapter.
	 */
	public final String getCurrentValue() {
		if (adapter == null) {
			return null;
		}
		return adapter.getItem(currentItem);
	}

	private void moveTo(int index) {
		// Moves past either end are ignored, so dragging at the first or last value keeps it;
		// without an adapter nothing moves.
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			updateText();
		}
	}

	private void updateText() {
		String value = getCurrentValue();
		if (value == null) {
			setText("");
		} else if (label == null) {
			setText(value);
		} else {
			setText(value + " " + label);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		// Returning true on DOWN is what lets this view receive the matching UP.
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Y grows downward, so an upward drag is negative. Down at 100, up at 70 gives -30,
			// which is the next value; 20 pixels or less either way does nothing.
			float distance = event.getY() - downY;
			if (distance < -DRAG_DISTANCE) {
				moveTo(currentItem + 1);
			} else if (distance > DRAG_DISTANCE) {
				moveTo(currentItem - 1);
			}
			return true;
		}
		// MOVE, CANCEL and other actions keep TextView's own handling.
		return super.onTouchEvent(event);
	}
}
