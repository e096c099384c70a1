/*
 * Gives download tests a shared setup and toolkit on top of ServerTestBase. Each test starts with
 * a fresh Application whose active network is connected Wi-Fi, with mobile data disconnected, half
 * of external storage free and a signed-in user. Tests queue videos by clicking the download
 * control on real VideoDetailActivity screens. They then start VideoDownloadService from the
 * intent the app left behind, and check the outcome by reading the download database and the
 * broadcasts recorded by the shadow application. Every service controller built by startService is
 * kept so the @After step can destroy it.
 */
package com.evtelor.downloads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.ServerTestBase;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.video_download.VideoDownloadDB;
import com.evtelor.video_download.VideoDownloadInfo;
import com.evtelor.video_download.VideoDownloadService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the download tests: a Wi-Fi device with free storage, a signed-in user. */
public abstract class DownloadTestSupport extends ServerTestBase {
    /**
     * Broadcast actions the app sends: RECEIVER after a video is queued, and UPDATE for download
     * state, which carries a complete flag and a file_name. count, last and completed filter on
     * these actions.
     */
    protected static final String RECEIVER = "com.evtelor.video_download.RECEIVER";
    protected static final String UPDATE = "com.evtelor.activity.videocache.update";
    protected Application app;
    /**
     * Controllers of the services started during one test, destroyed and cleared after it so
     * services from one test do not outlive it.
     */
    private final List<ServiceController<VideoDownloadService>> services = new ArrayList<>();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is both registered under TYPE_WIFI and made the active network, so a lookup either
        // way finds it connected; mobile is registered but disconnected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Registers 4,194,304 blocks in total, with 2,097,152 free and 2,097,152 available, so
        // free space reads as half of the card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 2 << 20, 2 << 20);
        // Login state lives in the static MyApplication.selfInfo and carries over between tests;
        // signOut clears ifLogin but leaves the username set.
        MyApplication.selfInfo.ifLogin = true;
        MyApplication.selfInfo.username = "13800000001";
    }

    @After
    public void stopServices() {
        for (ServiceController<VideoDownloadService> s : services) {
            s.destroy();
        }
        services.clear();
    }

    @After
    public void signOut() {
        MyApplication.selfInfo.ifLogin = false;
    }

    /** The detail screen as the lists open it, once its addresses are known. */
    protected VideoDetailActivity openDetail(int contId) {
        // setup() runs the activity through create, start and resume; the wait then holds until
        // both detail and downLoadURl are set on the activity.
        Intent i = new Intent(app, VideoDetailActivity.class).putExtra("cont_id", contId);
        final VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, i).setup().get();
        waitFor("detail " + contId, new Callable<Boolean>() {
            public Boolean call() {
                return a.detail != null && a.downLoadURl != null;
            }
        });
        return a;
    }

    /** Queues episodes (by position) of a series from the detail screen's download panel. */
    protected VideoDetailActivity queueEpisodes(int contId, int... positions) {
        VideoDetailActivity detail = openDetail(contId);
        // The download icon in the header opens the episode panel, whose recycler view fills
        // later, so rows are clicked only once it has at least one item.
        detail.headerView.findViewById(R.id.download_img).performClick();
        final RecyclerView rv = (RecyclerView) detail.findViewById(R.id.download_episode_rv);
        waitFor("episodes", new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
            }
        });
        for (int p : positions) {
            // settleQueue after every click waits for that click's own queueing broadcast before
            // the next episode is clicked.
            rowOf(rv, p).performClick();
            settleQueue();
        }
        return detail;
    }

    /** Queues the videos from their detail screens and lets the service download them all. */
    protected void downloadAll(int... contIds) {
        for (int id : contIds) {
            queue(id);
        }
        // The service is built only after all videos are queued, from the start intent the app
        // recorded; idle then runs whatever is queued on the main looper.
        startService();
        idle();
        for (int id : contIds) {
            // Sub id -1 is the one queue reads back for a whole video; each row must reach
            // download_status 0 before the method returns.
            waitStatus(id, -1, 0);
        }
    }

    protected VideoDownloadInfo queue(int contId) {
        VideoDetailActivity detail = openDetail(contId);
        detail.headerView.findViewById(R.id.download_img).performClick();
        // Waits for the queueing broadcast, then reads the row stored for the whole video under
        // sub id -1.
        settleQueue();
        return row(contId, -1);
    }

    /** Lays a recycler view out on a phone-sized screen so its rows exist. */
    protected static RecyclerView laidOut(RecyclerView rv) {
        // Measures and lays out at exactly 1080 by 1920 pixels, so only rows that fit in that
        // height get view holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    protected static View rowOf(RecyclerView rv, int position) {
        // The position must be among the laid-out rows: findViewHolderForAdapterPosition gives
        // null otherwise, and reading itemView then throws.
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row a list shows at position. */
    protected static View rowOf(ListView lv, int position) {
        // Builds a fresh row from the adapter with no view to reuse; the row is not attached to
        // the list and shows the adapter's data at call time.
        return lv.getAdapter().getView(position, null, lv);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Lets the queueing thread of VideoDownloadManager send its RECEIVER broadcast and store the
     * size before the main looper delivers anything.
     */
    protected void settleQueue() {
        // Notes the current RECEIVER count and polls every 20 ms until it grows or 5 seconds pass,
        // then waits 600 ms more for the size to be stored. If nothing arrives it returns after
        // about 5.6 seconds without failing.
        long end = System.currentTimeMillis() + 5000;
        int sent = count(RECEIVER);
        while (count(RECEIVER) == sent && System.currentTimeMillis() < end) {
            sleep(20);
        }
        sleep(600);
    }

    /** A copy of the broadcasts sent so far: the download thread may be sending more. */
    private static List<Intent> broadcasts() {
        return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
    }

    protected int count(String action) {
        int n = 0;
        for (Intent i : broadcasts()) {
            if (action.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    protected Intent last(String action) {
        // Each match overwrites the last, so the latest broadcast of the action wins; the result
        // stays null when the action was never sent.
        Intent last = null;
        for (Intent i : broadcasts()) {
            if (action.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** file_name of each videocache.update broadcast that reports a finished download. */
    protected List<String> completed() {
        List<String> names = new ArrayList<>();
        for (Intent i : broadcasts()) {
            // Only UPDATE broadcasts whose complete extra is true count; names keep send order,
            // and a file reported twice appears twice.
            if (UPDATE.equals(i.getAction()) && i.getBooleanExtra("complete", false)) {
                names.add(i.getStringExtra("file_name"));
            }
        }
        return names;
    }

    /** Starts the download service the way the system does after startService. */
    protected VideoDownloadService startService() {
        // getNextStartedService takes the oldest start intent still recorded, so repeated calls
        // start services from successive intents.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<VideoDownloadService> c = Robolectric.buildService(VideoDownloadService.class, started);
        services.add(c);
        // The start id is the number of services started so far in this test: 1 for the first, 2
        // for the second.
        c.create().startCommand(0, services.size());
        return c.get();
    }

    protected List<VideoDownloadInfo> rows() {
        VideoDownloadDB db = new VideoDownloadDB(app).open();
        ArrayList<VideoDownloadInfo> all = db.getAllDownloadInfos();
        db.close();
        // A null result from the database becomes an empty list, so callers can iterate or check
        // the size directly.
        return all == null ? new ArrayList<VideoDownloadInfo>() : all;
    }

    protected VideoDownloadInfo row(long videoId, long subId) {
        // Opens and closes its own database handle on each call, so every poll in waitStatus
        // re-reads the stored row.
        VideoDownloadDB db = new VideoDownloadDB(app).open();
        VideoDownloadInfo info = db.getDownloadInfoByID(videoId, subId);
        db.close();
        return info;
    }

    protected void waitStatus(final long videoId, final long subId, final int status) {
        waitFor("status " + status + " of " + videoId + "/" + subId, new Callable<Boolean>() {
            public Boolean call() {
                VideoDownloadInfo r = row(videoId, subId);
                // A missing row counts as not yet reached rather than failing the wait.
                return r != null && r.download_status == status;
            }
        });
    }

    protected static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        // Reads in 8,192-byte chunks until read stops returning bytes, collecting the whole
        // response body in memory.
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the test fails instead of carrying on
            // early.
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        // Runs the tasks currently queued on the shadowed main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
