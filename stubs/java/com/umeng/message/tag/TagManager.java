// Stand-in for the Umeng push SDK: keeps the device's tags on this device (nothing is sent).
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.common.inter.ITagManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Merges tags into the stored set and saves it only while it holds at most 64; remain counts free
 * slots.
 */
public class TagManager implements ITagManager {
    private static final int MAX_TAGS = 64;
    private final SharedPreferences mPrefs;

    public interface TCallBack {
        void onMessage(boolean b, ITagManager.Result result);
    }

    public TagManager(Context context) {
        mPrefs = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
    }

    @Override
    public void add(TCallBack callBack, String... tags) {
        Set<String> all = new HashSet<String>(mPrefs.getStringSet("tags", new HashSet<String>()));
        all.addAll(Arrays.asList(tags));
        ITagManager.Result result = new ITagManager.Result();
        boolean ok = all.size() <= MAX_TAGS;
        if (ok) {
            mPrefs.edit().putStringSet("tags", all).apply();
        }
        result.status = ok ? "ok" : "fail";
        result.remain = Math.max(0, MAX_TAGS - all.size());
        callBack.onMessage(ok, result);
    }
}
