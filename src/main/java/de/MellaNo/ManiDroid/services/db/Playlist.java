/*
 * A named playlist in the playlist table, with a generated id and a name that must be unique and
 * non-null. Its unique ID prefixes the id with the class's simple name, and equalTo compares only
 * those strings.
 */
package de.MellaNo.ManiDroid.services.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "playlist")
public class Playlist implements Serializable, TableWithSinglePrimaryKey<Integer>, SelectableEntity, PlaylistDiscriminator {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PLAYLISTNAME = "playlist_name";
    public static final String DEFAULT_PLAYLIST_NAME = "Standard Playlist";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int id;
    /**
     * Unique and not null, so inserting a second playlist with the same name fails at the
     * database.
     */
    @DatabaseField(columnName = COLUMN_PLAYLISTNAME, unique = true, canBeNull = false)
    private String playlistName;


    Playlist() {
    }

    public Playlist(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public String getDisplayName() {
        return playlistName;
    }

    /**
     * Class simple name plus id, e.g. "Playlist_5"; before insert the id is 0 and the result is
     * "Playlist_0".
     */
    @Override
    public String getUniqueID() {
        return this.getClass().getSimpleName() + "_" + id;
    }

    /**
     * Equal when the unique IDs match, so a discriminator of another class with the same numeric
     * id does not match because its prefix differs.
     */
    @Override
    public boolean equalTo(PlaylistDiscriminator discriminator) {
        return getUniqueID().equals(discriminator.getUniqueID());
    }
}
