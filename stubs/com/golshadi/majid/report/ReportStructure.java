// Stand-in for the unavailable com.golshadi.majid download manager, written from the app's calls (DownloaderEventManager, DownloaderServiceImpl, the download list).
package com.golshadi.majid.report;

/**
 * Snapshot of one download task's status. Two reports are equal when they are about the same task id.
 * States: 0 waiting, 1 ready (connecting), 2 downloading, 3 paused, 4 data complete / rebuilding the
 * file, 5 finished, 6 error (DownloadManagerPro's constants).
 */
public class ReportStructure {
    private final int id;
    private final String name;
    private final int state;
    private final long fileSize;
    private final long totalSize;
    private final String saveAddress;

    public ReportStructure(int id, String name, int state, long fileSize, long totalSize, String saveAddress) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.fileSize = fileSize;
        this.totalSize = totalSize;
        this.saveAddress = saveAddress;
    }

    public int getId() { return id; }

    /** The task name: the file name without extension. */
    public String getName() { return name; }

    public int getState() { return state; }

    /** Size of the whole file as the server announced it; 0 while unknown. */
    public long getFileSize() { return fileSize; }

    /** Bytes downloaded so far; the file's size once finished. */
    public long getTotalSize() { return totalSize; }

    /** 0..100: downloaded bytes against the file size (0 while the size is unknown, 100 once finished). */
    public double getPercent() {
        if (state == 5) return 100;
        return fileSize > 0 ? Math.min(100.0, totalSize * 100.0 / fileSize) : 0;
    }

    /** Path of the downloaded file: folder/name plus the extension found at the first connection. */
    public String getSaveAddress() { return saveAddress; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReportStructure && ((ReportStructure) o).id == id;
    }

    @Override
    public int hashCode() { return id; }

    @Override
    public String toString() {
        return "ReportStructure{id=" + id + ", name=" + name + ", state=" + state + ", " + totalSize + "/" + fileSize + " bytes, " + saveAddress + "}";
    }
}
