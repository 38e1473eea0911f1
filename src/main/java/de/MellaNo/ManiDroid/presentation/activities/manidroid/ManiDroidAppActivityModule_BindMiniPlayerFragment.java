package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for MiniPlayerFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindMiniPlayerFragment.MiniPlayerFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindMiniPlayerFragment {
	private ManiDroidAppActivityModule_BindMiniPlayerFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link MiniPlayerFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(MiniPlayerFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface MiniPlayerFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.MiniPlayerFragment> {}
	}
}
