/*
 * Presents the sets that match one stored filter as a list. It loads the filter by id, builds
 * loader arguments from the filter, sort direction and search text, and feeds the result iterator
 * to the attached view. The presenter holds its state while the view is recreated: onViewCreated
 * sets the view reference and onDestroyView clears it, while query, search time and sort direction
 * survive through the saved-instance bundle. onCreate must run before loadData or any method that
 * reads manitobaFilter. Searches, sort toggles and filter events all end in loadData, which starts
 * the loader the first time and restarts it afterwards.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarView;
import de.MellaNo.ManiDroid.presentation.fragments.FilterEditorFragment;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.ManitobaPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.Presenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.SearchableListPresenter;
import de.MellaNo.ManiDroid.presentation.loader.FilterlistSearchResultCursorLoader;
import de.MellaNo.ManiDroid.services.FilterFragmentRegister;
import de.MellaNo.ManiDroid.services.ManitobaDataProvider;
import de.MellaNo.ManiDroid.services.dao.DAOFilterAssociationView;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.ManiDroid.services.events.ToolbarContentEvent;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistGotoCommandEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.MellaNo.ManiDroid.services.jobs.PlaylistAddJobParam;
import de.MellaNo.ManiDroid.services.jobs.PlaylistAddSetsJob;
import de.MellaNo.ManiDroid.services.jobs.PlaylistAddTracksJob;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Date;

import javax.inject.Inject;

public class FilterListPresenter extends BaseManitobaPresenter
        implements LoaderManager.LoaderCallbacks<CloseableIterator<FilterlistSearchResult>>,
        Presenter<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult, MvpFragmentView<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult>>,
        SearchableListPresenter,
        ManitobaPresenter {

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back; the
     * filter id uses the literal key filterId instead.
     */
    public static final String SEARCH_VIEW_QUERY = "searchViewQuery";
    public static final String SEARCH_VIEW_TIME = "searchViewTime";
    public static final String SORT_VIEW_ASCENDING = "sortViewAscending";
    private final String LOGTAG = FilterListPresenter.class.getName();

    /**
     * Taken from the playlists manager in assignMusicPlayerService and read when scrolling to the
     * current track.
     */
    private PlaylistService activePlaylistService;
    /**
     * Null whenever no view is attached; the methods that touch the view check for null first.
     */
    private MvpFragmentView<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult> view;
    /**
     * Null until the first loadData with a view attached; once it is set, later loads use
     * restartLoader instead of initLoader.
     */
    private Loader<CloseableIterator<FilterlistSearchResult>> adapterLoader;
    private String searchViewQuery = "";
    /**
     * Time handed to FilterFragmentRegister on create; it is kept in the saved state so a
     * recreated presenter registers with the same time.
     */
    private Date searchViewTime;
    private boolean sortViewAscending;
    private ManitobaFilter manitobaFilter;

    @Inject AppToolbarView appToolbarView;

    @Inject
    public FilterListPresenter() {
        super();
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedState) {
        // A saved state wins over the arguments; the sort direction falls back to the filter's own
        // setting only when no value was saved.
        if (savedState != null){
            manitobaFilter = loadFilter(savedState.getInt("filterId"));
            searchViewQuery = savedState.getString(SEARCH_VIEW_QUERY, "");
            searchViewTime = (Date) savedState.getSerializable(SEARCH_VIEW_TIME);
            sortViewAscending = savedState.getBoolean(SORT_VIEW_ASCENDING, manitobaFilter.isFilterSortAscending());
        }else{
            manitobaFilter = loadFilter(arguments.getInt("filterId"));
            this.searchViewQuery = "";
            // A fresh presenter starts with no search text and the current time.
            this.searchViewTime = new Date();
            sortViewAscending = manitobaFilter.isFilterSortAscending();
        }
        // Runs in both branches, so every recreation registers the filter again; onDestroyView
        // unregisters it.
        FilterFragmentRegister.registerFilter(manitobaFilter.getFilterId(), this.searchViewTime);
    }

    /**
     * Wraps the checked SQLException in a RuntimeException so the lifecycle methods that call this
     * need not declare it.
     */
    private ManitobaFilter loadFilter(int filterID) {
        try {
            return daoPool.getDaoFilter().queryForId(filterID);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(),e);
        }
    }

    @Override
    public void loadData(boolean forceReload) {
        // A forced reload stamps the filter with a new time in the register and refreshes any
        // playlist built from this filter before the list reloads.
        if (forceReload) {
            FilterFragmentRegister.registerFilter(manitobaFilter.getFilterId(), new Date());
            forceFilterPlaylistToRefresh();
        }
        // Without a view there is no LoaderManager, so only the forced-refresh steps above run.
        if (this.view == null) return;
        if (adapterLoader == null) {
            // The filter's id is the loader id, so each filter list has its own loader;
            // restartLoader drops the old results so a changed query or sort takes effect.
            adapterLoader = view.getLoaderManager().initLoader(manitobaFilter.getId(), getLoaderArgs(), this);
        } else {
            adapterLoader = view.getLoaderManager().restartLoader(manitobaFilter.getId(), getLoaderArgs(), this);
        }
    }

    private void forceFilterPlaylistToRefresh() {
        // With no player service assigned yet there is no playlist to refresh.
        if (musicPlayerService == null) return;
        PlaylistService playlistService = musicPlayerService.getPlaylistsManagerService().getPlaylistService(manitobaFilter);
        // Only a playlist already built on this filter is refreshed, and listeners are told its
        // content changed.
        if (playlistService != null){
            playlistService.refreshIterator();
            EventBus.getDefault().post(new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CONTENT_CHANGED, manitobaFilter, false));
        }
    }

    /**
     * The loader receives the whole filter plus the current sort direction and search text, so a
     * change to any of these shows only after a new loader run.
     */
    private Bundle getLoaderArgs() {
        final Bundle args = new Bundle();
        args.putSerializable("filter", this.manitobaFilter);
        args.putBoolean("sortAscending", sortViewAscending);
        args.putString("searchQuery", searchViewQuery);
        return args;
    }


    @Override
    public void searchData(String queryStr) {
        searchViewQuery = queryStr;
        loadData(false);
    }


    @Override
    public Loader<CloseableIterator<FilterlistSearchResult>> onCreateLoader(int id, Bundle args) {
        Log.d(LOGTAG, "onCreateLoader(" + id + ", " + args + ")");

        // The loading indicator is shown here so that it appears on both the first load and every
        // restart.
        if (view != null) view.showLoading();
        return new FilterlistSearchResultCursorLoader(daoPool, args);
    }

    @Override
    public void onLoadFinished(Loader<CloseableIterator<FilterlistSearchResult>> loader, CloseableIterator<FilterlistSearchResult> data) {
        Log.d(LOGTAG, "onLoadFinished(" + loader + ", " + data + ")");
        if (this.view!=null) {
            this.view.setData(data);
            // Only a visible list writes the toolbar, so a load in a hidden list leaves the shown
            // title alone; the count comes from the raw Android database results behind the
            // iterator, e.g. 42 rows gives "42 Sets".
            if (this.view.isVisible()) {
                updateToolbarTitle(String.format("%d Sets",((AndroidDatabaseResults)data.getRawResults()).getCount()));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<CloseableIterator<FilterlistSearchResult>> loader) {
        Log.d(LOGTAG, "onLoaderReset(" + loader + ")");
        if (this.view!=null) {
            // The old iterator is removed from the view before the loader lets go of it.
            this.view.setData(null);
            this.view.showEmptyContent();
        }
    }


    @Override
    public void startPlayer(Integer setId) {
        // Posts a goto command naming this filter and the set, instead of calling the player
        // directly.
        EventBus.getDefault().post(new PlaylistGotoCommandEvent(manitobaFilter).gotoSet(setId));
    }

    public void gotoFilterEditorFragment(Fragment callerFragment) {
        // Shown as a dialog on the caller's fragment manager under the tag FilterEditor.
        DialogFragment fragment = FilterEditorFragment.instance(manitobaFilter);
        fragment.show(callerFragment.getFragmentManager(), "FilterEditor");
    }

    public long getPositionOfSetInFilter(ManitobaSet manitobaSet) {
        return DAOFilterAssociationView.fetchSetPositionInFilter(daoPool, this.manitobaFilter, manitobaSet);
    }

    public ManitobaFilter getManitobaFilter() {
        return this.manitobaFilter;
    }

    public boolean isFilterEditAllowed() {
        // A filter without an intention counts as not editable.
        return (this.manitobaFilter.getFilterIntention() != null && this.manitobaFilter.getFilterIntention().isEditable());
    }

    public boolean isSortViewAscending() {
        return sortViewAscending;
    }

    /**
     * Flips only the direction used for display; the filter's own sort setting stays unchanged.
     */
    public void toggleSortOrder() {
        sortViewAscending = !sortViewAscending;
        loadData(false);
    }

    public void updateToolbarTitle(String message) {
        // Appends the filter's sort description and an arrow for the current direction, so "42
        // Sets" sorted ascending ends in ↑; the filter name is sent as the toolbar title.
        String fullMessage = String.format("%s nach %s %s",message, manitobaFilter.getFilterSort().description, isSortViewAscending() ? "↑" : "↓");
        EventBus.getDefault().post(new ToolbarContentEvent(manitobaFilter.getFilterName(), fullMessage));
    }

    public void startAddToPlaylistJob(PlaylistAddJobParam jobParam) {
        // The param's flag says whether its ids are set ids or track ids, and so chooses which job
        // runs.
        if (jobParam.isIdsAreSetIDs()){
            PlaylistAddSetsJob.run(AppController.getInstance(), jobParam);
        }else{
            PlaylistAddTracksJob.run(AppController.getInstance(), jobParam);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate){
        // After deleteFilterAndPopFromFragment the filter is null and nothing is saved.
        if (manitobaFilter != null) {
            outstate.putInt("filterId", manitobaFilter.getFilterId());
            outstate.putSerializable(SEARCH_VIEW_TIME, searchViewTime);
            outstate.putBoolean(SORT_VIEW_ASCENDING, sortViewAscending);
            outstate.putString(SEARCH_VIEW_QUERY, searchViewQuery);
        }
    }

    @Override
    public void onResume() {
        // Scrolling needs both the assigned player service and an attached view.
        if (musicPlayerService == null || view == null) return;
        scrollToCurrentPlayedSet();
    }

    private void scrollToCurrentPlayedSet(){
        // The current track belongs to this list only when the active playlist is based on this
        // filter; the set's position in the filter is used as the item id to scroll to.
        if (musicPlayerService.getPlaylistsManagerService().isActivePlaylistBasedOn(manitobaFilter)) {
            ManitobaTrack currentSong = activePlaylistService.getCurrentTrack();
            if (currentSong != null) {
                long position = getPositionOfSetInFilter(currentSong.getManitobaSet());
                view.scrollToItemId((int) position);
            }
        }
    }

    @Override
    public void onViewCreated(MvpFragmentView<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult> view) {
        this.view = view;
    }

    @Override
    public void onDestroyView(MvpFragmentView<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult> view){
        this.view = null;
        // Leaving the view unregisters the filter from FilterFragmentRegister, which receives the
        // DAO pool.
        updateFilterState();
    }

    private void updateFilterState() {
        if (manitobaFilter == null) return;
        FilterFragmentRegister.unregisterFilter(manitobaFilter.getFilterId(), daoPool);
    }

    public void deleteFilterAndPopFromFragment() {
        // Deletes off the main thread and reports back on it; the progress dialog cannot be
        // cancelled.
        new AsyncTask<ManitobaFilter,Void,Integer>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (view != null) {
                    view.showProgress("Lösche Filter","Bitte warten...", false);
                }
            }

            @Override
            protected Integer doInBackground(ManitobaFilter... manitobaFilters) {
                // Reads the field rather than the passed argument, which holds the same filter
                // when the task starts.
                return ManitobaDataProvider.deleteFilter(daoPool, manitobaFilter);
            }

            @Override
            protected void onPostExecute(Integer result) {
                String msg = String.format("Der Filter %s wurde gelöscht! Es wurden %d Filtereinträge entfernt!", manitobaFilter.getFilterName(), result);
                EventBus.getDefault().post(new UserMessageEvent(msg, Toast.LENGTH_SHORT));

                manitobaFilter = null; //to ensure no view updates will be performed
                // Popping the fragment closes the list of the deleted filter.
                if (view != null) {
                    view.dismissProgress();
                    view.popFragmentView();
                }
            }
        }.execute(manitobaFilter);
    }

    /**
     * Events carrying another filter id are ignored, except FILTER_ASSOCIATIONS_CHECKED, which
     * reloads the list without a forced refresh whatever the filter.
     */
    public void onManitobaFilterEvent(ManitobaFilterEvent event) {
        switch (event.getType()){
            case FILTER_NEW_INSTANCE_CREATED:
                Log.d(LOGTAG, String.format("onEventMainThread(FilterRefreshedEvent %s,%s)", this, event));
                if (event.getFilter().getFilterId() == this.manitobaFilter.getFilterId()) {
                    // A new instance replaces the held filter and forces a reload, which also
                    // refreshes a playlist based on it.
                    this.manitobaFilter = event.getFilter();
                    loadData(true);
                }
                break;
            case FILTER_DEFINITION_CHANGED:
                Log.d(LOGTAG, String.format("onEventMainThread(FilterDefinitionChangedEvent %s,%s)", this, event));
                if (event.getFilter().getFilterId() == this.manitobaFilter.getFilterId()) {
                    // A changed definition only swaps the held filter; the list keeps its current
                    // results until the next load.
                    this.manitobaFilter = event.getFilter();
                }
                break;
            case FILTER_ASSOCIATIONS_CHECKED:
                loadData(false);
                break;
        }
    }

    /**
     * Also sets the inherited musicPlayerService field, which loadData and onResume check before
     * they use the player.
     */
    public void assignMusicPlayerService(MusicPlayerService musicPlayerService) {
        this.musicPlayerService = musicPlayerService;
        this.activePlaylistService = musicPlayerService.getPlaylistsManagerService().getActivePlaylist();
    }

    @Override
    public int getPresenterID() {
        // The same id also serves as the loader id in loadData.
        return manitobaFilter.getId();
    }
}
