/*
 * Dialog for entering a nickname. Save rejects text shorter than 2 characters after trimming with
 * a toast; otherwise it passes the text to Callsave and leaves the dialog open. A TextWatcher cuts
 * input back once it exceeds 12 characters.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;

public class BirthdayNickNameChangeDialog extends Dialog implements
		android.view.View.OnClickListener {

	private ImageView cancle;
	private ImageView save;
	private Callsave saver;
	private BaseActivity context;
	private EditText content;

	public BirthdayNickNameChangeDialog(BaseActivity context, Callsave saver) {
		super(context, R.style.nicknamedg);
		this.context = context;
		this.saver = saver;
		setContentView(R.layout.dlg_sexchange);
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(watcher);
		save = (ImageView) findViewById(R.id.save);
		cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	public interface Callsave {
		public void save(String content);
	}

	@Override
	public void onClick(View v) {
		if (v == cancle) {
			dismiss();
		} else if (v == save) {
			String cont = content.getText().toString().trim();
			// Trimming happens before the check, so " a " counts as length 1 and is rejected.
			if (cont.length() < 2) {
				context.showMeToast("昵称长度不能小于2！");
				return;
			}
			
			saver.save(cont);
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int charMaxNum = 12;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// temp holds the text given before the edit, and afterTextChanged compares its length
			// against charMaxNum.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 获取光标位置
			editStart = content.getSelectionStart();
			editEnd = content.getSelectionEnd();
			if (temp.length() > charMaxNum) {
				// 超出字数，不再输入

				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				content.setText(s);
				content.setSelection(tempSelection);
			}

		}
	};
}
