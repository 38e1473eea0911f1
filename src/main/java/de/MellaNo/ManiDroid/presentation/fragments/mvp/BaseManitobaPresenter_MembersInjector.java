/*
 * Fills the three injected fields of a BaseManitobaPresenter from providers. injectMembers takes
 * one value from each provider per call and writes daoPool, maniDroidApp and fragmentActivity in
 * that order. The static inject methods set a single field directly; they write protected or
 * package-private fields, which works only because this class lives in the presenter's package.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp;

import androidx.fragment.app.FragmentActivity;

import dagger.MembersInjector;

import de.MellaNo.ManiDroid.presentation.activities.manidroid.ManiDroidApp;
import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class BaseManitobaPresenter_MembersInjector implements MembersInjector<BaseManitobaPresenter> {
    private final Provider<DaoPool> daoPoolProvider;

    private final Provider<ManiDroidApp> maniDroidAppProvider;

    private final Provider<FragmentActivity> fragmentActivityProvider;

    public BaseManitobaPresenter_MembersInjector(
        Provider<DaoPool> daoPoolProvider,
        Provider<ManiDroidApp> maniDroidAppProvider,
        Provider<FragmentActivity> fragmentActivityProvider) {
        this.daoPoolProvider = daoPoolProvider;
        this.maniDroidAppProvider = maniDroidAppProvider;
        this.fragmentActivityProvider = fragmentActivityProvider;
    }

    /**
     * Factory equivalent to the constructor, taking the same three providers in the same order.
     */
    public static MembersInjector<BaseManitobaPresenter> create(
        Provider<DaoPool> daoPoolProvider,
        Provider<ManiDroidApp> maniDroidAppProvider,
        Provider<FragmentActivity> fragmentActivityProvider) {
        return new BaseManitobaPresenter_MembersInjector(
            daoPoolProvider, maniDroidAppProvider, fragmentActivityProvider);
    }

    @Override
    public void injectMembers(BaseManitobaPresenter instance) {
        // A fresh get() is made on every injectMembers call, so whether instances are shared
        // depends on the provider.
        injectDaoPool(instance, daoPoolProvider.get());
        injectManiDroidApp(instance, maniDroidAppProvider.get());
        injectFragmentActivity(instance, fragmentActivityProvider.get());
    }

    public static void injectDaoPool(BaseManitobaPresenter instance, DaoPool daoPool) {
        instance.daoPool = daoPool;
    }

    public static void injectManiDroidApp(
        BaseManitobaPresenter instance, ManiDroidApp maniDroidApp) {
        instance.maniDroidApp = maniDroidApp;
    }

    public static void injectFragmentActivity(
        BaseManitobaPresenter instance, FragmentActivity fragmentActivity) {
        instance.fragmentActivity = fragmentActivity;
    }
}
