package de.MellaNo.ManiDroid.presentation.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.MellaNo.ManiDroid.R;

/**
 * Wires the views of R.layout.player_mini into a MiniPlayerFragment. Every lookup is required; the
 * click listeners are set by the fragment itself once the player service is there.
 */
public class MiniPlayerFragment_ViewBinding implements Unbinder {
  private MiniPlayerFragment target;

  public MiniPlayerFragment_ViewBinding(MiniPlayerFragment target, View source) {
    this.target = target;

    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
    target.btnShuffle = Utils.findRequiredViewAsType(source, R.id.btnShuffle, "field 'btnShuffle'", ImageButton.class);
    target.btnRepeat = Utils.findRequiredViewAsType(source, R.id.btnRepeat, "field 'btnRepeat'", ImageButton.class);
    target.btnFastForward = Utils.findRequiredViewAsType(source, R.id.btnFastForward, "field 'btnFastForward'", ImageButton.class);
    target.btnRewind = Utils.findRequiredViewAsType(source, R.id.btnRewind, "field 'btnRewind'", ImageButton.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageButton.class);
    target.btnPrevious = Utils.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", ImageButton.class);
    target.trackProgressBar = Utils.findRequiredViewAsType(source, R.id.trackProgressBar, "field 'trackProgressBar'", SeekBar.class);
    target.fragmentInitProgress = Utils.findRequiredViewAsType(source, R.id.fragment_init_progress, "field 'fragmentInitProgress'", ProgressBar.class);
    target.currentTrackTitleLabel = Utils.findRequiredViewAsType(source, R.id.currentTrackTitle, "field 'currentTrackTitleLabel'", TextView.class);
    target.currentTrackPositionLabel = Utils.findRequiredViewAsType(source, R.id.currentTrackPosition, "field 'currentTrackPositionLabel'", TextView.class);
    target.currentTrackDurationLabel = Utils.findRequiredViewAsType(source, R.id.currentTrackDuration, "field 'currentTrackDurationLabel'", TextView.class);
    target.trackNumber = Utils.findRequiredViewAsType(source, R.id.trackNumber, "field 'trackNumber'", TextView.class);
    target.currentPlaylistTitleLabel = Utils.findRequiredViewAsType(source, R.id.currentPlaylistTitle, "field 'currentPlaylistTitleLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    MiniPlayerFragment target = this.target;
    // unbind is single-use: a second call fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnPlay = null;
    target.btnShuffle = null;
    target.btnRepeat = null;
    target.btnFastForward = null;
    target.btnRewind = null;
    target.btnNext = null;
    target.btnPrevious = null;
    target.trackProgressBar = null;
    target.fragmentInitProgress = null;
    target.currentTrackTitleLabel = null;
    target.currentTrackPositionLabel = null;
    target.currentTrackDurationLabel = null;
    target.trackNumber = null;
    target.currentPlaylistTitleLabel = null;
  }
}
