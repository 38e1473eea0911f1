/*
 * Link row between a set and a genre in manitoba_set_in_genre. The key is genre tid and set nid
 * joined by "#", and a unique combination on both columns allows each pair only once. ManitobaSet
 * reaches its genres through the field "set".
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "manitoba_set_in_genre")
public class ManitobaSet2Genre implements Serializable, TableWithSinglePrimaryKey<String> {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_GENRE = "manitoba_genre";
    public static final String COLUMN_SET = "manitoba_set";


    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String id;

    /**
     * The field name "set" is what ManitobaSet.genres names as its foreignFieldName; renaming it
     * breaks that collection.
     */
    @DatabaseField(columnName = COLUMN_SET, foreign = true, uniqueCombo = true)
    private ManitobaSet set;

    /**
     * Auto-refreshed so that getManitobaGenre returns a genre with its name filled in, which
     * ManitobaSet.createGenresString reads.
     */
    @DatabaseField(columnName = COLUMN_GENRE, foreign = true, foreignAutoRefresh = true, uniqueCombo = true)
    private ManitobaGenre genre;


    ManitobaSet2Genre() {
    }

    public ManitobaSet2Genre(ManitobaSet _set, ManitobaGenre _genre) {
        this.set = _set;
        this.genre = _genre;
        // Genre tid 7 with set 1234 gives the key "7#1234".
        this.id = _genre.getTid() + "#" + _set.getNid();
    }


    @Override
    public String getId() {
        return id;
    }

    public ManitobaGenre getManitobaGenre() {
        return genre;
    }
}
