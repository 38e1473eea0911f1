/*
 * Dagger module for the login activity; it declares no bindings.
 */
package de.MellaNo.ManiDroid.presentation.activities.login;

import dagger.Module;

@Module
public class LoginActivityModule
	{
	}
