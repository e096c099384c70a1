// Stand-in for the Umeng push SDK: no push service is reached. The agent keeps its settings and
// handlers here; a run or a test hands it a message through deliver(), standing in for the service.
package com.umeng.message;

import android.app.ActivityManager;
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

import java.util.Calendar;
import java.util.LinkedList;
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
    private boolean mShowOnForeground = true;
    // 免打扰时段 in minutes of the day; 23:00-7:00 until set.
    private int mQuietStart = 23 * 60, mQuietEnd = 7 * 60;
    private int mDisplayNumber = 0;
    // 0 = as the message says (on), 1 = on, 2 = off.
    private int mSound, mLights, mVibrate;
    private final LinkedList<Integer> mShown = new LinkedList<Integer>();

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

    public void setNotificaitonOnForeground(boolean show) {
        mShowOnForeground = show;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        mQuietStart = startHour * 60 + startMinute;
        mQuietEnd = endHour * 60 + endMinute;
    }

    public void setDisplayNotificationNumber(int number) {
        mDisplayNumber = number;
    }

    public void setNotificationPlaySound(int value) {
        mSound = value;
    }

    public void setNotificationPlayLights(int value) {
        mLights = value;
    }

    public void setNotificationPlayVibrate(int value) {
        mVibrate = value;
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

    /** Shows a notification for msg, with the agent's settings; a tap or a swipe reaches the click handler. */
    void show(Context context, UMessage msg, Notification n) {
        if (!mShowOnForeground) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean quiet = mQuietStart < mQuietEnd ? minute >= mQuietStart && minute < mQuietEnd
                : mQuietStart > mQuietEnd && (minute >= mQuietStart || minute < mQuietEnd);
        if (!quiet) {
            n.defaults |= (mSound != 2 ? Notification.DEFAULT_SOUND : 0) | (mLights != 2 ? Notification.DEFAULT_LIGHTS : 0)
                    | (mVibrate != 2 ? Notification.DEFAULT_VIBRATE : 0);
        }
        int id = String.valueOf(msg.msg_id).hashCode();
        n.contentIntent = pending(context, ACTION_CLICK, msg, id);
        n.deleteIntent = pending(context, ACTION_DISMISS, msg, id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, n);
        mShown.remove(Integer.valueOf(id));
        mShown.add(id);
        while (mDisplayNumber > 0 && mShown.size() > mDisplayNumber) {
            nm.cancel(mShown.removeFirst());
        }
    }

    private PendingIntent pending(Context context, String action, UMessage msg, int id) {
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("msg", msg);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
