package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;
import de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListModule;

/**
 * This module is declaring, how to create an injector for FilterListFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindFilterListFragment.FilterListFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindFilterListFragment {
	/**
	 * Never instantiated. The subcomponent's modules must stay FilterListModule, matching the
	 * ContributesAndroidInjector declaration. Otherwise FilterListFragment loses those bindings.
	 * The ClassKey must be unique within the injector map.
	 */
	private ManiDroidAppActivityModule_BindFilterListFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link FilterListFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(FilterListFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment}
	 */
	@Subcomponent(modules = FilterListModule.class)
	@FragmentScope
	public interface FilterListFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.filter.FilterListFragment> {}
	}
}
