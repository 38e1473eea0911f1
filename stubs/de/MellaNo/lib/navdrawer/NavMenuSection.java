// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

import android.view.View;

/**
 * A section header row. It is not selectable through the list (NavDrawerAdapter.isEnabled is false,
 * so it never reaches selectItem); a click on it runs its own listener.
 */
public class NavMenuSection extends NavDrawerItem {
    private View.OnClickListener onClickListener;

    public void setLabel(String label) { this.label = label; }

    public void setOnClickListener(View.OnClickListener listener) { this.onClickListener = listener; }

    public View.OnClickListener getOnClickListener() { return onClickListener; }
}
