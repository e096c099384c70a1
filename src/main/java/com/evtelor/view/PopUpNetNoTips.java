/*
 * A dialog that shows the given message with a close icon. A tap outside does not close it, so the
 * icon is the way to close it on screen.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;

public class PopUpNetNoTips extends Dialog implements android.view.View.OnClickListener {
	public TextView text;
	public ImageView cancle;
	private Context context;

	public PopUpNetNoTips(Context context,String txt) {
		super(context,R.style.popuptop);
		this.context=context;
		setContentView(R.layout.dlg_net_no);
		text=(TextView)findViewById(R.id.text);
		text.setText(txt);
		cancle=(ImageView)findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		setCanceledOnTouchOutside(false);

	}
	@Override
	public void onClick(View v) {
		 if(v==cancle){
			 this.dismiss();
		 }
	}

}
