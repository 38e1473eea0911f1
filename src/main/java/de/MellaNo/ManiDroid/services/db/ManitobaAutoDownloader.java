/*
 * Stores one auto-download entry per filter. The primary key is the linked ManitobaFilter's own
 * id, copied from it, and the filter itself is kept as a foreign reference next to a sync
 * timestamp that callers move through the setter.
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "manitoba_autodownloader")
public class ManitobaAutoDownloader implements Serializable, TableWithSinglePrimaryKey<Integer> {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILTER = "filterId";

    /**
     * Holds the same value as the filter's id, so the table can have at most one entry per filter.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private int filterId;

    @DatabaseField(columnName = COLUMN_FILTER, foreign = true)
    private ManitobaFilter manitobaFilter;

    private static final String COLUMN_SYNC_TIMESTAMP = "syncTimestamp";

    @DatabaseField(columnName = COLUMN_SYNC_TIMESTAMP)
    private Date syncTimestamp;

    ManitobaAutoDownloader() {
        //Für ORM-Lite
    }

    /**
     * Needs a filter that already has its generated id, because the id is copied here once;
     * syncTimestamp starts at construction time.
     */
    public ManitobaAutoDownloader(ManitobaFilter manitobaFilter) {
        this.filterId = manitobaFilter.getFilterId();
        this.manitobaFilter = manitobaFilter;
        this.syncTimestamp = new Date();
    }

    @Override
    public Integer getId() {
        return filterId;
    }

    public ManitobaFilter getManitobaFilter() {
        return manitobaFilter;
    }

    public Date getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(Date syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }
}
