/*
 * Shows the user agreement screen with its title set in code, and closes when the back button is
 * tapped.
 */
package com.evtelor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;

public class UserProtocol extends BaseActivity {

    public TextView title;
    public TextView currentversion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        title = (TextView)findViewById(R.id.title);
        title.setText("用户协议");
        // The back button only finishes this screen, returning to whichever screen opened it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
