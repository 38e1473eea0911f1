package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for PlaylistFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindPlaylistFragment.PlaylistFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindPlaylistFragment {
	private ManiDroidAppActivityModule_BindPlaylistFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link PlaylistFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(PlaylistFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface PlaylistFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.playlist.PlaylistFragment> {}
	}
}
