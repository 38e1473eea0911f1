package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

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
import de.MellaNo.stubs.server.MxlStandInServer;

/** A new user starts the app, logs in, syncs, and finds the server's filters and comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLoginSyncTest {

    private MxlStandInServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        host.start();
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            host.step(step);
            host.settle();
        }
    }

    @Test
    public void loginSyncDrawerAndHome() throws Exception {
        assertTrue(host.top() instanceof LoginActivity);
        steps("type field_login_textinput alice", "type field_password_textinput wrong", "tap field_login_button");
        assertTrue(host.top() instanceof LoginActivity);
        assertTrue(((TextView) host.find("serverErrorMessage")).getText().toString().contains("401"));

        steps("type field_password_textinput alice", "tap field_login_button");
        assertTrue(host.top() instanceof ManiDroidAppActivity);
        steps("tap Ok", "drawer");
        assertTrue(host.texts().contains("Alle Sets  10"));
        assertTrue(host.texts().contains("alice@127.0.0.1:8765"));
        assertTrue(host.texts().contains("Proper basement sound."));

        steps("restart");
        AlarmManager alarms = (AlarmManager) host.top().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerRowOpensItsFilter() throws Exception {
        steps("type field_login_textinput alice", "type field_password_textinput alice", "tap field_login_button",
                "tap Ok", "drawer", "row Meine Best-Of");
        assertTrue(host.texts().toString(), host.texts().contains("Meine Best-Of"));
    }
}
