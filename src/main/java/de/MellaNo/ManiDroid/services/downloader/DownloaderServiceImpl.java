/*
 * Runs as a bound, sticky Android service that owns the DownloadManagerPro instance and implements
 * DownloaderService on top of it. Queuing a set or track builds the download URL with the stored
 * auth token, skips files already on disk and stores the new task id on the track row, so
 * DownloaderEventManager can later find the track by that id. On creation it pauses and prunes
 * leftover tasks and clears download ids the manager no longer knows; it then starts the queue
 * when the network allows. Network and power events from EventBus resume or pause the queue and
 * trigger the AutoDownloaderManager again.
 */
package de.MellaNo.ManiDroid.services.downloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.ReportStructure;
import com.j256.ormlite.stmt.QueryBuilder;

import dagger.android.DaggerService;

import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.AppNetworkUtils;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.NetworkConnectionChangeEvent;
import de.MellaNo.ManiDroid.services.events.PowerConnectionEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.sync.EBoxSyncClient;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public class DownloaderServiceImpl extends DaggerService implements DownloaderService {

    private static final String LOGTAG = DownloaderService.class.getSimpleName();
    @Inject
    DaoPool daoPool;
    @Inject
    AppPreferences preferences;
    @Inject
    AppNetworkUtils networkUtils;
    @Inject
    EBoxSyncClient syncClient;
    /**
     * Returned to every binding client; its getService gives the running service instance.
     */
    private final IBinder downloadServiceBinder = new DownloaderServiceBinder();
    private DownloaderEventManager downloaderEventManager;
    private DownloadManagerPro downloadManagerPro;
    /**
     * Created in onCreate; triggerAutoDownloader and getAutoDownloaderMessage rely on it.
     */
    private AutoDownloaderManager autoDownloaderManager;

    @Override
    public void stopDownloadQueue() {
        downloadManagerPro.pauseQueueDownload();
    }

    @Override
    public void startDownloadQueue() {
        downloadManagerPro.startQueueDownload();
    }

    @Override
    public boolean isDownloadsQueueRunning() {
        return downloadManagerPro.isQueueEnabled();
    }

    /**
     * Queues each track of the set that has no download id and returns how many new tasks were
     * made. With three tracks, one already downloading, one already on disk and one new, it
     * returns 1; the on-disk track is recorded but not counted.
     */
    @Override
    public int addSetDownload(int setId) {
        try {
            int queuedTrackNumbers = 0;
            ManitobaSet manitobaSet = daoPool.getDaoSets().queryForId(setId);
            // The analytics event is logged before any track is looked at, even if no task ends up
            // queued.
            AnalyticsEventLogger.logDownloadSetEvent(this, manitobaSet);
            for (ManitobaTrack track : manitobaSet.getTracks()) {
                if(track.getDownloadID() != null) /* already downloading */
                    continue;
                queuedTrackNumbers = queueTrackInternal(queuedTrackNumbers, track);
            }
            return queuedTrackNumbers;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public int addTrackDownload(int trackId) {
        // Returns 1 when a task was queued and 0 when the track already has a download id or its
        // file already exists.
        int queuedTrackNumbers = 0;
        try {
            ManitobaTrack track = daoPool.getDaoTracks().queryForId(trackId);
            if(track.getDownloadID() != null) /* already downloading */
                return queuedTrackNumbers;
            queuedTrackNumbers = queueTrackInternal(queuedTrackNumbers, track);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return queuedTrackNumbers;
    }

    /**
     * Takes the running count and returns it, raised by one only when a new task was added.
     */
    private int queueTrackInternal(int queuedTrackNumbers, ManitobaTrack track) throws SQLException {
        // Build URL
        Uri uri = syncClient.buildTrackDownloadUrl(track, preferences.getPrefManitobaAuthtoken());
        // Check if already downloaded
        File dir = track.getManitobaSet().getDownloadDirectory();
        File destFile = new File(dir, track.getSanitizedOrigFilename());
        // A zero-length file counts as missing and is downloaded again; a non-empty one is
        // recorded as the track's local file and no task is created.
        if(destFile.exists() && destFile.length() != 0) {
            track.setDownloadID(null);
            track.setFileSizeInBytes((int)destFile.length());
            track.setFilenameWithPath(destFile.toString());
            daoPool.getDaoTracks().update(track);
        } else {
            // create directory if missing
            if (!dir.exists())
                dir.mkdir();
            // Task name is the file name without extension
            String filename = destFile.getName();
            // The name is cut at the last dot, e.g. "01_intro.mp3" becomes "01_intro".
            filename = filename.substring(0, filename.lastIndexOf("."));
            int taskID = downloadManagerPro.addTask(filename, uri.toString(), 1, dir.toString(), true, false);
            // The id is stored on the track before the task enters the queue, so callbacks for
            // this task can find the track by its download_id.
            track.setDownloadID((long) taskID);
            daoPool.getDaoTracks().update(track);
            downloadManagerPro.addDownloadTaskToQueue(taskID);
            queuedTrackNumbers += 1;
        }
        return queuedTrackNumbers;
    }

    @Override
    public void pauseDownload(int downloadId) {
        downloadManagerPro.pauseDownload(downloadId);
    }

    @Override
    public void deleteDownload(int downloadId) {
        // Delegates so that a deletion also clears the track's download id and the task's
        // notification.
        downloaderEventManager.OnDeleteDownload(downloadId);
    }

    @Override
    public void enableDownload(int downloadId) {
        // Re-queues the task and starts it in one call.
        downloadManagerPro.addDownloadTaskToQueueAndStart(downloadId);
    }

    @Override
    public List<ReportStructure> getPendingDownloads() {
        return downloadManagerPro.unfinishedTasks();
    }

    @Override
    public void triggerAutoDownloader() {
        // Auto downloading needs the separate auto-download connection check, not the plain
        // download check used for the queue.
        if (networkUtils.isConnectedForAutoDownload()) {
            autoDownloaderManager.startQueuing();
        }
    }

    @Override
    public Publisher<String> getAutoDownloaderMessage() {
        return autoDownloaderManager.getMessage();
    }

    /**
     * Runs on an EventBus background thread; the queue follows the current connection, and the
     * auto downloader is checked again on every change.
     */
    public void onEventBackgroundThread(NetworkConnectionChangeEvent networkEvent) {
        if(networkUtils.isConnectedForDownload())
            downloadManagerPro.startQueueDownload();
        else
            downloadManagerPro.pauseQueueDownload();
        triggerAutoDownloader();
    }

    public void onEventBackgroundThread(PowerConnectionEvent powerConnectionEvent) {
        // Only plugging in triggers the auto downloader; unplugging leaves the queue as it is.
        if(powerConnectionEvent.isConnected()) {
            triggerAutoDownloader();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOGTAG, "onCreate()");
        // Order matters here. The event manager gets the manager before its callbacks need it.
        // Leftover tasks are paused and stale ids cleaned before the queue may start. The auto
        // downloader must exist before triggerAutoDownloader runs, also from the events.
        downloaderEventManager = new DownloaderEventManager(this, daoPool, preferences);
        downloadManagerPro = new DownloadManagerPro(this);
        downloadManagerPro.init(downloaderEventManager);
        downloaderEventManager.onCreate(downloadManagerPro);
        resetDownloadStatusToPauseStatus();
        resetStaleTrackDownloadIds();
        autoDownloaderManager = new AutoDownloaderManager(daoPool, this);
        EventBus.getDefault().register(this);
        if(networkUtils.isConnectedForDownload())
            startDownloadQueue();
        triggerAutoDownloader();
    }

    private void resetDownloadStatusToPauseStatus() {
        // Pause all downloads in state 2
        List<ReportStructure> runningDownloads = downloadManagerPro.downloadTasksInSameState(2);
        // Each such task is paused, and one with no matching track row is also deleted with true;
        // the queue is refreshed once after the loop.
        for (ReportStructure reportStructure : runningDownloads) {
            downloadManagerPro.pauseDownload(reportStructure.getId());
            ManitobaTrack track = getTrackForDownloadId(reportStructure.getId());
            if (track == null) {
                // No track for this download, remove completely
                downloadManagerPro.delete(reportStructure.getId(), true);
            }
        }
        downloadManagerPro.refreshQueue();
    }

    /**
     * The same download_id lookup as in DownloaderEventManager; null when no track matches.
     */
    private ManitobaTrack getTrackForDownloadId(int downloadId) {
        try {
            QueryBuilder<ManitobaTrack, Integer> queryBuilder = daoPool.getDaoTracks().queryBuilder();
            queryBuilder.where().eq("download_id", downloadId);
            return daoPool.getDaoTracks().queryForFirst(queryBuilder.prepare());
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void resetStaleTrackDownloadIds() {
        // Reset download IDs of tracks whose download no longer exists
        QueryBuilder<ManitobaTrack, Integer> queryBuilder = daoPool.getDaoTracks().queryBuilder();
        try {
            queryBuilder.where().isNotNull("download_id");
            List<ManitobaTrack> tracksWithDownload = daoPool.getDaoTracks().query(queryBuilder.prepare());
            // When the manager has no status for a track's id, the id is cleared and the track's
            // set is saved as not offline available.
            for (ManitobaTrack track : tracksWithDownload) {
                ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus(track.getDownloadID().intValue());
                if (reportStructure == null) {
                    // Download has been deleted - reset downloadID
                    track.setDownloadID(null);
                    daoPool.getDaoTracks().update(track);
                    ManitobaSet manitobaSet = track.getManitobaSet();
                    manitobaSet.setTracksOfflineAvailable(false);
                    daoPool.getDaoSets().update(manitobaSet);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOGTAG, "onDestroy()");
        // Unregistering before dispose keeps the EventBus handlers from calling the manager after
        // it is disposed.
        EventBus.getDefault().unregister(this);
        downloadManagerPro.dispose();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed; the intent itself
        // carries no command here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return downloadServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    /**
     * Local binder that lets clients in the same process get the service object directly.
     */
    public class DownloaderServiceBinder extends Binder {

        public DownloaderServiceImpl getService() {
            return DownloaderServiceImpl.this;
        }
    }

}
