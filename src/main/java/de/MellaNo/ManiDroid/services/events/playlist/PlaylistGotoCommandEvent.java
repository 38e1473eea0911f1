/*
 * Command to jump to a set or a track in the playlist chosen by the discriminator. Each method
 * sets the event kind and gotoID and returns this, so if both are called the last call wins.
 */
package de.MellaNo.ManiDroid.services.events.playlist;

import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

public class PlaylistGotoCommandEvent extends PlaylistCommandEvents {

    public PlaylistGotoCommandEvent(PlaylistDiscriminator discriminator) {
        super(discriminator);
    }

    public PlaylistGotoCommandEvent gotoSet(int setID){
        this.event = Event.CMD_PLAYLIST_GOTO_SET;
        this.gotoID = setID;
        return this;
    }

    public PlaylistGotoCommandEvent gotoTrack(int trackID){
        this.event = Event.CMD_PLAYLIST_GOTO_TRACK;
        this.gotoID = trackID;
        return this;
    }
}
