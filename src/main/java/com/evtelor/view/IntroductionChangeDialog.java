/*
 * A bottom dialog for editing a personal signature. The constructor inflates the layout, pre-fills
 * the text with the cursor at the end, attaches the watcher, wires the clicks and posts a focus
 * request that forces the keyboard open. The watcher replaces text that
 * TextValidate.StringFilterComment changes and cuts input longer than 30 characters. Saving
 * non-empty trimmed text hides the keyboard and hands it to Callsave without closing the dialog.
 * Empty text shows a tip, which hanlder hides a second later through message 2000.
 */
package com.evtelor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.TextValidate;

/**
 * 用户个性签名对话框
 */
public class IntroductionChangeDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Message 1000 shows the tip and schedules 2000 one second later; 2000 hides it. showToast
	 * sends 2000 directly.
	 */
	public Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				tips.setVisibility(View.VISIBLE);
				hanlder.sendEmptyMessageDelayed(2000, 1000);
			} else if (msg.what == 2000) {
				tips.setVisibility(View.GONE);
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {

        // 记录输入的字数的变化
        private int editStart;
        private int editEnd;
        private CharSequence temp;

        private final int charMaxNum = 30;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // The sequence seen before the change is kept here so afterTextChanged can read it.
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read before any setText call below, because setText moves the
            // cursor.
            editStart = content.getSelectionStart();
            editEnd = content.getSelectionEnd();
            String str = temp.toString();
            String value = TextValidate.StringFilterComment(str.toString());
            // Text is replaced only when the filter changed something.
            if (!str.equals(value)) {
            	content.setText(value);
            }
            // Over 30 characters, with the cursor past 0, the range from one before the cursor to
            // the selection end is deleted; for example, a cursor at 31 removes index 30. With the
            // cursor at 0, the first 30 characters are kept and the cursor goes to the end.
            if (temp.length() > charMaxNum) {

                int num = editStart;
                if (num > 0) {
                    s.delete(num - 1, editEnd);
                    int tempSelection = editStart;
                    content.setText(s);
                    content.setSelection(tempSelection);
                } else {
                    String value1 = temp.toString().substring(0, charMaxNum);
                	content.setText(value1);
                	content.setSelection(value1.length());
                }

            }
        }
    };

	/**
	 * Receives the trimmed text, only when it is non-empty.
	 */
	public interface Callsave {
		public void saveIntroduction(String introduction);
	}

	private EditText content;
	private ImageView save;
	private ImageView cancle;
	private BaseActivity context;
	private Callsave saver;
	private View tips;
	private TextView text;
	private ImageView tipscancle;
	private View nickname_ll;

	public IntroductionChangeDialog(BaseActivity context, Callsave saver,
			String first) {
		super(context, R.style.bottomdlg);
		this.context = context;
		this.saver = saver;
		setContentView(R.layout.dlg_introductionchange);
		content = (EditText) findViewById(R.id.content);
		content.setText(first);
		// TextUtils.isEmpty covers both null and empty, so setSelection runs only when there is
		// text to move past.
		if(!TextUtils.isEmpty(first))
			content.setSelection(first.length());
		content.addTextChangedListener(watcher);
		save = (ImageView) findViewById(R.id.save);
		cancle = (ImageView) findViewById(R.id.cancle);
		cancle.setOnClickListener(this);
		tips = findViewById(R.id.tips);
		text = (TextView) findViewById(R.id.text);
		tipscancle = (ImageView) findViewById(R.id.tipscancle);
		tipscancle.setOnClickListener(this);
		save.setOnClickListener(this);
		nickname_ll = findViewById(R.id.nickname_ll);
		nickname_ll.setOnClickListener(this);
		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.AnimBottom);
		// Posted so it runs once the view is attached.
		content.post(new Runnable() {
			public void run() {
				content.clearFocus();
				content.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(content, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);		//设置键盘弹出时屏幕不会自动压缩整个屏幕，而是将dialog挤满黑色背景的上面
	}

	/**
	 * 此方法用于显示提示，当参数为true时显示，否则隐藏
	 */
	public void showToast(String tips, boolean flag) {
		// true sets the message, shows the tip and hides it after 1 s; false hides it at once.
		if (flag) {
			text.setText(tips);
			this.tips.setVisibility(View.VISIBLE);
			hanlder.sendEmptyMessageDelayed(2000, 1000);
		} else {
			this.tips.setVisibility(View.GONE);
		}
	}

	private TextView save_tv;

	/**
	 * nickname_ll is also routed here but matches no branch, so clicking it does nothing.
	 */
	public void onClick(View v) {
		if (v == cancle) {
			hideKeyBoard();
			this.dismiss();
		} else if (v == save || v == save_tv) {
			String cont = content.getText().toString().trim();

			// Trimming first means whitespace-only input counts as empty.
			if (cont.length() == 0) {
				showToast("请输入个性签名", true);
			} else {
				hideKeyBoard();
				// The dialog stays open after saving; the Callsave implementation decides whether
				// to dismiss it.
				saver.saveIntroduction(cont);
			}
		} else if (tipscancle == v) {
			tips.setVisibility(View.GONE);
		}
	}

	private void hideKeyBoard() {
		// peekDecorView returns null before the window has a decor view, and in that case no hide
		// request is made.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
