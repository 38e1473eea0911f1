/*
 * Makes every Context request receive the AppController instance bound in the component builder.
 */
package de.MellaNo.ManiDroid.modules;

import android.content.Context;

import dagger.Binds;

import de.MellaNo.ManiDroid.AppController;

@dagger.Module
public abstract class AppModule {
    @Binds
    abstract Context provideContext(AppController application);
}
