/*
 * Supplies ORMLite DAOs for Playlist rows keyed by Integer. connect resolves a Context, obtains
 * the helper's connection source and passes it to with. with creates the DAO via DaoManager and
 * turns creation errors into unchecked exceptions.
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
import de.MellaNo.ManiDroid.services.db.Playlist;

import java.sql.SQLException;

public class DAOPlaylist extends BaseDaoImpl<Playlist, Integer> implements Dao<Playlist, Integer> {
	public DAOPlaylist(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Playlist.class);
	}

	public static Dao<Playlist, Integer> connect() {
		return connect(AppController.getInstance());
	}

	public static Dao<Playlist, Integer> connect(final Context appContext) {
		// Each call here goes through OpenHelperManager.getHelper, which counts helper usage.
		final DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		return DAOPlaylist.with(helper.getConnectionSource());
	}

	public static Dao<Playlist, Integer> with(final ConnectionSource cs) {
		try {
			return DaoManager.createDao(cs, Playlist.class);
		} catch (SQLException e) {
			// Rethrown unchecked so the static factory signatures stay free of SQLException.
			throw new RuntimeException(e);
		}
	}
}
