/*
 * Shows the start screen with three choices: register, log in, or go straight in. Each choice ends
 * at MainTabActivity through back(). Register and login are opened for a result and are matched by
 * their request codes when they return. Opening the screen also writes a first_open flag into the
 * private "share_data" preferences.
 */
package com.evtelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.L;

public class StartActivity extends BaseActivity implements View.OnClickListener{
    private TextView regist,login,gosee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        regist = (TextView) findViewById(R.id.regist);
        login = (TextView) findViewById(R.id.login);
        gosee = (TextView) findViewById(R.id.gosee);
        regist.setOnClickListener(this);
        login.setOnClickListener(this);
        gosee.setOnClickListener(this);
        // Writes first_open=100 each time this screen is created; commit() saves it synchronously
        // before the buttons can be used.
        SharedPreferences sp = this.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("first_open", 100);
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish() is skipped and the user is
        // sent on to the main tabs instead.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Finishing after starting MainTabActivity takes this screen off the back stack, so backing
     * out of the main tabs does not return here.
     */
    public void back(){
        Intent intent = new Intent();
        intent.setClass(StartActivity.this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gosee:
                back();
                break;
            case R.id.regist://注册
                Intent registerIntent = new Intent(this,RegisterActivity.class);
                // Both screens get starttype=1, and each has its own request code: 1001 here and
                // 1000 for login.
                registerIntent.putExtra("starttype", 1);
                startActivityForResult(registerIntent,1001);
                break;
            case R.id.login:
                Intent intent = new Intent(this,LoginActivity.class);
                intent.putExtra("starttype", 1);
                startActivityForResult(intent,1000);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("requestCode=" + requestCode + "resultCode=" + resultCode);
        // The result code is not checked, so cancelling register or login also moves on to the
        // main tabs.
        if (requestCode == 1000 || requestCode == 1001) {//注册或登录返回
            back();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
