/*
 * Static helpers shared by the push handlers and the notification centre. They copy an incoming
 * UMessage into a UMengMsg database row, convert the string extras map to and from a JSON string,
 * turn a received time in seconds into a relative Chinese label, and send the broadcast that makes
 * the notification centre reload. Received times are kept in seconds throughout.
 */
package com.evtelor.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtelor.notification.db.UMengMsg;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NotificationUtil {

    /**
     * The three values stored in user_action; the list shows the unread marker for anything other
     * than USER_ACTION_CLICK.
     */
    public final static String USER_ACTION_CLICK = "user_click";
    public final static String USER_ACTION_DISMISS = "user_dismiss";
    public final static String USER_NON_ACTION = "user_non_action";

    public static UMengMsg umessage2UMengMsg(UMessage msg) {
        UMengMsg dao = new UMengMsg();
        dao.setMsg_id(msg.msg_id);
        dao.setMessage_id(msg.message_id);
        dao.setTask_id(msg.task_id);
        dao.setDisplay_type(msg.display_type);
        dao.setAlias(msg.alias);
        dao.setTicker(msg.ticker);
        dao.setTitle(msg.title);
        dao.setText(msg.text);
        dao.setAfter_open(msg.after_open);
        dao.setCustom(msg.custom);
        dao.setUrl(msg.url);
        dao.setSound(msg.sound);
        dao.setImg(msg.img);
        dao.setIcon(msg.icon);
        dao.setActivity(msg.activity);

        Map<String, String> extra = msg.extra;
        String s = Map2JSONString(extra);
        dao.setExtra(s);

        // The incoming message carries no send time, so -1 is stored in its place.
        dao.setSend_time(-1L);
        //当前时间/1000
        dao.setReceived_time(System.currentTimeMillis() / 1000);
        // New rows start as non-action, so they appear as unread until clicked or dismissed.
        dao.setUser_action(USER_NON_ACTION);

        return dao;
    }

    public static String Map2JSONString(Map<String, String> map) {
        // A null map is stored as a null extra, which JSONString2Map later reads back as null.
        if (map == null) return null;
        JSONObject jsobj = new JSONObject(map);
        return jsobj.toString();
    }

    public static Map<String, String> JSONString2Map(String jsonString) {
        // Null, empty and unparsable input all give null, so callers handle "no extras" and "bad
        // extras" the same way.
        if (TextUtils.isEmpty(jsonString)) return null;
        Map<String, String> map;
        try {
            JSONObject jsobj = new JSONObject(jsonString);
            map = new HashMap<>();
            Iterator<String> it = jsobj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // getString turns non-string JSON values into their string form, so every entry in
                // the map is a String.
                String v = jsobj.getString(key);
                map.put(key, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    public static String GetReceivedString(long received_time) {
        String s;
        //当前时间/1000
        long now_time = System.currentTimeMillis() / 1000;
        long delta = now_time - received_time;
        // Under 60 seconds gives "just now". For 60 to 3599 seconds the value is whole minutes, so
        // a delta of 150 gives "2分钟前".
        if (delta < 60) {
            s = "刚刚";
        } else if (delta < 3600) {
            int min = (int) delta / 60;
            s = min + "分钟前";
        } else {
            Date rec_date = new Date();
            rec_date.setTime(received_time * 1000);

            Date today_date = new Date();
            // now_time is whole seconds, so the milliseconds are already 0. Clearing hours,
            // minutes and seconds then leaves local midnight today, in seconds.
            today_date.setTime(now_time * 1000);
            today_date.setHours(0);
            today_date.setMinutes(0);
            today_date.setSeconds(0);
            long today = today_date.getTime() / 1000;
            // Because the checks use a strict >, a time exactly at a midnight counts as the
            // earlier day. Example: received at 10:05 today with now at 15:00 gives "今天10:05".
            // Anything more than two days before today's midnight uses the MM-dd HH:mm format.
            if (received_time > today) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                s = "今天" + format.format(rec_date);
            } else if (received_time > today - 24 * 3600) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                s = "昨天" + format.format(rec_date);
            } else if (received_time > today - 24 * 3600 * 2) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                s = "前天" + format.format(rec_date);
            } else {
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                s = format.format(rec_date);
            }
        }
        return s;
    }

    public static void ReceivedMsgBroadcast(Context context) {
        Intent intent = new Intent();
        // Must match the action that NotificationCenterActivity filters for.
        intent.setAction("com.evtelor.notification.recmsg");
        context.sendBroadcast(intent);
    }
}
