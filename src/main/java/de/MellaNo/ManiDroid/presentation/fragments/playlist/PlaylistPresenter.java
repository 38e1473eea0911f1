/*
 * Presents one stored playlist as a searchable, editable track list. onCreate resolves the
 * playlist by name from saved state or arguments, and loadData starts or restarts a loader keyed
 * by the playlist id, passing it the playlist and the current search text. The loader callbacks
 * push the resulting iterator into the attached view and post the playlist name with a track count
 * to the toolbar over the event bus. Edits go either straight to the per-playlist service from the
 * music player service or out as bus commands, mostly followed by a reload. The view reference is
 * only set between onViewCreated and onDestroyView, so view work is guarded by null checks.
 * assignMusicPlayerService must run after onCreate, because it looks up the service for the
 * already loaded playlist.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseManitobaPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.ManitobaPresenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.MvpFragmentView;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.AsyncMvpWorker;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.Presenter;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.SearchableListPresenter;
import de.MellaNo.ManiDroid.presentation.loader.PlaylistSearchResultCursorLoader;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.ManiDroid.services.events.ToolbarContentEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistAddCommandEvent;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistGotoCommandEvent;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.MellaNo.ManiDroid.services.playlist.PlaylistService;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PlaylistPresenter extends BaseManitobaPresenter implements
		LoaderManager.LoaderCallbacks<CloseableIterator<PlaylistSearchResult>>,
		Presenter<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult, MvpFragmentView<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult>>,
		SearchableListPresenter,
		ManitobaPresenter {

	/**
	 * Playlist currently shown; its id is used as the loader id and it is serialized into the
	 * loader arguments.
	 */
	private Playlist playlist;
	private MvpFragmentView<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult> playlistView;
	/**
	 * Null until the first loadData with a view attached; later calls use restartLoader, so a new
	 * search text or playlist takes effect instead of the cached result being reused by
	 * initLoader.
	 */
	private Loader<CloseableIterator<PlaylistSearchResult>> adapterLoader;
	/**
	 * Kept across reloads, so switching playlists keeps the current filter text.
	 */
	private String searchViewQuery = "";
	/**
	 * Service of the playlist that is playing, used to find the current item when scrolling; it
	 * may belong to a different playlist than localPlaylistService.
	 */
	private PlaylistService activePlaylistService;
	/**
	 * Service for the displayed playlist; removals, swaps and iterator refreshes go through it,
	 * and switchToPlaylistByName replaces it when a player service is known.
	 */
	private PlaylistService localPlaylistService;

	@Inject
	public PlaylistPresenter() {

	}

	@Override
	public void onCreate(Bundle arguments, Bundle savedInstanceState) {
		// Default name when neither bundle supplies one; saved state wins over the arguments
		// because it holds the name saved by onSaveInstanceState, including any later switch.
		String playlist_name = "Standard Playlist";
		if (savedInstanceState != null) {
			playlist_name = savedInstanceState.getString("playlist_name",
					"Standard Playlist");
		} else if (arguments != null) {
			playlist_name = arguments.getString("playlist_name",
					"Standard Playlist");
		}
		playlist = loadPlaylistByName(playlist_name);
	}

	@Override
	public void loadData(boolean forceReload) {
		// Without a view there is no LoaderManager, so the request is dropped; this method does
		// not queue it for later.
		if (playlistView == null)
			return;

		if (adapterLoader == null) {
			adapterLoader = playlistView.getLoaderManager().initLoader(
					playlist.getId(), getLoaderArgs(), this);
		} else {
			adapterLoader = playlistView.getLoaderManager().restartLoader(
					playlist.getId(), getLoaderArgs(), this);
		}

	}

	public void switchToPlaylistByName(String playlistName) {
		playlist = loadPlaylistByName(playlistName);
		// Before assignMusicPlayerService has run there is no player service; that method later
		// fetches the local service for whatever playlist is set by then.
		if (musicPlayerService != null) {
			localPlaylistService = musicPlayerService
					.getPlaylistsManagerService().getPlaylistService(playlist);
		}
		loadData(false);
	}

	/**
	 * Returns one label for the playlist named Standard Playlist and another for every other
	 * playlist, the same name that onCreate and deleteCurrentPlaylist use.
	 */
	public String getClearActionStringForPlaylist() {
		if ("Standard Playlist".equals(playlist.getPlaylistName())) {
			return "leeren";
		} else {
			return "löschen";
		}
	}

	private Playlist loadPlaylistByName(String _playlistName) {
		try {
			Playlist result = null;
			// Several rows may share a name; the loop keeps only the first one.
			List<Playlist> rawResult = daoPool.getDaoPlaylist().queryForEq(
					"playlist_name", _playlistName);
			for (Playlist item : rawResult) {
				result = item;
				break;
			}
			// fall back to the first playlist if none has the given name
			return (result != null) ? result : daoPool.getDaoPlaylist()
					.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, so callers such as onCreate and
			// switchToPlaylistByName do not handle them.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public void assignMusicPlayerService(MusicPlayerService musicPlayerService) {
		this.musicPlayerService = musicPlayerService;
		this.activePlaylistService = musicPlayerService
				.getPlaylistsManagerService().getActivePlaylist();
		this.localPlaylistService = musicPlayerService
				.getPlaylistsManagerService().getPlaylistService(playlist);
	}

	private void scrollToCurrentPlayedTrack() {
		// Scrolls only when the playing playlist is based on the displayed one, since the current
		// item's position refers to that list.
		if (musicPlayerService.getPlaylistsManagerService()
				.isActivePlaylistBasedOn(playlist)) {
			PlaylistItem item = activePlaylistService.getCurrentItem();
			if (item != null) {
				this.playlistView.scrollToItemId(item.getPosition());
			}
		}
	}

	@Override
	public void onViewCreated(
			MvpFragmentView<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult> _view) {
		playlistView = _view;
	}

	@Override
	public void onDestroyView(
			MvpFragmentView<CloseableIterator<PlaylistSearchResult>, PlaylistSearchResult> _view) {
		// With the reference cleared, loader callbacks and background tasks that finish later skip
		// the view instead of using a destroyed one.
		playlistView = null;
	}

	@Override
	public int getPresenterID() {
		return ManiDroidApp.PLAYLIST_MENU_ENTRY;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the name is saved; onCreate looks the playlist up again, falling back to the first
		// playlist if no row has that name anymore.
		outState.putString("playlist_name", playlist.getPlaylistName());
	}

	@Override
	public void onResume() {
		// Both checks are needed: scrolling reads the player's active playlist and moves the list
		// in the view.
		if (musicPlayerService != null && playlistView != null)
			scrollToCurrentPlayedTrack();
	}

	@Override
	public Loader<CloseableIterator<PlaylistSearchResult>> onCreateLoader(
			int id, Bundle args) {
		// restartLoader also creates a new loader through this method, so every reload shows the
		// loading state.
		if (playlistView != null) {
			playlistView.showLoading();
		}
		return new PlaylistSearchResultCursorLoader(daoPool, args);
	}

	@Override
	public void onLoadFinished(
			Loader<CloseableIterator<PlaylistSearchResult>> loader,
			CloseableIterator<PlaylistSearchResult> data) {

		if (playlistView != null) {
			playlistView.setData(data);
			if (playlistView.isVisible()) {
				// The toolbar changes only while the view is visible; the count comes from the
				// Android cursor behind the ORMLite iterator, e.g. 12 rows give the subtitle "12
				// Tracks".
				updateToolbarTitle(String
						.format("%d Tracks",
								((AndroidDatabaseResults) data.getRawResults())
										.getCount()));
			}
		}
	}

	@Override
	public void onLoaderReset(
			Loader<CloseableIterator<PlaylistSearchResult>> loader) {
		if (playlistView != null) {
			// Hands null to the view so it stops using the previous result.
			playlistView.setData(null);
		}
	}

	public void updateToolbarTitle(String subtitle) {
		// Title is the playlist name and subtitle the caller's text, posted on the default bus.
		EventBus.getDefault().post(
				new ToolbarContentEvent(playlist.getPlaylistName(), subtitle));
	}

	public void removeTrack(final int track_id, final int adapterPosition) {
		// The database removal runs in the background, and only the single adapter row is removed
		// afterwards, by position, without reloading the list.
		new AsyncMvpWorker<Integer, Object, Object>() {

			@Override
			protected Object doInBackground(Integer... params) {
				localPlaylistService.removeTracks(Collections
						.singletonList(track_id));
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The user may have left the screen meanwhile.
				if (playlistView != null) {
					playlistView.notifyItemRemoved(adapterPosition);
				}
			}
		}.execute(new Integer[] { track_id });

	}

	public void addTrackToPlaylist(int track_id, int position) {
		EventBus.getDefault().post(
				new PlaylistAddCommandEvent(playlist).addTracks(
						Collections.singletonList(track_id)).position(position));
		loadData(false);
	}

	private Bundle getLoaderArgs() {
		// Built fresh on each load, so the loader always sees the current playlist and search
		// text.
		Bundle result = new Bundle();
		result.putSerializable("playlist", playlist);
		result.putString("searchQuery", searchViewQuery);
		return result;
	}

	@Override
	public void searchData(String query) {
		// For example, typing into the search view restarts the loader with searchQuery set to the
		// new text.
		searchViewQuery = query;
		loadData(false);
	}

	public void swapItems(int firstTrackId, int secondTrackId) {
		// No reload follows, so the list keeps the order the user dragged into on screen.
		localPlaylistService.swapItems(firstTrackId, secondTrackId);
	}

	public void refreshPlaylistIterator() {
		localPlaylistService.refreshIterator();
	}

	public CharSequence[] getPlaylistNames() {
		try {
			// Sorted case-insensitively with SQLite's NOCASE collation; the names array keeps the
			// query order.
			List<Playlist> rawResult = daoPool.getDaoPlaylist()
					.queryBuilder()
					.orderByRaw("playlist_name COLLATE NOCASE")
					.query();
			CharSequence[] playlistNames = new CharSequence[rawResult.size()];
			for (int i = 0; i < rawResult.size(); i++) {
				playlistNames[i] = rawResult.get(i).getPlaylistName();
			}
			return playlistNames;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void startPlayerWithTrack(int track_id) {
		// Playback start is requested over the bus with the displayed playlist and the chosen
		// track id.
		EventBus.getDefault().post(
				new PlaylistGotoCommandEvent(playlist).gotoTrack(track_id));
	}

	@Override
	public void deleteTracksFromPlaylist(List<Integer> trackIdsToBeDeleted) {
		// Unlike removeTrack this removes on the calling thread, then reloads the whole list.
		localPlaylistService.removeTracks(trackIdsToBeDeleted);
		loadData(true);
	}

	public void deleteCurrentPlaylist() {
		// Deletes through the manager using the local service, then shows the standard playlist,
		// or the first playlist if no row has that name.
		musicPlayerService.getPlaylistsManagerService().deletePlaylist(
				localPlaylistService);
		switchToPlaylistByName("Standard Playlist");
		loadData(false);
	}

}
