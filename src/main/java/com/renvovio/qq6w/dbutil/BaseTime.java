/*
 * Draws five entries of the list at a time, centred on the selected one, which is larger and in
 * its own colour, with the timeType suffix appended to each. setData sets the list and the
 * starting index. A vertical drag then turns the wheel, wrapping past either end. Each change
 * sends the newly selected entry to the listener without the suffix.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel that shows its list with the selected item in the middle. A vertical drag moves the
 * selection one item per item height, round the list; each move is reported to onSelect.
 */
public class BaseTime extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	private String timeType = "";
	private onSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float itemHeight;
	private float lastY;

	public BaseTime(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One row is 40 dp, turned into pixels by the screen density; both the drag distance and
		// the text size are measured against it.
		itemHeight = 40 * getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
		invalidate();
	}

	public void setData(List<String> data, int selected) {
		this.data = data;
		this.selected = selected;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Wraps any offset into the list: with 7 entries, selected 0 and offset -2, (-2 % 7 + 7) % 7 =
	 * 5. onDraw returns on an empty list before calling this, since a size of 0 would divide by
	 * zero.
	 */
	private String item(int offset) {
		int size = data.size();
		return data.get(((selected + offset) % size + size) % size) + timeType;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data.isEmpty()) {
			return;
		}
		float x = getWidth() / 2f;
		float middle = getHeight() / 2f;
		for (int offset = -2; offset <= 2; offset++) {
			paint.setColor(offset == 0 ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
			paint.setTextSize(itemHeight * (offset == 0 ? 0.6f : 0.45f));
			// Rows sit one itemHeight apart around the vertical middle; adding a third of the text
			// size moves the baseline down so each text looks centred on its row.
			canvas.drawText(item(offset), x, middle + offset * itemHeight + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Counts whole rows dragged since the last step; dragging up gives a positive count
			// and moves to later entries. The cast truncates toward zero, so a drag shorter than
			// one row does nothing yet.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0 && !data.isEmpty()) {
				// Only the distance used up is taken off lastY, so the rest carries into the next
				// move: a 100 px drag with 40 px rows gives 2 steps and keeps 20 px.
				lastY -= steps * itemHeight;
				selected = ((selected + steps) % data.size() + data.size()) % data.size();
				invalidate();
				if (listener != null) {
					listener.onSelect(data.get(selected));
				}
			}
			break;
		}
		// Returns true for every action so the view keeps getting the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}
}
