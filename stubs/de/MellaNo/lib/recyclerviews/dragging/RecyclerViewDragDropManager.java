// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.dragging;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.lib.recyclerviews.api.DraggableAdapter;
import de.MellaNo.lib.recyclerviews.api.DraggableViewHolder;

/**
 * Drag and drop of rows by their handle, done by androidx's ItemTouchHelper. A touch down on the
 * handle of a DraggableViewHolder starts the drag; the DraggableAdapter is told of the start, of
 * every step (moveItem with on-screen positions) and of the drop.
 */
public class RecyclerViewDragDropManager {
	private Interpolator swapTargetInterpolator;
	private NinePatchDrawable shadow;
	private RecyclerView.ViewHolder draggingItem;
	private RecyclerView recyclerView;

	public void setSwapTargetTranslationInterpolator(Interpolator interpolator) {
		this.swapTargetInterpolator = interpolator;
	}

	public void setDraggingItemShadowDrawable(NinePatchDrawable drawable) {
		this.shadow = drawable;
	}

	public boolean isDragging() {
		return draggingItem != null;
	}

	public void attachRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		final ItemTouchHelper helper = new ItemTouchHelper(new DragCallback());
		helper.attachToRecyclerView(recyclerView);
		// after the helper's listener, which must see the touch down first
		recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (e.getActionMasked() != MotionEvent.ACTION_DOWN || isDragging()) {
					return false;
				}
				View child = rv.findChildViewUnder(e.getX(), e.getY());
				RecyclerView.ViewHolder holder = child != null ? rv.getChildViewHolder(child) : null;
				if (holder instanceof DraggableViewHolder && rv.getAdapter() instanceof DraggableAdapter
						&& ((DraggableViewHolder) holder).onCheckCanStartDrag(
						(int) (e.getX() - child.getLeft() - child.getTranslationX()),
						(int) (e.getY() - child.getTop() - child.getTranslationY()))) {
					helper.startDrag(holder);
				}
				return false;
			}
		});
	}

	/**
	 * Maps a position on screen during a drag back to the adapter's unchanged data, the dragged row
	 * having moved from initialPosition to currentPosition.
	 */
	public static int convertToOriginalPosition(int position, int initialPosition, int currentPosition) {
		if (initialPosition < 0 || currentPosition < 0 || initialPosition == currentPosition) {
			return position;
		}
		if (position == currentPosition) {
			return initialPosition;
		}
		if (initialPosition < currentPosition && position >= initialPosition && position < currentPosition) {
			return position + 1;
		}
		if (initialPosition > currentPosition && position > currentPosition && position <= initialPosition) {
			return position - 1;
		}
		return position;
	}

	private class DragCallback extends ItemTouchHelper.Callback {

		@Override
		public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
			boolean draggable = holder instanceof DraggableViewHolder && rv.getAdapter() instanceof DraggableAdapter;
			return makeMovementFlags(draggable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return false;
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}

		@Override
		public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
			((DraggableAdapter) rv.getAdapter()).moveItem(holder.getAdapterPosition(), target.getAdapterPosition());
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
			super.onSelectedChanged(holder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
				draggingItem = holder;
				((DraggableAdapter) recyclerView.getAdapter()).onDragItemStarted(holder);
			}
		}

		@Override
		public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
			super.clearView(rv, holder);
			if (holder == draggingItem) {
				draggingItem = null;
				((DraggableAdapter) rv.getAdapter()).onDragItemFinished(holder, true);
			}
		}

		/** A swap is tried once the dragged row covers a neighbour so far that it is half moved. */
		@Override
		public float getMoveThreshold(RecyclerView.ViewHolder holder) {
			if (swapTargetInterpolator == null) {
				return super.getMoveThreshold(holder);
			}
			float covered = 0f;
			while (covered < 1f && swapTargetInterpolator.getInterpolation(covered) < 0.5f) {
				covered += 0.05f;
			}
			return covered;
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY,
				int actionState, boolean active) {
			if (shadow != null && holder == draggingItem) {
				View v = holder.itemView;
				Rect pad = new Rect();
				shadow.getPadding(pad);
				shadow.setBounds((int) (v.getLeft() + dX) - pad.left, (int) (v.getTop() + dY) - pad.top,
						(int) (v.getRight() + dX) + pad.right, (int) (v.getBottom() + dY) + pad.bottom);
				shadow.draw(c);
			}
			super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
		}
	}
}
