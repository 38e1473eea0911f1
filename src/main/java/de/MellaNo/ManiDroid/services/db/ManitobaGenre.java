package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.zaltevio.mischungxl.rest.client.model.MischungxlTaxonomy;

import java.io.Serializable;

/**
 * Local copy of a genre term. The primary key is the server's term id (tid), not generated.
 */
@DatabaseTable(tableName = "manitoba_genre")
public class ManitobaGenre implements Serializable, TableWithSinglePrimaryKey<Integer>, SelectableEntity {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";

    @DatabaseField(columnName = COLUMN_ID, id = true)
    private int tid;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    protected ManitobaGenre() {
        // for ORMLite
    }

    public ManitobaGenre(MischungxlTaxonomy genre) {
        tid = genre.getTid();
        name = genre.getName();
    }

    @Override
    public Integer getId() {
        return tid;
    }

    public int getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Identity is the tid alone, so a genre loaded twice counts as one in selections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManitobaGenre)) return false;
        return tid == ((ManitobaGenre) o).tid;
    }

    @Override
    public int hashCode() {
        return tid;
    }
}
