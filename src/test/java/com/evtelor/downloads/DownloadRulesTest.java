/*
 * Tests the rules that downloads rest on, using a StallingProxy set through the http.proxyPort
 * system property. runningDownload queues a video and routes it through a proxy that forwards only
 * the first FIRST_PART body bytes of an .mp4 reply and then holds the connection. It then waits
 * until the row reads status 2 at that progress. pause() taps the row, releases the proxy and
 * waits for the update broadcast, the closed relay and status 3 together. The tests then resume
 * directly against PORT, through a proxy that strips Range headers, or delete the running row.
 * serverAgain restores the port and ends the proxy after every test.
 */
package com.evtelor.downloads;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.activity.DownloadSecondActivity;
import com.evtelor.activity.SetActivity;
import com.evtelor.video_download.VideoDownloadInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules the downloads rest on: resuming from the offset, starting afresh when a resume is answered whole, finishing on the full length, pausing a series alone, deleting the running item. */
public class DownloadRulesTest extends DownloadTestSupport {
    /**
     * This is 65536 bytes, the point at which the proxy stops passing a video body. A resume must
     * continue from this offset.
     */
    private static final int FIRST_PART = 64 * 1024;
    private StallingProxy proxy;

    @After
    public void serverAgain() throws Exception {
        // The port is restored first, so later tests in the same JVM reach the server directly.
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        if (proxy != null) {
            // Release comes before close, so a relay thread blocked in the gate returns and closes
            // its sockets.
            proxy.release();
            proxy.close();
        }
    }

    /** Queues the video and starts its download through a network that stalls after FIRST_PART bytes. */
    private DownloadActivity runningDownload(int contId) throws Exception {
        queue(contId);
        proxy = new StallingProxy();
        // The property is set before startService, so the service's connection goes through the
        // proxy.
        System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
        startService();
        idle();
        waitFor("the download to run", new Callable<Boolean>() {
            public Boolean call() {
                VideoDownloadInfo r = rows().get(0);
                // Status 2 at exactly FIRST_PART means the download has taken everything the proxy
                // passed and is now blocked.
                return r.download_status == 2 && r.download_progress == FIRST_PART;
            }
        });
        return Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("showPage", 1)).setup().get();
    }

    /** Taps the running 1007 to pause it and waits until its stalled connection has closed. */
    private void pause(ListView lv) {
        rowOf(lv, 0).findViewById(R.id.front_rl).performClick();
        idle();
        // The tap alone cannot end a read blocked on the stalled socket. Releasing lets the relay
        // close it, so the download thread sees the stream end.
        proxy.release();
        waitFor("the pause", new Callable<Boolean>() {
            public Boolean call() {
                return count(UPDATE) > 0 && !proxy.busy() && row(1007, -1).download_status == 3;
            }
        });
    }

    @Test
    public void pausedDownloadResumesFromItsOffsetAndFinishesOnTheFullLength() throws Exception {
        DownloadActivity downloads = runningDownload(1007);
        ListView lv = (ListView) downloads.findViewById(R.id.download_lv);
        pause(lv);
        VideoDownloadInfo paused = row(1007, -1);
        File file = new File(paused.save_path + paused.file_name);
        // The partial file keeps exactly the 65536 bytes received, matching the stored progress.
        assertEquals(FIRST_PART, file.length());
        assertEquals(FIRST_PART, paused.download_progress);

        // Resuming straight against PORT lets the server answer the range for the remaining bytes.
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        rowOf(lv, 0).findViewById(R.id.front_rl).performClick();
        settleQueue();
        idle();
        waitStatus(1007, -1, 0);

        byte[] whole = fetch("http://media.example/v/1007.mp4");
        // The file must equal the whole video. A restart that rewrote from byte 0 would not show
        // here, but progress and file_size must both equal the full length.
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        VideoDownloadInfo done = row(1007, -1);
        assertEquals(whole.length, done.file_size);
        assertEquals(whole.length, done.download_progress);
    }

    @Test
    public void aResumeThatTheServerAnswersWholeWritesTheFileAfresh() throws Exception {
        DownloadActivity downloads = runningDownload(1007);
        ListView lv = (ListView) downloads.findViewById(R.id.download_lv);
        pause(lv);
        proxy.close();
        // This proxy strips Range, so the server sends the whole body from byte 0. The file must
        // then equal the video, not 65536 bytes followed by the whole video.
        proxy = new StallingProxy(true);
        System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
        rowOf(lv, 0).findViewById(R.id.front_rl).performClick();
        settleQueue();
        idle();
        waitStatus(1007, -1, 0);

        VideoDownloadInfo done = row(1007, -1);
        byte[] whole = fetch("http://media.example/v/1007.mp4");
        assertArrayEquals(whole, Files.readAllBytes(new File(done.save_path + done.file_name).toPath()));
    }

    @Test
    public void pausingASeriesLeavesAnotherVideosRunningDownload() throws Exception {
        runningDownload(1007);
        queueEpisodes(1008, 0);
        DownloadSecondActivity series = Robolectric.buildActivity(DownloadSecondActivity.class,
                new Intent(app, DownloadSecondActivity.class).putExtra("video_id", 1008L)).setup().get();
        // Stopping the series must set only its episode to 3, while 1007 keeps running at status
        // 2.
        series.findViewById(R.id.stop_all_btn).performClick();

        assertEquals(3, row(1008, 10081).download_status);
        assertEquals(2, row(1007, -1).download_status);
    }

    @Test
    public void deletingTheRunningItemStopsItAndRemovesItsFile() throws Exception {
        DownloadActivity downloads = runningDownload(1001);
        final VideoDownloadInfo running = row(1001, -1);
        final File file = new File(running.save_path + running.file_name);
        ListView lv = (ListView) downloads.findViewById(R.id.download_lv);
        rowOf(lv, 0).findViewById(R.id.del_tv).performClick();

        assertNull(row(1001, -1));
        // The row goes at once, but the file is still there until the service handles the stop.
        assertTrue(file.exists());
        waitFor("the stop command and the file removal", new Callable<Boolean>() {
            public Boolean call() {
                Intent cmd = last(RECEIVER);
                // The stop arrives as action 4 carrying the deleted row's db_id, and the file must
                // be gone by then.
                return cmd.getIntExtra("action", -1) == 4 && cmd.getLongExtra("info_id", -1) == running.db_id
                        && !file.exists();
            }
        });
        // Releasing lets the stalled download thread end. The final checks then show it re-created
        // neither the row nor the file.
        proxy.release();
        waitFor("the download thread to end", new Callable<Boolean>() {
            public Boolean call() {
                return !proxy.busy();
            }
        });
        idle();
        assertEquals(0, rows().size());
        assertFalse(file.exists());
    }

    @Test
    @Config(shadows = DeviceWithCard.class)
    public void withDownloadToCardOnNewDownloadsAreSavedOnTheCard() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The card toggle in settings makes new downloads go to the card.
        set.findViewById(R.id.sdcard_tbtn).performClick();
        queue(1007);
        startService();
        idle();
        waitStatus(1007, -1, 0);
        VideoDownloadInfo saved = row(1007, -1);
        // Index 1 is the card directory that DeviceWithCard adds.
        File card = app.getExternalFilesDirs(null)[1];
        assertEquals(new File(card, "SOSOApp/down/森林物语.uva"), new File(saved.save_path + saved.file_name));
        assertEquals(saved.file_size, new File(saved.save_path + saved.file_name).length());
    }

    /** A device with a removable card mounted besides its built-in storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class DeviceWithCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The card is a sibling named "card" of the built-in external files directory. It is
            // marked mounted so storage checks accept it.
            File card = new File(getExternalFilesDir(type).getParentFile(), "card");
            ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    /**
     * A proxy in front of the replacement server that passes video replies on only up to
     * FIRST_PART body bytes and then holds the connection until released, when it closes it.
     */
    private static class StallingProxy extends Thread {
        /**
         * Port 0 lets the system choose a free port, which port() reports.
         */
        private final ServerSocket socket = new ServerSocket(0);
        /**
         * One latch serves every connection. After release, later video replies are still cut at
         * FIRST_PART but are closed at once.
         */
        private final CountDownLatch gate = new CountDownLatch(1);
        private final boolean wholeReplies;
        /**
         * Relays in progress. The accept loop increments it, each relay thread decrements it, and
         * busy() reads it.
         */
        private volatile int open;

        StallingProxy() throws Exception {
            this(false);
        }

        /** With wholeReplies, it drops each Range header and stalls nothing, as a server that ignores ranges. */
        StallingProxy(boolean wholeReplies) throws Exception {
            this.wholeReplies = wholeReplies;
            // As a daemon thread, the accept loop never keeps the test JVM alive.
            setDaemon(true);
            start();
        }

        int port() {
            return socket.getLocalPort();
        }

        boolean busy() {
            return open > 0;
        }

        void release() {
            gate.countDown();
        }

        void close() throws Exception {
            socket.close();
        }

        public void run() {
            try {
                while (true) {
                    // Each connection gets its own relay thread. close() makes accept throw, which
                    // ends this loop.
                    final Socket client = socket.accept();
                    open++;
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                relay(client);
                            } catch (Exception e) {
                                // the client or the test went away
                            } finally {
                                open--;
                            }
                        }
                    }).start();
                }
            } catch (Exception e) {
                // closed
            }
        }

        private void relay(Socket client) throws Exception {
            String head = readHead(client.getInputStream());
            if (wholeReplies) {
                // (?im) makes ^ match at each line and the name case-insensitive, so every Range
                // line is removed.
                head = head.replaceAll("(?im)^Range:[^\r]*\r\n", "");
            }
            // Only the request line, up to the first '\r', is tested for .mp4. With wholeReplies,
            // nothing is treated as video.
            boolean video = !wholeReplies && head.substring(0, head.indexOf('\r')).contains(".mp4");
            Socket up = new Socket("127.0.0.1", PORT);
            // Adding Connection: close before the final blank line makes the server close after
            // its reply, so the copy loop ends at end of stream.
            up.getOutputStream().write(head.replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = up.getInputStream();
            OutputStream out = client.getOutputStream();
            // The reply head is forwarded unchanged, and only the body is capped.
            String reply = readHead(in);
            out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
            byte[] b = new byte[8192];
            // Integer.MAX_VALUE copies everything up to end of stream.
            int left = video ? FIRST_PART : Integer.MAX_VALUE;
            int n;
            // Reading at most left bytes keeps the cut exact: 65536 takes eight reads of 8192.
            while (left > 0 && (n = in.read(b, 0, Math.min(b.length, left))) > 0) {
                out.write(b, 0, n);
                left -= n;
            }
            out.flush();
            if (video) {
                // The truncated connection stays open without more data until release().
                gate.await();
            }
            up.close();
            client.close();
        }

        private static String readHead(InputStream in) throws Exception {
            StringBuilder sb = new StringBuilder();
            int c;
            // Reading one byte at a time stops exactly at the blank line, leaving the body in the
            // stream. Each char holds one byte, matching the later ISO-8859-1 getBytes. At end of
            // stream, whatever was read is returned.
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
                if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
                    break;
                }
            }
            return sb.toString();
        }
    }
}
