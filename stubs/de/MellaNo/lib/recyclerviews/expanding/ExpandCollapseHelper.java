// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.expanding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.ManiDroid.presentation.adapter.ExpandableItemView;

/** Opens and closes the detail area of a row by animating its height. */
public final class ExpandCollapseHelper {
	private static final long DURATION = 250;

	private ExpandCollapseHelper() {
	}

	/** Grows the area from 0 to its full height and scrolls the list so the row shows whole. */
	public static void animateExpanding(final RelativeLayout area, final ExpandableItemView item, final RecyclerView list) {
		item.setExpanded(true);
		int width = item.getItemView().getWidth() > 0 ? item.getItemView().getWidth() : list.getWidth();
		area.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int target = area.getMeasuredHeight();
		area.getLayoutParams().height = 0;
		area.setVisibility(View.VISIBLE);
		ValueAnimator animator = heightAnimator(area, 0, target);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				area.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				area.requestLayout();
				View row = item.getItemView();
				int below = row.getBottom() - list.getHeight() + list.getPaddingBottom();
				if (below > 0) {
					list.smoothScrollBy(0, Math.min(below, row.getTop()));
				}
			}
		});
		animator.start();
	}

	/** Shrinks the area to nothing, then hides it. */
	public static void animateCollapsing(final RelativeLayout area, final ExpandableItemView item, RecyclerView list) {
		item.setExpanded(false);
		ValueAnimator animator = heightAnimator(area, area.getHeight(), 0);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				area.setVisibility(View.GONE);
				area.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		});
		animator.start();
	}

	private static ValueAnimator heightAnimator(final View area, int from, int to) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				area.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				area.requestLayout();
			}
		});
		return animator;
	}
}
