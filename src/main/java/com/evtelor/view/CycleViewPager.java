package com.evtelor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;

/**
 * ViewPager for looping banners. It shows an adapter of N pages as N + 2 positions: position 0
 * repeats the last page, 1..N are the pages, N + 1 repeats the first page. The owner jumps from
 * 0 to N and from N + 1 to 1 without animation, so swiping never reaches an end.
 */
public class CycleViewPager extends ViewPager {

	public CycleViewPager(Context context) {
		super(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter == null ? null : new CycleAdapter(adapter));
	}

	public interface OnCycleClickListener {
		public void onClick(View v, int ImageIndex);
	}

	private static class CycleAdapter extends PagerAdapter {
		private PagerAdapter mAdapter;

		CycleAdapter(PagerAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Example with 3 pages: positions 0..4 show pages 2, 0, 1, 2, 0.
		 */
		private int toRealPosition(int position) {
			int count = mAdapter.getCount();
			if (position == 0) {
				return count - 1;
			}
			if (position == count + 1) {
				return 0;
			}
			return position - 1;
		}

		@Override
		public int getCount() {
			int count = mAdapter.getCount();
			return count == 0 ? 0 : count + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mAdapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, toRealPosition(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}
	}
}
