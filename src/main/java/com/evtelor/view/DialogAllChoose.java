/*
 * Shows a full-screen popup that holds a grid of tag choices from GridTagsAdapter over a
 * translucent white background. The caller supplies the tag list and a CallSearch listener.
 * Pressing the dismiss button closes the popup and passes the adapter's selected params and sort
 * to CallSearch.SearchAll.
 */
package com.evtelor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.evtelor.R;
import com.evtelor.adapter.GridTagsAdapter;
import com.evtelor.entity.AllTags;

import java.util.ArrayList;

public class DialogAllChoose extends PopupWindow {

	public int index = 0;

	public GridView gridView;

	private ArrayList<AllTags> data;

	public  Button dismiss;

	public  String params;

	public  static final int COLNUM = 6;
	
	public  CallSearch listener;

	GridTagsAdapter adpater;

	public DialogAllChoose(final Activity context, ArrayList<AllTags> data,
			final CallSearch listener) {
		super();
		this.data = data;
		this.listener = listener;

		// 获取PopupWindow中显示的布局的view引用
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_all_catogery, null);
		// Reads the first element, so data must hold at least one entry or get(0) throws
		// IndexOutOfBoundsException.
		int catosize = data.get(0).catosize;
		gridView = (GridView) view.findViewById(R.id.grid);
		dismiss = (Button) view.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// adpater is read only when the button is clicked, and by then the constructor has
				// created it further down.
				listener.SearchAll(adpater.getSelectedParams(),adpater.getSelectedSort());
			}
		});
		this.setContentView(view);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		adpater = new GridTagsAdapter(data, context);
		gridView.setAdapter(adpater);

		// Alpha 0xcc over white gives a mostly opaque backdrop behind the grid.
		ColorDrawable dw = new ColorDrawable(0xccFFFFFF);
		this.setBackgroundDrawable(dw);
		// 点击PopupWindow外侧区域的时候，关闭这个窗口实例
		this.setOutsideTouchable(true);
	}

	public interface CallSearch {
		public void SearchAll(String params, String sort);
	}
}
