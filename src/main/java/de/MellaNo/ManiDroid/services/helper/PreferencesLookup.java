/*
 * Implements AppPreferences over an injected SharedPreferences object and also exposes the last
 * constructed instance through a static getter. A few values are memoised in a map keyed by their
 * preference key: the server base URL, the auth token, the user roles and the artist-fanart
 * switch. The instance listens for preference changes and drops the changed key, so the next read
 * goes back to storage. Every other getter reads storage on each call, and several settings are
 * stored as strings and parsed to int. Timestamps and the initial-sync flag are written back with
 * apply().
 */
package de.MellaNo.ManiDroid.services.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.player.SampleTypes;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferencesLookup implements SharedPreferences.OnSharedPreferenceChangeListener, AppPreferences {
    public static final String PREF_REST_API_SYSTEM = "pref_djjunkies_system";
    public static final String PREF_REST_API_CUSTOM_URL = "pref_djjunkies_custom_url";

    private static final String PREF_VOTE_REMINDER_ENABLED = "pref_vote_reminder_enabled";
    private static final String PREF_VOTE_REMINDER_TIMEOUT = "pref_vote_reminder_timeout";
    private static final String PREF_VOTE_REMINDER_REPEAT = "pref_vote_reminder_repeat";
    private static final String PREF_VOTE_REMINDER_WITH_VOLKEYS = "pref_vote_reminder_with_volkeys";

    private static final String PREF_DOWNLOAD_ONLY_WITH_WIFI = "pref_download_only_with_wifi";
    private static final String PREF_DOWNLOAD_MAX_CONCURRENT_DOWNLOADS = "pref_download_max_concurrent_downloads";
    private static final String PREF_ADD_TO_PLAYLIST_AFTER_DOWNLOAD = "pref_add_to_playlist_after_download";

    private static final String PREF_MANITOBA_STREAMING_ONLY_WITH_WIFI = "pref_manitoba_streaming_only_with_wifi";
    private static final String PREF_MANITOBA_STREAMING_PAUSE_AFTER_CONNECTION_LOSS = "pref_manitoba_streaming_pause_after_connection_loss";

    private static final String PREF_PLAY_SEEKFORWARD = "pref_play_seekforward";
    private static final String PREF_PLAY_SEEKBACKWARD = "pref_play_seekbackward";
    private static final String PREF_AUTOPLAY_HEADSET = "pref_autoplay_headset";

    private static final String PREF_NOTIFY_PLAYER_DOUBLECLICK = "pref_notify_player_doubleclick";

    private static final String PREF_DISABLE_LIST_ARTIST_FANART = "pref_disable_list_artist_fanart";
    private static final String PREF_DISK_REMOVE_VOTED = "pref_disk_remove_voted_sets";
    private static final String PREF_APP_BETA_UPDATE = "pref_app_beta_update";

    public static final String PREF_MANITOBA_UID = "pref_manitoba_uid";
    public static final String PREF_MANITOBA_LOGIN = "pref_manitoba_login";
    public static final String PREF_MANITOBA_PASSWORD = "pref_manitoba_password";
    public static final String PREF_MANITOBA_AUTHTOKEN = "pref_manitoba_authtoken";
    public static final String PREF_MANITOBA_USER_ROLES = "pref_manitoba_is_admin";

    private static final String PREF_LAST_SET_UPDATE_TIME = "pref_last_set_update_time";
    private static final String PREF_LAST_SCORE_UPDATE_TIME = "pref_last_score_update_time";

    public static final String PREF_INITIAL_SETDB_SYNC_NEEDED = "pref_initial_setdb_sync_needed";

    private static PreferencesLookup instance;

    private final SharedPreferences sharedPreferences;
    /**
     * Memo of values by preference key. A key present here is returned without touching
     * sharedPreferences, so every cached getter depends on onSharedPreferenceChanged to invalidate
     * it.
     */
    private Map<String, Object> cachedValues = new HashMap<>();

    public PreferencesLookup(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // Registering here makes cache invalidation work from the first write after construction.
        this.sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // The static instance is overwritten on each construction, so getInstance returns the most
        // recent object, or null before any has been built.
        instance = this;
    }

    @Deprecated
    public static synchronized PreferencesLookup getInstance() {
        return instance;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Removing a key that was never cached does nothing, so no key filter is needed here.
        cachedValues.remove(key);
        // The base URL is cached under the system key, but the custom URL is part of it as well.
        if (PREF_REST_API_CUSTOM_URL.equals(key)) {
            cachedValues.remove(PREF_REST_API_SYSTEM);
        }
    }

    @Override
    public String fetchManitobaUrlFromPreferences() {
        if (cachedValues.containsKey(PREF_REST_API_SYSTEM)) {
            return (String) cachedValues.get(PREF_REST_API_SYSTEM);
        }
        String url = AppController.getInstance().getString(R.string.manitoba_live_url);
        String val = sharedPreferences.getString(PREF_REST_API_SYSTEM, "live");
        // Guards the switch below, which would throw NullPointerException on a null string.
        if (val == null) {
            val = "live";
        }
        // Unrecognised values match no case and keep the live URL set above. The value dev uses
        // the custom URL and falls back to the live URL when none is stored.
        switch (val) {
            case "live":
                url = AppController.getInstance().getString(R.string.manitoba_live_url);
                break;
            case "test":
                url = AppController.getInstance().getString(R.string.manitoba_test_url);
                break;
            case "dev":
                url = sharedPreferences.getString(PREF_REST_API_CUSTOM_URL, url);
                break;
        }
        // The result is cached under the system key, whichever branch produced it.
        cachedValues.put(PREF_REST_API_SYSTEM, url);
        return url;
    }

    @Override
    public String getPrefManitobaAuthtoken() {
        if (cachedValues.containsKey(PREF_MANITOBA_AUTHTOKEN)) {
            return (String) cachedValues.get(PREF_MANITOBA_AUTHTOKEN);
        }
        String val = sharedPreferences.getString(PREF_MANITOBA_AUTHTOKEN, null);
        // Only a non-null token is cached, so while no token is stored every call reads storage
        // again.
        if (val != null) {
            cachedValues.put(PREF_MANITOBA_AUTHTOKEN, val);
        }
        return val;
    }

    @Override
    public Set<String> getUserRoles() {
        if (cachedValues.containsKey(PREF_MANITOBA_USER_ROLES)) {
            return (Set<String>) cachedValues.get(PREF_MANITOBA_USER_ROLES);
        }
        // The default is an empty set, so the result is not null when the key is absent;
        // isMischungXLAdmin and isAlreadyLoggedIn rely on that for contains and isEmpty.
        Set<String> val = sharedPreferences.getStringSet(PREF_MANITOBA_USER_ROLES, new HashSet<>());
        if (val != null) {
            cachedValues.put(PREF_MANITOBA_USER_ROLES, val);
        }
        return val;
    }

    @Override
    public boolean isMischungXLAdmin() {
        return getUserRoles().contains("m-admin");
    }

    @Override
    public boolean isAlreadyLoggedIn() {
        // Requires both a stored token and at least one role; a token with no roles counts as not
        // logged in.
        return getPrefManitobaAuthtoken() != null && !getUserRoles().isEmpty();
    }

    @Override
    public boolean isPrefDisableListArtistFanart() {
        if (cachedValues.containsKey(PREF_DISABLE_LIST_ARTIST_FANART)) {
            return (Boolean) cachedValues.get(PREF_DISABLE_LIST_ARTIST_FANART);
        }
        Boolean val = sharedPreferences.getBoolean(PREF_DISABLE_LIST_ARTIST_FANART, false);
        cachedValues.put(PREF_DISABLE_LIST_ARTIST_FANART, val);
        return val;
    }

    @Override
    public boolean getPrefAddToPlaylistAfterDownload() {
        return sharedPreferences.getBoolean(PREF_ADD_TO_PLAYLIST_AFTER_DOWNLOAD, false);
    }

    @Override
    public boolean getPrefManitobaStreamingOnlyWithWifi() {
        return sharedPreferences.getBoolean(PREF_MANITOBA_STREAMING_ONLY_WITH_WIFI, true);
    }

    @Override
    public boolean getPrefManitobaPauseStreamingAfterConnectionLoss() {
        return sharedPreferences.getBoolean(PREF_MANITOBA_STREAMING_PAUSE_AFTER_CONNECTION_LOSS, false);
    }

    public static int getPrefDownloadMaxConcurrentDownloads() {
        // Static, and reads the app's default SharedPreferences rather than the injected one. The
        // value is stored as a string with default '2', and Integer.parseInt throws
        // NumberFormatException if it is not a whole number.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(AppController.getInstance()).getString(PREF_DOWNLOAD_MAX_CONCURRENT_DOWNLOADS, "2"));
    }

    @Override
    public boolean getPrefDownloadOnlyWithWiFi() {
        return sharedPreferences.getBoolean(PREF_DOWNLOAD_ONLY_WITH_WIFI, true);
    }

    @Override
    public int getPrefPlaySeekForwardTime() {
        // Stored in seconds as a string and returned in milliseconds: the default '30' gives
        // 30000.
        return Integer.parseInt(sharedPreferences.getString(PREF_PLAY_SEEKFORWARD, "30")) * 1000;
    }

    @Override
    public int getPrefPlaySeekBackwardTime() {
        return Integer.parseInt(sharedPreferences.getString(PREF_PLAY_SEEKBACKWARD, "30")) * 1000;
    }

    @Override
    public boolean isHeadsetAutoplay() {
        return sharedPreferences.getBoolean(PREF_AUTOPLAY_HEADSET, false);
    }

    @Override
    public boolean getPrefNotifyPlayerDoubleclick() {
        return sharedPreferences.getBoolean(PREF_NOTIFY_PLAYER_DOUBLECLICK, false);
    }

    @Override
    public boolean getPrefVoteReminderEnabled() {
        return sharedPreferences.getBoolean(PREF_VOTE_REMINDER_ENABLED, false);
    }

    @Override
    public int getPrefVoteReminderTimeout() {
        // Timeout and repeat are stored as strings and parsed on every call, with defaults 120 and
        // 3.
        return Integer.parseInt(sharedPreferences.getString(PREF_VOTE_REMINDER_TIMEOUT, "120"));
    }

    @Override
    public int getPrefVoteReminderRepeat() {
        return Integer.parseInt(sharedPreferences.getString(PREF_VOTE_REMINDER_REPEAT, "3"));
    }

    @Override
    public String getPrefVoteSample(SampleTypes type) {
        // Each sample type names its own preference key; an unset sample yields an empty string.
        return sharedPreferences.getString(type.getPreferencesKey(), "");
    }

    @Override
    public boolean getLongPressMediaKeySupport(int keyCode) {
        final String prefShort = String.format("pref_headset_key_%d_short", keyCode);
        final String prefLong = String.format("pref_headset_key_%d_long", keyCode);
        // Builds key-specific names: keyCode 5 gives pref_headset_key_5_short and
        // pref_headset_key_5_long. The result is true only when the two stored actions differ, so
        // two unset entries (both empty) give false.
        return !sharedPreferences.getString(prefShort, "").equals(sharedPreferences.getString(prefLong, ""));
    }

    @Override
    public boolean getVoteReminderKeyNeedsLongClick(int keyCode) {
        String voteDownKey = sharedPreferences.getString("pref_headset_vote_down", "");
        // Vote keys are stored as the decimal key code string. The down key is checked first, so
        // if one key is set for both votes, its down long-press flag decides.
        if (voteDownKey.equals("" + keyCode))
            // is the vote down key
            return sharedPreferences.getBoolean("pref_headset_vote_down_long", false);

        String voteUpKey = sharedPreferences.getString("pref_headset_vote_up", "");
        if (voteUpKey.equals("" + keyCode))
            // is the vote up key
            return sharedPreferences.getBoolean("pref_headset_vote_up_long", false);

        // not the vote key
        return false;
    }

    @Override
    public String getMediaKeySupportAction(int keyCode, boolean longPress, boolean voteReminderRunning) {
        // While the vote reminder runs, a press that matches a vote key and its required press
        // length becomes a vote command; otherwise the normal per-key mapping applies.
        if (voteReminderRunning) {
            String voteUpKeyCode = sharedPreferences.getString("pref_headset_vote_up", "");
            boolean longClickNeeded = sharedPreferences.getBoolean("pref_headset_vote_up_long", false);

            // Press length must match exactly. With vote up on key 5 set to short, a long press on
            // 5 does not vote up; it falls through to the down check and then to
            // pref_headset_key_5_long.
            if (voteUpKeyCode.equals("" + keyCode) && longPress == longClickNeeded) {
                // is the vote up key
                return PlaybackCommandEvents.Event.INFO_PLAYER_VOTE_UP.name();
            }

            String voteDownKeyCode = sharedPreferences.getString("pref_headset_vote_down", "");
            longClickNeeded = sharedPreferences.getBoolean("pref_headset_vote_down_long", false);

            if (voteDownKeyCode.equals("" + keyCode) && longPress == longClickNeeded) {
                // is the vote down key
                return PlaybackCommandEvents.Event.INFO_PLAYER_VOTE_DOWN.name();
            }
        }

        // Returns an empty string when no action is stored for this key and press length.
        final String prefKey = String.format("pref_headset_key_%d_%s", keyCode, (longPress ? "long" : "short"));
        return sharedPreferences.getString(prefKey, "");
    }

    @Override
    public boolean getPrefVoteReminderWithVolkeys() {
        return sharedPreferences.getBoolean(PREF_VOTE_REMINDER_WITH_VOLKEYS, false);
    }

    @Override
    public int getPrefManitobaUid() {
        // Gives 0 when no user id is stored.
        return sharedPreferences.getInt(PREF_MANITOBA_UID, 0);
    }

    @Override
    public String getPrefManitobaUsername() {
        // Username and password are null when unset.
        return sharedPreferences.getString(PREF_MANITOBA_LOGIN, null);
    }

    @Override
    public String getPrefManitobaPassword() {
        return sharedPreferences.getString(PREF_MANITOBA_PASSWORD, null);
    }

    @Override
    public Date getPrefLastSetUpdateTime() {
        // With no stored time the default is 14 days before now: 60*60*24*14 = 1,209,600 seconds,
        // times 1000 = 1,209,600,000 ms, which still fits in int arithmetic.
        return new Date(sharedPreferences.getLong(PREF_LAST_SET_UPDATE_TIME, new Date().getTime() - (60 * 60 * 24 * 14) * 1000));
    }

    @Override
    public void setPrefLastSetUpdateTime(Date time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.putLong(PREF_LAST_SET_UPDATE_TIME, time.getTime());
        editor.apply();
    }

    @Override
    public Date getPrefLastScoreUpdateTime() {
        // With no stored time the epoch (0 ms) is returned, the earliest possible time.
        return new Date(sharedPreferences.getLong(PREF_LAST_SCORE_UPDATE_TIME, new Date(0).getTime()));
    }

    @Override
    public void setPrefLastScoreUpdateTime(Date time) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(PREF_LAST_SCORE_UPDATE_TIME, time.getTime());
        editor.apply();
    }

    @Override
    public boolean isInitialDBSyncNeeded() {
        return sharedPreferences.getBoolean(PREF_INITIAL_SETDB_SYNC_NEEDED, false);
    }

    @Override
    public void setInitialDBSyncNeeded(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_INITIAL_SETDB_SYNC_NEEDED, value);
        editor.apply();
    }

    @Override
    public int getPrefDiskRemoveBadVoted() {
        // Stored as a string with default '0' and parsed on each call.
        return Integer.parseInt(sharedPreferences.getString(PREF_DISK_REMOVE_VOTED, "0"));
    }

    @Override
    public boolean getPrefAppBetaUpdate() {
        return sharedPreferences.getBoolean(PREF_APP_BETA_UPDATE, false);
    }
}
