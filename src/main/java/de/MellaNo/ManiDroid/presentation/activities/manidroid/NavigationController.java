/*
 * Process-wide singleton that turns a menu entry ID into a navigation action. Fixed entries show a
 * fragment, open the settings activity or open the change-log dialog, and positive IDs open a
 * filter list. Fragments are looked up by tag in the activity's fragment manager, so an existing
 * one is reused instead of being stacked again. After each fragment navigation, registered
 * NavigationListener objects are told whether a new fragment was added or an existing one was
 * brought back.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.activities.login.LoginActivity;
import de.MellaNo.ManiDroid.presentation.activities.settings.SettingsActivity;
import de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment;
import de.MellaNo.ManiDroid.presentation.views.ChangeLog;

import java.util.ArrayList;
import java.util.List;

public class NavigationController {

	private static final String TAG = NavigationController.class.getName();
	private static NavigationController instance;
	/**
	 * Listeners are kept in registration order. The same listener may be added twice and is then
	 * notified twice.
	 */
	private List<NavigationListener> navigationListenerList = new ArrayList<NavigationListener>();

	/**
	 * synchronized, so two threads cannot each create an instance on first use.
	 */
	public static synchronized NavigationController instance() {
		if (instance == null) {
			instance = new NavigationController();
		}
		return instance;
	}

	public void showLogin(Context context) {

		Intent oIntent = new Intent(context, LoginActivity.class);
		context.startActivity(oIntent);
	}

	public void showSettings(Context context) {

		Intent oIntent = new Intent(context, SettingsActivity.class);
		context.startActivity(oIntent);
	}

	public void registerFragmentTransitionListener(NavigationListener listener) {
		this.navigationListenerList.add(listener);
	}

	public void unregisterFragmentNavListener(NavigationListener listener) {
		this.navigationListenerList.remove(listener);
	}

	public void gotoFragmentById(FragmentActivity activity, int fragmentID) {

		String tag = null;
		Fragment fragment = null;

		// Non-positive IDs are fixed menu entries, positive IDs are filters
		switch (fragmentID) {
			case ManiDroidApp.WELCOME_MENU_ENTRY:
				tag = "WELCOME";
				fragment = new WelcomeFragment();
				break;
			case ManiDroidApp.PLAYLIST_MENU_ENTRY:
				tag = "PLAYLIST";
				fragment = new PlaylistFragment();
				break;
			case ManiDroidApp.DOWNLOADS_MENU_ENTRY:
				tag = "DOWNLOADS";
				fragment = new DownloaderListFragment();
				break;
			case ManiDroidApp.SETTINGS_MENU_ENTRY:
				// Settings and the change log are not fragments, so they return before any
				// fragment lookup and no listener is notified.
				showSettings(activity);
				return;
			case ManiDroidApp.CHANGELOG_MENU_ENTRY:
				new ChangeLog(activity).getFullLogDialog().show();
				return;
		}

		// A positive ID gets a tag derived from it, so each filter has its own back-stack entry;
		// for example, ID 7 becomes "FILTER_7".
		if (fragmentID > 0) {
			tag = "FILTER_" + String.valueOf(fragmentID);
			fragment = FilterListFragment.instance(fragmentID);
		}

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		// An ID that matches no case above and is not positive leaves tag null, and then nothing
		// happens.
		if (tag != null) {
			Fragment searchedFragment = fragmentManager.findFragmentByTag(tag);
			if (searchedFragment != null && searchedFragment.isVisible()) {
				// Only Refresh current Fragment!
				Log.d(TAG, "Fragment already on top:" + searchedFragment);
				// The visible fragment is refreshed by calling its onResume directly and re-laying
				// out its view, instead of being replaced.
				searchedFragment.onResume();
				searchedFragment.getView().requestLayout();
				this.informListenerAboutFragmentChange(false);
			} else {
				if (searchedFragment != null) {
					Log.d(TAG, "Clear Fragment Backstack up to " + tag);
					// Flag 0 pops every entry added after the one named tag, which leaves that
					// fragment on top again. This works because each add below uses its tag as the
					// back-stack name.
					fragmentManager.popBackStack(tag, 0);
					this.informListenerAboutFragmentChange(false);
					return;
				}

				// Listeners are told before the transaction is built, not after it is committed.
				this.informListenerAboutFragmentChange(true);

				Fragment oldFragment = fragmentManager.findFragmentById(R.id.content_frame);

				Log.d(TAG, "beginTransaction Fragment Transaction to " + fragment + " from " + oldFragment);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
				// The previous fragment is hidden, not removed, so its state survives until the
				// back stack pops back to it.
				if (oldFragment != null)
					transaction.hide(oldFragment);
				transaction.add(R.id.content_frame, fragment, tag);
				transaction.show(fragment);
				transaction.addToBackStack(tag);

				Log.d(TAG, "Commit Fragment Transaction " + fragment);
				// commit only schedules the transaction, so the fragment appears later on the main
				// thread.
				transaction.commit();
			}
		}
	}

	private void informListenerAboutFragmentChange(boolean isNew) {
		for (NavigationListener listener : this.navigationListenerList) {
			listener.fragmentArrived(isNew);
		}
	}

}
