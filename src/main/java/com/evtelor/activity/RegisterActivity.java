/*
 * Runs a phone-number sign-up screen with three filtered input fields (phone, SMS code, password),
 * a get-code button that turns into a countdown, and a register button that posts the form. Each
 * field also serves as its own error display: the setInput* methods write either user text (type
 * 0) or a message (type 1), and the matching *type field tells onClick to clear a message on tap
 * and tells the validate methods to stop at that field. Both network calls store the server's
 * reply in fields inside parseNetworkResponse and act on those fields in onResponse. The countdown
 * is a Runnable that reposts itself every second and sends message 10000 to the Handler, and
 * onDestroy removes both. After registering, or from the login link, it opens LoginActivity for a
 * result and closes itself when that returns 100.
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
import android.util.Log;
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
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 注册用户
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; onCreate reads it into starttype, with -1 when the extra is absent.
     */
    public static final String STARTTYPE = "starttype";
    private TextView register;
    private View goonplay;
    private TextView logintext;
    /**
     * Result code from the SMS-code reply, stored by parseNetworkResponse and read by onResponse,
     * where 1 starts the countdown; an empty body leaves the previous value in place.
     */
    private int msg;
    private ImageView choose;
    private TextView userprotocol;//用户协议文本
    /**
     * Result code from the register reply; 1 means success in onResponse and any other value
     * routes registermessage to a field or a toast.
     */
    private int registermsg;
    private ImageView hide;
    private ImageView passclear;
    public EditText inputusername, inputpassword, inputvalidatecode;
    public TextView validatetips;
    /**
     * Phone number handed to LoginActivity; set only when the SMS reply says the number is already
     * registered, so it can still be null when gotoLogin runs.
     */
    private String successnumber;
    /**
     * Seconds left on the SMS countdown; startValidate and the end of the countdown both set it
     * back to 60.
     */
    private int time = 60;

    public String inputName;
    public String inputPassword;
    public String code;

    /**
     * Default toast text for a failed SMS request, replaced by the server's msgCondition whenever
     * a reply body is parsed.
     */
    private String message = "验证码获取失败，请重试";
    private String registermessage = "注册失败，请重试";
    /**
     * State of the agreement toggle, starting as agreed; while false, validate greys the register
     * button and fails without showing a message.
     */
    private boolean ifchoose = true;
    /**
     * Each holds 0 while its field shows user input and 1 while it shows an error message written
     * by the matching setInput* method.
     */
    private int inputusernametype, inputpasswordtype, inputvalidatecodetype;
    private int starttype;
    /**
     * Gate for the password watcher; setInputpassword clears it while writing an error message so
     * the message is not filtered.
     */
    private boolean ifpwdchange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regester);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(this);
        findViewById(R.id.edit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        userprotocol = (TextView) findViewById(R.id.userprotocol);
        userprotocol.setOnClickListener(this);
        choose = (ImageView) findViewById(R.id.choose);
        choose.setOnClickListener(this);
        starttype = getIntent().getIntExtra(STARTTYPE, -1);
        goonplay = findViewById(R.id.goonplay);
        hide = (ImageView) findViewById(R.id.hide);
        hide.setOnClickListener(this);
        logintext = (TextView) findViewById(R.id.logintext);
        logintext.setOnClickListener(this);
        // validate clears this selected state first and sets it again only when the whole form
        // passes.
        logintext.setSelected(true);
        passclear = (ImageView) findViewById(R.id.passclear);
        passclear.setOnClickListener(this);

        inputpassword = (EditText) findViewById(R.id.passnumber);
        inputusername = (EditText) findViewById(R.id.phonenumber);
        inputvalidatecode = (EditText) findViewById(R.id.smsnumber);
        inputusername.setOnClickListener(this);


        // Keeps the phone field to digits via TextValidate.StringNum and to at most 11 characters.
        inputusername.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private final int charMaxNum = 11;
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 这里没有使用
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                editStart = inputusername.getSelectionStart();
                editEnd = inputusername.getSelectionEnd();


                // temp is the text before the change: the field's own text while typing, or a
                // message that a tap clears. When it needs filtering, the current text is filtered
                // and written back.
                String editable = temp.toString();
                String str = TextValidate.StringNum(editable.toString());
                if (!editable.equals(str)) {
                    str = TextValidate.StringNum(s.toString());
                    setInputusername(str, 0);
                    inputusername.setSelection(str.length());//设置光标在最后
                }
                // Over the cap, the character just before the cursor is removed, so a 12th digit
                // typed at the end of an 11-digit number is dropped.
                if (temp.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    setInputusername(s.toString(), 0);
                    inputusername.setSelection(tempSelection);
                }
            }


        });

        inputpassword.setOnClickListener(this);
        inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Filters the password with TextValidate.StringPW, caps it at 20 characters and shows the
        // show/hide toggle once there is text.
        inputpassword.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private final int charMaxNum = 20;
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 这里没有使用
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped while setInputpassword writes an error message, which would otherwise be
                // filtered like typed input.
                if (ifpwdchange) {
                    L.e("inputpasswordafterTextChanged");
                    /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                    editStart = inputpassword.getSelectionStart();
                    editEnd = inputpassword.getSelectionEnd();


                    String editable = temp.toString();
                    String str = TextValidate.StringPW(editable.toString());
                    if (!editable.equals(str)) {
                        str = TextValidate.StringPW(s.toString());
                        setInputpassword(str, 0);
                        inputpassword.setSelection(str.length());//设置光标在最后
                    }
                    if (temp.length() > charMaxNum) {
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        setInputpassword(s.toString(), 0);
                        inputpassword.setSelection(tempSelection);
                    }
                    // The toggle's selected state picks the input type: selected shows the
                    // characters, unselected masks them.
                    String inputPassword = str;
                    if (!TextUtils.isEmpty(inputPassword) && inputPassword.length() > 0) {
                        passclear.setVisibility(View.VISIBLE);
                        if (passclear.isSelected()) {
                            inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                        } else {
                            inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                }
            }


        });

        inputvalidatecode.setOnClickListener(this);
        // Keeps the SMS code field to digits and to at most 6 characters, using the same
        // filter-then-cap steps as the phone field.
        inputvalidatecode.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private final int charMaxNum = 6;
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 这里没有使用

            }

            @Override
            public void afterTextChanged(Editable s) {
                L.e("afterTextChanged=" + inputvalidatecodetype);
                /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
                editStart = inputvalidatecode.getSelectionStart();
                editEnd = inputvalidatecode.getSelectionEnd();


                String editable = temp.toString();
                String str = TextValidate.StringNum(editable.toString());
                if (!editable.equals(str)) {
                    str = TextValidate.StringNum(s.toString());
                    setInputvalidatecode(str, 0);
                    inputvalidatecode.setSelection(str.length());//设置光标在最后

                }
                if (temp.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    setInputvalidatecode(s.toString(), 0);
                    inputvalidatecode.setSelection(tempSelection);
                }
            }

            ;


        });


        // Tapping a field drops its hint; returning false lets the normal touch handling (focus,
        // cursor, click) go on.
        inputusername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText edit = (EditText) view;
                edit.setHint(null);
                return false;
            }
        });

        inputvalidatecode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText edit = (EditText) view;
                edit.setHint(null);
                return false;
            }
        });
        inputpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                EditText edit = (EditText) view;
                edit.setHint(null);
                return false;
            }
        });

        // The get-code button; setValidatetips sets its label and style, and it is disabled while
        // a request or countdown runs.
        validatetips = (TextView) findViewById(R.id.sms);
        validatetips.setOnClickListener(this);
        inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    }

    public void setValidatetips(String text, int type) {
        validatetips.setText(text);
        // type 0 gives the idle style; any other value gives the busy or countdown style.
        if (type == 0) {
            validatetips.setBackgroundResource(R.drawable.bg_shape_register);
            validatetips.setTextColor(getResources().getColor(R.color.validatecorlor1));
        } else {
            validatetips.setBackgroundResource(R.drawable.bg_shape_register3);
            validatetips.setTextColor(getResources().getColor(R.color.validatecorlor2));
        }


    }

    /**
     * Writes text into the phone field and records the mode first, so onClick and validateUserName
     * can tell input from a message; type 1 also swaps in the error icon and colour.
     */
    public void setInputusername(String text, int type) {
        inputusernametype = type;
        inputusername.setText(text);
        if (type == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_verification_code_1);//通过getResources().getDrawable(R.drawable.icon)获得;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界大小，一定要设置，否则图片不会显示
            inputusername.setCompoundDrawables(drawable, null, null, null);//第一个0左，第2个为顶部
            inputusername.setTextColor(getResources().getColor(R.color.register_text1));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_verification_code4);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            inputusername.setCompoundDrawables(drawable, null, null, null);
            inputusername.setTextColor(getResources().getColor(R.color.register_text2));
        }

    }

    /**
     * Type 0 writes the text while the watcher is active and puts the field back into normal
     * masking; type 1 turns the watcher off, writes the message, then makes it readable through
     * applyPasswordInputMode.
     */
    public void setInputpassword(String text, int type) {
        inputpasswordtype = type;
        if (type == 0) {
            inputpassword.setText(text);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_password_1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            inputpassword.setCompoundDrawables(drawable, null, null, null);
            inputpassword.setTextColor(getResources().getColor(R.color.register_text1));
            applyPasswordInputMode(inputpassword, 0);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_password_2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            inputpassword.setCompoundDrawables(drawable, null, null, null);
            inputpassword.setTextColor(getResources().getColor(R.color.register_text2));
            L.e("setInputpassword=3" + text + "type=" + type);
            // Turned off only around setText and re-enabled right after, so later typing is
            // filtered again.
            ifpwdchange = false;
            inputpassword.setText(text);
            applyPasswordInputMode(inputpassword, 1);
            ifpwdchange = true;
            L.e("setInputpassword=4" + text + "type=" + type);
        }

    }

    /**
     * Same mode handling as setInputusername for the SMS code field; the code watcher runs for
     * both modes because no flag gates it.
     */
    public void setInputvalidatecode(String text, int type) {
        inputvalidatecodetype = type;
        if (type == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_verification_code);//通过getResources().getDrawable(R.drawable.icon)获得;
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置边界大小，一定要设置，否则图片不会显示
            inputvalidatecode.setCompoundDrawables(drawable, null, null, null);//第一个0左，第2个为顶部
            inputvalidatecode.setTextColor(getResources().getColor(R.color.register_text1));
            inputvalidatecode.setText(text);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_verification_code_3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            inputvalidatecode.setCompoundDrawables(drawable, null, null, null);
            inputvalidatecode.setTextColor(getResources().getColor(R.color.register_text2));
            inputvalidatecode.setText(text);
        }

    }


    public void back() {
        finish();
    }

    /**
     * Only the back key's down event is taken here and closes the screen; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode) == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Removes the pending countdown Runnable and any queued tick so the Handler stops updating the
     * button after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        handler.removeMessages(10000);
        super.onDestroy();
    }

    /**
     * Opens LoginActivity with the stored phone number and a start type (4 from the login link, 2
     * after a successful registration), asking for a result under request code 1000.
     */
    public void gotoLogin(int i) {
        final Intent loginIntent = new Intent();
        loginIntent.setClass(this, LoginActivity.class);
        loginIntent.putExtra("phonenumber", successnumber);
        loginIntent.putExtra("starttype", i);
        this.startActivityForResult(loginIntent, 1000);
    }

    /**
     * LoginActivity returning 100 for request 1000 makes this screen pass 101 to its own caller
     * and finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == 100) {
            setResult(101);
            RegisterActivity.this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both modes put the cursor at the end of the text. A non-zero type hides the toggle and
     * forces visible text so an error message can be read; type 0 shows the toggle and lets its
     * selected state choose masking.
     */
    public void applyPasswordInputMode(EditText setEdt, int type) {
        if (type != 0) {
            Editable paswordText = inputpassword.getText();
            Selection.setSelection(paswordText, paswordText.length());
            passclear.setVisibility(View.INVISIBLE);
            inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
        } else {
            Editable paswordText = inputpassword.getText();
            Selection.setSelection(paswordText, paswordText.length());
            passclear.setVisibility(View.VISIBLE);
            if (passclear.isSelected()) {
                inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            } else {
                inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click except on the goonplay panel itself hides that already-registered panel.
        Log.e("log", "v=" + v.getId() + "aaa" + v.toString());
        if (v.getId() != R.id.goonplay) {
            goonplay.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.logintext:
            case R.id.edit:
                // Login navigation, get-code, register and the protocol screen are skipped when
                // CommonUtils.isFastDoubleClick reports a rapid repeat.
                if (!CommonUtils.isFastDoubleClick()) {
                    gotoLogin(4);
                }
                break;
            case R.id.back:
                back();
                break;
            case R.id.sms:
                if (!CommonUtils.isFastDoubleClick()) {
                    validateChange();
                }
                break;
            case R.id.passclear:

                // Toggles between masked and visible password; the text is rewritten and the
                // cursor moved to the end after the input type changes.
                if (passclear.isSelected()) {
                    L.e("passclear.isSelected()=true");
                    passclear.setSelected(false);
                    inputpassword.setText(inputpassword.getText().toString());
                    inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    inputpassword.setSelection(inputpassword.length());
                } else {
                    L.e("passclear.isSelected()=false");
                    inputpassword.setText(inputpassword.getText().toString());
                    passclear.setSelected(true);
                    inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    inputpassword.setSelection(inputpassword.length());
                }
                break;
            case R.id.phonenumber:
                // A tap clears the field when it holds an error message or only blank text;
                // otherwise the cursor goes to the end of the trimmed text, so for "138 " it lands
                // at 3.
                if ((inputusernametype == 0 && TextUtils.isEmpty(inputusername.getText().toString().trim())) || inputusernametype != 0) {
                    inputusername.setText("");
                    inputusername.setHint("");
                } else {
                    inputusername.setSelection(inputusername.getText().toString().trim().length());
                }
                break;
            case R.id.smsnumber:
                if ((inputvalidatecodetype == 0 && TextUtils.isEmpty(inputvalidatecode.getText().toString().trim())) || inputvalidatecodetype != 0) {
                    inputvalidatecode.setText("");
                    inputvalidatecode.setHint("");
                } else {
                    inputvalidatecode.setSelection(inputvalidatecode.getText().toString().trim().length());
                }
                break;
            case R.id.passnumber:
                if ((inputpasswordtype == 0 && TextUtils.isEmpty(inputpassword.getText().toString().trim())) || inputpasswordtype != 0) {
                    inputpassword.setText("");
                    inputpassword.setHint("");
                } else {
                    inputpassword.setSelection(inputpassword.getText().toString().trim().length());
                }
                break;
            case R.id.register:
                if (!CommonUtils.isFastDoubleClick()) {
                    requestRegister();
                }
                break;
            case R.id.hide:
                goonplay.setVisibility(View.GONE);
                break;
            case R.id.userprotocol:
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity.this, UserProtocol.class);
                    startActivity(intent);
                }
                break;
            // Flips the agreement state and repaints the toggle and register button to match.
            case R.id.choose:
                ifchoose = !ifchoose;
                checkok();
                break;
            default:
                break;
        }
    }

    /**
     * Green register background and checked icon while agreed, grey background and plain icon
     * otherwise.
     */
    private void checkok() {
        if (ifchoose) {
            register.setBackground(getResources().getDrawable(R.drawable.bg_shape_register2));
            choose.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree_green));
        } else {
            choose.setImageDrawable(getResources().getDrawable(R.drawable.icon_agree));
            register.setBackground(getResources().getDrawable(R.drawable.bg_shape_registergray));
        }


    }

    /**
     * Requests a code only when the phone number passes; the button is disabled and labelled
     * fetching until the reply re-enables it or startValidate takes over.
     */
    private void validateChange() {
        if (validateUserName()) {
            validatetips.setEnabled(false);
            setValidatetips("获取中", 1);
            getSMSVal();
        }
    }

    /**
     * Shows 60 seconds and schedules the first tick one second later; the Handler then counts down
     * from there.
     */
    private void startValidate() {
        validatetips.setEnabled(false);
        setValidatetips("60秒", 1);
        time = 60;
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 描述：验证用户
     */
    private boolean validateUserName() {
        // Checks run in order: empty, not starting with 1, shorter than 11, then
        // TextValidate.isMobileNO; the first failure is written into the phone field as a message.
        // For example "2381234567" fails the starts-with-1 check, and "138001" fails the length
        // check.
        boolean valid = false;
        if (inputusernametype == 0) {

            inputName = inputusername.getText().toString().trim();
            if (TextUtils.isEmpty(inputName)) {
                setInputusername("请输入手机号！", 1);
                inputusername.requestFocus();
            } else if (inputName.indexOf("1") != 0) {
                setInputusername("请输入正确手机号码!", 1);
                inputusername.requestFocus();
            } else if (inputName.length() < 11) {
                setInputusername("请输入11位手机号码!", 1);
                inputusername.requestFocus();
            } else if (!TextValidate.isMobileNO(inputName)) {
                setInputusername("请输入正确手机号码!", 1);
                inputusername.requestFocus();
            } else {
                valid = true;
            }
        } else {
            // The field already shows a message, so nothing is read and the check fails.
            inputusername.requestFocus();
        }
        return valid;
    }

    /**
     * 描述：获取短信验证码
     */
    private void getSMSVal() {
        // When netIf() returns false, no request is sent and the button is re-enabled with the
        // resend label.
        if (netIf()) {
            StringBuilder params = new StringBuilder();
            // The username slot is sent empty and the phone number goes as requsername, with type
            // add.
            params.append("&username=").append("").append("&type=").append("add").append("&requsername=").append(inputName);
            L.i("获取验证码请求内容=" + params);
            String url = OkHttpUtils.getActionGetWithNullUserName(this, "cms/clientI!getReqSms.do", params.toString());
            L.i("获取验证码=" + url);
            OkHttpUtils.get().url(url).build().execute(new com.evtelor.okhttp.callback.Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    // The reply's data string is decrypted into JSON whose msg and msgCondition
                    // are kept in fields for onResponse.
                    String rs = response.body().string();
                    if (!TextUtils.isEmpty(rs)) {
                        JSONObject res = new JSONObject(rs);
                        String json = EncryptUtils.getInstance().decryptUrlParam2(res.getString("data"));
                        L.i("获取短信验证码：" + json);
                        JSONObject jb = new JSONObject(json);
                        msg = jb.optInt("msg", -1);
                        message = jb.optString("msgCondition");

                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // On a network error the button is re-enabled with the resend label; only its
                    // text changes, so the busy style from validateChange stays.
                    showMeToast("获取验证码失败，请重新获取");
                    validatetips.setEnabled(true);
                    validatetips.setText("重新发送");
                }

                @Override
                public void onResponse(Object o, int i) {
                    // On success the countdown starts, and if the message also says the number is
                    // already registered the number is stored and the go-to-login panel is shown.
                    if (msg == 1) {
                        if (!TextUtils.isEmpty(message) && message.contains("已被注册")) {
                            successnumber = inputName;
                            goonplay.setVisibility(View.VISIBLE);
                        }
                        startValidate();
                    } else {
                        // On failure an already-registered message shows the panel instead of a
                        // toast; any other message is toasted, and the button is re-enabled for
                        // another try.
                        if (!TextUtils.isEmpty(message) && message.contains("已被注册")) {
                            successnumber = inputName;
                            goonplay.setVisibility(View.VISIBLE);
                        } else {
                            showMeToast(message);
                        }
                        validatetips.setEnabled(true);
                        validatetips.setText("重新发送");
                    }
                }
            });

        } else {
            validatetips.setEnabled(true);
            setValidatetips("重新发送", 1);
        }

    }

    /**
     * 描述：过滤信息
     */
    private boolean validate() {
        // Checks the phone number first, then the code (empty or non-digits), then the password,
        // then the agreement toggle; the first failing check writes its message into the matching
        // field and focus moves there.
        boolean valid = false;
        logintext.setSelected(false);
        if (validateUserName()) {
            if (inputpasswordtype == 0) {
                inputPassword = inputpassword.getText().toString().trim();
                if (inputvalidatecodetype == 0) {
                    code = inputvalidatecode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        setInputvalidatecode("请输入验证码", 1);
                        inputvalidatecode.requestFocus();
                    } else if (!code.matches("[0-9]*")) {
                        setInputvalidatecode("验证码输入不正确", 1);
                        inputvalidatecode.requestFocus();
                    } else if (TextUtils.isEmpty(inputPassword)) {
                        setInputpassword("请输入密码", 1);
                        inputpassword.requestFocus();
                    } else if ((!TextUtils.isEmpty(inputPassword) && inputPassword.length() < 6) ||
                            inputPassword.length() > 20) {
                        setInputpassword("请输入6－20位数字和字母", 1);
                        inputpassword.requestFocus();
                    } else if (!TextUtils.isEmpty(inputPassword) && !inputPassword.matches("[0-9A-Za-z]*")) {
                        setInputpassword("请输入6－20位数字和字母", 1);
                        inputpassword.requestFocus();
                    } else if ((!TextUtils.isEmpty(inputPassword) && TextValidate.isDigit(inputPassword)) || TextValidate.isAlpha(inputPassword)) {
                        setInputpassword("密码必须包含数字和字母", 1);
                        inputpassword.requestFocus();
                    } else if (!ifchoose) {
                        register.setBackground(getResources().getDrawable(R.drawable.bg_shape_registergray));
                    } else {
                        logintext.setSelected(true);
                        valid = true;
                    }
                } else {
                    // The code or password field already shows a message, so validation fails and
                    // focus moves there.
                    inputvalidatecode.requestFocus();
                }
            } else {
                inputpassword.requestFocus();
            }
        }
        return valid;
    }

    /**
     * 描述：请求注册
     */
    private void requestRegister() {
        // Sends only when netIf() is true and validate passes; validate fills inputName,
        // inputPassword and code, which are each passed through EncryptUtils.encryptUrlParam1
        // before posting.
        if (netIf() && validate()) {
            OkHttpUtils.post().url(OkHttpUtils.getActionPost(this, "cms/clientI!getDoUser.do"))
                    .addParams("username",EncryptUtils.getInstance().encryptUrlParam1(inputName))
                    .addParams("password", EncryptUtils.getInstance().encryptUrlParam1(inputPassword))
                    .addParams("type", EncryptUtils.getInstance().encryptUrlParam1("add"))
                    .addParams("code", EncryptUtils.getInstance().encryptUrlParam1(code))
                    .addParams("requsername", EncryptUtils.getInstance().encryptUrlParam1(inputName))
                    .build().execute(new com.evtelor.okhttp.callback.Callback() {

                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    String rs = response.body().string();
                    if (!TextUtils.isEmpty(rs)) {
                        JSONObject res = new JSONObject(rs);
                        String json = EncryptUtils.getInstance().decryptUrlParam2(res.getString("data"));
                        L.i("注册返回信息=" + json);
                        JSONObject jb = new JSONObject(json);
                        registermsg = jb.optInt("msg", -1);
                        // The phone number is saved under username whenever a reply body is
                        // parsed, whatever registermsg says.
                        MyApplication.setValue(RegisterActivity.this, "username", inputName);
                        registermessage = jb.optString("msgCondition");
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    Toast.makeText(RegisterActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Object o, int i) {

                    // On success a toast is shown and LoginActivity opens with start type 2.
                    if (registermsg == 1) {
                        Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_LONG).show();
                        gotoLogin(2);
                    } else {
                        // A failure message mentioning verification goes into the code field, one
                        // mentioning the password goes into the password field, and anything else
                        // is toasted.
                        if (registermessage != null && registermessage.contains("验证")) {
                            setInputvalidatecode(registermessage, 1);
                        } else if (registermessage != null && registermessage.contains("密码")) {
                            setInputpassword(registermessage, 1);
                        } else {
                            Toast.makeText(RegisterActivity.this, registermessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

    }


    /**
     * Counts down on message 10000: from 60 the labels run 59 down to 0, and the tick after 0
     * brings time to -1, which stops the Runnable, resets time to 60 and restores the idle resend
     * button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10000://短信倒计时

                    time--;
                    if (time <= -1) {
                        RegisterActivity.this.handler.removeCallbacks(runnable);
                        time = 60;
                        setValidatetips("重新发送", 0);
                        validatetips.setEnabled(true);
                    } else {
                        setValidatetips(time + "秒", 1);
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Reposts itself one second ahead before sending the tick, so it keeps firing each second
     * until the Handler or onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            RegisterActivity.this.handler.postDelayed(this, 1000);
            RegisterActivity.this.handler.sendEmptyMessage(10000);
        }
    };
}
