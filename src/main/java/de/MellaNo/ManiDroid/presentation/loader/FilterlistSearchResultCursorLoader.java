/*
 * Loads the rows of one filter that match a search query, for a list. The filter arrives
 * serialized in the bundle under PARAM_FILTER, next to the query text and sort flag that the base
 * class reads. DAOFilterAssociationView.searchInFilter runs the search, and the base observer is
 * registered on the resulting cursor so that a data change reloads the list.
 */
package de.MellaNo.ManiDroid.presentation.loader;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DAOFilterAssociationView;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;

public class FilterlistSearchResultCursorLoader extends AbstractSearchResultCursorLoader<FilterlistSearchResult> {
    public static final String PARAM_FILTER = "filter";
    private static final String LOGTAG = FilterlistSearchResultCursorLoader.class.getSimpleName();

    private final ManitobaFilter filter;

    public FilterlistSearchResultCursorLoader(DaoPool daoPool, Bundle args) {
        super(AppController.getInstance(), daoPool, args);

        this.filter = (ManitobaFilter) args.getSerializable(PARAM_FILTER);
    }

    @Override
    public CloseableIterator<FilterlistSearchResult> loadInBackground() {
        Log.d(LOGTAG, "FilterlistSearchResultCursorLoader::loadInBackground() " + this);

        // Stored in the shared field before delivery, as the base class's result handling expects.
        loaderResult = DAOFilterAssociationView.searchInFilter(daoPool, filter, searchQuery, sortAscending);

        // Counting the rows runs the query on this background thread rather than on the UI thread
        // at first access.
        getRawCursor(loaderResult).getCount(); // Ensure the query is executed;
        // Registered on each new cursor, so a change notified on it triggers a fresh load.
        getRawCursor(loaderResult).registerContentObserver(mObserver);

        return loaderResult;
    }
}
