/*
 * Shared helpers for the Robolectric video tests, built on ServerTestBase's local server and
 * waitFor polling. Before each test, freshState resets static state: login, comment settings,
 * click time, next-episode and player flags, network kind and media length. It also registers
 * ShadowMediaPlayer hooks so every source reports mediaMs as its length and the last created
 * MediaPlayer lands in media. Screens open through detail or loaded, and the player through
 * player, which stores the controller that leavePlayer later closes. api and plays read the server
 * directly by decrypting the data field of its JSON reply, while texts, text and popup read what
 * screens show.
 */
package com.evtelor.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.EpisodeNextActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.SelfInfo;
import com.evtelor.view.DialogNetTips;
import com.zaltatia.playerinterface.Config;
import com.zaltatia.playerinterface.MoviePlayerGLActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the video tests: the network kind, the detail screen as the lists open it,
 * logging in on the login screen, media the player stand-ins can prepare, and reading screens.
 */
public abstract class VideoTestBase extends ServerTestBase {
    /** Length of every media source the players open, in ms. */
    protected static int mediaMs;
    /** The platform player that the last opened source plays in. */
    protected static MediaPlayer media;

    @Before
    public void freshState() {
        // A new SelfInfo is the logged-out state; wordNumber 0 lets commentsOf tell when this
        // test's comment settings have arrived.
        MyApplication.selfInfo = new SelfInfo();
        MyApplication.wordNumber = 0;
        // CommonUtils keeps lastClickTime in a static field, so it is zeroed to keep one test's
        // value from carrying into the next.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evtelor.common.CommonUtils.class, "lastClickTime", 0L);
        // EpisodeNextActivity and Config keep static state of their own, reset here for the same
        // reason.
        EpisodeNextActivity.reset();
        Config.gIsPrepared = false;
        // Wi-Fi by default; d4 switches to mobile data to get the play question.
        network(ConnectivityManager.TYPE_WIFI);
        // 600000 ms is ten minutes, the 00:10:00 the watch-record label shows.
        mediaMs = 600000;
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // mediaMs is read each time a source is opened, not when the provider is
                // registered, so a test that changes it before playing sets that source's length;
                // the 0 is the preparation delay.
                return new ShadowMediaPlayer.MediaInfo(mediaMs, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                // Each created MediaPlayer overwrites media, so it holds the most recent one.
                media = player;
            }
        });
    }

    @After
    public void settle() {
        // Runs main-looper tasks left over from the test before the next one begins.
        idle();
    }

    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void idle() {
        // idle runs only tasks already due; pass also moves the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of main-looper time pass (timers, delayed posts, playback). */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The detail screen as BaseActivity.gotoVideoDetail opens it, once its addresses are resolved. */
    protected static VideoDetailActivity detail(int contId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("cont_id", contId);
        intent.putExtra("type", 2);
        // setup takes the activity through create, start and resume before loaded waits for its
        // data.
        return loaded(Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get());
    }

    protected static VideoDetailActivity loaded(final VideoDetailActivity a) {
        waitFor("video detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The detail must have arrived and the play button be visible; for video_type 2,
                // the episode list must also be non-empty.
                return a.detail != null && a.findViewById(R.id.video_play).getVisibility() == View.VISIBLE
                        && (a.detail.video_type != 2 || !a.detail.episodes.isEmpty());
            }
        });
        idle();
        return a;
    }

    /** Logs in on the login screen, as its own button does. */
    protected static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.inputname)).setText(phone);
        ((EditText) login.findViewById(R.id.inputpassword)).setText(password);
        // The screen's own login button is clicked, and the wait ends when MyApplication.selfInfo
        // reports a login.
        login.findViewById(R.id.loginapp).performClick();
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.selfInfo.ifLogin;
            }
        });
    }

    protected static void logIn() {
        // A fresh login screen with the test account used throughout.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "abc12345");
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks "yes" on the app's question dialog and returns its text. */
    protected static String answerYes() {
        DialogNetTips tips = (DialogNetTips) latestDialog();
        // A dialog without textView gives an empty text rather than failing.
        String text = tips.textView == null ? "" : tips.textView.getText().toString();
        tips.yes.performClick();
        idle();
        return text;
    }

    /** The text of the app's own toast popup (BaseActivity.showMeToast). */
    protected static String popup(BaseActivity a) {
        // null until the activity has shown its first popup.
        return a.tipno1 == null ? null : a.tipno1.text.getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Every text shown in root's tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Depth-first: a TextView's text, including buttons and edit fields, comes before its
        // children's, and nested groups are walked fully.
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Calls the server directly with plain query values and returns its decoded reply. */
    protected static com.alibaba.fastjson.JSONObject api(String name, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/cms/clientI!" + name
                + ".do?" + query).openConnection();
        InputStream in = c.getInputStream();
        // With the \A delimiter, next() returns the whole body as one token; an empty body makes
        // next() throw.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        String data = com.alibaba.fastjson.JSON.parseObject(body).getString("data");
        // The reply's data field is decrypted with EncryptUtils and parsed again as JSON, and that
        // inner object is what callers get.
        return com.alibaba.fastjson.JSON.parseObject(com.norsaren.utils.EncryptUtils.getInstance().decryptUrlParam2(data));
    }

    /** The play count the server holds for a video. */
    protected static int plays(int contId) throws Exception {
        // hasPlays under videoCondition, queried with type 2, as the detail screens are opened.
        return api("getVCondition", "cont_id=" + contId + "&type=2").getJSONObject("videoCondition").getIntValue("hasPlays");
    }

    protected static org.robolectric.android.controller.ActivityController<MoviePlayerGLActivity> playerController;

    /** Leaves the last player as the system does after its finish() (or the user's Back). */
    protected static void leavePlayer() {
        // A player that played its source to the end has already called finish; any other is
        // finished here, then taken through pause, stop and destroy.
        if (!playerController.get().isFinishing()) {
            playerController.get().finish();
        }
        playerController.pause().stop().destroy();
        idle();
    }

    /** The player that from started, once it plays. */
    protected static MoviePlayerGLActivity player(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started player can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MoviePlayerGLActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept for leavePlayer, so only the most recently built player can be
        // left.
        playerController = Robolectric.buildActivity(MoviePlayerGLActivity.class, intent).setup();
        final MoviePlayerGLActivity p = playerController.get();
        waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the video view exists and is playing; after that, 200 ms more of
                // playback pass.
                return p.mGLVideoView != null && p.mGLVideoView.isPlaying();
            }
        });
        pass(200);
        return p;
    }

    protected static void assertShown(View v) {
        assertEquals(View.VISIBLE, v.getVisibility());
    }

    /** The intent of the activity that a started, once it has asked for one. */
    protected static Intent waitForStart(final android.app.Activity a) {
        waitFor("a player started", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks; the intent stays queued for a later getNextStartedActivity.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).peekNextStartedActivity();
    }

    /** A finished download of one episode (sub_id), as the download service leaves it. */
    protected static File downloaded(int contId, int subId, String name) throws Exception {
        VideoDownloadInfo info = new VideoDownloadInfo(RuntimeEnvironment.getApplication());
        info.video_id = contId;
        info.sub_id = subId;
        info.file_name = name;
        // Status 0 with the source address marks the record finished, as the download service
        // would leave it.
        info.download_path = "http://media.example/v/" + contId + ".mp4";
        info.download_status = 0;
        // save_path comes from the VideoDownloadInfo constructor; its directory is created before
        // a 16-byte file is written into it.
        new File(info.save_path).mkdirs();
        File f = new File(info.save_path + name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[16]);
        out.close();
        // The record goes into the download database, where playing the episode finds it.
        VideoDownloadDB db = new VideoDownloadDB(RuntimeEnvironment.getApplication()).open();
        db.addDownloadInfo(info);
        db.close();
        return f;
    }
}
