package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One user's vote on a set, as listed by the server. A user has at most one vote per set.
 */
@DatabaseTable(tableName = "manitoba_vote")
public class ManitobaVote implements Serializable, TableWithSinglePrimaryKey<String> {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SET = "set";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VOTE = "vote";
    public static final String COLUMN_VOTE_TIME = "vote_time";

    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String id;

    @DatabaseField(columnName = COLUMN_SET, foreign = true)
    private ManitobaSet set;

    @DatabaseField(columnName = COLUMN_UID)
    private int uid;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_VOTE)
    private int vote;

    @DatabaseField(columnName = COLUMN_VOTE_TIME)
    private Date timestamp;

    ManitobaVote() {
        // for ORMLite
    }

    public ManitobaVote(ManitobaSet set, int uid) {
        this.set = set;
        this.uid = uid;
        // Key format is "uid#nid", e.g. user 12 on set 100 gives "12#100", so createOrUpdate
        // replaces a user's earlier vote on the same set.
        this.id = uid + "#" + set.getNid();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
