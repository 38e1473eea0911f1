/*
 * Sets the presenter field of a BaseMvpFragment from a provider. Its type parameters mirror the
 * fragment's, so the provided presenter matches the fragment's Model, ModelEntry and P types.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.presentation.fragments.mvp.presenter.Presenter;

import javax.inject.Provider;

public final class BaseMvpFragment_MembersInjector<Model, ModelEntry, P extends Presenter<Model, ModelEntry, MvpFragmentView<Model, ModelEntry>>> implements MembersInjector<BaseMvpFragment<Model, ModelEntry, P>> {
    private final Provider<P> presenterProvider;

    public BaseMvpFragment_MembersInjector(Provider<P> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static <Model, ModelEntry, P extends Presenter<Model, ModelEntry, MvpFragmentView<Model, ModelEntry>>> MembersInjector<BaseMvpFragment<Model, ModelEntry, P>> create(Provider<P> presenterProvider) {
        return new BaseMvpFragment_MembersInjector<Model, ModelEntry, P>(presenterProvider);
    }

    @Override
    public void injectMembers(BaseMvpFragment<Model, ModelEntry, P> instance) {
        // Takes one presenter from the provider per call and writes it into the fragment.
        injectPresenter(instance, presenterProvider.get());
    }

    public static <Model, ModelEntry, P extends Presenter<Model, ModelEntry, MvpFragmentView<Model, ModelEntry>>> void injectPresenter(BaseMvpFragment<Model, ModelEntry, P> instance, P presenter) {
        instance.presenter = presenter;
    }
}
