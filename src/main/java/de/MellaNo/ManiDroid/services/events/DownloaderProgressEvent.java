/*
 * Pairs a download lifecycle event type with the downloader's report for that download. Both
 * fields are set once in the constructor and only read afterward.
 */
package de.MellaNo.ManiDroid.services.events;

import com.golshadi.majid.report.ReportStructure;

public class DownloaderProgressEvent {
    public enum EventType {
        DOWNLOAD_ADDED,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_PAUSED,
        DOWNLOAD_COMPLETED,
        DOWNLOAD_DELETED,
        DOWNLOAD_ERROR,
        DOWNLOAD_CONNECTIONLOST
    }

    private EventType type;
    private ReportStructure report;

    public DownloaderProgressEvent(EventType type, ReportStructure report) {
        this.type=type;
        this.report=report;
    }

    public EventType getType() {
        return type;
    }

    public ReportStructure getReport() {
        return report;
    }

    /**
     * Includes the report through its own toString.
     */
    @Override
    public String toString() {
        return "DownloaderProgressEvent{" +
                "type=" + type +
                ", report=" + report +
                '}';
    }
}
