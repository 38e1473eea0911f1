/*
 * Runs music playback as a bound, sticky Android service that owns one MediaPlayer with an
 * attached Equalizer, a SoundPool for short cue samples and a media session, and drives them from
 * EventBus commands, start intents and binder calls. Track choice lives in the playlists manager:
 * startPlayingTrack resets the player, sets a local file or a streaming URL as source and calls
 * prepareAsync, and onPrepared then seeks to the stored offset and starts. The flags
 * playerInitialized and playerPrepared are shared by all methods and decide whether position,
 * duration and seeking go to the player or to the active playlist's stored offset. Both play() and
 * startPlayingTrack require audio focus, and focus changes pause or resume playback.
 */
package de.MellaNo.ManiDroid.services.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.VolumeShaper;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.Toast;

import dagger.android.DaggerService;
import dagger.android.DispatchingAndroidInjector;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.events.AppCloseEvent;
import de.MellaNo.ManiDroid.services.events.NetworkConnectionChangeEvent;
import de.MellaNo.ManiDroid.services.events.SampleChangedEvent;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackCommandEvents;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistCommandEvents;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.PlayNotificationJob;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistsManagerService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistsManagerServiceImpl;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;
import de.greenrobot.event.EventBus;

import io.reactivex.Single;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Implements the player, focus and SoundPool listeners itself, so every MediaPlayer built by
 * createMediaPlayer is wired back to this instance; the bus finds the handlers by their names
 * onEvent, onEventMainThread and onEventAsync once onCreate registers the service.
 */
public class MusicPlayerServiceImpl extends DaggerService implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener,
        MusicPlayerService,
        MediaPlayer.OnBufferingUpdateListener,
        SoundPool.OnLoadCompleteListener {

    /**
     * Start action that plays only when a wired or Bluetooth A2DP headset is on, focus is granted
     * and the headset autoplay preference is set.
     */
    public static final String ACTION_AUTOPLAY = "Action.autoplay";
    /**
     * Start action that inserts the track given by ACTION_PARAM_TRACK_ID into the standard local
     * playlist.
     */
    public static final String ACTION_PLAYLIST_ADD_TO_LOCAL = "Action.playlist.addToLocalPlaylist";
    public static final String ACTION_PARAM_TRACK_ID = "Action.param.trackId";

    private static final String TAG = MusicPlayerServiceImpl.class.getName();
    /**
     * Replaced as a whole by createMediaPlayer after a server-died error; the equalizer and any
     * volume shaper are tied to this instance.
     */
    private MediaPlayer mp;
    private Equalizer equalizer;
    /**
     * Last percentage reported by onBufferingUpdate, set back to 0 whenever the source is reset or
     * replaced.
     */
    private int currentBufferSize;
    /**
     * True once a source is set and preparation has begun; cleared by reset and by a playlist
     * switch without autoplay, so that play() loads the current track instead of resuming a stale
     * one.
     */
    private boolean playerInitialized;
    /**
     * True only between onPrepared and the next reset; while false, position, duration and seek
     * fall back to the playlist's stored offset and the track's own duration.
     */
    private boolean playerPrepared;
    private PlaylistsManagerService playlistMng;
    private AudioManager audioManager;
    MediaSessionCompat mediaSession;
    MusicPlayerControlPanel musicPlayerControlPanel;
    private final IBinder musicBind = new MusicPlayerServiceBinder();
    /**
     * Set when a transient focus loss pauses running playback, so the following AUDIOFOCUS_GAIN
     * resumes only in that case.
     */
    private boolean transientAudioFocusLossOnPlaying = false;

    @Inject SharedPreferences defaultSharedPreferences;
    @Inject DaoPool daoPool;

    @Inject EBoxSyncClient syncClient;
    @Inject AppNetworkUtils networkUtils;
    @Inject AppPreferences preferences;
    @Inject VoteReminderProcessHandler voteReminderProcessHandler;

    @SuppressWarnings("unused")
    @Inject DispatchingAndroidInjector<Object> androidInjector;

    //sounds
    private SoundPool soundPool;
    private Map<String, Integer> soundPoolSamples;
    /**
     * Stream id of the last started sample; 0 means none, which pause() checks before stopping it.
     */
    private int soundPoolLastPlayedStreamId;
    /**
     * Track last handed to the player, used to post a stop event for it when the next track
     * starts; seeded in onCreate from the playlist's current item.
     */
    private PlaylistItem lastStartedPlaylistItem = null;
    /**
     * Latest fade on the player, closed before the next one is created.
     */
    private VolumeShaper volumeShaper;

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();

        // Injected fields are only set after super.onCreate, which runs the Dagger injection, so
        // the manager has to be built here and not in a field initializer.
        playlistMng = new PlaylistsManagerServiceImpl(defaultSharedPreferences, daoPool);
        // remember the current item as the last started one
        lastStartedPlaylistItem = playlistMng.getActivePlaylist().getCurrentItem();

        // createMediaPlayer also applies the equalizer band levels saved in the injected
        // preferences.
        createMediaPlayer();

        createSoundPoolAndLoadSamples();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The session must exist before requestAudioFocus, which activates it when focus is
        // granted.
        mediaSession = new MediaSessionCompat(this, "MediaSessionCompat");
        mediaSession.setCallback(new MediaSessionCallback(this, preferences, voteReminderProcessHandler));

        musicPlayerControlPanel = new MusicPlayerControlPanel(this, this, mediaSession);
        // Focus is taken at creation, but no playback starts here.
        requestAudioFocus();

        // Registered last, so no bus event reaches the service before all players and the session
        // exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service gets a null intent; that and intents without an action do
        // nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PLAYLIST_ADD_TO_LOCAL:
                    int trackId = intent.getIntExtra(ACTION_PARAM_TRACK_ID, -1);
                    // A missing extra passes -1 as the track id; Integer.MAX_VALUE is handed over
                    // as the insert position.
                    playlistMng.getStandardLocalPlaylist().insertTracksIntoPlaylist(Collections.singletonList(trackId), Integer.MAX_VALUE);
                    break;
                case ACTION_AUTOPLAY:
                    autoplay();
                    break;
            }
        }

        // START_STICKY lets the system recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Position is read before mp.release, because getCurrentPosition asks the player while it
        // is prepared.
        playlistMng.storeStateToPreferences(getCurrentPosition());

        musicPlayerControlPanel.destroy();

        mp.release();
        equalizer.release();
        soundPool.release();
        mediaSession.release();
        // The fields keep the released objects, so nothing must call into the player, equalizer or
        // pool after this point.
        audioManager.abandonAudioFocus(this);
    }

    private void createMediaPlayer() {
        // Only true when rebuilding after MEDIA_ERROR_SERVER_DIED; the old player is released
        // before a new one replaces it.
        if (mp != null) {
            mp.release();
        }

        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnBufferingUpdateListener(this);
        // The partial wake lock keeps the CPU running during playback with the screen off; it
        // needs the WAKE_LOCK permission.
        mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mp.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
        );

        // A new player has no source, so all three state values start over.
        playerInitialized = false;
        playerPrepared = false;
        currentBufferSize = 0;

        if (equalizer != null) { equalizer.release(); }
        // Priority 0 and the player's session id bind the equalizer to this player only; the
        // previous one belonged to the released session, hence the release above.
        equalizer = new Equalizer(0, mp.getAudioSessionId());
        equalizer.setEnabled(true);

        // Update equalizer db levels
        short equalizerBands = equalizer.getNumberOfBands();
        for (short i = 0; i < equalizerBands; i++) {
            // Levels in millibels are read per band index under the keys eqBand0, eqBand1 and so
            // on, the same keys storeEqualizerSettings writes; a missing key gives 0, a flat band.
            short level = (short) defaultSharedPreferences.getInt("eqBand" + i, 0);
            equalizer.setBandLevel(i, level);
        }
    }

    private void createSoundPoolAndLoadSamples() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // At most five sample streams can play at the same time.
        builder.setMaxStreams(5);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        builder.setAudioAttributes(audioAttributes);
        soundPool = builder.build();
        // The listener is set before any load, so failed loads reach onLoadComplete.
        soundPool.setOnLoadCompleteListener(this);
        // Read and filled on the main thread and on the EventBus thread of onEventAsync.
        soundPoolSamples = new ConcurrentHashMap<>();
        // Preloads the four cue samples; the returned ids are cached, so playSample finds them
        // later.
        loadOrGetSampleId(SampleTypes.REMINDER);
        loadOrGetSampleId(SampleTypes.VOTE_GOOD);
        loadOrGetSampleId(SampleTypes.VOTE_NEUTRAL);
        loadOrGetSampleId(SampleTypes.VOTE_BAD);
        soundPoolLastPlayedStreamId = 0;
    }

    /**
     * The cache is keyed by resource path, not by type, so types pointing at the same path share
     * one sample id, and a new path for a type loads a new sample while the old entry stays.
     */
    private Integer loadOrGetSampleId(SampleTypes type) {
        String resPath = preferences.getPrefVoteSample(type);
        // An empty preference falls back to the type's default resource URI.
        if (resPath.isEmpty()) resPath = type.getDefaultResourceUri();

        // The descriptor is opened even for a cached path, so a file that has vanished is still
        // reported as missing.
        try (AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(Uri.parse(resPath), "r")) {
            Integer sampleID = -1;
            if (!soundPoolSamples.containsKey(resPath)) {
                sampleID = soundPool.load(fd, 1);
                soundPoolSamples.put(resPath, sampleID);
            } else {
                sampleID = soundPoolSamples.get(resPath);
            }
            return sampleID;
        } catch (IOException e) {
            EventBus.getDefault().post(new UserMessageEvent("Das gewählte Sample " + type.name() + " mit der URL " + resPath + " wurde nicht gefunden!"));
            // Instead of a sample id, 0 is returned after the user message is posted.
            return 0;
        }
    }

    /**
     * Only next and previous can set restartPlayer, and only when the playlist's goto call returns
     * true; the other commands act on the loaded player directly.
     */
    public void onEvent(PlaybackCommandEvents event) {
        Log.d("DEBUG", "onEventBackgroundThread(" + event + ")");

        boolean restartPlayer = false;

        switch (event.getEvent()) {
            case CMD_PLAY:
                play();
                break;

            case CMD_PAUSE:
                pause();
                break;

            case CMD_TOGGLE_PLAY_PAUSE:
                togglePlayPause();
                break;

            case CMD_SEEK_FORWARD:
                // Seek steps come from the preferences in milliseconds on every command, so
                // changed settings apply at once.
                int seekForwardTimeInMillis = preferences.getPrefPlaySeekForwardTime();
                seekForward(seekForwardTimeInMillis);
                break;

            case CMD_SEEK_BACKWARD:
                int seekBackwardTimeInMillis = preferences.getPrefPlaySeekBackwardTime();
                seekBackward(seekBackwardTimeInMillis);
                break;

            case CMD_NEXT_TRACK:
                restartPlayer = playlistMng.getActivePlaylist().gotoNextTrack();
                break;

            case CMD_PREVIOUS_TRACK:
                restartPlayer = playlistMng.getActivePlaylist().gotoPrevTrack();
                break;

            // A headset being unplugged pauses just like CMD_PAUSE, which also stops any running
            // sample.
            case CMD_HEADSET_PLUGGED_OUT:
                pause();
                break;
        }

        if (restartPlayer) {
            startPlayingTrack();
        }
    }

    /**
     * SQLException from the DAO lookups is not caught here and leaves the handler.
     */
    public void onEvent(PlaylistCommandEvents event) throws SQLException {
        Log.d("DEBUG", "onEvent(" + event + ")");

        boolean restartPlayer = false;

        switch (event.getEvent()) {
            case CMD_PLAYLIST_GOTO_SET:
                // Switching first makes the goto below act on the requested playlist; this
                // overload never autoplays, so only restartPlayer starts the track.
                changeToPlaylist(event.getPlaylistDiscriminator());

                // Go to the first track in the set
                ManitobaSet set = daoPool.getDaoSets().queryForId(event.getGotoID());
                // Uses the first track returned by the set's track iterator; a set without tracks
                // throws NoSuchElementException here.
                restartPlayer = playlistMng.getActivePlaylist().gotoPlaylistItem(set.getTracks().iterator().next().getTrackId());
                break;

            case CMD_PLAYLIST_GOTO_TRACK:
                changeToPlaylist(event.getPlaylistDiscriminator());
                restartPlayer = playlistMng.getActivePlaylist().gotoPlaylistItem(event.getGotoID());
                break;

            case CMD_ADD_TRACKS_TO_PLAYLIST:
                PlaylistService playlistService = playlistMng.getPlaylistService(event.getPlaylistDiscriminator());
                // Adding tracks changes the playlist only, the player is not restarted.
                playlistService.insertTracksIntoPlaylist(event.getAddIDs(), event.getPosition());
                break;

            case CMD_ADD_SETS_TO_PLAYLIST:
                playlistService = playlistMng.getPlaylistService(event.getPlaylistDiscriminator());
                // With replace, the list is cleared, the sets are inserted and the playlist then
                // moves on with gotoNextTrack; the player is not restarted in this case either.
                if (event.isReplace()) {
                    playlistService.removeAllTracks();
                }
                playlistService.insertSetsIntoPlaylist(event.getAddIDs(), event.getPosition());
                if (event.isReplace()) {
                    playlistService.gotoNextTrack();
                }
                break;

            case CMD_ADD_PLAYLIST:
                // Each id is looked up in the DAO and handed to the manager one by one.
                for (Integer playlistID: event.getAddIDs()) {
                    Playlist playlist = daoPool.getDaoPlaylist().queryForId(playlistID);
                    playlistMng.addPlaylist(playlist);
                }
                break;
        }

        if (restartPlayer) {
            startPlayingTrack();
        }
    }

    /**
     * Resets the player whenever the item it has loaded may no longer belong to the active
     * playlist.
     */
    public void onEvent(PlaylistStatusEvents event) {
        Log.d("DEBUG", "onEvent(" + event + ")");

        switch (event.getEvent()) {
            case INFO_PLAYLIST_ITEMS_REMOVED:
                // Removals in a playlist that is not active are ignored; in the active one only a
                // change of the active item resets.
                if (playlistMng.isActivePlaylistBasedOn(event.getPlaylistDiscriminator())) {
                    if (event.isActiveItemChanged()) {
                        reset();
                    }
                }
                break;

            case INFO_PLAYLIST_SWITCHED:
                // A paused player is left untouched; its loaded source is only replaced when
                // play() finds playerInitialized false.
                if (isPlaying()) reset();
                break;

            case INFO_PLAYLIST_DELETED:
                if (event.isActiveItemChanged()) {
                    reset();
                }
                break;
        }
    }

    /**
     * Keeps one playlist per filter: creation and definition changes both go through addPlaylist,
     * and a deletion removes the filter's playlist only if the manager has one.
     */
    public void onEvent(ManitobaFilterEvent event) {
        Log.d("DEBUG", "onEvent(" + event + ")");
        switch (event.getType()) {
            case FILTER_CREATED:
            case FILTER_DEFINITION_CHANGED:
                playlistMng.addPlaylist(event.getFilter());
                break;

            case FILTER_DELETED:
                PlaylistService playlistService = playlistMng.getPlaylistService(event.getFilter());
                if (playlistService != null) {
                    playlistMng.deletePlaylist(playlistService);
                }
                break;
        }
    }

    public void onEvent(NetworkConnectionChangeEvent event) {
        Log.d("DEBUG", "onEvent(" + event + ")");

        ManitobaTrack currentTrack = getCurrentTrack();
        // Only a playing, streamed track matters; offline tracks and a paused player are
        // unaffected by connectivity.
        if (!isPlaying() || currentTrack == null || currentTrack.checkIfTrackIsOfflineAvailable()) return;

        // Player is currently streaming! Let's see, if Connection to file server may have changed
        if (!networkUtils.isConnectedForStreaming()) {
            // Pauses only if the preference asks for it; otherwise the player is left streaming.
            if (preferences.getPrefManitobaPauseStreamingAfterConnectionLoss()) {
                // Stop player, if playing!
                pause();
                EventBus.getDefault().post(new UserMessageEvent("Streaming angehalten, da Netzwerkverbindung verloren und Streaming nur bei WiFi erlaubt bzw. Pause bei Netzwerkverlust eingestellt wurde.", UserMessageEvent.LENGTH_INDEFINITE));
            }
        }
    }

    /**
     * Runs on the main thread and drops the foreground state with its notification; playback
     * itself is not stopped here.
     */
    public void onEventMainThread(AppCloseEvent event) {
        stopForeground(true);
    }

    /**
     * Loads the newly chosen sample ahead of time on a background thread, so the next playSample
     * finds its id in the cache.
     */
    public void onEventAsync(SampleChangedEvent event) {
        loadOrGetSampleId(event.getType());
    }

    // Playback operations *********************************************************************************************

    private void autoplay() {
        // Checks headset, then focus, then the preference, so focus is requested even when headset
        // autoplay is switched off.
        if ((audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn())) {
            if (requestAudioFocus()) {
                if (preferences.isHeadsetAutoplay())
                    play();
            }
        }
    }

    /**
     * Returns true only when music was playing and got paused; a running sample is stopped in any
     * case.
     */
    private boolean pause() {
        try {
            if (soundPoolLastPlayedStreamId != 0) {
                soundPool.stop(soundPoolLastPlayedStreamId);
                soundPoolLastPlayedStreamId = 0;
            }

            if (isPlaying()) {
                mp.pause();

                // The position is saved on each pause, so a recreated service resumes there.
                playlistMng.storeStateToPreferences(getCurrentPosition());

                EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_NOW_PAUSED, getCurrentPlaylistItem()));

                // Flag 0 keeps the notification visible while the service stops being in the
                // foreground.
                stopForeground(0);
                return true;
            }
        } catch (IllegalStateException e) {
            // do nothing here. Player may be released ...
        }
        return false;
    }

    /**
     * No loaded source leads to startPlayingTrack; a prepared player with focus resumes; otherwise
     * false is returned, for example while preparation is still running.
     */
    private boolean play() {
        if (!playerInitialized) {
            return startPlayingTrack();
        }

        try {
            if (playerPrepared && requestAudioFocus()) {
                // Resumes at the paused position without seeking and without counting another
                // play.
                mp.start();

                PlaylistItem item = getCurrentPlaylistItem();
                EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_NOW_PLAYS_AGAIN, item));
                PlayNotificationJob.run(this, item.getTrack());
                AnalyticsEventLogger.logPlayEvent(this, item);

                return true;
            }
            return false;
        } catch (IllegalStateException e) {
            // Player may be released, so start the track again
            return startPlayingTrack();
        }
    }

    private boolean togglePlayPause() {
        if (isPlaying()) {
            // The negation of pause(), so a successful pause returns false and the result tells
            // whether playback is now running.
            return !pause();
        } else {
            return play();
        }
    }

    /**
     * Puts the MediaPlayer back into the Idle state and posts a paused event even if nothing was
     * playing.
     */
    private void reset() {
        mp.reset();
        playerInitialized = false;
        playerPrepared = false;
        currentBufferSize = 0;

        EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_NOW_PAUSED, getCurrentPlaylistItem()));
    }

    @Override
    public boolean isPlaying() {
        // The flags are checked first, so mp.isPlaying is never asked before preparation has
        // finished.
        return (playerInitialized && playerPrepared && mp.isPlaying());
    }

    /**
     * Returns the duration of the track or of the source track
     * @return Duration in milliseconds
     */
    @Override
    public int getDuration() {
        if (playerPrepared) {
            return mp.getDuration();
        }

        ManitobaTrack currentTrack = getCurrentTrack();
        // Without a prepared player the track's stored duration is used, and 0 when there is no
        // current track.
        return (currentTrack != null) ? currentTrack.getDurationInMillis() : 0;
    }

    /**
     * Gets the current playback position
     * @return The current position in milliseconds
     */
    @Override
    public int getCurrentPosition() {
        if (playerPrepared) {
            return mp.getCurrentPosition();
        }

        // Before preparation this is the stored offset that onPrepared will seek to.
        return playlistMng.getActivePlaylist().getCurrentTrackOffset();
    }

    /**
     * Seeks to specified time position
     * @param millis The offset in milliseconds from the start to seek to
     */
    @Override
    public void seekTo(int millis) {
        if (playerPrepared) {
            mp.seekTo(millis);
        } else {
            // The offset is stored and applied by onPrepared, e.g. seekTo(60000) before
            // preparation makes the track begin at one minute.
            playlistMng.getActivePlaylist().setCurrentTrackOffset(millis);
        }
    }

    @Override
    public void playSample(SampleTypes type, int repeatSample) {
        // Only one sample plays at a time: the previous stream is stopped before the new one
        // starts.
        soundPool.stop(soundPoolLastPlayedStreamId);

        float leftVolume = 1;
        float rightVolume = 1;
        int priority = 1;
        float rate = 1;

        // repeatSample is SoundPool's loop count: 0 plays once, 2 plays three times and -1 loops
        // until pause() stops the stream.
        soundPoolLastPlayedStreamId = soundPool.play(loadOrGetSampleId(type), leftVolume, rightVolume, priority, repeatSample, rate);
    }

    @Override
    public Single<Boolean> fadeMusic(boolean fadeOut, long durationInMillis) {
        float startVolume = 1;
        float endVolume = (float) 0.3;
        if (!fadeOut) {
            startVolume = (float) 0.3;
            endVolume = 1;
        }
        float[] volumes = { startVolume, endVolume };
        VolumeShaper.Configuration config = new VolumeShaper.Configuration.Builder()
                .setDuration(durationInMillis)
                .setCurve(new float[] {0, 1}, volumes)
                .build();

        // The curve runs over normalized time 0 to 1 across durationInMillis. Fade out goes from
        // full volume to 0.3, and fade in goes from 0.3 back to 1.
        // Shapers on one player multiply, so the previous fade is closed first: fading in from 0.3
        // then ends at full volume instead of 30 % of it.
        if (volumeShaper != null) { volumeShaper.close(); }
        volumeShaper = mp.createVolumeShaper(config);
        volumeShaper.apply(VolumeShaper.Operation.PLAY);

        // Emits fadeOut once the duration has passed, e.g. fadeMusic(true, 2000) emits true after
        // 2 s on RxJava's computation scheduler; the timing is not taken from the shaper itself.
        return Single.just(fadeOut).delay(durationInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Get the current buffering size in percent.
     * @return Range 0..100 in percent of the current buffering size.
     */
    @Override
    public int getBufferPercent() {
        return currentBufferSize;
    }

    /**
     * Access to the equalizer object!
     * @return Equalizer object
     */
    @Override
    public Equalizer getEqualizer() {
        return this.equalizer;
    }

    /**
     * Stores the current equalizer settings to the preferences, so that they will be found again after the next
     * start of the service.
     */
    @Override
    public void storeEqualizerSettings() {
        // Store values to shared prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor edit = prefs.edit();
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            edit.putInt("eqBand" + i, equalizer.getBandLevel(i));
        }
        // commit writes synchronously before returning.
        edit.commit();
    }

    @Override
    public void setVolume(float volume) {
        Log.d(TAG, "setVolume(" + volume + ")");
        // The same factor goes to both channels, e.g. 0.5 sets left and right to half.
        mp.setVolume(volume, volume);
    }

    private void changeToPlaylist(PlaylistDiscriminator playlistDiscriminator) {
        PlaylistService playlistService = playlistMng.getPlaylistService(playlistDiscriminator);
        // Never autoplays; the command handler starts the track itself after moving within the new
        // playlist.
        changeToPlaylist(playlistService, false, false);
    }

    @Override
    public void changeToPlaylist(PlaylistService playlistService, boolean autoplay, boolean forceAutoplay) {
        // Captured before the switch, because the switch changes the active playlist and so what
        // isPlaying refers to.
        boolean isPlaying = isPlaying();
        // Saves the old playlist's position while it is still the active one.
        if (isPlaying) { playlistMng.storeStateToPreferences(getCurrentPosition()); }
        // After a switch, playback restarts if it was running and autoplay is asked for, or if it
        // is forced; otherwise playerInitialized is cleared so the next play() loads the new
        // playlist's track. Without a switch only forceAutoplay restarts the track.
        if (playlistMng.changeToPlaylist(playlistService)) {
            if ((isPlaying && autoplay) || forceAutoplay) {
                startPlayingTrack();
            } else {
                playerInitialized = false;
            }
        } else {
            if (forceAutoplay) {
                startPlayingTrack();
            }
        }
    }

    @Override
    public PlaylistsManagerService getPlaylistsManagerService() {
        return playlistMng;
    }

    @Override
    public ManitobaTrack getCurrentTrack() {
        return playlistMng.getActivePlaylist().getCurrentTrack();
    }

    private PlaylistItem getCurrentPlaylistItem() {
        return playlistMng.getActivePlaylist().getCurrentItem();
    }

    // Service & client connecting methods *****************************************************************************

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    /**
     * Local binder: clients in the same process get the service object itself.
     */
    public class MusicPlayerServiceBinder extends Binder {

        public MusicPlayerServiceImpl getService() {
            return MusicPlayerServiceImpl.this;
        }

    }

    // Music player life cycle callbacks *******************************************************************************

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts only if the playlist still has a current item; if it was removed during
        // preparation, the player is reset instead.
        PlaylistItem playlistItem = getCurrentPlaylistItem();

        if (playlistItem != null) {
            playerPrepared = true;
            // playerPrepared is set before seekTo, so the stored offset goes to the player instead
            // of back into the playlist.
            seekTo(playlistMng.getActivePlaylist().getCurrentTrackOffset());
            mp.start();

            // The stored offset is saved rather than the player position, and the play counter
            // grows once per preparation, not per resume.
            playlistMng.storeStateToPreferences(playlistMng.getActivePlaylist().getCurrentTrackOffset());
            playlistMng.getActivePlaylist().incrementPlaycounter();

            // Send out player status message(s)
            EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_NOW_STARTPLAY, playlistItem));

            PlayNotificationJob.run(this, playlistItem.getTrack());
        } else {
            reset();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // This code is dropped before logging; returning true keeps MediaPlayer from also calling
        // onCompletion.
        if (what == -38) {
            // Ignore this error code
            return true;
        }

        Log.e("PLAYER", "Error on media playback: what=" + what + " extra=" + extra);
        ManitobaTrack track = getCurrentTrack();
        String error = "";

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // The player, its equalizer and the state are rebuilt without a user message or
                // crash report; playback is not restarted here.
                createMediaPlayer();
                return true;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        error = "Fehler beim Abspielen: MEDIA_ERROR_TIMED_OUT";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        error = "Fehler beim Abspielen: MEDIA_ERROR_UNSUPPORTED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        error = "Fehler beim Abspielen: MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        error = "Fehler beim Abspielen: MEDIA_ERROR_MALFORMED";
                        break;
                    default:
                        break;
                }
                break;
        }
        // Appends the codes, the track title or NULL and the player position to the optional error
        // text above.
        error += " what=" + what + " extra=" + extra + " track=" + ((track != null) ? track.getTitle() : "NULL");

        error += " pos(ms)=" + mp.getCurrentPosition();
        EventBus.getDefault().post(new UserMessageEvent("Mediaplayer Absturz: " + error, UserMessageEvent.LENGTH_LONG));
        AnalyticsEventLogger.sendCrashReport(new RuntimeException("Mediaplayer CRASH: " + error));

        // Every reported error ends in a reset, so the next play() loads the track again.
        reset();

        return true;

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Fraction of the track reached, e.g. 175000 of 180000 ms gives about 0.97 and counts as
        // finished, while 120000 gives 0.67 and reloads there.
        float position_part = mediaPlayer.getCurrentPosition() / (float)mediaPlayer.getDuration();

        // Completed before 95% of the track: restart the track at the current position
        if (position_part < 0.95) {
            ManitobaTrack track = playlistMng.getActivePlaylist().getCurrentTrack();
            if (track != null) {
                // The current position is stored as the offset, so the reloaded track continues
                // where it stopped rather than from the start.
                playlistMng.getActivePlaylist().gotoPlaylistItem(
                        track.getTrackId(),
                        mediaPlayer.getCurrentPosition());

                startPlayingTrack();
                return;
            }
        }

        // Go to next track, and start playing
        boolean res = playlistMng.getActivePlaylist().gotoNextTrack();
        // When gotoNextTrack returns false the player is reset and reports paused.
        if (res) {
            startPlayingTrack();
        } else {
            reset();
        }
    }

    private void seekForward(int seekForwardTimeInMillis) {
        int currentPosition = this.getCurrentPosition();
        int newPosition = currentPosition + seekForwardTimeInMillis;

        // don't seek beyond the end of the track
        if(newPosition <= this.getDuration()) {
            seekTo(newPosition);
        } else {
            // forward to end position
            seekTo(this.getDuration());
        }
    }

    private void seekBackward(int seekBackwardTimeInMillis) {
        int currentPosition = this.getCurrentPosition();
        int newPosition = currentPosition - seekBackwardTimeInMillis;

        // don't seek before the start of the track
        if(newPosition >= 0) {
            seekTo(newPosition);
        } else {
            // backward to starting position
            seekTo(0);
        }
    }

    /**
     * The order matters. Reset puts mp back to Idle, which setDataSource requires. Then the
     * previous track is reported as stopped, the source is set, and preparation starts. A true
     * result only means preparation began, and playback starts in onPrepared. The result is false
     * when there is no item or track, when the audio focus is refused, when streaming is not
     * allowed, or when the player throws.
     */
    private boolean startPlayingTrack() {
        try {
            PlaylistItem playlistItem = getCurrentPlaylistItem();

            if (playlistItem == null || playlistItem.getTrack() == null) { return false; }

            // As in play(): no playback without the audio focus, which also activates the session.
            if (!requestAudioFocus()) { return false; }

            ManitobaTrack track = playlistItem.getTrack();

            // Reset player
            reset();

            // Notify that the previously started track stops playing
            if (lastStartedPlaylistItem != null) {
                EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_STOP_PLAYING_TRACK, lastStartedPlaylistItem));
            }

            if (track.checkIfTrackIsOfflineAvailable()) {
                // Offline tracks play from their local file path; others stream from a URL built
                // with the stored auth token, but only when the network counts as allowed for
                // streaming.
                mp.setDataSource(track.getFile().toString());
            } else {
                if (networkUtils.isConnectedForStreaming()) {
                    Uri url = syncClient.buildTrackDownloadUrl(track, preferences.getPrefManitobaAuthtoken());
                    mp.setDataSource(this, url);
                } else {
                    EventBus.getDefault().post(new UserMessageEvent("Streaming wurde eingeschränkt auf WiFi Verbindung. Momentan ist aber keine WiFi Verbindung vorhanden!", UserMessageEvent.LENGTH_INDEFINITE));
                    return false;
                }
            }

            mp.prepareAsync();

            // Set only after prepareAsync; if it throws, the catch returns false and the reset
            // state from above remains.
            currentBufferSize = 0;
            playerInitialized = true;
            playerPrepared = false;

            // Send out player status message(s)
            EventBus.getDefault().post(new PlaybackStatusEvents(PlaybackStatusEvents.Event.INFO_PLAYER_PREPARE_PLAYING, playlistMng.getActivePlaylist().getCurrentItem()));

            // Remembered so that the next start can post its stop event.
            lastStartedPlaylistItem = playlistItem;

            // Show notification
            startForeground(NotificationService.NOTIFY_ID_PLAYER_PANEL, musicPlayerControlPanel.buildNotification(track.getManitobaSet()));

            // player gets started by callback its onPreparedListener
            return true;

        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "Can't start playing track" + e.getMessage(), e);
            return false;
        }
    }

    // Audio focus ****************************************************************************************************

    private boolean requestAudioFocus() {
        // Request audio focus
        int result = audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        );

        // A granted request also activates the session, so media button events reach the callback.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, String.format("AUDIOFOCUS_GAIN -> registerMediaButtonEventReceiver(%d)", result));
            mediaSession.setActive(true);
            return true;
        } else {
            Log.d(TAG, String.format("requestAudioFocus(%d)", result));
            return false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Permanent loss deactivates the session, gives up focus and pauses; the flag is not
            // set, so a later gain does not resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_LOSS)");
                mediaSession.setActive(false);
                audioManager.abandonAudioFocus(this);
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT)");
                // Remembers whether music was running, so that a loss while paused does not lead
                // to a resume later.
                transientAudioFocusLossOnPlaying = isPlaying();
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)");
                transientAudioFocusLossOnPlaying = isPlaying();
                // A duckable loss is handled like a transient one: playback pauses instead of
                // getting quieter.
                pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_GAIN) with focusLost=" + transientAudioFocusLossOnPlaying);
                // Resumes only after a transient loss that interrupted playback, then clears the
                // flag and reactivates the session.
                if (transientAudioFocusLossOnPlaying) {
                    play();
                }
                transientAudioFocusLossOnPlaying = false;
                mediaSession.setActive(true);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_GAIN_TRANSIENT)");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)");
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                Log.d(TAG, "onAudioFocusChange(AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)");
                break;
            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
            default:
                break;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent of the stream buffered, 0 to 100, read back by getBufferPercent.
        currentBufferSize = percent;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Log.d(TAG, "Samples loaded? " + sampleId + " with status = " + status);
        // Status 0 means success; on a failure the cached entry with this id is dropped, so the
        // next loadOrGetSampleId loads the path again.
        if (status != 0) {
            for (Map.Entry<String, Integer> sample: soundPoolSamples.entrySet()) {
                if (sample.getValue() == sampleId) {
                    Toast.makeText(this, "Das gewählte Sample " + sample.getKey() + " konnte nicht geladen werden! Status = " + status, Toast.LENGTH_LONG).show();
                    soundPoolSamples.remove(sample.getKey());
                    // The loop ends right after remove, as only one cached path has this id.
                    break;
                }
            }
        }
    }

    @Override
    public void stopPlaying() {
        // Pauses rather than resetting, so play() can resume at the same position.
        pause();
    }
}
