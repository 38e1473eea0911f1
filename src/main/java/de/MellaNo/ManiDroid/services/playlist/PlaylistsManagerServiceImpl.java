/*
 * Builds one PlaylistService for every stored Playlist row and every ManitobaFilter row at
 * construction time, keeps them in a set, and tracks the active one through an
 * ActivePlaylistHolder. Switching playlists swaps the service inside the holder rather than the
 * holder itself, so a reference obtained from getActivePlaylist follows every switch. Creations,
 * changes, switches and deletions are announced on the default EventBus as PlaylistStatusEvents.
 * The constructor must load the global preferences before creating the services, because each
 * service is created with those defaults. The holder is created last, from the head of the LRU
 * ordering.
 */
package de.MellaNo.ManiDroid.services.playlist;

import android.content.SharedPreferences;
import android.util.Log;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.MellaNo.ManiDroid.services.playlist.impl.PlaylistDAO4ManitobaFilter;
import de.MellaNo.ManiDroid.services.playlist.impl.PlaylistDAO4PlaylistItem;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * This is the main access-point for managing the active playlist.
 */
public class PlaylistsManagerServiceImpl implements PlaylistsManagerService {

    /**
     * @see PlaylistRepeatModes
     */
    public static final String PREF_PLAYLIST_REPEAT_MODES = "PlaylistRepeatModes";

    /**
     * @see PlaylistService#setShuffle(boolean)
     */
    public static final String PREF_PLAYLIST_SHUFFLE = "PlaylistShuffle";

    private static final String TAG = PlaylistsManagerServiceImpl.class.getName();

    private SharedPreferences preferences;
    private DaoPool daoPool;

    /** The standard local playlist, not modifiable */
    private PlaylistService localPlaylist;

    /**
     * Holds both item-based and filter-based services. getPlaylistService scans it linearly by
     * discriminator, and getRecentlyUsedPlaylists copies it into an LRU-sorted set.
     */
    private Set<PlaylistService> playlists;

    /**
     * These defaults are read once, in the constructor, and are only applied to services created
     * at startup; addPlaylist takes repeat mode and shuffle from the active playlist instead.
     */
    private PlaylistRepeatModes defaultRepeatMode;
    private boolean defaultShuffle;

    /**
     * This is the object that getActivePlaylist hands out; changePlaylistService replaces the
     * service it wraps.
     */
    private ActivePlaylistHolder activePlaylistHolder;

    /**
     * The order is required: createAllPlaylists reads defaultRepeatMode and defaultShuffle, so
     * they must already be loaded.
     */
    public PlaylistsManagerServiceImpl(final SharedPreferences preferences, final DaoPool daoPool) {
        this.preferences = preferences;
        this.daoPool = daoPool;
        loadGlobalPlaylistPreferences();
        createAllPlaylists();
    }

    private void loadGlobalPlaylistPreferences() {
        try {
            // If the stored name matches no enum constant, valueOf throws IllegalArgumentException
            // and the mode falls back to REPEATE_ENDLESS. A missing key yields the same default
            // through getString.
            this.defaultRepeatMode = PlaylistRepeatModes.valueOf(preferences.getString(PREF_PLAYLIST_REPEAT_MODES, PlaylistRepeatModes.REPEATE_ENDLESS.name()));
        } catch (IllegalArgumentException e) {
            this.defaultRepeatMode = PlaylistRepeatModes.REPEATE_ENDLESS;
        }
        this.defaultShuffle = preferences.getBoolean(PREF_PLAYLIST_SHUFFLE, false);
    }

    @Override
    public void storeStateToPreferences(final int currentTrackOffset) {
        // The global repeat and shuffle keys and the active playlist's own keys go into a single
        // editor, and apply() then writes them all together.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_PLAYLIST_REPEAT_MODES, getActivePlaylist().getRepeatMode().name());
        editor.putBoolean(PREF_PLAYLIST_SHUFFLE, getActivePlaylist().isShuffle());
        getActivePlaylist().storeStateToPreferences(editor, currentTrackOffset);
        editor.apply();
    }

    /**
     * Looks up all available playlists and filters (i.e. applies all filters) and stores for each
     * playlist/filter {@link PlaylistService} instance.
     */
    private void createAllPlaylists() {
        // The set is replaced rather than cleared, so any services created earlier are discarded.
        playlists = new HashSet<>();

        try {
            Log.d(TAG, "create local playlists");
            // localPlaylist is set only when a row carries Playlist.DEFAULT_PLAYLIST_NAME. If
            // several rows carry that name, the last one read wins.
            daoPool.callInTransaction(new Callable<Object>() {

                @Override
                public Object call() throws Exception {
                    List<Playlist> queryForAll = daoPool.getDaoPlaylist().queryForAll();
                    for (Playlist playlist : queryForAll) {
                        PlaylistDAO4PlaylistItem dao = new PlaylistDAO4PlaylistItem(daoPool, playlist);
                        PlaylistServiceImpl playlistService = new PlaylistServiceImpl(dao, defaultRepeatMode, defaultShuffle);
                        playlistService.loadStateFromPreferences(preferences);
                        playlists.add(playlistService);
                        if(Playlist.DEFAULT_PLAYLIST_NAME.equals(playlist.getPlaylistName())) {
                            localPlaylist = playlistService;
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // The SQLException is wrapped in an unchecked exception, so the constructor declares
            // no checked exceptions.
            throw new RuntimeException(e.getMessage(), e);
        }

        try {
            Log.d(TAG, "create filter playlists");
            daoPool.callInTransaction(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    List<ManitobaFilter> queryForAll = daoPool.getDaoFilter().queryForAll();
                    for (ManitobaFilter filter : queryForAll) {
                        PlaylistDAO4ManitobaFilter dao = new PlaylistDAO4ManitobaFilter(daoPool, filter);
                        PlaylistServiceImpl playlistService = new PlaylistServiceImpl(dao, defaultRepeatMode, defaultShuffle);
                        playlistService.loadStateFromPreferences(preferences);
                        playlists.add(playlistService);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        // first() throws NoSuchElementException when neither table yields a row, so at least one
        // playlist or filter must exist.
        activePlaylistHolder = new ActivePlaylistHolder(getRecentlyUsedPlaylists().first());
    }

    @Override
    public PlaylistService getActivePlaylist() {
        return activePlaylistHolder;
    }

    @Override
    public PlaylistService getStandardLocalPlaylist() {
        return localPlaylist;
    }

    @Override
    public boolean isActivePlaylist(final PlaylistService playlistService) {
        // This compares references with the wrapped service, so passing the holder returned by
        // getActivePlaylist yields false.
        return activePlaylistHolder.getWrappedPlaylist() == playlistService;
    }

    @Override
    public boolean isActivePlaylistBasedOn(final PlaylistDiscriminator filter) {
        return activePlaylistHolder.getWrappedPlaylist().getDiscriminator().equalTo(filter);
    }

    @Override
    public PlaylistService getPlaylistService(final PlaylistDiscriminator discriminator) {
        for (PlaylistService playlistService : playlists) {
            if (playlistService.getDiscriminator().equalTo(discriminator)) {
                return playlistService;
            }
        }
        // Returning null means "unknown discriminator"; addPlaylist uses this to decide whether to
        // create a new service.
        return null;
    }

    @Override
    public boolean changeToDefaultPlaylist() {
        return changePlaylistService(localPlaylist);
    }

    @Override
    public boolean changeToPlaylist(final PlaylistService playlistService) {
        return changePlaylistService(playlistService);
    }

    /**
     * Services are compared by discriminator, not by identity, so a different service object over
     * the same playlist counts as already active and returns false without posting an event.
     */
    private boolean changePlaylistService(PlaylistService playlistService) {
        /* TODO detect double-call: what should really happen if we call the very same playlist-service again */
        if (!playlistService.getDiscriminator().equalTo(activePlaylistHolder.getDiscriminator())) {
          /* FIXME we loose here the state of the current playlist-item within the replaced playlist-service
           *       consequently we would like to store this state into the preferences ...
           */

            /* replace current active playlist */
            playlistService.setRepeatMode(activePlaylistHolder.getRepeatMode());
            // The incoming service first takes the current repeat mode and shuffle flag, then
            // loads its own saved state, and only then becomes the wrapped service.
            playlistService.setShuffle(activePlaylistHolder.isShuffle());
            playlistService.loadStateFromPreferences(preferences);
            activePlaylistHolder.setWrappedPlaylist(playlistService);

            EventBus.getDefault().post(new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_SWITCHED, activePlaylistHolder.getDiscriminator(), true));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SortedSet<PlaylistService> getRecentlyUsedPlaylists() {
        // A new TreeSet is built on every call, so callers may modify the result without affecting
        // the registry. A TreeSet keeps only one of any services the comparator ranks as equal.
        final TreeSet<PlaylistService> res = new TreeSet<>(new PlaylistLRUComparator());
        res.addAll(playlists);
        return res;
    }

    @Override
    public void deletePlaylist(final PlaylistService playlistService) {
        /* remove all tracks of the playlist */
        playlistService.removeAllTracks();

        // Tracks are removed before this check, so deleting the standard local playlist empties it
        // but keeps it registered.
        if (playlistService.getDiscriminator().equalTo(localPlaylist.getDiscriminator())) {
            /* protect the standard local playlist against deletion */
            return;
        }

        /* check if the playlistToDelete represents the active playlist, before deleting the playlist itself */
        final boolean activePlaylistDeleted = playlistService.getDiscriminator().equalTo(activePlaylistHolder.getDiscriminator());
        // The event is posted before the service leaves the set; its flag tells listeners whether
        // the deleted playlist was the active one.
        EventBus.getDefault().post(new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_DELETED, playlistService.getDiscriminator(), activePlaylistDeleted));

        /* remove from set */
        playlists.remove(playlistService);
        // The removal from the set happens before the switch, and the switch then moves the holder
        // onto localPlaylist.
        if (activePlaylistDeleted) {
            changeToDefaultPlaylist();
        }

        // Only Playlist discriminators have a database row deleted here; a ManitobaFilter row is
        // left in place.
        if (playlistService.getDiscriminator() instanceof Playlist) {
            /* remove from database */
            try {
                daoPool.getDaoPlaylist().delete((Playlist) playlistService.getDiscriminator());
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void addPlaylist(PlaylistDiscriminator playlistDiscriminator) {
        // For a known discriminator, the existing service is only refreshed. Otherwise a new
        // service copies repeat mode and shuffle from the active playlist. Any discriminator that
        // is not a Playlist is cast to ManitobaFilter.
        PlaylistService playlistService = getPlaylistService(playlistDiscriminator);
        if (playlistService == null) {
            /* create and add new playlist service */
            if (playlistDiscriminator instanceof Playlist) {
                Playlist playlist = (Playlist) playlistDiscriminator;
                PlaylistDAO4PlaylistItem dao = new PlaylistDAO4PlaylistItem(daoPool, playlist);
                playlistService = new PlaylistServiceImpl(dao, activePlaylistHolder.getRepeatMode(), activePlaylistHolder.isShuffle());
            } else {
                PlaylistDAO4ManitobaFilter dao = new PlaylistDAO4ManitobaFilter(daoPool, (ManitobaFilter) playlistDiscriminator);
                playlistService = new PlaylistServiceImpl(dao, activePlaylistHolder.getRepeatMode(), activePlaylistHolder.isShuffle());
            }
            playlistService.loadStateFromPreferences(preferences);
            playlists.add(playlistService);
            EventBus.getDefault().post(new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CREATED, playlistService.getDiscriminator(), false));
        } else {
            /* update the discriminator of the existing playlist service (if required) */
            playlistService.refreshDiscriminator();
            EventBus.getDefault().post(new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CHANGED, playlistService.getDiscriminator(), false));
        }
    }
}
