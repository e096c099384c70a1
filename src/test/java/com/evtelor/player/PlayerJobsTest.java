/*
 * Drives the 3D player activity the way a user would. Each test opens a video's detail screen and
 * presses play, then acts on the player through one of several inputs: synthetic touch events,
 * clicks in its control layer read by reflection, headset key events, a connectivity broadcast, or
 * info callbacks from the shadow MediaPlayer. Assertions read the player's views, the static VR
 * flag and app mode, and private fields of its GL video view such as the play mode and depth. The
 * static helpers at the end build these inputs, while waitFor, pass and idle pace the asynchronous
 * work between steps.
 */
package com.evtelor.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.video.VideoTestBase;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A net video plays and seeks, and job D13: the player's controls. */
public class PlayerJobsTest extends VideoTestBase {

    @Test
    public void netVideoReachesPlayingAndAScrollSeeks() {
        MoviePlayerGLActivity p = play(1001);
        int before = p.mGLVideoView.getCurrentPosition();
        // Three moves of 60 px to the right from (100, 200) make a 180 px drag; the player must
        // then be at least 3,750 ms further on and still playing.
        scroll(p, 100, 200, 60, 0, 3);
        pass(300);

        int after = p.mGLVideoView.getCurrentPosition();
        assertTrue(before + " -> " + after, after >= before + 3750);
        assertTrue(p.mGLVideoView.isPlaying());
    }

    @Test
    public void d13_modeChooserSwitchesVrTo2D() {
        MoviePlayerGLActivity p = play(1001);
        assertTrue(MoviePlayerGLActivity.bIsInVRMode);
        View c = controller(p);
        c.findViewById(R.id.playmode).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.choosemode).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.videovr).getVisibility());

        // Choosing 2D must clear the static bIsInVRMode, set MyApplication.mode to 0 and close the
        // chooser; both values are static, so later players in the same process see them.
        c.findViewById(R.id.videodd).performClick();
        assertFalse(MoviePlayerGLActivity.bIsInVRMode);
        assertEquals(0, MyApplication.mode);
        assertEquals(View.GONE, c.findViewById(R.id.choosemode).getVisibility());
    }

    @Test
    public void playModesMapFor2DAnd3DSources() {
        MoviePlayerGLActivity p3 = play(1001);
        // Expected mPlayMode values: 1001 starts at 2 and becomes 0 after choosing 2D, while 1007
        // starts at 16 and becomes 4; leavePlayer closes the first player before the second opens.
        assertEquals(2, glMode(p3));
        choose(p3, R.id.videodd);
        assertEquals(0, glMode(p3));
        leavePlayer();

        MoviePlayerGLActivity p2 = play(1007);
        assertEquals(16, glMode(p2));
        choose(p2, R.id.videodd);
        assertEquals(4, glMode(p2));
    }

    @Test
    public void d13_swipesChangeBrightnessAndVolume() {
        MoviePlayerGLActivity p = play(1001);
        AudioManager audio = (AudioManager) p.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5 so that a rise can be seen, and brightness is read before the swipe
        // to compare against.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        float brightness = p.getWindow().getAttributes().screenBrightness;
        int width = p.getResources().getDisplayMetrics().widthPixels;

        // Near the right edge, a downward drag of 3 × 30 = 90 px must lower screen brightness and
        // show the slide overlay; near the left edge, an upward drag of 90 px must raise the music
        // volume.
        scroll(p, width - 20, 100, 0, 30, 3);
        assertTrue(p.getWindow().getAttributes().screenBrightness < brightness);
        assertEquals(View.VISIBLE, p.findViewById(R.id.slide_container).getVisibility());
        scroll(p, 20, 300, 0, -30, 3);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
    }

    @Test
    public void d13_pauseButtonAndSeekBar() {
        MoviePlayerGLActivity p = play(1001);
        // A tap shows the controller before its buttons are pressed; the pause button must then
        // toggle playback off and back on.
        tap(p);
        View c = controller(p);
        assertTrue(c.isShown());
        c.findViewById(R.id.pause).performClick();
        assertFalse(p.mGLVideoView.isPlaying());
        c.findViewById(R.id.pause).performClick();
        assertTrue(p.mGLVideoView.isPlaying());

        View bar = c.findViewById(R.id.mediacontroller_progress);
        View track = bar.findViewById(R.id.background_bar);
        // Down and up at half the background track's width must seek to between 299,000 and
        // 302,000 ms, the midpoint the test expects with a little slack.
        float half = track.getWidth() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, half, 5, 0));
        idle();
        int pos = p.mGLVideoView.getCurrentPosition();
        assertTrue("at " + pos, pos >= 299000 && pos < 302000);
    }

    @Test
    public void d13_depthBarOnA3DPhone() {
        // Sets a build fingerprint under which the player is expected to show the depth controls
        // of a 3D phone.
        ShadowBuild.setFingerprint("vendor/yunshi/device:6.0/1:user/release-keys");
        MoviePlayerGLActivity p = play(1001);
        View c = controller(p);
        assertEquals(View.VISIBLE, c.findViewById(R.id.depth_controller).getVisibility());
        // mDepth is private, so it is read by reflection before and after one press of the add
        // button.
        int before = (Integer) ReflectionHelpers.getField(p.mGLVideoView, "mDepth");

        c.findViewById(R.id.depth_controller).findViewById(R.id.add).performClick();
        idle();
        int after = (Integer) ReflectionHelpers.getField(p.mGLVideoView, "mDepth");
        assertTrue(before + " -> " + after, after > before);
        // The new depth must also be saved as player3ddepth in the player3d preferences; the
        // default of -1 would show that nothing was written.
        assertEquals(after, p.getSharedPreferences("player3d", 0).getInt("player3ddepth", -1));
    }

    @Test
    public void d13_headsetKeyPausesAndDoubleClickLeaves() {
        MoviePlayerGLActivity p = play(1001);
        View c = controller(p);
        // The first hook press pauses. After its release, a second press resumes, and releasing
        // that press 100 ms later must finish the player.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertFalse(p.mGLVideoView.isPlaying());
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(p.mGLVideoView.isPlaying());
        pass(100);
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        assertTrue(p.isFinishing());
    }

    @Test
    public void d13_mobileNetworkPausesUntilTheUserAgreesAndGoesOnFromThere() {
        // The first session leaves 1001 at 60,000 ms and the second seeks to 120,000 ms, so the
        // final check of at least 120,000 ms shows playback goes on from the second session's
        // position.
        play(1001).mGLVideoView.seekTo(60000);
        idle();
        leavePlayer();
        MoviePlayerGLActivity p = play(1001);
        p.mGLVideoView.seekTo(120000);
        idle();
        ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is made the active network and the change is announced with
        // CONNECTIVITY_ACTION, as the system would do; idle lets the broadcast be delivered.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        p.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertFalse(p.mGLVideoView.isPlaying());
        Dialog dlg = latestDialog();
        assertTrue(dlg.isShowing());
        // Agreeing through the dialog's left_yes button must restart playback without going back
        // in time.
        dlg.findViewById(R.id.left_yes).performClick();
        idle();
        assertTrue(p.mGLVideoView.isPlaying());
        int pos = p.mGLVideoView.getCurrentPosition();
        assertTrue("at " + pos, pos >= 120000);
    }

    @Test
    public void d13_bufferingShowsTheLoadingAndSpeed() {
        MoviePlayerGLActivity p = play(1001);
        choose(p, R.id.videodd);
        // invokeInfoListener calls the player's info listener directly. Buffering start must show
        // the loading image and buffer text and pause playback, and the text must come to end with
        // a per-second speed; buffering end hides the image and resumes.
        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.webViewGif).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.bufferState).getVisibility());
        assertFalse(p.mGLVideoView.isPlaying());
        waitFor("speed", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // p() fetches the current player from playerController each time the condition is
                // checked.
                return text(p(), R.id.bufferState).endsWith("/s");
            }
        });

        shadowOf(media).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(View.GONE, p.findViewById(R.id.webViewGif).getVisibility());
        assertTrue(p.mGLVideoView.isPlaying());
    }

    private static MoviePlayerGLActivity p() {
        return playerController.get();
    }

    /** Plays a video from its detail screen, as a user does on Wi-Fi. */
    static MoviePlayerGLActivity play(int contId) {
        // Presses the detail screen's play button; player(a) then yields the player activity that
        // click started.
        VideoDetailActivity a = detail(contId);
        a.findViewById(R.id.video_play).performClick();
        return player(a);
    }

    static View controller(MoviePlayerGLActivity p) {
        // mController is private, so the control layer is read by reflection; the cast fails if
        // the field holds another kind of view.
        return (FrameLayout) ReflectionHelpers.getField(p, "mController");
    }

    static void choose(MoviePlayerGLActivity p, int option) {
        View c = controller(p);
        c.findViewById(R.id.playmode).performClick();
        // Opens the mode chooser, clicks the option, then idles so queued work runs before callers
        // check the result.
        c.findViewById(option).performClick();
        idle();
    }

    static int glMode(MoviePlayerGLActivity p) {
        return (Integer) ReflectionHelpers.getField(p.mGLVideoView, "mPlayMode");
    }

    /** A tap on the picture, which shows or hides the controls. */
    static void tap(MoviePlayerGLActivity p) {
        long t = SystemClock.uptimeMillis();
        // Down and up at (150, 150), 50 ms apart with no movement, so the player sees a tap rather
        // than a drag.
        p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 150, 0));
        p.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 150, 0));
        idle();
    }

    /** A finger drag from (x, y) in steps of (dx, dy), as the screen reports it to the player. */
    static void scroll(MoviePlayerGLActivity p, float x, float y, float dx, float dy, int steps) {
        // Each move comes 20 ms after the previous one, and the release comes 10 ms after the
        // final move, at the end point. For 3 steps of dx 60 from x 100, the moves reach 160, 220
        // and 280 and the release lands at t + 70.
        long t = SystemClock.uptimeMillis();
        p.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            p.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        p.onTouchEvent(MotionEvent.obtain(t, t + 20 * steps + 10, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
        idle();
    }
}
