package com.evtelor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtelor.R;

/**
 * Bottom popup for a new avatar: btn_take_photo and btn_pick_photo go to the caller's listener,
 * which dismisses the popup; cancel, back and a touch outside close it.
 */
public class DialogSelectPicPopup extends PopupWindow {

	public DialogSelectPicPopup(Activity context, View.OnClickListener itemsOnClick) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_pic_popup, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets a touch outside or the back key dismiss a PopupWindow.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
