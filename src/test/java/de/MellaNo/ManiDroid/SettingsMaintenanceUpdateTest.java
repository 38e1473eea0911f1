/*
 * Drives the app through AppHost as the logged-in user alice and checks settings, maintenance
 * actions, the changelog and the update check. Results are read back through the app's preference
 * lookups, WorkManager, notifications and direct SQL on the app's own database file. The database
 * is opened read-write after login and closed in tearDown before the host stops. For one test the
 * test object subscribes to EventBus itself, so that onEvent records which sample type changed.
 */
package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.services.events.SampleChangedEvent;
import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.ManiDroid.services.player.SampleTypes;
import de.MellaNo.stubs.server.MxlStandInServer;
import de.greenrobot.event.EventBus;

/** Settings, the maintenance entries, the changelog and the app update, as a logged-in user meets them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsMaintenanceUpdateTest {

    private MxlStandInServer server;
    private final AppHost host = new AppHost();
    private Application app;
    private SQLiteDatabase db;
    /**
     * Last sample type reported by SampleChangedEvent; it stays null unless the test registered
     * and the event arrived.
     */
    private SampleTypes sampleChanged;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        host.start();
        app = RuntimeEnvironment.getApplication();
        host.steps("type field_login_textinput alice", "type field_password_textinput alice", "tap field_login_button", "tap Ok");
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("manitoba.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never registered.
        EventBus.getDefault().unregister(this);
        db.close();
        host.stop();
        server.stop();
    }

    /**
     * EventBus 2 delivers events to public methods named onEvent by their parameter type.
     */
    public void onEvent(SampleChangedEvent event) {
        sampleChanged = event.getType();
    }

    /**
     * Returns the first column of the first row as a long, so it serves both COUNT(*) queries and
     * single values such as a score.
     */
    private long count(String sql) {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void settingsAreStoredAndReadBack() throws Exception {
        EventBus.getDefault().register(this);
        String filesDir = app.getFilesDir().getAbsolutePath();
        // The android.resource URI of a raw sound is both what the ringtone step picks and what
        // the preference must hold afterwards.
        String sound = "android.resource://" + app.getPackageName() + "/" + R.raw.vote_neutral;
        host.steps("drawer", "row Einstellungen", "row Vorspulen (Sekunden)", "type edit 10", "tap OK",
                "row Downloads nur über WLAN", "row Download-Verzeichnis", "row " + filesDir);
        // a custom folder that does not exist is refused and not stored
        host.steps("row Eigenes Download-Verzeichnis", "type edit /nonexistent/music", "tap OK");
        // The error dialog's title shows that the path was refused.
        assertTrue(host.texts().toString(), host.texts().contains("Verzeichnis Fehler"));
        host.steps("tap OK", "row Maximaler Speicherplatz", "type storage_size_value 2 GiB", "done storage_size_value", "tap OK",
                "row Ton für gut", "ringtone " + sound);
        PreferencesLookup prefs = PreferencesLookup.getInstance();
        assertFalse(prefs.getPrefDownloadOnlyWithWiFi());
        // The 10 typed seconds are stored and read back in milliseconds: 10 × 1000 = 10_000.
        assertEquals(10_000, prefs.getPrefPlaySeekForwardTime());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(DownloaderLookup.PREF_DOWNLOAD_DIRECTORY_CUSTOM, null));
        // The directory comes from the row picked for the files folder, since the custom entry was
        // refused.
        assertEquals(new File(filesDir), DownloaderLookup.getInstance().getDownloadDirectory());
        // 2 GiB is 2 × 2^30 = 2147483648 bytes; the long shift is needed because the int 2 << 30
        // overflows to a negative value.
        assertEquals(2L << 30, DownloaderLookup.getInstance().getMaxDownloadStorageSize());
        assertEquals(sound, prefs.getPrefVoteSample(SampleTypes.VOTE_GOOD));
        // Shows that the chosen sound was also announced on the bus, through onEvent.
        assertEquals(SampleTypes.VOTE_GOOD, sampleChanged);

        // the chosen folder's card is taken out: the limit's dialog still opens, its slider at 0
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(DownloaderLookup.PREF_DOWNLOAD_DIRECTORY, "/storage/gone/Music").commit();
        // The settings screen is reopened so that the limit's dialog reads the directory just
        // written.
        host.steps("back", "drawer", "row Einstellungen", "row Maximaler Speicherplatz");
        assertEquals(0, ((android.widget.SeekBar) host.find("storage_size")).getProgress());
    }

    /** Runs the sets update from the menu and waits until it ends as expected. */
    private void setsUpdate(WorkInfo.State expected) throws Exception {
        host.steps("menu menu_sets_update");
        // Polls until the first WorkInfo of the unique work has the expected state; get(0) needs
        // the menu to have enqueued that work at least once.
        host.until("the sets update " + expected, () -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("FetchModifiedSetsJob").get().get(0).getState() == expected);
    }

    @Test
    public void changedDevServerUrlTakesEffectForTheNextSync() throws Exception {
        // first a dev server that is not up, then the stand-in under another name
        host.steps("drawer", "row Einstellungen", "row System", "row Eigene URL",
                "row Eigene Server-URL", "type edit http://127.0.0.1:" + (AppHost.PORT + 1), "tap OK", "back");
        // Nothing listens on the port one above the host's, so this sync must fail.
        setsUpdate(WorkInfo.State.FAILED);
        // localhost reaches the same loopback server under a different host name, so success shows
        // the new URL was read for this sync.
        host.steps("drawer", "row Einstellungen", "row Eigene Server-URL", "type edit http://localhost:" + AppHost.PORT, "tap OK", "back");
        setsUpdate(WorkInfo.State.SUCCEEDED);
    }

    @Test
    public void maintenanceActionsShowTheirEffect() throws Exception {
        // Each of the three edits damages what one of the three resyncs should restore: the
        // missing row 1005, score 4 for 1001, and the DJs' Last.fm names.
        db.execSQL("DELETE FROM manitoba_set WHERE _id = 1005");
        db.execSQL("UPDATE manitoba_set SET score = 99");
        db.execSQL("UPDATE manitoba_dj SET lastFmArtistName = NULL");
        host.steps("drawer", "row Einstellungen", "row Sets neu synchronisieren", "tap Ja",
                "row DJs neu synchronisieren", "tap Ja", "row Scores neu synchronisieren", "tap Ja");
        host.until("the three syncs done", () -> count("SELECT COUNT(*) FROM manitoba_set WHERE _id = 1005") == 1
                && count("SELECT score FROM manitoba_set WHERE _id = 1001") == 4
                && count("SELECT COUNT(*) FROM manitoba_dj WHERE lastFmArtistName IS NULL") == 0);

        // strays on disk: a file, the folder of an unknown set, the folder of a set that is not complete offline
        File dir = DownloaderLookup.getInstance().getDownloadDirectory();
        // mkdirs returns false for a folder that already exists, so the assertion also shows that
        // the folders were fresh.
        assertTrue(new File(dir, "999").mkdirs() && new File(dir, "1002").mkdirs());
        assertTrue(new File(dir, "123").createNewFile() && new File(dir, "999/01-part1.wav").createNewFile()
                && new File(dir, "1002/01-part1.wav").createNewFile() && new File(dir, "notes.txt").createNewFile());
        // Together with folder 1002, this flag is what the storage cleanup is expected to undo by
        // removing the folder and setting tracks_offline back to 0.
        db.execSQL("UPDATE manitoba_set SET tracks_offline = 1 WHERE _id = 1002");
        // stale rows: a disabled set, the filter links of a set left long ago, a DJ and a genre without sets
        db.execSQL("UPDATE manitoba_set SET status = 0 WHERE _id = 1010");
        // A set whose filter link has a deletion date is expected to lose both the link and its
        // own row.
        db.execSQL("UPDATE manitoba_set_in_filter SET del_date = '2020-01-01 00:00:00.000000' WHERE manitoba_set = 1007");
        db.execSQL("INSERT INTO manitoba_dj (_id, nid, dj_name) VALUES (99, 199, 'Nobody')");
        db.execSQL("INSERT INTO manitoba_genre (_id, name) VALUES (9, 'Polka')");
        // Both cleanups are started one after the other, and the polling below waits for the
        // effects of both.
        host.steps("row Speicher bereinigen", "tap Ja", "row Datenbank bereinigen", "tap Ja");
        // Only notes.txt may remain, so the numeric file and both numeric folders must go; the
        // totals of 8 sets and 4 DJs confirm that nothing else was deleted.
        host.until("the cleanups done", () -> java.util.Arrays.toString(dir.list()).equals("[notes.txt]")
                && count("SELECT tracks_offline FROM manitoba_set WHERE _id = 1002") == 0
                && count("SELECT COUNT(*) FROM manitoba_set WHERE _id IN (1007, 1010)") == 0
                && count("SELECT COUNT(*) FROM manitoba_set_in_filter WHERE del_date IS NOT NULL") == 0
                && count("SELECT COUNT(*) FROM manitoba_dj WHERE _id = 99") + count("SELECT COUNT(*) FROM manitoba_genre WHERE _id = 9") == 0
                && count("SELECT COUNT(*) FROM manitoba_set") == 8 && count("SELECT COUNT(*) FROM manitoba_dj") == 4);
    }

    @Test
    public void changelogThenAppUpdateFromTheBetaChannel() throws Exception {
        host.steps("restart");
        assertTrue(host.texts().toString(), host.texts().contains("Neu in Version 2.4.0"));
        host.steps("tap OK", "restart", "drawer", "row Changelog");
        assertTrue(host.texts().contains("Changelog"));
        assertTrue(host.texts().toString().contains("Filter können Genres ausschließen"));

        // the stable channel has this version: the check stays quiet
        NotificationManager notes = app.getSystemService(NotificationManager.class);
        // Folder in which a downloaded update APK is expected to appear.
        File apks = new File(app.getFilesDir(), "apks");
        host.steps("tap OK", "alarm", "drawer");
        // Id 5 is the notification the update check posts; on the stable channel it stays absent
        // and nothing is downloaded.
        assertNull(shadowOf(notes).getNotification(5));
        assertFalse(apks.exists());
        assertFalse(host.find("appVersionNew").isShown());

        host.steps("row Einstellungen", "row Beta-Versionen installieren", "back", "alarm");
        // The check runs in the background, so the app's flag is polled before the notification is
        // examined.
        host.until("the beta's install offered", () -> AppController.getInstance().isNewAppVersionAvailable());
        host.steps("drawer");
        Notification note = shadowOf(notes).getNotification(5);
        assertNotNull(note);
        assertEquals("Neue ManiDroid Version 2.4.1-beta1 verfügbar.", shadowOf(note).getContentTitle());
        // The downloaded APK's file must exist under this name with its full 4096 bytes.
        assertEquals(4096, new File(apks, "ManiDroid-2104021400.apk").length());
        assertTrue(host.find("appVersionNew").isShown());

        // the install session is committed; the system asks the user to confirm
        host.steps("tap appVersionNew");
        // The confirm-install intent was sent, and no activity in the test answers it.
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", host.unanswered().getAction());
        // String.valueOf turns a missing toast into "null", so the check also passes when no toast
        // was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("keine Extras"));
    }
}
