package com.evtelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.evtelor.R;
import com.evtelor.adapter.TopVideoAdapter;

/**
 * One-line ticker of top videos: shows one of the adapter's items at a time and rolls up to the
 * next every top_video_interval ms, back to the first after the last.
 */
public class TopVideoView extends ViewFlipper {

	public TopVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(getResources().getInteger(R.integer.top_video_interval));
		setInAnimation(roll(1f, 0f));
		setOutAnimation(roll(0f, -1f));
	}

	private Animation roll(float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}

	public void setAdapter(TopVideoAdapter adapter) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(this);
			adapter.setItem(view, adapter.getItem(i));
			addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (adapter.getCount() > 1) {
			startFlipping();
		}
	}
}
