/*
 * Creates and migrates the app's SQLite schema through ORMLite. On a fresh install onCreate builds
 * every entity table, then the speed-up indexes, then six default filters and a default playlist,
 * and last sets a preference that requests an initial set sync. On an existing install onUpgrade
 * runs every migration block whose threshold is above the stored version, which brings the schema
 * up to DATABASE_VERSION. Both paths share createDefaultPlaylist and createDownloadFilter, so a
 * change there affects new and upgraded installs alike. Any SQLException is rethrown unchecked, so
 * the failure escapes the call that opens the database.
 */
package de.MellaNo.ManiDroid.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.dao.DAOManitobaFilter;
import de.MellaNo.ManiDroid.services.dao.DAOManitobaSets;
import de.MellaNo.ManiDroid.services.dao.DAOManitobaTrack;
import de.MellaNo.ManiDroid.services.dao.DAOPlaylist;
import de.MellaNo.ManiDroid.services.db.ManitobaAutoDownloader;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.ManitobaUser;
import de.MellaNo.ManiDroid.services.db.ManitobaVote;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;
import de.MellaNo.ManiDroid.services.db.enumManitobaBaseFilter;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterSort;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The base helper calls onCreate or onUpgrade when the database is first opened, depending on the
 * version stored in the file.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "manitoba.db";

    /**
     * Raising this number is what triggers onUpgrade. Each new migration block must test
     * oldVersion against the new value, just as the last block tests < 81 for version 81.
     */
    private static final int DATABASE_VERSION = 81;

    //one formatter per thread, SimpleDateFormat is not thread-safe
    private static ThreadLocal<SimpleDateFormat> simpleDateFormatThreadLocal = new ThreadLocal<>();
    /**
     * Creates one formatter per calling thread on first use and reuses it after that. In the
     * pattern, SSSSSS still means milliseconds, padded to six digits, so 123 ms formats as 000123
     * and not as a microsecond value.
     */
    public static SimpleDateFormat getDateFormatter() {
        if (simpleDateFormatThreadLocal.get()==null) { simpleDateFormatThreadLocal.set(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS")); }
        return simpleDateFormatThreadLocal.get();
    }
    /**
     * Constructor.
     */
    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default cursor; the base helper compares
        // DATABASE_VERSION with the file's version to choose between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // Entity tables come first because the raw CREATE INDEX statements below name these
            // tables and columns and would fail if a table were missing.
            TableUtils.createTable(connectionSource, ManitobaDJ.class);

            TableUtils.createTable(connectionSource, ManitobaGenre.class);
            TableUtils.createTable(connectionSource, ManitobaSet.class);
            TableUtils.createTable(connectionSource, ManitobaTrack.class);

            TableUtils.createTable(connectionSource, ManitobaFilter.class);
            TableUtils.createTable(connectionSource, ManitobaSet2Filter.class);
            TableUtils.createTable(connectionSource, ManitobaSet2Genre.class);

            TableUtils.createTable(connectionSource, Playlist.class);
            TableUtils.createTable(connectionSource, PlaylistItem4Playlist.class);

            TableUtils.createTable(connectionSource, ManitobaVote.class);
            TableUtils.createTable(connectionSource, ManitobaComment.class);

            TableUtils.createTable(connectionSource, ManitobaUser.class);
            TableUtils.createTable(connectionSource, ManitobaAutoDownloader.class);

            //when everything is created, create additional speedup indexes

            Dao<ManitobaFilter, Integer> daoManitobaFilter = DAOManitobaFilter.with(connectionSource);

            // Raw SQL runs on the connection whatever entity the DAO is for, so one filter DAO
            // creates indexes on every table. These statements have no IF NOT EXISTS because the
            // tables were created just above.
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_in_filter ON manitoba_set_in_filter (manitoba_set);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_in_genre ON MANITOBA_SET_IN_GENRE (manitoba_set);");
            // set is quoted because SET is an SQL keyword.
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_comment ON MANITOBA_COMMENT (\"set\");");
            daoManitobaFilter.executeRaw("CREATE INDEX index_track_in_set ON manitoba_track (manitobaSet_id);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_playlist ON playlist_item (playlist_id);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_manitoba_dj_nid ON manitoba_dj (nid);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_in_filter_add ON manitoba_set_in_filter (add_date);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_in_filter_del ON manitoba_set_in_filter (del_date);");
            daoManitobaFilter.executeRaw("CREATE INDEX index_set_in_filter_filter ON manitoba_set_in_filter (manitoba_filter);");

            //createDefaultFilters
            createDefaultFilters(connectionSource);

            //create a Standard Playlist
            createDefaultPlaylist(connectionSource);

            //flag that an initial set database sync is needed
            enforceInitialDBSync();


        } catch (SQLException e) {
            // Wrapping the error in RuntimeException lets it leave onCreate, whose signature
            // cannot throw SQLException, so opening the database fails rather than going on
            // without tables.
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes the flag to the default shared preferences of the application instance, not of the
     * helper's context. apply() writes asynchronously, so the value is visible in memory at once
     * but may reach disk later.
     */
    private void enforceInitialDBSync() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PreferencesLookup.PREF_INITIAL_SETDB_SYNC_NEEDED, true);
        editor.apply();
    }

    /**
     * Inserts one playlist with the default name and returns the same object passed to create();
     * the version 60 migration reads its id from it.
     */
    private Playlist createDefaultPlaylist(final ConnectionSource connectionSource) throws SQLException {
        Dao<Playlist, Integer> daoPlaylist = DAOPlaylist.with(connectionSource);
        Playlist standardPlaylist = new Playlist(Playlist.DEFAULT_PLAYLIST_NAME);
        daoPlaylist.create(standardPlaylist);
        return standardPlaylist;
    }

    /**
     * Adds six filters in a fixed order: all sets, history, my best-of, others' best-of, favourite
     * DJs and downloads. Only the first uses the ALL_SETS_FILTER intention; the rest are user
     * filters.
     */
    private void createDefaultFilters(final ConnectionSource connectionSource) throws SQLException {
        //Alle Sets
        Dao<ManitobaFilter, Integer> daoManitobaFilter = DAOManitobaFilter.with(connectionSource);

        ManitobaFilter f = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.ALL_SETS_FILTER );
        f.setFilterName("Alle Sets");
        daoManitobaFilter.create(f);

        //Historie
        f = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.USER_FILTER );
        f.setFilterName("Historie");
        // Integer.MAX_VALUE sets every bit of the mask; the version 77 migration gives existing
        // last-heard filters the same value, 2147483647.
        f.setLastHeardStatusMask(Integer.MAX_VALUE);

        daoManitobaFilter.create(f);

        //Die Best-Ofs

        f = new ManitobaFilter(enumManitobaBaseFilter.MY_BEST_OF, enumManitobaFilterIntention.USER_FILTER);
        f.setFilterName("Meine Best-Of");
        // Ascending false with the LASTHEARD sort lists the most recently heard sets first.
        f.setFilterSortAscending(false);
        f.setFilterSort(enumManitobaFilterSort.LASTHEARD);
        daoManitobaFilter.create(f);

        f = new ManitobaFilter(enumManitobaBaseFilter.OTHERS_BEST_OF, enumManitobaFilterIntention.USER_FILTER);
        f.setFilterName("Fremde Best-Of");
        daoManitobaFilter.create(f);

        f = new ManitobaFilter(enumManitobaBaseFilter.MY_FAVOURITE_DJs, enumManitobaFilterIntention.USER_FILTER);
        f.setFilterName("Meine DJ-Favoriten");
        daoManitobaFilter.create(f);

        // The downloads filter comes from createDownloadFilter, which the version 81 migration
        // also uses, so fresh and upgraded installs get the same filter.
        daoManitobaFilter.create(createDownloadFilter());
    }


    /**
     * Blocks are cumulative and run in ascending order: a database at version 44 passes through
     * every block, one at 80 only through the last. Only the version 45 marking of offline sets
     * comes after the last block. newVersion is not read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");

            // This one set DAO issues all the raw migration SQL, whatever table a statement
            // touches.
            Dao<ManitobaSet, Integer> daoManitobaSets = DAOManitobaSets.with(connectionSource);
            // Sets that already have downloaded tracks must start with tracks_offline = true once
            // the column exists; they are marked after the last block, see there.
            if (oldVersion < 45) {
                //Update Sets
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set ADD COLUMN tracks_offline BOOLEAN DEFAULT 0;");
                // Explicitly sets every existing row to 0 after the column is added.
                daoManitobaSets.executeRaw("UPDATE manitoba_set SET tracks_offline = 0;");

                //Update Tracks
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_track ADD COLUMN duration INTEGER;");

            }
            if (oldVersion < 46) {
                // These carry no IF NOT EXISTS; the version 59 block later issues the same indexes
                // again with IF NOT EXISTS.
                daoManitobaSets.executeRaw("CREATE INDEX index_set_in_filter ON manitoba_set_in_filter (manitoba_set);");
                daoManitobaSets.executeRaw("CREATE INDEX index_set_in_genre ON MANITOBA_SET_IN_GENRE (manitoba_set);");
                daoManitobaSets.executeRaw("CREATE INDEX index_set_comment ON MANITOBA_COMMENT (\"set\");");
            }
            if (oldVersion < 47) {
                //Update Filter
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN only_bookmarks BOOLEAN DEFAULT 0;");
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET only_bookmarks = 0;");
            }

            if (oldVersion < 49) {
                // Clears metastatus on every set; the statement has no WHERE clause.
                daoManitobaSets.executeRaw("UPDATE manitoba_set SET metastatus = NULL;");
            }

            if (oldVersion < 50)  {
                //play counter for playlist items
                daoManitobaSets.executeRaw("ALTER TABLE playlist_item ADD COLUMN play_counter INTEGER DEFAULT 0;");
            }

            if (oldVersion < 51) {
                //Update Filter
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN only_offline_sets BOOLEAN DEFAULT 0;");
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET only_offline_sets = 0;");
            }

            if (oldVersion < 52) {
                //play counter for tracks
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_track ADD COLUMN playCounter INTEGER DEFAULT 0;");
                daoManitobaSets.executeRaw("UPDATE manitoba_track SET playCounter = 0;");
            }

            if (oldVersion < 53) {
                //user table and user list in filter
                TableUtils.createTable(connectionSource, ManitobaUser.class);
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN userlist TEXT;");
            }

            if (oldVersion < 54) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN freshness datetime;");
            }

            if (oldVersion < 56) {
                // Adds the Last.fm columns to DJs; lastFmDataAsJson follows in the version 57
                // block.
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastfmUpdate datetime;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmUrl TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmImageSmall TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmImageMedium TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmImageLarge TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmImageExtralarge TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmImageMega TEXT;");
            }

            if (oldVersion < 57) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmDataAsJson TEXT;");
            }

            if (oldVersion < 58) {
                daoManitobaSets.executeRaw("CREATE INDEX index_track_in_set ON manitoba_track (manitobaSet_id);");
            }

            if (oldVersion < 59) {
                //recheck indexes
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_in_filter ON manitoba_set_in_filter (manitoba_set);");
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_in_genre ON MANITOBA_SET_IN_GENRE (manitoba_set);");
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_comment ON MANITOBA_COMMENT (\"set\");");
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_track_in_set ON manitoba_track (manitobaSet_id);");
            }

            if (oldVersion < 60) {
                //create Playlist Table (m:m)
                TableUtils.createTable(connectionSource, Playlist.class);
                // The default playlist must exist before the copy below, because its id is bound
                // into the INSERT.
                Playlist createdPlaylist = createDefaultPlaylist(connectionSource);

                //move old playlistitems to new structure and rename old playlistitem table
                daoManitobaSets.executeRaw("ALTER TABLE playlist_item RENAME TO playlist_item_old;");

                TableUtils.createTable(connectionSource, PlaylistItem4Playlist.class);

                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_playlist ON playlist_item (playlist_id);");
                // Every old item goes into the default playlist. The ? is bound to that playlist's
                // id as a string, so with id 1 each copied row gets playlist_id 1 plus its old
                // track_id, position and play_counter.
                daoManitobaSets.executeRaw("INSERT INTO playlist_item (playlist_id, track_id, position, play_counter) SELECT ? as playlist_id, track_id, position, play_counter FROM playlist_item_old;", "" + createdPlaylist.getId());
                daoManitobaSets.executeRaw("DROP TABLE playlist_item_old;");
            }

            if (oldVersion < 61) {
                //statistic counter
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set ADD COLUMN myPlaycounter INTEGER DEFAULT 0;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set ADD COLUMN allPlaycounter INTEGER DEFAULT 0;");
                // Sets both counters to 0 on every existing set.
                daoManitobaSets.executeRaw("UPDATE manitoba_set SET myPlaycounter = 0, allPlaycounter = 0;");
            }

            if (oldVersion < 62) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN lastFmArtistName TEXT;");
            }

            if (oldVersion < 64) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN similarDjsNid TEXT;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN nid INTEGER;");
                // Indexes the new nid column in the same step that adds it.
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_manitoba_dj_nid ON manitoba_dj (nid);");
            }

            if (oldVersion < 66) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_dj ADD COLUMN genresTids TEXT;");
            }

            if (oldVersion < 67) {
                //Update Filter
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN only_unheared_sets BOOLEAN DEFAULT 0;");
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET only_unheared_sets = 0;");
            }

            if (oldVersion < 68) {
                // Both columns start null on existing rows; the version 69 block then fills
                // add_date.
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set_in_filter ADD COLUMN add_date datetime;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set_in_filter ADD COLUMN del_date datetime;");
            }
            if (oldVersion < 69) {
                // An update builder with no where clause changes every row, so each existing
                // set-to-filter link gets the current time as add_date. getDao here comes from the
                // base helper's DAO cache, not from the DAO factory classes used elsewhere.
                UpdateBuilder<ManitobaSet2Filter, ?> qb4update = getDao(ManitobaSet2Filter.class).updateBuilder();
                qb4update.updateColumnValue("add_date", new Date());
                qb4update.update();
            }
            if (oldVersion < 70) {
                //Update Filter
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN only_unvoted_sets BOOLEAN DEFAULT 0;");
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET only_unvoted_sets = 0;");
            }
            if (oldVersion < 71) {
                //Scores
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_set ADD COLUMN score INTEGER;");
            }
            if (oldVersion < 73) {
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_in_filter_add ON manitoba_set_in_filter (add_date);");
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_in_filter_del ON manitoba_set_in_filter (del_date);");
            }
            if (oldVersion < 74) {
                daoManitobaSets.executeRaw("CREATE INDEX IF NOT EXISTS index_set_in_filter_filter ON manitoba_set_in_filter (manitoba_filter);");
            }
            if (oldVersion < 75) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN autoDownloaderPriority INTEGER DEFAULT 0;");
                // Creates the auto-downloader table in the same step that adds a priority to each
                // filter.
                TableUtils.createTable(connectionSource, ManitobaAutoDownloader.class);
            }
            if (oldVersion < 76) {
                // Removes playlist items whose track_id has no matching row in manitoba_track; the
                // left join yields a null t._id for exactly those orphaned items.
                daoManitobaSets.executeRaw("DELETE FROM playlist_item WHERE _id in (select p._id from playlist_item p left join manitoba_track t on p.track_id = t._id where t._id is null)");
            }
            if (oldVersion < 77) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN last_heard_status_mask INTEGER DEFAULT -1;");
                // Filters with neither old flag keep the column default, -1. The two updates run
                // in this order, so a row with both last_heard and only_unheared_sets set ends up
                // at 0.
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET last_heard_status_mask = 2147483647 WHERE last_heard = 1");
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET last_heard_status_mask = 0 WHERE only_unheared_sets = 1");
            }
            if (oldVersion < 78) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN my_votes_mask INTEGER DEFAULT 0;");
                // Rows without only_unvoted_sets keep the default, 0.
                daoManitobaSets.executeRaw("UPDATE manitoba_filter SET my_votes_mask = 1 WHERE only_unvoted_sets = 1");
            }
            if (oldVersion < 79) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN limit_per_artist INTEGER DEFAULT 0;");
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN ignore_sets_voted_past_days INTEGER DEFAULT 0;");
            }
            if (oldVersion < 80) {
                daoManitobaSets.executeRaw("ALTER TABLE manitoba_filter ADD COLUMN autoDownloaderEntryLimit INTEGER DEFAULT 0;");
            }
            if (oldVersion < 81) {
                Dao<ManitobaFilter, Integer> daoFilter = DAOManitobaFilter.with(connectionSource);
                // Counts existing filters that are limited to offline sets. The download filter is
                // added only when that count is 0, so a user who already has such a filter, under
                // any name, does not get a second one.
                long onlyDownloaded = daoFilter.queryForAll().stream().filter(ManitobaFilter::isOnlyOfflineSets).count();
                if (onlyDownloaded == 0) {
                    daoFilter.create(createDownloadFilter());
                }
            }
            // The version 45 marking of offline sets reads and writes whole entities, so it runs
            // last, once every column they map exists.
            if (oldVersion < 45) {
                Dao<ManitobaTrack, Integer> daoManitobaTracks = DAOManitobaTrack.with(connectionSource);
                QueryBuilder<ManitobaSet, Integer> qbManitobaSet = daoManitobaSets.queryBuilder();
                QueryBuilder<ManitobaTrack, Integer> qbManitobaTracks4Join = daoManitobaTracks.queryBuilder();
                // Joins sets to tracks that have a non-null filenameWithPath; distinct() returns
                // each such set once even when several of its tracks are downloaded.
                qbManitobaTracks4Join.where().isNotNull("filenameWithPath");
                CloseableIterator<ManitobaSet> setCloseableIterator = daoManitobaSets.iterator(qbManitobaSet.join(qbManitobaTracks4Join).distinct().prepare());

                try {
                    while (setCloseableIterator.hasNext()) {
                        ManitobaSet ms = setCloseableIterator.next();

                        // Each candidate set is checked again by checkIfSetIsOfflineAvailable
                        // before it is flagged and written back.
                        if (ms.checkIfSetIsOfflineAvailable()) {
                            ms.setTracksOfflineAvailable(true);
                            daoManitobaSets.update(ms);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when an update throws partway
                    // through the loop.
                    setCloseableIterator.closeQuietly();
                }
            }

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't apply patches to databases:" + e.getMessage(), e);
            // Rethrown unchecked as in onCreate, since onUpgrade cannot declare SQLException; the
            // failure escapes the call that opens the database.
            throw new RuntimeException(e);

        }
    }

    /**
     * Builds a downloads filter over all sets, limited to offline sets, without saving it; the
     * caller must persist it. Both createDefaultFilters and the version 81 migration use it.
     */
    private ManitobaFilter createDownloadFilter() {
        ManitobaFilter f = new ManitobaFilter(enumManitobaBaseFilter.ALL_SETS, enumManitobaFilterIntention.USER_FILTER );
        f.setFilterName("Downloads");
        f.setOnlyOfflineSets(true);
        return f;
    }

    @Override
    public void close() {
        // Adds nothing to the base helper's close.
        super.close();
    }

}
