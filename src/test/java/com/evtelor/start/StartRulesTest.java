/*
 * Robolectric tests of the start-up rules: which upgrade replies make the main tabs show the
 * upgrade dialog, how the loading screen's ad countdown behaves across a stop and restart, and
 * what a forced upgrade does when its confirmation is cancelled or its download fails. Each test
 * sets MyApplication's static reply, timing and flags, then drives time and clicks through helpers
 * shared with StartJobsTest. Both forced-upgrade tests start from mainWithForcedUpgrade, which
 * walks a launch through to a tap on the upgrade dialog's update-now button.
 */
package com.evtelor.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.LoadingActivity;
import com.evtelor.activity.MainTabActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.Updata;
import com.evtelor.view.DialogNetTips;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static com.evtelor.start.StartJobsTest.advance;
import static com.evtelor.start.StartJobsTest.click;
import static com.evtelor.start.StartJobsTest.exitStatus;
import static com.evtelor.start.StartJobsTest.launchSeenGuide;
import static com.evtelor.start.StartJobsTest.launcherSeenGuide;
import static com.evtelor.start.StartJobsTest.showing;
import static com.evtelor.start.StartJobsTest.waitForInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the start jobs rest on: the upgrade check's version comparison, the ad countdown's end, a failed upgrade download. */
public class StartRulesTest extends ServerTestBase {

    /**
     * MyApplication's fields are static and outlive a single test, so each test begins with no
     * upgrade reply, showAction off and a 5000 ms ad time.
     */
    @Before
    public void resetApp() {
        MyApplication.update = null;
        MyApplication.showAction = false;
        MyApplication.ADTIME = 5000;
    }

    /** Whether the main tabs open with the upgrade prompt for this reply (the app is version 1.0). */
    private static boolean prompts(String versionNum, String isUpdate) {
        // The reply is built as JSON and parsed by Updata.getData with the forced flag fixed at 2,
        // so only the version name and isUpdate vary between calls.
        MyApplication.update = Updata.getData("{\"versionNum\":\"" + versionNum + "\",\"isUpdate\":\"" + isUpdate
                + "\",\"isForcedUpdate\":2,\"updateDesc\":\"说明\"}");
        // Only dialogs shown after this count are examined, so an upgrade dialog left by an
        // earlier call in the same test cannot make a later call answer true.
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainTabActivity.class).setup();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            if (d instanceof DialogNetTips && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void upgradePromptComparesVersionNamesPartByPart() {
        // Against the app's version 1.0, the 1.0.1 reply is the only one of these five expected to
        // open the prompt; each call builds a fresh MainTabActivity.
        assertEquals(false, prompts("1.0", "y"));
        assertEquals(false, prompts("0.9", "n"));
        assertEquals(true, prompts("1.0.1", "n"));
        assertEquals(false, prompts("1.00", "n"));
        assertEquals(false, prompts("2.0", "y"));
    }

    @Test
    public void adCountdownStopsWhileHiddenAndEndsWhenItsTimeIsUsed() {
        ActivityController<LoadingActivity> controller = launcherSeenGuide();
        LoadingActivity loading = controller.get();
        advance(6000);
        // After 6000 ms on the loading screen, the skip label is expected to show 2 seconds left.
        assertEquals("跳过2s", ((TextView) loading.findViewById(R.id.least)).getText().toString());
        // Stopping the activity and letting 5000 ms pass, more than the time left, must start
        // nothing, so the countdown does not run while hidden.
        controller.pause().stop();
        advance(5000);
        assertNull(shadowOf(loading).getNextStartedActivity());
        controller.start().resume();
        // After the restart, 1900 ms is not yet enough, but 200 ms more (2100 ms in all) starts
        // MainTabActivity, so the remaining time was kept across the stop.
        advance(1900);
        assertNull(shadowOf(loading).getNextStartedActivity());
        advance(200);
        assertEquals(MainTabActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main tabs after a launch whose upgrade reply says the update is forced. */
    private static MainTabActivity mainWithForcedUpgrade() {
        LoadingActivity loading = launchSeenGuide();
        // launchSeenGuide must leave a reply in MyApplication.update, which is marked forced here
        // before the countdown is skipped.
        MyApplication.update.isForcedUpdate = 1;
        advance(5000);
        loading.findViewById(R.id.least).performClick();
        MainTabActivity main = ServerTestBase.startNext(loading);
        // The main tabs show the upgrade dialog; tapping update-now brings up the next
        // DialogNetTips that each test answers.
        click(showing(DialogNetTips.class), R.id.updatenow);
        return main;
    }

    @Test
    public void forcedUpgradeCancelledOnMobileDataEndsTheApp() {
        final MainTabActivity main = mainWithForcedUpgrade();
        final Dialog confirm = showing(DialogNetTips.class);
        // The cancel tap runs inside exitStatus, and afterwards the main tabs must be finishing.
        exitStatus(new Runnable() {
            public void run() {
                confirm.findViewById(R.id.cancle).performClick();
            }
        });
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpgradeRetriesAfterAFailedDownloadAndEndsTheAppWhenTheInstallIsCancelled() {
        final MainTabActivity main = mainWithForcedUpgrade();
        click(showing(DialogNetTips.class), R.id.send);
        final DialogNetTips progress = showing(DialogNetTips.class);
        // The wait ends when the progress dialog's button reads the retry text the app shows after
        // a failed download.
        waitFor("failed download", new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return progress.updatenow.getText().toString().equals("更新异常，请重试");
            }
        });
        // Only after that failure is external storage reported mounted, with 100000 total, free
        // and available blocks registered for its directory, so the retry runs against storage
        // with space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        click(progress, R.id.updatenow);
        click(showing(DialogNetTips.class), R.id.send);
        final Intent install = waitForInstall(main);
        // The external storage directory prefix is cut off, so the APK must sit in the 3dsoso
        // folder directly under it.
        assertEquals("/3dsoso/1.1threedsoso.apk", install.getData().getPath().substring(Environment.getExternalStorageDirectory().getPath().length()));
        exitStatus(new Runnable() {
            public void run() {
                shadowOf(main).receiveResult(install, Activity.RESULT_CANCELED, null);
            }
        });
    }
}
