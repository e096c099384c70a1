/*
 * Shows a network-failure dialog with two tap targets that hand their actions to a CallTwice
 * callback, and sends the back key to the owning BaseActivity instead of closing itself.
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

public class DialogError extends Dialog {

	public TextView textView ;  
	private Context mcontext;
	
	private BaseActivity act;
	
	public ImageView me;
	
	private CallTwice callTwice;
	
	public  interface CallTwice{
		
		public void CallMe();
		
		public void CallTwice();
	}
	
	public DialogError(BaseActivity mcontext,CallTwice call) {
		super(mcontext, R.style.dialogloading);
		act = mcontext;
		this.callTwice = call;
		setContentView(R.layout.dlg_net_failure);
		textView = (TextView)findViewById(R.id.text);
		me = (ImageView) findViewById(R.id.me);
		me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callTwice.CallMe();
				dismiss();
			}
		});
		// Unlike the image, a tap on the text runs CallTwice but leaves the dialog open, so it can
		// be tapped again.
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callTwice.CallTwice();
			};
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean result;
		  
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		  {
		    // The back press goes to the activity's own handler and is consumed here, so back
		    // never closes this dialog directly; key-up and other keys take the default path.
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
