/*
 * Declares the Dagger bindings for the ManiDroidAppActivity graph: static provider methods build
 * the presenter, the navigation controller and the toolbar view, binding methods let the activity
 * stand in for FragmentActivity and ManiDroidApp, and each ContributesAndroidInjector method
 * registers a fragment-scoped subcomponent so that fragment can be injected from this activity's
 * graph. Providers and bindings carry ActivityScope, so the component using this module keeps one
 * instance of each for its lifetime.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.Binds;
import dagger.Provides;
import dagger.android.ContributesAndroidInjector;

import de.MellaNo.ManiDroid.modules.ActivityScope;
import de.MellaNo.ManiDroid.modules.FragmentScope;
import de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment;
import de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment;
import de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListModule;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment;
import de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

/**
 * Module to register {@link ManiDroidAppActivity}
 */
@dagger.Module
public abstract class ManiDroidAppActivityModule
{
	//region Statics
	@Provides
	@ActivityScope
	static ManiDroidAppPresenter provideAppPresenter(ManiDroidApp activity)
	{
		// A new presenter is created on each call; ActivityScope makes the component cache the
		// first one.
		return new ManiDroidAppPresenter();
	}

	/**
	 * The process-wide NavigationController, so the activity, its fragments and the views that use
	 * NavigationController.instance() share one controller and its listeners.
	 */
	@Provides
	@ActivityScope
	static NavigationController provideNavigationController()
	{
		return NavigationController.instance();
	}

	/**
	 * The toolbar view is built from the activity itself plus the view model factory and DaoPool
	 * taken from the enclosing graph.
	 */
	@Provides
	@ActivityScope
	static AppToolbarView produceAppToolbarView(ManiDroidAppActivity activity, ViewModelProvider.Factory viewModelFactory, DaoPool daoPool)
	{
		return new AppToolbarView(activity, viewModelFactory, daoPool);
	}
	//endregion

	//region Bindings
	@Binds
	@ActivityScope
	abstract FragmentActivity produceFragmentActivity(ManiDroidAppActivity maniDroidAppActivity);

	/**
	 * Any request for ManiDroidApp, such as the parameter of provideAppPresenter, is met with the
	 * injected ManiDroidAppActivity.
	 */
	@Binds
	@ActivityScope
	abstract ManiDroidApp provideActivity(ManiDroidAppActivity maniDroidAppActivity);
	//endregion

	//region Fragment registers
	@ContributesAndroidInjector
	@FragmentScope
	abstract ArtistDetailsFragment bindArtistDetailsFragment();

	@ContributesAndroidInjector
	@FragmentScope
	abstract DownloaderListFragment bindDownloaderListFragment();

	/**
	 * Only this fragment's subcomponent installs FilterListModule, so those bindings reach
	 * FilterListFragment and none of the other fragments listed here.
	 */
	@ContributesAndroidInjector(modules = FilterListModule.class)
	@FragmentScope
	abstract FilterListFragment bindFilterListFragment();

	@ContributesAndroidInjector
	@FragmentScope
	abstract MiniPlayerFragment bindMiniPlayerFragment();

	@ContributesAndroidInjector
	@FragmentScope
	abstract PlaylistChooserFragment bindPlaylistChooserFragment();

	@ContributesAndroidInjector
	@FragmentScope
	abstract PlaylistFragment bindPlaylistFragment();

	@ContributesAndroidInjector
	@FragmentScope
	abstract WelcomeFragment bindWelcomeFragment();
	//endregion
}
