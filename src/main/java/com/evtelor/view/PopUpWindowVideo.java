/*
 * A popup whose content is a plain ListView over the given adapter. Touches outside the popup are
 * enabled, and no width or height is set here.
 */
package com.evtelor.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class PopUpWindowVideo extends BasePopUp {

	public PopUpWindowVideo(Context context,BaseAdapter adapter) {

		ListView listview=new ListView(context);
		listview.setAdapter(adapter);
		this.setOutsideTouchable(true);
		setContentView(listview);
	}

}
