/*
 * Runs a search on a background thread and returns an ORMLite iterator whose raw Android cursor
 * backs a list. The constructor reads the sort flag and the query text from the argument bundle.
 * Each subclass implements loadInBackground: it runs its query, stores the result in loaderResult
 * and registers mObserver on the cursor so that a data change forces a reload. deliverResult,
 * onReset and onCanceled share loaderResult and close an iterator when it is replaced, when it
 * arrives after a reset, or when its load is canceled.
 */
package de.MellaNo.ManiDroid.presentation.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

public abstract class AbstractSearchResultCursorLoader<T> extends AsyncTaskLoader<CloseableIterator<T>> {
    public static final String PARAM_SEARCH_QUERY = "searchQuery";
    public static final String PARAM_SORT_ASCENDING = "sortAscending";

    private static final String LOGTAG = AbstractSearchResultCursorLoader.class.getSimpleName();

    /**
     * Subclasses register this observer on each new cursor; a change notification makes the loader
     * framework start a fresh load.
     */
    final Loader<CloseableIterator<T>>.ForceLoadContentObserver mObserver;

    protected final DaoPool daoPool;

    protected boolean sortAscending;
    protected String searchQuery;

    /**
     * The current result, owned by this loader. Subclasses also write it directly in
     * loadInBackground, and it is closed on reset or when a different iterator replaces it.
     */
    protected CloseableIterator<T> loaderResult;

    public AbstractSearchResultCursorLoader(Context context, DaoPool daoPool, Bundle args) {
        super(context);
        Log.d(LOGTAG, getClass().getSimpleName() + "() " + this);
        this.daoPool = daoPool;
        // Bundle.getBoolean yields false and getString yields null when the key is absent.
        this.sortAscending = args.getBoolean(PARAM_SORT_ASCENDING);
        this.searchQuery = args.getString(PARAM_SEARCH_QUERY);
        mObserver = new ForceLoadContentObserver();
    }

    @Override
    public abstract CloseableIterator<T> loadInBackground();

    /* Runs on the UI thread */
    @Override
    public void deliverResult(CloseableIterator<T> data) {
        Log.d(LOGTAG, getClass().getSimpleName() + "::deliverResult(" + data + ") " + this);
        if (isReset()) {
            // An async query came in while the loader is reset
            releaseResources(data);
            return;
        }
        // Store the new result before closing the old one, so the stored field never points at an
        // already closed cursor.
        CloseableIterator<T> oldResult = loaderResult;
        loaderResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The identity check keeps the iterator open when it is delivered again, as onStartLoading
        // does by passing loaderResult itself.
        if (oldResult != null && oldResult != data) {
            releaseResources(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        Log.d(LOGTAG, getClass().getSimpleName() + "::onStartLoading() " + this);
        // Hand a cached result straight back, then reload only if content changed while stopped or
        // nothing has been loaded yet.
        if (loaderResult != null) {
            deliverResult(loaderResult);
        }
        if (takeContentChanged() || loaderResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.d(LOGTAG, getClass().getSimpleName() + "::onStopLoading() " + this);
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Log.d(LOGTAG, getClass().getSimpleName() + "::onReset() " + this);
        // Ensure the loader is stopped
        onStopLoading();

        if (loaderResult != null) {
            releaseResources(loaderResult);
            loaderResult = null;
        }
    }

    @Override
    public void onCanceled(CloseableIterator<T> data) {
        Log.d(LOGTAG, getClass().getSimpleName() + "::onCanceled(" + data + ") " + this);
        super.onCanceled(data);

        // A canceled load's result is never delivered, so its iterator is closed here.
        releaseResources(data);
    }

    private void releaseResources(CloseableIterator<T> data) {
        if (data != null) {
            data.closeQuietly();
        }
    }

    protected Cursor getRawCursor(CloseableIterator<T> iterator) {
        // The cast only works for iterators from ORMLite's Android backend; any other results type
        // throws ClassCastException.
        return ((AndroidDatabaseResults) iterator.getRawResults()).getRawCursor();
    }

}
