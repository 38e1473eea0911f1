/*
 * Feeds FilterlistSearchResult items from a CursorAdapter into FilterListViewHolder rows inflated
 * from setlist_item. Every holder receives the same view controller.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.lib.recyclerviews.CursorAdapter;

class FilterListAdapter extends CursorAdapter<FilterlistSearchResult, FilterListViewHolder> {

    private FilterListRecyclerViewController viewController;

    public FilterListAdapter(FilterListRecyclerViewController viewController) {
        // Starts with no data source.
        super(null);
        // Stable ids come from getItemId, so each row keeps its identity across updates.
        this.setHasStableIds(true);

        this.viewController = viewController;
    }

    @Override
    public FilterListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setlist_item, viewGroup, false);
        return new FilterListViewHolder(viewController, view);
    }

    @Override
    public void onBindViewHolder(FilterListViewHolder viewHolder, FilterlistSearchResult item) {
        viewHolder.bind(item);
    }

    @Override
    public long getItemId(int position) {
        FilterlistSearchResult item = getItem(position);
        // A position with no item reports -1 instead of an id.
        return item != null ? item.getId() : -1;
    }
}
