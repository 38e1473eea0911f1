package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.globals.GlobalEventsReceiver;
import de.MellaNo.stubs.server.MxlStandInServer;

/** A new user starts the app, logs in, syncs, and finds the server's filters and comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLoginSyncTest {

    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private MxlStandInServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        host.start();
    }

    @After
    public void tearDown() {
        // stop also drops the static database helper and WorkManager, so the next test's start
        // begins as a new process would.
        host.stop();
        server.stop();
    }

    @Test
    public void loginSyncDrawerAndHome() throws Exception {
        assertTrue(host.top() instanceof LoginActivity);
        host.steps("type field_login_textinput alice", "type field_password_textinput wrong", "tap field_login_button");
        assertTrue(host.top() instanceof LoginActivity);
        // The wrong password keeps LoginActivity on top, and the server's 401 reply shows in
        // serverErrorMessage.
        assertTrue(((TextView) host.find("serverErrorMessage")).getText().toString().contains("401"));

        host.steps("type field_password_textinput alice", "tap field_login_button");
        assertTrue(host.top() instanceof ManiDroidAppActivity);
        // "Ok" has no id of that name, so find looks it up by its visible text.
        host.steps("tap Ok", "drawer");
        // texts() lists whole TextView texts, so this needs that exact text, two spaces included.
        assertTrue(host.texts().contains("Alle Sets  10"));
        // Built from PORT, so the check still holds when APPHOST_PORT picks another port.
        assertTrue(host.texts().contains("alice@127.0.0.1:" + AppHost.PORT));
        assertTrue(host.texts().contains("Proper basement sound."));

        // restart destroys the activities and launches ManiDroidAppActivity again; the services
        // and the stored login stay.
        host.steps("restart");
        AlarmManager alarms = (AlarmManager) host.top().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(host.top().getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.broadcastReceiver instanceof GlobalEventsReceiver && r.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG)));
    }

    @Test
    public void drawerRowOpensItsFilterAndMenuRunsAndCancelsJobs() throws Exception {
        // Each test logs in anew, since setUp starts the app afresh.
        host.steps("type field_login_textinput alice", "type field_password_textinput alice", "tap field_login_button",
                "tap Ok", "drawer", "row Meine Best-Of");
        assertEquals("Meine Best-Of", ((Toolbar) host.find("toolbar")).getTitle().toString());
        assertTrue(host.texts().contains("Bernd - Techno Basement"));

        host.steps("menu menu_sets_update");
        WorkManager work = WorkManager.getInstance(host.top());
        // The unique work is checked every 0.1 s of the phone's clock, for at most 40 s.
        host.until("the sets update done", () -> work.getWorkInfosForUniqueWork("FetchModifiedSetsJob").get().get(0).getState() == WorkInfo.State.SUCCEEDED);
        host.steps("menu menu_cancel_jobs", "tap Ja");
        // A cancel-all time above zero shows that confirming with "Ja" cancelled the jobs.
        assertTrue(work.getLastCancelAllTimeMillis().get() > 0);
    }
}
