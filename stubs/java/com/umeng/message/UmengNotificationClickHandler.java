// Stand-in for the Umeng push SDK: what a tap on (or a swipe of) a pushed notification does.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * Dispatches a tap by after_open to a URL view, an activity the message names, a custom hook or
 * the app's launch intent; start copies extra into the intent and logs, not throws, a failed
 * launch.
 */
public class UmengNotificationClickHandler {
    private static final String TAG = "UmengClickHandler";

    /** A tap: acts on the message's after_open. */
    public void handleMessage(Context context, UMessage msg) {
        if ("go_url".equals(msg.after_open)) {
            openUrl(context, msg);
        } else if ("go_activity".equals(msg.after_open)) {
            openActivity(context, msg);
        } else if ("go_custom".equals(msg.after_open)) {
            dealWithCustomAction(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    /** A custom action is the app's own: by default only logged. */
    public void dealWithCustomAction(Context context, UMessage msg) {
        Log.i(TAG, "custom action " + msg.msg_id + ": " + msg.custom);
    }

    public void dismissNotification(Context context, UMessage msg) {
        Log.i(TAG, "dismissed " + msg.msg_id);
    }

    public void openUrl(Context context, UMessage msg) {
        if (msg.url != null) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url)), msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            start(context, intent, msg);
        }
    }

    public void openActivity(Context context, UMessage msg) {
        if (msg.activity != null) {
            start(context, new Intent().setClassName(context, msg.activity), msg);
        }
    }

    private void start(Context context, Intent intent, UMessage msg) {
        if (msg.extra != null) {
            for (Map.Entry<String, String> e : msg.extra.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
