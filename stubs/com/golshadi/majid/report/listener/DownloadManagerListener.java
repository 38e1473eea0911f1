// Stand-in for the unavailable com.golshadi.majid download manager, written from the app's calls (DownloaderEventManager, DownloaderServiceImpl).
package com.golshadi.majid.report.listener;

/**
 * Callbacks of DownloadManagerPro, all made on the task's download thread, in this order for a good
 * download: OnDownloadStarted, OnDownloadProcess (repeatedly, last at the end of the data),
 * OnDownloadFinished (all bytes received), OnDownloadRebuildStart, OnDownloadRebuildFinished (file
 * moved to its final name), OnDownloadCompleted. A task that stops early ends with exactly one of
 * OnDownloadPaused, connectionLost (data stream broke; task paused, partial data kept) or
 * OnDownloadError (no connection, HTTP error or file error; task in the error state).
 */
public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    /** percent: 0..100 (0 while the size is unknown); downloadedLength: bytes received so far. */
    void OnDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId, String errorMessage);

    void OnDownloadError(long taskId, String errorMessage);
}
