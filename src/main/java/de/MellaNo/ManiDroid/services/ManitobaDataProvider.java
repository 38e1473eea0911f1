/*
 * Static helpers that run queries and multi-step deletes on the local ORMLite database through the
 * DaoPool passed to each call. Raw SQL is used for the offline-space sum and the playlist search.
 * The search returns mapped rows through an iterator that the caller must close. Most methods wrap
 * SQLException in a RuntimeException, while deleteSetFromLocalDB throws it. The delete methods
 * remove dependent rows before the rows they refer to, and deleteFilter announces the removal on
 * the default EventBus.
 */
package de.MellaNo.ManiDroid.services;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.ManitobaVote;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;
import de.MellaNo.ManiDroid.services.db.enumManitobaFilterIntention;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResultRowMapper;
import de.MellaNo.ManiDroid.services.events.filter.ManitobaFilterEvent;
import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static queries and deletions on the local database
 */
public class ManitobaDataProvider {

	/**
	 * Sums the byte size of every track that has a local file path, which is the space taken by
	 * downloaded tracks. The elapsed time is logged in the finally block whether the query
	 * succeeds or fails.
	 */
	public static long countNeededOfflineSpace(DaoPool daoPool) {
		long start = System.currentTimeMillis();
		try {
			String baseQuery = "SELECT sum(track.fileSizeInBytes) FROM manitoba_set mset \n" +
					"	INNER JOIN manitoba_track track ON track.manitobaSet_id = mset._id\n" +
					"\nWHERE NOT filenameWithPath IS NULL\n";

			return daoPool.getDaoSets().queryRawValue(baseQuery);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			long diff = System.currentTimeMillis() - start;
			Log.d("DEBUG", "countNeededOfflineSpace() = " + diff + " ms");
		}
	}

	/**
	 * Returns playlist rows joined with their track, set and optional DJ, plus the set's comment
	 * count and its genre names joined with commas, ordered by playlist position.
	 */
	public static CloseableIterator<PlaylistSearchResult> searchInPlaylist(DaoPool daoPool, Playlist playlist, String searchQuery) {
		long start = System.currentTimeMillis();
		// The playlist id is inserted as a number through %d, while the search text is bound as
		// parameters further down.
		String baseQuery = String.format(
				"select pl._id as playlist_id, pl.position, pl.track_id, mset._id as nid, \n" +
						"	track.title as tracktitle, track.artist as trackartist, track.filenameWithPath, track.origFilename, \t" +
						"track.fileSizeInBytes, track.duration, mset.my_vote, mset.avg_vote, \n" +
						"	mset.vote_count, mset.vote_sum, mset.bookmarked, mset.title, \n" +
						"	dj.dj_name, dj._id as dj_id, dj.lastFmImageLarge as lastFmImage, pl.play_counter as myPlaycounter, mset.allPlaycounter, \n" +
						"	(select count(*) from MANITOBA_COMMENT c where c.\"set\" = mset._id) as comment_count,\n" +
						"	(select group_concat(g.name, ', ') FROM MANITOBA_SET_IN_GENRE sg JOIN MANITOBA_GENRE g ON sg.manitoba_genre = g._id WHERE sg.manitoba_set = mset._id) as genres\n" +
						"	from PLAYLIST_ITEM pl join MANITOBA_TRACK track ON pl.track_id = track._id\n" +
						"	join MANITOBA_SET mset ON track.manitobaSet_id = mset._id \n " +
						"	left join MANITOBA_DJ dj ON mset.dj = dj._id\n" +
						"	WHERE pl.%s = %d \n",
				"playlist_id", playlist.getId()
		);

		// name will be a '%name%'
		List<String> queryArgs = new ArrayList<>();

		// Null or empty text returns every item of the playlist. Otherwise, e.g. "house" becomes
		// four bound values "%house%", matched against track title, set title, track artist and DJ
		// name.
		if (searchQuery != null && !searchQuery.isEmpty()) {
			baseQuery += " AND (track.title LIKE ? OR mset.title LIKE ? OR track.artist LIKE ? OR dj.dj_name LIKE ?)\n";
			queryArgs.add('%' + searchQuery + '%');
			queryArgs.add('%' + searchQuery + '%');
			queryArgs.add('%' + searchQuery + '%');
			queryArgs.add('%' + searchQuery + '%');
		}
		String orderBy = "\nORDER BY pl.position";
		String query = baseQuery + orderBy;

		try {
			// There is one type per selected column, in select order: 23 columns from playlist_id
			// to genres. Adding or moving a column in the query needs the same change here and in
			// the row mapper.
			DataType[] columnTypes = new DataType[]{
					DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER,
					DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING,
					DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.DOUBLE,
					DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN, DataType.STRING,
					DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.INTEGER,
					DataType.INTEGER, DataType.INTEGER, DataType.STRING,
			};
			GenericRawResults<PlaylistSearchResult> rawResults = daoPool.getDaoPlaylistItem()
					.queryRaw(query, columnTypes, new PlaylistSearchResultRowMapper(), queryArgs.toArray(new String[queryArgs.size()]));
			// The iterator keeps the result open until the caller closes it. The time logged in
			// finally covers only running the query, not reading the rows.
			return rawResults.closeableIterator();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			long diff = System.currentTimeMillis() - start;
			Log.d("DEBUG", "searchInPlaylist(" + searchQuery + ") = " + diff + " ms");
		}
	}

	/**
	 * Returns the filter marked ALL_SETS_FILTER, or null if there is none, since queryForFirst
	 * yields null on an empty result.
	 */
	public static ManitobaFilter getAllSetsFilter(DaoPool daoPool) {
		try {
			return daoPool.getDaoFilter().queryForFirst(daoPool.getDaoFilter().queryBuilder()
					.where().eq("filter_intention", enumManitobaFilterIntention.ALL_SETS_FILTER)
					.prepare());
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static List<ManitobaFilter> getAllFilters(DaoPool daoPool) {
		try {
			return daoPool.getDaoFilter().queryForAll();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Only filters with intention USER_FILTER are returned; the all-sets filter is left out.
	 */
	public static List<ManitobaFilter> getUserFilters(DaoPool daoPool) {
		try {
			return daoPool.getDaoFilter().query(daoPool.getDaoFilter().queryBuilder()
					.where().eq("filter_intention", enumManitobaFilterIntention.USER_FILTER)
					.prepare());
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Removes a set together with the rows that depend on it and returns the total number of
	 * deleted rows. The result is 0 when no set has this id.
	 */
	public static int deleteSetFromLocalDB(DaoPool daoPool, int nid) throws SQLException {
		int result = 0;
		ManitobaSet set = daoPool.getDaoSets().queryForId(nid);
		if (set == null) return result;  // no set no cry... eh... no cry if no set...
		// delete all set-to-filter links
		DeleteBuilder<ManitobaSet2Filter, String> setInGroupDeleteBuilder = daoPool.getDaoSets2Filter().deleteBuilder();
		setInGroupDeleteBuilder.where().eq("manitoba_set", nid);
		result += daoPool.getDaoSets2Filter().delete(setInGroupDeleteBuilder.prepare());
		// all set-to-genre links
		DeleteBuilder<ManitobaSet2Genre, String> setset2GenreDeleteBuilder = daoPool.getDaoSets2Genre().deleteBuilder();
		setset2GenreDeleteBuilder.where().eq("manitoba_set", nid);
		result += daoPool.getDaoSets2Genre().delete(setset2GenreDeleteBuilder.prepare());
		// and (if available) the local offline files and all manitoba_tracks
		for (ManitobaTrack track : set.getTracks()) {
			if (track.checkIfTrackIsOfflineAvailable()) {
				track.getFile().delete();
			}
			// first delete all playlist items that depend on the track
			DeleteBuilder<PlaylistItem4Playlist, Integer> playlistItemDelBuilder = daoPool.getDaoPlaylistItem().deleteBuilder();
			playlistItemDelBuilder.where().eq("track_id", track.getTrackId());
			result += playlistItemDelBuilder.delete();
			// and then delete the track
			result += daoPool.getDaoTracks().deleteById(track.getTrackId());
		}
		// all manitoba_comments
		for (ManitobaComment comment : set.getComments()) {
			result += daoPool.getDaoComment().delete(comment);
		}
		// all manitoba_votes
		for (ManitobaVote vote : set.getVotes()) {
			result += daoPool.getDaoVote().delete(vote);
		}
		// and finally the set itself
		result += daoPool.getDaoSets().delete(set);
		return result;
	}

	public static int deleteFilter(DaoPool daoPool, ManitobaFilter filter) {
		DeleteBuilder<ManitobaSet2Filter, String> setInGroupDeleteBuilder = daoPool.getDaoSets2Filter().deleteBuilder();
		try {
			// Matches link ids that start with the filter id directly followed by '@' and contain
			// a '#' later. For example, filter 7 gives "7@%#%", which matches ids beginning "7@"
			// but not "70@".
			setInGroupDeleteBuilder.where().like("_id", filter.getFilterId() + "@%#%");
			int result = daoPool.getDaoSets2Filter().delete(setInGroupDeleteBuilder.prepare());
			daoPool.getDaoFilter().delete(filter);
			// The event carries the number of removed links, which is also the return value; the
			// filter's own deleted row is not counted.
			EventBus.getDefault().post(new ManitobaFilterEvent<>(filter, ManitobaFilterEvent.EventType.FILTER_DELETED, result));
			return result;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
