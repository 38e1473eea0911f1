/*
 * Supplies ORMLite DAOs for ManitobaVote rows, whose id is a String rather than the Integer used
 * by most other entity DAOs. Both connect methods resolve the DatabaseHelper's connection source
 * and delegate to with, which creates the DAO through DaoManager.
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
import de.MellaNo.ManiDroid.services.db.ManitobaVote;

import java.sql.SQLException;

public class DAOManitobaVote extends BaseDaoImpl<ManitobaVote, String> implements Dao<ManitobaVote, String> {
	public DAOManitobaVote(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ManitobaVote.class);
	}

	public static Dao<ManitobaVote, String> connect() {
		return connect(AppController.getInstance());
	}

	public static Dao<ManitobaVote, String> connect(final Context appContext) {
		// Without an explicit context, the application instance from AppController is used.
		final DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		return DAOManitobaVote.with(helper.getConnectionSource());
	}

	public static Dao<ManitobaVote, String> with(final ConnectionSource cs) {
		try {
			return DaoManager.createDao(cs, ManitobaVote.class);
		} catch (SQLException e) {
			// The checked SQLException is wrapped so callers see only an unchecked failure.
			throw new RuntimeException(e);
		}
	}

}
