package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for WelcomeFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindWelcomeFragment.WelcomeFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindWelcomeFragment {
	/**
	 * Never instantiated. WelcomeFragment is registered by class key, and a duplicate key for the
	 * same fragment breaks the map multibinding.
	 */
	private ManiDroidAppActivityModule_BindWelcomeFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link WelcomeFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(WelcomeFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface WelcomeFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeFragment> {}
	}
}
