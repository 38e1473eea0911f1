/*
 * Holds one ConnectionSource and hands out an ORMLite DAO per entity type on it, creating each on
 * first request and keeping it in a field for later calls. The no-argument constructor takes its
 * source from the application's DatabaseHelper; the other uses a source supplied by the caller.
 * Because every DAO and callInTransaction share that source, work done through several DAOs inside
 * one callable runs in a single transaction.
 */
package de.MellaNo.ManiDroid.services.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.services.DatabaseHelper;
import de.MellaNo.ManiDroid.services.db.ManitobaAutoDownloader;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.db.ManitobaFilter;
import de.MellaNo.ManiDroid.services.db.ManitobaGenre;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Filter;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.ManitobaUser;
import de.MellaNo.ManiDroid.services.db.ManitobaVote;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class DaoPool {
	/**
	 * Set once at construction and read by every getter and by callInTransaction.
	 */
	private final ConnectionSource connectionSource;
	/**
	 * Non-null only when this pool fetched the helper itself.
	 */
	private final DatabaseHelper dh;
	/**
	 * Each cache field starts null and is filled by its getter on the first call; if creation
	 * throws, the field stays null and the next call tries again.
	 */
	private Dao<ManitobaSet, Integer> daoSets;
	private Dao<ManitobaDJ, Integer> daoDj;
	private Dao<ManitobaUser, Integer> daoUser;
	private Dao<ManitobaGenre, Integer> daoGenre;
	/**
	 * The join-table DAOs are keyed by String, like the vote DAO.
	 */
	private Dao<ManitobaSet2Filter, String> daoSets2Filter;
	private Dao<ManitobaSet2Genre, String> daoSets2Genre;
	private Dao<ManitobaFilter, Integer> daoFilter;
	private Dao<ManitobaTrack, Integer> daoTracks;
	private Dao<ManitobaVote, String> daoVote;
	private Dao<ManitobaComment, Integer> daoComment;
	private Dao<PlaylistItem4Playlist, Integer> daoPlaylistItem;
	private Dao<Playlist, Integer> daoPlaylist;
	/**
	 * Typed as a RuntimeExceptionDao, so its operations throw unchecked exceptions instead of
	 * SQLException, unlike the other cached DAOs.
	 */
	private RuntimeExceptionDao<ManitobaAutoDownloader, Integer> daoAutoDownloaderInteger;

	public DaoPool() {
		dh = OpenHelperManager.getHelper(AppController.getInstance(), DatabaseHelper.class);
		connectionSource = dh.getConnectionSource();
	}

	public DaoPool(ConnectionSource cs) {
		// No helper is taken here, so destroy does nothing for a pool built this way.
		dh = null;
		connectionSource = cs;
	}

	/**
	 * Decrements OpenHelperManager's usage count, pairing with the getHelper in the no-argument
	 * constructor. A pool on a supplied connection source took no helper and gives none back.
	 */
	public void destroy() {
		if (dh != null)
			OpenHelperManager.releaseHelper();
	}

	public Dao<ManitobaSet, Integer> getDaoSets() {
		// Example: the first getDaoSets call creates the DAO through DAOManitobaSets.with, and a
		// second call finds the field set and returns the same object.
		if (daoSets == null)
			daoSets = DAOManitobaSets.with(connectionSource);
		return daoSets;
	}

	public Dao<ManitobaDJ, Integer> getDaoDj() {
		if (daoDj == null)
			daoDj = DAOManitobaDj.with(connectionSource);
		return daoDj;
	}

	public Dao<ManitobaUser, Integer> getDaoUser() {
		if (daoUser == null)
			daoUser = DAOManitobaUser.with(connectionSource);
		return daoUser;
	}

	public Dao<ManitobaGenre, Integer> getDaoGenre() {
		if (daoGenre == null)
			daoGenre = DAOManitobaGenre.with(connectionSource);
		return daoGenre;
	}

	public Dao<ManitobaSet2Filter, String> getDaoSets2Filter() {
		if (daoSets2Filter == null)
			daoSets2Filter = DAOManitobaSet2Filter.with(connectionSource);
		return daoSets2Filter;
	}

	public Dao<ManitobaSet2Genre, String> getDaoSets2Genre() {
		if (daoSets2Genre == null)
			daoSets2Genre = DAOManitobaSet2Genre.with(connectionSource);
		return daoSets2Genre;
	}

	public Dao<ManitobaFilter, Integer> getDaoFilter() {
		if (daoFilter == null)
			daoFilter = DAOManitobaFilter.with(connectionSource);
		return daoFilter;
	}

	public Dao<ManitobaTrack, Integer> getDaoTracks() {
		if (daoTracks == null)
			daoTracks = DAOManitobaTrack.with(connectionSource);
		return daoTracks;
	}

	public Dao<ManitobaVote, String> getDaoVote() {
		if (daoVote == null)
			daoVote = DAOManitobaVote.with(connectionSource);
		return daoVote;
	}

	public Dao<ManitobaComment, Integer> getDaoComment() {
		if (daoComment == null)
			daoComment = DAOManitobaComment.with(connectionSource);
		return daoComment;
	}

	public Dao<PlaylistItem4Playlist, Integer> getDaoPlaylistItem() {
		if (daoPlaylistItem == null)
			daoPlaylistItem = DAOPlaylistItem.with(connectionSource);
		return daoPlaylistItem;
	}

	public Dao<Playlist, Integer> getDaoPlaylist() {
		if (daoPlaylist == null)
			daoPlaylist = DAOPlaylist.with(connectionSource);
		return daoPlaylist;
	}

	public RuntimeExceptionDao<ManitobaAutoDownloader, Integer> getDaoAutoDownloaderInteger() {
		if (daoAutoDownloaderInteger == null)
			try {
				// Built directly here instead of through a DAO class factory; a creation
				// SQLException is rethrown unchecked and keeps its message.
				daoAutoDownloaderInteger = RuntimeExceptionDao.createDao(connectionSource, ManitobaAutoDownloader.class);
			} catch (SQLException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		return daoAutoDownloaderInteger;
	}

	public <T> T callInTransaction(Callable<T> callable) throws SQLException {
		// TransactionManager commits and returns the callable's result when it completes; if it
		// throws, the transaction is rolled back and the exception propagates.
		return TransactionManager.callInTransaction(connectionSource, callable);
	}
}
