/*
 * One audio file of a set in manitoba_track, with its metadata and where it sits on disk. A file
 * is looked for first at the stored full path and then at the original file name inside the set's
 * download directory. syncFileState writes the result of that search back into the path and size
 * fields, and ManitobaSet sums those sizes and checks every track's availability.
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.MellaNo.ManiDroid.presentation.views.ViewTools;

import java.io.File;
import java.io.Serializable;

@DatabaseTable(tableName = "manitoba_track")
public class ManitobaTrack implements Serializable, TableWithSinglePrimaryKey<Integer>, SelectableEntity {
    public static final String COLUMN_TRACK_ID = "_id";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_ORIGFILENAME_ID = "origFilename";
    public static final String COLUMN_FILENAME_ID = "filenameWithPath";
    public static final String COLUMN_MANITOBA_SET = "manitobaSet_id";
    public static final String COLUMN_DOWNLOAD_ID = "download_id";
    public static final String COLUMN_PLAYCOUNTER = "playCounter";

    /**
     * Assigned by the database on insert; it is 0 until the row has been created.
     */
    @DatabaseField(columnName = COLUMN_TRACK_ID, generatedId = true)
    private int trackId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String artist;
    @DatabaseField(columnName = COLUMN_DURATION)
    private int duration;
    @DatabaseField(columnName = COLUMN_ORIGFILENAME_ID)
    private String origFilename;
    /**
     * Full path of the file as last found on disk; null or empty means none is stored.
     */
    @DatabaseField(columnName = COLUMN_FILENAME_ID)
    private String filenameWithPath;
    /**
     * Holds the real length after a file is found, otherwise the size passed to syncFileState.
     */
    @DatabaseField
    private int fileSizeInBytes;
    /**
     * Auto-refreshed so that getPossiblyFile can ask the set for its download directory.
     */
    @DatabaseField(columnName = COLUMN_MANITOBA_SET, foreign = true, foreignAutoRefresh = true)
    private ManitobaSet manitobaSet;
    @DatabaseField(columnName = COLUMN_DOWNLOAD_ID)
    private Long downloadID;
    @DatabaseField(columnName = COLUMN_PLAYCOUNTER)
    private int playCounter;

    /**
     * True if the file exists at the stored path, or failing that at the fallback path in the
     * set's download directory.
     */
    public boolean checkIfTrackIsOfflineAvailable() {
        File file4SavedName = getFile4SavedName();
        if (file4SavedName == null) {
            return getPossiblyFile().exists();
        } else {
            return file4SavedName.exists() || getPossiblyFile().exists();
        }
    }

    /**
     * Prefers the stored path only when that file exists; otherwise returns the fallback path,
     * which may not exist either, so callers still check exists().
     */
    public File getFile() {
        File result;

        result = getFile4SavedName();
        if ((result == null) || (!result.exists())) {
            result = getPossiblyFile();
        }

        return result;
    }

    /**
     * Uses origFilename as it is, not the sanitized form.
     */
    public File getPossiblyFile() {
        return new File(manitobaSet.getDownloadDirectory(), origFilename);
    }

    public File getFile4SavedName() {
        File result = null;

        if ((filenameWithPath != null) && (!filenameWithPath.isEmpty())) {
            result = new File(filenameWithPath);
        }

        return result;
    }

    /**
     * Call after a download or deletion: if a file is found, its path and real length are stored,
     * otherwise the path is cleared and the given size is kept as the expected size.
     */
    public void syncFileState(int fileSize) {
        File file;

        file = getFile();
        if (file.exists()) {
            filenameWithPath = file.toString();
            fileSizeInBytes = (int) file.length();
        } else {
            filenameWithPath = null;
            fileSizeInBytes = fileSize;
        }
    }


    ManitobaTrack() {
    }

    @Override
    public Integer getId() {
        return trackId;
    }

    public ManitobaTrack(ManitobaSet _set) {
        this.manitobaSet = _set;
    }

    public int getTrackId() {
        return trackId;
    }

    public ManitobaSet getManitobaSet() {
        return manitobaSet;
    }

    public void setManitobaSet(ManitobaSet manitobaSet) {
        this.manitobaSet = manitobaSet;
    }

    public void setFilenameWithPath(String filenameWithPath) {
        this.filenameWithPath = filenameWithPath;
    }

    public String getOrigFilename() {
        return origFilename;
    }

    /**
     * Strips the characters \ / : * ? " < > |, so "a:b?.mp3" becomes "ab.mp3"; null stays null.
     */
    public String getSanitizedOrigFilename() {
        return (origFilename == null) ? null : origFilename.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    public void setOrigFilename(String origFilename) {
        this.origFilename = origFilename;
    }

    public Long getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(Long downloadID) {
        this.downloadID = downloadID;
    }

    public int getFileSizeInBytes() {
        return fileSizeInBytes;
    }

    public void setFileSizeInBytes(int fileSizeInBytes) {
        this.fileSizeInBytes = fileSizeInBytes;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * duration is held in seconds; 240 gives 240000 ms.
     */
    public int getDurationInMillis() {
        return this.duration * 1000;
    }

    public int getPlayCounter() {
        return playCounter;
    }

    public void setPlayCounter(int playCounter) {
        this.playCounter = playCounter;
    }


    /**
     * Formats as "artist - title (duration)", with the duration text built by ViewTools from the
     * seconds value.
     */
    @Override
    public String getDisplayName() {
        return String.format("%s - %s (%s)", artist, title, ViewTools.buildDurationText(duration, 0));
    }

}
