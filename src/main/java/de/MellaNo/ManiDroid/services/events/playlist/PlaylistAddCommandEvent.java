/*
 * Builder-style command for adding IDs to the playlist chosen by the discriminator. Each add
 * method sets the event kind and appends to the inherited addIDs list, and every method returns
 * this so calls can be chained. Calling two add methods keeps all IDs but only the last event
 * kind.
 */
package de.MellaNo.ManiDroid.services.events.playlist;

import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

import java.util.List;

public class PlaylistAddCommandEvent extends PlaylistCommandEvents {

    public PlaylistAddCommandEvent(PlaylistDiscriminator discriminator) {
        super(discriminator);
    }

    public PlaylistAddCommandEvent addSets(List<Integer> setIDs){
        event = Event.CMD_ADD_SETS_TO_PLAYLIST;
        addIDs.addAll(setIDs);
        return this;
    }

    public PlaylistAddCommandEvent addTracks(List<Integer> trackIDs){
        event = Event.CMD_ADD_TRACKS_TO_PLAYLIST;
        addIDs.addAll(trackIDs);
        return this;
    }

    public PlaylistAddCommandEvent addPlaylist(List<Integer> playlistIDs){
        event = Event.CMD_ADD_PLAYLIST;
        addIDs.addAll(playlistIDs);
        return this;
    }

    /**
     * Only changes the flag; the inherited default is false.
     */
    public PlaylistAddCommandEvent replace(boolean replace) {
        this.replace = replace;
        return this;
    }

    /**
     * Replaces the inherited default of Integer.MAX_VALUE.
     */
    public PlaylistAddCommandEvent position(int pos) {
        this.position = pos;
        return this;
    }

}
