// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.api;

/** A row that a MultiSelector can mark as selected. */
public interface SelectableViewHolder {

	int getAdapterPosition();

	/** Shows whether this row is selected (only ever true in selection mode). */
	void setActivated(boolean activated);
}
