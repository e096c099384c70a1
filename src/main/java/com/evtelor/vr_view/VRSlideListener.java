/*
 * Callback for a paging control to report its newly selected index.
 */
package com.evtelor.vr_view;

public interface VRSlideListener {
	/**
	 * 翻页控件当前选择的index变化
	 * @param select_index
	 */
	public void onSelectChange(int select_index);
}
