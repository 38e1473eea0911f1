/*
 * Reads, navigates and reorders the items of one playlist through ORMLite DAOs taken from a
 * DaoPool, with every item query filtered to the playlist held in the playlist field. findNextFrom
 * holds the navigation rules (ordered, reverse, shuffled by play count, wrapping on repeat), and
 * the inner iterator only forwards its settings to it. Positions are kept as a gap-free run from
 * 0, restored by renumberPlaylist after inserts and removals. Each SQLException is rethrown
 * unchecked with its message and cause.
 */
package de.MellaNo.ManiDroid.services.playlist.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.Playlist;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.db.PlaylistItem4Playlist;
import de.MellaNo.ManiDroid.services.playlist.PlaylistDAO;
import de.MellaNo.ManiDroid.services.playlist.PlaylistItem;
import de.MellaNo.ManiDroid.services.playlist.PlaylistIterator;
import de.MellaNo.ManiDroid.services.playlist.PlaylistRepeatModes;

import java.sql.SQLException;
import java.util.List;
import java.util.Random;

public class PlaylistDAO4PlaylistItem implements PlaylistDAO<PlaylistItem4Playlist> {

	
	/**
	 * One generator is shared by every shuffle pick of this DAO and its iterators.
	 */
	private Random random = new Random();
	private DaoPool daoPool;
	private final Dao<PlaylistItem4Playlist, Integer> daoPlaylistItem;
	/**
	 * Not final: refreshDiscriminator swaps in a freshly loaded copy, and later queries filter by
	 * that copy.
	 */
	private Playlist playlist;

	public PlaylistDAO4PlaylistItem(DaoPool daoPool, Playlist playlist) {
		this.daoPool = daoPool;
		this.daoPlaylistItem = daoPool.getDaoPlaylistItem();
		this.playlist = playlist;
	}

	@Override
	public PlaylistItem4Playlist findNextFrom(PlaylistItem4Playlist item, boolean withShuffle, boolean withRepeat, boolean reverseOrder) {
		QueryBuilder<PlaylistItem4Playlist, Integer> qb = this.daoPlaylistItem.queryBuilder();
		try {
			// With no current item, start at the playlist's first position.
			if (item == null) {
				qb.orderBy("position", true);
				return qb.where().eq("playlist_id", this.playlist).queryForFirst();
			}
			// Shuffle favours less-played items: candidates have play_counter below the current
			// item's count, but at least below 1. E.g. a current count of 0 or 1 admits only
			// unplayed items, and a count of 3 admits items played 0 to 2 times. reverseOrder
			// plays no part here.
			if (withShuffle) {
				qb.where().eq("playlist_id", this.playlist).and().lt("play_counter", Math.max(item.getPlayCounter(), 1));
				qb.orderBy("play_counter", true);
				long count=qb.countOf();
				// Clears the count flag so the same builder then selects rows instead of a count.
				qb.setCountOf(false);
				if (count>0) {
					// A random offset in 0..count-1 with limit 1 picks one candidate uniformly.
					return qb.offset(Long.valueOf(random.nextInt((int)count))).limit(Long.valueOf(1)).queryForFirst();
				} else if (withRepeat) {
					// All items have been played enough: with repeat, pick at random among every
					// other item, dropping the play-count filter.
					qb.reset();
					qb.where().eq("playlist_id", this.playlist).and().ne("_id", item.getId());
					count=qb.countOf();
					qb.setCountOf(false);
					if (count>0)
						return qb.offset(Long.valueOf(random.nextInt((int)count))).limit(Long.valueOf(1)).queryForFirst();
					else {
						// No other row exists, so the playlist's only item comes back again.
						qb.reset();
						return qb.where().eq("playlist_id", this.playlist).queryForFirst();
					}
				}
			} else {
				// Takes the nearest position after the current one, or before it when reverseOrder
				// is set; e.g. from position 3 forward gives 4, backward gives 2.
				if (!reverseOrder) qb.where().eq("playlist_id", this.playlist).and().gt("position", item.getPosition());
				else qb.where().eq("playlist_id", this.playlist).and().lt("position", item.getPosition());
				qb.orderBy("position", !reverseOrder);
				long count = qb.countOf();
				qb.setCountOf(false);
				if (count > 0) {
					return qb.queryForFirst();
				} else if (withRepeat) {
					// Wraps to the first position, or to the last when going backward, because the
					// ordering is descending then.
					qb.reset();
					qb.orderBy("position", !reverseOrder);
					return qb.where().eq("playlist_id", this.playlist).queryForFirst();
				}
			}
			return null;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public PlaylistItem4Playlist fetchPlaylistItem(int trackId) {
		try {
			return this.daoPlaylistItem.queryBuilder().where().eq("playlist_id", this.playlist).and()
					.eq("track_id", trackId).queryForFirst();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public ManitobaTrack fetchTrack(int trackId) {
		try {
			return this.daoPool.getDaoTracks().queryForId(trackId);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public ManitobaSet fetchSet(int setId) {
		try {
			return this.daoPool.getDaoSets().queryForId(setId);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public PlaylistIterator<PlaylistItem4Playlist> createIterator(PlaylistItem4Playlist initial,
			PlaylistRepeatModes repeatMode, boolean shuffle) {
		return new PlaylistIteratorImpl(initial, repeatMode, shuffle);
	}

	@Override
	public long getSize() {
		try {
			return this.daoPlaylistItem.queryBuilder().where().eq("playlist_id", playlist).countOf();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Moves fromItem to toItem's position and shifts the rows in between one step toward the gap
	 * it leaves. E.g. from 5 to 2, rows 2..4 become 3..5; from 2 to 5, rows 3..5 become 2..4.
	 * fromItem's row lies outside both ranges, and only its in-memory object gets the new
	 * position; toItem's object keeps the old one.
	 */
	@Override
	public void swapItemPositions(PlaylistItem4Playlist fromItem, PlaylistItem4Playlist toItem) {
		try {
			UpdateBuilder<PlaylistItem4Playlist, Integer> ub=this.daoPool.getDaoPlaylistItem().updateBuilder();
			if (fromItem.getPosition()>toItem.getPosition()) {
				ub.updateColumnExpression("position", "position + 1");
				ub.where().eq("playlist_id",this.playlist).and().ge("position",toItem.getPosition()).and().lt("position",fromItem.getPosition());
			} else {
				ub.updateColumnExpression("position", "position - 1");
				ub.where().eq("playlist_id",this.playlist).and().gt("position",fromItem.getPosition()).and().le("position",toItem.getPosition());
			}
			this.daoPool.getDaoPlaylistItem().update(ub.prepare());
			fromItem.setPosition(toItem.getPosition());
			this.daoPool.getDaoPlaylistItem().update(fromItem);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Opens a gap of manitobaTracks.size() positions at position, then fills it; a track already
	 * in the playlist reuses its row and is moved, which can leave a hole. E.g. positions 0..4,
	 * the track at 0 inserted at 2: rows 2..4 become 3..5, the track takes 2, and renumberPlaylist
	 * turns 1..5 back into 0..4.
	 */
	@Override
	public void insertTracks(List<ManitobaTrack> manitobaTracks, int position) {
		try {
			UpdateBuilder<PlaylistItem4Playlist, Integer> ub=this.daoPlaylistItem.updateBuilder();
			// updateColumnExpression takes raw SQL, so the column name is escaped by hand.
			ub.updateColumnExpression("position", ub.escapeColumnName("position")+" + "+manitobaTracks.size());
			ub.where().eq("playlist_id",this.playlist).and().ge("position",position);
			ub.update();
			
			QueryBuilder<PlaylistItem4Playlist, Integer> qb=this.daoPlaylistItem.queryBuilder();
			for(ManitobaTrack track:manitobaTracks) {
				// Looked up on every pass, so a track listed twice finds the row saved earlier and
				// ends at the later position.
				PlaylistItem4Playlist item=qb.where().eq("playlist_id",this.playlist).and().eq("track_id",track.getId()).queryForFirst();
				if (item==null) item=new PlaylistItem4Playlist(this.playlist,track,position);
				item.setPosition(position++);
				this.daoPlaylistItem.createOrUpdate(item);
			}
			renumberPlaylist();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public String getPlaylistPrefPrefix() {
		return this.playlist.getPlaylistName() + ".";
	}

	@Override
	public PlaylistDiscriminator getDiscriminator() {
		return this.playlist;
	}

	@Override
	public void refreshDiscriminator() {
		try {
			this.playlist=this.daoPool.getDaoPlaylist().queryForId(this.playlist.getId());
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public PlaylistItem incrementPlaycounter(PlaylistItem4Playlist item) {
		item.setPlayCounter(item.getPlayCounter()+1);
		try {
			this.daoPlaylistItem.update(item);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		return item;
	}

	@Override
	public String getPlaylistName() {
		return this.playlist.getPlaylistName();
	}

	/**
	 * Keeps only the current item; REPEATE_ENDLESS turns on wrap-around in findNextFrom, and
	 * REPEAT_SINGLE skips the lookup so the same item returns every time.
	 */
	private class PlaylistIteratorImpl implements PlaylistIterator<PlaylistItem4Playlist> {

		private PlaylistItem4Playlist current;
		private PlaylistRepeatModes repeat;
		private boolean shuffle;
		
		public PlaylistIteratorImpl(PlaylistItem4Playlist initial, PlaylistRepeatModes repeatMode, boolean shuffle) {
			this.current = initial;
			this.repeat = repeatMode;
			this.shuffle = shuffle;
		}

		@Override
		public boolean hasNext() {
			if (this.repeat==PlaylistRepeatModes.REPEAT_SINGLE) return this.current==null?false:true;
			// Runs the same lookup as next but keeps no result; under shuffle, next draws again
			// and may return a different item.
			return findNextFrom(this.current, this.shuffle, this.repeat == PlaylistRepeatModes.REPEATE_ENDLESS,false)==null?false:true;
		}

		@Override
		public PlaylistItem4Playlist next() {
			if (this.repeat==PlaylistRepeatModes.REPEAT_SINGLE) return this.current;
			this.current = findNextFrom(this.current, this.shuffle, this.repeat == PlaylistRepeatModes.REPEATE_ENDLESS,false);
			return this.current;
		}
		
		@Override
		public boolean hasPrevious() {
			if (this.repeat==PlaylistRepeatModes.REPEAT_SINGLE) return this.current==null?false:true;
			return findNextFrom(this.current, this.shuffle, this.repeat == PlaylistRepeatModes.REPEATE_ENDLESS,true)==null?false:true;
		}
		
		@Override
		public PlaylistItem4Playlist previous() {
			if (this.repeat==PlaylistRepeatModes.REPEAT_SINGLE) return this.current;
			// In shuffle mode findNextFrom ignores direction, so this is another random pick, not
			// the item played before.
			this.current = findNextFrom(this.current, this.shuffle, this.repeat == PlaylistRepeatModes.REPEATE_ENDLESS,true);
			return this.current;
		}
	}

	/**
	 * Returns false without touching positions when the track is not in this playlist.
	 */
	@Override
	public boolean removeTrack(int trackID) {
		try {
			PlaylistItem4Playlist item= this.daoPlaylistItem.queryBuilder().where()
				.eq("playlist_id", this.playlist).and()
				.eq("track_id", trackID).queryForFirst();
			if (item!=null) {
				this.daoPlaylistItem.delete(item);
				renumberPlaylist();
				return true;
			}
			return false;
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
	}

	/**
	 * Rewrites positions as 0..n-1 in their current order, one update per row; e.g. 0, 2, 3
	 * becomes 0, 1, 2.
	 */
	private void renumberPlaylist() {
		try {
			QueryBuilder<PlaylistItem4Playlist,Integer> qb=this.daoPlaylistItem.queryBuilder();
			qb.orderBy("position", true);
			List<PlaylistItem4Playlist> items = qb.where().eq("playlist_id",this.playlist).query();
			int i=0;
			for (PlaylistItem4Playlist item:items) {
				item.setPosition(i++);
				this.daoPlaylistItem.update(item);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}

	@Override
	public void removeAllTracks() {
		try {
			DeleteBuilder<PlaylistItem4Playlist, Integer> db=this.daoPlaylistItem.deleteBuilder();
			db.where().eq("playlist_id", this.playlist);
			db.delete();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
