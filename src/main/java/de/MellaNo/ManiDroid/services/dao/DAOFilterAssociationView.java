/*
 * Counts, positions, lists and searches the sets and tracks linked to a filter through the
 * manitoba_set_in_filter link table, using raw SQL or ORMLite query builders. Every query keeps
 * only links active at one moment: add_date at or before it, and del_date null or after it. That
 * moment is either now or the time FilterFragmentRegister returns for the filter. Links are
 * limited to the filter's cycle, either by matching f.cycle or by the "filterId@cycle#" prefix of
 * the link _id. All methods are static, take a DaoPool for their DAOs and rethrow SQLException as
 * RuntimeException.
 */
package de.MellaNo.ManiDroid.services.dao;

import android.database.DatabaseUtils;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.FilterFragmentRegister;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResultRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DAOFilterAssociationView {

	/**
	 * Returns one row per filter whose intention is ALL_SETS_FILTER or USER_FILTER, sorted by name
	 * ignoring case. Each row holds id, name, download priority, the number of distinct sets
	 * linked now, and the number of links added after the filter's freshness time. The link
	 * conditions sit in the LEFT JOIN, not in WHERE, so a filter with no active links still yields
	 * a row, with 0 in both counts.
	 */
	public static GenericRawResults<Object[]> countSetsInFilters(DaoPool daopool) {

		// The same timestamp fills both placeholders, for add_date <= now and del_date > now.
		String now = DatabaseHelper.getDateFormatter().format(new Date());
		String[] params = { now, now };
		
		String query = ""
				+ "select f.filterId, f.filter_name, f.autoDownloaderPriority, \r\n"
				+ "	count(DISTINCT s._id) as countSets,\r\n"
				+ "	sum(CASE WHEN s2f.add_date > f.freshness THEN 1 ELSE 0 END) as countFreshSets\r\n"
				+ "from\r\n"
				+ "	manitoba_filter f\r\n"
				+ "	LEFT JOIN manitoba_set_in_filter s2f 	ON s2f.manitoba_filter = f.filterId AND s2f._id like f.filterId || '@' || f.cycle || '#%'"
				+ "		AND s2f.add_date <= ? AND (del_date IS NULL OR del_date > ?)\r\n"
				+ "	LEFT JOIN manitoba_set s ON s2f.manitoba_set = s._id\r\n"
				+ "WHERE f.filter_intention IN ('ALL_SETS_FILTER', 'USER_FILTER')\r\n"
				+ "GROUP BY 1,2,3\r\n"
				+ "ORDER BY f.filter_name COLLATE nocase;\r\n";
		
		try {
			// The five DataTypes must follow the order of the selected columns.
			return daopool.getDaoFilter().queryRaw(
					query,
					new DataType[] { DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER },
					params);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	
	/**
	 * Counts the distinct sets linked to the filter in its active cycle right now. The id and
	 * cycle go into the SQL through %d, while the time is passed as bound parameters. The finally
	 * block logs the elapsed time even when the query fails.
	 */
	public static long countCurrentSetsInFilter(DaoPool daopool, ManitobaFilter filter) {
		long timeStart = System.currentTimeMillis();
		try {
			String countQuery = String.format( ""
					+ "SELECT count(DISTINCT mset._id) FROM manitoba_set_in_filter s2f \r\n"
					+ "	INNER JOIN manitoba_filter f ON s2f.manitoba_filter = f.filterId AND f.filterId = %d AND f.cycle = %d\r\n"
					+ "	INNER JOIN manitoba_set mset ON s2f.manitoba_set = mset._id\r\n"
					+ "	WHERE s2f.add_date <= ? AND (s2f.del_date IS NULL OR s2f.del_date > ?)",
					filter.getFilterId(), filter.getActiveCycle());
			String now = DatabaseHelper.getDateFormatter().format(new Date());
			String[] arguments = { now, now };
			return daopool.getDaoSets().queryRawValue(countQuery, arguments);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			long timeEnd = System.currentTimeMillis();
			long timeExec = timeEnd - timeStart;
			Log.d("DEBUG", "countInFilter("+filter + ") = " + timeExec + " ms");
		}
	}
	
	
	
	/**
	 * Gives the set's zero-based place in the filter's sorted view by counting the active linked
	 * sets that sort strictly before it. Sets are ordered by the sort column, with null values
	 * replaced by the coalesce value, and ties are broken by ascending set id. For example,
	 * sorting ascending with values 1 (id 2), 3 (id 5) and 3 (id 9), the set with id 9 gets 1 + 1
	 * = 2. Descending order flips only the value comparison; the id tie-break stays ascending.
	 */
	public static long fetchSetPositionInFilter(DaoPool daopool, ManitobaFilter filter, ManitobaSet set) {
		
		try {
			// Uses the filter's registered view time rather than now, so the position matches the
			// list the view was built with.
			String filterViewTime = DatabaseHelper.getDateFormatter().format(
					FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId()));
			String cmp = filter.getFilterSort().getEscapedCmpValue(set);
			String coalesce = filter.getFilterSort().getEscapedCoalesceValue();
			String queryStartMatchingPosition = String.format(""					
					+ "select count(*) FROM ("
					+ "	SELECT s._id, "
					+ " CASE "
					+ " WHEN COALESCE(s.%s, %s) "+(filter.isFilterSortAscending() ? " < " : " > ")+" %s"
					+ "		OR (COALESCE(s.%s, %s) = %s AND s._id < %d) "
					+ " THEN 1 "
					+ " ELSE 0 END as before "
					+ "	FROM"
					+ "		MANITOBA_SET_IN_FILTER s2f"
					+ "		JOIN MANITOBA_FILTER f ON s2f.manitoba_filter = f.filterId"
					+ "		JOIN MANITOBA_SET s ON s._id = s2f.manitoba_set "
					+ "	WHERE f.filterId = %d AND f.cycle = %d AND (s2f.add_date <= '%s' AND (s2f.del_date IS NULL OR s2f.del_date > '%s'))"
					+ ") X WHERE x.before = 1",
					filter.getFilterSort().column, coalesce, cmp, // COALESCE(s.%s, %s) < %s
					filter.getFilterSort().column, coalesce, cmp, // OR (COALESCE(s.%s, %s) = %s AND 
					set.getId(), // ...s._id < %d)
					filter.getFilterId(), filter.getActiveCycle(), filterViewTime, filterViewTime
					);

			// The raw query names its own tables, so running it through the tracks DAO does not
			// limit it. The long count is narrowed to the declared return value.
			return (int) daopool.getDaoTracks().queryRawValue(queryStartMatchingPosition);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}

	
	
	/**
	 * Gives the track's zero-based place in the filter's track list. It counts the tracks of every
	 * set that sorts before the track's set, plus the tracks in the same set whose origFilename is
	 * lower. For example, if two earlier sets hold 4 and 6 tracks and two files in its own set
	 * sort lower, the result is 12. This mirrors the order sort column, set id, filename used by
	 * buildQb4Tracks.
	 */
	public static int determineTrackPosition(DaoPool daopool, ManitobaFilter filter, ManitobaTrack track) {
	
		try {
			String filterViewTime = DatabaseHelper.getDateFormatter().format(
					FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId()));
			String cmp = filter.getFilterSort().getEscapedCmpValue(track.getManitobaSet());
			String coalesce = filter.getFilterSort().getEscapedCoalesceValue();
			
			// The third OR branch handles tracks of the same set. sqlEscapeString quotes the
			// filename, which is why its %s has no quotes of its own.
			String queryStartMatchingPosition = String.format(""					
					+ "select count(*) FROM ("
					+ "	SELECT t._id, "
					+ " CASE "
					+ " WHEN COALESCE(s.%s, %s) "+(filter.isFilterSortAscending() ? " < " : " > ")+" %s"
					+ "		OR (COALESCE(s.%s, %s) = %s AND s._id < %d) "
					+ "		OR (s._id = %d AND t.origFilename < %s) "
					+ " THEN 1 "
					+ " ELSE 0 END as before "
					+ "	FROM"
					+ "		MANITOBA_SET_IN_FILTER s2f"
					+ "		JOIN MANITOBA_FILTER f ON s2f.manitoba_filter = f.filterId"
					+ "		JOIN MANITOBA_SET s ON s._id = s2f.manitoba_set "
					+ "		JOIN MANITOBA_TRACK t ON t.manitobaSet_id = s._id "
					+ "	WHERE f.filterId = %d AND f.cycle = %d AND (s2f.add_date <= '%s' AND (s2f.del_date IS NULL OR s2f.del_date > '%s'))"
					+ ") X WHERE x.before = 1",
					filter.getFilterSort().column, coalesce, cmp,  // COALESCE(s.%s, %s) < %s
					filter.getFilterSort().column, coalesce, cmp,  // OR (COALESCE(s.%s, %s) = %s AND 
					track.getManitobaSet().getId(), // ...s._id < %d)
					track.getManitobaSet().getId(), DatabaseUtils.sqlEscapeString(track.getOrigFilename()), // OR (s._id = %d AND t.origFilename < %s)
					filter.getFilterId(), filter.getActiveCycle(), filterViewTime, filterViewTime
					);

			return (int) daopool.getDaoTracks().queryRawValue(queryStartMatchingPosition);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	
	
	/**
	 * Builds, but does not run, a track query joined to sets and to the filter's active-cycle
	 * links at the view time. It is ordered by sort column, set id and filename, so the caller can
	 * still add paging or conditions.
	 */
	public static QueryBuilder<ManitobaTrack, Integer> buildQb4Tracks(
			DaoPool daopool, ManitobaFilter filter)
			throws SQLException {
				
		Date viewTime = FilterFragmentRegister.getFilterRegisterTimeOrNow(filter.getFilterId());
		
		QueryBuilder<ManitobaSet, Integer> qb4Sets = daopool.getDaoSets()
				.queryBuilder();
				
		QueryBuilder<ManitobaSet2Filter, String> qb4s2f = daopool
					.getDaoSets2Filter().queryBuilder();
		
		QueryBuilder<ManitobaTrack, Integer> qb4Tracks = daopool
				.getDaoTracks().queryBuilder();
		
		Where<ManitobaSet2Filter, String> w = qb4s2f.where();
		// The link _id starts with "filterId@cycle#", so filter 7 in cycle 3 matches "7@3#%"
		// without joining the filter table.
		w.like("_id", filter.getFilterId()+"@"+filter.getActiveCycle()+"#%");
		w.le("add_date", viewTime);
		w.isNull("del_date").or().gt("del_date", viewTime);
		// isNull().or().gt() forms one clause, and and(3) then joins the last three clauses: the
		// LIKE, the add_date check and that OR.
		w.and(3);

		// The joins go from tracks to sets to links, so only tracks whose set has a matching link
		// stay.
		qb4Sets.join(qb4s2f);
		qb4Tracks.join(qb4Sets);
		
		// The raw order term uses the sort column name without a table prefix. The set id is added
		// after it so sets with equal values keep a fixed order.
		qb4Tracks.orderByRaw(filter.getFilterSort().column + " " + (filter.isFilterSortAscending()
						? " ASC " : " DESC") + ", manitoba_set._id");
		qb4Tracks.orderBy("origFilename", true);
		
		return qb4Tracks;

	}
	
	
	/**
	 * Lists the filter's active sets at its view time, with DJ data, comment and track counts,
	 * joined genre names and a freshness flag. When searchQuery is given, only sets whose title or
	 * DJ name contains it are kept. Rows are mapped to FilterlistSearchResult. sortDirection true
	 * means ascending, separate from the filter's own direction. The returned iterator holds the
	 * results open.
	 */
	public static CloseableIterator<FilterlistSearchResult> searchInFilter(DaoPool daopool, ManitobaFilter mFilter, 
			String searchQuery, boolean sortDirection) {
		long timeStart = System.currentTimeMillis();
		
		String filterViewTime = DatabaseHelper.getDateFormatter().format(
				FilterFragmentRegister.getFilterRegisterTimeOrNow(mFilter.getFilterId()));
		
		try {
			String query = String.format(""
					+ "SELECT DISTINCT mset._id as nid, mset.created, mset.setcreated, mset.first_good_vote, mset.metastatus as lastheard, "
					+ "	mset.duration, mset.title, mset.tracks_offline, mset.my_vote, mset.avg_vote, mset.vote_count, "
					+ "	mset.vote_sum, mset.score, mset.bookmarked, \r\n"
					+ "	dj.dj_name, dj._id as dj_id, dj.lastFmImageLarge as lastFmImage,\r\n"
					+ "	(select count(*) from MANITOBA_COMMENT c where c.\"set\" = mset._id) as comment_count,\r\n"
					+ "	(select count(*) from MANITOBA_TRACK t where t.\"manitobaSet_id\" = mset._id) as track_count,\r\n"
					+ "	mset.myPlaycounter, mset.allPlaycounter,\r\n"
					+ "	(select group_concat(g.name, ', ') FROM MANITOBA_SET_IN_GENRE sg JOIN MANITOBA_GENRE g ON sg.manitoba_genre = g._id WHERE sg.manitoba_set = mset._id) as genres\r\n,"
					+ "	(s2f.add_date > f.freshness) as freshness"
					+ " FROM manitoba_set_in_filter s2f \r\n"
					+ "	INNER JOIN manitoba_filter f ON s2f.manitoba_filter = f.filterId AND f.filterId = %d AND f.cycle = %d\r\n"
					+ "	INNER JOIN manitoba_set mset ON s2f.manitoba_set = mset._id\r\n"
					+ "	LEFT JOIN MANITOBA_DJ dj ON mset.dj = dj._id \r\n",
					mFilter.getFilterId(), mFilter.getActiveCycle());
				
			// Placeholder values are added in the order their ? marks appear in the SQL.
			List<String> arguments = new ArrayList<String>();

			query += "WHERE s2f.add_date <= ? AND (s2f.del_date IS NULL OR s2f.del_date > ?) ";
			arguments.add(filterViewTime);
			arguments.add(filterViewTime);

			// A null or empty search skips the text condition and returns all active sets. Any %
			// or _ typed into searchQuery acts as a LIKE wildcard.
			if (searchQuery != null && !searchQuery.isEmpty()) {
				query += " AND (mset.title LIKE ? OR dj.dj_name LIKE ?) \n";
				arguments.add("%" + searchQuery + "%");
				arguments.add("%" + searchQuery + "%");
			}
		
			// Ties on the sort column are broken by ascending set id.
			query += String.format(" ORDER BY mset.%s %s, mset._id", 
					mFilter.getFilterSort().column, sortDirection ? "ASC" : "DESC");

			// There are 23 types, one per selected column in SELECT order, ending with genres and
			// the freshness flag. A new column needs a type at the same position and matching
			// handling in the row mapper.
			DataType [] columnTypes = new DataType[] {
				DataType.INTEGER, DataType.DATE_STRING, DataType.DATE_STRING, DataType.DATE_STRING, DataType.DATE_STRING, 
				DataType.INTEGER, DataType.STRING, DataType.BOOLEAN, DataType.INTEGER, DataType.DOUBLE, 
				DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, DataType.BOOLEAN, DataType.STRING, 
				DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.INTEGER, DataType.INTEGER, 
				DataType.INTEGER, DataType.STRING, DataType.BOOLEAN 
			};
			
			GenericRawResults<FilterlistSearchResult> results = daopool.getDaoSets().queryRaw(
					query,
					columnTypes,
					new FilterlistSearchResultRowMapper(),
					arguments.toArray(new String[ arguments.size() ])
			);
			
			return results.closeableIterator();
			
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			long timeEnd = System.currentTimeMillis();
			long timeExec = timeEnd - timeStart;
			// The view time is logged along with the search, so a result can be tied to the moment
			// it was filtered at.
			Log.d("DEBUG", "searchInFilter("+searchQuery + ", "+ mFilter + ", " + filterViewTime + ") = " + timeExec + " ms");
		}
	}
}
