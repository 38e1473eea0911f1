package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.MellaNo.ManiDroid.R;

/**
 * Wires the app bar views of R.layout.navdrawer into an AppToolbarView. ButterKnife.bind(this,
 * activity) passes the activity's decor view as source, so this is the only constructor needed.
 */
public class AppToolbarView_ViewBinding implements Unbinder {
  private AppToolbarView target;

  public AppToolbarView_ViewBinding(AppToolbarView target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarDescription = Utils.findRequiredViewAsType(source, R.id.toolbarDescription, "field 'toolbarDescription'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbarImg = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'toolbarImg'", ImageView.class);
    target.toolbarImgDescription = Utils.findRequiredViewAsType(source, R.id.toolbarImgDescription, "field 'toolbarImgDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    AppToolbarView target = this.target;
    // unbind is single-use: a second call fails instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarDescription = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
    target.toolbarImg = null;
    target.toolbarImgDescription = null;
  }
}
