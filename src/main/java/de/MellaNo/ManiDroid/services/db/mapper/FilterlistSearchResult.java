/*
 * Holds one row of a filter list query as filled by FilterlistSearchResultRowMapper, with getId
 * reporting nid as the single primary key.
 */
package de.MellaNo.ManiDroid.services.db.mapper;

import de.MellaNo.ManiDroid.services.db.TableWithSinglePrimaryKey;

import java.util.Date;

public class FilterlistSearchResult implements TableWithSinglePrimaryKey {
    public int nid;
    public Date created;
    public Date setcreated;
    public Date firstGoodVote;
    public Date lastheard;
    public int duration;
    /**
     * Null when the row's my_vote was 0; the mapper treats 0 as no vote.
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
    public boolean tracksOffline;
    public int trackCount;
    public int allPlaycounter;
    public int myPlaycounter;
    public boolean bookmarked;
    public boolean itemIsFresh;
    /**
     * Null whenever the lastFmImage column held anything but a string.
     */
    public String lastFmDjImageUrl;
    /**
     * Stays null when the score column is null or absent.
     */
    public Integer score;

    @Override
    public Integer getId() {
        return nid;
    }
}
