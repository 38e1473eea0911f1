/*
 * RecyclerView adapter over a list of download reports in which each row gets a holder sharing one
 * MultiSelector and the list view model. The add, update and remove helpers change only the list
 * and return the affected position, so the caller must issue the matching notify call. Lookups go
 * through the reports' equals, and item ids come from the report id.
 */
package de.MellaNo.ManiDroid.presentation.fragments.downloader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.golshadi.majid.report.ReportStructure;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.lib.recyclerviews.multiselect.MultiSelector;

import java.util.ArrayList;
import java.util.List;

class DownloaderListAdapter extends RecyclerView.Adapter<DownloaderListViewHolder> {
	private final DownloaderListViewModel model;
	private final MultiSelector multiSelector;
	private List<ReportStructure> downloads;


	public DownloaderListAdapter(DownloaderListViewModel model) {
		this.model = model;
		multiSelector = new MultiSelector();
		downloads = new ArrayList<>();
		// Stable ids let RecyclerView keep each row tied to its report across full refreshes.
		setHasStableIds(true);
	}

	@Override
	public long getItemId(int position) {
		try {
			return downloads.get(position).getId();
		} catch (IndexOutOfBoundsException e) {
			// For a position outside the list the base implementation's id is returned instead of
			// an exception.
			return super.getItemId(position);
		}
	}

	@Override
	public DownloaderListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downloaderlist_item, viewGroup, false);
		DownloaderListViewHolder holder = new DownloaderListViewHolder(model, view, multiSelector);
		return holder;
	}

	@Override
	public void onBindViewHolder(DownloaderListViewHolder viewHolder, int adapterposition) {

		try
		{
			ReportStructure report = downloads.get(adapterposition);
			// Null entries in the list leave the holder as it was last bound.
			if(null != report)
				viewHolder.bind(report);
		}
		catch (IndexOutOfBoundsException e) { }
	}

	@Override
	public int getItemCount() {
		return downloads.size();
	}

	/**
	 * The entries are copied into the adapter's own list, so later changes to the caller's list do
	 * not reach the adapter.
	 */
	public void setData(List<ReportStructure> data) {
		downloads.clear();
		downloads.addAll(data);
	}

	boolean contains(ReportStructure data) {
		return downloads.contains(data);
	}

	/**
	 * Replaces the entry found by equals in place and returns its position for notifyItemChanged.
	 */
	int update(ReportStructure data) {
		int location = downloads.indexOf(data);
		downloads.set(location, data);
		return location;
	}

	int add(ReportStructure data) {
		downloads.add(data);
		// The new entry is appended, so its position is the old size: with three entries it lands
		// at index 3.
		return downloads.size() - 1;
	}

	int indexOf(ReportStructure data) {
		return downloads.indexOf(data);
	}

	/**
	 * Returns the position the entry had before removal, which notifyItemRemoved needs.
	 */
	int remove(ReportStructure data) {
		int location = downloads.indexOf(data);
		downloads.remove(location);
		return location;
	}
}
