/*
 * Scope annotation: a binding marked with it is created once per activity subcomponent.
 */
package de.MellaNo.ManiDroid.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {
}
