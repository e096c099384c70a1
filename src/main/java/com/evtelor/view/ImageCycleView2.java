/*
 * NotifyDataChanged stores the list and listener, and setPages rebuilds the dots and a fresh
 * PageAdapter that CycleViewPager wraps with the two end copies. onPageSelected routes every page
 * change through showPage for the title and dots, and the idle handler moves off an end copy.
 * mCycleTask runs on mHandler and reposts itself; startCycle always removes a queued task before
 * posting, and touch, attach, detach and rebuilds call start or stop. getPageImage, getPageTitle,
 * displayPage and clickPage are the package-private hooks a subclass overrides to use another
 * list.
 */
package com.evtelor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.entity.VideoInfo;

import java.util.ArrayList;

/**
 * Looping banner of video pictures (big_pic) with the title and one dot per picture on a bar at
 * the bottom. It moves on by itself every image_cycle_interval ms while it is shown and not
 * touched. The pictures are loaded by the listener's displayImage2.
 */
public class ImageCycleView2 extends FrameLayout {
	private CycleViewPager mPager;
	private TextView mTitle;
	private LinearLayout mDots;
	/**
	 * Number of pictures; the pager then has mCount + 2 positions, or none when it is 0.
	 */
	private int mCount;
	private int mInterval;
	private Handler mHandler = new Handler();
	private ArrayList<VideoInfo> mList;
	private OnPageClickListener mListener;

	public ImageCycleView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInterval = context.getResources().getInteger(R.integer.image_cycle_interval);
		mPager = new CycleViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(ContextCompat.getColor(context, R.color.image_cycle_bar));
		int dot = context.getResources().getDimensionPixelSize(R.dimen.image_cycle_dot);
		// The dot size also sets the bar's padding, twice as much at the sides.
		bar.setPadding(dot * 2, dot, dot * 2, dot);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TextUtils.TruncateAt.END);
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mDots = new LinearLayout(context);
		bar.addView(mDots);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The copies at both ends are swapped for the page they repeat once the pager rests.
				if (state == ViewPager.SCROLL_STATE_IDLE && mCount > 0) {
					if (mPager.getCurrentItem() == 0) {
						// Example with 3 pictures: resting on 0 jumps to 3, resting on 4 jumps to
						// 1.
						mPager.setCurrentItem(mCount, false);
					} else if (mPager.getCurrentItem() == mCount + 1) {
						mPager.setCurrentItem(1, false);
					}
				}
			}
		});
	}

	public void NotifyDataChanged(ArrayList<VideoInfo> list, OnPageClickListener listener) {
		mList = list;
		mListener = listener;
		// A null list counts as no pictures; showPage returns early and the adapter has no pages,
		// so the getters are not reached.
		setPages(list == null ? 0 : list.size());
	}

	String getPageImage(int index) {
		// index is a list index 0..mCount-1, not a pager position.
		return mList.get(index).big_pic;
	}

	String getPageTitle(int index) {
		return mList.get(index).cont_title;
	}

	void displayPage(String url, ImageView view) {
		mListener.displayImage2(url, view);
	}

	/**
	 * Reports the picture's pager position (index + 1) and its index in the list.
	 */
	void clickPage(int index, View view) {
		mListener.onClick(index + 1, mList.get(index), index, view);
	}

	/**
	 * Rebuilds the dots and the pages for count pictures and starts on the first one.
	 */
	void setPages(int count) {
		// Stopped first so no queued step runs against the old count.
		stopCycle();
		mCount = count;
		mDots.removeAllViews();
		int dot = getResources().getDimensionPixelSize(R.dimen.image_cycle_dot);
		for (int i = 0; i < count; i++) {
			View view = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dot, dot);
			params.leftMargin = dot / 2;
			params.rightMargin = dot / 2;
			mDots.addView(view, params);
		}
		mPager.setAdapter(new PageAdapter());
		if (count > 0) {
			// Position 1 is the first picture; showPage is called directly so the title and dots
			// do not depend on a page change being reported.
			mPager.setCurrentItem(1, false);
			showPage(1);
		} else {
			mTitle.setText("");
		}
		// Does not post with fewer than two pictures.
		startCycle();
	}

	private void showPage(int position) {
		if (mCount == 0) {
			return;
		}
		// Pager position p shows picture p - 1; the copies at 0 and mCount + 1 wrap around.
		int index = (position - 1 + mCount) % mCount;
		mTitle.setText(getPageTitle(index));
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// A new drawable for each dot, so changing one dot's colour does not recolour the
			// others.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(ContextCompat.getColor(getContext(), i == index ? R.color.image_cycle_dot_on : R.color.image_cycle_dot_off));
			mDots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// Example with 3 pictures: from 4 the next would be 5, past the last position, so the
			// pager jumps to 1 without animation and then slides to 2.
			int next = mPager.getCurrentItem() + 1;
			if (next > mCount + 1) {
				mPager.setCurrentItem(1, false);
				next = 2;
			}
			mPager.setCurrentItem(next);
			// Reposts itself; only removeCallbacks in stopCycle ends the loop.
			mHandler.postDelayed(this, mInterval);
		}
	};

	private void startCycle() {
		stopCycle();
		if (mCount > 1) {
			mHandler.postDelayed(mCycleTask, mInterval);
		}
	}

	private void stopCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger on the banner holds it still; lifting it starts the timer again.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopCycle();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Lifting the finger restarts the timer with a full interval.
			startCycle();
		}
		// The event is still passed on, so the pager can be swiped and pages clicked.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped before detaching so the handler does not keep moving a banner that is off
		// screen.
		stopCycle();
		super.onDetachedFromWindow();
	}

	private class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Only the real pictures; CycleViewPager adds the two end copies.
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPage(position, v);
				}
			});
			container.addView(imageView);
			// The view is added to the container before the listener is asked to load the picture
			// into it.
			displayPage(getPageImage(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnPageClickListener {
		/**
		 * ImageIndex is the pager position (list index + 1), postion the list index.
		 */
		public void onClick(int ImageIndex, VideoInfo info, int postion, View view);

		public void displayImage2(String imageURL, ImageView imageView);
	}
}
