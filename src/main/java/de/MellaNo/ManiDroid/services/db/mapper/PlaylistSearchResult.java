/*
 * Holds one playlist entry row as filled by PlaylistSearchResultRowMapper, combining the entry's
 * position, its track file details and the owning set's data. getId reports playlist_id.
 */
package de.MellaNo.ManiDroid.services.db.mapper;

import de.MellaNo.ManiDroid.services.db.TableWithSinglePrimaryKey;

public class PlaylistSearchResult implements TableWithSinglePrimaryKey {
    public int playlist_id;
    public int position;
    public int track_id;
    public int nid;
    public String tracktitle;
    public String trackartist;
    public String filenameWithPath;
    public String origFilename;
    /**
     * Stored as int, so a size beyond Integer.MAX_VALUE bytes cannot be held here.
     */
    public int fileSizeInBytes;
    /**
     * Null when the row's my_vote was 0, meaning no vote.
     */
    public Integer myVote;
    public Double avgVote;
    public int voteCount;
    public int voteSum;
    public String title;
    public int commentCount;
    public String genres;
    public String djName;
    public Integer djId;
    public int duration;
    public int allPlaycounter;
    public int myPlaycounter;
    public boolean bookmarked;
    /**
     * Null whenever the lastFmImage column held anything but a string.
     */
    public String lastFmDjImageUrl;

    @Override
    public Integer getId() {
        return playlist_id;
    }
}
