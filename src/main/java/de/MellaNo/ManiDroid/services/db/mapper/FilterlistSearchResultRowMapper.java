/*
 * Builds a FilterlistSearchResult from one raw ORMLite row by matching each column name against
 * fixed labels and casting that column's value straight to the field's type. No conversion is
 * done, so each value must already arrive as the expected Integer, Date, Double, Boolean or
 * String, or the cast throws ClassCastException. Columns with unknown names are skipped, and
 * fields with no matching column keep their Java defaults (0, false, null). A query may therefore
 * select any subset of these columns.
 */
package de.MellaNo.ManiDroid.services.db.mapper;

import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;

import java.sql.SQLException;
import java.util.Date;

public class FilterlistSearchResultRowMapper implements RawRowObjectMapper<FilterlistSearchResult> {
    @SuppressWarnings("SwitchReplaceableByEnum")
    @Override
    public FilterlistSearchResult mapRow(String[] columnNames, DataType[] dataTypes, Object[] resultColumns) throws SQLException {
        FilterlistSearchResult result = new FilterlistSearchResult();
        // columnNames and resultColumns are parallel arrays, so index i pairs each name with its
        // value.
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            switch (columnName) {
                case "nid" :
                    // Casting to int unboxes, so a null here or in any other primitive field
                    // (duration, counts, flags) throws NullPointerException.
                    result.nid = (int) resultColumns[i];
                    break;
                case "created" :
                    result.created = (Date) resultColumns[i];
                    break;
                case "setcreated" :
                    result.setcreated = (Date) resultColumns[i];
                    break;
                case "first_good_vote" :
                    result.firstGoodVote = (Date) resultColumns[i];
                    break;
                case "lastheard" :
                    result.lastheard = (Date) resultColumns[i];
                    break;
                case "duration" :
                    result.duration = (Integer) resultColumns[i];
                    break;
                case "my_vote" :
                    // 0 means the user has not voted and becomes null; for example 4 stays 4. The
                    // comparison unboxes first, so a null value throws.
                    result.myVote = ((Integer) resultColumns[i]) == 0 ? null : (Integer) resultColumns[i];
                    break;
                case "avg_vote" :
                    result.avgVote = (Double) resultColumns[i];
                    break;
                case "vote_count" :
                    result.voteCount = (Integer) resultColumns[i];
                    break;
                case "vote_sum" :
                    result.voteSum = (Integer) resultColumns[i];
                    break;
                case "title" :
                    result.title = (String) resultColumns[i];
                    break;
                case "comment_count" :
                    result.commentCount = (Integer) resultColumns[i];
                    break;
                case "genres" :
                    result.genres = (String) resultColumns[i];
                    break;
                case "dj_name" :
                    result.djName = (String) resultColumns[i];
                    break;
                case "dj_id" :
                    result.djId = (Integer) resultColumns[i];
                    break;
                case "tracks_offline" :
                    // The boolean cast needs the value to arrive as a Boolean; an integer 0 or 1
                    // would fail.
                    result.tracksOffline = (boolean) resultColumns[i];
                    break;
                case "bookmarked" :
                    result.bookmarked = (boolean) resultColumns[i];
                    break;
                case "freshness":
                    result.itemIsFresh = (boolean) resultColumns[i];
                    break;
                case "lastFmImage":
                    // The instanceof test turns null or any non-string value into null instead of
                    // failing the cast.
                    result.lastFmDjImageUrl = (resultColumns[i] instanceof String) ? (String)resultColumns[i] : null;
                    break;
                case "track_count":
                    result.trackCount = (int)resultColumns[i];
                    break;
                case "myPlaycounter":
                    result.myPlaycounter = (int)resultColumns[i];
                    break;
                case "allPlaycounter":
                    result.allPlaycounter = (int)resultColumns[i];
                    break;
                case "score":
                    // An Integer cast, unlike the int casts above, lets a null score pass through
                    // as null.
                    result.score = (Integer) resultColumns[i];
            }
        }

        return result;
    }
}
