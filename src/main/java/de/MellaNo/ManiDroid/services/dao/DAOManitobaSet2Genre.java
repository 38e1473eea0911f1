/*
 * Gives set-to-genre link rows a String-keyed ORMLite DAO with static helpers. connect() defaults
 * the Context to the app instance. connect(Context) gets the DatabaseHelper's connection source
 * through OpenHelperManager, and with() turns any connection source into the DAO.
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
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;

import java.sql.SQLException;

public class DAOManitobaSet2Genre extends BaseDaoImpl<ManitobaSet2Genre, String> implements Dao<ManitobaSet2Genre, String> {

	public DAOManitobaSet2Genre(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ManitobaSet2Genre.class);
	}

	
	public static Dao<ManitobaSet2Genre, String> connect() {
		return connect(AppController.getInstance());
	}
	
	
	public static Dao<ManitobaSet2Genre, String> connect(Context context) {
		return with(OpenHelperManager.getHelper(context, DatabaseHelper.class).getConnectionSource());
	}
	
	
	/**
	 * DaoManager caches the DAO per connection source and entity class, so callers may call this
	 * freely. A creation SQLException becomes a RuntimeException.
	 */
	public static Dao<ManitobaSet2Genre, String> with(ConnectionSource connection) {
		try {
			return DaoManager.createDao(connection, ManitobaSet2Genre.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

}
