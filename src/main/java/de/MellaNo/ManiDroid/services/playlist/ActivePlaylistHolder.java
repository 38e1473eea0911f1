/*
 * An adapter subclass adding nothing of its own; every call reaches the currently wrapped
 * playlist.
 */
package de.MellaNo.ManiDroid.services.playlist;

public class ActivePlaylistHolder extends PlaylistServiceAdapter{
	
	public ActivePlaylistHolder(PlaylistService wrappedPlaylist) {
		super(wrappedPlaylist);
	}

}
