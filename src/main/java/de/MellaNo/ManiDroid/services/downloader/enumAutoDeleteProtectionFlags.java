/*
 * Each constant appends one exclusion clause to a where-clause over sets, keeping protected sets
 * out of the auto-delete candidate query. FlashSpaceManager calls appendToWhereClause for each
 * selected flag and then ANDs all the clauses together, so every implementation must add exactly
 * one clause.
 */
package de.MellaNo.ManiDroid.services.downloader;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;

import java.sql.SQLException;

public enum enumAutoDeleteProtectionFlags {
    /**
     * Keeps bookmarked sets from being deleted.
     */
    favorites() {
        @Override
        public void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException {
            where.ne("bookmarked", true);
        }
    },
    /**
     * Keeps sets whose my_vote equals 5.
     */
    good_voted() {
        @Override
        public void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException {
            where.ne("my_vote", 5);
        }
    },
    /**
     * Keeps sets whose my_vote equals 0.
     */
    unvoted() {
        @Override
        public void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException {
            where.ne("my_vote", 0);

        }
    },
    /**
     * Keeps sets whose play counter is 0.
     */
    unheared() {
        @Override
        public void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException {
            where.ne("myPlaycounter", 0);
        }
    },
    /**
     * Builds a subquery of set ids joined through tracks to playlist items and excludes those ids
     * with a single notIn clause; this is the only flag that uses daoPool.
     */
    contained_in_local_playlists() {
        @Override
        public void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException {
            //subquery to check for existance in playlistitem4_playlist
            QueryBuilder<ManitobaSet, Integer> qb4Sets = daoPool.getDaoSets().queryBuilder();
            QueryBuilder<ManitobaTrack, Integer> qb4Tracks = daoPool.getDaoTracks().queryBuilder();
            QueryBuilder<PlaylistItem4Playlist, Integer> qb4PlaylistItems = daoPool.getDaoPlaylistItem().queryBuilder();

            //tracks join playlist items
            qb4Tracks.join(qb4PlaylistItems);

            //sets join tracks
            qb4Sets.join(qb4Tracks);

            //result sets id
            qb4Sets.selectColumns("_id");

            //exclude sets with tracks contained in a playlist
            where.notIn("_id", qb4Sets);
        }
    };

    public abstract void appendToWhereClause(DaoPool daoPool, Where<ManitobaSet, Integer> where) throws SQLException;
}
