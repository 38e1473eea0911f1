/*
 * Controller around one RecyclerView: it installs a vertical LinearLayoutManager and keeps
 * multi-selection, the active action mode, per-item expanded flags, the display width and two
 * swipe indicator drawables. The constructor registers the controller with the action mode
 * callback and reads the activity, so the parent fragment must be attached when it runs.
 * onCreateActionMode stores the mode and enables selection, selectItem updates the title while a
 * mode is stored, and onDestroyActionMode clears both. The notify methods cast the adapter to
 * CursorAdapter and requery it before notifying.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.ExpandableItemView;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.lib.recyclerviews.CursorAdapter;
import de.MellaNo.lib.recyclerviews.api.SelectableViewHolder;
import de.MellaNo.lib.recyclerviews.expanding.ExpandCollapseHelper;
import de.MellaNo.lib.recyclerviews.multiselect.MultiSelector;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewController<Model>
				implements RecyclerViewController<Model> {
	/** collected expanded item state */
	private SparseBooleanArray expandedItems;
	/** multiselector which saves selected items */
	protected MultiSelector multiSelector;
	/** ActionModeCallback for selected lines */
	protected ActionMode.Callback actionModeCallback;
	/** selected action mode */
	private ActionMode actionMode;
	protected RecyclerView recyclerView;
	protected Fragment parentFragment;
	/** Displaywidth in Pixels */
	private int displayWidth;
	/** Layout manager used for moving to different items. Layout is always LinearLayout + Vertical */
	protected LinearLayoutManager layoutManager;

	private Drawable swipePageInactive;
	private Drawable swipePageActive;

	public BaseRecyclerViewController (Fragment parentFragment, RecyclerView recyclerView, ActionModeCallback4RecyclerViews actionModeCallback) {
		this.parentFragment = parentFragment;
		this.recyclerView = recyclerView;

		this.multiSelector = new MultiSelector();
		// Expanded flags are keyed by item id; 1000 is only the initial capacity and the array
		// grows as needed.
		this.expandedItems = new SparseBooleanArray(1000);

		layoutManager = new LinearLayoutManager(recyclerView.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recyclerView.setLayoutManager(layoutManager);

		this.actionModeCallback = actionModeCallback;
		// With a null callback, startActionMode does nothing, so selection mode can never be
		// entered.
		if (actionModeCallback != null) {
			actionModeCallback.assignRecyclerViewController(this);
		}
		// getActivity() must be non-null here, otherwise construction fails.
		final WindowManager wm = parentFragment.getActivity().getWindowManager();
		final Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width of the default display in pixels, read once at construction and not updated later.
		displayWidth = size.x;

		// Drawable laden für den SwipeAction
		swipePageInactive = parentFragment.getResources().getDrawable(R.drawable.swipe_page_inactive);
		swipePageActive = parentFragment.getResources().getDrawable(R.drawable.swipe_page_active);
	}

	@Override
	public Context getContext () {
		return parentFragment.getActivity();
	}

	@Override
	public Fragment getParentFragment () {
		return parentFragment;
	}

	@Override
	public void notifyItemChanged (int itemId) {
		((CursorAdapter) recyclerView.getAdapter()).requery();
		// Only holders that are currently laid out can be found; items off screen get no
		// notification and show the requeried data when they are bound again.
		RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForItemId(itemId);
		if (viewHolder != null) {
			recyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
		}
	}

	@Override
	public void notifyItemRemoved (int adapterPosition) {
		((CursorAdapter) recyclerView.getAdapter()).requery();
		// Requerying first makes the adapter's count match the cursor before the removal is
		// announced; notifyDataSetChanged then rebinds all visible rows.
		recyclerView.getAdapter().notifyItemRemoved(adapterPosition);
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void scrollToItemId (final int position) {
		// Scrolling waits for the next global layout so it runs after the new data is laid out;
		// the listener removes itself so it fires once. The argument is used as an adapter
		// position.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout () {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				layoutManager.scrollToPosition(position);
			}
		});
	}

	@Override
	public MultiSelector getMultiSelector () {
		return multiSelector;
	}

	@Override
	public boolean isSelectionModeActive () {
		return multiSelector.isSelectable();
	}

	@Override
	public void selectItem (SelectableViewHolder selectableViewHolder) {
		// tapSelection toggles the holder, so tapping a selected row deselects it.
		multiSelector.tapSelection(selectableViewHolder);
		// display selected elements in ActionMode
		if (actionMode != null) {
			// Title shows the current selection count, e.g. three selected rows give "3 Einträge
			// ausgewählt".
			actionMode.setTitle(String.format(
							"%d Einträge ausgewählt",
							multiSelector.getSelectedPositions().size()
			));
		}
	}

	@Override
	public List<Integer> getSelectedItemIDs () {
		List<Integer> result = new ArrayList<>();
		// Maps each selected adapter position to the adapter's stable item id, narrowed from long
		// to int.
		for (Integer selectedPos : multiSelector.getSelectedPositions()) {
			result.add((int) recyclerView.getAdapter().getItemId(selectedPos));
		}
		return result;
	}

	@Override
	public void startActionMode (SelectableViewHolder viewHolder) {
		if (actionModeCallback != null) {
			parentFragment.getActivity().startActionMode(actionModeCallback);
			multiSelector.setSelected(viewHolder, true);
			// display selected elements in ActionMode
			if (actionMode != null) {
				actionMode.setTitle("1 Eintrag ausgewählt");
			}
		}
	}

	@Override
	public void onCreateActionMode (ActionMode mode) {
		actionMode = mode;
		// isSelectionModeActive reports this flag, so selection mode starts with the action mode.
		multiSelector.setSelectable(true);

		// switch color
		recyclerView.setBackgroundColor(ViewTools.getColorControlNormal(getContext()));
	}

	@Override
	public void onDestroyActionMode (ActionMode mode) {
		actionMode = null;
		// Ending the action mode drops all selections, so later getSelectedItemIDs calls return an
		// empty list.
		multiSelector.clearSelections();

		// switch color
		recyclerView.setBackgroundColor(ViewTools.getColorWindowBackground(getContext()));
	}

	@Override
	public boolean isItemExpanded (int itemID) {
		// Unknown ids return false, so every item starts collapsed.
		return expandedItems.get(itemID);
	}

	@Override
	public void setItemExpanded (int itemID, boolean state) {
		// append also handles keys lower than existing ones, so an existing flag is replaced
		// rather than duplicated.
		expandedItems.append(itemID, state);
	}

	@Override
	public boolean toggleExpandedState (int itemID) {
		// Example: id 42 not yet stored reads false, becomes true, and true is returned.
		boolean newState = !expandedItems.get(itemID);
		expandedItems.append(itemID, newState);
		return newState;
	}

	@Override
	public int getAdapterItemCount () {
		// Returns 0 while no adapter is set, which the fragment treats as empty content.
		return recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() : 0;
	}

	@Override
	public void startExpandingItem (RelativeLayout expandingLayout, ExpandableItemView expandableItemView) {
		// The RecyclerView is passed so the helper can work against the list that contains the
		// row.
		ExpandCollapseHelper.animateExpanding(expandingLayout, expandableItemView, recyclerView);
	}

	@Override
	public void startCollapsingItem (RelativeLayout expandingLayout, ExpandableItemView expandableItemView) {
		ExpandCollapseHelper.animateCollapsing(expandingLayout, expandableItemView, recyclerView);
	}

	@Override
	public int getDisplayWidth () {
		return displayWidth;
	}

	@Override
	public Drawable getSwipeInactiveIndicator () {
		return swipePageInactive;
	}

	@Override
	public Drawable getSwipeActiveIndicator () {
		return swipePageActive;
	}
}
