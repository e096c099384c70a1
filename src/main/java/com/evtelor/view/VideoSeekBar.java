/*
 * A SeekBar built only in code; listener registration goes straight to SeekBar.
 */
package com.evtelor.view;

import android.content.Context;
import android.widget.SeekBar;

public class VideoSeekBar extends SeekBar {

	public VideoSeekBar(Context context) {
		super(context);

	}
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		super.setOnSeekBarChangeListener(l);
	}

}
