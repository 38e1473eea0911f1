/*
 * Announces a change in player state and can name the PlaylistItem involved. The one-argument
 * constructor leaves playlistItem null, so getPlaylistItem returns null for events built that way.
 */
package de.MellaNo.ManiDroid.services.events.playback;

import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;

import java.io.Serializable;

public class PlaybackStatusEvents implements Serializable {
    private Event event;
    private PlaylistItem playlistItem;

    public PlaybackStatusEvents(Event event, PlaylistItem playlistItem) {
        this.event = event;
        this.playlistItem = playlistItem;
    }

    public PlaybackStatusEvents(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    /**
     * Prints both fields, so an event built without an item shows playlistItem=null.
     */
    @Override
    public String toString() {
        return "PlaybackStatusEvents{" +
                "event=" + event +
                ", playlistItem=" + playlistItem +
                '}';
    }

    /**
     * States the player reports, covering preparing, starting, resuming, pausing and stopping a
     * track.
     */
    public enum Event {
        INFO_PLAYER_STOP_PLAYING_TRACK,
        INFO_PLAYER_PREPARE_PLAYING,
        INFO_PLAYER_NOW_STARTPLAY,
        INFO_PLAYER_NOW_PLAYS_AGAIN,
        INFO_PLAYER_NOW_PAUSED,
    }
}
