/*
 * Two-way cursor over playlist items, used by the playlist service to navigate.
 */
package de.MellaNo.ManiDroid.services.playlist;

public interface PlaylistIterator<E> {
	public E next();
	
	public E previous();
	
	public boolean hasNext();
	
	public boolean hasPrevious();
	
}
