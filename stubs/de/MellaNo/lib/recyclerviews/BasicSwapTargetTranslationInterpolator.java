// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews;

import android.view.animation.Interpolator;

/**
 * How far a row gives way to a dragged row, by how much the dragged row covers it: not at all
 * below 30 %, fully above 70 %, linear in between.
 */
public class BasicSwapTargetTranslationInterpolator implements Interpolator {
	private static final float START = 0.3f;
	private static final float END = 0.7f;

	@Override
	public float getInterpolation(float input) {
		return Math.max(0f, Math.min(1f, (input - START) / (END - START)));
	}
}
