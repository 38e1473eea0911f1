/*
 * Contract for one playlist as the player sees it: its identity and saved state, navigation
 * between items, edits to its content, and repeat and shuffle settings. PlaylistServiceImpl
 * implements it over a PlaylistDAO, and PlaylistServiceAdapter forwards every call to another
 * instance, so callers can hold one reference while the playlist behind it changes.
 */
package de.MellaNo.ManiDroid.services.playlist;

import android.content.SharedPreferences;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

import java.util.Date;
import java.util.List;

public interface PlaylistService {
	
	public String getPlaylistPrefPrefix();
	
	public String getPlaylistName();
	
	public Date getRecentlyPlayed();
	
	public PlaylistDiscriminator getDiscriminator();
	
	public long getSize();
	
	public boolean gotoPlaylistItem(int position);
	
	/**
	 * offset is a play position within the item; PlaylistServiceImpl keeps it as the current track
	 * offset.
	 */
	public boolean gotoPlaylistItem(int position, int offset);
	
	public void loadStateFromPreferences(SharedPreferences preference);
	
	/**
	 * Writes into the given editor only; committing the editor is up to the caller.
	 */
	public void storeStateToPreferences(SharedPreferences.Editor prefsEditor, int currentProgress);
	
	public ManitobaTrack getCurrentTrack();
	
	public PlaylistItem getCurrentItem();
	
	public void setRecentlyPlayed(Date recentlyPlayed);
	
	public void setCurrentTrackOffset(int currentTrackOffset);
	
	public int getCurrentTrackOffset();
	
	public int getCurrentItemPosition();
	
	public boolean gotoNextTrack();
	
	public boolean gotoPrevTrack();
	
	public void swapItems(int position_from, int position_to);

	public void removeTracks(List<Integer> trackIDs);
	
	public void removeAllTracks();
	
	public void insertTracksIntoPlaylist(List<Integer> trackId, int position);
	
	public void insertSetsIntoPlaylist(List<Integer> setId, int position);
	
	public PlaylistRepeatModes toggleRepeatMode();
	
	public void setRepeatMode(PlaylistRepeatModes mode);
	
	public PlaylistRepeatModes getRepeatMode();
	
	public boolean toggleShuffleMode();
	
	public void setShuffle(boolean shuffle);
	
	public boolean isShuffle();
	
	public void refreshDiscriminator();
	
	public void invalidateIterator();
	
	public void refreshIterator();
	
	public void incrementPlaycounter();
}
