package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.host.PhoneAudio;
import de.MellaNo.ManiDroid.host.PhoneMedia;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.stubs.server.MxlStandInServer;
import de.greenrobot.event.EventBus;

/**
 * Playing sets: a set put into a new playlist from the filter list plays, with the mini player and the
 * media notification; the playlist screen; the vote reminder and the phone's audio events; shared links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

    private static final String BASE = "http://127.0.0.1:" + AppHost.PORT;

    private MxlStandInServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        host.start();
        host.steps("type field_login_textinput alice", "type field_password_textinput alice", "tap field_login_button", "tap Ok");
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private String playing() {
        return PhoneMedia.metadata(host.player()).getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private List<String> buttons() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : PhoneMedia.notification(RuntimeEnvironment.getApplication()).actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /** Listens until the vote reminder starts to fade the music (at most 20 s), then 2 s more. */
    private void listenUntilTheReminderFades() throws IOException {
        for (int i = 0; i < 40 && PhoneAudio.playerVolume() > 0.99f; i++) {
            host.step("listen 0.5");
        }
        host.step("listen 2");
    }

    /** The track titles of the rows the shown list (the playlist screen's) shows, top down. */
    private List<String> rows() {
        ViewGroup frame = (ViewGroup) host.find("content_frame");
        List<String> titles = new ArrayList<>();
        for (int f = 0; f < frame.getChildCount(); f++) {
            ViewGroup list = frame.getChildAt(f).isShown() ? frame.getChildAt(f).findViewById(R.id.fragmentScrollView) : null;
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.trackTitle)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void setReplacedIntoNewPlaylistPlaysInMiniPlayerAndNotification() throws Exception {
        int plays = server.plays(1001);
        host.steps("drawer", "row Alle Sets", "row Sunrise Session", "tap btn_move_to_playlist", "type playlist_name Party",
                "tap createNewPlaylistBtn", "row Party");
        assertEquals("Party", text("currentPlaylistTitle"));
        String title = text("currentTrackTitle");
        assertEquals("DJ Aurora - Sunrise Session, part 1", title);
        assertEquals("Sunrise Session, part 1", playing());
        assertEquals("ManiDroid v2.4.0", PhoneMedia.metadata(host.player()).getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertTrue(server.plays(1001) > plays);

        host.steps("tap btnNext");
        assertEquals("DJ Aurora - Sunrise Session, part 2", text("currentTrackTitle"));
        assertEquals("Sunrise Session, part 2", playing());
        host.steps("tap btnPrevious");
        assertEquals("Sunrise Session, part 1", playing());
        host.steps("notification Pause");
        assertTrue(buttons().toString(), buttons().contains("Play"));
        host.steps("notification Bookmark setzen");
        assertTrue(buttons().toString(), buttons().contains("Bookmark löschen"));
        // the vote buttons follow the user's vote: a good one offers its removal, none offers bad and good
        host.steps("notification Vote entfernen");
        assertEquals(0, server.vote(2, 1001));
        assertTrue(buttons().toString(), buttons().contains("Schlecht bewerten"));
        host.steps("notification Gut bewerten");
        assertEquals(5, server.vote(2, 1001));
        host.steps("notification Play");
        assertTrue(buttons().toString(), buttons().contains("Pause"));

        // the FAB menu lists the recent playlists, the playing one marked; each keeps its place
        host.steps("touch fab_menu_all_playlists");
        assertTrue(host.texts().toString(), host.texts().contains(">Party<"));
        host.steps("touch Standard Playlist");
        assertEquals("Standard Playlist", text("currentPlaylistTitle"));
        host.steps("touch fab_menu_all_playlists", "touch Party");
        assertEquals("Sunrise Session, part 1", playing());

        // endless repeat, the default, goes off; shuffle goes on; the equalizer's bands are stored
        assertTrue(host.find("btnRepeat").isSelected());
        host.steps("tap btnRepeat", "tap btnShuffle", "menu menu_miniplayer_equalizer");
        assertFalse(host.find("btnRepeat").isSelected());
        assertTrue(host.find("btnShuffle").isSelected());
        assertTrue(host.texts().toString(), host.texts().contains("Zurücksetzen"));
        host.steps("tap Speichern");
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(host.top()).contains("eqBand0"));

        // the mini player added to a container of the screen shows the playing track there too
        MiniPlayerFragment mini = new MiniPlayerFragment();
        ((FragmentActivity) host.top()).getSupportFragmentManager().beginTransaction().add(R.id.content_frame, mini).commitNow();
        host.settle();
        assertEquals("Party", ((TextView) mini.requireView().findViewById(R.id.currentPlaylistTitle)).getText().toString());
    }

    @Test
    public void setsAddedToStandardPlaylistPlayAndTheirReorderingOutlastsARestart() throws Exception {
        host.steps("drawer", "row Alle Sets", "long Sunrise Session", "menu cab_playlist_add", "row Standard Playlist", "tap btnPlay");
        assertEquals("DJ Aurora - Sunrise Session, part 1", text("currentTrackTitle"));
        assertEquals("1/2", text("trackNumber"));
        host.steps("tap btnPlay", "drawer", "row lokale Playlisten");
        assertEquals(Arrays.asList("Sunrise Session, part 1", "Sunrise Session, part 2"), rows());
        host.steps("drag down 1 Sunrise Session, part 1");
        assertEquals(Arrays.asList("Sunrise Session, part 2", "Sunrise Session, part 1"), rows());
        host.steps("swipe left Sunrise Session, part 2");
        assertEquals(Arrays.asList("Sunrise Session, part 1"), rows());
        host.steps("tap UNDO", "menu menu_playlist_search", "type search_src_text part 1");
        assertEquals(Arrays.asList("Sunrise Session, part 1"), rows());

        host.steps("restart", "back", "drawer", "row lokale Playlisten");
        assertEquals(Arrays.asList("Sunrise Session, part 2", "Sunrise Session, part 1"), rows());
        // a removal that ends only after the user has left the screen
        List<Runnable> removals = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(removals::add);
        host.steps("swipe left Sunrise Session, part 1", "back");
        ShadowPausedAsyncTask.overrideExecutor(null);
        removals.forEach(Runnable::run);
        host.steps("drawer", "row lokale Playlisten");
        assertEquals(Arrays.asList("Sunrise Session, part 2"), rows());
        host.steps("menu menu_playlist_clear", "tap Ja");
        assertEquals(new ArrayList<String>(), rows());
    }

    @Test
    public void sharedLinkPlaysItsSet() throws Exception {
        host.steps("drawer", "row Alle Sets", "row Drift", "tap btn_send_set_link");
        String link = host.unanswered().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(BASE + "/mischungxl/stream?nid=1005"));
        host.steps("open " + link);
        assertEquals("Alle Sets", text("currentPlaylistTitle"));
        assertTrue(text("currentTrackTitle"), text("currentTrackTitle").startsWith("Cloudwalker - Drift, part 1"));

        host.steps("open " + BASE + "/mischungxl/stream?nid=4711");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("4711 wurde nicht gefunden"));

        // a link opened after the app's screen was closed (the player plays on) starts the screen with its set;
        // the mini player takes the player's news before it has the player (the new screen's change log is closed)
        host.steps("back", "back", "back", "open " + BASE + "/mischungxl/stream?nid=1001", "back");
        assertEquals("DJ Aurora - Sunrise Session, part 1", text("currentTrackTitle"));

        // the screen comes back as a track starts, before the player service is back with it
        ActivityController<ManiDroidAppActivity> screen = Robolectric.buildActivity(ManiDroidAppActivity.class).create();
        EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_NOW_STARTPLAY));
        screen.destroy();
        // neither failed on the player's news (EventBus logs what a subscriber throws)
        assertEquals(new ArrayList<String>(), ShadowLog.getLogsForTag("Event").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("MiniPlayerFragment") || msg.contains("ManiDroidAppActivity")).collect(Collectors.toList()));

        // off wifi, streaming waits, as the settings say by default
        host.steps("network mobile", "open " + link);
        assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("Streaming wurde eingeschränkt auf WiFi")));
    }

    @Test
    public void voteReminderTakesVolumeKeyVoteAndAudioEventsPauseAndPlay() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(host.top());
        prefs.edit().putBoolean("pref_vote_reminder_enabled", true).putString("pref_vote_reminder_timeout", "9")
                .putBoolean("pref_vote_reminder_with_volkeys", true).putString("pref_play_seekforward", "43")
                .putBoolean("pref_autoplay_headset", true).putString("pref_headset_key_85_short", "CMD_TOGGLE_PLAY_PAUSE")
                .putString("pref_headset_key_85_long", "CMD_NEXT_TRACK").commit();
        // the last track (60 s) of an unvoted set, skipped to at 43 s: the reminder comes within its last 9 s
        host.steps("open " + BASE + "/mischungxl/stream?nid=1005", "tap btnNext");
        host.step("tap btnNext");
        host.steps("tap btnFastForward");
        assertEquals("Drift, part 3", playing());
        listenUntilTheReminderFades();
        assertEquals(0.3f, PhoneAudio.playerVolume(), 0.01f);
        assertEquals(3, PhoneMedia.sounds(host.player()).get(0).loop);
        // the track changes while the reminder waits for a vote: the music comes back, and on the track's end the reminder
        // comes again
        host.steps("tap btnPrevious", "tap btnNext", "listen 2");
        assertEquals(1f, PhoneAudio.playerVolume(), 0.01f);
        host.steps("tap btnFastForward");
        listenUntilTheReminderFades();
        assertEquals(0.3f, PhoneAudio.playerVolume(), 0.01f);
        // each press within the window steps the one vote: none, up to 3, up to 5, down to 3
        host.step("audio volume up");
        host.step("audio volume up");
        host.steps("audio volume down", "listen 4");
        assertEquals(3, server.vote(2, 1005));
        assertEquals(1f, PhoneAudio.playerVolume(), 0.01f);

        // the audio events on the track before, from its start, so that no track ends while the steps run
        host.steps("tap btnPrevious", "audio headset out");
        assertTrue(buttons().contains("Play"));
        host.steps("audio headset in");
        assertTrue(buttons().contains("Pause"));
        host.steps("audio noisy");
        assertTrue(buttons().contains("Play"));
        host.steps("key 85");
        assertTrue(buttons().contains("Pause"));
        String track = playing();
        host.steps("key 85 long");
        assertNotEquals(track, playing());
        // another app takes the audio focus for good: the player pauses and lets its session go; the next track takes
        // the focus back
        host.steps("audio focus lost");
        assertTrue(buttons().contains("Play"));
        assertFalse(PhoneMedia.sessionActive(host.player()));
        host.steps("tap btnNext");
        assertTrue(PhoneMedia.sessionActive(host.player()));
    }
}
