/*
 * Link row that puts a set into a filter's result, stored in manitoba_set_in_filter. The string
 * key joins the filter id, the filter's active cycle and the set id, so the same set gets a
 * separate row in each cycle of a filter. Optional add and delete dates bound the span in which
 * the link counts as visible.
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "manitoba_set_in_filter")
public class ManitobaSet2Filter implements Serializable, TableWithSinglePrimaryKey<String> {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FILTER = "manitoba_filter";
    public static final String COLUMN_SET = "manitoba_set";
    public static final String COLUMN_DEL_DATE = "del_date";
    public static final String COLUMN_ADD_DATE = "add_date";


    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String id;
    @DatabaseField(columnName = COLUMN_SET, foreign = true)
    private ManitobaSet manitobaSet;
    @DatabaseField(columnName = COLUMN_FILTER, foreign = true)
    private ManitobaFilter manitobaFilter;
    @DatabaseField(columnName = COLUMN_DEL_DATE)
    private Date delDate;
    @DatabaseField(columnName = COLUMN_ADD_DATE)
    private Date addDate;


    /**
     * Builds the key as filterId@activeCycle#nid; filter 3 in cycle 2 with set 1234 gives
     * "3@2#1234". The constructor uses it, and other code can rebuild the key to look up a link
     * without loading it.
     */
    public static String buildPrimaryKey(ManitobaFilter _manitobaFilter, int _nid) {
        return _manitobaFilter.getFilterId() + "@" + _manitobaFilter.getActiveCycle() + "#" + _nid;
    }


    /**
     * Package-private no-argument constructor for ORMLite.
     */
    ManitobaSet2Filter() {
    }

    public ManitobaSet2Filter(ManitobaSet _manitobaSet, ManitobaFilter _manitobaFilter) {
        this.manitobaSet = _manitobaSet;
        this.manitobaFilter = _manitobaFilter;
        this.id = buildPrimaryKey(_manitobaFilter, _manitobaSet.getNid());
    }


    /**
     * A null date leaves that side open. Both comparisons are strict: a timestamp equal to addDate
     * or to delDate counts as not visible.
     */
    public boolean isVisibleOnTime(Date timestamp) {
        return ((addDate == null) || (addDate.before(timestamp))) && ((delDate == null) || (delDate.after(timestamp)));
    }


    @Override
    public String getId() {
        return id;
    }

    public Date getDelDate() {
        return delDate;
    }

    public void setDelDate(Date delDate) {
        this.delDate = delDate;
    }

    public Date getAddDate() {
        return addDate;
    }

    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public ManitobaSet getManitobaSet() {
        return manitobaSet;
    }

    public ManitobaFilter getManitobaFilter() {
        return manitobaFilter;
    }
}
