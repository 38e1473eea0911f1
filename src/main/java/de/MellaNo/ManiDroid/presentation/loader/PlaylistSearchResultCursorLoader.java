/*
 * Loads the entries of one playlist that match a search query, for a list. The playlist arrives
 * serialized in the bundle under PARAM_PLAYLIST, and the query text comes from the base class.
 * ManitobaDataProvider.searchInPlaylist runs the search, and the base observer is registered on
 * the resulting cursor so that a data change reloads the list.
 */
package de.MellaNo.ManiDroid.presentation.loader;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;

public class PlaylistSearchResultCursorLoader extends AbstractSearchResultCursorLoader<PlaylistSearchResult> {
    public static final String PARAM_PLAYLIST = "playlist";

    private static final String LOGTAG = PlaylistSearchResultCursorLoader.class.getSimpleName();

    private final Playlist playlist;

    public PlaylistSearchResultCursorLoader(DaoPool daoPool, Bundle args) {
        super(AppController.getInstance(), daoPool, args);

        this.playlist = (Playlist) args.getSerializable(PARAM_PLAYLIST);
    }

    @Override
    public CloseableIterator<PlaylistSearchResult> loadInBackground() {
        Log.d(LOGTAG, "PlaylistSearchResultCursorLoader::loadInBackground() " + this);

        // Stored in the shared field before delivery, as the base class's result handling expects.
        loaderResult = ManitobaDataProvider.searchInPlaylist(daoPool, playlist, searchQuery);

        // Counting the rows runs the query on this background thread rather than on the UI thread
        // at first access.
        getRawCursor(loaderResult).getCount(); // Ensure the query is executed;
        // Registered on each new cursor, so a change notified on it triggers a fresh load.
        getRawCursor(loaderResult).registerContentObserver(mObserver);

        return loaderResult;
    }
}
