// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews;

import android.view.View;

public final class CustomRecyclerViewUtils {

	private CustomRecyclerViewUtils() {
	}

	/**
	 * Whether the point (x, y), in the coordinates of the view's parent, lies on the visible view,
	 * its translation included.
	 */
	public static boolean hitTest(View view, int x, int y) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}
		int tx = (int) (view.getTranslationX() + 0.5f);
		int ty = (int) (view.getTranslationY() + 0.5f);
		return x >= view.getLeft() + tx && x <= view.getRight() + tx
				&& y >= view.getTop() + ty && y <= view.getBottom() + ty;
	}
}
