/*
 * Builds a horizontally scrolling row of equal-width text tabs from one row of the fixed catogery
 * table, picked by the constructor's index. A tab click finds the tab's own position among
 * linearView's children and passes it to selectTab. selectTab clears every tab's selected state,
 * selects the clicked tab, reports the index key and the tab's tag to the FilterClicked callback,
 * then smooth-scrolls toward it. Only the three-argument constructor builds the row and sets the
 * callback; the attribute constructors leave linearView and filterClicked null.
 */
package com.evtelor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.BaseTools;

public class FilterHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Each row is one tab set, so the constructor index must be 0 or 1; any other value throws
	 * ArrayIndexOutOfBoundsException at the row lookup.
	 */
	String[][] catogery = {
			{"全部","精选","电影", "短片", "美女",  "风光",},
			{"全部","2012","2013", "2014","2015","2016",}
	};

	private LinearLayout linearView;
	private String[] filterall;
	private int mScreenWidth = 0;
	private int indexkey;

	private FilterClicked filterClicked;

	public FilterHorizontalScrollView(Context context, int statayIndex, FilterClicked filterClicked) {
		super(context);
		this.indexkey=statayIndex;
		this.filterClicked=filterClicked;
		setHorizontalScrollBarEnabled(false);
		linearView = new LinearLayout(context);
		linearView.setOrientation(LinearLayout.HORIZONTAL);
		linearView.removeAllViews();
		String[] filterline1=catogery[statayIndex];
		
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity=Gravity.CENTER_VERTICAL;
		this.addView(linearView, params);

		// The width is read once, and each tab gets a sixth of it, so six tabs fill one screen;
		// for example, 1080 px gives 180 px per tab.
		mScreenWidth = BaseTools.getWindowsWidth(context);

		for (int filtersize = 0; filtersize < filterline1.length; filtersize++) {

			TextView tv = new TextView(context);
			tv.setBackgroundResource(R.color.tag_text_pressed_color);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(15, 8, 10, 8);
			// The tag holds the label, which lets selectTab hand the text to the callback without
			// casting the child to TextView.
			tv.setTag(filterline1[filtersize]);
			tv.setTextColor(Color.parseColor("#676767"));
			tv.setTextSize(16);
			tv.setSingleLine(true);
			tv.setText(filterline1[filtersize]);
			// Only the first tab starts selected, and the callback is not fired for this initial
			// state.
			if(filtersize == 0){
				tv.setSelected(true);
			}
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < linearView.getChildCount(); i++) {
						// Children are compared by identity, so the loop yields the exact index of
						// the clicked view.
						if (linearView.getChildAt(i) == arg0) {
							selectTab(i);
						}
					}
				}
			});
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					mScreenWidth/6, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.leftMargin = 0;
			itemParams.rightMargin = 0;
			linearView.addView(tv, itemParams);
		}
	}

	public FilterHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public FilterHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void selectTab(int position) {
		for (int i = 0; i < linearView.getChildCount(); i++) {
			View v = linearView.getChildAt(i);
			v.setSelected(false);
		}

		View v2 = linearView.getChildAt(position);
		v2.setSelected(true);
		filterClicked.Clicked(indexkey,(String) v2.getTag());
		int width=v2.getMeasuredWidth();
		// The target is the tab's centre minus half the screen width, plus a fixed 80 px; for
		// example, left 540 and width 180 give 540+90-540+80 = 170.
		smoothScrollTo(v2.getLeft()+width/2-mScreenWidth/2+80, 0);
		
	}
	/**
	 * Implementations receive the constructor's index and the clicked tab's label text.
	 */
	public interface FilterClicked
	{
		public void Clicked(int index,String tag);
	}
}
