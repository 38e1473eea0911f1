/*
 * Shared presenter behaviour for the set and track screens. Sets are read through the injected
 * DaoPool, while deletes, bookmarks, votes and disabling are handed to background jobs started
 * with the application instance. Downloads are queued on a DownloaderService that must first be
 * passed in through assignDownloaderService, and user feedback goes out as UserMessageEvents on
 * the default EventBus. Navigation methods open filter loaders, the set editor dialog, the
 * playlist chooser or a share intent. The player-start methods do nothing here and
 * deleteTracksFromPlaylist throws, so subclasses override whatever their screen supports.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment;
import de.MellaNo.ManiDroid.presentation.loader.CreateManitobaFilterLoaderClient;
import de.MellaNo.ManiDroid.presentation.views.SetEditorDialog;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.downloader.DownloaderService;
import de.MellaNo.ManiDroid.services.events.UserMessageEvent;
import de.MellaNo.ManiDroid.services.jobs.PlaylistAddJobParam;
import de.MellaNo.ManiDroid.services.jobs.set.BookmarkSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.BookmarkSetJobParam;
import de.MellaNo.ManiDroid.services.jobs.set.DeleteSetFilesJob;
import de.MellaNo.ManiDroid.services.jobs.set.DeleteTracksFileJob;
import de.MellaNo.ManiDroid.services.jobs.set.DisableSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJobParam;
import de.MellaNo.ManiDroid.services.player.MusicPlayerService;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Base Presenter for all ManiDroid MVP classes
 */
public abstract class BaseManitobaPresenter implements ManitobaPresenter {
	/**
	 * Injected before use; loadSet and startSetEditor read sets through it.
	 */
	@Inject
	protected DaoPool daoPool;
	/**
	 * Handed to CreateManitobaFilterLoaderClient by the DJ and genre navigation methods.
	 */
	@Inject
	FragmentActivity fragmentActivity;
	@Inject
	protected ManiDroidApp maniDroidApp;
	/**
	 * Stays null until assignDownloaderService is called; while null, both download methods only
	 * show a long warning toast and queue nothing.
	 */
	protected DownloaderService downloaderService;
	/**
	 * Read only behind null checks, so both play-state queries answer false while no player
	 * service is set.
	 */
	protected MusicPlayerService musicPlayerService;

	public void assignDownloaderService (DownloaderService downloaderService) {
		this.downloaderService = downloaderService;
	}

	@Override
	public ManitobaSet loadSet (int nid) {
		try {
			// A SQLException is rethrown unchecked with the original as cause, so callers need no
			// try block but will crash on database errors.
			return daoPool.getDaoSets().queryForId(nid);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void deleteFilesFromTracks (List<Integer> selectedTrackIds) {
		DeleteTracksFileJob.run(AppController.getInstance(), selectedTrackIds);
	}

	@Override
	public void deleteFilesFromSets (List<Integer> nids) {
		DeleteSetFilesJob.run(AppController.getInstance(), nids);
	}

	@Override
	public void deleteTracksFromPlaylist (List<Integer> selectedTrackIds) {
		// The base presenter has no playlist context, so only a presenter for a playlist screen
		// can support this by overriding it.
		throw new UnsupportedOperationException("deleteTracksFromPlaylist(..) is unsupported");
	}

	@Override
	public void downloadTracks (List<Integer> trackIds) {
		if (downloaderService != null) {
			// The first message reports how many ids were requested, before anything is queued.
			EventBus.getDefault().post(new UserMessageEvent(String.format(Locale.GERMAN, "Es werden %d Tracks zum Download gequeued!", trackIds.size()), Toast.LENGTH_SHORT));
			int queuedTrackNumbers = 0;
			for (int trackId : trackIds) {
				// Sums the int returned per track; a total of 0 keeps the "already offline"
				// message, e.g. three tracks returning 0, 1 and 0 give "1 Dateie(n)".
				queuedTrackNumbers += downloaderService.addTrackDownload(trackId);
			}
			String msg = "Alle gewählten Tracks sind bereits Offline verfügbar!";
			if (queuedTrackNumbers != 0) {
				msg = String.format(Locale.GERMAN, "Es wurden %d Dateie(n) in die Download Queue eingefügt!", queuedTrackNumbers);
			}
			EventBus.getDefault().post(new UserMessageEvent(msg, Toast.LENGTH_SHORT));
		} else {
			Toast.makeText(AppController.getInstance(), "ACHTUNG: Der DownloaderService ist aktuell nicht verfügbar", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void downloadSets (List<Integer> nids) {
		if (downloaderService != null) {
			// Same flow as downloadTracks, but counted per set id first and then per file queued.
			EventBus.getDefault().post(new UserMessageEvent(String.format(Locale.GERMAN, "Es werden %d Sets zum Download gequeued!", nids.size()), Toast.LENGTH_SHORT));
			int queuedTrackNumbers = 0;
			for (int nid : nids) {
				// One set can contribute several files to the total, so the final count may exceed
				// the number of sets.
				queuedTrackNumbers += downloaderService.addSetDownload(nid);
			}
			String msg = "Alle gewählten Sets sind bereits vollständig Offline verfügbar!";
			if (queuedTrackNumbers != 0) {
				msg = String.format(Locale.GERMAN, "Es wurden %d Dateie(n) in die Download Queue eingefügt!", queuedTrackNumbers);
			}
			EventBus.getDefault().post(new UserMessageEvent(msg, Toast.LENGTH_SHORT));
		} else {
			Toast.makeText(AppController.getInstance(), "ACHTUNG: Der DownloaderService ist aktuell nicht verfügbar", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public boolean isTrackIsPlayed (int track_id) {
		// Short-circuit order matters: the service and its current track are checked for null
		// before the track id is compared.
		return musicPlayerService != null && musicPlayerService.getCurrentTrack() != null && musicPlayerService.getCurrentTrack().getTrackId() == track_id;
	}

	@Override
	public boolean isSetIsPlayed (int nid) {
		// Matches when the playing track belongs to the given set, so every track of that set
		// counts as the set being played.
		return musicPlayerService != null && musicPlayerService.getCurrentTrack() != null && musicPlayerService.getCurrentTrack().getManitobaSet().getNid() == nid;
	}

	/**
	 * The job parameter carries the current time as the moment of the bookmark change.
	 */
	@Override
	public void bookmarkSet (int nid, String title, boolean bookmark) {
		// führe den BookmarkSetJob aus
		BookmarkSetJob.run(AppController.getInstance(), new BookmarkSetJobParam(nid, title, bookmark, new Date()));
	}

	@Override
	public void voteSet (Integer nid, String title, Integer vote) {
		// führe den VoteSetJob aus
		VoteSetJob.run(AppController.getInstance(), new VoteSetJobParam(nid, title, vote, new Date()));
	}

	@Override
	public void disableSet (int nid) {
		// markiert den Set im Moment als nicht verfügbar
		DisableSetJob.run(AppController.getInstance(), nid);
	}

	/**
	 * Empty default; presenters whose screens can start playback override it.
	 */
	@Override
	public void startPlayerWithTrack (int track_id) {
		// default ist, dass der Player im Moment nicht über den Button gestartet werden kann.
	}

	@Override
	public void startPlayer (Integer nid) {
		// default ist, dass der Player im Moment nicht über den Button gestartet werden kann.
	}

	@Override
	public void gotoDjFragment (int djId, String name) {
		// Builds a filter for the given DJ id and display name; start() launches the loader that
		// creates it.
		new CreateManitobaFilterLoaderClient(
						fragmentActivity,
						CreateManitobaFilterLoaderClient.FilterCreateType.dj,
						name,
						djId,
						null
		).start();
	}

	@Override
	public void gotoGenreFragment (int genreId, String name) {
		// Same as gotoDjFragment, with the genre filter type.
		new CreateManitobaFilterLoaderClient(
						fragmentActivity,
						CreateManitobaFilterLoaderClient.FilterCreateType.genre,
						name,
						genreId,
						null
		).start();
	}

	@Override
	public void startSetEditor (Context context, int nid) {
		// lade die Daten für den Set
		SetEditorDialog setEditorDialog = new SetEditorDialog(context, nid, daoPool);
		// starte Set Editor
		setEditorDialog.show();
	}

	/**
	 * The true flag marks the ids as set nids; replaceOldEntries both chooses the dialog title and
	 * travels in the job parameters.
	 */
	@Override
	public void startPlaylistChooser4Sets (Fragment targetFragment, List<Integer> nids, boolean replaceOldEntries) {
		// Füge den oder die Tracks zur Playlist hinzu
		PlaylistAddJobParam params = new PlaylistAddJobParam(true, nids, replaceOldEntries, 0);
		// starte den Playlistchooser
		PlaylistChooserFragment playlistChooserFragment =
						PlaylistChooserFragment.instance(
										replaceOldEntries ? R.string.playlist_choose_title_replace : R.string.playlist_choose_title_add,
										new Intent().putExtra("jobParams", params)
						);
		//noinspection ConstantConditions
		playlistChooserFragment.setTargetFragment(targetFragment, R.id.btn_add_to_playlist);
		// The chooser reports back to targetFragment with R.id.btn_add_to_playlist as request
		// code; the parameters reach it through the "jobParams" extra.
		playlistChooserFragment.show(targetFragment.getFragmentManager(), "PlaylistChooser");
	}

	/**
	 * Track variant: ids are track ids and existing playlist entries are never replaced.
	 */
	@Override
	public void startPlaylistChooser4Tracks (Fragment targetFragment, List<Integer> trackIds) {
		// Füge den oder die Tracks zur Playlist hinzu
		PlaylistAddJobParam params = new PlaylistAddJobParam(false, trackIds, false, 0);
		// starte den Playlistchooser
		PlaylistChooserFragment playlistChooserFragment =
						PlaylistChooserFragment.instance(
										R.string.playlist_choose_title_add,
										new Intent().putExtra("jobParams", params)
						);
		//noinspection ConstantConditions
		playlistChooserFragment.setTargetFragment(targetFragment, R.id.btn_add_to_playlist);
		playlistChooserFragment.show(targetFragment.getFragmentManager(), "PlaylistChooser");
	}

	@Override
	public void startShareSetLink (Context context, int nid, String setTitle) {
		// Plain-text ACTION_SEND lets the user pick any app that accepts shared text.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// build text
		String sendLinkMessage = ViewTools.createSendLinkMessage(nid, setTitle);
		// start intent
		sendIntent.putExtra(Intent.EXTRA_TEXT, sendLinkMessage);
		context.startActivity(sendIntent);
	}
}
