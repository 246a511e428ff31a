// Stands in for the Android-wheel library's WheelView: a vertical wheel of the adapter's items around the current one.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Shows five rows, the current item in the middle; out-of-range rows stay blank. A vertical drag moves
 * the current item one row per row height dragged, and every change is reported to the listeners.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private Drawable centerDrawable;
	private boolean drawShadows = true;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * An index outside the adapter's items is ignored. The change is shown at once, animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : listeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * The drawable is drawn over the middle row.
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * Shadows fade the rows above and below the middle one.
	 */
	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			View item = adapter.getItem(Math.max(0, Math.min(count - 1, index)), null, this);
			item.setVisibility(index < 0 || index >= count ? INVISIBLE : VISIBLE);
			item.setAlpha(drawShadows && row != VISIBLE_ITEMS / 2 ? 0.4f : 1f);
			addView(item);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (centerDrawable != null && getChildCount() == VISIBLE_ITEMS) {
			View middle = getChildAt(VISIBLE_ITEMS / 2);
			centerDrawable.setBounds(0, middle.getTop(), getWidth(), middle.getBottom());
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getChildAt(0).getHeight() > 0) {
			int rowHeight = getChildAt(0).getHeight();
			int rows = (int) ((event.getY() - lastY) / rowHeight);
			if (rows != 0) {
				lastY += rows * rowHeight;
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - rows)));
			}
		}
		return true;
	}
}
