// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.api;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose rows can be reordered by drag and drop. moveItem is called for every step of a drag
 * (on-screen positions); onDragItemFinished when the row is dropped, result false if cancelled.
 * onMoveItemInAdapter is the adapter's own hook for storing the final move.
 */
public interface DraggableAdapter {

	void onDragItemStarted(RecyclerView.ViewHolder holder);

	void moveItem(int fromPosition, int toPosition);

	void onMoveItemInAdapter(int fromPosition, int toPosition);

	void onDragItemFinished(RecyclerView.ViewHolder holder, boolean result);
}
