/*
 * Declares an empty Dagger module that contributes no bindings of its own.
 */
package de.MellaNo.ManiDroid.services.player;

import dagger.Module;

@Module
public abstract class MusicPlayerServiceModule {

}
