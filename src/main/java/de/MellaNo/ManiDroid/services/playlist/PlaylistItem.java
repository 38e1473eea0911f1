/*
 * One stored playlist entry: its position and sub-position, the referenced track and that track's
 * id, keyed by an Integer.
 */
package de.MellaNo.ManiDroid.services.playlist;

import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.TableWithSinglePrimaryKey;

public interface PlaylistItem extends TableWithSinglePrimaryKey<Integer> {
	public int getPosition();
	
	public int getSubPosition();
	
	public ManitobaTrack getTrack();
	
	public int getTrackId();
}
