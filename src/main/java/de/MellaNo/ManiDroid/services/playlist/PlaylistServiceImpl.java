/*
 * Playlist state and navigation on top of a PlaylistDAO: the current item, the offset playing
 * within it, repeat and shuffle settings, and a stack of previously played track ids used for
 * stepping back while shuffling. Movement goes through a PlaylistIterator that the DAO builds from
 * the current item and both modes, so invalidateIterator must run whenever any of those three
 * changes. Edits to the stored items are followed by refreshIterator, which re-reads the current
 * item first. The current item is fetched lazily from the iterator on first access, and content
 * changes post a PlaylistStatusEvents message on the default EventBus. State persists to
 * SharedPreferences as track id, offset and timestamp under the DAO's prefix.
 */
package de.MellaNo.ManiDroid.services.playlist;

import android.content.SharedPreferences;

import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.PlaylistDiscriminator;
import de.MellaNo.ManiDroid.services.events.playlist.PlaylistStatusEvents;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * {@link PlaylistService} implementation encapsulating
 * playlist related operations
 *
 */
public class PlaylistServiceImpl implements PlaylistService {

	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- static constants -----------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------

	public static final String PLAYLIST_TRACK_FILTER = "PlaylistTrackFilter";
	/**
	 * Key suffixes appended to getPlaylistPrefPrefix(); the current item is stored as its track
	 * id, not its position.
	 */
	public static final String PLAYLIST_CURRENT_ITEM = "PlaylistCurrentItem";
	public static final String PLAYLIST_CURRENT_ITEM_PLAYPOSITION = "PlaylistCurrentItemPlayPosition";
	public static final String PLAYLIST_CURRENT_ITEM_PLAYPOSITION_TIMESTAMP = "PlaylistCurrentItemPlayPositionTimestamp";

	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- members --------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	private Long currentPlaylistSize;
	
	/**
	 * current {@link PlaylistItem}
	 */
	private PlaylistItem currentItem;
	
	/**
	 * offset of the current item, the current track is playing at
	 */
	private int currentTrackOffset;
	
	/**
	 * repeat mode of the playlist
	 */
	private PlaylistRepeatModes repeatMode;
	
	/**
	 * is shuffle for this playlist active?
	 */
	private boolean shuffle;
	
	/**
	 *  the {@link Date} playlist was recently played
	 */
	private Date recentlyPlayed;
	
	/**
	 * a Stack history of played tracks
	 * 
	 */
	private Stack<Integer> trackHistorie;
	
	/**
	 * Built only by invalidateIterator from currentItem, repeatMode and shuffle; a stale iterator
	 * would step from an old item or under old modes.
	 */
	private PlaylistIterator<PlaylistItem> playlistIterator;
	
	/**
	 * Raw-typed DAO, so the items it returns are handled as plain PlaylistItem.
	 */
	private PlaylistDAO dao;
	
	/**
	 * False means the next getCurrentItem or getCurrentTrack takes iterator.next() as the current
	 * item; explicit navigation sets it true so that this lazy fetch cannot move past the chosen
	 * item.
	 */
	private boolean currentItemIsInitialized;
	
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- constructor and initial state ----------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	public PlaylistServiceImpl(PlaylistDAO dao, PlaylistRepeatModes repeatModes, boolean shuffle){
		trackHistorie = new Stack<Integer>();
		this.repeatMode = PlaylistRepeatModes.REPEATE_ENDLESS;
		this.shuffle = false;
		this.currentTrackOffset = 0;
		
		this.dao = dao;
		// These constructor arguments replace the defaults assigned just above.
		this.repeatMode = repeatModes;
		this.shuffle = shuffle;
		// Built while currentItem is still null, so the first lazy fetch takes whatever the DAO's
		// fresh iterator returns first.
		invalidateIterator();
		
		this.currentItemIsInitialized = false;
	}
	
	@Override
	public void loadStateFromPreferences(SharedPreferences prefs){
		String prefix = getPlaylistPrefPrefix();

		// The stored value is a track id (see storeStateToPreferences); -1 means nothing was
		// saved, and the lazy first fetch is kept.
		int currentItem = prefs.getInt(prefix + PLAYLIST_CURRENT_ITEM, -1);
		int position = prefs.getInt(prefix + PLAYLIST_CURRENT_ITEM_PLAYPOSITION, 0);
		long timestamp = prefs.getLong(prefix + PLAYLIST_CURRENT_ITEM_PLAYPOSITION_TIMESTAMP, 0);
		// A missing timestamp defaults to 0, the epoch, which is always more than 24 hours ago, so
		// the offset then falls back to 0.
		recentlyPlayed = new Date(timestamp);
		// 1000*60*60*24 = 86,400,000 ms; e.g. if the state was saved 25 hours ago, the item is
		// restored but playback restarts at offset 0.
		if(new Date().getTime() - timestamp > 1000*60*60*24){
			// if last play was more than 24hours ago, then reset position to 0
			position = 0;
		}
		if (currentItem != -1) {
			// If the track is no longer in the playlist, gotoPlaylistItem returns false and the
			// current item stays as it was.
			gotoPlaylistItem(currentItem, position);
		}
	}
	
	@Override
	public void storeStateToPreferences(SharedPreferences.Editor editor, int currentPosition){
		String prefix = getPlaylistPrefPrefix();

		// With no current item nothing is written, and recentlyPlayed is left unchanged.
		if (currentItem != null) {
			// Saving counts as playing now, which moves this playlist forward in
			// PlaylistLRUComparator ordering.
			recentlyPlayed = new Date();
			int pos = currentItem.getTrackId();
			editor.putInt(prefix + PLAYLIST_CURRENT_ITEM, pos);
			editor.putInt(prefix + PLAYLIST_CURRENT_ITEM_PLAYPOSITION, currentPosition);
			editor.putLong(prefix + PLAYLIST_CURRENT_ITEM_PLAYPOSITION_TIMESTAMP, recentlyPlayed.getTime());
		}
	}
	

	@Override
	public PlaylistItem getCurrentItem(){
		initializeCurrentItem();
		return currentItem;
	}
	
	@Override
	public ManitobaTrack getCurrentTrack(){
		initializeCurrentItem();
		return (currentItem != null) ? currentItem.getTrack() : null; 
	}
	
	private void initializeCurrentItem(){
		if(!currentItemIsInitialized){
			// The flag is set before fetching, so a null from an empty playlist is not retried on
			// later calls until an insert clears the flag again.
			currentItemIsInitialized = true;
			currentItem = playlistIterator.next(); 
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- infos ----------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	public PlaylistDiscriminator getDiscriminator(){
		return dao.getDiscriminator();
	}

	@Override
	public long getSize() {
		// null means the cache is stale; invalidateIterator, removeTrack and both insert methods
		// clear it.
		if (currentPlaylistSize == null) {
			currentPlaylistSize = dao.getSize();
		}
		return currentPlaylistSize;
	}
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- Manage playlist ------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------

	
	@Override
	public boolean gotoPlaylistItem(int position) {
		return gotoPlaylistItem(position, 0);
	}
	
	@Override
	public boolean gotoPlaylistItem(int position, int offset){
		// The value passed in is the key for fetchPlaylistItem, the same track id that
		// storeStateToPreferences saves and loadStateFromPreferences passes back here.
		PlaylistItem dbItem = dao.fetchPlaylistItem(position);
		if (dbItem != null) {
			// Pushes the item being left onto the history, as gotoNextTrack does.
			addToTrackHistorie();
			currentItem = dbItem;
			currentTrackOffset = offset;
			currentItemIsInitialized = true;
			invalidateIterator();
			return true;
		}
		return false;
	}

	
	@Override
	public int getCurrentItemPosition() {
		return (currentItem != null) ? currentItem.getPosition() : -1;
	}
	
	@Override public boolean gotoNextTrack(){
		addToTrackHistorie();
		// The iterator advances itself here, so unlike gotoPlaylistItem it need not be rebuilt;
		// when hasNext is false the current item stays, but it has already been pushed onto the
		// history.
		if (playlistIterator.hasNext()) {
			currentItem = playlistIterator.next();
			currentTrackOffset = 0;
			// An explicit selection, like gotoPlaylistItem: the lazy first fetch must not move on.
			currentItemIsInitialized = true;
			return true;
		}
		return false;
	}
	
	@Override public boolean gotoPrevTrack(){
		// Shuffle back-steps follow the history rather than the iterator; the current item is not
		// pushed, so repeated calls walk further back.
		if (shuffle) {
			while (!trackHistorie.isEmpty()) {
				Integer historyTrackPosition = trackHistorie.pop();
				// Entries whose track has since been removed come back null and are dropped; e.g.
				// history [5, 9] with 9 removed pops 9, skips it, then lands on 5.
				PlaylistItem historyItem = dao.fetchPlaylistItem(historyTrackPosition);
				if (historyItem != null) {
					currentItem = historyItem;
					invalidateIterator();
					currentTrackOffset = 0;
					currentItemIsInitialized = true;
					return true;
				}
			}
		}

		// Non-shuffle mode, or shuffle with no usable history left, falls back to the iterator's
		// previous item.
		if (playlistIterator.hasPrevious()) {
			currentItem = playlistIterator.previous();
			currentTrackOffset = 0;
			currentItemIsInitialized = true;
			return true;
		}
		return false;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- CRUD ops for playlist ------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	/**
	 * Swap the content of the playlist items
	 */
	@Override public void swapItems(int position_from, int position_to){
		
		PlaylistItem first = dao.fetchPlaylistItem(position_from);
		PlaylistItem last = dao.fetchPlaylistItem(position_to);
		
		dao.swapItemPositions(first, last);
		
		// The current item's stored position may have changed, so it is re-read and the iterator
		// is rebuilt around it.
		refreshIterator();
		
		// false: a swap never asks the player to restart.
		EventBus.getDefault().post(
				new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CONTENT_CHANGED, getDiscriminator(), false));
	}
	
	@Override public void removeTracks(List<Integer> trackIDs){
		boolean playerNeedRestart = false;
		// Each value is a track id; every id is removed even after one has already hit the current
		// item, and the restart flag is true if any did.
		for(Integer pos : trackIDs){
			playerNeedRestart |= removeTrack(pos);
		}
		EventBus.getDefault().post( new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_ITEMS_REMOVED, getDiscriminator(), playerNeedRestart) );
	}
	
	private boolean removeTrack(int position){
		boolean res = false;
		if(currentItem != null && currentItem.getTrackId() == position){
			// Removing the playing track first moves to the iterator's next item, so playback can
			// continue there.
			currentItem = playlistIterator.next();
			// If the iterator hands back the removed track itself, the current item is cleared
			// instead.
			if(currentItem != null && currentItem.getTrackId() == position){
				currentItem = null;
				invalidateIterator();
			}
			res = true;
		}
		dao.removeTrack(position);
		// Re-reads the new current item by id, since the removal can shift its position.
		refreshIterator();
		currentPlaylistSize = null;
		return res;
	}
	
	@Override public void removeAllTracks(){
		dao.removeAllTracks();
		// The player is always told to restart, while currentItemIsInitialized stays as it was; a
		// later insert resets it so the first inserted item can become current.
		currentItem = null;
		invalidateIterator();
		EventBus.getDefault().post(
				new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_ITEMS_REMOVED, getDiscriminator(), true));
	}
	
	@Override public void insertTracksIntoPlaylist(List<Integer> trackIDs, int position){
		for(Integer trackID : trackIDs){
			ManitobaTrack track = dao.fetchTrack(trackID);
			insertTrackIntoPlaylist(track, position);
			// Integer.MAX_VALUE means append and is kept as it is, so every track goes to the end
			// as it stands at that moment; any other position advances by one per track, e.g. 2
			// puts tracks a and b at 2 and 3.
			if (position != Integer.MAX_VALUE) {
				position++;
			}
		}
		// The playlist grew, so the cached size is dropped, as removeTrack does, and a playlist
		// without a current item fetches its first one again.
		currentPlaylistSize = null;
		if (currentItem == null) currentItemIsInitialized = false;
		EventBus.getDefault().post(
				new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CONTENT_CHANGED, getDiscriminator(), false));
	}
	
	private boolean insertTrackIntoPlaylist(ManitobaTrack track, int position) {
		// check if the track already exists in the playlist
		PlaylistItem item = dao.fetchPlaylistItem(track.getTrackId());
		// A duplicate is skipped without error, and the caller's position still advances.
		if (item != null) {
			return false;
		}

		// The current item is remembered by track id, since its position may shift when tracks are
		// inserted before it.
		int oldPlaylistPosition = -1;
		if (currentItem != null) {
			oldPlaylistPosition = currentItem.getTrackId();
		}
		// Valid positions are 0..getSize() inclusive, the last one meaning append; anything else,
		// e.g. 9 in a playlist of 5, becomes 5.
		if (position != Integer.MAX_VALUE && position >= 0
				&& position <= dao.getSize()) {
		} else {
			position = (int) dao.getSize();
		}

		dao.insertTracks(Collections.singletonList(track), position);
		if (oldPlaylistPosition != -1) {
			// if playlist position has changed during insert
			currentItem = dao.fetchPlaylistItem(oldPlaylistPosition);
			invalidateIterator();
		}
		return false;
	}
	
	@Override public void insertSetsIntoPlaylist(List<Integer> setIDs, int position){
		for(Integer setID : setIDs){
			ManitobaSet manitobaSet = dao.fetchSet(setID);
			insertSetIntoPlaylist(manitobaSet, position);
			if (position != Integer.MAX_VALUE) {
				// if position is set to the max, then we want the next inserts to return to the end of the list
				position++;	
			}
		}
		// Cleared once after the whole batch; currentItemIsInitialized is reset only when nothing
		// is current, so an emptied or new playlist picks its first item lazily.
		currentPlaylistSize = null;
		if (currentItem == null) currentItemIsInitialized = false;
		EventBus.getDefault().post(
				new PlaylistStatusEvents(PlaylistStatusEvents.Event.INFO_PLAYLIST_CONTENT_CHANGED, getDiscriminator(), false));
	}

	/**
	 * Like insertTrackIntoPlaylist, but hands all of the set's tracks to the DAO in one call at
	 * one starting position.
	 */
	private void insertSetIntoPlaylist(ManitobaSet manitobaSet, int position) {

		int oldPlaylistPosition = -1;
		if (currentItem != null) {
			// if a track is currently selected, then
			// store current playlist position for later restore
			oldPlaylistPosition = currentItem.getTrackId();
		}

		if (position == Integer.MAX_VALUE || position < 0
				|| position > dao.getSize()) {
			// if no position is given, then insert at the end
			// check if given position is wrong
			position = (int) dao.getSize();
		}

		dao.insertTracks(new ArrayList<ManitobaTrack>(manitobaSet.getTracks()), position);

		if (oldPlaylistPosition != -1) {
			// if playlist position has changed during insert
			currentItem = dao.fetchPlaylistItem(oldPlaylistPosition);
			invalidateIterator();
		}

	}
	

	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- getter / setter ------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public String getPlaylistPrefPrefix() {
		return dao.getPlaylistPrefPrefix();
	}

	@Override
	public String getPlaylistName() {
		return dao.getPlaylistName();
	}

	public Date getRecentlyPlayed() {
		return recentlyPlayed;
	}

	public void setRecentlyPlayed(Date recentlyPlayed) {
		this.recentlyPlayed = recentlyPlayed;
	}
	
	public int getCurrentTrackOffset() {
		return currentTrackOffset;
	}

	public void setCurrentTrackOffset(int currentTrackOffset) {
		this.currentTrackOffset = currentTrackOffset;
	}

	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- repeate mode and shuffle mode ----------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	/**
	 * toggle repeat mode
	 * repeat modes are: off, single, endless
	 */
	@Override
	public PlaylistRepeatModes toggleRepeatMode(){
		repeatMode = repeatMode.toggleNext();
		// The iterator depends on the mode, so it is rebuilt; e.g. three toggles from REPEAT_NONE
		// end at REPEAT_NONE with a fresh iterator.
		invalidateIterator();
		return repeatMode;
	}
	
	@Override
	public void setRepeatMode(PlaylistRepeatModes mode){
		// Only an actual change rebuilds the iterator.
		if(this.repeatMode != mode){
			this.repeatMode = mode;
			invalidateIterator();
		}
	}
	
	@Override
	public PlaylistRepeatModes getRepeatMode(){
		return repeatMode;
	}
	
	/**
	 * toggle shuffle mode.
	 * reset trackHistorie if shuffle is disabled
	 * @return current state of shuffle
	 */
	@Override
	public boolean toggleShuffleMode(){
		shuffle = !shuffle;
		// The history is read only by gotoPrevTrack while shuffling, so turning shuffle back on
		// starts from an empty stack.
		if(!shuffle) {
			// if shuffle mode was disabled, then clear the track history
			trackHistorie.clear();
		}
		invalidateIterator();
		return shuffle;
	}

	@Override
	public void setShuffle(boolean shuffle) {
		if(this.shuffle != shuffle){
			// Goes through toggleShuffleMode so that history clearing and the iterator rebuild
			// also apply.
			toggleShuffleMode();
		}
	}

	@Override
	public boolean isShuffle() {
		return shuffle;
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- iterator handling ----------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------

	@Override
	public void refreshDiscriminator(){
		dao.refreshDiscriminator();
	}
	
	public void invalidateIterator(){
		// Uses currentItem as it is at this moment, so each caller here assigns the new current
		// item before calling; the size cache is cleared too.
		playlistIterator = dao.createIterator(currentItem, repeatMode, shuffle);
		currentPlaylistSize = null;
	}
	
	public void refreshIterator(){
		if (currentItem != null) {
			// If the current track is no longer stored, this yields null and the current item is
			// cleared.
			PlaylistItem dbItem = dao.fetchPlaylistItem(currentItem.getTrackId());
			currentItem = dbItem;
			invalidateIterator();
		}
	}
	
	/**
	 * increment play counter for current playlist item
	 */
	@Override
	public void incrementPlaycounter(){
		// Counted only while the offset is 0, so a track resumed at a saved offset is not counted;
		// the item the DAO returns replaces the current one.
		if(currentItem != null && currentTrackOffset == 0){
			currentItem = dao.incrementPlaycounter(currentItem);
		}
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
	// --------------------- trackhistory ---------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------------
	
	private void addToTrackHistorie() {
		// Pushes the current track id unless it already tops the stack; the comparison unboxes the
		// Integer, so ids compare by value, e.g. leaving track 7 twice in a row pushes 7 once.
		if ((currentItem != null) && (trackHistorie.isEmpty()
				|| (currentItem.getTrackId() != (trackHistorie.peek())))) {
			trackHistorie.push(currentItem.getTrackId());
		}
	}
	
	/**
	 * Equality follows the DAO's discriminator, so an adapter wrapping this playlist can also
	 * compare equal to it.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
            return true;
        if (!(other instanceof PlaylistService)) {
            return false;
        } else {
        	PlaylistService p = (PlaylistService) other;
            return this.getDiscriminator().equalTo(p.getDiscriminator());
        }
	}
	
	@Override
	public int hashCode() {
		// Hashes the DAO object itself, or gives 0 when none is set.
		return (dao != null) ? dao.hashCode() : 0;
	}
}
