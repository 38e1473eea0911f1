/*
 * Wraps ManitobaFilter persistence in an ORMLite DAO keyed by Integer. The connect() helpers
 * resolve a connection source from the DatabaseHelper that OpenHelperManager returns for a
 * Context, by default the app instance. with() then creates the DAO for that source through
 * DaoManager.
 */
package de.MellaNo.ManiDroid.services.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;

import java.sql.SQLException;

public class DAOManitobaFilter extends BaseDaoImpl<ManitobaFilter, Integer> implements Dao<ManitobaFilter, Integer> {

	public DAOManitobaFilter(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ManitobaFilter.class);
	}

	
	public static Dao<ManitobaFilter, Integer> connect() {
		return connect(AppController.getInstance());
	}
	
	
	public static Dao<ManitobaFilter, Integer> connect(Context context) {
		return with(OpenHelperManager.getHelper(context, DatabaseHelper.class).getConnectionSource());
	}
	
	
	/**
	 * Repeated calls for the same connection source get DaoManager's cached DAO. SQLException is
	 * wrapped in an unchecked RuntimeException.
	 */
	public static Dao<ManitobaFilter, Integer> with(ConnectionSource connection) {
		try {
			return DaoManager.createDao(connection, ManitobaFilter.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
