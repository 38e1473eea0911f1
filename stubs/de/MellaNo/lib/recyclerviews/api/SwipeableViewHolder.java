// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.api;

import android.view.View;

/**
 * A row with three horizontal pages: -1 shows the right view, 0 the main view, 1 the left view.
 * Swiping left goes one page down, swiping right one page up.
 */
public interface SwipeableViewHolder {

	/** The row whose width is one page. */
	View getSwipeableContainerView();

	View getMainView();

	View getLeftView();

	View getRightView();

	boolean canSwipeLeft();

	boolean canSwipeRight();

	int getCurrentPage();

	void setCurrentPage(int page);
}
