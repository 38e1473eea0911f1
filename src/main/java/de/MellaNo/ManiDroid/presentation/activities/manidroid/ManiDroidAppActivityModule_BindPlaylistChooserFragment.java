package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for PlaylistChooserFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindPlaylistChooserFragment.PlaylistChooserFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindPlaylistChooserFragment {
	/**
	 * No instances are needed. The map entry keyed by PlaylistChooserFragment connects that
	 * fragment to this factory. Removing it makes injection of the fragment throw because no
	 * factory is found.
	 */
	private ManiDroidAppActivityModule_BindPlaylistChooserFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link PlaylistChooserFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PlaylistChooserFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface PlaylistChooserFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.PlaylistChooserFragment> {}
	}
}
