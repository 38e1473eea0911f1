/*
 * Wraps one playback command or vote notice so it can be posted as a NotifyPlayerEvent.
 * getUniqueId returns the enum constant's name, so two events with the same Event share one id.
 */
package de.MellaNo.ManiDroid.services.events.playback;

import de.MellaNo.ManiDroid.services.events.NotifyPlayerEvent;

import java.io.Serializable;

public class PlaybackCommandEvents implements Serializable, NotifyPlayerEvent {
    private Event event;

    public PlaybackCommandEvents(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public String getUniqueId() {
        return event.name();
    }

    public enum Event {
        CMD_PLAY,
        CMD_PAUSE,
        CMD_TOGGLE_PLAY_PAUSE,
        CMD_SEEK_FORWARD,
        CMD_SEEK_BACKWARD,
        CMD_NEXT_TRACK,
        CMD_PREVIOUS_TRACK,
        CMD_HEADSET_PLUGGED_OUT,

        /**
         * Vote notices carried by the same type as the commands.
         */
        INFO_PLAYER_VOTE_UP,
        INFO_PLAYER_VOTE_DOWN,
    }
}
