/*
 * Drives the app through AppHost with text steps such as type, tap, row, rowtap, swipe, menu and
 * drawer, against the MxlStandInServer. Each test logs in, opens the all-sets filter and then
 * checks three things: what the screens show, what the server now holds for the user and what the
 * local database stores. standIn reads the server's side with its own HTTP login and a getnodes
 * request, so each user action is checked on both ends. The DaoPool is created only after login,
 * and tearDown destroys it before stopping the host and then the server.
 */
package de.MellaNo.ManiDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.CloseableIterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.MellaNo.ManiDroid.host.AppHost;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DAOFilterAssociationView;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJobParam;
import de.MellaNo.stubs.server.MxlStandInServer;

/** Browsing the sets of a filter and acting on them, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BrowseSetsTest {

    /**
     * Comes from AppHost.server() in setUp; standIn reaches the server at AppHost.PORT rather than
     * through this field.
     */
    private MxlStandInServer server;
    private final AppHost host = new AppHost();
    /**
     * Stays null until loginAndOpenAllSets runs, which is why tearDown checks it before destroying
     * it.
     */
    private DaoPool db;

    @Before
    public void setUp() throws Exception {
        // The server is obtained before the host starts, and tearDown stops them in the reverse
        // order.
        server = AppHost.server();
        host.start();
    }

    @After
    public void tearDown() {
        // A test that fails before it logs in leaves db null, so there is nothing to destroy.
        if (db != null) {
            db.destroy();
        }
        host.stop();
        server.stop();
    }

    /**
     * Each test user's password equals its name. The steps log in, confirm the dialog that follows
     * with Ok and open the all-sets filter from the drawer; only then is the DaoPool built.
     */
    private void loginAndOpenAllSets(String user) throws Exception {
        host.steps("type field_login_textinput " + user, "type field_password_textinput " + user, "tap field_login_button",
                "tap Ok", "drawer", "row Alle Sets");
        db = new DaoPool();
    }

    /**
     * Finds the list row by its text and reads the text of the child view with that id; the cast
     * fails if the view is not a TextView.
     */
    private String text(String row, int id) {
        return ((TextView) host.rowView(row).findViewById(id)).getText().toString();
    }

    /**
     * Matches substrings of every text the host reports, whereas texts().contains needs a whole
     * text to be equal.
     */
    private boolean shows(String text) {
        return host.texts().stream().anyMatch(t -> t.contains(text));
    }

    /**
     * Makes the same check as shows, but on failure the message lists every text on screen.
     */
    private void assertShows(String text) {
        assertTrue(text + " not in " + host.texts(), host.texts().stream().anyMatch(t -> t.contains(text)));
    }

    /** The set as the stand-in now serves it to the user. */
    private static JsonObject standIn(String user, int nid) throws IOException {
        // standIn logs in afresh on each call, so its result shows the server's state independent
        // of the app's session.
        String base = "http://127.0.0.1:" + AppHost.PORT + "/js-api/";
        String login = post(base + "user/login", "username=" + user + "&password=" + user, null);
        // The token sits at user.token in the login response, the same place
        // MischungxlLoginResponse reads it from.
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("user").get("token").getAsString();
        // getnodes takes a JSON array of nids, here a single one, and the first element of the
        // returned array is that node.
        return JsonParser.parseString(post(base + "mischungxl/getnodes", "[" + nid + "]", token)).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * A plain POST, with a bearer header only when a token is given, in the form MxlClientBuilder
     * sends. If the server answers with a status of 400 or above, getInputStream throws an
     * IOException, which fails the test.
     */
    private static String post(String url, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void filterListRowsAndTheUsersActionsOnARow() throws Exception {
        loginAndOpenAllSets("alice");
        // The header line counts the sets and names the sort order; the arrow shows the direction,
        // which the sort menu flips below.
        assertShows("10 Sets nach Upload Zeitpunkt ↓");
        assertShows("1. Bassline Bernd");
        assertEquals("Ambient", text("Drift", R.id.genresList));
        // The duration field joins the track count and the length in minutes.
        assertEquals("#3 - 2 min", text("Drift", R.id.duration));
        assertEquals("1 (-2)", text("Drift", R.id.setLikesText));
        assertTrue(host.rowView("Drift").findViewById(R.id.set_is_bookmarked).isShown());
        assertFalse(host.rowView("Drift").findViewById(R.id.btn_editSet).isShown());
        // the last-heard date of a set the user played reaches the list's rows
        CloseableIterator<FilterlistSearchResult> rows = DAOFilterAssociationView.searchInFilter(db,
                ManitobaDataProvider.getAllSetsFilter(db), "Sunrise", false);
        assertEquals(new Date(1725393600000L), rows.next().lastheard);
        // closeQuietly releases the database cursor that the search iterator holds.
        rows.closeQuietly();

        // Flipping the sort reverses the order, so another set becomes number 1.
        host.steps("menu menu_filterlist_sort");
        assertShows("10 Sets nach Upload Zeitpunkt ↑");
        assertEquals("1. DJ Aurora", text("Sunrise Session", R.id.trackDj));
        host.steps("tap menu_filterlist_search", "type search_src_text Drift");
        assertShows("1 Sets nach Upload Zeitpunkt ↑");
        // Typing an empty query clears the search, and refresh then lists all ten sets again.
        host.steps("type search_src_text ", "menu menu_filterlist_refresh");
        assertShows("10 Sets nach Upload Zeitpunkt ↑");

        // Tapping a plain row opens its details, which include a vote that another user has
        // already cast.
        host.steps("row Drift");
        assertShows("bob vergab 1 am");
        // A long press starts multi-select with one entry, after which a plain tap on another row
        // adds it to the selection instead of opening it.
        host.steps("long Uplift");
        assertShows("1 Eintrag ausgewählt");
        host.steps("row Techno Basement");
        assertShows("2 Einträge ausgewählt");
        // Closing the action mode ends the selection before the swipe actions.
        host.steps("tap action_mode_close_button");

        host.steps("swipe right Drift");
        // After a right swipe the row's left-swipe panel must rest at translation 0.
        assertEquals(0f, host.rowView("Drift").findViewById(R.id.itemBaseLeftSwipe).getTranslationX(), 0f);
        // The good button sends a vote of 5, which shows up as myvote on the server. The likes
        // figure goes from 1 to 6, adding the new vote to the old sum.
        host.steps("rowtap vote_button_good Drift");
        assertEquals(5, standIn("alice", 1005).getAsJsonObject("votes").get("myvote").getAsInt());
        assertEquals("6 (-2)", text("Drift", R.id.setLikesText));
        assertShows("alice vergab 5 am");

        // The row started as bookmarked, so the toggle turns the bookmark off on the server and
        // hides the row's bookmark icon.
        host.steps("rowtap bookmark_toggle Drift");
        assertFalse(standIn("alice", 1005).get("bookmarked").getAsBoolean());
        assertFalse(host.rowView("Drift").findViewById(R.id.set_is_bookmarked).isShown());

        // done posts the typed comment. The server's first comment must hold the text exactly,
        // umlaut included, and the row's comment count becomes 1.
        host.steps("type set_comment_text Schöner Drift", "done set_comment_text");
        assertEquals("Schöner Drift", standIn("alice", 1005).getAsJsonArray("comments").get(0).getAsJsonObject().get("comment").getAsString());
        assertShows("alice schrieb am");
        assertEquals("1", text("Drift", R.id.commentsCountText));
        // A second done with the field now empty only raises the toast asking for text, and the
        // server still holds exactly one comment.
        host.steps("done set_comment_text");
        assertEquals("Bitte Text für Posting eingeben!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, standIn("alice", 1005).getAsJsonArray("comments").size());
    }

    @Test
    public void adminCorrectsAndDisablesSetsAndARemovedVoteKeepsTheFiles() throws Exception {
        // This account's rows offer edit and disable buttons, which the first test's row did not
        // show.
        loginAndOpenAllSets("admin");
        host.steps("swipe left Drift");
        // After a left swipe the right-swipe panel must rest at translation 0.
        assertEquals(0f, host.rowView("Drift").findViewById(R.id.itemBaseRightSwipe).getTranslationX(), 0f);
        host.steps("rowtap btn_editSet Drift");
        // The edit dialog's title joins the artist and the set name.
        assertEquals("Cloudwalker - Drift", ((TextView) host.find("set_edit_title")).getText().toString());
        host.steps("tap genres_start_popup", "row Techno", "tap Ok", "tap set_edit_save");
        // The genre order is not fixed, so both orders are accepted.
        assertTrue(text("Drift", R.id.genresList).matches("Ambient, Techno|Techno, Ambient"));

        // Disabling after the confirmation sets the server status to 0 and removes the set from
        // the local database at once; after a refresh the row is gone.
        host.steps("rowtap btn_disableSet Drift", "tap Löschen");
        assertEquals(0, standIn("admin", 1005).get("status").getAsInt());
        assertNull(db.getDaoSets().queryForId(1005));
        host.steps("menu menu_filterlist_refresh");
        assertFalse(host.texts().contains("Drift"));

        // removing a vote (0) never deletes the files of an offline set, whatever the setting
        List<File> files = new ArrayList<>();
        // An empty file is created at each track's possible path of the second set, so there are
        // files on disk for the vote removal to leave alone.
        for (ManitobaTrack track : db.getDaoSets().queryForId(1006).getTracks()) {
            files.add(track.getPossiblyFile());
            track.getPossiblyFile().getParentFile().mkdirs();
            assertTrue(track.getPossiblyFile().createNewFile());
        }
        // The delete button sends a vote of 0. The server then reports myvote 0 and the row hides
        // its own-vote icon.
        host.steps("swipe right Uplift", "rowtap vote_button_delete Uplift");
        assertEquals(0, standIn("admin", 1006).getAsJsonObject("votes").get("myvote").getAsInt());
        assertFalse(host.rowView("Uplift").findViewById(R.id.myVoteImg).isShown());
        for (File file : files) {
            assertTrue(file + " deleted", file.exists());
        }

        // a vote for no set (nid 0) is announced, refused by the server and retried later
        VoteSetJob.run(host.top(), new VoteSetJobParam(0, null, 5, new Date())).getResult().get();
        // Polls WorkManager by the job's class name tag until a work item is ENQUEUED again with
        // one run attempt counted.
        host.until("the refused vote waiting for its retry", () -> WorkManager.getInstance(host.top()).getWorkInfosByTag(VoteSetJob.class.getName())
                .get().stream().anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED && w.getRunAttemptCount() == 1));
    }

    @Test
    public void filterEditorCreatesEditsAndDeletesAFilter() throws Exception {
        loginAndOpenAllSets("alice");
        // The drawer's Filter entry opens the editor with a new, unnamed filter.
        host.steps("drawer", "tap Filter");
        assertEquals("Neuer Filter", ((TextView) host.find("filter_edit_filtername")).getText().toString());
        // the editor outlasts a turn of the phone with what was typed (the new screen's change log is closed)
        host.steps("type filter_edit_filtername Ambient und Techno", "rotate", "back");
        assertEquals("Ambient und Techno", ((TextView) host.find("filter_edit_filtername")).getText().toString());
        // Picking Ambient and Techno and saving adds the filter to the drawer, whose entry shows
        // its set count of 5.
        host.steps("tap filter_genres_start_popup", "row Ambient", "row Techno", "tap Ok", "tap filter_edit_save", "drawer");
        assertShows("Ambient und Techno  5");
        host.steps("row Ambient und Techno");
        assertShows("5 Sets nach Upload Zeitpunkt");

        // Tapping Techno again in the popup deselects it, so the renamed filter keeps Ambient only
        // and matches 2 sets.
        host.steps("menu menu_filterlist_edit", "type filter_edit_filtername Nur Ambient", "tap filter_genres_start_popup",
                "row Techno", "tap Ok", "tap filter_edit_save");
        assertShows("2 Sets nach Upload Zeitpunkt");
        assertTrue(host.texts().contains("Nur Ambient"));
        // The row shows the set's position before the artist name, so the check uses endsWith.
        assertTrue(text("Drift", R.id.trackDj).endsWith("Cloudwalker"));

        // "heard at some time", the bar's end, is kept when the filter is opened and saved again
        host.steps("menu menu_filterlist_edit");
        ((SeekBar) host.find("filter_edit_lastheard_status")).setProgress(33);
        host.steps("tap filter_edit_save", "menu menu_filterlist_edit");
        // The bar reopens at 33, the position the save stored.
        assertEquals(33, ((SeekBar) host.find("filter_edit_lastheard_status")).getProgress());
        host.steps("tap filter_edit_save");
        // After the second save without moving the bar, the stored mask is Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, db.getDaoFilter().queryForEq("filter_name", "Nur Ambient").get(0).getLastHeardStatusMask());

        // the message shows for 2.75 s of the phone's clock, which runs on while the app works
        host.steps("menu menu_filterlist_delete");
        // The confirmation is tapped as a single step, and until then polls for the message while
        // it is on screen.
        host.step("tap Ja");
        host.until("the deletion's message", () -> shows("Der Filter Nur Ambient wurde gelöscht!"));
        host.steps("drawer");
        // Alle Sets still shows 10, no drawer entry starts with the deleted name, and the filter
        // row is gone from the database too.
        assertShows("Alle Sets  10");
        assertFalse(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("Nur Ambient")));
        assertEquals(0, db.getDaoFilter().queryForEq("filter_name", "Nur Ambient").size());
    }

    @Test
    public void adHocFiltersAndArtistDetails() throws Exception {
        loginAndOpenAllSets("alice");
        // The artist hashtag in the opened row opens an ad-hoc filter titled with the artist's
        // name and holding two sets.
        host.steps("row Drift", "tap #Cloudwalker");
        assertTrue(host.texts().contains("Cloudwalker"));
        assertShows("2 Sets nach");
        // back returns to the row, and the genre hashtag opens a filter titled with Genre and the
        // genre name.
        host.steps("back", "tap #Ambient");
        assertTrue(host.texts().contains("Genre Ambient"));
        assertShows("2 Sets nach");

        // Tapping a row's DJ image opens the artist details: the name, a sentence built from the
        // genres, the set count, the genre tags and another artist's name.
        host.steps("back", "rowtap trackDjImage Techno Basement");
        assertEquals("Bassline Bernd", ((TextView) host.find("artistName")).getText().toString());
        assertShows("Bassline Bernd plays Techno, Drum & Bass.");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("#3 Sets", "#Techno", "#Drum & Bass", "DJ Aurora")));
        // artistSets opens a filter of this artist's three sets.
        host.steps("tap artistSets");
        assertShows("3 Sets nach");
        assertTrue(host.texts().contains("Bassline Bernd"));
    }
}
