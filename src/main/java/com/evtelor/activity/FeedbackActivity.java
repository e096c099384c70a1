/*
 * Collects a feedback report from tapped problem tags, a free-text detail and optional phone and
 * QQ contacts, then posts it as an encrypted form. One shared input overlay with a single EditText
 * serves all three text fields. onClick sets up the overlay and records the field being edited in
 * inputType. onConfirmInput checks the text and stores it in problemStr, phoneStr or qqStr, and
 * hideKeyBoard resets the overlay. sendFeedBack joins the selected tag texts with problemStr,
 * encrypts each form value, and finishes with a result code when the server reply's msg equals
 * "1".
 */
package com.evtelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.common.TextValidate;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.builder.PostFormBuilder;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.okhttp.request.FormText;
import com.norsaren.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Nine tag buttons added by initProblems in layout order; only their selected state records
     * which tags go into the report.
     */
    private ArrayList<Button> btns = new ArrayList<Button>();
    
    private TextView problem_detail_tv;  //问题详情

    private TextView phone_tv;          //手机号码

    private TextView qq_tv;
    
    private View input_rl;//输入框布局

    private TextView input_title;  //输入框标题

    private EditText input_et; 
    
    /**
     * Chooses which field onConfirmInput writes to; it is set each time a field row opens the
     * overlay and is not reset by hideKeyBoard.
     */
    private int inputType=0; //0：无键盘显示,1:问题详情 2：手机 3：QQ
    
    private final int PROBLEMDETAIL=1;
    
    private final int PHONE=2;
    
    private final int QQ=3;
    
    /**
     * Confirmed values are kept apart from the overlay text because hideKeyBoard clears the
     * EditText; empty means the field was never confirmed, and sendFeedBack leaves out empty phone
     * and QQ values.
     */
    private String problemStr="";
    private String phoneStr="";
    private String qqStr="";
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        initProblems();
    }
    
    private void initView()
    {
        findViewById(R.id.send_tv).setOnClickListener(this);
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.problem_rl).setOnClickListener(this);
        findViewById(R.id.phone_rl).setOnClickListener(this);
        findViewById(R.id.qq_rl).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.ok_tv).setOnClickListener(this);
        problem_detail_tv=(TextView)findViewById(R.id.problem_detail_tv);
        phone_tv=(TextView)findViewById(R.id.phone_tv);
        qq_tv=(TextView)findViewById(R.id.qq_tv);
        input_rl=findViewById(R.id.input_rl);
        input_title=(TextView)findViewById(R.id.input_title);
        input_et=(EditText)findViewById(R.id.input_et);
        
        // Sets up multi-line, top-aligned editing for the detail text; onClick later replaces the
        // input type for each field.
        input_et.setSingleLine(false);  
        input_et.setHorizontallyScrolling(false);  
        input_et.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);   
        input_et.setGravity(Gravity.TOP);  
        
        // Length cap that the watcher below enforces for every field sharing this EditText.
        final int charMaxNum = 200;  
        //监听文本框内容变化事件  
        input_et.addTextChangedListener(new TextWatcher()
            {
            
                // Holds the sequence passed to beforeTextChanged; afterTextChanged checks its
                // length to decide whether the cap was passed.
                private CharSequence temp;//监听前的文本    
                private int editStart;//光标开始位置    
                private int editEnd;//光标结束位置    
      
                @Override  
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                    temp = arg0;  
                }  
              
                @Override  
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                      
                }  
              
                @Override  
                public void afterTextChanged(Editable s)
                {  
                    editStart = input_et.getSelectionStart();  
                    editEnd = input_et.getSelectionEnd();  
                    
                    // Over the cap with the cursor past the start, the text from just before the
                    // cursor through the selection end is deleted and the cursor is put back. With
                    // the cursor at 0, the text is cut to its first 200 characters and the cursor
                    // moves to the end. setText runs this watcher again, and it does nothing once
                    // the length is back within 200.
                    if (temp.length() > charMaxNum){
                        if(editStart>0){
                            s.delete(editStart - 1, editEnd);  
                            int tempSelection = editStart;  
                            input_et.setText(s);  
                            input_et.setSelection(tempSelection); 
                        }else{
                            String ss=temp.toString().substring(0, charMaxNum);
                            input_et.setText(ss);  
                            input_et.setSelection(ss.length());
                        }
                    } 
                }  
            });  
    }
    
    /**
     * 初始化问题选项
     */
    private void initProblems()
    {
        btns.add((Button)findViewById(R.id.btn0));
        btns.add((Button)findViewById(R.id.btn1));
        btns.add((Button)findViewById(R.id.btn2));
        btns.add((Button)findViewById(R.id.btn3));
        btns.add((Button)findViewById(R.id.btn4));
        btns.add((Button)findViewById(R.id.btn5));
        btns.add((Button)findViewById(R.id.btn6));
        btns.add((Button)findViewById(R.id.btn7));
        btns.add((Button)findViewById(R.id.btn8));
        // pos is copied into a final local so each listener keeps its own button index.
        for (int i = 0; i < btns.size(); i++)
        {
            final int pos=i;
            btns.get(pos).setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // Each tap toggles the selection and swaps the text color, so the tag reads as
                    // chosen or not chosen.
                    boolean isSelected = btns.get(pos).isSelected();
                    btns.get(pos).setSelected(!isSelected);
                    if (!isSelected)
                    {
                        btns.get(pos).setTextColor(0xFFFFFFFF);
                    }else{
                        btns.get(pos).setTextColor(0xFF3B424B);
                    }
                }});
        }
        
        
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.back_img:
                finish();
                break;
            case R.id.send_tv:  //提交
                sendFeedBack();
                break;
            case R.id.problem_rl:  //问题详情
                // Each field case sets the title, hint and keyboard type on the shared overlay and
                // records the field in inputType before raising the keyboard.
                input_title.setText("问题详情");
                input_rl.setVisibility(View.VISIBLE);
                input_et.setHint("请输入问题详情");
                input_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                inputType=PROBLEMDETAIL;
                
                // Reopening the detail field restores the confirmed text with the cursor at its
                // end; the phone and QQ cases do not, so they always open empty.
                if(!TextUtils.isEmpty(problemStr) && !problemStr.equals(input_et.getHint())){
                    input_et.setText(problemStr);
                    input_et.setSelection(input_et.length());
                }
                showKeyBoard();
                break;
            case R.id.phone_rl:  //手机
                input_title.setText("联系手机");
                input_rl.setVisibility(View.VISIBLE);
                input_et.setHint("请输入手机号码");
                input_et.setInputType(InputType.TYPE_CLASS_PHONE);
                inputType=PHONE;
                showKeyBoard();
                break;
            case R.id.qq_rl:  //QQ
                input_title.setText("联系QQ");
                input_rl.setVisibility(View.VISIBLE);
                input_et.setHint("请输入QQ号");
                // QQ also uses the phone keypad, since checkQQ accepts digits only.
                input_et.setInputType(InputType.TYPE_CLASS_PHONE);
                inputType=QQ;
                showKeyBoard();
                break;
            case R.id.cancel_tv: //取消输入
                onCancelInput();
                break;
            case R.id.ok_tv: //确认输入
                onConfirmInput();
                break;
            default:
                break;
        }
    }
    
    /**
     * 取消输入
     */
    private void onCancelInput(){        
        hideKeyBoard();
    }
    
    /**
     * 确认输入
     */
    private void onConfirmInput(){        
        String inputStr=input_et.getText().toString();
        switch(inputType){
            case PROBLEMDETAIL:
                // Whitespace-only input, or input equal to the hint, is refused, and the overlay
                // stays open so the user can correct it.
                if(TextUtils.isEmpty(inputStr.trim()) || input_et.getHint().equals(inputStr.trim())){
                    showMeToast("请输入反馈内容");
                    return;
                }
                problem_detail_tv.setText(inputStr);
                problemStr=inputStr;
            break;
            case PHONE:
                if(!checkPhoneNum(inputStr)){
                    showMeToast("请输入正确的手机号");
                    return;
                }
                phone_tv.setText(inputStr);
                phoneStr=inputStr;
            break;
            case QQ:
                if(!checkQQ(inputStr)){
                    showMeToast("请输入正确的QQ号");
                    return;
                }
                qq_tv.setText(inputStr);
                qqStr=inputStr;
            break;
        }
       // Reached only after a valid entry or an unmatched inputType; the early returns above skip
       // it and keep the overlay open.
       hideKeyBoard();
    }
    
    /**
     * 隐藏键盘
     */
    private void hideKeyBoard(){
        // Closing clears the text and hint so the next field opens blank; the values survive only
        // in the Str fields.
        input_rl.setVisibility(View.GONE);
        input_et.setText("");
        input_et.setHint("");
        // peekDecorView gives null when the window has no decor yet, and then there is no window
        // token to hide the keyboard from.
        View view = getWindow().peekDecorView();
        if (view != null)
        {
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * 显示键盘
     */
    private void showKeyBoard(){
        // Clearing and then requesting focus makes the EditText take focus again even if it
        // already had it, so showSoftInput has a focused target.
        input_et.clearFocus();
        input_et.requestFocus();
        
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        imm.showSoftInput(input_et,InputMethodManager.SHOW_FORCED);
    }
    
    @Override
    public void onBackPressed(){
        // Back first closes an open input overlay without saving; only a press with no overlay
        // open leaves the screen.
        if(input_rl.getVisibility()==View.VISIBLE){
            onCancelInput();
        }else{
            super.onBackPressed();
        }
    }
    
    private boolean checkPhoneNum(String num){
    
        // Matches eleven digits starting with 13x, 15x other than 154, or 180 or 185 to 189. For
        // example, 13812345678 matches, but 14012345678 and 1381234567 do not.
        Pattern p=Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m=p.matcher(num);
        return m.matches();
    }

    /** 
     * 是否是QQ号 
     * 腾讯QQ号从10000开始 
     * @param str 
     * @return 是QQ号返回True 
     */     
    public static boolean checkQQ(String str)
    {
        // matches() needs the whole string to fit: a non-zero digit followed by 4 to 14 more
        // digits, so 5 to 15 digits in all. 10000 passes; 09999 and 1234 fail.
        String regex = "[1-9][0-9]{4,14}" ;
        
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(str);
        return m.matches();
    }

    
    private void sendFeedBack()
    {
        // Selected tag texts are wrapped in brackets and joined in button order, so tags A and C
        // give [A][C]; the detail text is appended directly after them.
        String selected_msg="";
        for (int i = 0; i < btns.size(); i++)
        {
            Button btn = btns.get(i);
            if(btn.isSelected()){
                String temp=btn.getText().toString();
                if(!TextUtils.isEmpty(temp))
                    selected_msg += "["+ temp+"]";
            }
        }
        // A tag or a detail text is required; contact fields alone are not enough to send.
        if(TextUtils.isEmpty(selected_msg) && TextUtils.isEmpty(problemStr)){
            showMeToast("请选择或输入您遇到的问题");
            return;
        }
        
        String msg=selected_msg+problemStr;
        
        msg = TextValidate.StringFilterComment(msg);
        
        // The base form fields from OkHttpUtils.getFormText come first; every value added here
        // goes through encryptUrlParam1, with recommendContent and appDesign fixed at "0".
        List<FormText> lst = OkHttpUtils.getFormText(this);
        FormText fUserName = new FormText("username", EncryptUtils.getInstance()
            .encryptUrlParam1(MyApplication.getUserName(this)));
        FormText recommendContent = new FormText("recommendContent", EncryptUtils.getInstance()
            .encryptUrlParam1("0"));
        FormText appDesign = new FormText("appDesign", EncryptUtils.getInstance()
            .encryptUrlParam1("0"));
        FormText content = new FormText("content", EncryptUtils.getInstance()
            .encryptUrlParam1(msg));
        lst.add(fUserName);
        lst.add(recommendContent);
        lst.add(appDesign);
        lst.add(content);
        // Nothing is posted when TestNet() returns false; the contact fields are added only in
        // this branch, and only when they were confirmed.
        if(TestNet()){
            if(!TextUtils.isEmpty(phoneStr)){
                FormText contPhone = new FormText("contPhone", EncryptUtils.getInstance()
                    .encryptUrlParam1(phoneStr));
                lst.add(contPhone);
            }
            if(!TextUtils.isEmpty(qqStr)){
                FormText qqnumber = new FormText("qqnumber", EncryptUtils.getInstance()
                    .encryptUrlParam1(qqStr));
                lst.add(qqnumber);
            }
            PostFormBuilder postBuilder = OkHttpUtils.post();
            for(int i=0;i<lst.size();i++){
                postBuilder.addParams(lst.get(i).getName(), lst.get(i).getValue());
            }
            
            postBuilder
            .url(OkHttpUtils.getActionPost(this, "cms/clientI!saveFeedbackInfo.do"))
            .build()
            .execute(new Callback()
            {

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception
                {
                    // Runs before onResponse: it reads the body as JSON, takes the data field and
                    // decrypts it with decryptUrlParam2. An empty body yields null, which
                    // onResponse turns into the string "null"; parsing that throws, so the failure
                    // toast shows.
                    String res = response.body().string();
                    String s=null;
                    if (!TextUtils.isEmpty(res))
                    {
                        JSONObject j = new JSONObject();
                        j = JSONObject.parseObject(res);
                        s = j.getString("data");
                        s=EncryptUtils.getInstance().decryptUrlParam2(s);
                        L.i("反馈结果为"+s);
                    }
                    return s;
                }

                @Override
                public void onError(Call call, Exception e, int id)
                {
                    showMyToast("提交失败！");
                }

                @Override
                public void onResponse(Object response, int id)
                {

                    try
                    {
                        // A reply whose msg is "1" sets the result code and closes the screen; any
                        // other msg, or text that is not a JSON object, shows the failure toast.
                        org.json.JSONObject j = new org.json.JSONObject(String.valueOf(response));
                        if(j.getString("msg").equals("1")){
                            setResult(10086);
                            finish();
                        }else{
                            showMyToast("提交失败！");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        showMyToast("提交失败！");
                    }
                }
            });
        }
    }
    
    
}
