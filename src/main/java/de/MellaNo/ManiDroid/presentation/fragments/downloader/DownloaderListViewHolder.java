/*
 * Row holder that binds one download report: title, size, progress bar, status text, a
 * pause/resume button whose meaning depends on the report state, and a delete button. The bound
 * report is stored as the row view's tag, and every click handler reads that tag when clicked
 * rather than capturing the report, so handlers act on whatever report the reused holder currently
 * shows. Actions go to the view model by report id.
 */
package de.MellaNo.ManiDroid.presentation.fragments.downloader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.golshadi.majid.report.ReportStructure;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.Utilities;
import de.MellaNo.lib.recyclerviews.multiselect.MultiSelector;
import de.MellaNo.lib.recyclerviews.multiselect.SwappingViewHolder;

class DownloaderListViewHolder extends SwappingViewHolder {

	private final TextView trackTitle;
	private final ImageButton deleteButton;
	private final TextView downloadErrorMsg;
	private final ProgressBar downloadProgress;
	private final ImageButton pauseButton;
	private DownloaderListViewModel viewModel;
	private final TextView trackSize;

	public DownloaderListViewHolder(DownloaderListViewModel viewModel, View itemView, MultiSelector multiSelector) {
		super(itemView, multiSelector);
		this.viewModel = viewModel;
		trackTitle = itemView.findViewById(R.id.trackTitle);
		trackSize = itemView.findViewById(R.id.trackSize);
		downloadErrorMsg = itemView.findViewById(R.id.download_errormsg);
		downloadProgress = itemView.findViewById(R.id.download_progress);
		pauseButton = itemView.findViewById(R.id.pauseToggleDownload);
		deleteButton = itemView.findViewById(R.id.deleteDownload);
	}

	public void bind(ReportStructure report) {
		// The tag is what the click handlers below read, so it must be set before any handler can
		// fire.
		itemView.setTag(report);
		trackTitle.setText(report.getName());

		String trackSizeText;
		// A size of zero or below is shown as " - " instead of a byte count.
		if(report.getFileSize() > 0) {
			trackSizeText = Utilities.humanReadableByteCount(report.getFileSize(), false);
		} else {
			trackSizeText = " - ";
		}
		trackSize.setText(trackSizeText);
		// The percentage is floored to whole steps for the bar: 42.7 becomes 42.
		downloadProgress.setProgress((int)Math.floor(report.getPercent()));

		// download states as reported by the downloader library
		switch (report.getState()) {
			// State 0 shows "Wartend..." with a play button that starts the download.
			case 0:
				downloadErrorMsg.setText("Wartend...");
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
				pauseButton.setOnClickListener(v -> {
					pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					viewModel.startDownload(((ReportStructure) itemView.getTag()).getId());
				});
				break;
			// State 1 shows "Ready" and hides the button.
			case 1:
				downloadErrorMsg.setText("Ready");
				pauseButton.setVisibility(View.GONE);
				break;
			// State 2 shows the percentage with two decimals and a pause button that pauses the
			// download.
			case 2:
				downloadErrorMsg.setText(String.format("Downloading %.2f %%", report.getPercent()));
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
				pauseButton.setOnClickListener(v -> {
					pauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
					viewModel.pauseDownload(((ReportStructure) itemView.getTag()).getId());
				});
				break;
			// State 3 shows the paused percentage with a play button that restarts the download.
			case 3:
				downloadErrorMsg.setText(String.format("Pausiert %.2f %%", report.getPercent()));
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
				pauseButton.setOnClickListener(v -> {
					pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					viewModel.startDownload(((ReportStructure) itemView.getTag()).getId());
				});
				break;
			// States 4 and 5 are finishing or finished, so the button is hidden.
			case 4:
				downloadErrorMsg.setText("Vollst\u00e4ndig - Rebuild l\u00e4uft");
				pauseButton.setVisibility(View.GONE);
				break;
			case 5:
				downloadErrorMsg.setText("Fertig 100%");
				pauseButton.setVisibility(View.GONE);
				break;
			// State 6 shows the error text with a play button, so the download can be started
			// again.
			case 6:
				downloadErrorMsg.setText("Fehler beim Download. Siehe Benachrichtigung...");
				pauseButton.setVisibility(View.VISIBLE);
				pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
				pauseButton.setOnClickListener(v -> {
					pauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
					viewModel.startDownload(((ReportStructure) itemView.getTag()).getId());
				});
				break;
			// Any other state leaves the text and button as a previous bind set them, since
			// holders are reused.
			default:
				break;
		}

		downloadProgress.setProgress((int)Math.floor(report.getPercent()));

		// configure delete button
		deleteButton.setOnClickListener(v -> {
			ReportStructure download = (ReportStructure) itemView.getTag();
			viewModel.deleteDownload(download.getId());
		});

	}

}
