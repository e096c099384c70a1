/*
 * Runs a change-password screen that resets an account password using a phone number, an SMS code
 * and a new password. Three TextWatchers filter and cap the phone, code and password fields as the
 * user types. The SMS button checks the phone number, requests a code and starts a 60-second
 * countdown that a Handler and a self-reposting Runnable drive. The submit button checks all
 * fields and posts the encrypted values. On success it opens LoginActivity for a result and closes
 * itself when that returns code 100. Each field has a type flag: 0 means normal input, and any
 * other value means the field is showing an error message as its text.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.common.TextValidate;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class PasswordSetActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key, read here and also passed to LoginActivity to say why it was opened: 4
	 * from the edit button, 2 after a successful change.
	 */
	public static final String STARTTYPE = "starttype";
	public EditText inputusername, inputvalidatecode, inputpassword;
	public TextView validatetips;
	private String successnumber;
	public String inputName, inputPassword, code;
	/**
	 * Seconds left in the SMS countdown; handleMessage decrements it and resets it to 60 when the
	 * countdown ends.
	 */
	private int time = 60;
	private int starttype;
	private ImageView passclear;
	/**
	 * Field state flags set by the setInput* methods: 0 is normal and 1 is an error message shown
	 * in the field; validation and click handling read them.
	 */
	private int inputusernametype, inputvalidatecodetype, inputpasswordtype;
	/**
	 * Fallback texts; each server reply overwrites them with msgCondition.
	 */
	private String message = "验证码获取失败，请重试",
			changemessage = "修改密码失败，请重试";
	/**
	 * Server result codes parsed from the SMS and change replies; 1 means success.
	 */
	private int msg, changemsg;

	/**
	 * Cleared while setInputpassword writes an error message, so the password watcher skips
	 * filtering and toggling for that setText.
	 */
	private boolean ifpwdchange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		findViewById(R.id.changepassword).setOnClickListener(this);
		findViewById(R.id.edit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// A username extra pre-fills the phone field and moves focus to the code field; without it
		// the phone field gets focus.
		inputName = getIntent().getStringExtra("username");
		starttype = getIntent().getIntExtra(STARTTYPE, -1);
		passclear = (ImageView) findViewById(R.id.passclear);
		passclear.setOnClickListener(this);
		inputvalidatecode = (EditText) findViewById(R.id.smsnumber);
		inputpassword = (EditText) findViewById(R.id.passnumber);
		inputusername = (EditText) findViewById(R.id.phonenumber);
		inputusername.setOnClickListener(this);
		inputusername.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private final int charMaxNum = 11;
			private int editStart, editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = inputusername.getSelectionStart();
				editEnd = inputusername.getSelectionEnd();
				// If the text before the edit differs from its StringNum-filtered form, the field
				// is rewritten with the filtered current text in normal style, and the cursor
				// moves to the end.
				String edit = temp.toString();
				String filtered = TextValidate.StringNum(edit.toString());
				if (!edit.equals(filtered)) {
					filtered = TextValidate.StringNum(s.toString());
					setInputusername(filtered, 0);
					inputusername.setSelection(filtered.length());

				}

				// Over 11 characters, the character just before the cursor is removed (editStart-1
				// to editEnd). Example: typing a 12th digit with the cursor at 12 deletes index
				// 11, so the text is back to 11.
				if (temp.length() > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					setInputusername(s.toString(), 0);
					inputusername.setSelection(tempSelection);
				}

			}
		});
		if (!TextUtils.isEmpty(inputName)) {
			inputusername.setText(inputName);
			inputvalidatecode.requestFocus();
		} else {
			inputusername.requestFocus();
		}
		inputpassword.setOnClickListener(this);
		inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		inputpassword.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private final int charMaxNum = 20;
			private int editStart, editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The same filter-then-cap steps as the phone field, using StringPW and a
				// 20-character limit.
				if (ifpwdchange) {
					L.e("inputpasswordafterTextChanged");
					editStart = inputpassword.getSelectionStart();
					editEnd = inputpassword.getSelectionEnd();
					String edit = temp.toString();
					String filtered = TextValidate.StringPW(edit.toString());
					if (!edit.equals(filtered)) {
						filtered = TextValidate.StringPW(s.toString());
						setInputpassword(filtered, 0);
						inputpassword.setSelection(filtered.length());
					}
					if (temp.length() > charMaxNum) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						setInputpassword(s.toString(), 0);
						inputpassword.setSelection(tempSelection);
					}

					// Whenever text remains, the visibility toggle is shown and the input type is
					// re-applied from its selected state, because setText and setInputType calls
					// above can reset how the text displays.
					if (!TextUtils.isEmpty(filtered) && filtered.length() > 0) {
						passclear.setVisibility(View.VISIBLE);
						if (passclear.isSelected()) {
							inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
						} else {
							inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				}
			}
		});
		inputvalidatecode.setOnClickListener(this);
		inputvalidatecode.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			// Verification codes are digits only (StringNum) and at most 6 characters; extra input
			// is trimmed as in the phone field.
			private final int charMaxNum = 6;
			private int editStart, editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				L.e("afterTextChanged=" + inputvalidatecodetype);
				editStart = inputvalidatecode.getSelectionStart();
				editEnd = inputvalidatecode.getSelectionEnd();
				String edit = temp.toString();
				String filtered = TextValidate.StringNum(edit.toString());
				if (!edit.equals(filtered)) {
					filtered = TextValidate.StringNum(s.toString());
					setInputvalidatecode(filtered, 0);
					inputvalidatecode.setSelection(filtered.length());
				}
				if (temp.length() > charMaxNum) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					setInputvalidatecode(s.toString(), 0);
					inputvalidatecode.setSelection(tempSelection);
				}

			}
		});
		// Touching a field clears its hint; returning false lets normal focus and click handling
		// continue.
		inputusername.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setHint(null);
				return false;
			}
		});
		inputvalidatecode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setHint(null);
				return false;
			}
		});

		inputpassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setHint(null);
				return false;
			}
		});

		validatetips = (TextView) findViewById(R.id.sms);
		validatetips.setOnClickListener(this);
		inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Type 0 gives the enabled look of the SMS button; any other type gives the waiting or
	 * disabled look used during a request or countdown.
	 */
	public void setValidatetips(String result, int type) {
		validatetips.setText(result);
		if (type == 0) {
			validatetips.setBackgroundResource(R.drawable.bg_shape_register);
			validatetips.setTextColor(getResources().getColor(
					R.color.validatecorlor1));
		} else {
			validatetips.setBackgroundResource(R.drawable.bg_shape_register3);
			validatetips.setTextColor(getResources().getColor(
					R.color.validatecorlor2));
		}
	}

	/**
	 * Writes text into the phone field and records the type. Type 0 uses the normal icon and
	 * colour. Any other type uses the error icon and colour, so the text reads as an error.
	 */
	public void setInputusername(String result, int type) {

		inputusernametype = type;
		inputusername.setText(result);
		if (type == 0) {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_verification_code_1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputusername.setCompoundDrawables(nav_up, null, null, null);
			inputusername.setTextColor(getResources().getColor(
					R.color.register_text1));

		} else {

			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_verification_code4);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputusername.setCompoundDrawables(nav_up, null, null, null);
			inputusername.setTextColor(getResources().getColor(
					R.color.register_text2));
		}
	}

	/**
	 * Like setInputusername, but for the password field. An error message is written with
	 * ifpwdchange off so the watcher leaves it alone, and the field is then made plain visible
	 * text so the message can be read.
	 */
	public void setInputpassword(String result, int type) {

		inputpasswordtype = type;
		inputpassword.setText(result);
		if (type == 0) {
			inputpassword.setText(result);
			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_password_1);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputpassword.setCompoundDrawables(nav_up, null, null, null);
			inputpassword.setTextColor(getResources().getColor(
					R.color.register_text1));
			L.e("setInputpassword=3type=" + type);
			applyPasswordInputMode(inputpassword, 0);
			L.e("setInputpassword=4type=" + type);

		} else {

			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_password_2);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputpassword.setCompoundDrawables(nav_up, null, null, null);
			inputpassword.setTextColor(getResources().getColor(
					R.color.register_text2));

			L.e("setInputpassword=3type=" + type);

			ifpwdchange = false;
			inputpassword.setText(result);

			applyPasswordInputMode(inputpassword, 1);

			ifpwdchange = true;
			L.e("setInputpassword=4type=" + type);
		}
	}

	/**
	 * Sets the code field's text, icon and colour for normal (0) or error (other) state and
	 * records the type.
	 */
	public void setInputvalidatecode(String result, int type) {

		inputvalidatecodetype = type;

		if (type == 0) {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_verification_code);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputvalidatecode.setCompoundDrawables(nav_up, null, null, null);
			inputvalidatecode.setTextColor(getResources().getColor(
					R.color.register_text1));
			inputvalidatecode.setText(result);
		} else {
			Drawable nav_up = getResources().getDrawable(
					R.drawable.icon_verification_code_3);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
			inputvalidatecode.setCompoundDrawables(nav_up, null, null, null);
			inputvalidatecode.setTextColor(getResources().getColor(
					R.color.register_text2));
			inputvalidatecode.setText(result);

		}
	}

	public void back() {

		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key on key-down finishes the screen directly and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 切换密码框的显示方式和清除按钮的可见性
	public void applyPasswordInputMode(EditText ed, int type) {
		// For a nonzero type the toggle is hidden and the text shown in plain form, for error
		// messages; type 0 shows the toggle and follows its selected state. The cursor is moved to
		// the end in both cases.
		if (type != 0) {
			Editable etable = inputpassword.getText();
			Selection.setSelection(etable, etable.length());
			passclear.setVisibility(View.INVISIBLE);
			inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
		} else {
			Editable etable = inputpassword.getText();
			Selection.setSelection(etable, etable.length());
			passclear.setVisibility(View.VISIBLE);
			if (passclear.isSelected()) {
				inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
			} else {
				inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	protected void onDestroy() {
		// A null token removes every pending runnable and message, so the countdown cannot tick
		// after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	// 跳转登陆界面
	public void gotoLogin(int type) {
		// successnumber is only set after an SMS request succeeds, so before that the phonenumber
		// extra is null.
		Intent logintent = new Intent();
		logintent.setClass(this, LoginActivity.class);
		logintent.putExtra("phonenumber", successnumber);
		logintent.putExtra(STARTTYPE, type);
		startActivityForResult(logintent, 1000);
	}

	// 登陆界面返回结果码100时关闭本界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1000 matches gotoLogin; only result code 100 closes this screen as well.
		if (requestCode == 1000 && resultCode == 100) {

			finish();

		} else {

			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			back();

			break;
		// 跳转登陆界面
		case R.id.edit:

			if (!CommonUtils.isFastDoubleClick()) {
				gotoLogin(4);
			}

			break;
		// 验证码按钮
		case R.id.sms:
			if (!CommonUtils.isFastDoubleClick()) {
				validateChange();
			}
			break;
		// 密码可见不可见
		case R.id.passclear:
			// Selected means the password is shown in plain text. The text is set again and the
			// cursor moved to the end, because changing the input type can reset the view.
			if (passclear.isSelected()) {
				L.e("passclear.isSelected()=true");
				passclear.setSelected(false);
				inputpassword.setText(inputpassword.getText().toString());
				inputpassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				inputpassword.setSelection(inputpassword.length());
			} else {
				L.e("passclear.isSelected()=false");
				inputpassword.setText(inputpassword.getText().toString());
				passclear.setSelected(true);
				inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				inputpassword.setSelection(inputpassword.length());

			}
			break;
		// 提交信息
		case R.id.changepassword:

			if (!CommonUtils.isFastDoubleClick()) {
				requestChangePassword();
			}
			break;
		case R.id.phonenumber:

			// Tapping the field clears it when it is empty or shows an error message, so the user
			// starts fresh; otherwise the cursor moves to the end of the trimmed text.
			if ((inputusernametype == 0 && TextUtils
					.isEmpty(inputusername.getText().toString().trim()))
					|| inputusernametype != 0) {
				inputusername.setText("");
				inputusername.setHint("");
			} else {
				inputusername.setSelection(inputusername.getText().toString()
						.trim().length());
			}
			break;

		case R.id.smsnumber:
			if ((inputvalidatecodetype == 0 && TextUtils
					.isEmpty(inputvalidatecode.getText().toString().trim()))
					|| inputvalidatecodetype != 0) {
				inputvalidatecode.setText("");
				inputvalidatecode.setHint("");
			} else {
				inputvalidatecode.setSelection(inputvalidatecode.getText()
						.toString().trim().length());
			}
			break;

		case R.id.passnumber:
			if ((inputpasswordtype == 0 && TextUtils.isEmpty(inputpassword
					.getText().toString().trim()))
					|| inputpasswordtype != 0) {
				inputpassword.setText("");
				inputpassword.setHint("");
			} else {
				inputpassword.setSelection(inputpassword.getText().toString()
						.trim().length());
			}
			break;
		default:
			break;
		}
	}

	// 验证码按钮的倒计时，每秒更新一次
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Each 10000 message is one second. Starting from 60, the button shows 59 down to 0;
			// the tick that reaches -1 stops the runnable, resets time to 60 and enables "resend",
			// for 61 ticks in all.
			if (msg.what == 10000) {

				time--;
				if (time <= -1) {
					handler.removeCallbacks(runnable);
					time = 60;
					setValidatetips("重新发送", 0);
					validatetips.setEnabled(true);
				} else {
					setValidatetips(time + "秒", 1);
				}

			}

		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// Posts itself again before signalling, so it keeps firing every second until
			// handleMessage removes it.
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(10000);

		}
	};

	private void validateChange() {

		if (validateUserName()) {
			// The button is disabled while the code is requested; getSMSVal or its callbacks
			// enable it again on failure.
			validatetips.setEnabled(false);
			setValidatetips("获取中", 1);
			getSMSVal();
		}

	}

	private void startValidate() {
		validatetips.setEnabled(false);
		setValidatetips("60秒", 1);
		time = 60;
		handler.postDelayed(runnable, 1000);

	}

	/**
	 * Only runs the checks when the field is in normal state; while it shows an error it just
	 * takes focus and returns false. The checks, in order, are: not empty, first digit 1, at least
	 * 11 digits, then TextValidate.isMobileNO. Each failure writes its message into the field.
	 */
	private boolean validateUserName() {
		boolean uservalidate = false;

		if (inputusernametype == 0) {
			inputName = inputusername.getText().toString().trim();

			if (TextUtils.isEmpty(inputName)) {
				setInputusername("请输入手机号！", 1);
				inputusername.requestFocus();
			} else if (inputName.indexOf("1") != 0) {
				setInputusername("手机号码首位为1", 1);
				inputusername.requestFocus();
			} else if (inputName.length() < 11) {
				setInputusername("请输入11位手机号码", 1);
				inputusername.requestFocus();
			} else if (!TextValidate.isMobileNO(inputName)) {
				setInputusername("请输入正确号码", 1);
				inputusername.requestFocus();
			} else {
				uservalidate = true;
			}
		} else {
			inputusername.requestFocus();
		}
		return uservalidate;
	}

	private void getSMSVal() {

		// Without a network, nothing is sent and the button is enabled again as "resend".
		if (!netIf()) {
			validatetips.setEnabled(true);
			setValidatetips("重新发送", 1);
		} else {

			StringBuilder params = new StringBuilder();
			// The username value is empty and the phone number goes in requsername, with
			// type=update.
			params.append("&username=").append("").append("&type=")
					.append("update").append("&requsername=").append(inputName);
			L.i("获取验证码请求内容=" + params);
			String url = OkHttpUtils.getActionGetWithNullUserName(
					PasswordSetActivity.this, "cms/clientI!getReqSms.do",
					params.toString());
			L.i("获取验证码=" + url);
			OkHttpUtils.get().url(url).build()
					.execute(new Callback<Object>() {

						@Override
						public Object parseNetworkResponse(Response response,
								int id) throws Exception {
							// The reply's data field is decrypted to JSON; msg (default -1) and
							// msgCondition are stored in fields for onResponse. An empty body
							// leaves the previous msg and message.
							String rs = response.body().string();
							if (!TextUtils.isEmpty(rs)) {
								JSONObject res = new JSONObject(rs);

								String json = EncryptUtils.getInstance()
										.decryptUrlParam2(
												res.getString("data"));
								L.i("获取短信验证码：" + json);
								JSONObject jb = new JSONObject(json);
								msg = jb.optInt("msg", -1);
								message = jb.optString("msgCondition");
							}
							return null;
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							showMeToast("获取验证码失败，请重新获取");
							validatetips.setEnabled(true);
							validatetips.setText("重新发送");
						}

						@Override
						public void onResponse(Object response, int id) {
							// msg of 1 records the number for the login screen and starts the
							// countdown; any other value shows the server text and enables
							// resending.
							if (msg == 1) {
								successnumber = inputName;
								startValidate();
							} else {
								showMeToast(message);
								validatetips.setEnabled(true);
								validatetips.setText("重新发送");
							}
						}
					});

		}

	}

	/**
	 * Order matters. The phone check runs first. The password and code fields must both be in
	 * normal state. The code must be non-empty digits. The password must be 6 to 20 characters of
	 * letters and digits, and neither TextValidate.isDigit nor isAlpha may accept it. Example:
	 * "abc123" passes, while "abcdef" fails the last check.
	 */
	private boolean validate() {
		boolean validatesuccess = false;
		if (!validateUserName()) {
			return validatesuccess;
		}
		if (inputpasswordtype == 0) {
			inputPassword = inputpassword.getText().toString().trim();
		} else {
			inputpassword.requestFocus();
			return validatesuccess;
		}
		if (inputvalidatecodetype == 0) {
			code = inputvalidatecode.getText().toString().trim();

			L.e("code.length=" + code.length());

			if (TextUtils.isEmpty(code)) {
				setInputvalidatecode("请输入验证码", 1);
				inputvalidatecode.requestFocus();
			} else if (!code.matches("[0-9]*")) {
				setInputvalidatecode("验证码输入不正确", 1);
				inputvalidatecode.requestFocus();
			} else if (inputPassword.length() < 6
					|| inputPassword.length() > 20) {
				setInputpassword("请输入6－20位数字和字母", 1);
				inputpassword.requestFocus();
			} else if (!inputPassword.matches("[0-9A-Za-z]*")) {

				setInputpassword("请输入6－20位数字和字母", 1);
				inputpassword.requestFocus();
			} else if (TextValidate.isDigit(inputPassword)
					|| TextValidate.isAlpha(inputPassword)) {
				setInputpassword("请输入6-20位数字和字母", 1);
				inputpassword.requestFocus();
			} else {
				validatesuccess = true;
			}
		} else {
			inputvalidatecode.requestFocus();
		}
		return validatesuccess;
	}

	private void requestChangePassword() {
		// When netIf() is false, nothing is sent and no message is shown here.
		if (!netIf()) {
			return;
		} else if (validate()) {

			// Every parameter is encrypted with encryptUrlParam1. The same phone number is sent as
			// both username and requsername.
			OkHttpUtils
					.post()
					.url(OkHttpUtils.getActionPost(this,
							"cms/clientI!getDoUser.do"))
					.addParams(
							"username",
							EncryptUtils.getInstance().encryptUrlParam1(
									inputName))
					.addParams(
							"password",
							EncryptUtils.getInstance().encryptUrlParam1(
									inputPassword))
					.addParams("type",
							EncryptUtils.getInstance().encryptUrlParam1("update"))
					.addParams("code",
							EncryptUtils.getInstance().encryptUrlParam1(code))
					.addParams(
							"requsername",
							EncryptUtils.getInstance().encryptUrlParam1(
									inputName)).build()
					.execute(new Callback<Object>() {

						@Override
						public Object parseNetworkResponse(Response response,
								int id) throws Exception {
							String rs = response.body().string();
							if (!TextUtils.isEmpty(rs)) {
								JSONObject res = new JSONObject(rs);

								String json = EncryptUtils.getInstance()
										.decryptUrlParam2(
												res.getString("data"));
								L.i("注册返回信息=" + json);
								JSONObject jb = new JSONObject(json);
								changemsg = jb.optInt("msg", -1);
								// The phone number is saved as the stored username whenever a
								// non-empty reply arrives, whatever msg holds.
								MyApplication.setValue(
										PasswordSetActivity.this, "username",
										inputName);
								changemessage = jb.optString("msgCondition");
							}
							return null;
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							Toast.makeText(PasswordSetActivity.this,
									"网络异常，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onResponse(Object response, int id) {
							// changemsg and changemessage are set in parseNetworkResponse; an
							// empty body leaves the previous values.
							if (changemsg == 1) {
								Toast.makeText(PasswordSetActivity.this,
										"密码修改成功!", Toast.LENGTH_LONG).show();
								gotoLogin(2);
							} else if (changemessage != null
									&& changemessage.contains("验证")) {

								setInputvalidatecode(changemessage, 1);

							} else if (changemessage != null
									&& changemessage.contains("密码")) {

								setInputpassword(changemessage, 1);

							} else {

								if (changemessage != null
										&& !TextUtils.isEmpty(changemessage)) {

									Toast.makeText(PasswordSetActivity.this,
											changemessage,
											Toast.LENGTH_SHORT).show();
								}

							}
						}
					});
		}
	}

}
