// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Swallows touches that start while the list's item animations run, so rows that are still moving
 * cannot be tapped, swiped or dragged. Attach it before the other touch helpers.
 */
public class RecyclerViewTouchActionGuardManager {

	public void attachRecyclerView(RecyclerView recyclerView) {
		recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				return e.getActionMasked() == MotionEvent.ACTION_DOWN && rv.isAnimating();
			}
		});
	}
}
