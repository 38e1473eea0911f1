/*
 * Player operations the control panel relies on: isPlaying gates progress ticks,
 * getPlaylistsManagerService supplies the initial item, and getCurrentPosition with getDuration
 * feed the progress bar, playback state and vote choice.
 */
package de.MellaNo.ManiDroid.services.player;

import android.media.audiofx.Equalizer;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistsManagerService;

import io.reactivex.Single;

public interface MusicPlayerService {
    boolean isPlaying();

    ManitobaTrack getCurrentTrack();

    void playSample(SampleTypes sample, int streamingCacheLimitKb);

    void stopPlaying();

    void changeToPlaylist(PlaylistService playlistService, boolean triggerPlayWhenInfoPlay, boolean keepPosition);

    void setVolume(float volume);

    Single<Boolean> fadeMusic(boolean fadeOut, long fadeDuration);

    Equalizer getEqualizer();

    void storeEqualizerSettings();

    PlaylistsManagerService getPlaylistsManagerService();

    /**
     * The panel treats position and duration as milliseconds, matching the msec argument of
     * seekTo.
     */
    int getCurrentPosition();

    void seekTo(int msec);

    int getDuration();

    int getBufferPercent();
}
