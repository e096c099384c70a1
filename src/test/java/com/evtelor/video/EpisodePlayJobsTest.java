/*
 * Robolectric tests of how an episode of content 1008 is played according to the kind of address
 * behind it, what follows the end of an episode, and the watch record that the detail screen shows
 * or resumes from. playEpisode taps an item in the episode strip and returns the intent the screen
 * asks to start, and url reads the address from either of the two extras the players take. The
 * base class's player and leavePlayer open and close the player so its playback time can pass, and
 * detailController keeps the activity controller for tests that pause and resume the detail screen
 * afterwards.
 */
package com.evtelor.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.evtelor.R;
import com.evtelor.activity.EpisodeNextActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D5-D7: playing an episode by its address kind, the next episode, the watch record. */
public class EpisodePlayJobsTest extends VideoTestBase {

    @Test
    public void d5_directAddressPlaysAsItIs() {
        VideoDetailActivity a = detail(1008);
        Intent p = playEpisode(a, 0);

        // Index 0 is episode 1: its direct address is played with a wsSecret query added, the name
        // extra joins title and image with a comma, and the remembered last episode is 1.
        assertTrue(url(p), url(p).startsWith("http://media.example/v/1008-1.mp4?wsSecret="));
        assertEquals("江湖少年 第1集,http://img.example/episode/1008-1.jpg", p.getStringExtra("VideoInfoVideoName"));
        assertEquals(1, a.getLastPlayEpisode());
    }

    @Test
    public void d5_evideocloudAddressIsResolved() {
        Intent p = playEpisode(detail(1008), 2);

        assertTrue(url(p), url(p).startsWith("http://vod01.media.example/v/1008-3.mp4?wsSecret="));
    }

    @Test
    public void d5_parserAddressFollowsTheRedirect() {
        Intent p = playEpisode(detail(1008), 3);

        // For the parser address, the redirect target is played exactly, with no query added, and
        // it is also the single entry of the online address list.
        assertEquals("http://media.example/v/1008-4.mp4", url(p));
        assertEquals("[http://media.example/v/1008-4.mp4]", p.getStringArrayListExtra("OnLineVideoUrlList").toString());
    }

    @Test
    public void d5_parserAddressGivingAFilePlaysIt() {
        Intent p = playEpisode(detail(1008), 4);

        assertTrue(url(p), url(p).startsWith("http://media.example/v/1008-5.mp4?wsSecret="));
    }

    @Test
    public void d5_downloadedEpisodePlaysTheFile() throws Exception {
        // The episode at index 1 is recorded as downloaded under sub_id 10082, so the player gets
        // the local file path instead of an address, with stream type 3.
        File file = downloaded(1008, 10082, "江湖少年第2集.uva");
        Intent p = playEpisode(detail(1008), 1);

        assertEquals(file.getPath(), url(p));
        assertEquals(3, p.getIntExtra("VideoInfoStreamType", 0));
    }

    @Test
    public void d6_theNextEpisodeFollowsTheEndOfAnEpisode() {
        // With a 3000 ms source, pass(mediaMs) plays the episode to its end, so the player
        // finishes on its own and starts EpisodeNextActivity.
        mediaMs = 3000;
        VideoDetailActivity a = detail(1008);
        playEpisode(a, 0);
        MoviePlayerGLActivity p = player(a);
        pass(mediaMs);

        assertTrue(p.isFinishing());
        EpisodeNextActivity next = startNext(p);
        // The next-episode screen asks for a player for episode 2 with its signed address, and the
        // detail screen records 2 as the last episode.
        Intent second = waitForStart(next);
        assertTrue(url(second), url(second).startsWith("http://media.example/v/1008-2.mp4?wsSecret="));
        assertEquals(2, a.getLastPlayEpisode());
    }

    @Test
    public void d7_leavingThePlayerShowsWhereItStopped() {
        org.robolectric.android.controller.ActivityController<VideoDetailActivity> c = detailController(1009);
        VideoDetailActivity a = c.get();
        a.findViewById(R.id.video_play).performClick();
        MoviePlayerGLActivity p = player(a);
        // 65000 ms of playback pass before Back; with the default 600000 ms source, the label
        // reads 00:01:05 of 00:10:00.
        pass(65000);
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        leavePlayer();

        // Pausing and resuming the detail screen, then passing 600 ms, lets it refresh the label
        // once the player is gone.
        c.pause().resume();
        pass(600);
        assertShown(a.findViewById(R.id.last_play_tv));
        assertEquals("上次看到: 00:01:05/00:10:00", text(a, R.id.last_play_tv));
    }

    @Test
    public void d7_watchingToTheEndShowsFinished() {
        mediaMs = 3000;
        org.robolectric.android.controller.ActivityController<VideoDetailActivity> c = detailController(1010);
        VideoDetailActivity a = c.get();
        a.findViewById(R.id.video_play).performClick();
        MoviePlayerGLActivity p = player(a);
        // The whole 3000 ms source is played, so the record shows as finished rather than as a
        // position.
        pass(mediaMs);
        leavePlayer();

        c.pause().resume();
        pass(600);
        assertEquals("已看完", text(a, R.id.last_play_tv));
    }

    @Test
    public void d7_playingAgainResumesAtTheRecordedPosition() {
        VideoDetailActivity a = detail(1007);
        a.findViewById(R.id.video_play).performClick();
        MoviePlayerGLActivity p = player(a);
        pass(42000);
        leavePlayer();

        a.findViewById(R.id.video_play).performClick();
        MoviePlayerGLActivity again = player(a);
        int pos = again.mGLVideoView.getCurrentPosition();
        // The position must fall within 2000 ms after 42000, leaving room for the extra time
        // player() lets pass once playback starts.
        assertTrue("resumed at " + pos, pos >= 42000 && pos < 44000);
    }

    /** Taps the episode at index in the detail screen's strip and returns the player intent it leads to. */
    static Intent playEpisode(final VideoDetailActivity a, int index) {
        RecyclerView strip = (RecyclerView) a.episodeView.findViewById(R.id.episode_rv);
        // Scrolling and idling first lay the item out, since findViewByPosition finds only
        // laid-out views.
        strip.scrollToPosition(index);
        idle();
        View item = strip.getLayoutManager().findViewByPosition(index);
        item.performClick();
        // waitForStart only peeks, so the intent is still queued for player() to take.
        return waitForStart(a);
    }

    static String url(Intent player) {
        String u = player.getStringExtra("VideoInfoVideoUrl");
        // The cardboard player takes its address as path, so that extra is read when
        // VideoInfoVideoUrl is absent.
        return u == null ? player.getStringExtra("path") : u;
    }

    static org.robolectric.android.controller.ActivityController<VideoDetailActivity> detailController(int contId) {
        // Builds the same intent as detail() does, but returns the controller so the test can
        // drive the detail screen's lifecycle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("cont_id", contId);
        intent.putExtra("type", 2);
        org.robolectric.android.controller.ActivityController<VideoDetailActivity> c =
                org.robolectric.Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        loaded(c.get());
        return c;
    }
}
