/*
 * Receives the decrypted column video list, or an empty string on failure.
 */
package com.evtelor.vr_view;

public interface OnColVideoListListener {
	public void onDataCallBack(String result);
}
