/*
 * Keeps its own Lunbo list and listener and overrides the four page hooks, so setPages, the
 * adapter, the dots and the timer of ImageCycleView2 run unchanged on these entries.
 */
package com.evtelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtelor.entity.Lunbo;

import java.util.ArrayList;

/**
 * The looping banner of ImageCycleView2 for slider entries: shows each Lunbo's imgurl and name.
 */
public class ImageCycleViewTwoZero extends ImageCycleView2 {
	private ArrayList<Lunbo> mLunbos;
	private OnPageClickListener mLunboListener;

	public ImageCycleViewTwoZero(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setPages calls back into the overridden hooks, so the fields must be set before it.
	 */
	public void NotifyDataChanged(ArrayList<Lunbo> list, OnPageClickListener listener) {
		mLunbos = list;
		mLunboListener = listener;
		setPages(list == null ? 0 : list.size());
	}

	@Override
	String getPageImage(int index) {
		return mLunbos.get(index).imgurl;
	}

	@Override
	String getPageTitle(int index) {
		return mLunbos.get(index).name;
	}

	@Override
	void displayPage(String url, ImageView view) {
		mLunboListener.displayImage2(url, view);
	}

	@Override
	void clickPage(int index, View view) {
		// Same numbering as the parent: index + 1 is the pager position, index the list position.
		mLunboListener.onClick(index + 1, mLunbos.get(index), index, view);
	}

	/**
	 * Hides the parent's listener type; callers of this class implement this one with Lunbo.
	 */
	public interface OnPageClickListener {
		public void onClick(int ImageIndex, Lunbo info, int postion, View view);

		public void displayImage2(String imageURL, ImageView imageView);
	}
}
