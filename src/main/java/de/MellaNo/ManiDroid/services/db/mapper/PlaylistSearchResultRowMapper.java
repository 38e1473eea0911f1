/*
 * Builds a PlaylistSearchResult from one raw ORMLite row by switching on each column name and
 * casting its value to the field's type. No type conversion happens, so values must arrive as the
 * exact boxed type each cast expects. Unknown column names are ignored, and unmatched fields keep
 * their Java defaults. The int and boolean casts unbox, so a null in any of those columns throws
 * NullPointerException.
 */
package de.MellaNo.ManiDroid.services.db.mapper;

import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;

import java.sql.SQLException;

public class PlaylistSearchResultRowMapper implements RawRowObjectMapper<PlaylistSearchResult> {
    @SuppressWarnings("SwitchReplaceableByEnum")
    @Override
    public PlaylistSearchResult mapRow(String[] columnNames, DataType[] dataTypes, Object[] resultColumns) throws SQLException {
        PlaylistSearchResult result = new PlaylistSearchResult();
        // Names and values are read in step by position i; dataTypes is not consulted.
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            switch (columnName) {
                case "playlist_id":
                    result.playlist_id = (int) resultColumns[i];
                    break;
                case "position":
                    result.position = (int) resultColumns[i];
                    break;
                case "track_id":
                    result.track_id = (int) resultColumns[i];
                    break;
                case "nid":
                    result.nid = (int) resultColumns[i];
                    break;
                case "tracktitle":
                    result.tracktitle = (String) resultColumns[i];
                    break;
                case "trackartist":
                    result.trackartist = (String) resultColumns[i];
                    break;
                case "filenameWithPath":
                    result.filenameWithPath = (String) resultColumns[i];
                    break;
                case "origFilename":
                    result.origFilename = (String) resultColumns[i];
                    break;
                case "fileSizeInBytes":
                    result.fileSizeInBytes = (int) resultColumns[i];
                    break;
                case "my_vote":
                    // The int cast runs before the comparison, so a null vote throws, while 0
                    // becomes null meaning no vote; for example 3 stays 3.
                    result.myVote = ((int) resultColumns[i]) == 0 ? null : (Integer) resultColumns[i];
                    break;
                case "avg_vote":
                    result.avgVote = (Double) resultColumns[i];
                    break;
                case "vote_count":
                    result.voteCount = (int)resultColumns[i];
                    break;
                case "vote_sum":
                    result.voteSum = (int) resultColumns[i];
                    break;
                case "title":
                    result.title = (String) resultColumns[i];
                    break;
                case "comment_count":
                    result.commentCount = (int) resultColumns[i];
                    break;
                case "genres":
                    result.genres = (String)resultColumns[i];
                    break;
                case "dj_name":
                    result.djName = (String) resultColumns[i];
                    break;
                case "dj_id":
                    // Cast to Integer rather than int so a null dj id is kept as null.
                    result.djId = (Integer) resultColumns[i];
                    break;
                case "duration":
                    result.duration = (int) resultColumns[i];
                    break;
                case "bookmarked":
                    result.bookmarked = (boolean) resultColumns[i];
                    break;
                case "myPlaycounter":
                    result.myPlaycounter = (int)resultColumns[i];
                    break;
                case "allPlaycounter":
                    result.allPlaycounter = (int)resultColumns[i];
                    break;
                case "lastFmImage":
                    // Any non-string value, including null, becomes null rather than failing the
                    // cast.
                    result.lastFmDjImageUrl = (resultColumns[i] instanceof String) ? (String)resultColumns[i] : null;
            }
        }

        return result;
    }
}
