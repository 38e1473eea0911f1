package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for DownloaderListFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindDownloaderListFragment.DownloaderListFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindDownloaderListFragment {
	/**
	 * Never instantiated; it only holds binding declarations. Registering DownloaderListFragment
	 * under its ClassKey is what lets the dispatching injector find this factory. Without the
	 * entry, injecting that fragment fails at runtime.
	 */
	private ManiDroidAppActivityModule_BindDownloaderListFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link DownloaderListFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(DownloaderListFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface DownloaderListFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.downloader.DownloaderListFragment> {}
	}
}
