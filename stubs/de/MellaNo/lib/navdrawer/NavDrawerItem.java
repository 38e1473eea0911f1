// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

/** One row of the drawer list: a menu item (NavMenuItem) or a section header (NavMenuSection). */
public abstract class NavDrawerItem {
    long id;
    String label;
    String extras;
    int icon;
    boolean updateActionBarTitle;
    boolean checkable;

    public long getId() { return id; }

    public String getLabel() { return label; }

    /** Extra text shown after the label, e.g. the set counts of a filter; null for none. */
    public String getExtras() { return extras; }

    /** Drawable resource id, 0 for no icon. */
    public int getIcon() { return icon; }

    /** Whether the list keeps this row checked after it is selected. */
    public boolean isCheckable() { return checkable; }

    /** Whether selecting this row sets the activity title to its label. */
    public boolean updateActionBarTitle() { return updateActionBarTitle; }
}
