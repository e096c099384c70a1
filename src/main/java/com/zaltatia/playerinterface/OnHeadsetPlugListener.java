/*
 * A broadcast-style onReceive hook plus the boolean query is3DPhone.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.Intent;

public interface OnHeadsetPlugListener {
	void onReceive(Context context, Intent intent);

	boolean is3DPhone();
}
