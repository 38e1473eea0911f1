/*
 * Orders playlists most recently played first; equal dates fall back to names in reverse lexical
 * order, e.g. "b" before "a".
 */
package de.MellaNo.ManiDroid.services.playlist;

import java.util.Comparator;

public class PlaylistLRUComparator implements Comparator<PlaylistService> {
	
	@Override
	public int compare(PlaylistService lhs, PlaylistService rhs) {
		if(lhs.getRecentlyPlayed().equals(rhs.getRecentlyPlayed())){
			return rhs.getPlaylistName().compareTo(lhs.getPlaylistName());
		}else{
			return rhs.getRecentlyPlayed().compareTo(lhs.getRecentlyPlayed());
		}
	}
			
}
