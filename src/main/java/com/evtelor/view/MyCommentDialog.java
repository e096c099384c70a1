/*
 * A bottom dialog for writing a comment. An InputFilter and a TextWatcher hold the EditText to the
 * length passed in, and every edit goes through TextValidate.StringFilterComment. The keyboard is
 * asked to show when the window opens. Cancel closes the dialog, and send passes the trimmed text
 * to the ComentSend callback.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.common.TextValidate;

public class MyCommentDialog extends Dialog implements android.view.View.OnClickListener{

	public Context context;
	public ComentSend sender;
	public EditText content;
	public View send,cancle;
	public int length = 255;
	public MyCommentDialog(Context context,ComentSend sender,int length) {
		super(context, R.style.bottomdlg);
		this.context = context;
		this.sender = sender;
		setContentView(R.layout.dlg_comment2);
		content = (EditText)findViewById(R.id.content);
		this.length=length;
		// The LengthFilter cuts each edit down to length characters before the watcher below sees
		// the text.
		InputFilter[] filters = {new InputFilter.LengthFilter(this.length)};
		content.setFilters(filters);
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			// Read once, when the watcher is created, from the length the constructor has just
			// set.
			private final int charMaxNum = MyCommentDialog.this.length;


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = content.getSelectionStart();
				editEnd = content.getSelectionEnd();
				String str = temp.toString();
				String str_new = TextValidate.StringFilterComment(str.toString());
				// setText calls this watcher again with the filtered text, and the recursion ends
				// once filtering changes nothing.
				if(!str.equals(str_new)){//如果对比不一样 返回新的
					content.setText(str_new);
				}
				// When the text is too long, the char before the caret is deleted: from
				// editStart-1 to editEnd, which includes any selection. With the caret at 0, the
				// text is cut to its first charMaxNum chars, e.g. 255.
				if (temp.length() > charMaxNum) {
					if (editStart > 0) {
						s.delete(editStart - 1,editEnd);
						int tempSelection = editStart;
						content.setText(s);
						content.setSelection(tempSelection);
					}else{
						String ss = temp.toString().substring(0,charMaxNum);
						content.setText(ss);
						content.setSelection(ss.length());
					}
				}
			}
		});
		if(MyApplication.wordNumber == 0){
		}
		send = findViewById(R.id.send);
		cancle = findViewById(R.id.cancle);
		content.requestFocus();
		content.setFocusable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		send.setOnClickListener(this);
		cancle.setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.AnimBottom);
	}

	@Override
	public void onClick(View arg0) {
		if(arg0==cancle)
		{
			dismiss();
		}
		if(arg0==send){
			String str = content.getText().toString().trim();
			String newstr = new String();
			
			// The dialog is not closed here, so it stays open after sending.
			sender.sendCommant(str);
		}
	}

	
	 
	public interface ComentSend{
		public void sendCommant(String content);
	}
}
