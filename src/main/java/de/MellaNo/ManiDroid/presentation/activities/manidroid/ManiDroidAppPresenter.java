package de.MellaNo.ManiDroid.presentation.activities.manidroid;

/**
 * Activity scoped presenter object, currently without state or behaviour
 */
public class ManiDroidAppPresenter {
}
