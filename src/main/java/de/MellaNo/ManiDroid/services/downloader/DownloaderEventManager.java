/*
 * Receives callbacks from the DownloadManagerPro download library and turns each into a per-task
 * Android notification, an EventBus DownloaderProgressEvent, or database updates. Each callback
 * reads the task's current ReportStructure and passes it to getBuilder, which reuses one
 * NotificationCompat.Builder per task id. The notification is then posted under
 * NOTIFY_ID_DOWNLOAD_JOB plus the task id. On completion the matching ManitobaTrack is found by
 * its download_id column and given the saved file path and size; this may mark its set as offline
 * available, add the track to the local playlist and start a smart filter update. onCreate must
 * hand over the manager before any callback arrives, since the callbacks read status through it.
 */
package de.MellaNo.ManiDroid.services.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.j256.ormlite.stmt.QueryBuilder;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidAppActivity;
import de.MellaNo.ManiDroid.services.NotificationService;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.events.DownloaderProgressEvent;
import de.MellaNo.ManiDroid.services.events.TrackDownloadFinishedEvent;
import de.MellaNo.ManiDroid.services.helper.AppPreferences;
import de.MellaNo.ManiDroid.services.jobs.filter.SmartFilterUpdateJob;
import de.MellaNo.ManiDroid.services.player.MusicPlayerServiceImpl;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloaderEventManager implements DownloadManagerListener {

    private static final String LOGTAG = DownloaderEventManager.class.getName();
    private Context context;
    private DaoPool daoPool;
    private NotificationManager notifyManager;
    /**
     * Holds one builder per download task id, so repeated callbacks for a task update the same
     * builder object instead of making a new one; entries are added only by getBuilder.
     */
    private Map<Integer, NotificationCompat.Builder> notifyBuilderMap;
    private AppPreferences preferences;

    /**
     * Set by onCreate, not by the constructor, so it is null until the service hands the manager
     * over.
     */
    private DownloadManagerPro downloadManagerPro;

    public DownloaderEventManager(Context context, DaoPool daoPool, AppPreferences preferences) {
        this.context = context;
        this.daoPool = daoPool;
        this.preferences = preferences;
        notifyBuilderMap = new HashMap<>();
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Call after the manager is built and before downloads can run, because the status lookups in
     * the callbacks use this reference.
     */
    public void onCreate(DownloadManagerPro downloadManagerPro) {
        this.downloadManagerPro = downloadManagerPro;
    }

    /**
     * Finds the track whose download_id equals the task id; ORMLite's queryForFirst gives null
     * when no row matches, and SQL errors are rethrown unchecked.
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

    @Override
    public void OnDownloadStarted(long taskId) {
        Log.d(LOGTAG, "OnDownloadStarted(" + taskId + ")");
        // The long id is cast to the library's int task id; a start only posts the DOWNLOAD_ADDED
        // event and shows no notification.
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        // Publish event
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_ADDED, reportStructure));
    }

    @Override
    public void OnDownloadPaused(long taskId) {
        Log.d(LOGTAG, "OnDownloadPaused(" + taskId + ")");
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        // A task the library no longer reports has no status, so no notification or event is
        // produced.
        if (reportStructure == null)
            return;
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                "Download pausiert!",
                (int) reportStructure.getPercent()
        );
        builder.setSmallIcon(android.R.drawable.ic_media_pause);
        // Adding the task id to the base id gives each task its own notification slot, e.g. base
        // plus 7 for task 7, so later callbacks for the same task replace this notification.
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
        // Publish event
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_PAUSED, reportStructure));
    }

    @Override
    public void OnDownloadProcess(long taskId, double percent, long downloadedLength) {
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        if (reportStructure == null)
            return;
        // The percent parameter, not the stored report, drives the text and bar: 42.7 is truncated
        // to 42 and shown as "Download läuft. 42 %" with the bar at 42 of 100.
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                "Download läuft.",
                (int) percent
        );
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
        // Publish event
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_PROGRESS, reportStructure));
    }

    @Override
    public void OnDownloadFinished(long taskId) {
        // Only logged; track updates and notification cleanup for a finished task happen in
        // OnDownloadCompleted.
        Log.d(LOGTAG, "OnDownloadFinished(" + taskId + ")");
    }

    @Override
    public void OnDownloadRebuildStart(long taskId) {
        Log.d(LOGTAG, "OnDownloadRebuildStart(" + taskId + ")");
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        // Passing 100 makes getBuilder clear the progress bar, so the rebuild notice shows text
        // only.
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                "Rebuild gestartet.",
                100);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
    }

    @Override
    public void OnDownloadRebuildFinished(long taskId) {
        Log.d(LOGTAG, "OnDownloadRebuildFinished(" + taskId + ")");
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                "Rebuild erledigt.",
                100);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
    }

    @Override
    public void OnDownloadError(long taskId, String errorMessage) {
        Log.d(LOGTAG, "OnDownloadError(" + taskId + ", " + errorMessage + ")");
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        // Percent 0 keeps an empty progress bar visible, and the big text style lets a long error
        // message show in full when the notification is expanded.
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                errorMessage,
                0);
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
        // Publish event
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_ERROR, reportStructure));
    }

    @Override
    public void connectionLost(long taskId, String errorMessage) {
        Log.d(LOGTAG, "connectionLost(" + taskId + ", " + errorMessage + ")");
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                errorMessage,
                (int) reportStructure.getPercent());
        builder.setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(errorMessage));
        notifyManager.notify((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId), builder.build());
        // After the notice is shown the task is re-queued and started at once, so a lost
        // connection leads to an automatic retry instead of a stopped task.
        downloadManagerPro.addDownloadTaskToQueueAndStart((int) taskId);
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_CONNECTIONLOST, reportStructure));
    }

    @Override
    public void OnDownloadCompleted(long taskId) {
        Log.d(LOGTAG, "OnDownloadCompleted(" + taskId + ")");
        // The status is read before the task is deleted below, and this same object later supplies
        // the saved path and total size to updateTrackData.
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus((int) taskId);
        NotificationCompat.Builder builder = getBuilder(
                reportStructure,
                "Download abgeschlossen.",
                100);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        // The notification is cancelled rather than updated, so nothing from the builder above is
        // displayed.
        notifyManager.cancel((int) (NotificationService.NOTIFY_ID_DOWNLOAD_JOB + taskId));
        downloadManagerPro.delete((int) taskId, false);
        // Publish event
        EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_COMPLETED, reportStructure));
        // The track row is saved before TrackDownloadFinishedEvent is posted, so subscribers get a
        // track with its file path set and its download id cleared.
        ManitobaTrack track = updateTrackData((int) taskId, reportStructure);
        EventBus.getDefault().post(new TrackDownloadFinishedEvent(track));
        addToPlaylist(track);
        // Only the completed track's set id is passed to the smart filter job, as a one-element
        // list.
        SmartFilterUpdateJob.run(context, Collections.singletonList(track.getManitobaSet().getId()));
    }

    /**
     * Package-private entry called by DownloaderServiceImpl.deleteDownload; it removes the task,
     * announces it, detaches the track and clears the task's notification.
     */
    void OnDeleteDownload(int downloadID) {
        // Read before deleteDownload so the DOWNLOAD_DELETED event can carry the task's report;
        // the event is skipped when there is no status.
        ReportStructure reportStructure = downloadManagerPro.singleDownloadStatus(downloadID);
        downloadManagerPro.deleteDownload(downloadID);
        if (reportStructure != null) {
            // Publish event
            EventBus.getDefault().post(new DownloaderProgressEvent(DownloaderProgressEvent.EventType.DOWNLOAD_DELETED, reportStructure));
        }
        // Cleanup download ID from track
        ManitobaTrack track = getTrackForDownloadId(downloadID);
        if (track != null) {
            // Clearing the id lets addTrackDownload and addSetDownload queue this track again,
            // since both skip tracks that still have a download id.
            track.setDownloadID(null);
            try {
                daoPool.getDaoTracks().update(track);
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // Uses the same base-plus-id sum as notify, so the notification of exactly this task is
        // removed.
        notifyManager.cancel(downloadID + NotificationService.NOTIFY_ID_DOWNLOAD_JOB);
    }

    // Helper methods
    private NotificationCompat.Builder getBuilder(ReportStructure reportStructure, String progressMessage, int progressPercent) {
        // Returns the task's cached builder or makes one, then overwrites title, text and bar on
        // every call. Values 0 to 99 give a determinate bar, e.g. 42 gives 42 of 100; 100 or a
        // negative value clears it with setProgress(0, 0, false). The text is the message plus the
        // percent, e.g. "Download pausiert! 30 %".
        NotificationCompat.Builder builder;
        if (!notifyBuilderMap.containsKey(reportStructure.getId())) {
            // The tap intent opening ManiDroidAppActivity with the downloads action is set only
            // when the builder is first made; later calls keep it.
            builder = new NotificationCompat.Builder(context, NotificationService.getChannelForNotify(NotificationService.NOTIFY_ID_DOWNLOAD_JOB))
                    .setContentIntent(PendingIntent.getActivity(
                            context,
                            0,
                            new Intent(AppController.getInstance(), ManiDroidAppActivity.class).setAction("Action.goto.downloads"),
                            PendingIntent.FLAG_IMMUTABLE
                    ));
            notifyBuilderMap.put(reportStructure.getId(), builder);
        } else {
            builder = notifyBuilderMap.get(reportStructure.getId());
        }
        builder.setContentTitle("Downloading \"" + reportStructure.getName() + "\"")
                .setContentText(progressMessage + String.format(" %d %%", progressPercent));
        if (progressPercent >= 0 && progressPercent < 100) {
            builder.setProgress(100, progressPercent, false);
        } else {
            builder.setProgress(0, 0, false);
        }
        return builder;
    }

    /**
     * The track must be looked up before its download id is cleared, because the lookup matches on
     * that column. The total size is narrowed to int and the report's save address becomes the
     * file path.
     */
    private ManitobaTrack updateTrackData(int taskId, ReportStructure reportStructure) {
        ManitobaTrack track = getTrackForDownloadId(taskId);
        track.setDownloadID(null);
        track.setFileSizeInBytes((int) reportStructure.getTotalSize());
        track.setFilenameWithPath(reportStructure.getSaveAddress());
        try {
            daoPool.getDaoTracks().update(track);
            // Boolean.TRUE.equals treats a null result as false, so the set flag is raised only on
            // an explicit true, and the set is saved through its own DAO.
            if (Boolean.TRUE.equals(track.getManitobaSet().checkIfSetIsOfflineAvailable())) {
                track.getManitobaSet().setTracksOfflineAvailable(true);
                daoPool.getDaoSets().update(track.getManitobaSet());
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        return track;
    }

    private void addToPlaylist(ManitobaTrack track) {
        // Controlled by a preference; the track is handed to MusicPlayerServiceImpl by intent
        // action with the track id as an extra, not by a direct call.
        if (preferences.getPrefAddToPlaylistAfterDownload()) {
            // Add to local playlist
            context.startService(new Intent(AppController.getInstance(), MusicPlayerServiceImpl.class)
                    .setAction("Action.playlist.addToLocalPlaylist")
                    .putExtra("Action.param.trackId", track.getTrackId())
            );
        }
    }

}
