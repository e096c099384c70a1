/*
 * Runs the phone-number login screen. onCreate reads an optional phone number from the launching
 * intent and wires the click handlers. It attaches text watchers that filter and cap both fields
 * as the user types, then fills the phone field from the intent or from the cache. requestLogin
 * checks the input locally and writes any error into the field itself as a type-1 message, then
 * posts the encrypted credentials. parseNetworkResponse leaves its result in the shared fields
 * loginmsg and loginmessage, which onResponse reads to either cache the login and finish with
 * result 100, or decide where to show the server's message.
 */
package com.evtelor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.common.TextValidate;
import com.evtelor.entity.SelfInfo;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.norsaren.utils.EncryptUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *登录界面
 */

public class LoginActivity  extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra key for the start type; onCreate reads it with a default of -1 when the extra
     * is absent.
     */
    public static final String STARTTYPE="starttype";
    private int starttype;//开启页面是从哪个页面启动的
    /**
     * Intent extra key for a phone number to prefill; a missing extra becomes an empty string in
     * onCreate.
     */
    public static final String PHONENUMBER="phonenumber";
    private String username;//启动时传入的用户名

    public String inputName;//输入用户名
    public String inputPassword;//输入密码
    /**
     * 0 means the field holds user input. Any other value means it holds an error message written
     * by setInputusername(msg, 1). requestLogin returns at once while this is nonzero, and a click
     * on the field clears it.
     */
    private int inputusernametype;//输入框判断 0正常 1提示信息
    private int inputpasswordtype;
    public EditText inputusername;//用户名输入框
    public EditText inputpassword;//密码输入框

    private TextView logintext;//忘记密码及密码提示区域
    private View goonplay;//继续游戏 忘记密码页面
    private ImageView hide,passclear,clearphone;//隐藏 密码清除 手机号清除图标

    /**
     * Counts only failures whose server message contains the wrong-password phrase, and nothing in
     * this class resets it.
     */
    private int failednum=0;//登录失败次数
    /**
     * Replaced by the response's msgCondition on every non-empty response; optString gives an
     * empty string when that key is missing.
     */
    private String loginmessage="登录失败，请重试";
    /**
     * Set in parseNetworkResponse from the response's msg (default -1 if absent) and read in
     * onResponse, where only 1 counts as success. An empty body leaves the previous value in
     * place.
     */
    private int loginmsg;//登录返回状态
    /**
     * While false, the password watcher skips all filtering, so setInputpassword can write a
     * message into the field without it being filtered or cut to 20 characters.
     */
    private boolean ifpwdchange=true;//密码输入框的置入状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stays -1 when the launching intent has no such extra.
        starttype = getIntent().getIntExtra(STARTTYPE, -1);
        // Converting null to an empty string lets the later TextUtils.isEmpty checks treat "no
        // number passed" and "empty number" the same way.
        username=getIntent().getStringExtra(PHONENUMBER)==null?"":getIntent().getStringExtra(PHONENUMBER);
        findViewById(R.id.loginapp).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.forgetpw).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        goonplay=findViewById(R.id.goonplay);

        hide=(ImageView)findViewById(R.id.hide);
        hide.setOnClickListener(this);
        logintext=(TextView)findViewById(R.id.logintext);
        logintext.setOnClickListener(this);
        logintext.setSelected(true);

        passclear=(ImageView)findViewById(R.id.passclear);
        passclear.setOnClickListener(this);
        clearphone=(ImageView)findViewById(R.id.clearphone);
        clearphone.setOnClickListener(this);
        MyApplication.setIfRememberPW(this,true);

        inputusername = (EditText) findViewById(R.id.inputname);
        inputpassword = (EditText) findViewById(R.id.inputpassword);

        inputusername.setOnClickListener(this);
        // The watcher keeps the phone field filtered by TextValidate.StringNum and no longer than
        // charMaxNum, and shows the clear icon only while the field has text.
        inputusername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private int tempSelection;
            // Maximum phone number length, checked in afterTextChanged below.
            private final int charMaxNum = 11;

            @Override
            public void afterTextChanged(Editable s) {
                L.e("inputusername afterTextChanged");
            /** 得到光标开始和结束位置，超过最大数后记录刚超出的数字索引进行控制 */
                editStart = inputusername.getSelectionStart();
                editEnd = inputusername.getSelectionEnd();
                String textvalue = temp.toString();
                // If filtering would change the text, the field is rewritten with the filtered
                // current text and the cursor is moved to its end. setInputusername calls setText,
                // so this watcher runs again on the rewritten text.
                String changvalue = TextValidate.StringNum(textvalue.toString());
                if (!textvalue.equals(changvalue)) {
                    changvalue = TextValidate.StringNum(s.toString());
                    setInputusername(changvalue, 0);
                    inputusername.setSelection(changvalue.length());
                }
                // Over the limit, the one character just before the cursor is removed. For
                // example, typing a 12th digit at the end leaves the cursor at 12, so delete(11,
                // 12) brings the text back to 11 characters.
                if (temp.length() > charMaxNum) {
                    s.delete(editStart - 1, editEnd);
                    tempSelection = editStart;
                    setInputusername(s.toString(), 0);
                    inputusername.setSelection(tempSelection);
                }
                // changvalue is the filtered text, so the clear icon follows what remains after
                // filtering.
                if (TextUtils.isEmpty(changvalue) || changvalue.length() <= 0) {
                    clearphone.setVisibility(View.INVISIBLE);
                } else {
                    clearphone.setVisibility(View.VISIBLE);
                }
            }
        });


        // A number passed in the intent fills the phone field and moves focus to the password
        // field.
        if(!TextUtils.isEmpty(username)){
            setInputusername(username, 0);
            inputpassword.requestFocus();
        } else {
            inputusername.requestFocus();
        }
        inputpassword.setOnClickListener(this);
        // Works like the phone watcher, but uses TextValidate.StringPW and a 20-character cap, and
        // does nothing while ifpwdchange is false.
        inputpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private int tempSelection;
            // Maximum password length enforced below.
            private final int charMaxNum = 20;
            @Override
            public void afterTextChanged(Editable s) {
                if(ifpwdchange){
                /** 得到光标开始和结束位置，超过最大数后记录刚超出的数字索引进行控制 */
                    editStart = inputpassword.getSelectionStart();
                    editEnd = inputpassword.getSelectionEnd();
                    String textvalue = temp.toString();
                    String changvalue = TextValidate.StringPW(textvalue.toString());
                    if (!textvalue.equals(changvalue)) {
                        changvalue = TextValidate.StringPW(s.toString());
                        setInputpassword(changvalue, 0);
                        inputpassword.setSelection(changvalue.length());
                    }
                    // Same cut as in the phone watcher: the character just before the cursor is
                    // removed once the text passes 20 characters.
                    if (temp.length() > charMaxNum) {
                        s.delete(editStart - 1, editEnd);
                        tempSelection = editStart;
                        setInputpassword(s.toString(), 0);
                        inputpassword.setSelection(tempSelection);
                    }
                    if (TextUtils.isEmpty(changvalue) || changvalue.length() <= 0) {
                        passclear.setVisibility(View.INVISIBLE);
                    } else {
                        passclear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Touching either field removes its hint. Returning false lets the normal touch handling
        // (focus, cursor placement) still run.
        inputpassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                edittext.setHint(null);
                return false;
            }
        });
        inputusername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                edittext.setHint(null);
                return false;
            }
        });

        //获取缓存值
        String username = MyApplication.getValue(this, "username");
        L.i("获取缓存用户名为："+username);
        String password = MyApplication.getValue(this, "password");
        // Only a mask is logged, so the cached password text never reaches the log.
        L.i("获取缓存密码为："+(TextUtils.isEmpty(password) ? "" : "******"));
        // When the intent gave a number, neither branch runs, and the focus set earlier in
        // onCreate stays.
        if(TextUtils.isEmpty(this.username) && !TextUtils.isEmpty(username)){
            setInputusername(username, 0);
            inputpassword.requestFocus();
        } else if (TextUtils.isEmpty(this.username)) {
            inputusername.requestFocus();
        }
    }

    /*
    * @param view 输入框view对象
        @param type 0 普通 其他 提示
    * */
    public void applyPasswordInputMode(EditText view,final int type){
        if(type==0){
            Editable etable = inputpassword.getText();
            Selection.setSelection(etable, etable.length());
            passclear.setVisibility(View.VISIBLE);
            if (passclear.isSelected()) {
                inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
            } else {
                inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
            }
        } else {
            Editable etable = inputpassword.getText();
            Selection.setSelection(etable, etable.length());
            passclear.setVisibility(View.INVISIBLE);
            inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
        }
    }

    /*
    * 设置登录框用户名输入状态
    * @param type 0 普通 1提示*/
    public void setInputusername(String str,int type){
        inputusernametype=type;
        inputusername.setText(str);
        if(type==0){
            Drawable drawable1=getResources().getDrawable(R.drawable.icon_verification_code_1);
            drawable1.setBounds(0, 0,drawable1.getMinimumWidth(),   drawable1.getMinimumHeight());
            inputusername.setCompoundDrawables(drawable1, null, null, null);
            inputusername.setTextColor(getResources().getColor(R.color.register_text1));
            if (TextUtils.isEmpty(str) || str.length() <= 0) {

            } else {
                clearphone.setVisibility(View.VISIBLE);
            }
        } else {
            Drawable drawable4=getResources().getDrawable(R.drawable.icon_verification_code4);
            drawable4.setBounds(0, 0,drawable4.getMinimumWidth(),   drawable4.getMinimumHeight());
            inputusername.setCompoundDrawables(drawable4,  null,  null,  null);
            inputusername.setTextColor(getResources().getColor(R.color.register_text2));
        }
    }

    /*
   * 设置登录框密码输入状态
   * @param type 0 普通 1提示*/
    public void setInputpassword(String str,int type){
        inputpasswordtype=type;
        if(type==0){
            inputpassword.setText(str);
            Drawable drawable2=getResources().getDrawable(R.drawable.icon_password_1);
            drawable2.setBounds(0, 0,drawable2.getMinimumWidth(),   drawable2.getMinimumHeight());
            inputpassword.setCompoundDrawables(drawable2,  null,  null,  null);
            inputpassword.setTextColor(getResources().getColor(R.color.register_text1));
            L.e("setInputpassword=3"+"type="+type);
            applyPasswordInputMode(inputpassword,0);
            L.e("setInputpassword=4"+"type="+type);
        } else {
            Drawable drawable3=getResources().getDrawable(R.drawable.icon_password_2);
            drawable3.setBounds(0, 0,drawable3.getMinimumWidth(),   drawable3.getMinimumHeight());
            inputpassword.setCompoundDrawables(drawable3,  null,  null,  null);
            inputpassword.setTextColor(getResources().getColor(R.color.register_text2));
            L.e("setInputpassword=3"+str+"type="+type);
            ifpwdchange=false;
            inputpassword.setText(str);
            applyPasswordInputMode(inputpassword,1);
            ifpwdchange=true;
            L.e("setInputpassword=4"+str+"type="+type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the trimmed values. An empty field is skipped, so it leaves the earlier cached value
     * in place. The only caller is the success path of requestLogin.
     */
    private void saveCache(){
        String inputname=inputusername.getText().toString().trim();
        String inputpsw=inputpassword.getText().toString().trim();

        if(!TextUtils.isEmpty(inputname)){
            MyApplication.setValue(this, "username", inputname);
        }
        if(!TextUtils.isEmpty(inputpsw)){
            MyApplication.setValue(this, "password", inputpsw);
        }
    }

    /**
     * Reads the stored credentials and returns early unless the name passes isMobileNO and the
     * password has at least 6 characters.
     */
    private void autoRequestLogin(){
        String user = (String)SharedPreferencesUtils.getParam(this, "username", new String(""));
        String psw = (String) SharedPreferencesUtils.getParam(this, "password", new String(""));
        if(TextUtils.isEmpty(user)||TextUtils.isEmpty(psw)||!TextValidate.isMobileNO(user)||psw.length()<6){
            return;
        }
    }

    @Override
    public void onClick(View v) {
        Log.e("log", "v=" + v.getId() + "aaa" + v.toString());
        // Any click except on goonplay itself hides the goonplay panel.
        if (v.getId() != R.id.goonplay) {
            goonplay.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            // passclear works as a show/hide toggle: selected means the password is shown. The
            // text is set again and the cursor is moved to the end after each input-type change.
            case R.id.passclear:
                if (passclear.isSelected()) {
                    L.e("passclear.isSelected()=true");
                    passclear.setSelected(false);
                    inputpassword.setText(inputpassword.getText().toString());
                    inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    inputpassword.setSelection(inputpassword.length());
                } else {
                    L.e("passclear.isSelected()=false");
                    inputpassword.setText(inputpassword.getText().toString());
                    passclear.setSelected(true);
                    inputpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    inputpassword.setSelection(inputpassword.length());
                }
                break;
            case R.id.inputname:
                // A click on a field showing a message (type not 0), or on an empty field, clears
                // the text and hint. Otherwise the cursor moves to the end of the trimmed text.
                if ((inputusernametype == 0 && TextUtils.isEmpty(inputusername.getText().toString().trim())) || inputusernametype != 0) {
                    inputusername.setText("");
                    inputusername.setHint("");
                } else {
                    inputusername.setSelection(inputusername.getText().toString().trim().length());
                }
                break;
            case R.id.inputpassword:
                if ((inputpasswordtype == 0 && TextUtils.isEmpty(inputpassword.getText().toString().trim())) || inputpasswordtype != 0) {
                    inputpassword.setText("");
                    inputpassword.setHint("");
                } else {
                    inputpassword.setSelection(inputpassword.getText().toString().trim().length());
                }
                break;
            // Both views open PasswordSetActivity with request code 10090 and pass the trimmed
            // phone number. The reply is handled in onActivityResult.
            case R.id.forgetpw:
            case R.id.logintext:
                // isFastDoubleClick stops a quick second tap from starting the screen twice.
                if(!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(this,PasswordSetActivity.class);
                    intent.putExtra("username",inputusername.getText().toString().trim());
                    startActivityForResult(intent,10090);
                }
                break;
            case R.id.register:
                if(!CommonUtils.isFastDoubleClick()) {
                    // Also protected by isFastDoubleClick, so a double tap opens RegisterActivity
                    // only once.
                    gotoRegister();
                }
                break;
            case R.id.hide:
                goonplay.setVisibility(View.GONE);
                break;
            case R.id.clearphone:
                inputusername.setText("");
                break;
            case R.id.loginapp:
                // The fast-click guard keeps a double tap from sending two login requests.
                if(!CommonUtils.isFastDoubleClick()) {
                    requestLogin();
                }
                break;
            case R.id.back:
                back();
                break;
        }
    }

    public void gotoRegister(){
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        intent.putExtra("starttype", 2);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean idKeyDown;
        // A back key press goes through back() and is consumed. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            idKeyDown = true;
        } else {
            idKeyDown = super.onKeyDown(keyCode, event);
        }
        return idKeyDown;
    }

    public void back() {
        finish();
    }

    /** 请求登录接口*/
    public void requestLogin(){
        if(!netIf()){
            return;
        }
        if(inputusernametype!=0){
            return;
        }

        inputName = inputusername.getText().toString().trim();
        if(inputpasswordtype!=0){
            return;
        }
        inputPassword = inputpassword.getText().toString().trim();
        if (TextUtils.isEmpty(inputName)) {
            setInputusername("请输入手机号！", 1);
            inputusername.requestFocus();
            return;
        }
        if(inputName.indexOf("1")!=0){
            setInputusername("请输入正确的手机号！", 1);
            inputusername.requestFocus();
            return;
        }
        if(!TextValidate.isMobileNO(inputName)){
            setInputusername("请输入正确的手机号！", 1);
            inputusername.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(inputPassword)) {
            setInputpassword("请输入密码!", 1);
            inputpassword.requestFocus();
            return;
        }
        if(inputPassword.length()<6){
            setInputpassword("密码位数不正确！",1);
            inputpassword.requestFocus();
            return;
        }
        L.i("inputName=" + inputName);
        // Both values are encrypted with encryptUrlParam1 before posting. The reply's data field
        // is read back with decryptUrlParam2.
        OkHttpUtils
                .post()
                .url(OkHttpUtils.getActionPost(this, "cms/clientI!getLogin.do"))
                .addParams("username", EncryptUtils.getInstance().encryptUrlParam1(inputName))
                .addParams("password", EncryptUtils.getInstance().encryptUrlParam1(inputPassword))
                .build()
                .execute(new Callback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(LoginActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String rs = response.body().string();
                        if (!TextUtils.isEmpty(rs)) {
                            JSONObject res = new JSONObject(rs);
                            String json = (EncryptUtils.getInstance().decryptUrlParam2(res.getString("data")));
                            L.i("登录返回信息="+json);
                            JSONObject jb = new JSONObject(json);
                            loginmsg = jb.optInt("msg",-1);
                            // The user profile is parsed into MyApplication.selfInfo only when msg
                            // is 1.
                            if (loginmsg == 1) {
                                SelfInfo.parse(MyApplication.selfInfo, jb);
                            }
                            loginmessage = jb.optString("msgCondition");
                        }
                        return null;
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // Success marks selfInfo as logged in, caches the input, sets result 100
                        // and finishes. The wrong-password check must come before the general "密码"
                        // check, or every password message would go into the password field
                        // instead.
                        if(loginmsg==1){
                            MyApplication.selfInfo.ifLogin=true;
                            saveCache();
                            Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                            setResult(100);
                            finish();
                        //fail
                        } else if (loginmessage!=null&&!TextUtils.isEmpty(loginmessage)&&loginmessage.contains("密码错误")) {
                            failednum++;
                            // The first two wrong-password failures show a toast. From the third
                            // on (failednum 3, 4, …) the goonplay panel is shown instead.
                            if (failednum >= 3) {

                                goonplay.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(LoginActivity.this, loginmessage, Toast.LENGTH_SHORT).show();
                            }
                        } else if (!TextUtils.isEmpty(loginmessage) && loginmessage.contains("密码")) {
                            // Other password messages go into the password field as type 1, which
                            // blocks further login until the field is clicked.
                            setInputpassword(loginmessage, 1);
                        } else if (!TextUtils.isEmpty(loginmessage) && (loginmessage.contains("账号")||loginmessage.contains("用户名"))) {
                            // Messages about the account or username go into the phone field as
                            // type 1.
                            setInputusername(loginmessage, 1);
                        }  else {
                            Toast.makeText(LoginActivity.this, loginmessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the cursor after the trimmed phone number each time the screen comes back.
        int len = inputusername.getText().toString().trim().length();
        inputusername.setSelection(len);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request/result pairs show the toastmsg extra from the returned intent.
        // Other results pass straight to the superclass.
        if (requestCode == 10089 && resultCode == 100890 ||
                requestCode == 10090 && resultCode == 100900) {
            String toastmsg =data.getStringExtra("toastmsg");
            showMeToast(toastmsg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
