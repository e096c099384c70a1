/*
 * A dialog for editing a nickname. It fills the EditText with the current name and opens the
 * keyboard after layout. A TextWatcher runs each edit through TextValidate.StringNickName and caps
 * the text at 15 characters. Save, or a tap on nickname_ll, passes the trimmed text to Callsave
 * only when it has at least two characters; shorter text shows the tip instead. The tip hides
 * itself about a second after showToast through the handler, or at once from its close icon.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.TextValidate;

public class NickNameChangeDialog extends Dialog implements View.OnClickListener {
	private BaseActivity context;
	private Callsave saver;
	private EditText content;
	private ImageView save, cancle;
	
	private ImageView tipscancle;
	
	private View tips;
	private TextView text;
	/**
	 * The handler runs on the looper of the thread that builds the dialog. Message 1000 shows the
	 * tip and queues a 2000, and message 2000 hides it. This class only ever sends 2000, from
	 * showToast.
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
	private View nickname_ll;

	public NickNameChangeDialog(BaseActivity context2,Callsave saver,String str) {
		super(context2,R.style.bottomwhitedlg);
		this.context=context2;
		this.saver = saver;
		setContentView(R.layout.dlg_nicknamechange2);
		

		content = (EditText) findViewById(R.id.content);
		content.setText(str);
		// Puts the caret after the prefilled name, and is skipped when the name is null or empty.
		if(!TextUtils.isEmpty(str)){
			content.setSelection(str.length());
		}

		content.addTextChangedListener(watcher);
		
		save = (ImageView) findViewById(R.id.save);
		cancle=(ImageView)findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		tips = findViewById(R.id.tips);
		text = (TextView) findViewById(R.id.text);
		tipscancle = (ImageView)findViewById(R.id.tipscancle);
		tipscancle.setOnClickListener(this);
		
		save.setOnClickListener(this);
		
		nickname_ll=findViewById(R.id.nickname_ll);
		nickname_ll.setOnClickListener(this);

		findViewById(R.id.clear_img).setOnClickListener(this);
		
		// The posted Runnable runs once content is attached, so the focus request and
		// showSoftInput reach a view that is in the window.
		content.post(new Runnable() {
			
			@Override
			public void run() {
				content.clearFocus();
				content.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
			}
		});
		
		
	}
	
	/**
	 * When show is true, shows str and hides it about 1 s later; every call queues another hide.
	 * When false, hides the tip at once.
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
		if(arg0== cancle){
			hideKeyBoard();
			this.dismiss();
		}else if(arg0==save || arg0 == nickname_ll){
			String cont = content.getText().toString().trim();
			// The check runs on the trimmed text, so "  a " becomes "a", of length 1. That shows
			// the tip, and save is not called.
			if(cont.length()<2)
			{
				showToast("昵称长度不能小于2", true);
			}else{
				hideKeyBoard();
				// Only the keyboard is hidden here. The dialog is not closed, so closing it on
				// success is up to saver.
				saver.save(cont);
			}
		}
		else if(tipscancle==arg0){
			tips.setVisibility(View.GONE);
		}else if(findViewById(R.id.clear_img)==arg0){
			content.setText("");
		}
		
	}
	
	/**
	 * peekDecorView returns null when the window has no decor view yet, and then nothing is
	 * hidden.
	 */
	private void hideKeyBoard(){
		View view = getWindow().peekDecorView();
		if (view != null) {
		    InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    
		    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		// This is the only length cap on the nickname, because no InputFilter is set on content.
		private final int charMaxNum = 15;
		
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
			String str_new = TextValidate.StringNickName(str.toString());
			// setText calls this watcher again with the filtered text, and this stops once
			// filtering changes nothing.
			if(!str.equals(str_new)){//如果对比不一样 返回新的
				content.setText(str_new);
			}
			// For example, typing a 16th char with the caret at 16 deletes the char at index 15. A
			// caret at 0 cuts the text to its first 15 chars.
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
	};
	
	
	
	public interface Callsave{
		public void save(String content);
	}
}
