/*
 * A bottom dialog for picking a sex. A tap on the female or male row sets 2 or 1 and passes it at
 * once, as a string, to CallsaveSex. Cancel closes the dialog. A touch-down hides the soft
 * keyboard, and showToast shows a tip that the handler hides about a second later.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelor.R;

public class SexChangeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	RelativeLayout female;
	RelativeLayout male;
	/**
	 * 3 holds only until the constructor replaces it with the sex passed in. The save case sends
	 * whatever value is current.
	 */
	private int selectedSex = 3;
	private RelativeLayout cancel;

	CallsaveSex saver;
	
	
	private View tips;
	private TextView text;
	private ImageView tipscancle;
	
	/**
	 * Message 1000 shows the tip and queues 2000, and 2000 hides it. This class only ever sends
	 * 2000, from showToast.
	 */
	public Handler hanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1000)
			{
				tips.setVisibility(View.VISIBLE);
				hanlder.sendEmptyMessageDelayed(2000, 1000); 
			}
			else if(msg.what==2000)
			{
				tips.setVisibility(View.GONE);
			}
		}
		
	};

	public SexChangeDialog(Context context,CallsaveSex saver,int sex) {
		super(context, R.style.bottomdlg);
		this.context = context;
		this.saver= saver;
		selectedSex = sex;
		
		setContentView(R.layout.dlg_sexchange2);

		
		female = (RelativeLayout)findViewById(R.id.female);
		 male = (RelativeLayout)findViewById(R.id.male);
		 cancel=(RelativeLayout)findViewById(R.id.cancel);
		 cancel.setOnClickListener(this);
		 
		 tips = findViewById(R.id.tips);
			text = (TextView) findViewById(R.id.text);
			tipscancle = (ImageView)findViewById(R.id.tipscancle);
			tipscancle.setOnClickListener(this);
		
		 female.setOnClickListener(this);
		 male.setOnClickListener(this);
		 
		 getWindow().setWindowAnimations(R.style.AnimBottom);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction()== MotionEvent.ACTION_DOWN){
			// The keyboard is hidden only when a view in this dialog has focus and that view has a
			// window token.
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
				InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			}
		}

		return super.onTouchEvent(event);
	}
	
	/**
	 * When show is true, shows str and hides it about 1 s later; when false, hides the tip at
	 * once.
	 */
	public void showToast(String str,boolean show){
		if(show){
			text.setText(str);
			tips.setVisibility(View.VISIBLE);
			hanlder.sendEmptyMessageDelayed(2000, 1000); 
		}else{
			tips.setVisibility(View.GONE); 
		}
		
	}

	@Override
	public void onClick(View arg0) {
		// Picking a row saves the value but does not close the dialog.
		switch(arg0.getId()){
		case R.id.cancel:
			dismiss();
			break;
		case R.id.tipscancle:
			tips.setVisibility(View.GONE);
			break;
		case R.id.female:
		case R.id.female0:
		case R.id.female1:
			// Female maps to 2 and male to 1, so saveSex gets "2" or "1".
			selectedSex=2;
			saver.saveSex(String.valueOf(selectedSex));
			break;
		case R.id.male:
		case R.id.male0:
		case R.id.male1:
			selectedSex=1;
			saver.saveSex(String.valueOf(selectedSex));
			break;
		case R.id.save:
			saver.saveSex(String.valueOf(selectedSex));
			break;
		}
	}
	
	public interface CallsaveSex{
		public void saveSex(String sex);
	}
}
