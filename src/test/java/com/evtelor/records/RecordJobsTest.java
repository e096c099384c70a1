/*
 * Drives the local-video, play-history, favourites and pushed-message screens under Robolectric,
 * and checks what each screen shows against what the app's databases hold. Local-video tests
 * register DeviceMediaStore under the media store authority and fill it with files, then open
 * MainListActivity. That activity is kept in a field so that addFromFolders can start the folder
 * picker from it and hand the picker's result back. Rows are found by the text in one of their
 * views, and a lookup fails with an AssertionError when no row matches. The history, favourites
 * and message tests seed records first, then follow list rows to the activities they start.
 */
package com.evtelor.records;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evtelor.R;
import com.evtelor.activity.FolderListActivity;
import com.evtelor.activity.HistoryPlayActivity;
import com.evtelor.activity.MainListActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;
import com.evtelor.db.VideoRecord;
import com.evtelor.downloads.DownloadTestSupport;
import com.evtelor.favorite.FavoriteActivity;
import com.evtelor.favorite.db.FavoriteDBManager;
import com.evtelor.notification.NotificationCenterActivity;
import com.evtelor.notification.WebViewActivity;
import com.evtelor.notification.db.NotificationDBManager;
import com.evtelor.notification.db.UMengMsg;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E7-E10: local videos, play history, favourites, pushed messages. */
public class RecordJobsTest extends DownloadTestSupport {

    /**
     * Set by localList; addFromFolders and the e7 steps use it, so localList must run first in any
     * test that needs them.
     */
    private MainListActivity local;

    /** The local videos screen, with the device's media store holding the given videos. */
    private RecyclerView localList(String... videos) throws Exception {
        // Registered before any add call, because creating the provider builds the table that add
        // writes into.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        for (int i = 0; i < videos.length; i++) {
            // Each file's taken time is one second after the one before it: the third file gets
            // 1700000002000.
            DeviceMediaStore.add(Environment.getExternalStorageDirectory(), videos[i], 1700000000000L + i * 1000);
        }
        local = Robolectric.buildActivity(MainListActivity.class, new Intent(app, MainListActivity.class)).setup().get();
        return (RecyclerView) local.findViewById(R.id.super_swipemenu_recycle_view);
    }

    /** Picks the named videos in the folder list that the add button opens, and brings the result back. */
    private Intent addFromFolders(String... names) {
        local.findViewById(R.id.add).performClick();
        // The add button starts the folder picker; this intent is used both to build the picker
        // and to match the result handed back below.
        Intent pick = shadowOf(local).getNextStartedActivity();
        FolderListActivity folders = Robolectric.buildActivity(FolderListActivity.class, pick).setup().get();
        final RecyclerView rv = (RecyclerView) folders.findViewById(R.id.super_swipemenu_recycle_view);
        // The folder rows load asynchronously, so the clicks wait until at least one row is there.
        waitFor("the folders", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < names.length; i++) {
            // A name equal to the one before it picks the next row with that name: for (hill.mp4,
            // hill.mp4) the second click goes to the second hill.mp4 row.
            rowNamed(rv, R.id.title, names[i], i > 0 && names[i].equals(names[i - 1]) ? 1 : 0).performClick();
        }
        folders.findViewById(R.id.add).performClick();
        // The picker must finish with result code 100, and that same code is delivered back to the
        // local list together with the picker's result intent.
        assertEquals(100, shadowOf(folders).getResultCode());
        Intent result = shadowOf(folders).getResultIntent();
        shadowOf(local).receiveResult(pick, 100, result);
        return result;
    }

    private static View rowNamed(RecyclerView rv, int id, String name) {
        return rowNamed(rv, id, name, 0);
    }

    /** The row after skip others showing the same name. */
    private static View rowNamed(RecyclerView rv, int id, String name, int skip) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The post-decrement runs only for rows whose name matches, because && skips it
            // otherwise. With skip 1, the first match turns skip to 0 and the second match is
            // returned.
            if (name.equals(text(rowOf(rv, i), id)) && skip-- == 0) {
                return rowOf(rv, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Polls until the list holds exactly n rows; the lists fill after a background load, so a
     * plain count right after a step would be too early.
     */
    private static void waitCount(final RecyclerView rv, final int n) {
        waitFor(n + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n;
            }
        });
    }

    @Test
    public void e7_localVideosAddByFolderRescanPlayAndDelete() throws Exception {
        RecyclerView rv = localList("Movies/film.mp4", "Travel/beach.mp4", "Travel/hill.mp4");
        // The test expects only film.mp4 to be listed at first; beach.mp4 is never picked and
        // stays off the list throughout.
        waitCount(rv, 1);
        assertEquals("film.mp4", text(rowOf(rv, 0), R.id.title));

        // Picking hill.mp4 adds it both to the list and to the main list table, giving two entries
        // in each.
        addFromFolders("hill.mp4");
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, DBManager.queryAllMainListDesc(app).size());
        // clip.mp4 is taken later than every other file (1800000000000 against at most
        // 1700000002000), so after the refresh it is expected in the top row.
        DeviceMediaStore.add(Environment.getExternalStorageDirectory(), "Download/clip.mp4", 1800000000000L);
        local.onRefresh();
        waitCount(rv, 3);
        assertEquals("clip.mp4", text(rowOf(rv, 0), R.id.title));

        // Outside edit mode, tapping a row plays that file, and the player gets the file's full
        // path.
        rowNamed(rv, R.id.title, "hill.mp4").performClick();
        Intent play = shadowOf(local).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("VideoInfoVideoUrl").endsWith("/Travel/hill.mp4"));

        local.findViewById(R.id.edit).performClick();
        // The 850 ms wait matches StartJobsTest.tap, which waits out the app's 800 ms double-tap
        // window so that the next click is not dropped.
        sleep(850);
        // In edit mode the row click marks hill.mp4 instead of playing it; delete then asks for
        // confirmation in a dialog.
        rowNamed(rv, R.id.title, "hill.mp4").performClick();
        local.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        // The table count falls by one, to 1, and the list falls from three rows to two.
        assertEquals(1, DBManager.queryAllMainListDesc(app).size());
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void localListKeepsOneRowPerPath() throws Exception {
        RecyclerView rv = localList("Travel/hill.mp4", "Travel/hill.mp4");
        // Both store rows share one path in a folder that is not listed at first, so the list
        // starts empty.
        waitCount(rv, 0);
        // Both same-named rows in the picker are clicked, the second one through skip 1.
        addFromFolders("hill.mp4", "hill.mp4");
        List<MainListItem> stored = DBManager.queryAllMainListDesc(app);
        // Two picks of one path still leave a single stored row, and after the refresh a single
        // list row.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getData().endsWith("/Travel/hill.mp4"));
        local.onRefresh();
        waitCount(rv, 1);
    }

    /**
     * seen goes into setDuration and length into setPlaytime; the history screen's progress text
     * is worked out from these two values.
     */
    private void watched(String title, String url, String is3d, long seen, long length) {
        VideoRecord r = new VideoRecord();
        r.setTitle(title);
        r.setPlayurl(url);
        r.setIs3d(is3d);
        r.setDuration(seen);
        r.setPlaytime(length);
        DBManager.insertVideoRecord(app, r);
    }

    @Test
    public void e8_historyListsPlaysDeletesAndClears() {
        watched("星际远航", "http://media.example/v/1001.mp4", "3D", 45000, 120000);
        watched("雪山之巅", "http://media.example/v/1004.mp4", "360", 30000, 30000);
        watched("森林物语", "http://media.example/v/1007.mp4", "2D", 1000, 60000);
        HistoryPlayActivity history = Robolectric.buildActivity(HistoryPlayActivity.class,
                new Intent(app, HistoryPlayActivity.class)).setup().get();
        RecyclerView rv = (RecyclerView) history.findViewById(R.id.super_swipemenu_recycle_view);

        assertEquals(3, rv.getAdapter().getItemCount());
        // Rows are newest first: the last record inserted heads the list.
        assertEquals("森林物语", text(rowOf(rv, 0), R.id.title));
        // 30000 of 30000 counts as finished.
        assertEquals("已看完", text(rowOf(rv, 1), R.id.hadsee));
        // 45000 of 120000 is 37.5%, which is shown as 37%, so the fraction is dropped.
        assertEquals("已看37%", text(rowOf(rv, 2), R.id.hadsee));
        // The picture on the 360 record opens the cardboard viewer, while the picture on the 2D
        // record at row 0 opens the normal player.
        rowOf(rv, 1).findViewById(R.id.pic).performClick();
        Intent vr = shadowOf(history).getNextStartedActivity();
        assertEquals(CardBoardMainActivity.class.getName(), vr.getComponent().getClassName());
        rowOf(rv, 0).findViewById(R.id.pic).performClick();
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), play.getComponent().getClassName());

        // Deleting row 0 removes 森林物语 from the table and moves the next record up into row 0.
        rowOf(rv, 0).findViewById(R.id.btDelete).performClick();
        assertEquals(2, DBManager.queryAllVideoRecord(app).size());
        assertEquals("雪山之巅", text(rowOf(rv, 0), R.id.title));
        // Clearing all leaves the table empty and shows the empty view.
        history.findViewById(R.id.clearall).performClick();
        assertEquals(0, DBManager.queryAllVideoRecord(app).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void e9_favouritesNewestFirstOpenAndDelete() {
        // Each detail screen's header has a favourite button; the three videos are favourited in
        // the order 1001, 1007, 1009.
        for (int id : new int[]{1001, 1007, 1009}) {
            openDetail(id).headerView.findViewById(R.id.favorite_img).performClick();
        }
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                new Intent(app, FavoriteActivity.class)).setup().get();
        ListView lv = (ListView) favourites.findViewById(R.id.list);
        assertEquals(3, lv.getAdapter().getCount());
        // The list is newest first, so row 0 is 1009, the last one favourited, and row 2 is 1001,
        // as the detail screen opened below confirms.
        assertEquals("街角咖啡", text(rowOf(lv, 0), R.id.title_tv));

        rowOf(lv, 2).findViewById(R.id.front_rl).performClick();
        VideoDetailActivity detail = startNext(favourites);
        assertEquals(1001, detail.getIntent().getIntExtra("cont_id", 0));

        // A row's own delete removes one favourite. Edit mode's select then counts the two that
        // are left, shown in the delete label, and deleting them empties the table and hides the
        // list.
        rowOf(lv, 0).findViewById(R.id.del_tv).performClick();
        assertEquals(2, FavoriteDBManager.queryAllFavorite(app).size());
        favourites.findViewById(R.id.edit_tv).performClick();
        favourites.findViewById(R.id.select_tv).performClick();
        assertEquals("删除（2）", text(favourites.getWindow().getDecorView(), R.id.delete_tv));
        favourites.findViewById(R.id.delete_tv).performClick();
        idle();
        assertEquals(0, FavoriteDBManager.queryAllFavorite(app).size());
        assertEquals(View.GONE, lv.getVisibility());
    }

    /**
     * Builds a notification-type message whose title and text carry its id, so that rows can be
     * found by title.
     */
    private UMessage message(String id, String afterOpen) {
        UMessage m = new UMessage();
        m.msg_id = id;
        m.display_type = "notification";
        m.title = "消息" + id;
        m.text = "内容" + id;
        m.after_open = afterOpen;
        return m;
    }

    /**
     * Works like rowNamed without skip, but matches on the title_tv view that message rows use.
     */
    private static View rowTitled(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (title.equals(text(rowOf(rv, i), R.id.title_tv))) {
                return rowOf(rv, i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void e10_pushedMessagesAreStoredShownOpenedAndDeleted() {
        UMessage film = message("m1", "go_activity");
        film.activity = VideoDetailActivity.class.getName();
        // Extras are strings, yet the detail screen receives cont_id as the int 1001.
        film.extra.put("cont_id", "1001");
        film.extra.put("type", "2");
        UMessage page = message("m2", "go_url");
        page.url = "web.example/news.html";
        PushAgent.getInstance(app).deliver(app, film);
        PushAgent.getInstance(app).deliver(app, page);
        idle();
        // Each delivered message is stored once, and count for the recmsg name is expected to
        // reach 2, one for each delivery.
        assertEquals(2, NotificationDBManager.queryAllUMengMsg(app).size());
        assertEquals(2, count("com.evtelor.notification.recmsg"));
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup();
        MainTabActivity main = tabs.get();
        main.findViewById(R.id.tab_mine).performClick();
        // The mine tab shows the reminder dot while the stored messages are still unopened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.remind_img).getVisibility());
        main.findViewById(R.id.notification).performClick();
        NotificationCenterActivity center = startNext(main);
        RecyclerView rv = (RecyclerView) center.findViewById(R.id.msg_rv);
        assertEquals(2, rv.getAdapter().getItemCount());

        // Opening m1 starts the detail screen for its cont_id; opening m2 starts the web view and
        // clears that row's reminder.
        rowTitled(rv, "消息m1").findViewById(R.id.msg_rl).performClick();
        VideoDetailActivity detail = startNext(center);
        assertEquals(1001, detail.getIntent().getIntExtra("cont_id", 0));
        rowTitled(rv, "消息m2").findViewById(R.id.msg_rl).performClick();
        Intent web = shadowOf(center).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/news.html", web.getStringExtra("webviewurl"));
        assertEquals(View.GONE, rowTitled(rv, "消息m2").findViewById(R.id.remind_img).getVisibility());

        rowTitled(rv, "消息m2").findViewById(R.id.del_tv).performClick();
        List<UMengMsg> left = NotificationDBManager.queryAllUMengMsg(app);
        assertEquals(1, left.size());
        assertEquals("m1", left.get(0).getMsg_id());
        // Pausing and resuming the main tabs checks the dot again; both messages have been opened,
        // so it is hidden even though m1 is still stored.
        tabs.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.remind_img).getVisibility());
    }
}
