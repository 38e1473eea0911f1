package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.modules.FragmentScope;

/**
 * This module is declaring, how to create an injector for ArtistDetailsFragment
 */
@dagger.Module(subcomponents = ManiDroidAppActivityModule_BindArtistDetailsFragment.ArtistDetailsFragmentSubcomponent.class)
public abstract class ManiDroidAppActivityModule_BindArtistDetailsFragment {
	private ManiDroidAppActivityModule_BindArtistDetailsFragment() {}

	/**
	 * This binding is telling Dagger, how to create sub component from
	 * {@link ArtistDetailsFragmentSubcomponent.Factory}
	 */
	@Binds
	@ClassKey(de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment.class)
	@IntoMap
	abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(ArtistDetailsFragmentSubcomponent.Factory builder
	);

	/**
	 * Subcomponent for {@link de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment}
	 */
	@Subcomponent
	@FragmentScope
	public interface ArtistDetailsFragmentSubcomponent extends AndroidInjector<de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment> {
		/**
		 * This interface provides the factory method, how to really create this subcomponent
		 */
		@Subcomponent.Factory
		interface Factory extends AndroidInjector.Factory<de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment> {}
	}
}
