/*
 * Exercises the 360 player (CardBoardMainActivity), the VR home listing columns (VRMainActivity)
 * and the column screen (VRSecordActivity) against the test server. Columns reach the home from
 * the server, from the static MyApplication.titlelst filled by an earlier opening, or from
 * VRDataCache when the server cannot be reached. Column tests go to the home, open its first
 * column, click one of the column's items and check the intent sent to the 360 player. That
 * player's controller is kept in cardboard so tests can close it and reopen it with the same
 * intent, while item and titles read the views under the first child of left_view.
 */
package com.evtelor.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.entity.TitleFirst;
import com.evtelor.okhttp.request.VolleyManager;
import com.evtelor.video.VideoTestBase;
import com.evtelor.vr_view.VRDataCache;
import com.evtelor.vr_view.VRMainActivity;
import com.evtelor.vr_view.VRSecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D14-D16: the 360 player, VR browsing and playing from a VR column. */
public class VrJobsTest extends VideoTestBase {
    /**
     * Controller of the most recently opened 360 player, set by open360 and used to finish or
     * destroy it.
     */
    private ActivityController<CardBoardMainActivity> cardboard;

    @Before
    public void noColumnsYet() {
        // titlelst and the last-played record are static, so without resetting them a test would
        // inherit columns or a last-played entry from earlier tests.
        MyApplication.titlelst = null;
        VRSecordActivity.getLastPlayed().reset();
    }

    @Test
    public void d14_360PlayerLoadsPlaysPausesAndSeeks() {
        VideoDetailActivity a = detail(1004);
        a.findViewById(R.id.video_play).performClick();
        CardBoardMainActivity c = open360(shadowOf(a).getNextStartedActivity());
        assertEquals("雪山之巅", text(c, R.id.title));
        assertEquals("10:00", text(c, R.id.time));

        c.findViewById(R.id.pause).performClick();
        assertFalse(media.isPlaying());
        c.findViewById(R.id.pause).performClick();
        assertTrue(media.isPlaying());
        SeekBar bar = (SeekBar) c.findViewById(R.id.seek_bar);
        // Calls the seek bar's listener directly as a user change to 300; the player must land at
        // 300,000 ms or later and show 05:00, so progress is counted in seconds.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, true);
        pass(100);
        assertTrue("at " + media.getCurrentPosition(), media.getCurrentPosition() >= 300000);
        assertEquals("05:00", text(c, R.id.time_current));
    }

    @Test
    public void d14_360PlayerResumesWhereItWasLeft() {
        VideoDetailActivity a = detail(1011);
        a.findViewById(R.id.video_play).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        open360(intent);
        // Thirty seconds of play, then the player is torn down; reopening with the same intent
        // must start at 30,000 ms or later, where it was left.
        pass(30000);
        cardboard.pause().stop().destroy();

        open360(intent);
        pass(500);
        assertTrue("at " + media.getCurrentPosition(), media.getCurrentPosition() >= 30000);
    }

    @Test
    public void d15_vrColumnsComeFromTheServerThenFromTheSharedListAndCache() {
        final VRMainActivity first = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        waitFor("columns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first opening has nothing shared yet, so it waits for four columns from the
                // server, one of which is checked by name next.
                return titles(first).size() == 4;
            }
        });
        assertTrue(titles(first).toString(), titles(first).contains("精选"));

        VRMainActivity second = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        // The second opening, with the shared list already filled, must show a list that starts
        // with a different column and lacks that one. The cache must then hold the same names in
        // the same order.
        assertEquals("360全景", titles(second).get(0));
        assertFalse(titles(second).contains("精选"));
        final VRDataCache cache = new VRDataCache(second);
        waitFor("cache", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getData() != null;
            }
        });
        List<String> cached = new ArrayList<String>();
        for (TitleFirst t : cache.getData()) {
            cached.add(t.col_name);
        }
        assertEquals(titles(second), cached);
    }

    @Test
    public void d15_withoutTheServerTheCachedColumnsShow() {
        // Opening the home through columns() fills the cache; the wait ends once VRDataCache has
        // data.
        final VRDataCache cache = new VRDataCache(columns());
        waitFor("cache", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getData() != null;
            }
        });
        // The shared list is cleared and debugIP is pointed at port 9 of this host, where the
        // request is expected to fail. The home must then fall back to the three cached columns
        // and show the failure text in left_tv.
        MyApplication.titlelst = null;
        ReflectionHelpers.setStaticField(VolleyManager.class, "debugIP", "http://127.0.0.1:9/");
        try {
            final VRMainActivity offline = Robolectric.buildActivity(VRMainActivity.class).setup().get();
            waitFor("cached columns", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return titles(offline).size() == 3;
                }
            });
            assertEquals("360全景", titles(offline).get(0));
            assertEquals("获取数据失败", text(offline, R.id.left_tv));
        } finally {
            // debugIP is static, so it is set back to null even when an assertion fails, and later
            // tests do not keep the unreachable address.
            ReflectionHelpers.setStaticField(VolleyManager.class, "debugIP", null);
        }
    }

    @Test
    public void d15_headsetKeysMoveAndOpenAColumn() {
        VRMainActivity vr = columns();
        ((AudioManager) vr.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        vr.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        vr.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        vr.onKeyUp(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        pass(600);

        Intent next = shadowOf(vr).getNextStartedActivity();
        assertEquals(VRSecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("360全景", next.getStringExtra("col_name"));
        assertEquals(23, next.getIntExtra("col_id", 0));
    }

    @Test
    public void d15_aHookPressWithNoColumnsOpensNothing() {
        // An empty, non-null shared list gives the home no columns, so a hook press has nothing to
        // open and no activity may start.
        MyApplication.titlelst = new ArrayList<TitleFirst>();
        VRMainActivity vr = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        ((AudioManager) vr.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        vr.onKeyUp(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        pass(600);

        assertNull(shadowOf(vr).getNextStartedActivity());
    }

    @Test
    public void d16_vrColumnPlaysA360VideoThroughVRRequest() throws Exception {
        VRSecordActivity col = column();
        // The column labels its position as 2/3, and the play count of 1004 is read before the
        // click so the server-side count can be compared afterwards.
        assertEquals("2/3", text(col, R.id.left_index_tv));
        final int before = plays(1004);
        item(col, 0).performClick();

        Intent player = waitForStart(col);
        assertEquals(CardBoardMainActivity.class.getName(), player.getComponent().getClassName());
        // A network play passes the media URL with a wsSecret query and sets is_in_vr.
        assertTrue(player.getStringExtra("path").startsWith("http://media.example/v/1004.mp4?wsSecret="));
        assertTrue(player.getBooleanExtra("is_in_vr", false));
        // saveVCount is its own request: wait for the server to count it.
        waitFor("play counted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return plays(1004) == before + 1;
            }
        });
    }

    @Test
    public void d16_aColumnOpenedFromCachedColumnsPlaysOnceItsVideosLoad() {
        // cache_data marks the column as opened from cached columns; its first item must still
        // start the 360 player once the column's videos load.
        VRSecordActivity col = columnController(true).get();
        item(col, 0).performClick();

        assertEquals(CardBoardMainActivity.class.getName(), waitForStart(col).getComponent().getClassName());
    }

    @Test
    public void d16_aDownloaded360VideoPlaysItsFile() throws Exception {
        // With 1004 downloaded as a whole video (sub id -1), the player must get that file's path
        // and play_local instead of a network address.
        File file = downloaded(1004, -1, "雪山之巅.uva");
        VRSecordActivity col = column();
        item(col, 0).performClick();

        Intent player = waitForStart(col);
        assertEquals(file.getPath(), player.getStringExtra("path"));
        assertTrue(player.getBooleanExtra("play_local", false));
    }

    @Test
    public void d14_d16_theEndOf360VideoPlaysTheNextInTheColumn() {
        // A 3,000 ms video lets the test reach its end with pass(mediaMs + 100).
        mediaMs = 3000;
        ActivityController<VRSecordActivity> cc = columnController();
        VRSecordActivity col = cc.get();
        // The second item, index 1, is played, so the next is the third: the label must read 3/3
        // after the player ends.
        item(col, 1).performClick();
        open360(waitForStart(col));
        // Takes one more recorded start off the column, so the later waitForStart picks up a start
        // made after the resume.
        shadowOf(col).getNextStartedActivity();
        pass(mediaMs + 100);
        assertTrue(cardboard.get().isFinishing());
        cardboard.pause().stop().destroy();

        // The column is paused and resumed, as when the user comes back from the finished player;
        // pass(600) gives it time to start the next video.
        cc.pause().resume();
        pass(600);
        Intent next = waitForStart(col);
        assertEquals("3/3", text(col, R.id.left_index_tv));
        assertEquals(CardBoardMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("极速赛道", next.getStringExtra("name"));
    }

    /** The 360 player opened with intent, once its video plays. */
    private CardBoardMainActivity open360(Intent intent) {
        // Fails at once if the intent targets another activity. Otherwise it builds the player,
        // waits until the shared media is playing and lets 200 ms pass.
        assertEquals(CardBoardMainActivity.class.getName(), intent.getComponent().getClassName());
        cardboard = Robolectric.buildActivity(CardBoardMainActivity.class, intent).setup();
        waitFor("360 playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return media != null && media.isPlaying();
            }
        });
        pass(200);
        return cardboard.get();
    }

    /** The VR home once its columns are shown (the second opening, with the shared list). */
    private static VRMainActivity columns() {
        // The first opening fills MyApplication.titlelst from the server. It is then finished, and
        // a second home is opened that shows columns from that shared list.
        final VRMainActivity first = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        waitFor("columns", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.titlelst != null;
            }
        });
        first.finish();
        VRMainActivity vr = Robolectric.buildActivity(VRMainActivity.class).setup().get();
        idle();
        return vr;
    }

    private static ActivityController<VRSecordActivity> columnController() {
        return columnController(false);
    }

    /** A column opened from the VR home, as when its columns came from the cache if cachedColumns. */
    private static ActivityController<VRSecordActivity> columnController(boolean cachedColumns) {
        VRMainActivity vr = columns();
        vr.findViewById(R.id.left_view);
        // Clicks the first column in the home's first row and takes the intent that click started.
        ViewGroup row = (ViewGroup) ((ViewGroup) vr.findViewById(R.id.left_view)).getChildAt(0);
        row.getChildAt(0).performClick();
        Intent intent = shadowOf(vr).getNextStartedActivity();
        if (cachedColumns) {
            // cache_data is added only on request, to open the column as if the home's columns
            // came from the cache.
            intent.putExtra("cache_data", true);
        }
        final ActivityController<VRSecordActivity> c = Robolectric.buildActivity(VRSecordActivity.class, intent).setup();
        waitFor("column videos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready when the column's row has three items and the first no longer shows the
                // loading placeholder text.
                return ((ViewGroup) ((ViewGroup) c.get().findViewById(R.id.left_view)).getChildAt(0)).getChildCount() == 3
                        && !"加载中…".equals(text(item(c.get(), 0), R.id.title_tv));
            }
        });
        pass(100);
        return c;
    }

    private static VRSecordActivity column() {
        return columnController().get();
    }

    private static View item(android.app.Activity a, int i) {
        // Child i of the first child of left_view; getChildAt returns null past the last item.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.left_view)).getChildAt(0)).getChildAt(i);
    }

    private static List<String> titles(android.app.Activity a) {
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.left_view)).getChildAt(0);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Newlines are removed so titles split across lines compare as single strings.
            out.add(text(row.getChildAt(i), R.id.title_tv).replace("\n", ""));
        }
        return out;
    }
}
