// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.swipe;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.lib.recyclerviews.api.SwipeableAdapter;
import de.MellaNo.lib.recyclerviews.api.SwipeableViewHolder;

/**
 * Horizontal swipes between the pages of a SwipeableViewHolder row. The three views follow the
 * finger; on release the row goes one page on if it was pulled a quarter of its width or flung,
 * else back. Once a row has settled on a new page the SwipeableAdapter is told.
 */
public class SwipeDetector implements RecyclerView.OnItemTouchListener {
	private RecyclerView recyclerView;
	private SwipeableViewHolder holder;
	private VelocityTracker velocity;
	private float downX;
	private float downY;
	private boolean swiping;
	private int touchSlop;
	private int minFling;

	public void attachRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		ViewConfiguration config = ViewConfiguration.get(recyclerView.getContext());
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity() * 4;
		recyclerView.addOnItemTouchListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				View child = rv.findChildViewUnder(e.getX(), e.getY());
				RecyclerView.ViewHolder vh = child != null ? rv.getChildViewHolder(child) : null;
				holder = vh instanceof SwipeableViewHolder ? (SwipeableViewHolder) vh : null;
				downX = e.getX();
				downY = e.getY();
				swiping = false;
				if (velocity != null) {
					velocity.recycle();
				}
				velocity = VelocityTracker.obtain();
				velocity.addMovement(e);
				return false;
			case MotionEvent.ACTION_MOVE:
				if (holder == null) {
					return false;
				}
				velocity.addMovement(e);
				float dx = e.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)
						&& (dx < 0 ? holder.canSwipeLeft() : holder.canSwipeRight())) {
					swiping = true;
					rv.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return swiping;
			default:
				holder = null;
				return false;
		}
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
		if (holder == null) {
			return;
		}
		velocity.addMovement(e);
		float dx = e.getX() - downX;
		if (dx < 0 && !holder.canSwipeLeft() || dx > 0 && !holder.canSwipeRight()) {
			dx = 0;
		}
		int page = holder.getCurrentPage();
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				place(holder, page * width(holder) + dx);
				break;
			case MotionEvent.ACTION_UP:
				velocity.computeCurrentVelocity(1000);
				float vx = velocity.getXVelocity();
				if (dx != 0 && (Math.abs(dx) > width(holder) / 4f || Math.abs(vx) > minFling && vx * dx > 0)) {
					page += dx > 0 ? 1 : -1;
				}
				settle(holder, page);
				holder = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				settle(holder, page);
				holder = null;
				break;
		}
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

	private int width(SwipeableViewHolder h) {
		int w = h.getSwipeableContainerView().getWidth();
		return w > 0 ? w : recyclerView.getWidth();
	}

	/** Puts the main view at offset x, the left view one width before it and the right one after. */
	private void place(SwipeableViewHolder h, float x) {
		int w = width(h);
		h.getMainView().setTranslationX(x);
		h.getLeftView().setTranslationX(x - w);
		h.getRightView().setTranslationX(x + w);
	}

	private void settle(final SwipeableViewHolder h, int page) {
		final boolean changed = page != h.getCurrentPage();
		h.setCurrentPage(page);
		float x = h.getCurrentPage() * width(h);
		int w = width(h);
		h.getLeftView().animate().translationX(x - w);
		h.getRightView().animate().translationX(x + w);
		h.getMainView().animate().translationX(x).withEndAction(new Runnable() {
			@Override
			public void run() {
				RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (changed && adapter instanceof SwipeableAdapter
						&& ((RecyclerView.ViewHolder) h).getAdapterPosition() != RecyclerView.NO_POSITION) {
					((SwipeableAdapter) adapter).onPerformAfterSwipeReaction((RecyclerView.ViewHolder) h);
				}
			}
		});
	}
}
