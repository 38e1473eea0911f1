/*
 * Collects three ViewModel implementations into a multibound map, each keyed by its own class
 * through ViewModelKey. It also binds ViewModelFactory as the ViewModelProvider.Factory
 * implementation. Adding a ViewModel to the map takes one more abstract @Binds @IntoMap method
 * with its own key, and reusing a key already in the map makes the graph fail to build.
 */
package de.MellaNo.ManiDroid.modules;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.Binds;
import dagger.multibindings.IntoMap;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.AppToolbarViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsViewModel;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.WelcomeViewModel;

@dagger.Module
abstract class ViewModelModule {
    /**
     * Every request for ViewModelProvider.Factory is satisfied by ViewModelFactory, and no
     * separate provider method is needed.
     */
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory viewModelFactory);

    /**
     * Only the key and the parameter type define the binding.
     */
    @Binds
    @IntoMap
    @ViewModelKey(WelcomeViewModel.class)
    abstract ViewModel bindWelcomeViewModel(WelcomeViewModel welcomeViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(AppToolbarViewModel.class)
    abstract ViewModel bindAppToolbarViewModel(AppToolbarViewModel appToolbarViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(ArtistDetailsViewModel.class)
    abstract ViewModel bindArtistDetailsViewModel(ArtistDetailsViewModel artistDetailsViewModel);
}
