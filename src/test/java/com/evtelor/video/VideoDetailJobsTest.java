/*
 * Robolectric tests of the video detail screen: its header, score and play count, the introduction
 * dialog, the episode strip and panel, playing on mobile data, a 360 video, addresses resolved
 * before playing, and opening a related video. Each test opens a screen through the base class's
 * detail, acts by clicking its views, and compares texts, intents or server values.
 * tapPlayUntilStarted and countStarted tell whether the screen has asked to start an activity
 * without consuming the intent, and a_lastPlayed seeds the remembered episode before a screen
 * opens.
 */
package com.evtelor.video;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D4 and D12: the detail screen, its introduction, episodes, playing and related videos. */
public class VideoDetailJobsTest extends VideoTestBase {

    @Test
    public void d1_detailShowsHeaderScorePlaysAndRelatedVideos() throws Exception {
        // The play count is read from the server before the screen opens, and the header line must
        // show it through getHasPlaysStr after the 8.6 score.
        int plays = plays(1001);
        VideoDetailActivity a = detail(1001);

        assertEquals("星际远航", text(a.headerView, R.id.title0_tv));
        assertEquals("8.6分·" + VideoDetailActivity.getHasPlaysStr(plays + "") + "次播放", text(a.headerView, R.id.info_tv));
        List<String> shown = texts(a.findViewById(R.id.videodetail_rv));
        // The first related title must be among the list's texts, and the first play address of
        // the first address list is also kept as the download address.
        assertTrue(shown.toString(), shown.contains(a.detail.videoAbout.get(0).cont_title));
        assertEquals("http://media.example/v/1001.mp4", a.detail.newUrlList.get(0).play_url_List.get(0));
        assertEquals("http://media.example/v/1001.mp4", a.downLoadURl);
    }

    @Test
    public void d2_introductionDialogShowsTheDescription() {
        VideoDetailActivity a = detail(1001);
        a.headerView.findViewById(R.id.go_detail_tv).performClick();

        assertTrue(latestDialog().isShowing());
        // The dialog's fields are read from its window's decor view, and the director row must be
        // visible.
        assertEquals("一艘飞船在星际间迷航，船员们寻找回家的路。", text(latestDialog().getWindow().getDecorView(), R.id.detail_tv));
        assertEquals("林远", text(latestDialog().getWindow().getDecorView(), R.id.directorvalue));
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.directorcontainer).getVisibility());
    }

    @Test
    public void d3_episodesFillTheStripAndPanelAndMarkTheLastPlayed() {
        // Episode 3 is stored as last played before the screen opens, so the screen reads it when
        // showing the episodes.
        a_lastPlayed(1008, 3);
        VideoDetailActivity a = detail(1008);

        RecyclerView strip = (RecyclerView) a.episodeView.findViewById(R.id.episode_rv);
        // The strip holds all 6 episodes, and its info line names the 6th as the latest.
        assertEquals(6, strip.getAdapter().getItemCount());
        assertEquals("更新至第6集", text(a.episodeView, R.id.episode_info_tv));
        a.episodeView.findViewById(R.id.more_epi_rl).performClick();
        RecyclerView panel = (RecyclerView) a.findViewById(R.id.more_episode_rv);
        assertShown(a.findViewById(R.id.more_episode_rl));
        // idle lets the panel lay out its items before they are looked up by position.
        idle();
        View third = panel.getLayoutManager().findViewByPosition(2);
        assertEquals("3", text(third, R.id.episode_tv));
        // Position 2, episode 3, is drawn in 0xff97C618, while position 0 keeps 0xff3B424B.
        assertEquals(0xff97C618, ((android.widget.TextView) third.findViewById(R.id.episode_tv)).getCurrentTextColor());
        assertEquals(0xff3B424B, ((android.widget.TextView) panel.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.episode_tv)).getCurrentTextColor());
    }

    @Test
    public void d4_playAsksOnMobileDataThenCountsAndOpensThePlayer() throws Exception {
        // On mobile data the play tap asks first, and nothing is started until yes is answered.
        network(ConnectivityManager.TYPE_MOBILE);
        VideoDetailActivity a = detail(1001);
        final int before = plays(1001);
        a.findViewById(R.id.video_play).performClick();
        assertEquals(0, countStarted(a));

        answerYes();
        // Answering yes must raise the server's play count by one before the player intent is
        // checked.
        waitForPlays(1001, before + 1);
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("VideoInfoVideoUrl").startsWith("http://media.example/v/1001.mp4?wsSecret="));
        // The name extra pairs the title with the large poster address, separated by a comma.
        assertEquals("星际远航,http://img.example/poster/1001_big.jpg", player.getStringExtra("VideoInfoVideoName"));
    }

    @Test
    public void d4_a360VideoOpensTheCardboardPlayer() {
        VideoDetailActivity a = detail(1004);
        // Content 1004 opens CardBoardMainActivity instead, with its name and signed address in
        // the name and path extras.
        a.findViewById(R.id.video_play).performClick();

        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(CardBoardMainActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("雪山之巅", player.getStringExtra("name"));
        assertTrue(player.getStringExtra("path").startsWith("http://media.example/v/1004.mp4?wsSecret="));
    }

    @Test
    public void d5_videoFromEvideocloudPlaysTheResolvedAddress() {
        // For these contents play is tapped repeatedly until the screen starts the player.
        Intent player = tapPlayUntilStarted(detail(1002));
        assertTrue(player.getStringExtra("VideoInfoVideoUrl"),
                player.getStringExtra("VideoInfoVideoUrl").startsWith("http://vod01.media.example/v/1002.mp4?wsSecret="));
    }

    @Test
    public void d5_videoFromTheParserFollowsTheRedirect() {
        Intent player = tapPlayUntilStarted(detail(1003));
        assertEquals("[http://media.example/v/1003.mp4]", player.getStringArrayListExtra("OnLineVideoUrlList").toString());
    }

    @Test
    public void d12_relatedVideoOpensItsOwnDetail() {
        VideoDetailActivity a = detail(1001);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.videodetail_rv);
        String title = a.detail.videoAbout.get(0).cont_title;
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every visible row's texts are searched; when several rows match, the last one wins.
            if (texts(list.getChildAt(i)).contains(title)) {
                row = list.getChildAt(i);
            }
        }
        row.performClick();

        // The related video opens in a new detail screen showing its own title, and the old screen
        // finishes.
        VideoDetailActivity next = loaded((VideoDetailActivity) startNext(a));
        assertEquals(title, text(next.headerView, R.id.title0_tv));
        assertTrue(a.isFinishing());
    }

    /** Taps play, as a user does again while the address is still being fetched. */
    private static Intent tapPlayUntilStarted(final VideoDetailActivity a) {
        waitFor("player", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapping only while nothing has been started keeps it to one queued intent, which
                // the last line then takes.
                if (countStarted(a) == 0) {
                    a.findViewById(R.id.video_play).performClick();
                }
                return countStarted(a) == 1;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    private void a_lastPlayed(int contId, int tvNumber) {
        // Mode 0 is Context.MODE_PRIVATE; commit writes synchronously, so the value is stored
        // before the screen reads it.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PlayEpisode_" + contId, 0)
                .edit().putInt("lastplay", tvNumber).commit();
    }

    private static int countStarted(VideoDetailActivity a) {
        // peekNextStartedActivity leaves the intent queued, so a later getNextStartedActivity
        // still returns it.
        return shadowOf(a).peekNextStartedActivity() == null ? 0 : 1;
    }

    protected static void waitForPlays(final int contId, final int n) {
        waitFor("play count " + n, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll reads the count from the server again.
                return plays(contId) == n;
            }
        });
    }
}
