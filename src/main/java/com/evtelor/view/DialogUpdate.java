/*
 * Shows an update-progress dialog that cannot be closed by an outside touch, back or home; the
 * caller moves it forward through increaseProgressBar.
 */
package com.evtelor.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtelor.R;

public class DialogUpdate extends Dialog {
	
	public int last;
	
	public ProgressBar left;
	
	public TextView percent;
	
	private Activity act;
	
	public  interface ComentSend{
		public void sendCommant(String content);
	}

	public DialogUpdate(Activity context) {
		super(context, R.style.exitdg);
		act = context;
		setContentView(R.layout.dlg_update);
		left = (ProgressBar) findViewById(R.id.left);
		percent = (TextView)findViewById(R.id.percent);
		setCanceledOnTouchOutside(false);
	}
	/**
	 * Sets the bar and the label from the same value, for example size 42 sets progress 42 and
	 * shows "42%", so the label reads right only when size is a percentage.
	 */
	public void increaseProgressBar(int size) {
	  left.setProgress(size);
	  percent.setText(size+"%");
	  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
