/*
 * Obtains ORMLite data access objects for ManitobaTrack rows keyed by Integer. The no-argument
 * connect uses the application instance as context, the Context variant takes the connection
 * source of the shared DatabaseHelper, and with builds the DAO through DaoManager, so all three
 * entry points end in the same creation call.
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
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;

import java.sql.SQLException;

/**
 * The static factories below go through DaoManager and never call this constructor directly.
 */
public class DAOManitobaTrack extends BaseDaoImpl<ManitobaTrack, Integer> implements Dao<ManitobaTrack, Integer> {
	public DAOManitobaTrack(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ManitobaTrack.class);
	}

	public static Dao<ManitobaTrack, Integer> connect() {
		return connect(AppController.getInstance());
	}

	public static Dao<ManitobaTrack, Integer> connect(final Context appContext) {
		final DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		return DAOManitobaTrack.with(helper.getConnectionSource());
	}

	public static Dao<ManitobaTrack, Integer> with(final ConnectionSource cs) {
		try {
			return DaoManager.createDao(cs, ManitobaTrack.class);
		} catch (SQLException e) {
			// SQLException is rethrown unchecked, so callers of the factories need no throws
			// clause.
			throw new RuntimeException(e);
		}
	}

}
