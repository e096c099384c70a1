// Stand-in for the Umeng push SDK: no push service is reached. The agent keeps its
// handlers; a run or a test hands it a message through deliver(), standing in for the service.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    static final String ACTION_CLICK = "com.umeng.message.stub.CLICK";
    static final String ACTION_DISMISS = "com.umeng.message.stub.DISMISS";
    private static PushAgent sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final TagManager mTagManager;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    private PushAgent(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
        mTagManager = new TagManager(context);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UMessage msg = (UMessage) intent.getSerializableExtra("msg");
                if (ACTION_CLICK.equals(intent.getAction())) {
                    mClickHandler.handleMessage(c, msg);
                } else {
                    mClickHandler.dismissNotification(c, msg);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CLICK);
        filter.addAction(ACTION_DISMISS);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Answers this device's token, made once and kept. */
    public void register(IUmengRegisterCallback callback) {
        String token = mPrefs.getString("device_token", null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
            mPrefs.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        mPrefs.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        mPrefs.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }

    public void onAppStart() {
        Log.i(TAG, "app start, push " + (mPrefs.getBoolean("enabled", true) ? "enabled" : "disabled"));
    }

    /** The display settings below are the push service's; with no service they are ignored. */
    public void setNotificaitonOnForeground(boolean show) {
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setNotificationPlaySound(int value) {
    }

    public void setNotificationPlayLights(int value) {
    }

    public void setNotificationPlayVibrate(int value) {
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /**
     * Stands in for the push service: hands the message to the registered message handler, as a
     * custom message when display_type is "custom", else as a notification. Returns false, handing
     * nothing on, while push is disabled.
     */
    public boolean deliver(Context context, UMessage msg) {
        if (!mPrefs.getBoolean("enabled", true)) {
            return false;
        }
        if ("custom".equals(msg.display_type)) {
            mMessageHandler.dealWithCustomMessage(context, msg);
        } else {
            mMessageHandler.dealWithNotificationMessage(context, msg);
        }
        return true;
    }

    /** Shows a notification for msg; a tap or a swipe reaches the click handler. */
    void show(Context context, UMessage msg, Notification n) {
        int id = String.valueOf(msg.msg_id).hashCode();
        n.contentIntent = pending(context, ACTION_CLICK, msg, id);
        n.deleteIntent = pending(context, ACTION_DISMISS, msg, id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, n);
    }

    private PendingIntent pending(Context context, String action, UMessage msg, int id) {
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("msg", msg);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
