/*
 * Fixed integer identifiers for navigation menu entries; welcome is zero, others negative.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

public interface ManiDroidApp
{
	int WELCOME_MENU_ENTRY = 0;
	int PLAYLIST_MENU_ENTRY = -3;
	int DOWNLOADS_MENU_ENTRY = -4;
	int CHANGELOG_MENU_ENTRY = -5;
	int SETTINGS_MENU_ENTRY = -1;

}
