// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.multiselect;

import android.util.SparseBooleanArray;

import de.MellaNo.lib.recyclerviews.api.SelectableViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selected adapter positions of one list, and whether the list is in selection mode. Every row
 * holder that registers is kept showing its state.
 */
public class MultiSelector {
	private final SparseBooleanArray selected = new SparseBooleanArray();
	private final List<WeakReference<SelectableViewHolder>> holders = new ArrayList<>();
	private boolean selectable;

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
		refreshAll();
	}

	private boolean isSelected(int position) {
		return selected.get(position);
	}

	public void setSelected(SelectableViewHolder holder, boolean isSelected) {
		int position = holder.getAdapterPosition();
		if (position < 0) {
			return;
		}
		if (isSelected) {
			selected.put(position, true);
		} else {
			selected.delete(position);
		}
		refreshAll();
	}

	/** In selection mode, toggles the row and returns true; otherwise does nothing. */
	public boolean tapSelection(SelectableViewHolder holder) {
		if (!selectable) {
			return false;
		}
		setSelected(holder, !isSelected(holder.getAdapterPosition()));
		return true;
	}

	/** Forgets the selection and ends selection mode (the action mode has ended). */
	public void clearSelections() {
		selected.clear();
		setSelectable(false);
	}

	/** Selected positions in ascending order. */
	public List<Integer> getSelectedPositions() {
		List<Integer> result = new ArrayList<>(selected.size());
		for (int i = 0; i < selected.size(); i++) {
			result.add(selected.keyAt(i));
		}
		return result;
	}

	void register(SelectableViewHolder holder) {
		holders.add(new WeakReference<>(holder));
		refresh(holder);
	}

	void refresh(SelectableViewHolder holder) {
		holder.setActivated(selectable && isSelected(holder.getAdapterPosition()));
	}

	private void refreshAll() {
		for (Iterator<WeakReference<SelectableViewHolder>> it = holders.iterator(); it.hasNext(); ) {
			SelectableViewHolder holder = it.next().get();
			if (holder == null) {
				it.remove();
			} else {
				refresh(holder);
			}
		}
	}
}
