/*
 * Forwarding wrapper: every PlaylistService method is passed unchanged to the wrapped playlist,
 * and its results are returned as they come. The wrapped playlist can be replaced at any time
 * through setWrappedPlaylist. After that, all later calls, including state queries such as the
 * current track or repeat mode, reflect the new playlist, because the adapter keeps no playlist
 * state of its own. Equality is decided by discriminators rather than by which object is wrapped.
 */
package de.MellaNo.ManiDroid.services.playlist;

import android.content.SharedPreferences;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

import java.util.Date;
import java.util.List;

public class PlaylistServiceAdapter implements PlaylistService {
	
	/**
	 * Must be non-null before any delegated method is called, since each one dereferences it
	 * directly.
	 */
	private PlaylistService wrappedPlaylist;
	
	public PlaylistServiceAdapter(PlaylistService wrappedPlaylist) {
		this.wrappedPlaylist = wrappedPlaylist;
	}

	public PlaylistService getWrappedPlaylist() {
		return wrappedPlaylist;
	}

	/**
	 * Redirects all later calls; nothing is carried over from the old playlist to the new one.
	 */
	public void setWrappedPlaylist(PlaylistService wrappedPlaylist) {
		this.wrappedPlaylist = wrappedPlaylist;
	}

	// -----------------------------------------------------------------------------------------------------------
	
	@Override
	public String getPlaylistPrefPrefix() {
		return wrappedPlaylist.getPlaylistPrefPrefix();
	}

	@Override
	public String getPlaylistName() {
		return wrappedPlaylist.getPlaylistName();
	}

	/**
	 * Reports the wrapped playlist's date, so PlaylistLRUComparator orders adapters by the
	 * playlist they currently wrap.
	 */
	@Override
	public Date getRecentlyPlayed() {
		return wrappedPlaylist.getRecentlyPlayed();
	}

	@Override
	public PlaylistDiscriminator getDiscriminator() {
		return wrappedPlaylist.getDiscriminator();
	}

	@Override
	public long getSize() {
		return wrappedPlaylist.getSize();
	}

	@Override
	public boolean gotoPlaylistItem(int position) {
		return wrappedPlaylist.gotoPlaylistItem(position);
	}
	
	@Override
	public boolean gotoPlaylistItem(int position, int offset) {
		return wrappedPlaylist.gotoPlaylistItem(position, offset);
	}


	@Override
	public void loadStateFromPreferences(SharedPreferences preference) {
		wrappedPlaylist.loadStateFromPreferences(preference);
	}

	/**
	 * Saves under the wrapped playlist's preference prefix, so swapping the wrapped playlist
	 * changes which keys are written.
	 */
	@Override
	public void storeStateToPreferences(SharedPreferences.Editor prefsEditor, int currentProgress) {
		wrappedPlaylist.storeStateToPreferences(prefsEditor, currentProgress);
	}

	@Override
	public ManitobaTrack getCurrentTrack() {
		return wrappedPlaylist.getCurrentTrack();
	}

	@Override
	public PlaylistItem getCurrentItem() {
		return wrappedPlaylist.getCurrentItem();
	}

	@Override
	public void setRecentlyPlayed(Date recentlyPlayed) {
		wrappedPlaylist.setRecentlyPlayed(recentlyPlayed);
	}

	@Override
	public void setCurrentTrackOffset(int currentTrackOffset) {
		wrappedPlaylist.setCurrentTrackOffset(currentTrackOffset);
	}

	@Override
	public int getCurrentTrackOffset() {
		return wrappedPlaylist.getCurrentTrackOffset();
	}

	@Override
	public int getCurrentItemPosition() {
		return wrappedPlaylist.getCurrentItemPosition();
	}

	/**
	 * Navigation moves the wrapped playlist's own current item, so anything else holding that
	 * playlist sees the same position.
	 */
	@Override
	public boolean gotoNextTrack() {
		return wrappedPlaylist.gotoNextTrack();
	}

	@Override
	public boolean gotoPrevTrack() {
		return wrappedPlaylist.gotoPrevTrack();
	}

	@Override
	public void swapItems(int position_from, int position_to) {
		wrappedPlaylist.swapItems(position_from, position_to);
	}

	@Override
	public void removeTracks(List<Integer> trackIDs) {
		wrappedPlaylist.removeTracks(trackIDs);
	}

	@Override
	public void removeAllTracks() {
		wrappedPlaylist.removeAllTracks();
	}

	@Override
	public void insertTracksIntoPlaylist(List<Integer> trackIDs, int position) {
		wrappedPlaylist.insertTracksIntoPlaylist(trackIDs, position);
	}
	
	@Override
	public void insertSetsIntoPlaylist(List<Integer> setIDs, int position) {
		wrappedPlaylist.insertSetsIntoPlaylist(setIDs, position);
	}
	
	/**
	 * Mode changes land on the wrapped playlist; after a swap, the new playlist's own mode
	 * applies.
	 */
	@Override
	public PlaylistRepeatModes toggleRepeatMode() {
		return wrappedPlaylist.toggleRepeatMode();
	}

	@Override
	public void setRepeatMode(PlaylistRepeatModes mode) {
		wrappedPlaylist.setRepeatMode(mode);
	}

	@Override
	public PlaylistRepeatModes getRepeatMode() {
		return wrappedPlaylist.getRepeatMode();
	}

	@Override
	public boolean toggleShuffleMode() {
		return wrappedPlaylist.toggleShuffleMode();
	}

	@Override
	public void setShuffle(boolean shuffle) {
		wrappedPlaylist.setShuffle(shuffle);
	}

	@Override
	public boolean isShuffle() {
		return wrappedPlaylist.isShuffle();
	}

	@Override
	public void refreshDiscriminator() {
		wrappedPlaylist.refreshDiscriminator();
	}

	@Override
	public void invalidateIterator() {
		wrappedPlaylist.invalidateIterator();
	}

	@Override
	public void refreshIterator() {
		wrappedPlaylist.refreshIterator();
	}

	@Override
	public void incrementPlaycounter() {
		wrappedPlaylist.incrementPlaycounter();
	}
	
	/**
	 * Compares discriminators, not wrapped objects: the adapter matches any PlaylistService,
	 * wrapper or plain, whose discriminator is equalTo the one its wrapped playlist reports.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
            return true;
        if (!(other instanceof PlaylistService)) {
            return false;
        } else {
        	PlaylistService p = (PlaylistService) other;
            return this.getDiscriminator().equalTo(p.getDiscriminator());
        }
	}
	
}
