/*
 * Declares the download operations other components use: queue control, queuing sets or tracks
 * with the number of tasks queued, per-download control, the pending list, and the auto downloader
 * trigger with its message stream.
 */
package de.MellaNo.ManiDroid.services.downloader;

import com.golshadi.majid.report.ReportStructure;

import java.util.List;

import org.reactivestreams.Publisher;

public interface DownloaderService {

    // Actions
    void startDownloadQueue();
    void stopDownloadQueue();
    boolean isDownloadsQueueRunning();

    int addSetDownload(int setId);
    int addTrackDownload(int trackId);
    void pauseDownload(int downloadId);
    void deleteDownload(int downloadId);
    void enableDownload(int downloadId);

    // Data retrieval
    List<ReportStructure> getPendingDownloads();

    void triggerAutoDownloader();

    Publisher<String> getAutoDownloaderMessage();
}
