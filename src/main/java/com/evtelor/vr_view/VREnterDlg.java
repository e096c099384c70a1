/*
 * Shows a confirmation dialog before entering VR mode and picks its layout from the saved
 * set_earphone flag. The enter view dismisses the dialog and starts VRMainActivity. The out view
 * and touches outside the dialog only dismiss it.
 */
package com.evtelor.vr_view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evtelor.R;
import com.evtelor.common.SetUtils;

public class VREnterDlg {
	private Context mCtx;

	public VREnterDlg(Context context) {
		mCtx = context;
	}

	/**
	 * Each call builds a new dialog, and the listeners capture that instance, so each listener
	 * dismisses only its own dialog.
	 */
	public void show() {
		boolean earphone_ctrl = SetUtils.getBooleanSet(mCtx, "set_earphone");
		final Dialog dlg;
		dlg = new Dialog(mCtx, R.style.vrenter);
		if(earphone_ctrl)
			dlg.setContentView(R.layout.dialog_vr_earphone_on);
		else
			dlg.setContentView(R.layout.dialog_vr_earphone_off);
		dlg.show();
		dlg.setCanceledOnTouchOutside(true); // 外部点击取消
		RelativeLayout bg = (RelativeLayout) dlg.findViewById(R.id.bg);
		// Only an Activity context resizes the panel. The height of bg becomes 60% of the display
		// width, so a display 1080 px wide gives 648 px. Any other context keeps the height set in
		// the layout.
		if(mCtx instanceof Activity){
			Activity ctx = (Activity)mCtx;
			WindowManager m = ((Activity)mCtx).getWindowManager();
			Display d = m.getDefaultDisplay();
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) bg.getLayoutParams();
			ctx.getWindowManager();
			lp.height = (int)(d.getWidth()*0.6);
			bg.setLayoutParams(lp);
		}
		
		View enter = dlg.findViewById(R.id.enter);
		enter.setClickable(true);
		enter.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(mCtx, VRMainActivity.class);
				mCtx.startActivity(intent);
			}
		});//确定按钮
		View out = dlg.findViewById(R.id.out);
		out.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss(); 					
			}
		});//背景的点击事件；
		//给bg设置点击事件，是为了防止点击bg的时候，dialog消失
		bg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

}
