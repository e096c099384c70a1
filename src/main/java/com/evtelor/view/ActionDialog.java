/*
 * Shows a stored promotional image in a dialog. Tapping the image opens SpecialWebActivity with
 * the stored URL, and the close button only dismisses. The constructor reads the action id, URL
 * and per-id image path from preferences and saves today's date under the id.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.evtelor.R;
import com.evtelor.activity.SpecialWebActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.BitmapUtil;
import com.evtelor.common.PreferenceUtils;

public class ActionDialog extends Dialog implements View.OnClickListener {

	private BaseActivity context;
	private ImageView img;
	private String id;
	private String url;
	private String path;
	private ImageView close_img;
	
	public ActionDialog(BaseActivity context) {
		super(context, R.style.videodetailbottomdlg);
		setContentView(R.layout.dlg_action);
		this.context = context;
		img = (ImageView)findViewById(R.id.img); 
		img.setOnClickListener(this);
		close_img = (ImageView)findViewById(R.id.close_img); 
		close_img.setOnClickListener(this);
		
		id = PreferenceUtils.getPrefString(context, "ACTIONID", "");
		url = PreferenceUtils.getPrefString(context, "ACTIONURL", "");
		// The image path key includes the id, so each action id keeps its own image file.
		path = PreferenceUtils.getPrefString(context, "ACTIONPATH"+id, "");
		Bitmap bm =  BitmapUtil.decodeSampledBitmapFromFile(path, 1080, 1920);
		img.setImageBitmap(bm);
		
		getWindow().setWindowAnimations(R.style.AnimAction);
		
		// Saving today's date under ACTIONDATE plus the id records the day a dialog for that
		// action was built.
		String date = context.getTodayDate();
		PreferenceUtils.setPrefString(context, "ACTIONDATE"+id, date);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img:
			String title = "活动";
			Intent intent = new Intent();
			intent.setClass(context, SpecialWebActivity.class);
			// The target page gets the stored URL and a fixed title through the "webviewurl" and
			// "TITLE" extras.
			intent.putExtra("webviewurl", url);
			intent.putExtra("TITLE", title);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.close_img:
			dismiss();
			break;
		default:
			break;
		}
	}
}
