/*
 * Tests drive a PlaylistServiceImpl over one stored playlist of three tracks and check repeat
 * modes, inserting, moving, removing, shuffle history and the saved place. setUp stores one set,
 * three tracks titled "part 1" to "part 3" and an empty playlist. The playlist helper wraps these
 * in a service and fills it only while it is empty, so later services in the same test share the
 * items the first one stored. order reads the items straight from the table by position, apart
 * from the service, and tearDown releases the app database so the next test opens a new one.
 */
package de.MellaNo.ManiDroid.services.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;
import de.MellaNo.ManiDroid.services.playlist.impl.PlaylistDAO4PlaylistItem;

/** The rules a local playlist plays and keeps its tracks by: repeat modes, moving, removing, the stored place. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    /**
     * The one pool that every service and query in a test uses; setUp builds a new one for each
     * test.
     */
    private DaoPool db;
    private Playlist playlist;
    /**
     * Track ids in creation order, so tracks.get(0) is "part 1"; the tests pass these ids to
     * gotoPlaylistItem, swapItems and removeTracks as well as inserting them.
     */
    private final List<Integer> tracks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        db = new DaoPool();
        ManitobaSet set = new ManitobaSet(1);
        db.getDaoSets().create(set);
        for (int i = 1; i <= 3; i++) {
            ManitobaTrack track = new ManitobaTrack(set);
            track.setTitle("part " + i);
            db.getDaoTracks().create(track);
            tracks.add(track.getTrackId());
        }
        playlist = new Playlist("Rules");
        db.getDaoPlaylist().create(playlist);
    }

    @After
    public void tearDown() throws Exception {
        // as the process ends: the app's database helper goes too, and the next test opens a new database
        AppHost.releaseDatabase();
    }

    /**
     * The last argument is false here and true in the shuffle test. The size check keeps a second
     * or third service in one test from inserting the three tracks again, so all of them see the
     * same three items.
     */
    private PlaylistService playlist(PlaylistRepeatModes mode) {
        PlaylistService service = new PlaylistServiceImpl(new PlaylistDAO4PlaylistItem(db, playlist), mode, false);
        if (service.getSize() == 0) {
            service.insertTracksIntoPlaylist(tracks, 0);
        }
        return service;
    }

    private String current(PlaylistService service) {
        return service.getCurrentTrack().getTitle();
    }

    /** The titles in playlist order. */
    private List<String> order() throws Exception {
        List<String> titles = new ArrayList<>();
        // Ascending by the stored position column, so the titles come back in the order the
        // playlist keeps.
        for (PlaylistItem4Playlist item : db.getDaoPlaylistItem().queryBuilder().orderBy("position", true).query()) {
            titles.add(db.getDaoTracks().queryForId(item.getTrackId()).getTitle());
        }
        return titles;
    }

    /**
     * Expected: REPEAT_NONE stops at both ends, endless wraps from part 3 to part 1 and back, and
     * single reports a successful step yet stays on its track.
     */
    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        PlaylistService none = playlist(PlaylistRepeatModes.REPEAT_NONE);
        assertEquals("part 1", current(none));
        assertFalse(none.gotoPrevTrack());
        // Because of &&, both steps must succeed for the assert to pass, which takes the playlist
        // from part 1 to part 3.
        assertTrue(none.gotoNextTrack() && none.gotoNextTrack());
        assertEquals("part 3", current(none));
        assertFalse(none.gotoNextTrack());

        PlaylistService endless = playlist(PlaylistRepeatModes.REPEATE_ENDLESS);
        endless.gotoPlaylistItem(tracks.get(2));
        assertTrue(endless.gotoNextTrack());
        assertEquals("part 1", current(endless));
        assertTrue(endless.gotoPrevTrack());
        assertEquals("part 3", current(endless));

        PlaylistService single = playlist(PlaylistRepeatModes.REPEAT_SINGLE);
        single.gotoPlaylistItem(tracks.get(1));
        assertTrue(single.gotoNextTrack());
        assertEquals("part 2", current(single));
    }

    @Test
    public void tracksComeInOnceMovesShiftTheOthersAndRemovalsCloseTheGaps() throws Exception {
        // Part 3 is already in the list, so inserting it again at the top must leave the order as
        // it was.
        PlaylistService service = playlist(PlaylistRepeatModes.REPEATE_ENDLESS);
        service.insertTracksIntoPlaylist(Arrays.asList(tracks.get(2)), 0);
        assertEquals(Arrays.asList("part 1", "part 2", "part 3"), order());

        // Moving part 1 onto part 3's place turns [1, 2, 3] into [2, 3, 1]: the rows between shift
        // up, so this is a move and not an exchange. Then moving part 3 onto part 2's place (the
        // top) gives [3, 2, 1].
        service.swapItems(tracks.get(0), tracks.get(2));
        assertEquals(Arrays.asList("part 2", "part 3", "part 1"), order());
        service.swapItems(tracks.get(2), tracks.get(1));
        assertEquals(Arrays.asList("part 3", "part 2", "part 1"), order());

        // removing the playing track moves on to the next one
        service.gotoPlaylistItem(tracks.get(1));
        // Part 2 sits at index 1 of [3, 2, 1]. After it is removed, part 1 moves up into index 1
        // and becomes current, and the size drops to 2 with no gap left in the positions.
        service.removeTracks(Arrays.asList(tracks.get(1)));
        assertEquals(Arrays.asList("part 3", "part 1"), order());
        assertEquals("part 1", current(service));
        assertEquals(1, service.getCurrentItemPosition());
        assertEquals(2, service.getSize());
    }

    @Test
    public void aPlaylistStartsAtItsTopAndShuffleStepsBackToTheTracksLeft() throws Exception {
        // tracks put in front of those already there: the first to play is the top one
        PlaylistService shuffle = new PlaylistServiceImpl(new PlaylistDAO4PlaylistItem(db, playlist), PlaylistRepeatModes.REPEAT_NONE, true);
        // Part 3 is inserted first and parts 1 and 2 are then put in front of it, which gives [1,
        // 2, 3].
        shuffle.insertTracksIntoPlaylist(tracks.subList(2, 3), 0);
        shuffle.insertTracksIntoPlaylist(tracks.subList(0, 2), 0);
        assertEquals(Arrays.asList("part 1", "part 2", "part 3"), order());
        assertEquals("part 1", current(shuffle));

        // a step back goes to the track chosen before, not to the one playing
        shuffle.gotoPlaylistItem(tracks.get(1));
        assertTrue(shuffle.gotoPrevTrack());
        assertEquals("part 1", current(shuffle));

        // the tracks left have since gone and every other one was played as often: the playing track stays
        shuffle.gotoPlaylistItem(tracks.get(2));
        // Parts 3 and 2 each get one play. Removing parts 1 and 3 then leaves only part 2, so
        // there is no earlier track to step back to and gotoPrevTrack returns false.
        shuffle.incrementPlaycounter();
        shuffle.gotoPlaylistItem(tracks.get(1));
        shuffle.incrementPlaycounter();
        shuffle.removeTracks(Arrays.asList(tracks.get(0), tracks.get(2)));
        assertFalse(shuffle.gotoPrevTrack());
        assertEquals("part 2", current(shuffle));

        // a pool on a given connection gives back no helper it never took: the app's database keeps its users
        java.lang.reflect.Field users = OpenHelperManager.class.getDeclaredField("instanceCount");
        users.setAccessible(true);
        int before = users.getInt(null);
        new DaoPool(db.getDaoSets().getConnectionSource()).destroy();
        assertEquals(before, users.getInt(null));
    }

    @Test
    public void storedPlaceComesBackWithItsPositionForADay() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PlaylistService service = playlist(PlaylistRepeatModes.REPEATE_ENDLESS);
        service.gotoPlaylistItem(tracks.get(1));
        SharedPreferences.Editor editor = prefs.edit();
        service.storeStateToPreferences(editor, 5000);
        // commit writes synchronously, so the service built next reads the stored item and the
        // 5000 offset.
        editor.commit();

        PlaylistService restored = playlist(PlaylistRepeatModes.REPEATE_ENDLESS);
        restored.loadStateFromPreferences(prefs);
        assertEquals("part 2", current(restored));
        assertEquals(5000, restored.getCurrentTrackOffset());

        String stamp = service.getPlaylistPrefPrefix() + PlaylistServiceImpl.PLAYLIST_CURRENT_ITEM_PLAYPOSITION_TIMESTAMP;
        // Setting the stored timestamp 25 hours back, past one day, must still restore part 2 but
        // reset its offset to 0.
        prefs.edit().putLong(stamp, System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        restored = playlist(PlaylistRepeatModes.REPEATE_ENDLESS);
        restored.loadStateFromPreferences(prefs);
        assertEquals("part 2", current(restored));
        assertEquals(0, restored.getCurrentTrackOffset());
    }
}
