/*
 * A Dagger members injector fills FilterEditorFragment's dependencies. injectMembers takes one
 * instance from each provider. It first injects the Android injector through the parent dialog
 * fragment's injector, then writes the DaoPool into the fragment's daoPool field.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerDialogFragment_MembersInjector;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

import javax.inject.Provider;

public final class FilterEditorFragment_MembersInjector implements MembersInjector<FilterEditorFragment> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<DaoPool> daoPoolProvider;

  public FilterEditorFragment_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.daoPoolProvider = daoPoolProvider;
  }

  public static MembersInjector<FilterEditorFragment> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<DaoPool> daoPoolProvider) {
    return new FilterEditorFragment_MembersInjector(androidInjectorProvider, daoPoolProvider);
  }

  @Override
  public void injectMembers(FilterEditorFragment instance) {
    DaggerDialogFragment_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectDaoPool(instance, daoPoolProvider.get());
  }

  /**
   * Writes the field directly, so daoPool must stay accessible from this package.
   */
  public static void injectDaoPool(FilterEditorFragment instance, DaoPool daoPool) {
    instance.daoPool = daoPool;
  }
}
