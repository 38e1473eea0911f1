/*
 * Connects DownloaderListAdapter to a RecyclerView and turns list changes into adapter
 * notifications. setData replaces everything, while addData and removeData change one row and
 * report through their return value whether the row count changed. The fragment uses those
 * booleans to decide when to refresh the toolbar count.
 */
package de.MellaNo.ManiDroid.presentation.fragments.downloader;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.golshadi.majid.report.ReportStructure;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseRecyclerViewController;
import de.MellaNo.lib.recyclerviews.decoration.DividerItemDecoration;

import java.util.List;

public class DownloaderListRecyclerViewController extends BaseRecyclerViewController<List<ReportStructure>> {

	private DownloaderListAdapter adapter;

	public DownloaderListRecyclerViewController(final Fragment parentFragment, DownloaderListViewModel model, final RecyclerView recyclerView) {
		super(parentFragment, recyclerView, null);

		adapter = new DownloaderListAdapter(model);
		this.recyclerView.setAdapter(adapter);
		this.recyclerView.addItemDecoration(new DividerItemDecoration(parentFragment.getContext(), 1));
		// Row additions and removals do not change the RecyclerView's own size, so it skips
		// relayout of itself.
		this.recyclerView.setHasFixedSize(true);
	}

	@Override
	public void setData(List<ReportStructure> data) {
		adapter.setData(data);
		// A full replacement has no per-row positions, so the whole list is rebound.
		adapter.notifyDataSetChanged();
	}

	public boolean addData(ReportStructure entry) {

        boolean result = true;

		// An entry already present (by equals) is updated in place and returns false, while a new
		// one is appended and returns true.
		if(adapter.contains(entry)) {
            result = false;
            adapter.notifyItemChanged(adapter.update(entry));
        } else {
            adapter.notifyItemInserted(adapter.add(entry));
        }
		return result;
	}

	public boolean removeData(ReportStructure entry) {
		boolean result = true;
		// Only an entry that is present is removed and notified, and false means nothing changed.
		if(adapter.contains(entry)) {
			adapter.notifyItemRemoved(adapter.remove(entry));
		} else {
			result = false;
		}
		return result;
	}

}
