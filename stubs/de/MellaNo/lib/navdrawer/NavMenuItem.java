// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

/** A selectable drawer row; a click on it reaches the list's OnItemClickListener. */
public class NavMenuItem extends NavDrawerItem {

    public static NavMenuItem createMenuItem(long id, String label, int icon, boolean updateActionBarTitle, boolean checkable) {
        NavMenuItem item = new NavMenuItem();
        item.id = id;
        item.label = label;
        item.icon = icon;
        item.updateActionBarTitle = updateActionBarTitle;
        item.checkable = checkable;
        return item;
    }

    public void setExtras(String extras) { this.extras = extras; }

    public void setIcon(int icon) { this.icon = icon; }
}
