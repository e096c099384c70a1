/*
 * Shows the given adapter's rows in a ListView as the popup's content, with outside touches
 * enabled.
 */
package com.evtelor.view;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class DialogPopupAll extends BasePopUp {

	public DialogPopupAll(Context context,BaseAdapter adapter) {
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		setOutsideTouchable(true);
		setContentView(listView);
		
	}

}
