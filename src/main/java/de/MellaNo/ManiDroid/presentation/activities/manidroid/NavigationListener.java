/*
 * Callback for fragment navigation; isNew is true when a fragment was freshly added.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

public interface NavigationListener {

	void fragmentArrived(boolean isNew);

}
