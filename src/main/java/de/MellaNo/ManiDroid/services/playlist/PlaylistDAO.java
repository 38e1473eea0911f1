/*
 * Data access contract that a playlist service builds on, generic over the item type it returns.
 * It covers three layers: catalog lookups of sets and tracks, operations on the stored playlist
 * items, and iterators that walk those items under a repeat mode and shuffle flag.
 * PlaylistServiceImpl calls fetchPlaylistItem with track ids and reads a null result as the track
 * not being in this playlist. It feeds the items returned here back into swapItemPositions and
 * incrementPlaycounter. It rebuilds its iterator through createIterator after each change of
 * order, current item or mode.
 */
package de.MellaNo.ManiDroid.services.playlist;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

import java.util.List;

public interface PlaylistDAO<E extends PlaylistItem> {
	
	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------ access to database -------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------

	public ManitobaSet fetchSet(int setId);
	
	public ManitobaTrack fetchTrack(int trackId);
	
	/**
	 * PlaylistServiceImpl clamps startingPosition to 0..getSize() before calling, using getSize()
	 * to append, and passes either one track or all of a set's tracks.
	 */
	public void insertTracks(List<ManitobaTrack> tracks, int startingPosition); 
	
	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------- access to playlist items ---------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------

	public E fetchPlaylistItem(int trackId);
	
	/**
	 * Takes a track id, like fetchPlaylistItem above.
	 */
	public boolean removeTrack(int trackId);
	
	public void removeAllTracks();
	
	public void swapItemPositions(E first, E second);
	
	/**
	 * PlaylistServiceImpl stores the returned item as its new current item.
	 */
	public PlaylistItem incrementPlaycounter(E item);
	
	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------ playlist specific helper -------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------

	public String getPlaylistName();
	
	public long getSize();
	
	/**
	 * Prefix of the preference keys under which PlaylistServiceImpl saves this playlist's state.
	 */
	public String getPlaylistPrefPrefix();
	
	// ---------------------------------------------------------------------------------------------------------------------
	// ---------------------------------- Discriminator -----------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	public PlaylistDiscriminator getDiscriminator();
	
	public void refreshDiscriminator();
	
	
	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------ iterate over playlist items ----------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * returns a new {@link PlaylistIterator} over the playlist. Play position is taken into account, 
	 * so that next()/previous() return the desired results.
	 */
	public PlaylistIterator<E> createIterator(E currentItem, PlaylistRepeatModes repeatModes, boolean shuffle);
	
	
	public E findNextFrom(E track, boolean reposition, boolean shuffle, boolean repeatAll);
}
