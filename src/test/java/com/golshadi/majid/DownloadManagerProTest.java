/*
 * Drives DownloadManagerPro end to end against a local MxlStandInServer. The test logs in over
 * plain HTTP to get a token and fetches the track once directly to learn the expected bytes. It
 * then queues the same URL in the manager and waits on a latch that the listener releases on
 * completion, connection loss or error. Next it checks the callback order, the last progress
 * value, the saved file and the status report. Finally it opens a second manager on the same
 * application, which still finds the task, and deletes the task while the file stays on disk.
 */
package com.golshadi.majid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import de.MellaNo.stubs.server.MxlStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A track download from the stand-in server lands at folder/<name>.wav with the server's bytes, reported to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerProTest {

    @Test
    public void downloadsTrackFromStandInServer() throws Exception {
        MxlStandInServer server = new MxlStandInServer(Paths.get(MxlStandInServer.DEFAULT_DATA_FILE));
        // start returns the base URL that the login, the direct fetch and the queued download all
        // build on.
        String base = server.start(0);
        // The finally block stops the server whether or not an assertion fails on the way.
        try {
            HttpURLConnection login = (HttpURLConnection) new URL(base + "/js-api/user/login").openConnection();
            login.setDoOutput(true);
            login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form body sends the same string as user name and password; the login response
            // supplies the token that the download URL's token parameter needs.
            login.getOutputStream().write("username=alice&password=alice".getBytes(StandardCharsets.UTF_8));
            // A regular expression pulls the first quoted "token" value out of the response text;
            // if no token is present, find returns false and the assertion below fails the test.
            Matcher token = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]+)\"")
                    .matcher(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(token.find());
            String url = base + "/mischungxl/download?token=" + token.group(1) + "&nid=1001&trackname=01-part1.wav";
            byte[] expected;
            // Reading the URL directly gives the exact bytes the server serves, so the file the
            // manager writes can be compared byte for byte later.
            try (InputStream in = new URL(url).openStream()) {
                expected = in.readAllBytes();
            }
            File folder = Files.createTempDirectory("dl").toFile();

            // Copy-on-write lists, because the listener may be called on the manager's threads
            // while the test thread reads the lists after the latch.
            List<String> calls = new CopyOnWriteArrayList<>();
            List<Double> percents = new CopyOnWriteArrayList<>();
            // Completion, connection loss and error all count the latch down, so a failure ends
            // the wait as well, and the calls list then shows which callback came.
            CountDownLatch completed = new CountDownLatch(1);
            Application app = RuntimeEnvironment.getApplication();
            DownloadManagerPro manager = new DownloadManagerPro(app);
            manager.init(new DownloadManagerListener() {
                public void OnDownloadStarted(long id) { calls.add("started"); }
                public void OnDownloadPaused(long id) { calls.add("paused"); }
                public void OnDownloadProcess(long id, double percent, long length) { percents.add(percent); }
                public void OnDownloadFinished(long id) { calls.add("finished"); }
                public void OnDownloadRebuildStart(long id) { calls.add("rebuildStart"); }
                public void OnDownloadRebuildFinished(long id) { calls.add("rebuildFinished"); }
                public void OnDownloadCompleted(long id) { calls.add("completed"); completed.countDown(); }
                public void connectionLost(long id, String msg) { calls.add("lost " + msg); completed.countDown(); }
                public void OnDownloadError(long id, String msg) { calls.add("error " + msg); completed.countDown(); }
            });
            // The task is named 01-part1, and the asserts below expect the manager to save it as
            // 01-part1.wav inside folder.
            int id = manager.addTask("01-part1", url, 1, folder.getPath(), true, false);
            manager.addDownloadTaskToQueue(id);
            // Once queued but before it is started, the task already counts as unfinished.
            assertEquals(1, manager.unfinishedTasks().size());
            manager.startQueueDownload();
            // Waits at most 30 seconds, so a download that never ends fails the test instead of
            // hanging it.
            assertTrue(completed.await(30, TimeUnit.SECONDS));

            // The list must match exactly, so no pause, loss or error may occur, and the rebuild
            // steps must fall between finished and completed.
            assertEquals(List.of("started", "finished", "rebuildStart", "rebuildFinished", "completed"), calls);
            assertFalse(percents.isEmpty());
            // The last progress value reported must be exactly 100.
            assertEquals(100.0, percents.get(percents.size() - 1), 0.0);
            File saved = new File(folder, "01-part1.wav");
            assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
            assertEquals(160044, expected.length);
            // The report's save address and total size must match the file on disk and the served
            // length.
            ReportStructure report = manager.singleDownloadStatus(id);
            assertEquals(5, report.getState());
            assertEquals(saved.getPath(), report.getSaveAddress());
            assertEquals(160044, report.getTotalSize());

            // the task list outlives the manager; deleting without files keeps the download
            DownloadManagerPro again = new DownloadManagerPro(app);
            // The new manager finds the task by id without being given it, so the task list lives
            // outside the first manager.
            assertNotNull(again.singleDownloadStatus(id));
            assertEquals(5, again.singleDownloadStatus(id).getState());
            again.delete(id, false);
            assertNull(again.singleDownloadStatus(id));
            assertTrue(saved.exists());
            // A task added after the delete gets an id above the deleted one, so the deleted id is
            // not handed out again.
            assertTrue(again.addTask("x", url, 1, folder.getPath(), true, false) > id);
            // Both managers are disposed before the finally block stops the server.
            manager.dispose();
            again.dispose();
        } finally {
            server.stop();
        }
    }
}
