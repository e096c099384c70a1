/*
 * Tests the download feature end to end, using DownloadTestSupport's helpers to queue, run the
 * service, read rows and open screens. E1 checks the row and the broadcast that queueing writes.
 * E2 runs the service over two items and compares the saved bytes with the server's. E3 to E5
 * drive the downloads screen's pause, resume, bulk controls, series screens, local playback and
 * deletes. E6 covers the strip on the Mine tab. Rows are looked up by content id plus a second
 * key: -1 for single videos such as 1001, and values such as 10081 for the series 1008.
 */
package com.evtelor.downloads;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.DownloadSecondActivity;
import com.evtelor.activity.DownloadCompleteSecondActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.evtelor.video_download.VideoDownloadInfo;
import com.evtelor.video_download.VideoDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1-E6: queue, download, the downloads screen, completed downloads, delete, the Mine strip. */
public class DownloadJobsTest extends DownloadTestSupport {

    @Test
    public void e1_downloadButtonQueuesTheVideoAndStartsTheService() {
        VideoDownloadInfo info = queue(1001);

        assertNotNull(info);
        // The file name is the title with a .uva extension, even though download_path points at an
        // .mp4.
        assertEquals("星际远航.uva", info.file_name);
        assertEquals(1, info.download_status);
        assertEquals("http://media.example/v/1001.mp4", info.download_path);
        // peek leaves the intent in the queue, so later checks can still see it.
        Intent service = shadowOf(app).peekNextStartedService();
        assertEquals(VideoDownloadService.class.getName(), service.getComponent().getClassName());
        // The newest broadcast to RECEIVER must carry action 2 and the id of the row just stored.
        Intent cmd = last(RECEIVER);
        assertEquals(2, cmd.getIntExtra("action", -1));
        assertEquals(info.db_id, cmd.getLongExtra("info_id", -1));
    }

    @Test
    public void e2_serviceDownloadsEachQueuedItemInTurn() throws Exception {
        // The system starts the service at once; the second video is queued while the first runs.
        openDetail(1001).headerView.findViewById(R.id.download_img).performClick();
        startService();
        // The first item's queue broadcast is settled before 1007 is queued, so the second item
        // joins while the first is running.
        settleQueue();
        queue(1007);
        idle();
        // Status 0 is what rows hold here once their download has finished, as the final check on
        // 1007 also shows.
        waitStatus(1001, -1, 0);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the second completion", new Callable<Boolean>() {
            public Boolean call() {
                // Both completions post under notification id 0, so the title naming 森林物语 shows
                // the second one has replaced the first.
                return shadowOf(nm).getNotification(0) != null && "森林物语已下载完成".equals(
                        shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
            }
        });

        VideoDownloadInfo first = row(1001, -1);
        byte[] expected = fetch("http://media.example/v/1001.mp4");
        // The file at save_path + file_name must match the server's bytes exactly, and its
        // progress must equal that byte count.
        assertArrayEquals(expected, Files.readAllBytes(new File(first.save_path + first.file_name).toPath()));
        assertEquals(expected.length, first.download_progress);
        // completed() lists the finished items in the order they finished.
        assertEquals("[星际远航, 森林物语]", completed().toString());
        assertEquals(0, row(1007, -1).download_status);
    }

    @Test
    public void e3_downloadsScreenPausesResumesAndOpensASeries() {
        // Two episodes of series 1008 are queued. They appear as one row in download_lv, ahead of
        // the single film.
        queueEpisodes(1008, 0, 1);
        VideoDetailActivity detail = openDetail(1001);
        detail.headerView.findViewById(R.id.download_img).performClick();
        settleQueue();
        detail.findViewById(R.id.go_download_img).performClick();
        DownloadActivity downloads = startNext(detail);
        ListView lv = (ListView) downloads.findViewById(R.id.download_lv);

        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("江湖少年", text(rowOf(lv, 0), R.id.title_tv));
        View single = rowOf(lv, 1);
        assertEquals("星际远航", text(single, R.id.title_tv));
        assertEquals("等待缓存", text(single, R.id.status_tv));
        // The tap changes the stored status to 3 at once. The label only refreshes after idle()
        // runs the posted UI work.
        single.findViewById(R.id.front_rl).performClick();
        assertEquals(3, row(1001, -1).download_status);
        idle();
        assertEquals("已暂停", text(rowOf(lv, 1), R.id.status_tv));
        rowOf(lv, 1).findViewById(R.id.front_rl).performClick();
        settleQueue();
        assertEquals(1, row(1001, -1).download_status);

        // Stop all and start all act on every row, including both series episodes, which is why
        // each loop walks all rows.
        downloads.findViewById(R.id.stop_all_btn).performClick();
        for (VideoDownloadInfo r : rows()) {
            assertEquals(3, r.download_status);
        }
        downloads.findViewById(R.id.start_all_btn).performClick();
        for (VideoDownloadInfo r : rows()) {
            assertEquals(1, r.download_status);
        }

        // Tapping the series row opens DownloadSecondActivity, which lists its 2 episodes.
        rowOf(lv, 0).findViewById(R.id.front_rl).performClick();
        DownloadSecondActivity series = startNext(downloads);
        assertEquals(2, ((ListView) series.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void e4_completedDownloadsPlayLocallyAndOpenTheSeries() {
        queueEpisodes(1008, 0);
        downloadAll(1001, 1004);
        // Waiting on the one episode ensures all three items are complete before the screen is
        // built.
        waitStatus(1008, 10081, 0);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class)).setup().get();
        ListView lv = (ListView) downloads.findViewById(R.id.complete_lv);
        assertEquals(3, lv.getAdapter().getCount());
        // The series row shows its episode count instead of a size.
        assertEquals("已下载1集", text(rowOf(lv, 0), R.id.size_tv));

        VideoDownloadInfo film = row(1001, -1);
        rowOf(lv, 1).findViewById(R.id.front_rl).performClick();
        Intent play = shadowOf(downloads).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), play.getComponent().getClassName());
        // The film at row 1 opens MoviePlayerGLActivity on the local file. Row 2 opens
        // CardBoardMainActivity with the path and play_local set instead.
        assertEquals(film.save_path + "星际远航.uva", play.getStringExtra("VideoInfoVideoUrl"));

        rowOf(lv, 2).findViewById(R.id.front_rl).performClick();
        Intent vr = shadowOf(downloads).getNextStartedActivity();
        assertEquals(CardBoardMainActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(film.save_path + "雪山之巅.uva", vr.getStringExtra("path"));
        assertTrue(vr.getBooleanExtra("play_local", false));

        rowOf(lv, 0).findViewById(R.id.front_rl).performClick();
        // A completed series opens its own episode screen, and an episode tap there also launches
        // MoviePlayerGLActivity.
        DownloadCompleteSecondActivity series = startNext(downloads);
        ListView episodes = (ListView) series.findViewById(R.id.list);
        rowOf(episodes, 0).findViewById(R.id.front_rl).performClick();
        Intent ep = shadowOf(series).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), ep.getComponent().getClassName());
    }

    @Test
    public void e5_swipeDeleteAndSelectAllRemoveRowsAndFiles() {
        downloadAll(1001, 1007);
        // With the services stopped, 1009 stays in the downloading list, which is why that page
        // later counts one row.
        stopServices();
        queue(1009);
        File film = new File(row(1001, -1).save_path + "星际远航.uva");
        File forest = new File(film.getParent(), "森林物语.uva");
        assertTrue(film.exists());
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class)).setup().get();
        ListView complete = (ListView) downloads.findViewById(R.id.complete_lv);

        // The swipe delete button removes the row and its file at once, leaving one completed row.
        rowOf(complete, 0).findViewById(R.id.del_tv).performClick();
        assertNull(row(1001, -1));
        assertFalse(film.exists());
        assertEquals(1, complete.getAdapter().getCount());

        downloads.findViewById(R.id.edit).performClick();
        // Edit mode puts a select bar on both pages. Fragment 0 holds the completed page and
        // fragment 1 the downloading page.
        View completePage = downloads.getSupportFragmentManager().getFragments().get(0).getView();
        View downloadPage = downloads.getSupportFragmentManager().getFragments().get(1).getView();
        completePage.findViewById(R.id.select_tv).performClick();
        completePage.findViewById(R.id.delete_tv).performClick();
        downloadPage.findViewById(R.id.select_tv).performClick();
        // The delete label counts the selected rows: here only 1009.
        assertEquals("删除（1）", text(downloadPage, R.id.delete_tv));
        downloadPage.findViewById(R.id.delete_tv).performClick();
        assertEquals(0, rows().size());
        // Deleting all completed rows also removes the remaining file, 森林物语.uva.
        assertFalse(forest.exists());
        assertEquals(0, complete.getAdapter().getCount());
    }

    @Test
    public void e6_mineStripShowsDownloadsAndOpensTheDownloadsScreen() {
        queue(1001);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app, MainTabActivity.class)).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.download);
        // The strip shows the queued item even though it has not finished.
        assertEquals(1, strip.getAdapter().getItemCount());
        main.findViewById(R.id.offline).performClick();
        DownloadActivity downloads = startNext(main);
        // The Mine tab's offline button opens the downloads screen on page 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) downloads.findViewById(R.id.download_pager)).getCurrentItem());
    }
}

