// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

import java.util.ArrayList;
import java.util.List;

/** Collects drawer rows in the order they are added. */
public class NavMenuBuilder {
    private final List<NavDrawerItem> items = new ArrayList<>();

    /** Adds a menu item (see NavMenuItem.createMenuItem for the arguments). */
    public NavMenuBuilder addSectionItem(long id, String label, int icon, boolean updateActionBarTitle, boolean checkable) {
        return addDrawerItem(NavMenuItem.createMenuItem(id, label, icon, updateActionBarTitle, checkable));
    }

    public NavMenuBuilder addDrawerItem(NavDrawerItem item) {
        items.add(item);
        return this;
    }

    public NavDrawerItem[] build() {
        return items.toArray(new NavDrawerItem[0]);
    }
}
