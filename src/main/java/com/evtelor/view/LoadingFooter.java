package com.evtelor.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelor.R;

/**
 * Footer row of a paged list: a hint, a spinner while the next page loads, the end of the list,
 * or an error. RecyclerViewStateUtils adds it to a HeaderAndFooterRecyclerViewAdapter and sets
 * its state.
 */
public class LoadingFooter extends LinearLayout {

	public enum State {
		Normal, TheEnd, Loading, NetWorkError, TheFailure
	}

	private State mState = State.Normal;
	private ProgressBar mProgress;
	private TextView mText;
	private int mHeight;

	public LoadingFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeight = getResources().getDimensionPixelSize(R.dimen.loading_footer_height);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mText = new TextView(context);
		mText.setTextColor(ContextCompat.getColor(context, R.color.loading_footer_text));
		mText.setPadding(mHeight / 4, 0, 0, 0);
		addView(mText);
		setState(State.Normal, false);
	}

	public State getState() {
		return mState;
	}

	/**
	 * Records the state and shows its row; with showView false the footer folds to no height.
	 */
	public void setState(State status, boolean showView) {
		mState = status;
		setMinimumHeight(showView ? mHeight : 0);
		mProgress.setVisibility(showView && status == State.Loading ? VISIBLE : GONE);
		mText.setVisibility(showView ? VISIBLE : GONE);
		switch (status) {
		case Normal:
			mText.setText(R.string.loading_footer_normal);
			break;
		case Loading:
			mText.setText(R.string.loading_footer_loading);
			break;
		case TheEnd:
			mText.setText(R.string.loading_footer_end);
			break;
		case NetWorkError:
			mText.setText(R.string.loading_footer_network_error);
			break;
		case TheFailure:
			mText.setText(R.string.loading_footer_failure);
			break;
		}
	}
}
