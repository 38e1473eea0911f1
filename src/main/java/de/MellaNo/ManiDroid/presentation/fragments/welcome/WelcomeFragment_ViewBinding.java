/*
 * Looks up the five views that WelcomeFragment needs in an inflated layout and stores them in its
 * fields, then clears those fields again on unbind.
 */
package de.MellaNo.ManiDroid.presentation.fragments.welcome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.MellaNo.ManiDroid.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
  private WelcomeFragment target;

  public WelcomeFragment_ViewBinding(WelcomeFragment target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout, with the quoted field name
    // in the error; the AsType variants also check the view's class.
    target.syncInProgressLayout = Utils.findRequiredView(source, R.id.showFullSetSyncInformation, "field 'syncInProgressLayout'");
    target.syncInProgress = Utils.findRequiredViewAsType(source, R.id.SyncInProgress, "field 'syncInProgress'", ProgressBar.class);
    target.syncStatus = Utils.findRequiredViewAsType(source, R.id.SyncStatus, "field 'syncStatus'", TextView.class);
    target.showLastCommentsHeader = Utils.findRequiredView(source, R.id.showLastCommentsHeader, "field 'showLastCommentsHeader'");
    target.showLastCommentsContainer = Utils.findRequiredViewAsType(source, R.id.showLastComments, "field 'showLastCommentsContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    WelcomeFragment target = this.target;
    // Because target is nulled first, a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.syncInProgressLayout = null;
    target.syncInProgress = null;
    target.syncStatus = null;
    target.showLastCommentsHeader = null;
    target.showLastCommentsContainer = null;
  }
}
