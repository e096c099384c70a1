package com.evtelor.datepicker.view;

/**
 * Told when a SecondWheelView starts moving under a finger and when it has come to rest on an
 * item.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(SecondWheelView wheel);

	void onScrollingFinished(SecondWheelView wheel);
}
