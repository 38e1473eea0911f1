/*
 * Looks up each widget of the filter editor layout inside a given root view and stores it, cast to
 * its expected type, in the matching field of the target fragment. The auto-download toggle and
 * the save view also get click listeners that call the fragment's onAutodownloadToggle and
 * saveFilterValues. unbind reverses all of this by nulling the fragment's fields and detaching
 * both listeners, and it may run only once per binding. The binding keeps the fragment and the two
 * clickable views so that unbind can reach them later.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.chip.Chip;

import de.MellaNo.ManiDroid.R;

public class FilterEditorFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; unbind reads a null here as the sign that the
   * bindings were already cleared.
   */
  private FilterEditorFragment target;

  /**
   * Holds the auto-download toggle view only so that unbind can remove its click listener.
   */
  private View view7f0900fe;

  /**
   * Holds the save view only so that unbind can remove its click listener.
   */
  private View view7f09010c;

  /**
   * Every lookup is required, so the layout must contain each id. The quoted text names the field
   * or method that the error message reports when a view is missing.
   */
  public FilterEditorFragment_ViewBinding(final FilterEditorFragment target, View source) {
    this.target = target;

    target.viewFilterName = Utils.findRequiredViewAsType(source, R.id.filter_edit_filtername, "field 'viewFilterName'", TextView.class);
    target.viewSearchString = Utils.findRequiredViewAsType(source, R.id.filter_edit_searchstring, "field 'viewSearchString'", TextView.class);
    target.viewSearchStringExclude = Utils.findRequiredViewAsType(source, R.id.filter_edit_searchstring_exclude, "field 'viewSearchStringExclude'", TextView.class);
    target.viewBaseFilter = Utils.findRequiredViewAsType(source, R.id.filter_edit_basefilter, "field 'viewBaseFilter'", Spinner.class);
    target.viewFilterSort = Utils.findRequiredViewAsType(source, R.id.filter_edit_filtersort, "field 'viewFilterSort'", Spinner.class);
    target.viewFilterSortAscending = Utils.findRequiredViewAsType(source, R.id.filter_edit_filtersort_ascending, "field 'viewFilterSortAscending'", CompoundButton.class);
    target.viewFilterVoted0 = Utils.findRequiredViewAsType(source, R.id.filter_edit_voted0, "field 'viewFilterVoted0'", Chip.class);
    target.viewFilterVoted1 = Utils.findRequiredViewAsType(source, R.id.filter_edit_voted1, "field 'viewFilterVoted1'", Chip.class);
    target.viewFilterVoted3 = Utils.findRequiredViewAsType(source, R.id.filter_edit_voted3, "field 'viewFilterVoted3'", Chip.class);
    target.viewFilterVoted5 = Utils.findRequiredViewAsType(source, R.id.filter_edit_voted5, "field 'viewFilterVoted5'", Chip.class);
    target.viewFilterBookmarked = Utils.findRequiredViewAsType(source, R.id.filter_edit_bookmarked, "field 'viewFilterBookmarked'", Chip.class);
    target.viewFilterOffline = Utils.findRequiredViewAsType(source, R.id.filter_edit_only_offline_sets, "field 'viewFilterOffline'", Chip.class);
    target.viewGenreExclude = Utils.findRequiredViewAsType(source, R.id.filter_edit_genreExclude, "field 'viewGenreExclude'", CompoundButton.class);
    // One lookup serves both the field and the click handler, so the view is fetched once here and
    // cast separately on the next line.
    View view = Utils.findRequiredView(source, R.id.filter_edit_auto_download, "field 'viewAutoDownloaderActive' and method 'onAutodownloadToggle'");
    target.viewAutoDownloaderActive = Utils.castView(view, R.id.filter_edit_auto_download, "field 'viewAutoDownloaderActive'", CompoundButton.class);
    view7f0900fe = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap triggers the
    // fragment handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because the fragment method takes a View argument.
        target.onAutodownloadToggle(p0);
      }
    });
    target.viewAutoDownloaderEntryLimitLayout = Utils.findRequiredViewAsType(source, R.id.filter_label_auto_download_entry_limit, "field 'viewAutoDownloaderEntryLimitLayout'", ViewGroup.class);
    target.viewAutoDownloaderEntryLimit = Utils.findRequiredViewAsType(source, R.id.filter_edit_auto_download_entry_limit, "field 'viewAutoDownloaderEntryLimit'", TextView.class);
    target.viewHeardStatusSeekbar = Utils.findRequiredViewAsType(source, R.id.filter_edit_lastheard_status, "field 'viewHeardStatusSeekbar'", SeekBar.class);
    target.viewHeardStatusSeekbarText = Utils.findRequiredViewAsType(source, R.id.filter_edit_lastheard_status_text, "field 'viewHeardStatusSeekbarText'", TextView.class);
    target.viewFilterArtistLimit = Utils.findRequiredViewAsType(source, R.id.filter_artist_limit, "field 'viewFilterArtistLimit'", SeekBar.class);
    target.viewFilterArtistLimitText = Utils.findRequiredViewAsType(source, R.id.filter_artist_limit_text, "field 'viewFilterArtistLimitText'", TextView.class);
    target.viewFilterIgnoreVotesPastDays = Utils.findRequiredViewAsType(source, R.id.filter_ignore_voted_past_days, "field 'viewFilterIgnoreVotesPastDays'", SeekBar.class);
    target.viewFilterIgnoreVotesPastDaysText = Utils.findRequiredViewAsType(source, R.id.filter_ignore_voted_past_days_text, "field 'viewFilterIgnoreVotesPastDaysText'", TextView.class);
    // The save view is bound only to a method, not to a field, so only the listener and the
    // reference kept for unbind are set up.
    view = Utils.findRequiredView(source, R.id.filter_edit_save, "method 'saveFilterValues'");
    view7f09010c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // saveFilterValues takes no arguments, so the clicked view is dropped.
        target.saveFilterValues();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before anything else, so a second
    // call fails at the guard.
    FilterEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views that are being torn down, so
    // stale widgets cannot be reached through it.
    target.viewFilterName = null;
    target.viewSearchString = null;
    target.viewSearchStringExclude = null;
    target.viewBaseFilter = null;
    target.viewFilterSort = null;
    target.viewFilterSortAscending = null;
    target.viewFilterVoted0 = null;
    target.viewFilterVoted1 = null;
    target.viewFilterVoted3 = null;
    target.viewFilterVoted5 = null;
    target.viewFilterBookmarked = null;
    target.viewFilterOffline = null;
    target.viewGenreExclude = null;
    target.viewAutoDownloaderActive = null;
    target.viewAutoDownloaderEntryLimitLayout = null;
    target.viewAutoDownloaderEntryLimit = null;
    target.viewHeardStatusSeekbar = null;
    target.viewHeardStatusSeekbarText = null;
    target.viewFilterArtistLimit = null;
    target.viewFilterArtistLimitText = null;
    target.viewFilterIgnoreVotesPastDays = null;
    target.viewFilterIgnoreVotesPastDaysText = null;

    // The anonymous listeners capture the fragment, so detaching them stops the views from keeping
    // it reachable.
    view7f0900fe.setOnClickListener(null);
    view7f0900fe = null;
    view7f09010c.setOnClickListener(null);
    view7f09010c = null;
  }
}
