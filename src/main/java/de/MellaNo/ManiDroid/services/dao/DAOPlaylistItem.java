/*
 * Supplies ORMLite DAOs for PlaylistItem4Playlist rows with Integer ids. The two connect overloads
 * resolve the DatabaseHelper's connection source, and with turns that source into a DAO through
 * DaoManager. Either overload can be used without a pool when only playlist entries are needed.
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
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;

import java.sql.SQLException;

public class DAOPlaylistItem extends BaseDaoImpl<PlaylistItem4Playlist, Integer> implements Dao<PlaylistItem4Playlist, Integer> {
	public DAOPlaylistItem(final ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, PlaylistItem4Playlist.class);
	}

	public static Dao<PlaylistItem4Playlist, Integer> connect() {
		return connect(AppController.getInstance());
	}

	public static Dao<PlaylistItem4Playlist, Integer> connect(final Context appContext) {
		final DatabaseHelper helper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
		return DAOPlaylistItem.with(helper.getConnectionSource());
	}

	public static Dao<PlaylistItem4Playlist, Integer> with(final ConnectionSource cs) {
		try {
			return DaoManager.createDao(cs, PlaylistItem4Playlist.class);
		} catch (SQLException e) {
			// An SQLException from DAO creation becomes an unchecked RuntimeException here.
			throw new RuntimeException(e);
		}
	}
}
