/*
 * Dagger members injector for ArtistDetailsFragment. It holds a provider of the view-model
 * factory, and on each injectMembers call it asks the provider for a factory and writes it into
 * the fragment's package-private viewModelFactory field. The static injectViewModelFactory does
 * the same write with a factory passed in directly.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ArtistDetailsFragment_MembersInjector
    implements MembersInjector<ArtistDetailsFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public ArtistDetailsFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<ArtistDetailsFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new ArtistDetailsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ArtistDetailsFragment instance) {
    // The provider is asked again on every injection, so each fragment gets whatever factory the
    // provider hands out at that moment.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      ArtistDetailsFragment instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
