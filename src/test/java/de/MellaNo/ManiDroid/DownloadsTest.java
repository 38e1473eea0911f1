/*
 * Tests downloads through the app's screens with AppHost against the MxlStandInServer, after setUp
 * logs in and opens a DaoPool. Each downloaded file is compared byte for byte with what the server
 * serves for the same token, nid and track name. Offline state is read both from the database and
 * from the row's icon. Downloads run in the background, so each change is awaited with host.until
 * rather than asserted right after a step. The queue test slows the server so that running and
 * paused states stay visible, and the auto-downloader test starts runs by switching the network
 * off and back to wifi.
 */
package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.host.PhoneMedia;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;
import de.MellaNo.stubs.server.MxlStandInServer;

/** Downloads: from a set's row, the multi-select bar and the auto-downloader; the queue screen; deleting the files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    private MxlStandInServer server;
    private final AppHost host = new AppHost();
    private DaoPool db;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        host.start();
        // Every test starts logged in, with the same string as name and password and the dialog
        // after login confirmed.
        host.steps("type field_login_textinput alice", "type field_password_textinput alice", "tap field_login_button", "tap Ok");
        db = new DaoPool();
    }

    @After
    public void tearDown() {
        db.destroy();
        host.stop();
        server.stop();
    }

    /**
     * The app's default SharedPreferences, where the tests set options and read the stored auth
     * token.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The set's folder in the download folder that the app's defaults give. */
    private static File folder(int nid) {
        // Files of a set go into a folder named after its nid, inside the app's external music
        // directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), String.valueOf(nid));
    }

    private boolean offline(int nid) throws Exception {
        // This is the offline flag as stored with the set, not as the row shows it.
        return db.getDaoSets().queryForId(nid).isTracksOfflineAvailable();
    }

    /** Whether each track of the set has joined the standard playlist. */
    private boolean inPlaylist(int nid) throws Exception {
        // Collects the track ids of all playlist items across every playlist, then requires each
        // of the set's tracks to be among them.
        List<Integer> listed = new ArrayList<>();
        for (PlaylistItem4Playlist item : db.getDaoPlaylistItem().queryForAll()) {
            listed.add(item.getTrackId());
        }
        for (ManitobaTrack track : db.getDaoSets().queryForId(nid).getTracks()) {
            if (!listed.contains(track.getTrackId())) {
                return false;
            }
        }
        return true;
    }

    private boolean shownOffline(String row) {
        // isShown is true only if the view and all of its ancestors are visible.
        return host.rowView(row).findViewById(R.id.set_is_offline).isShown();
    }

    /** The state text of the queue's row, or what shows instead (a progress dialog). */
    private String status(String row) {
        // If rowView throws IllegalArgumentException, its message is returned as the status, so a
        // poll keeps going instead of failing.
        try {
            return ((TextView) host.rowView(row).findViewById(R.id.download_errormsg)).getText().toString();
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    private static List<String> notifications() {
        // Robolectric's shadow lists every posted notification, and each one is reduced to its
        // title and text joined by a space.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.add(shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
        }
        return out;
    }

    /** The track's bytes as the stand-in serves them. */
    private static byte[] served(int nid, String track) throws Exception {
        // Uses the token the app stored at login, so the request sees the same account as the app.
        String token = prefs().getString("pref_manitoba_authtoken", null);
        URL url = new URL("http://127.0.0.1:" + AppHost.PORT + "/mischungxl/download?token=" + token + "&nid=" + nid + "&trackname=" + track);
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void setDownloadedFromItsRowIsOfflineAndItsFilesCanBeDeleted() throws Exception {
        // commit writes the setting at once, so it is in place before the download starts.
        prefs().edit().putBoolean("pref_add_to_playlist_after_download", true).commit();
        host.steps("drawer", "row Alle Sets", "row Jungle Tapes", "rowtap btn_download_or_delete_set Jungle Tapes");
        // each track joins the standard playlist when its own download ends, in whichever order the two finish
        host.until("the set offline, shown so and in the standard playlist", () -> offline(1010) && shownOffline("Jungle Tapes") && inPlaylist(1010));
        // Both tracks of the set must equal the served bytes.
        for (String track : new String[] {"01-part1.wav", "02-part2.wav"}) {
            assertArrayEquals(served(1010, track), Files.readAllBytes(new File(folder(1010), track).toPath()));
        }
        // The folder holds exactly the two track files and nothing else.
        assertEquals(2, folder(1010).list().length);
        // No progress notification may remain once the set is offline.
        assertFalse(notifications().toString(), notifications().stream().anyMatch(n -> n.startsWith("Downloading")));
        // Every track's download ID is cleared once its download has ended.
        for (ManitobaTrack track : db.getDaoSets().queryForId(1010).getTracks()) {
            assertNull(track.getDownloadID());
        }
        // the drawer's header counts the local bytes
        host.steps("drawer");
        // The header sums the local file sizes in KiB, written with a decimal comma.
        assertTrue(host.texts().toString(), host.texts().contains("10 Sets (lokal:547,0 KiB)"));

        // single tracks, in the playlist: delete one's file from its row, then download it again from the multi-select bar
        host.steps("row lokale Playlisten", "row Jungle Tapes, part 1", "rowtap btn_download_or_delete_set Jungle Tapes, part 1", "tap Ja");
        // Deleting a single track's file is enough for the whole set to lose its offline state.
        host.until("the track's file gone and the set no longer offline", () -> !new File(folder(1010), "01-part1.wav").exists() && !offline(1010));
        // The multi-select bar's track download fetches only the missing file again.
        host.steps("long Jungle Tapes, part 1", "tap cab_download_tracks");
        host.until("the set offline again", () -> offline(1010));
        assertArrayEquals(served(1010, "01-part1.wav"), Files.readAllBytes(new File(folder(1010), "01-part1.wav").toPath()));
        // an offline track plays from its file: played from its own row
        String file = new File(folder(1010), "01-part1.wav").toString();
        host.steps("rowtap btn_play_now Jungle Tapes, part 1");
        // PhoneMedia.source must equal the local file's path, so the player reads from disk rather
        // than from the server.
        host.until("part 1 playing from its file", () -> file.equals(PhoneMedia.source(host.player())));

        // Deleting from the set's row after the confirmation removes every file, leaving the
        // folder empty.
        host.steps("drawer", "row Alle Sets", "rowtap btn_download_or_delete_set Jungle Tapes", "tap Ja");
        host.until("the files gone and the set shown online", () -> folder(1010).list().length == 0 && !offline(1010) && !shownOffline("Jungle Tapes"));
    }

    @Test
    public void queueScreenShowsTheRunningDownloadsPausesResumesAndFollowsTheNetwork() throws Exception {
        // paceDownloads slows the server so the downloads last long enough to be seen running,
        // paused and resumed; the later call with 0 lifts the pacing.
        server.paceDownloads(4 * 1024);
        host.steps("drawer", "row Alle Sets", "long Live at the Lake", "tap cab_download_sets", "drawer", "row Download-Queue");
        // The first two tracks run while the third is shown as waiting.
        host.until("two downloads running", () -> status("01-part1").startsWith("Downloading") && status("02-part2").startsWith("Downloading"));
        assertEquals("Wartend...", status("03-part3"));
        host.until("a progress notification", () -> notifications().stream().anyMatch(n -> n.startsWith("Downloading \"01-part1\" Download läuft.")));

        // The same button pauses a running row and resumes a paused one.
        host.steps("rowtap pauseToggleDownload 01-part1");
        host.until("01-part1 paused", () -> status("01-part1").startsWith("Pausiert"));
        host.steps("rowtap pauseToggleDownload 01-part1");
        host.until("01-part1 running", () -> status("01-part1").startsWith("Downloading"));
        host.steps("rowtap deleteDownload 02-part2");
        // Removing 02-part2 from the queue takes its row away, and 03-part3 then starts.
        host.until("02-part2 gone, 03-part3 running", () -> status("03-part3").startsWith("Downloading") && !host.texts().contains("02-part2"));

        // The menu toggle pauses and resumes every download in the queue at once.
        host.steps("menu menu_toggle_download_pause");
        host.until("the queue paused", () -> status("01-part1").startsWith("Pausiert") && status("03-part3").startsWith("Pausiert"));
        host.steps("menu menu_toggle_download_pause");
        host.until("the queue running", () -> status("01-part1").startsWith("Downloading"));
        // downloads only on wifi: a mobile network pauses the queue, wifi resumes it
        host.steps("network mobile");
        host.until("the queue paused on mobile", () -> status("01-part1").startsWith("Pausiert"));
        host.steps("network wifi");
        host.until("the queue running on wifi", () -> status("01-part1").startsWith("Downloading"));

        server.paceDownloads(0);
        // With pacing lifted, the remaining downloads finish and the queue screen counts 0.
        host.until("the queue empty", () -> host.texts().contains("0 Downloads"));
        for (String track : new String[] {"01-part1.wav", "03-part3.wav"}) {
            assertArrayEquals(served(1009, track), Files.readAllBytes(new File(folder(1009), track).toPath()));
        }
        // The deleted 02-part2 leaves no file behind, so only two files exist and the set is not
        // offline.
        assertEquals(2, folder(1009).list().length);
        assertFalse(offline(1009));
    }

    @Test
    public void autoDownloaderQueuesTheFiltersNewestSetsWithinTheStorageLimit() throws Exception {
        // The all-sets filter gets auto-download priority 1 and an entry limit of 2, so the
        // auto-downloader takes its two newest sets.
        ManitobaFilter all = db.getDaoFilter().queryForEq("filter_name", "Alle Sets").get(0);
        all.setAutoDownloaderPriority(1);
        all.setAutoDownloaderEntryLimit(2);
        db.getDaoFilter().update(all);
        // Switching the network off and back to wifi starts an auto-downloader run.
        host.steps("network off", "network wifi");
        host.until("the two newest sets offline", () -> offline(1010) && offline(1009));
        // The third newest set stays online because of the entry limit.
        assertFalse(offline(1008));

        // a third entry does not fit into 1.8 MB besides the 1.4 MB there ...
        all.setAutoDownloaderEntryLimit(3);
        db.getDaoFilter().update(all);
        prefs().edit().putLong("pref_max_download_storage_size", 1_800_000L).commit();
        host.steps("drawer", "row Download-Queue", "network off", "network wifi");
        // String.valueOf turns a missing toast into the text null, so startsWith cannot throw
        // while the poll waits.
        host.until("the no-room message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Kein Platz für Set-Download vorhanden"));
        assertFalse(offline(1008));
        // ... unless the auto-downloader may delete, and the offline sets are not protected (here: as unheard)
        prefs().edit().putBoolean("pref_autodownloader_allow_delete", true)
                .putStringSet("pref_autodownloader_delete_protection_flags", java.util.Collections.singleton("unheared")).commit();
        // Deleting is now allowed, but no offline set may go, so the run reports that it cannot
        // free enough room and set 1009 keeps its files.
        host.steps("network off", "network wifi");
        host.until("the auto-delete message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Auto-Delete kann nicht genügend Platz schaffen!"));
        assertTrue(offline(1009));
        // the oldest offline set makes room
        prefs().edit().remove("pref_autodownloader_delete_protection_flags").commit();
        // With the protection flags removed, a new run may delete offline sets to make room for
        // set 1008.
        host.steps("network off", "network wifi");
        host.until("the third set offline", () -> offline(1008));
        // Set 1009 loses its offline state and every file, while the newest set, 1010, stays
        // offline.
        assertFalse(offline(1009));
        assertEquals(0, folder(1009).list().length);
        assertTrue(offline(1010));
    }
}
