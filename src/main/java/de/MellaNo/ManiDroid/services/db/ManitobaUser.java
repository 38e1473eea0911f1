package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A set uploader, keyed by the server's user id. Filters store these ids in their user list.
 */
@DatabaseTable(tableName = "manitoba_user")
public class ManitobaUser implements Serializable, TableWithSinglePrimaryKey<Integer>, SelectableEntity {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";

    @DatabaseField(columnName = COLUMN_ID, id = true)
    private int userId;

    @DatabaseField(columnName = COLUMN_NAME)
    private String name;

    protected ManitobaUser() {
        // for ORMLite
    }

    public ManitobaUser(Integer uid, String name) {
        this.userId = uid;
        this.name = name;
    }

    @Override
    public Integer getId() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Identity is the user id alone; the name is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ManitobaUser)) return false;
        return userId == ((ManitobaUser) o).userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
