/*
 * Replacement for the quick scroll library (com.andraskindler.quickscroll), which no registry
 * serves: a strip beside a list; dragging along it moves the list to the matching position and
 * shows that position's index text. Written from its callers, under the member names they call.
 */
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class QuickScroll extends View {
	private ListView listView;
	private Scrollable scrollable;
	private int fixedSize;
	private String indicator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	/** Attaches the strip to the list; type and style choose the original's looks, of which this has one. */
	public void init(int type, ListView listView, Scrollable scrollable, int style) {
		this.listView = listView;
		this.scrollable = scrollable;
	}

	/** How many letters of the index text are shown; 0 shows it whole. */
	public void setFixedSize(int letters) {
		fixedSize = letters;
	}

	/** The index text's size, in the given TypedValue unit. */
	public void setTextSize(int unit, float size) {
		paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listView == null || listView.getCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int count = listView.getCount();
				int position = Math.max(0, Math.min(count - 1, (int) (event.getY() / getHeight() * count)));
				listView.setSelection(position);
				indicator = scrollable.getIndicatorForPosition(position);
				if (fixedSize > 0 && indicator.length() > fixedSize) {
					indicator = indicator.substring(0, fixedSize);
				}
				break;
			default:
				indicator = null;
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indicator != null) {
			canvas.drawText(indicator, 0, getHeight() / 2f, paint);
		}
	}
}
