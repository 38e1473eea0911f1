package de.MellaNo.ManiDroid.services.playlist;

import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;

import java.util.SortedSet;

/**
 * This class serves as an interface for the management of the different playlists: creation, persisting the playlists
 * to the preferences, keeping a most-recently-used list, etc.
 */
public interface PlaylistsManagerService {

    /**
     * Checks if the given playlist service references the currently active playlist.
     * @param playlistService
     */
    boolean isActivePlaylist(PlaylistService playlistService);

    /**
     * Checks if the active playlist is based on the given filter.
     * @param filter
     */
    boolean isActivePlaylistBasedOn(PlaylistDiscriminator filter);

    /**
     * Returns the playlist for that the given filter-object applies.
     * <p>NOTE: we use the filter to make the difference between
     * physical playlists and virtual playlist, which are defined via ManitobaFilters
     *
     * @param filter an instance of Playlist or ManitobaFilter
     * @return the playlist if any playlist was found for the given filter
     */
    PlaylistService getPlaylistService(PlaylistDiscriminator filter);

    /**
     * Returns the active playlist.
     * <p>
     * NOTE: We return here a wrapper around the playlist service.
     *
     * @return the active playlist
     */
    PlaylistService getActivePlaylist();

    /**
     * Returns the standard-local playlist to which tracks can be added if no other playlist is selected.
     */
    PlaylistService getStandardLocalPlaylist();

    /**
     * Makes the given playlist service instance to the active playlist or simply ignores the call if the playlist is
     * already represented by the active playlist.
     *
     * The state of the new active playlist will be loaded from the preferences.
     *
     * @param playlistService the playlist service which should become active
     * @return true if the playlist was changed, false if the playlist was represented already by the active playlist
     */
    boolean changeToPlaylist(PlaylistService playlistService);

    /**
     * Delegates to {@link #changeToPlaylist(PlaylistService)} with the standard local playlist as argument.
     */
    boolean changeToDefaultPlaylist();

    /**
     * Returns a sorted copy of the registered playlists. The first element refers to the recently played playlist.
     * @return a sorted set (LRU - last recent used) of the existing register playlists
     */
    SortedSet<PlaylistService> getRecentlyUsedPlaylists();

    /**
     * Deletes the given playlist service and removes it from the playlist db.
     */
    void deletePlaylist(PlaylistService playlistService);

    /**
     * Adds a new playlist based on the given discriminator.
     */
    void addPlaylist(PlaylistDiscriminator playlistDiscriminator);

    /**
     * Stores the currently used playlist-settings to preferences. This method should be called
     * at the end of the application to store the current state.
     *
     * @param currentTrackOffset the position within the currently played track
     */
    void storeStateToPreferences(int currentTrackOffset);
}
