/*
 * Supplies ORMLite DAOs for ManitobaUser rows with Integer ids. Either connect variant resolves a
 * Context, fetches the DatabaseHelper from OpenHelperManager and passes its connection source to
 * with, which asks DaoManager for the DAO.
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
import de.MellaNo.ManiDroid.services.db.ManitobaUser;

import java.sql.SQLException;

public class DAOManitobaUser extends BaseDaoImpl<ManitobaUser, Integer> implements Dao<ManitobaUser, Integer> {
	public DAOManitobaUser(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ManitobaUser.class);
	}

	public static Dao<ManitobaUser, Integer> connect() {
		return connect(AppController.getInstance());
	}

	public static Dao<ManitobaUser, Integer> connect(final Context appContext) {
		// getHelper hands back the process-wide helper, creating it on first use and counting each
		// call.
		final DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		return DAOManitobaUser.with(helper.getConnectionSource());
	}

	public static Dao<ManitobaUser, Integer> with(final ConnectionSource cs) {
		try {
			return DaoManager.createDao(cs, ManitobaUser.class);
		} catch (SQLException e) {
			// Creation failures surface as an unchecked RuntimeException that wraps the
			// SQLException.
			throw new RuntimeException(e);
		}
	}
}
