/*
 * Dagger members injector for FilterListFragment. injectMembers first sets the presenter through
 * the base fragment's injector, then assigns the viewModelFactory field directly. Both values are
 * fetched from their providers on each call.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseMvpFragment_MembersInjector;

import javax.inject.Provider;

public final class FilterListFragment_MembersInjector implements MembersInjector<FilterListFragment> {
    private final Provider<FilterListPresenter> presenterProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    public FilterListFragment_MembersInjector(Provider<FilterListPresenter> presenterProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        this.presenterProvider = presenterProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<FilterListFragment> create(Provider<FilterListPresenter> presenterProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
        return new FilterListFragment_MembersInjector(presenterProvider, viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(FilterListFragment instance) {
        // The presenter is injected before the factory, though neither assignment reads the other.
        BaseMvpFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectViewModelFactory(FilterListFragment instance, ViewModelProvider.Factory viewModelFactory) {
        // Works because viewModelFactory is package-visible and this class shares the fragment's
        // package.
        instance.viewModelFactory = viewModelFactory;
    }
}
