/*
 * Four hooks, one with a broadcast-receiver-style onReceive; only checkNetworkState returns a
 * value.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.Intent;

public interface OnCheckNetworkListener {
	void onReceive(Context context, Intent intent);

	void setNetwork();

	boolean checkNetworkState();

	void isNetworkAvailable();
}
