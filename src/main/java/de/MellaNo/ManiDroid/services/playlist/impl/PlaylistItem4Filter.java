/*
 * Wraps one track with set and track positions given by the caller, answering id and play count
 * from the track itself; getId returns the track id.
 */
package de.MellaNo.ManiDroid.services.playlist.impl;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;

public class PlaylistItem4Filter implements PlaylistItem {

	private ManitobaTrack track;
	private int position, trackPosition, subPosition;
	
	/**
	 * subPosition is the track's index in its set's track list, matched by track id: for ids 7, 9,
	 * 4 and id 4 it is 2, and a track not found gets the list size.
	 */
	public PlaylistItem4Filter(ManitobaTrack track, int setPosition, int trackPosition) {
		this.track=track;
		this.position=setPosition;
		this.trackPosition=trackPosition;
		this.subPosition=0;
		for (ManitobaTrack t : track.getManitobaSet().getTracks()) {
			if (t.getTrackId() == track.getTrackId()) break;
			subPosition++;
		}
	}
	
	public int getPlayCounter() {
		return this.track.getPlayCounter();
	}
	
	@Override
	public int getTrackId() {
		return this.track.getTrackId();
	}
	
	@Override
	public int getPosition() {
		return this.position;
	}

	@Override
	public int getSubPosition() {
		return this.subPosition;
	}
	
	public int getTrackPosition() {
		return this.trackPosition;
	}
	
	@Override
	public ManitobaTrack getTrack() {
		return this.track;
	}

	@Override
	public Integer getId() {
		return getTrackId();
	}
}
