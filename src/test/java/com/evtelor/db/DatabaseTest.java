package com.evtelor.db;

import android.content.Context;

import com.evtelor.favorite.db.Favorite;
import com.evtelor.favorite.db.FavoriteDBManager;
import com.evtelor.notification.NotificationUtil;
import com.evtelor.notification.db.NotificationDBManager;
import com.evtelor.notification.db.UMengMsg;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 5: the three local stores, through the managers the app calls; each read follows a clear(). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void freshManagers() {
        // The favourite and message managers keep their database for the process; each test has a new one.
        FavoriteDBManager.clear();
        NotificationDBManager.clear();
    }

    private static VideoRecord record(String title, long playtime) {
        VideoRecord r = new VideoRecord();
        r.setTitle(title);
        r.setPlaytime(playtime);
        return r;
    }

    @Test
    public void videoRecordsAreFoundByTitleListedNewestFirstAndTheLastIsTheLastRecord() {
        DBManager.insertVideoRecord(ctx, record("星际远航", 60000L));
        DBManager.insertVideoRecord(ctx, record("深海奇观", 5000L));
        DBManager.clear();

        assertEquals(60000L, (long) DBManager.querySingleVideoRecord(ctx, "星际远航").getPlaytime());
        List<VideoRecord> all = DBManager.queryAllVideoRecord(ctx);
        assertEquals(2, all.size());
        assertEquals("深海奇观", all.get(0).getTitle());
        assertEquals("深海奇观", DBManager.getLastRecord(ctx).getTitle());

        DBManager.deleteVideoRecord(ctx, "深海奇观");
        assertEquals("星际远航", DBManager.getLastRecord(ctx).getTitle());
    }

    @Test
    public void aLocalListItemIsStoredOncePerPathAndDeleted() {
        MainListItem item = new MainListItem();
        item.setData("/sdcard/Movies/a.mp4");
        item.setDisplay_name("a.mp4");
        assertTrue(DBManager.insertMainListItem(ctx, item) > 0);
        MainListItem again = new MainListItem();
        again.setData("/sdcard/Movies/a.mp4");
        assertEquals(-1L, DBManager.insertMainListItem(ctx, again));
        DBManager.clear();

        assertTrue(DBManager.hasMainListItem(ctx, "/sdcard/Movies/a.mp4"));
        assertEquals("a.mp4", DBManager.queryAllMainListDesc(ctx).get(0).getDisplay_name());
        DBManager.deleteMainListItem(ctx, item);
        assertFalse(DBManager.hasMainListItem(ctx, "/sdcard/Movies/a.mp4"));
    }

    @Test
    public void aFavouriteIsFoundByVideoIdAndRemoved() {
        Favorite f = new Favorite();
        f.setVideo_id(1001);
        f.setTitle("星际远航");
        FavoriteDBManager.insertFavorite(ctx, f);
        FavoriteDBManager.clear();

        Favorite found = FavoriteDBManager.queryFavoriteByVideoId(ctx, 1001);
        assertEquals("星际远航", found.getTitle());
        FavoriteDBManager.deleteFavorite(ctx, found);
        assertNull(FavoriteDBManager.queryFavoriteByVideoId(ctx, 1001));
    }

    @Test
    public void aPushedMessageCountsAsUnreadUntilClicked() {
        UMessage m = new UMessage();
        m.msg_id = "uu001";
        m.title = "新片上线";
        m.extra.put("go_url", "http://web.example/news.html");
        NotificationDBManager.insertUMengMsg(ctx, NotificationUtil.umessage2UMengMsg(m));
        NotificationDBManager.clear();
        assertTrue(NotificationDBManager.HasUntreatedUMengMsg(ctx));

        UMengMsg stored = NotificationDBManager.queryUMengMsgByMsgId(ctx, "uu001");
        assertEquals("http://web.example/news.html", NotificationUtil.JSONString2Map(stored.getExtra()).get("go_url"));
        stored.setUser_action(NotificationUtil.USER_ACTION_CLICK);
        NotificationDBManager.updateUMengMsg(ctx, stored);
        NotificationDBManager.clear();
        assertFalse(NotificationDBManager.HasUntreatedUMengMsg(ctx));
        assertEquals(1, NotificationDBManager.queryAllUMengMsg(ctx).size());
    }
}
