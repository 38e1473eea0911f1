// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

import de.MellaNo.ManiDroid.R;

/** The ids, adapter and resources a drawer host needs; made with the Builder. */
public class NavDrawerActivityConfiguration {
    private int mainLayout;
    private int drawerLayoutId;
    private int leftDrawerId;
    private int leftDrawerListId;
    private NavDrawerAdapter adapter;

    public int getMainLayout() { return mainLayout; }

    public int getDrawerLayoutId() { return drawerLayoutId; }

    public int getLeftDrawerId() { return leftDrawerId; }

    public int getLeftDrawerListId() { return leftDrawerListId; }

    public NavDrawerAdapter getAdapter() { return adapter; }

    /** Drawable drawn over the content at the drawer's edge. */
    public int getDrawerShadow() { return R.drawable.navdrawer_shadow; }

    /** Accessibility text of the drawer toggle when it opens the drawer. */
    public int getDrawerOpenDesc() { return R.string.navdrawer_open; }

    /** Accessibility text of the drawer toggle when it closes the drawer. */
    public int getDrawerCloseDesc() { return R.string.navdrawer_close; }

    /** Menu item ids to hide while the drawer is open; null: the builder offers no such option, nothing is hidden. */
    public int[] getActionMenuItemsToHideWhenDrawerOpen() { return null; }

    public static class Builder {
        private final NavDrawerActivityConfiguration conf = new NavDrawerActivityConfiguration();

        public Builder mainLayout(int layout) { conf.mainLayout = layout; return this; }

        public Builder drawerLayoutId(int id) { conf.drawerLayoutId = id; return this; }

        public Builder leftDrawerId(int id) { conf.leftDrawerId = id; return this; }

        public Builder leftDrawerListId(int id) { conf.leftDrawerListId = id; return this; }

        public Builder adapter(NavDrawerAdapter adapter) { conf.adapter = adapter; return this; }

        public NavDrawerActivityConfiguration build() { return conf; }
    }
}
