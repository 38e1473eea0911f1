/*
 * Contract between presenters, action modes and a recycler list. It carries data updates and item
 * change or removal notices into the list, exposes multi-selection and action-mode hooks, tracks
 * expanded items by ID, and supplies swipe indicators, display width, context and the hosting
 * fragment to callers.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import de.MellaNo.ManiDroid.presentation.adapter.ExpandableItemView;
import de.MellaNo.lib.recyclerviews.api.SelectableViewHolder;
import de.MellaNo.lib.recyclerviews.multiselect.MultiSelector;

import java.util.List;

/**
 * Manages communication between presenter and recyclerview
 */
public interface RecyclerViewController<Model> {

    void notifyItemChanged(int itemId);

    void notifyItemRemoved(int position);

    /**
     * RecyclerViewActionMode reads these on every menu action and passes them to the presenter
     * unchanged.
     */
    List<Integer> getSelectedItemIDs();

    void startActionMode(SelectableViewHolder viewHolder);

    void scrollToItemId(int scrollToItemId);

    void selectItem(SelectableViewHolder viewHolder);

    /**
     * Called from the action-mode callback when the mode ends, paired with onCreateActionMode when
     * it starts.
     */
    void onDestroyActionMode(ActionMode mode);

    MultiSelector getMultiSelector();

    void onCreateActionMode(ActionMode mode);

    void setData(Model model);

    boolean isSelectionModeActive();

    /**
     * Expansion is addressed by item ID, as selection is reported.
     */
    void setItemExpanded(int itemId, boolean expanded);

    boolean toggleExpandedState(int itemId);

    boolean isItemExpanded(int itemId);

    void startExpandingItem(RelativeLayout expandableGroup, ExpandableItemView expandedItemView);

    void startCollapsingItem(RelativeLayout expandableGroup, ExpandableItemView expandedItemView);

    Drawable getSwipeInactiveIndicator();

    Drawable getSwipeActiveIndicator();

    int getDisplayWidth();

    /**
     * RecyclerViewActionMode uses this context to build its delete confirmation dialogs.
     */
    Context getContext();

    /**
     * Passed as the parent when a playlist chooser is opened for the selected items.
     */
    Fragment getParentFragment();

    int getAdapterItemCount();

}
