/*
 * Walks the app's start-up paths under Robolectric against the stub server. These cover launch
 * with its splash ad, the guide pager, the welcome screen, the main tabs with their upgrade and
 * promo dialogs, and a resumed upgrade download. Static MyApplication state is reset before each
 * test, and launcherSeenGuide waits for the server-driven fields and files to arrive before a test
 * moves the clock on. Looper time goes forward through advance, while tap sleeps on the wall
 * clock. Dialogs are found with showing and clicked with click, and process exits are caught by
 * exitStatus.
 */
package com.evtelor.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.AdActivity;
import com.evtelor.activity.GuideActivity;
import com.evtelor.activity.LoadingActivity;
import com.evtelor.activity.LoginActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.activity.StartActivity;
import com.evtelor.base.DownloadTask2;
import com.evtelor.base.MyApplication;
import com.evtelor.common.PreferenceUtils;
import com.evtelor.common.SharedPreferencesUtils;
import com.evtelor.fragment.FragmentHomePage;
import com.evtelor.fragment.FragmentVideo2;
import com.evtelor.view.ActionDialog;
import com.evtelor.view.DialogNetTips;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1-A6 and E11: launch, splash ad, guide, welcome, main tabs, upgrade, offline ad images. */
public class StartJobsTest extends ServerTestBase {

    @Before
    public void resetApp() {
        // These static fields outlive any single activity, so each test starts with no upgrade
        // info, no promo, a 5000 ms ad time and no login. The waits in launcherSeenGuide rely on
        // update and showAction starting unset.
        MyApplication.update = null;
        MyApplication.showAction = false;
        MyApplication.ADTIME = 5000;
        MyApplication.selfInfo.ifLogin = false;
    }

    private static LoadingActivity launch() {
        return launcher().get();
    }

    static ActivityController<LoadingActivity> launcher() {
        // A MAIN/LAUNCHER intent, as the home screen sends; setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup();
    }

    /** A launch after the guide was seen for this version, once its server replies are in. */
    static LoadingActivity launchSeenGuide() {
        return launcherSeenGuide().get();
    }

    static ActivityController<LoadingActivity> launcherSeenGuide() {
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored guide version is in place before the launch
        // reads it; without it the launch goes to the guide, as a3 shows.
        c.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("guide_version", "1.0").commit();
        ActivityController<LoadingActivity> controller = launcher();
        final LoadingActivity loading = controller.get();
        waitFor("ad and promo images", new Callable<Boolean>() {
            public Boolean call() {
                // The launch counts as ready only when the upgrade info has arrived, the promo
                // flag is on, a promo path is stored and the ad image exists on disk as a file.
                return MyApplication.update != null && MyApplication.showAction
                        && !PreferenceUtils.getPrefString(loading, "ACTIONPATH2", "").isEmpty()
                        && new File(PreferenceUtils.getPrefString(loading, LoadingActivity.ADPATH, "")).isFile();
            }
        });
        return controller;
    }

    /** From the launcher to the main tabs through the ad's skip button. */
    static MainTabActivity mainFromStart() {
        LoadingActivity loading = launchSeenGuide();
        // After 5000 ms the ad is on screen, and its skip button starts the main tabs at once.
        advance(5000);
        loading.findViewById(R.id.least).performClick();
        return startNext(loading);
    }

    /** Moves the clock on in 100 ms steps, so tasks posted on the way run at their own time. */
    public static void advance(long ms) {
        // Time moves only in whole steps: advance(150) runs two steps, 200 ms in all, and
        // advance(5000) runs fifty.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String nextName(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started; each call takes the next started intent off the queue, so
        // repeated calls see different intents.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps v after the 800 ms (wall clock) in which the app drops a second tap as a double tap. */
    public static void tap(View v) throws InterruptedException {
        Thread.sleep(850);
        // Asserting performClick's result makes the test fail when no click listener handled the
        // tap.
        assertTrue(v.performClick());
    }

    /** The newest dialog of that class still on screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T showing(Class<T> cls) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Later shown dialogs overwrite found, so the newest match that is still showing wins;
            // dismissed dialogs are skipped.
            if (cls.isInstance(d) && d.isShowing()) found = (T) d;
        }
        assertNotNull("no " + cls.getSimpleName() + " on screen", found);
        return found;
    }

    static void click(Dialog d, int id) {
        // performClick returns true only when a listener ran. Idling the main looper then runs
        // what the click posted, such as the next dialog in a6.
        assertTrue(d.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a1_launchLogsInChecksUpgradeAndCountsTheAdDown() {
        // Stored credentials make the launch log in by itself, and ifLogin turns true once that
        // succeeds.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), MyApplication.USERNAME, "13800000001");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), MyApplication.PASSWORD, "abc12345");
        LoadingActivity loading = launchSeenGuide();
        waitFor("auto login", new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.selfInfo.ifLogin;
            }
        });
        // The stub server offers version 1.1 as the upgrade.
        assertEquals("1.1", MyApplication.update.versionNum);
        // Trace: at 5000 ms the ad shows with 3 s left, at 7000 ms 1 s is left and nothing has
        // started, and at 8000 ms the countdown ends and the main tabs start.
        advance(5000);
        TextView least = (TextView) loading.findViewById(R.id.least);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.img).getVisibility());
        assertEquals("跳过3s", least.getText().toString());
        advance(2000);
        assertEquals("跳过1s", least.getText().toString());
        assertNull(nextName(loading));
        advance(1000);
        assertEquals(MainTabActivity.class.getName(), nextName(loading));
    }

    @Test
    public void a1_backOnTheSplashEndsTheProcess() {
        final LoadingActivity loading = launch();
        // Back on the splash is expected to call System.exit(0) and kill the process; exitStatus
        // stops the exit so that the test can go on.
        exitStatus(new Runnable() {
            public void run() {
                loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
        assertTrue(loading.isFinishing());
    }

    @Test
    public void a2_adTapOpensAdPageThenMain() throws Exception {
        LoadingActivity loading = launchSeenGuide();
        advance(5000);
        tap(loading.findViewById(R.id.img));
        // The ad tap starts AdActivity with the ad page's url.
        Intent ad = shadowOf(loading).getNextStartedActivity();
        assertEquals("http://web.example/ad/splash.html", ad.getStringExtra("webviewurl"));
        AdActivity page = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        // Leaving the ad page is not enough on its own: even 5000 ms later the splash starts
        // nothing until it receives the ad page's result.
        page.onBackPressed();
        advance(5000);
        assertNull(nextName(loading));
        // The result code the ad page set on back is handed to the splash, which then opens the
        // main tabs.
        shadowOf(loading).receiveResult(ad, shadowOf(page).getResultCode(), null);
        assertEquals(MainTabActivity.class.getName(), nextName(loading));
    }

    @Test
    @Config(shadows = AppHost.DeviceEdgeEffect.class)
    public void a3_swipingPastTheLastGuidePageOpensWelcome() {
        LoadingActivity loading = launch();
        // No guide version is stored, so after 5000 ms the launch opens the guide.
        advance(5000);
        GuideActivity guide = startNext(loading);
        ViewPager vp = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(3, vp.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; the idle lets the pager settle
        // before the drag.
        vp.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = vp.getHeight() / 2f;
        // A drag from x 300 to x 50 in ten 25 px moves, 10 ms apart, pulls past the last page; the
        // guide answers by starting the welcome screen.
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 25, y, 0));
        }
        assertEquals(StartActivity.class.getName(), nextName(guide));
    }

    @Test
    public void a4_welcomeLoginReturnsToMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.login).performClick();
        // The login button starts LoginActivity for a result.
        Intent login = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Even a cancelled login leads on to the main tabs, and first_open is stored as 100.
        shadowOf(start).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(MainTabActivity.class.getName(), nextName(start));
        assertEquals(100, start.getSharedPreferences("share_data", Context.MODE_PRIVATE).getInt("first_open", 0));
    }

    @Test
    public void a5_mainTabsShowUpgradePromptAndSwitch() {
        MainTabActivity main = mainFromStart();
        // mainFromStart arrives with the upgrade info loaded, so the upgrade prompt is on screen
        // showing the release notes.
        Dialog prompt = showing(DialogNetTips.class);
        assertTrue(prompt.isShowing());
        assertEquals("1. 新增全景频道\n2. 修复已知问题", ((TextView) prompt.findViewById(R.id.text)).getText().toString());
        main.findViewById(R.id.tab_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the video tab is tapped, the video fragment must be visible and the home fragment
        // hidden; other fragment types are not checked.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentHomePage || f instanceof FragmentVideo2) {
                assertEquals(f instanceof FragmentVideo2, f.isVisible());
            }
        }
    }

    @Test
    public void a6_upgradeDownloadsWithRangeResumeThenInstalls() throws Exception {
        // Storage reads as mounted, with 100000 total, free and available blocks registered for
        // its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
        // The full package is fetched from the stub server, and only its first 1000 bytes are
        // written to the path the download saves to, as if an earlier download had stopped
        // partway.
        byte[] apk = fetch("http://download.example/app/app-1.1.apk");
        File part = new File(sd, "3dsoso/1.1threedsoso.apk");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(apk, 0, 1000);
        }
        // Records 1000 under DownloadTask2.APKLENGTH, matching the partial file's length, so the
        // download resumes from byte 1000.
        MyApplication.setApkLenth(RuntimeEnvironment.getApplication(), 1000, DownloadTask2.APKLENGTH);

        final MainTabActivity main = mainFromStart();
        // Accepting the upgrade raises a second DialogNetTips about mobile data, and send confirms
        // it.
        click(showing(DialogNetTips.class), R.id.now);
        Dialog mobile = showing(DialogNetTips.class);
        assertEquals("您正在使用移动网络，是否继续？", ((TextView) mobile.findViewById(R.id.text)).getText().toString());
        click(mobile, R.id.send);
        // The install intent points at the partial file, which now equals the full package: the
        // first 1000 bytes are kept and the rest is appended from the server.
        Intent install = waitForInstall(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(part.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification's title reports that the download has completed.
        assertEquals("下载完成，点击更新", shadowOf(nm).getNotification(DownloadTask2.DOWNLOADINT).extras.getString("android.title"));
    }

    @Test
    public void e11_adAndPromoImagesAreSavedAndPromoShownOnMain() {
        LoadingActivity loading = launchSeenGuide();
        // Both images are saved under the cache dir, in adcache and actioncache, and their paths
        // are stored in preferences.
        String ad = PreferenceUtils.getPrefString(loading, LoadingActivity.ADPATH, "");
        assertEquals(new File(loading.getCacheDir(), "adcache/splash1.jpg").getAbsolutePath(), ad);
        String promo = PreferenceUtils.getPrefString(loading, "ACTIONPATH2", "");
        assertEquals(new File(loading.getCacheDir(), "actioncache/summer1.jpg").getAbsolutePath(), promo);
        assertTrue(new File(promo).length() > 0);
        MyApplication.update = null; // no upgrade waiting: the promo popup comes instead
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Showing the promo dialog records today's date under ACTIONDATE2.
        showing(ActionDialog.class);
        assertEquals(main.getTodayDate(), PreferenceUtils.getPrefString(main, "ACTIONDATE2", ""));
    }

    /** Runs r and returns the status it called System.exit with (the exit is stopped); fails when it doesn't exit. */
    @SuppressWarnings("removal")
    public static int exitStatus(Runnable r) {
        // Starts at -1, so a run that never exits fails the status check below.
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Records the code and throws, so System.exit comes back into r as an exception
                // instead of ending the JVM.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            // the exit, stopped
        } finally {
            // Restored even when r throws something else, so the replacement manager never
            // outlives this call.
            System.setSecurityManager(before);
        }
        assertEquals("exit status", 0, status[0]);
        // The app must also have killed its own process id.
        assertTrue("process killed", ShadowProcess.wasKilled(android.os.Process.myPid()));
        return status[0];
    }

    /** The install intent DownloadTask2 starts when the package is complete. */
    static Intent waitForInstall(final MainTabActivity main) {
        final Intent[] install = new Intent[1];
        waitFor("install intent", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes the next for-result intent off the queue; only one with request
                // code RQINSTALL is kept, and any others are dropped.
                ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
                if (r != null && r.requestCode == DownloadTask2.RQINSTALL) install[0] = r.intent;
                return install[0] != null;
            }
        });
        return install[0];
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reads in 8192-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }
}
