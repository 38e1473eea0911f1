/*
 * One entry of a stored playlist in playlist_item, tying a playlist to a track at a position with
 * its own play counter. The track is loaded with a deeper auto-refresh than the playlist so that
 * its set data is there as well. Items are equal when their generated ids match.
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;

import java.io.Serializable;

@DatabaseTable(tableName = "playlist_item")
public class PlaylistItem4Playlist implements Serializable, PlaylistItem {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PLAYLIST = "playlist_id";
    public static final String COLUMN_TRACK = "track_id";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_PLAYCOUNTER = "play_counter";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;
    /**
     * Refreshing the playlist one level deep is enough, since Playlist has no foreign fields.
     */
    @DatabaseField(columnName = COLUMN_PLAYLIST, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Playlist playlist;
    /**
     * Level 3 lets the auto-refresh go on from the track into its set and from there into the
     * set's DJ, so the set's download directory and data are usable without extra queries.
     */
    @DatabaseField(columnName = COLUMN_TRACK, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private ManitobaTrack track;
    @DatabaseField(columnName = COLUMN_POSITION)
    private int position;
    @DatabaseField(columnName = COLUMN_PLAYCOUNTER)
    private int playCounter;

    PlaylistItem4Playlist() {
    }

    /**
     * A new entry starts with a play counter of 0; the id stays 0 until ORMLite inserts the row.
     */
    public PlaylistItem4Playlist(Playlist _playlist, ManitobaTrack _track, int _position) {
        this.playlist = _playlist;
        this.track = _track;
        this.position = _position;
        this.playCounter = 0;
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Reads the id from the loaded track, so the track must not be null.
     */
    @Override
    public int getTrackId() {
        return track.getTrackId();
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Always 0, as this entry type has a single level of position.
     */
    @Override
    public int getSubPosition() {
        return 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public ManitobaTrack getTrack() {
        return track;
    }

    public int getPlayCounter() {
        return playCounter;
    }

    public void setPlayCounter(int playCounter) {
        this.playCounter = playCounter;
    }


    /**
     * Compares generated ids only; entries not yet inserted all have id 0 and therefore count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlaylistItem4Playlist)) {
            return false;
        }

        PlaylistItem4Playlist that = (PlaylistItem4Playlist) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
