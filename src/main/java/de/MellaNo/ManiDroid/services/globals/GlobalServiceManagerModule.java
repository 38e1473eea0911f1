/*
 * Dagger module interface that declares no bindings.
 */
package de.MellaNo.ManiDroid.services.globals;

import dagger.Module;

@Module
public interface GlobalServiceManagerModule {
}
