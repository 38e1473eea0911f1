package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.mellano.ebox.presentation.bindings.EBoxComment;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment posted on a set, keyed by the server's comment id (cid).
 */
@DatabaseTable(tableName = "manitoba_comment")
public class ManitobaComment implements Serializable, TableWithSinglePrimaryKey<Integer>, EBoxComment {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SET = "set";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SUBJECT = "subject";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_POSTING_TIME = "posting_time";

    @DatabaseField(columnName = COLUMN_ID, id = true)
    private int cid;

    /**
     * foreignAutoRefresh loads the set with the comment, so its title can be shown.
     */
    @DatabaseField(columnName = COLUMN_SET, foreign = true, foreignAutoRefresh = true)
    private ManitobaSet set;

    @DatabaseField(columnName = COLUMN_UID)
    private int uid;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    @DatabaseField(columnName = COLUMN_SUBJECT)
    private String subject;

    @DatabaseField(columnName = COLUMN_COMMENT)
    private String comment;

    @DatabaseField(columnName = COLUMN_POSTING_TIME)
    private Date timestamp;

    ManitobaComment() {
        // for ORMLite
    }

    /**
     * The server sends the cid as a Long; the table keeps it as an int, as DaoPool's Integer id
     * type expects.
     */
    public ManitobaComment(Long cid, ManitobaSet set) {
        this.cid = cid.intValue();
        this.set = set;
    }

    @Override
    public Integer getId() {
        return cid;
    }

    @Override
    public ManitobaSet getSet() {
        return set;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
