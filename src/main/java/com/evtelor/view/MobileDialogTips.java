/*
 * Shows a yes/cancel dialog with the mobiledownload string. Yes dismisses it and starts a
 * DownloadTask2 with the version, ifBiXu and the DialogNetTips. Cancel dismisses it, and when
 * ifBiXu is true also finishes the activity and calls MyApplication's exit. Touches outside do not
 * cancel it.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.DownloadTask2;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;

public class MobileDialogTips extends Dialog {

	private Context mcontext;
	public ImageView img;
	public TextView cancle;
	public TextView textView;
	public TextView yes;

	private BaseActivity act;

	public DialogNetTips dt;

	public MobileDialogTips(BaseActivity mcontext,final String version,final boolean ifBiXu, final DialogNetTips nt) {
		super(mcontext, R.style.nicknamedg2);
		dt=nt;
		L.i("必须升级"+ifBiXu);
		act=mcontext;
		setContentView(R.layout.dlg_nettips);
		img = (ImageView) findViewById(R.id.img);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(mcontext.getResources().getString(R.string.mobiledownload));
		textView.setVisibility(View.VISIBLE);
		img.setVisibility(View.GONE);

		yes = (TextView) findViewById(R.id.send);
		cancle = (TextView) findViewById(R.id.cancle);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobileDialogTips.this.dismiss();
				// The caller's DialogNetTips is passed through to the task unchanged.
				new DownloadTask2(act, version,ifBiXu,dt).execute();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobileDialogTips.this.dismiss();
				// Only when ifBiXu is true does cancelling end the activity and the application
				// instead of just closing the dialog.
				if(ifBiXu){
					act.finish();
					MyApplication.getInstance().exit();
				}
			}
		});
		setCanceledOnTouchOutside(false);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key-downs return true so they are consumed here; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	};
}
