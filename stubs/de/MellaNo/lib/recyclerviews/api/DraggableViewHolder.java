// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.api;

import android.view.View;

/** A row that can be dragged by its handle. */
public interface DraggableViewHolder {

	View getContainerView();

	View getDraggHandleView();

	/** Whether a touch at (x, y), in the row's coordinates, may start a drag. */
	boolean onCheckCanStartDrag(int x, int y);
}
