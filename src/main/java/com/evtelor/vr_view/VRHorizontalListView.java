package com.evtelor.vr_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal row of the adapter's views for one eye of the VR screens. The selected item is
 * scrolled to the centre; a drag settles on the item nearest the centre. Two rows bound to each
 * other (bindView) scroll and select together. A selection made on a row is passed to the
 * adapter's setSelectIndex and, when it changes, to the activity if it is a VRSlideListener.
 */
public class VRHorizontalListView extends HorizontalScrollView {
	private LinearLayout container;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private VRHorizontalListView bindView;
	private boolean gestureAble = true;
	private boolean syncingScroll = false;
	private boolean centerPending = false;
	private int selectIndex = -1;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}

		@Override
		public void onInvalidated() {
			refresh();
		}
	};

	public VRHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * While false, the row takes no touches at all, neither drags nor taps.
	 */
	public void setGestureAble(boolean able) {
		gestureAble = able;
	}

	public void bindView(VRHorizontalListView view) {
		bindView = view;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		refresh();
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	/**
	 * The index is clamped to the items; nothing happens without items.
	 */
	public void selectTo(int index, boolean smooth) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getCount() - 1));
		boolean changed = index != selectIndex;
		show(index, smooth);
		if (bindView != null) {
			bindView.show(index, smooth);
		}
		if (adapter instanceof VRMainListAdapter) {
			((VRMainListAdapter) adapter).setSelectIndex(index);
		} else if (adapter instanceof VRSecondListAdapter) {
			((VRSecondListAdapter) adapter).setSelectIndex(index);
		}
		if (changed && getContext() instanceof VRSlideListener) {
			((VRSlideListener) getContext()).onSelectChange(index);
		}
	}

	private void show(int index, boolean smooth) {
		selectIndex = index;
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(i == index);
		}
		if (isLayoutRequested() || container.isLayoutRequested() || index >= container.getChildCount()) {
			centerPending = true;
			return;
		}
		View child = container.getChildAt(index);
		int x = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
		if (smooth) {
			smoothScrollTo(x, 0);
		} else {
			scrollTo(x, 0);
		}
	}

	/**
	 * Rebinds the item views through the adapter, reusing the ones already shown.
	 */
	private void refresh() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < container.getChildCount() ? container.getChildAt(i) : null;
			View view = adapter.getView(i, old, container);
			if (view != old) {
				if (old != null) {
					container.removeViewAt(i);
				}
				container.addView(view, i);
			}
			view.setSelected(i == selectIndex);
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		while (container.getChildCount() > count) {
			container.removeViewAt(count);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Blank space of half the row's width at both ends lets the first and the last item reach
		// the centre.
		int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
		if (container.getPaddingLeft() != half) {
			container.setPadding(half, 0, half, 0);
			centerPending = selectIndex >= 0;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (centerPending && selectIndex >= 0 && selectIndex < container.getChildCount()) {
			centerPending = false;
			show(selectIndex, false);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (bindView != null && !syncingScroll) {
			bindView.syncingScroll = true;
			bindView.scrollTo(l, 0);
			bindView.syncingScroll = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return gestureAble && super.dispatchTouchEvent(ev);
	}

	/**
	 * When the finger lifts, the row scrolls to the item nearest its centre and selects it; this
	 * takes over from any fling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			int center = getScrollX() + getWidth() / 2;
			int nearest = -1;
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				View best = nearest < 0 ? null : container.getChildAt(nearest);
				if (best == null || Math.abs(child.getLeft() + child.getWidth() / 2 - center)
						< Math.abs(best.getLeft() + best.getWidth() / 2 - center)) {
					nearest = i;
				}
			}
			if (nearest >= 0) {
				selectTo(nearest, true);
			}
		}
		return handled;
	}
}
