/*
 * Screen showing the download queue. onViewCreated wires a fragment-scoped list model, the
 * activity-scoped model that supplies the downloader service, a recycler controller and several
 * LiveData observers, then registers with the EventBus, which onDestroyView undoes. The full list
 * arrives through the model's pending-downloads LiveData, while single changes arrive as
 * DownloaderProgressEvents that add, update or remove one row. The toolbar shows the current
 * download count through a ToolbarContentEvent after content changes, and the options menu starts
 * or stops the queue.
 */
package de.MellaNo.ManiDroid.presentation.fragments.downloader;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.golshadi.majid.report.ReportStructure;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.BaseContentFrameFragment;
import de.MellaNo.ManiDroid.presentation.fragments.ContentFrameFragment;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.events.DownloaderProgressEvent;
import de.MellaNo.ManiDroid.services.events.ToolbarContentEvent;
import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

public class DownloaderListFragment extends BaseContentFrameFragment implements ContentFrameFragment {

	private static final String LOGTAG = DownloaderListFragment.class.getName();

	private DownloaderListRecyclerViewController recyclerViewController;
	private DownloaderListViewModel model;
	private ManiDroidViewModel eboxModel;


	@Override
	public int getLayout() {
		return R.layout.downloaderlist;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnalyticsEventLogger.logGotoFragment(getContext(), "Downloads");
		// Scoped to this fragment, so the model outlives configuration changes but not the
		// fragment.
		model = new ViewModelProvider(this).get(DownloaderListViewModel.class);

		// Scoped to the activity, so every fragment there sees the same downloader service.
		eboxModel = new ViewModelProvider(getActivity()).get(ManiDroidViewModel.class);
		// The activity-scoped service is handed to this fragment's model. Observing with the view
		// lifecycle stops updates when the view goes away. The pending list is loaded once a service is there.
		eboxModel.getDownloaderService().observe(getViewLifecycleOwner(), srv -> {
			model.setDownloaderService(srv);
			if (srv != null)
				model.loadPendingDownloads();
		});

		RecyclerView recyclerView = view.findViewById(R.id.fragmentScrollView);
		// The controller must exist before the observers and event registration below, since
		// setData, addData and removeData all go through it.
		recyclerViewController = new DownloaderListRecyclerViewController(this, model, recyclerView);

		// All observers use the view lifecycle, so none of them fires after the view is destroyed.
		model.isLoading().observe(getViewLifecycleOwner(), this::showLoadingOrContent);
		model.showProgressDialog().observe(getViewLifecycleOwner(), this::showOrHideProgress);
		model.getPendingDownloads().observe(getViewLifecycleOwner(), this::setData);
		model.getAutoDownloaderMsg().observe(getViewLifecycleOwner(), msg -> Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show());
		// Registered last so events only arrive once the controller is in place.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register in onViewCreated, so a recreated view registers again cleanly.
		EventBus.getDefault().unregister(this);
	}

	public void setData(List<ReportStructure> data) {
		recyclerViewController.setData(data);
		// An empty list switches to the empty state, while non-empty content is shown through the
		// isLoading observer.
		if(data.isEmpty()) {
			showEmptyContent();
		}
	}

	private void showOrHideProgress(String msg) {
		// A message shows a blocking progress dialog, and null closes it.
		if (msg != null) {
			showProgress(msg, "Bitte warten...", true);
		} else {
			dismissProgress();
		}
	}

	private void showLoadingOrContent(Boolean isLoading) {
		if(isLoading) {
			showLoading();
		} else {
			showContent();
		}
	}


	// -----------------------------------------------------------------------
	// FragmentManager/Fragment handling
	// -----------------------------------------------------------------------
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A hidden fragment adds no menu items.
		if (isHidden()) return;
		Log.d(LOGTAG, String.format("onCreateOptionsMenu(%s,%s)", this, menu));
		inflater.inflate(R.menu.downloaderlist_ab_menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_toggle_download_pause);
		// The toggle's checked state and icon reflect whether the queue is running when the menu
		// is built.
		boolean downloadsQueueRunning = model.isDownloadsQueueRunning();
		menuItem.setChecked(downloadsQueueRunning);
		menuItem.setIcon(downloadsQueueRunning ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_toggle_download_pause:
				// The check state flips first and the new state decides the action: checked starts
				// the queue and shows the pause icon, unchecked stops it and shows play.
				item.setChecked(!item.isChecked());
				if(item.isChecked()) {
					item.setIcon(R.drawable.ic_pause_white_24dp);
					model.startDownloadQueue();
				} else {
					item.setIcon(R.drawable.ic_play_arrow_white_24dp);
					model.stopDownloadQueue();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onVisibleAfterPopback() {
		// Reloads the list after navigating back, since events may have been missed while another
		// screen was shown.
		model.loadPendingDownloads();
	}

	@Override
	public int getContentFragmentID() {
		return ManiDroidApp.DOWNLOADS_MENU_ENTRY;
	}

	@Override
	public void showContent() {
		super.showContent();
		updateToolbar();
	}

	@Override
	public void showEmptyContent() {
		super.showEmptyContent();
		updateToolbar();
	}

	private void updateToolbar() {
		// With three rows this yields "3 Downloads" under the title "Download-Queue".
		final String msg = String.format(Locale.GERMAN, "%d Downloads", recyclerViewController.getAdapterItemCount());
		EventBus.getDefault().post(new ToolbarContentEvent("Download-Queue", msg));
	}

	public void addData(ReportStructure entry) {
		// The count changes only when a new row was inserted, so the toolbar is left alone when an
		// existing row was only updated.
		if (recyclerViewController.addData(entry)) {
			updateToolbar();
		}
	}

	public void removeData(ReportStructure entry) {
		if (recyclerViewController.removeData(entry)) {
			updateToolbar();
		}
		// The empty check runs after every removal, including when the entry was not in the list.
		if(recyclerViewController.getAdapterItemCount() == 0) {
			showEmptyContent();
		}
	}

	/**
	 * Called by the EventBus on the main thread, so the adapter may be changed here directly.
	 */
	public void onEventMainThread(DownloaderProgressEvent event) {

		ReportStructure report = event.getReport();
		if(null != report) {
			switch (event.getType()) {
				// These event types keep the download in the queue, so the row is inserted or
				// refreshed.
				case DOWNLOAD_ADDED:
				case DOWNLOAD_PROGRESS:
				case DOWNLOAD_CONNECTIONLOST:
				case DOWNLOAD_ERROR:
				case DOWNLOAD_PAUSED:
					addData(report);
					break;
				// Completed and deleted downloads leave the queue, so their row is removed.
				case DOWNLOAD_COMPLETED:
				case DOWNLOAD_DELETED:
					removeData(report);
					break;
				default:
					break;
			}
		}
	}

}
