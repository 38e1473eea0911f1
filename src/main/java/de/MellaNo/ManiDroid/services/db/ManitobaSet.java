/*
 * Maps one DJ set to the manitoba_set table through ORMLite, with its scalar columns, its DJ and
 * four child collections (tracks, genre links, votes, comments) loaded by the ORM. Beyond plain
 * accessors it derives values from the tracks: whether all of them are on disk, how many bytes
 * they need, and a comma-joined genre list. The download directory comes from the DownloaderLookup
 * singleton, and ManitobaTrack builds its fallback file path from it. Identity rests only on nid,
 * so equals and hashCode agree for copies of the same row.
 */
package de.MellaNo.ManiDroid.services.db;

import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import de.MellaNo.ManiDroid.services.helper.DownloaderLookup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "manitoba_set")
public class ManitobaSet implements Serializable, TableWithSinglePrimaryKey<Integer> {
    /**
     * Column names are public so that queries elsewhere can refer to them; each constant must
     * match the columnName used on its field below.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CREATED = "created";
    public static final String COLUMN_SETCREATED = "setcreated";
    public static final String COLUMN_LASTHEARED = "metastatus";
    public static final String COLUMN_BOOKMARKED = "bookmarked";
    public static final String COLUMN_TRACKS_OFFLINE = "tracks_offline";
    public static final String COLUMN_SET_SCORE = "score";
    public static final String COLUMN_FIRSTGOODVOTE = "first_good_vote";
    public static final String COLUMN_DJ = "dj";
    public static final String COLUMN_MY_VOTE = "my_vote";
    public static final String COLUMN_MY_PLAYCOUNTER = "myPlaycounter";
    public static final String COLUMN_ALL_PLAYCOUNTER = "allPlaycounter";
    public static final String COLUMN_STATUS = "status";


    /**
     * The primary key is the set's own node id, given from outside rather than generated by the
     * database.
     */
    @DatabaseField(columnName = COLUMN_ID, unique = true, id = true)
    private int nid;
    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;
    @DatabaseField(columnName = COLUMN_CREATED)
    private Date created;
    @DatabaseField(columnName = COLUMN_SETCREATED)
    private Date setCreated;
    @DatabaseField(columnName = COLUMN_LASTHEARED)
    private Date lastheard;
    @DatabaseField(columnName = COLUMN_FIRSTGOODVOTE)
    private Date firstGoodVote;
    /**
     * foreignAutoRefresh makes ORMLite load the whole DJ row when a set is read, not just its id.
     */
    @DatabaseField(columnName = COLUMN_DJ, foreign = true, foreignAutoRefresh = true)
    private ManitobaDJ dj;
    @DatabaseField
    private int duration;
    @DatabaseField(columnName = COLUMN_STATUS)
    private Integer status;
    @DatabaseField(columnName = "track_count")
    private int trackCount;
    @DatabaseField(columnName = COLUMN_SET_SCORE)
    private Integer score;
    @DatabaseField(columnName = "vote_count")
    private int voteCount;
    @DatabaseField(columnName = "avg_vote")
    private Double avgVotes;
    @DatabaseField(columnName = COLUMN_MY_VOTE)
    private Integer myVote;
    @DatabaseField(columnName = "vote_sum")
    private int voteSum;
    @DatabaseField(columnName = "bookmarked")
    private boolean bookmarked;

    @DatabaseField(columnName = "tracks_offline")
    private boolean tracksOfflineAvailable;

    @DatabaseField(columnName = COLUMN_MY_PLAYCOUNTER)
    private int myPlayCounter;

    @DatabaseField(columnName = COLUMN_ALL_PLAYCOUNTER)
    private int allPlayCounter;

    /**
     * Eager, so tracks are read together with the set and come sorted by original file name, which
     * the offline check and byte sum below walk in that order.
     */
    @ForeignCollectionField(orderAscending = true, orderColumnName = ManitobaTrack.COLUMN_ORIGFILENAME_ID, eager = true)
    private ForeignCollection<ManitobaTrack> tracks;

    /**
     * foreignFieldName must name the field "set" in ManitobaSet2Genre, which holds the
     * back-reference to this set.
     */
    @ForeignCollectionField(foreignFieldName = "set")
    private ForeignCollection<ManitobaSet2Genre> genres;

    /**
     * Newest votes first, ordered by vote_time descending.
     */
    @ForeignCollectionField(orderAscending = false, orderColumnName = "vote_time")
    private ForeignCollection<ManitobaVote> votes;

    /**
     * Newest comments first, ordered by posting_time descending.
     */
    @ForeignCollectionField(orderColumnName = "posting_time", orderAscending = false)
    private ForeignCollection<ManitobaComment> comments;


    /**
     * Returns a three-state answer: null when the set has no tracks, otherwise true only if every
     * track is found on disk. The loop visits every track with &=, so one missing file leaves the
     * result false; two found tracks and one missing give true & true & false = false.
     */
    public Boolean checkIfSetIsOfflineAvailable() {
        Boolean result = null;

        if ((tracks != null) && (!tracks.isEmpty())) {
            result = true;
            for (ManitobaTrack singleTrack : tracks) {
                result &= singleTrack.checkIfTrackIsOfflineAvailable();
            }
        }
        return result;
    }


    /**
     * Resolved on each call by the DownloaderLookup singleton rather than stored in the row.
     */
    public File getDownloadDirectory() {
        return DownloaderLookup.getInstance().getDownloadDirectoryForSet(this);
    }


    /**
     * Joins the names of the linked genres with commas and no spaces, e.g. "House" and "Techno"
     * give "House,Techno"; returns null when no genre is linked.
     */
    public String createGenresString() {
        String genreString = null;
        List<String> helper;

        if (!genres.isEmpty()) {
            helper = new ArrayList<String>(genres.size());
            for (ManitobaSet2Genre set2genre : genres) {
                helper.add(set2genre.getManitobaGenre().getName());
            }
            genreString = TextUtils.join(",", helper);
        }
        return genreString;
    }


    /**
     * Sums the stored per-track sizes, which ManitobaTrack.syncFileState keeps up to date, in a
     * long so that many int-sized files can be added without int overflow; no tracks give 0.
     */
    public long calcNeededBytesForTracks() {
        long result = 0;

        for (ManitobaTrack singleTrack : tracks) {
            result += singleTrack.getFileSizeInBytes();
        }
        return result;
    }


    /**
     * No-argument constructor for ORMLite, which creates instances this way before filling the
     * fields from a row.
     */
    protected ManitobaSet() {
    }

    /**
     * Boxes nid as the key required by TableWithSinglePrimaryKey.
     */
    @Override
    public Integer getId() {
        return nid;
    }

    public ManitobaSet(int _nid) {
        this.nid = _nid;
    }


    // Properties
    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getSetCreated() {
        return setCreated;
    }

    public void setSetCreated(Date setCreated) {
        this.setCreated = setCreated;
    }

    public Date getLastheard() {
        return lastheard;
    }

    public void setLastheard(Date lastheard) {
        this.lastheard = lastheard;
    }

    public Date getFirstGoodVote() {
        return firstGoodVote;
    }

    public void setFirstGoodVote(Date firstGoodVote) {
        this.firstGoodVote = firstGoodVote;
    }

    public ManitobaDJ getDj() {
        return dj;
    }

    public void setDj(ManitobaDJ dj) {
        this.dj = dj;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public Double getAvgVotes() {
        return avgVotes;
    }

    public void setAvgVotes(Double avgVotes) {
        this.avgVotes = avgVotes;
    }

    public Integer getMyVote() {
        return myVote;
    }

    public void setMyVote(Integer myVote) {
        this.myVote = myVote;
    }

    public int getVoteSum() {
        return voteSum;
    }

    public void setVoteSum(int voteSum) {
        this.voteSum = voteSum;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }


    public ForeignCollection<ManitobaTrack> getTracks() {
        return tracks;
    }

    public void setTracks(ForeignCollection<ManitobaTrack> tracks) {
        this.tracks = tracks;
    }

    public ForeignCollection<ManitobaSet2Genre> getGenres() {
        return genres;
    }

    public ForeignCollection<ManitobaVote> getVotes() {
        return votes;
    }

    public ForeignCollection<ManitobaComment> getComments() {
        return comments;
    }

    public boolean isTracksOfflineAvailable() {
        return tracksOfflineAvailable;
    }

    public void setTracksOfflineAvailable(boolean tracksOfflineAvailable) {
        this.tracksOfflineAvailable = tracksOfflineAvailable;
    }

    public int getMyPlayCounter() {
        return myPlayCounter;
    }

    public void setMyPlayCounter(int myPlayCounter) {
        this.myPlayCounter = myPlayCounter;
    }

    public int getAllPlayCounter() {
        return allPlayCounter;
    }

    public void setAllPlayCounter(int allPlayCounter) {
        this.allPlayCounter = allPlayCounter;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }


    /**
     * Two sets are equal when their nid matches, whatever their other fields hold, so a freshly
     * loaded copy equals one already in a collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManitobaSet)) {
            return false;
        }

        ManitobaSet that = (ManitobaSet) o;

        return nid == that.nid;
    }

    /**
     * Uses nid directly, consistent with equals: set 1234 hashes to 1234.
     */
    @Override
    public int hashCode() {
        return nid;
    }

}
