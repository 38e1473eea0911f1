/*
 * Declares the settings contract used across the app: the server base URL, login data and user
 * roles, streaming and download switches, seek times, headset key and vote reminder mappings, and
 * two sync timestamps with an initial-sync flag. PreferencesLookup implements it over
 * SharedPreferences, so callers can depend on the interface.
 */
package de.MellaNo.ManiDroid.services.helper;

import de.MellaNo.ManiDroid.services.player.SampleTypes;

import java.util.Date;
import java.util.Set;

public interface AppPreferences {
    String fetchManitobaUrlFromPreferences();

    String getPrefManitobaAuthtoken();

    Set<String> getUserRoles();

    boolean isMischungXLAdmin();

    boolean isAlreadyLoggedIn();

    boolean isPrefDisableListArtistFanart();

    boolean getPrefAddToPlaylistAfterDownload();

    boolean getPrefManitobaStreamingOnlyWithWifi();

    boolean getPrefManitobaPauseStreamingAfterConnectionLoss();

    /**
     * Returns milliseconds: PreferencesLookup stores seconds and multiplies them by 1000, so the
     * default 30 becomes 30000.
     */
    int getPrefPlaySeekForwardTime();

    int getPrefPlaySeekBackwardTime();

    boolean isHeadsetAutoplay();

    boolean getPrefNotifyPlayerDoubleclick();

    boolean getPrefVoteReminderEnabled();

    int getPrefVoteReminderTimeout();

    int getPrefVoteReminderRepeat();

    String getPrefVoteSample(SampleTypes type);

    boolean getLongPressMediaKeySupport(int keyCode);

    boolean getVoteReminderKeyNeedsLongClick(int keyCode);

    /**
     * Returns a stored action name, or a vote event name while the reminder runs, or an empty
     * string when nothing is mapped to the key and press length.
     */
    String getMediaKeySupportAction(int keyCode, boolean longPress, boolean voteReminderRunning);

    boolean getPrefVoteReminderWithVolkeys();

    int getPrefManitobaUid();

    String getPrefManitobaUsername();

    String getPrefManitobaPassword();

    Date getPrefLastSetUpdateTime();

    void setPrefLastSetUpdateTime(Date date);

    Date getPrefLastScoreUpdateTime();

    void setPrefLastScoreUpdateTime(Date date);

    boolean isInitialDBSyncNeeded();

    void setInitialDBSyncNeeded(boolean sync_needed);

    int getPrefDiskRemoveBadVoted();

    boolean getPrefAppBetaUpdate();

    boolean getPrefDownloadOnlyWithWiFi();
}
