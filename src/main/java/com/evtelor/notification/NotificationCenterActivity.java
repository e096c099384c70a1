/*
 * Notification-centre screen that lists the stored push messages and reacts to taps on them.
 * onCreate sets up the RecyclerView and adapter, then registers a receiver for the
 * message-received broadcast. onResume, that broadcast, a row tap and a delete tap all call
 * refreshData, which reloads every message from NotificationDBManager and passes the result to
 * adapter.setData. A row tap first saves the message as clicked, then acts on its after_open value
 * by opening a named activity or a web view. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.evtelor.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evtelor.R;
import com.evtelor.notification.db.NotificationDBManager;
import com.evtelor.notification.db.UMengMsg;

import java.util.List;
import java.util.Map;

public class NotificationCenterActivity extends Activity implements MsgRecyclerViewAdapter.MsgRecyclerViewDelegate {
    private RecyclerView msg_rv;
    private View back;
    private MsgRecyclerViewAdapter adapter;
    /**
     * Holds the result of the latest query; each refresh replaces it with a new list.
     */
    private List<UMengMsg> data;
    private MyMsgReceiver msgReceiver = new MyMsgReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        back = findViewById(R.id.back);
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initMsgList();

        //接收到消息广播
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one sent by NotificationUtil.ReceivedMsgBroadcast, or
        // new messages won't reload the list.
        intentFilter.addAction("com.evtelor.notification.recmsg");
        registerReceiver(msgReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; the receiver calls refreshData, so it must not
        // outlive the activity.
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up database changes made while the screen was hidden,
        // such as status updates written by the push click handler.
        refreshData();
    }

    private void initMsgList() {
        msg_rv = (RecyclerView) findViewById(R.id.msg_rv);
        // Passing the RecyclerView as the empty-state view means the list itself is hidden
        // whenever there are no messages.
        adapter = new MsgRecyclerViewAdapter(this, null, msg_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        msg_rv.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        msg_rv.setAdapter(adapter);
        msg_rv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        msg_rv.setItemAnimator(new DefaultItemAnimator());
        adapter.setDelegate(this);
    }

    private void refreshData() {
        // Replaces the whole list on every call.
        data = NotificationDBManager.queryAllUMengMsgOrderByReveicedTime(this);
        adapter.setData(data);
    }

    @Override
    public void onMsgClick(UMengMsg msg) {
        // The message is saved as clicked before any navigation, so the refreshData call at the
        // end drops its unread marker.
        msg.setUser_action(NotificationUtil.USER_ACTION_CLICK);
        NotificationDBManager.updateUMengMsg(NotificationCenterActivity.this, msg);
        String after_open = msg.getAfter_open();
        // go_app and go_custom need no extra step here; they only mark the message as read.
        switch (after_open) {
            case "go_activity":
                String activity = msg.getActivity();
                try {
                    // The activity field holds a fully qualified class name, which is loaded by
                    // reflection to build the explicit intent.
                    Class c = Class.forName(activity);
                    Intent go_activity = new Intent(this, c);
                    Map<String, String> map = NotificationUtil.JSONString2Map(msg.getExtra());
                    if (map != null) {
                        String cont_id = map.get("cont_id");
                        String type = map.get("type");
                        if (!TextUtils.isEmpty(cont_id)) {
                            // cont_id and type are sent as int extras; "42" becomes 42. A value
                            // that is not a number throws NumberFormatException, so no activity
                            // starts.
                            go_activity.putExtra("cont_id", Integer.parseInt(cont_id));
                        }
                        if (!TextUtils.isEmpty(type)) {
                            go_activity.putExtra("type", Integer.parseInt(type));
                        }
                    }
                    startActivity(go_activity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "go_url":
                String url = msg.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webviewurl", url);
                startActivity(intent);
                break;
            case "go_app":
                break;
            case "go_custom":
                break;
        }
        // Runs after every branch, including a failed navigation, so the list always shows the new
        // read state.
        refreshData();
    }

    @Override
    public void onMsgDelClick(UMengMsg msg) {
        // The row is removed from the database first, so the reload that follows no longer
        // includes it.
        NotificationDBManager.deleteUMengMsg(NotificationCenterActivity.this, msg);
        refreshData();
    }

    private class MyMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so onReceive runs on the main thread and can update
            // the adapter directly.
            NotificationCenterActivity.this.refreshData();
        }
    }
}
