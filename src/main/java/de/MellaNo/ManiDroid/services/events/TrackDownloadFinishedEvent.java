/*
 * Event carrying the track whose download finished, set at construction and exposed through a
 * getter.
 */
package de.MellaNo.ManiDroid.services.events;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;

public class TrackDownloadFinishedEvent {
    private ManitobaTrack track;

    public TrackDownloadFinishedEvent(ManitobaTrack track) {
        this.track = track;
    }

    public ManitobaTrack getTrack() {
        return track;
    }
}
