/*
 * Wraps ManiDroidAppActivityModule.produceAppToolbarView as a Dagger Factory: the three providers
 * are stored at construction, and each get() pulls the activity, view model factory and DaoPool
 * from them and delegates to the static method, which rejects a null result.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import androidx.lifecycle.ViewModelProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class ManiDroidAppActivityModule_ProduceAppToolbarViewFactory implements Factory<AppToolbarView> {
  private final Provider<ManiDroidAppActivity> activityProvider;

  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public ManiDroidAppActivityModule_ProduceAppToolbarViewFactory(
      Provider<ManiDroidAppActivity> activityProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.activityProvider = activityProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  @Override
  public AppToolbarView get() {
    // Each call asks all three providers again and builds a new AppToolbarView; this factory keeps
    // no instance of its own.
    return produceAppToolbarView(activityProvider.get(), viewModelFactoryProvider.get(), daoPoolProvider.get());
  }

  public static ManiDroidAppActivityModule_ProduceAppToolbarViewFactory create(
      Provider<ManiDroidAppActivity> activityProvider,
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new ManiDroidAppActivityModule_ProduceAppToolbarViewFactory(activityProvider, viewModelFactoryProvider, daoPoolProvider);
  }

  public static AppToolbarView produceAppToolbarView(ManiDroidAppActivity activity,
      ViewModelProvider.Factory viewModelFactory, DaoPool daoPool) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive a null toolbar view.
    return Preconditions.checkNotNullFromProvides(ManiDroidAppActivityModule.produceAppToolbarView(activity, viewModelFactory, daoPool));
  }
}
