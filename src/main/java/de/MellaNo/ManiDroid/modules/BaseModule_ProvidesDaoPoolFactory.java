package de.MellaNo.ManiDroid.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.MellaNo.ManiDroid.services.dao.DaoPool;

/**
 * Dagger factory for DaoPool. It has no dependencies, so a single factory instance is shared. Each
 * get() still builds a new DaoPool through BaseModule.
 */
public final class BaseModule_ProvidesDaoPoolFactory implements Factory<DaoPool> {
  @Override
  public DaoPool get() {
    return providesDaoPool();
  }

  public static BaseModule_ProvidesDaoPoolFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DaoPool providesDaoPool() {
    return Preconditions.checkNotNullFromProvides(BaseModule.providesDaoPool());
  }

  /**
   * Holder idiom: INSTANCE is created when create() first touches this class, with thread safety
   * from class initialization.
   */
  private static final class InstanceHolder {
    private static final BaseModule_ProvidesDaoPoolFactory INSTANCE = new BaseModule_ProvidesDaoPoolFactory();
  }
}
