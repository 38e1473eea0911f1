/*
 * Shows the playlist screen: the presenter loads the tracks, a recycler view controller displays
 * them, and an options menu lets the user clear the playlist or switch to another one. Player and
 * downloader services arrive through an activity-wide view model and are passed to the presenter
 * as they change. While the view exists the fragment is registered on the EventBus, and set,
 * download and playback events make the presenter load the data again. After clearing or
 * switching, the menu is invalidated so its title, taken from the presenter, is rebuilt.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import android.content.DialogInterface;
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
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseMvpRecyclerViewFragment;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.SearchViewController;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.ManiDroid.services.events.ManitobaSetEvent;
import de.MellaNo.ManiDroid.services.events.TrackDownloadFinishedEvent;
import de.MellaNo.ManiDroid.services.events.playback.PlaybackStatusEvents;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.greenrobot.event.EventBus;

import java.util.Locale;

public class PlaylistFragment extends BaseMvpRecyclerViewFragment<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult, PlaylistPresenter, PlaylistRecyclerViewController>
		implements MvpFragmentView<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult> {
	/**
	 * Also used by PlaylistAdapter for its log lines.
	 */
	public static final String LOGTAG = PlaylistFragment.class.getSimpleName();

	/**
	 * Scoped to the activity, so other fragments of that activity get the same instance.
	 */
	private ManiDroidViewModel eboxModel;
	private SearchViewController searchViewController;

	@Override
	public int getLayout() {
		return R.layout.playlist;
	}

	@Override
	public PlaylistRecyclerViewController createRecyclerViewController(RecyclerView recyclerView) {
		return new PlaylistRecyclerViewController(this, presenter, recyclerView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with unregister in onDestroyView; EventBus throws when the same subscriber
		// registers twice, so each view creation must be matched by its destruction.
		EventBus.getDefault().register(this);

		eboxModel = new ViewModelProvider(getActivity()).get(ManiDroidViewModel.class);
		// Observed with the view's lifecycle, so these observers go away with the view; each new
		// service is handed to the presenter.
		eboxModel.getMusicPlayerService().observe(getViewLifecycleOwner(), mp -> presenter.assignMusicPlayerService(mp));
		eboxModel.getDownloaderService().observe(getViewLifecycleOwner(), srv -> presenter.assignDownloaderService(srv));

		AnalyticsEventLogger.logGotoFragment(getContext(), "Playlist");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(LOGTAG, String.format("onActivityCreated(%s,%s)", this, savedInstanceState));

		// The first load runs here without refresh; later loads come from the event handlers
		// below.
		presenter.loadData(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A hidden or invisible fragment adds no menu items, and super is not called then.
		if (this.isHidden() || !this.isVisible()) {
			return;
		}

		Log.d(LOGTAG, String.format("onCreateOptionsMenu(%s,%s)", this, menu));
		inflater.inflate(R.menu.playlist_ab_menu, menu);

		// Clear playlist button
		MenuItem menuItem = menu.findItem(R.id.menu_playlist_clear);
		// The title comes from the presenter's current state, so it is rebuilt after
		// invalidateOptionsMenu.
		menuItem.setTitle("Playlist " + presenter.getClearActionStringForPlaylist());

		// search view
		MenuItem searchItem = menu.findItem(R.id.menu_playlist_search);
		// A new controller is made on each menu creation; only the latest one is released in
		// onDestroyView.
		searchViewController = new SearchViewController(presenter, searchItem);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		presenter.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.d(LOGTAG, String.format("onDestroyView(%s)", this));
		// Null when the menu was never built, e.g. while the fragment was hidden.
		if (searchViewController != null) {
			searchViewController.onDestroyView();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.menu_playlist_clear:
				// Ask for confirmation before clearing the playlist
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				// Clearing happens only from the positive button; the negative button has no
				// listener and just closes the dialog.
				builder.setMessage("Möchten Sie die Playlist wirklich " + presenter.getClearActionStringForPlaylist() + "?")
						.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User clicked OK button
								presenter.deleteCurrentPlaylist();
								getActivity().invalidateOptionsMenu();
							}
						})
						.setNegativeButton("Nein", null);

				AlertDialog dialog = builder.show();
				return true;
			case R.id.menu_playlist_switch:
				AlertDialog.Builder playlistAlert = new AlertDialog.Builder(getContext());
				playlistAlert.setTitle(item.getTitle());

				// Kept final for the click listener; index i points into the same array, and the
				// chosen entry is passed on as a String.
				final CharSequence[] items = presenter.getPlaylistNames();

				playlistAlert.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						presenter.switchToPlaylistByName((String) items[i]);
						getActivity().invalidateOptionsMenu();
					}
				});

				playlistAlert.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog switchPlaylistDialog = playlistAlert.create();
				switchPlaylistDialog.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onVisibleAfterPopback() {
		// E.g. 12 adapter items give the title "12 Tracks".
		presenter.updateToolbarTitle(String.format(Locale.GERMAN, "%d Tracks", recyclerViewController.getAdapterItemCount()));
	}

	@Override
	public int getContentFragmentID() {
		return ManiDroidApp.PLAYLIST_MENU_ENTRY;
	}

	/* EVENTS */

	public void onEventMainThread(ManitobaSetEvent event) {
		// EventBus calls handlers named onEventMainThread on the main thread. Every set event
		// reloads, whatever its type, since the switch leads nowhere else.
		Log.d("DEBUG", "onEventMainThread(" + event + ")");

		switch (event.getType()) {
			case INFO_NEW_DJ_SETS_FETCHED:
			case INFO_INITIAL_MANITOBAXL_DATA_FETCHED:
				break;
		}

		presenter.loadData(false);
	}

	public void onEventMainThread(TrackDownloadFinishedEvent event) {
		// Every finished download reloads the playlist.
		Log.d("DEBUG", "onEventMainThread(" + event + ")");

		// TODO Remember download event to update playlist items!
		presenter.loadData(false);
	}

	public void onEventMainThread(PlaybackStatusEvents event) {
		Log.d("DEBUG", "onEventMainThread(" + event + ")");

		// Only the start and stop events reload; any other playback event is only logged.
		switch (event.getEvent()) {
			case INFO_PLAYER_NOW_STARTPLAY:
				// TODO nur bei nicht-downloadern die playlist updaten
				presenter.loadData(false);
				break;
			case INFO_PLAYER_STOP_PLAYING_TRACK:
				presenter.loadData(false);
				break;
		}
	}

	public void onEventMainThread(PlaylistStatusEvents event) {
		Log.d("DEBUG", "onEventMainThread(" + event + ")");

		switch (event.getEvent()) {
			case INFO_PLAYLIST_SWITCHED:
			case INFO_PLAYLIST_CONTENT_CHANGED:

				break;
		}
	}
}
