/*
 * Holds the state shared by playlist commands that are posted as a NotifyPlayerEvent: the target
 * playlist, the action and its arguments. Subclasses set event and either gotoID or addIDs.
 * getUniqueId calls event.name(), so it throws NullPointerException until a subclass method has
 * set event.
 */
package de.MellaNo.ManiDroid.services.events.playlist;

import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.events.NotifyPlayerEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PlaylistCommandEvents implements Serializable, NotifyPlayerEvent {
    protected Event event;
    protected int gotoID;
    /**
     * Stays Integer.MAX_VALUE unless PlaylistAddCommandEvent.position sets another value.
     */
    protected int position = Integer.MAX_VALUE;
    protected boolean replace = false;
    /**
     * Filled by the add builder methods. getAddIDs hands out this list itself rather than a copy.
     */
    protected List<Integer> addIDs = new ArrayList<>();
    private PlaylistDiscriminator playlistDiscriminator;

    protected PlaylistCommandEvents(PlaylistDiscriminator discriminator) {
        this.playlistDiscriminator = discriminator;
    }

    public Event getEvent() {
        return event;
    }

    public PlaylistDiscriminator getPlaylistDiscriminator() {
        return playlistDiscriminator;
    }

    public int getPosition() {
        return position;
    }

    public boolean isReplace() {
        return replace;
    }

    public int getGotoID() {
        return gotoID;
    }

    public List<Integer> getAddIDs() {
        return addIDs;
    }

    @Override
    public String getUniqueId() {
        return event.name();
    }

    public enum Event {
        CMD_PLAYLIST_GOTO_SET,
        CMD_PLAYLIST_GOTO_TRACK,

        CMD_ADD_TRACKS_TO_PLAYLIST,
        CMD_ADD_SETS_TO_PLAYLIST,
        CMD_ADD_PLAYLIST,

    }

}
