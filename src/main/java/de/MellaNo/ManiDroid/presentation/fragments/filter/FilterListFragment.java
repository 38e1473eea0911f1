/*
 * Shows the sets of one filter in a RecyclerView and leaves loading, sorting, search, editing and
 * deletion to FilterListPresenter. onViewCreated registers the fragment with EventBus and passes
 * the music player and downloader services from the activity-scoped ManiDroidViewModel to the
 * presenter. onActivityCreated then loads the data, and onDestroyView undoes the registration. The
 * onEventMainThread handlers refresh a single row, keyed by set id, when set, download or playback
 * events arrive. The options menu is built from presenter state: edit permission, sort direction
 * and a search view controller.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarViewModel;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseMvpRecyclerViewFragment;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.SearchViewController;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.TrackDownloadFinishedEvent;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.jobs.PlaylistAddJobParam;
import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.inject.Inject;

public class FilterListFragment extends BaseMvpRecyclerViewFragment<CloseableIterator<FilterlistSearchResult>,
        FilterlistSearchResult, FilterListPresenter, FilterListRecyclerViewController>
        implements MvpFragmentView<CloseableIterator<FilterlistSearchResult>, FilterlistSearchResult> {

    @Inject
    ViewModelProvider.Factory viewModelFactory;

    private ManiDroidViewModel eboxModel;
    private AppToolbarViewModel toolbarModel;

    private SearchViewController searchViewController;

    /**
     * The filter id is stored in the arguments under "filterId", so it survives fragment
     * recreation.
     */
    public static FilterListFragment instance(int filterID) {
        FilterListFragment fragment = new FilterListFragment();

        Bundle args = new Bundle();
        args.putInt("filterId", filterID);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.filterlist;
    }

    @Override
    public FilterListRecyclerViewController createRecyclerViewController(RecyclerView recyclerView) {
        return new FilterListRecyclerViewController(this, presenter, recyclerView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsEventLogger.logGotoFragment(getContext(), "FilterList");

        // This is paired with the unregister in onDestroyView, so each view instance registers
        // exactly once.
        EventBus.getDefault().register(this);

        // Activity scope means every fragment of the activity shares the same service LiveData.
        eboxModel = new ViewModelProvider(getActivity()).get(ManiDroidViewModel.class);
        // Observing with the view lifecycle owner drops these observers when the view is
        // destroyed. Any service emitted later is forwarded to the presenter.
        eboxModel.getMusicPlayerService().observe(getViewLifecycleOwner(), mp -> presenter.assignMusicPlayerService(mp));
        eboxModel.getDownloaderService().observe(getViewLifecycleOwner(), srv -> presenter.assignDownloaderService(srv));

        // Uses the injected factory, so member injection must happen before onViewCreated.
        toolbarModel = new ViewModelProvider(getActivity(), viewModelFactory).get(AppToolbarViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOGTAG, String.format("onActivityCreated(%s,%s)", this, savedInstanceState));

        // Loads with false. The refresh menu item passes true instead.
        presenter.loadData(false);
    }

    @Override
    public void onResume() {
        Log.d(LOGTAG, String.format("onResume(%s)", this));

        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(LOGTAG, String.format("onDestroyView(%s)", this));

        // Stays null if onCreateOptionsMenu returned early because the fragment was hidden or not
        // visible.
        if (searchViewController != null)
            searchViewController.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The add-to-playlist button id doubles as the request code. The result code carries
            // the chosen playlist id, which is written into the job parameters returned in the
            // "jobParams" extra.
            case R.id.btn_add_to_playlist: {
                PlaylistAddJobParam params = (PlaylistAddJobParam) data.getExtras().getSerializable("jobParams");
                params.setPlaylistId(resultCode);

                presenter.startAddToPlaylistJob(params);
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(LOGTAG, String.format("onCreateOptionsMenu(%s,%s)", this, menu));

        // Skips inflating the menu while the fragment is hidden or not visible. In that case
        // searchViewController is not created.
        if ((isHidden()) || (!isVisible())) return;

        inflater.inflate(R.menu.filterlist_ab_menu, menu);

        // Edit and delete are removed when the presenter forbids editing, which is why the options
        // handler may never see them.
        if (!presenter.isFilterEditAllowed()) {
            menu.removeItem(R.id.menu_filterlist_edit);
            menu.removeItem(R.id.menu_filterlist_delete);
        }

        // set SortView Icon
        MenuItem item = menu.findItem(R.id.menu_filterlist_sort);
        // The icon mirrors the current sort direction. The same choice is repeated after a toggle
        // in onOptionsItemSelected.
        item.setIcon(presenter.isSortViewAscending() ? R.drawable.ic_sort_ascending_white_24dp : R.drawable.ic_sort_descending_white_24dp);

        MenuItem searchViewItem = menu.findItem(R.id.menu_filterlist_search);
        // A new controller is created on every menu build and replaces the previous one.
        searchViewController = new SearchViewController(presenter, searchViewItem);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filterlist_refresh: {
                presenter.loadData(true);
                return true;
            }

            case R.id.menu_filterlist_sort: {
                presenter.toggleSortOrder();

                // Reads the direction after toggling, so the icon shows the new order.
                item.setIcon(presenter.isSortViewAscending() ? R.drawable.ic_sort_ascending_white_24dp : R.drawable.ic_sort_descending_white_24dp);
                return true;
            }

            case R.id.menu_filterlist_edit: {
                presenter.gotoFilterEditorFragment(this);
                return true;
            }

            case R.id.menu_filterlist_delete: {
                // Deletion happens only after the positive answer. The negative button has no
                // listener and just dismisses the dialog.
                new AlertDialog.Builder(getContext())
                        .setMessage("Möchten Sie diesen Filter wirklich löschen?")
                        .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                presenter.deleteFilterAndPopFromFragment();
                            }
                        })
                        .setNegativeButton("Nein", null)
                        .show();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onVisibleAfterPopback() {
        // The title counts the adapter's items; for example, 12 items gives "12 Sets" with German
        // locale formatting.
        presenter.updateToolbarTitle(String.format(Locale.GERMAN, "%d Sets", recyclerViewController.getAdapterItemCount()));
        toolbarModel.chooseRandomBackgropImage(presenter.getManitobaFilter().getDjList());
    }

    @Override
    public int getContentFragmentID() {
        // The presenter's id serves as this fragment's content id.
        return presenter.getPresenterID();
    }

    public void onEventMainThread(ManitobaFilterEvent e) {
        presenter.onManitobaFilterEvent(e);
    }

    public void onEventMainThread(ManitobaSetEvent e) {
        Log.d("DEBUG", "onEventMainThread(" + e + ")");

        // Passes the changed set's id to the controller to refresh that row.
        recyclerViewController.notifyItemChanged(e.getSet().getId());
    }

    public void onEventMainThread(TrackDownloadFinishedEvent event) {
        Log.d("DEBUG", "onEventMainThread(" + event + ")");
        // A finished track download refreshes the row of the set that owns the track.
        recyclerViewController.notifyItemChanged(event.getTrack().getManitobaSet().getId());
    }

    public void onEventMainThread(PlaybackStatusEvents e) {
        Log.d("DEBUG", "onEventMainThread(" + e + ")");

        // Only the start-playing and stop-playing events refresh a row. All other playback events
        // are ignored.
        switch (e.getEvent()) {
            case INFO_PLAYER_STOP_PLAYING_TRACK:
            case INFO_PLAYER_NOW_STARTPLAY:
                recyclerViewController.notifyItemChanged(e.getPlaylistItem().getTrack().getManitobaSet().getId());
                break;
            default:
                break;
        }
    }

}
