/*
 * Sets up the Umeng PushAgent and routes push traffic into the local message database.
 * RegisterAgent registers the device, sets the notification sound, lights and vibration options,
 * installs the custom message handler and click handler, and then enables or disables push
 * according to the saved set_notify preference. The message handler stores each incoming
 * notification or custom message on the main looper, then broadcasts so an open notification
 * centre reloads. The click handler updates the stored row's user_action before the default
 * behaviour runs. The other public methods pass straight through to PushAgent.
 */
package com.evtelor.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.evtelor.R;
import com.evtelor.common.SetUtils;
import com.evtelor.notification.db.NotificationDBManager;
import com.evtelor.notification.db.UMengMsg;
import com.umeng.common.inter.ITagManager;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class UmengPushUtils {
    private static String TAG = "UMENG_MESSAGE";

    public static void RegisterAgent(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // Both registration callbacks are empty, so the device token is not kept.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        mPushAgent.setNotificationPlaySound(0);
        mPushAgent.setNotificationPlayLights(0);
        mPushAgent.setNotificationPlayVibrate(0);

        // The handlers are installed during registration, so messages delivered after this call go
        // through the code that stores them.
        SetCustomNotification(context);
        SetCustomClickHandler(context);

        // Reads the saved boolean preference: true enables push, false disables it.
        boolean b = SetUtils.getBooleanSet(context, "set_notify");
        SetNotificationEnable(context, b);
    }

    public static void OnAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    public static void SetNotificaitonOnForeground(Context context, boolean show) {
        PushAgent.getInstance(context).setNotificaitonOnForeground(show);
    }

    public static void SetNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        PushAgent.getInstance(context).setNoDisturbMode(startHour, startMinute, endHour, endMinute);
    }

    public static void SetDisplayNotificationNumber(Context context, int number) {
        PushAgent.getInstance(context).setDisplayNotificationNumber(number);
    }

    /**
     * The results of enable and disable are ignored, since both callbacks are empty.
     */
    public static void SetNotificationEnable(Context context, boolean b) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        if (b) {
            mPushAgent.enable(new IUmengCallback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        } else {
            mPushAgent.disable(new IUmengCallback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        }
    }

    /**
     * 设置tag标签
     * @param tags
     */
    public static void SetUserTag(Context context, String... tags) {
        // Adds all the given tags in one call; the result callback is empty.
        PushAgent.getInstance(context).getTagManager().add(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean b, ITagManager.Result result) {

            }
        }, tags);
    }

    public static void SetCustomClickHandler(Context context) {
        // Each override logs the msg_id, and those that change state look up the stored row by
        // msg_id and save a new user_action. They then call super, so the SDK's default behaviour
        // still runs.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                // Only logs; it neither changes a stored row nor calls super.
                Log.i(TAG, "CustomAction/" + uMessage.msg_id);
            }

            @Override
            public void dismissNotification(Context context, UMessage uMessage) {
                Log.i(TAG, "dismissNotification/" + uMessage.msg_id);
                // A failed lookup or update, including a missing row, is only logged, and super
                // still dismisses the notification.
                try {
                    UMengMsg uMengMsg = NotificationDBManager.queryUMengMsgByMsgId(context, uMessage.msg_id);
                    uMengMsg.setUser_action(NotificationUtil.USER_ACTION_DISMISS);
                    NotificationDBManager.updateUMengMsg(context, uMengMsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }

                super.dismissNotification(context, uMessage);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                Log.i(TAG, "openUrl/" + uMessage.msg_id);
                try {
                    UMengMsg uMengMsg = NotificationDBManager.queryUMengMsgByMsgId(context, uMessage.msg_id);
                    // openUrl, launchApp and openActivity all mark the row as clicked, which hides
                    // its unread marker in the list.
                    uMengMsg.setUser_action(NotificationUtil.USER_ACTION_CLICK);
                    NotificationDBManager.updateUMengMsg(context, uMengMsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                super.openUrl(context, uMessage);
            }

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                Log.i(TAG, "launchApp/" + uMessage.msg_id);
                try {
                    UMengMsg uMengMsg = NotificationDBManager.queryUMengMsgByMsgId(context, uMessage.msg_id);
                    uMengMsg.setUser_action(NotificationUtil.USER_ACTION_CLICK);
                    NotificationDBManager.updateUMengMsg(context, uMengMsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                super.launchApp(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                Log.i(TAG, "openActivity/" + uMessage.msg_id);
                try {
                    UMengMsg uMengMsg = NotificationDBManager.queryUMengMsgByMsgId(context, uMessage.msg_id);
                    uMengMsg.setUser_action(NotificationUtil.USER_ACTION_CLICK);
                    NotificationDBManager.updateUMengMsg(context, uMengMsg);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                super.openActivity(context, uMessage);
            }

            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                // Only logs before running the default handling; no row is changed here.
                Log.i(TAG, "handleMessage/" + uMessage.msg_id + "," + uMessage.after_open);
                super.handleMessage(context, uMessage);
            }
        };
        PushAgent.getInstance(context).setNotificationClickHandler(notificationClickHandler);
    }

    public static void SetCustomNotification(final Context mCtx) {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Notification mNotification;
                // A builder_id of -1111 selects the custom RemoteViews layout; any other id uses
                // the SDK's default notification.
                switch (msg.builder_id) {
                    case -1111:
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_build_77);
                        myNotificationView.setTextViewText(R.id.title_tv, msg.title);
                        myNotificationView.setTextViewText(R.id.text_tv, msg.text);
                        // getLargeIcon is called a second time to get the bitmap that is set on
                        // the view.
                        if (getLargeIcon(context, msg) != null)
                            myNotificationView.setImageViewBitmap(R.id.icon_img, getLargeIcon(context, msg));

                        Iterator it = msg.extra.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();

                            if (key.equals("big_pic")) {
                            }
                        }

                        // setAutoCancel makes the notification disappear once it is tapped.
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        mNotification = builder.build();
                        // The same RemoteViews is used as the expanded view, so the expanded
                        // notification shows the same title, text and icon.
                        mNotification.bigContentView = myNotificationView;
                        break;
                    default:
                        //若填写的builder_id并不存在，使用默认。
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;
            }

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The insert and broadcast are posted to the main looper of the context given at
                // setup, so they run later on the main thread; their order relative to the super
                // call is not fixed.
                new Handler(mCtx.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "CustomMessage/" + msg.msg_id + "," + msg.after_open);
                        UMengMsg dao_msg = NotificationUtil.umessage2UMengMsg(msg);
                        NotificationDBManager.insertUMengMsg(context, dao_msg);
                        NotificationUtil.ReceivedMsgBroadcast(context);
                    }
                });
                super.dealWithCustomMessage(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(final Context context, final UMessage msg) {
                new Handler(mCtx.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "NotificationMessage/" + msg.msg_id + "," + msg.after_open);
                        UMengMsg dao_msg = NotificationUtil.umessage2UMengMsg(msg);
                        NotificationDBManager.insertUMengMsg(context, dao_msg);
                        // After inserting, the notification path calls clearReduplicate with the
                        // msg_id; the custom-message path does not.
                        NotificationDBManager.clearReduplicate(context, dao_msg.getMsg_id());
                        NotificationUtil.ReceivedMsgBroadcast(context);
                    }
                });
                super.dealWithNotificationMessage(context, msg);
            }
        };
        PushAgent.getInstance(mCtx).setMessageHandler(messageHandler);
    }

    /**
     * Downloads a URL and decodes the body into a Bitmap. An IOException while connecting or
     * reading is printed and null is returned.
     */
    private static Bitmap getBitmapByUrl(String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not an image it can decode.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
