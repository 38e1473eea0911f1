/*
 * Provides an ORMLite DAO for set-to-filter link rows, keyed by String ids. connect() uses the app
 * instance, connect(Context) takes that context's DatabaseHelper connection source from
 * OpenHelperManager, and with() has DaoManager create the DAO for the source.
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
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;

import java.sql.SQLException;

public class DAOManitobaSet2Filter extends BaseDaoImpl<ManitobaSet2Filter, String> implements Dao<ManitobaSet2Filter, String> {

	public DAOManitobaSet2Filter(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ManitobaSet2Filter.class);
	}

	
	public static Dao<ManitobaSet2Filter, String> connect() {
		return connect(AppController.getInstance());
	}
	
	
	public static Dao<ManitobaSet2Filter, String> connect(Context context) {
		return with(OpenHelperManager.getHelper(context, DatabaseHelper.class).getConnectionSource());
	}
	
	
	/**
	 * The String key type must match the entity's id field, or DaoManager cannot create the DAO.
	 * Its SQLException is rethrown unchecked, and later calls reuse the cached DAO.
	 */
	public static Dao<ManitobaSet2Filter, String> with(ConnectionSource connection) {
		try {
			return DaoManager.createDao(connection, ManitobaSet2Filter.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
