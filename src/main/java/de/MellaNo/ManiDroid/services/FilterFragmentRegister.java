/*
 * Keeps a process-wide, in-memory map from filter id to the time it was registered, with every
 * method synchronized on the class. Unregistering a filter removes its entry and also updates the
 * filter's stored freshness in the database when that value is missing or more than a day old.
 */
package de.MellaNo.ManiDroid.services;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FilterFragmentRegister {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000; this is computed in int arithmetic but stays well below
	 * the int limit.
	 */
	final private static long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

	final private static Map<Integer, Date> registeredFilters = new HashMap<>();

	public static synchronized void registerFilter(int filterID, Date timestamp) {
		registeredFilters.put(filterID, timestamp);
	}

	public static synchronized void unregisterFilter(int filterID, DaoPool daoPool) {
		registeredFilters.remove(filterID);
		ManitobaFilter filter;
		try {
			filter = daoPool.getDaoFilter().queryForId(filterID);
			// For example, a freshness set 25 hours ago gives a difference of 90,000,000 ms, which
			// is above the limit, so it is reset to now. A filter id with no row in the database
			// is skipped.
			if (filter != null && (
					filter.getFreshness() == null ||
							new Date().getTime() - filter.getFreshness().getTime() > ONE_DAY_IN_MILLIS
			)) {
				filter.setFreshness(new Date());
				daoPool.getDaoFilter().update(filter);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	public static synchronized Date getFilterRegisterTimeOrNow(int filterID) {
		Date result = registeredFilters.get(filterID);
		// Ids that were never registered, or were already unregistered, get the current time
		// instead.
		if (result != null) return result;
		return new Date();
	}
}
