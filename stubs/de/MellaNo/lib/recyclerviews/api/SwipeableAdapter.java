// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.api;

import androidx.recyclerview.widget.RecyclerView;

/** Adapter told when a row has settled on a new page after a swipe. */
public interface SwipeableAdapter {

	void onPerformAfterSwipeReaction(RecyclerView.ViewHolder holder);
}
