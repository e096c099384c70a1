/*
 * Shows a loading dialog whose image plays the video_loading frame animation, started as soon as
 * the dialog is built, and which cannot be closed by an outside touch; back presses go to the
 * owning activity.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;

public class DialogLoading extends Dialog {

	public AnimationDrawable loadingAnimation;

	public ImageView img;
	
	public BaseActivity act;

	public DialogLoading(BaseActivity mcontext) {
		super(mcontext, R.style.dialogloading);
		act = mcontext;
		setContentView(R.layout.dlg_loading);
		img = (ImageView)findViewById(R.id.img);
		
		// The drawable must be an AnimationDrawable or this cast throws ClassCastException.
		loadingAnimation = (AnimationDrawable) mcontext.getResources().getDrawable(
				R.drawable.video_loading);	 	
	    img.setBackgroundDrawable(loadingAnimation);
	    loadingAnimation.start();
	    
	    setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean result;
		  
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		  {
		    // The activity handles the back press and it is then consumed here, so the dialog does
		    // not close itself on back.
		    act.onKeyDown(keyCode, event);
		    result = true;
		  }
		  else
		  {
		    result = super.onKeyDown(keyCode, event);
		  }
		  
		  return result; 
	}
}
