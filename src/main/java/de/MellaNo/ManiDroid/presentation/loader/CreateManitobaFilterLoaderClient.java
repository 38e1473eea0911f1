/*
 * Starts filter creation from an activity and reacts to the result. start shows a progress dialog,
 * packs the type, id, name and set ids into a bundle under CreateManitobaFilterLoader's keys, and
 * starts a loader under a new id. onCreateLoader builds the loader from that bundle. When the
 * filter arrives, the dialog is closed, the loader is destroyed and NavigationController opens the
 * screen for the filter's id. start must run before any callback, since the callbacks dismiss the
 * dialog it creates.
 */
package de.MellaNo.ManiDroid.presentation.loader;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Loader;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.NavigationController;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;

public class CreateManitobaFilterLoaderClient implements LoaderManager.LoaderCallbacks<ManitobaFilter> {

    /**
     * Static, so it is shared by all clients. Each start takes the next value, so initLoader never
     * reuses an earlier loader or its finished result.
     */
    private static int loaderUniqueID = 0;

    public enum FilterCreateType {
        dj, genre, sets
    }

    private FragmentActivity activity;
    private FilterCreateType type;
    private int typeId;
    private String filterName;
    private final int[] setNIDs;
    /**
     * Set only in start; both callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    public CreateManitobaFilterLoaderClient(FragmentActivity activity, FilterCreateType type, String filterName, int typeId, int[] setNIDs) {
        this.activity = activity;
        this.type = type;
        this.typeId = typeId;
        this.filterName = filterName;
        this.setNIDs = setNIDs;
    }

    @Override
    public Loader<ManitobaFilter> onCreateLoader(int id, Bundle args) {
        return new CreateManitobaFilterLoader(activity, args);
    }

    @Override
    public void onLoadFinished(Loader loader, ManitobaFilter data) {
        progressDialog.dismiss();
        // each start() makes a loader of its own; it is done once its filter is shown
        activity.getLoaderManager().destroyLoader(loader.getId());
        NavigationController.instance().gotoFragmentById(activity, data.getFilterId());
    }

    @Override
    public void onLoaderReset(Loader<ManitobaFilter> loader) {
        progressDialog.dismiss();
    }

    public void start() {

        progressDialog = new ProgressDialog(activity);

        progressDialog.setTitle("Erstelle Filter");
        progressDialog.setMessage("Bitte warten...");

        // not cancelable by the user; dismissed when loading finishes or the loader is reset
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();


        Bundle args = new Bundle();
        args.putSerializable(CreateManitobaFilterLoader.PARAM_TYPE, this.type);
        args.putInt(CreateManitobaFilterLoader.PARAM_TYPE_ID, this.typeId);
        args.putString(CreateManitobaFilterLoader.PARAM_NAME, this.filterName);
        args.putIntArray(CreateManitobaFilterLoader.PARAM_SET_NIDS, this.setNIDs);


        // CreateManitobaFilterLoader does not override onStartLoading, so initLoader alone starts
        // no work; forceLoad runs it now.
        Loader loader = activity.getLoaderManager().initLoader(loaderUniqueID++, args, this);
        loader.forceLoad();
    }
}
