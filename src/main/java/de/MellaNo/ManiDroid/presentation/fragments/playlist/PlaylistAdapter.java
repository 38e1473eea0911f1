/*
 * Shows the current playlist from a cursor and lets the user swipe a track away or drag it to a
 * new place. While a drag runs, the cursor stays as it was and only the shown order changes; the
 * drag fields map each shown position back to its cursor row, so item ids and view types stay
 * right. When a drag ends with a move, the presenter gets the two track ids, the cursor is queried
 * again and the presenter's playlist iterator is refreshed. A swiped track is removed through the
 * presenter and an undo action is offered.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.lib.recyclerviews.CursorAdapter;
import de.MellaNo.lib.recyclerviews.api.DraggableAdapter;
import de.MellaNo.lib.recyclerviews.api.SwipeableAdapter;
import de.MellaNo.lib.recyclerviews.api.SwipeableViewHolder;
import de.MellaNo.lib.recyclerviews.dragging.RecyclerViewDragDropManager;

class PlaylistAdapter extends CursorAdapter<PlaylistSearchResult, PlaylistViewHolder> implements SwipeableAdapter, DraggableAdapter
{
	private PlaylistRecyclerViewController recyclerViewController;
	/**
	 * A value of -1 in these fields means no drag is running; onDragItemStarted sets them and
	 * onDragItemFinished resets them.
	 */
	private long mDraggingItemId = -1;
	private int mDraggingItemInitialPosition = -1;
	private int mDraggingItemCurrentPosition = -1;
	private RecyclerView.ViewHolder mDraggingItem;

	public PlaylistAdapter(PlaylistRecyclerViewController recyclerViewController)
	{
		super(null);

		// Stable ids are needed for dragging: onDragItemStarted throws for a holder whose id is
		// NO_ID.
		setHasStableIds(true);

		this.recyclerViewController = recyclerViewController;
	}

	@Override
	public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, parent, false);

		return new PlaylistViewHolder(recyclerViewController, view);
	}

	@Override
	public void onBindViewHolder(PlaylistViewHolder holder, PlaylistSearchResult item)
	{
		long start, now;

		start = System.nanoTime();

		holder.bind(item);

		now = System.nanoTime() - start;
	}

	@Override
	public long getItemId(int position)
	{
		// While dragging, shown positions differ from cursor rows, so the position is mapped back
		// first; e.g. after dragging from 2 to 5 the row shown at 5 must map back to cursor row 2,
		// as moveItem checks.
		if (recyclerViewController.isDragging())
		{
			final int adjustedPosition = RecyclerViewDragDropManager.convertToOriginalPosition(position, mDraggingItemInitialPosition, mDraggingItemCurrentPosition);
			return getItem(adjustedPosition).getId();
		}

		return getItem(position).getId();
	}

	@Override
	public int getItemViewType(int position)
	{
		if (recyclerViewController.isDragging())
		{
			final int adjustedPosition = RecyclerViewDragDropManager.convertToOriginalPosition(position, mDraggingItemInitialPosition, mDraggingItemCurrentPosition);
			return super.getItemViewType(adjustedPosition);
		}

		return super.getItemViewType(position);
	}

	@Override
	public void onPerformAfterSwipeReaction(RecyclerView.ViewHolder holder)
	{
		// A current page of -1 counts as pinned; only then is the track removed, by its track_id
		// and adapter position, and the removed item handed to the undo action.
		boolean isPinned = ((SwipeableViewHolder) holder).getCurrentPage() == -1;

		if (isPinned)
		{
			int pos = holder.getAdapterPosition();
			PlaylistSearchResult item = getItem(pos);

			recyclerViewController.getPresenter().removeTrack(item.track_id, pos);

			recyclerViewController.showUndoDeleteAction(item);
		}
	}

	@Override
	public void onDragItemStarted(RecyclerView.ViewHolder holder)
	{
		Log.d(PlaylistFragment.LOGTAG, "onDragItemStarted(holder = " + holder + ")");

		if (holder.getItemId() == RecyclerView.NO_ID)
		{
			throw new IllegalStateException("dragging target must provides valid ID");
		}

		// Initial and current positions start equal; moveItem later changes only the current one.
		mDraggingItemInitialPosition = holder.getAdapterPosition();
		mDraggingItemCurrentPosition = mDraggingItemInitialPosition;
		mDraggingItem = holder;

		mDraggingItemId = holder.getItemId();

		// Rebinds every row so the position mapping in getItemId and getItemViewType takes effect.
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int fromPosition, int toPosition)
	{
		Log.d(PlaylistFragment.LOGTAG, "moveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

		int adjustedFromPosition = RecyclerViewDragDropManager.convertToOriginalPosition(fromPosition, mDraggingItemInitialPosition, mDraggingItemCurrentPosition);

		// The shown start position must map back to the dragged row; otherwise the drag state is
		// out of step, for instance through duplicate ids.
		if (adjustedFromPosition != mDraggingItemInitialPosition)
		{
			throw new IllegalStateException("onMoveItem() - may be a bug or has duplicate IDs " + " --- mDraggingItemInitialPosition = " + mDraggingItemInitialPosition + ", mDraggingItemCurrentPosition = " + mDraggingItemCurrentPosition + ", " + "origFromPosition = " + adjustedFromPosition + ", fromPosition = " + fromPosition + ", toPosition = " + toPosition);
		}

		// Only the shown order changes here; the cursor and stored playlist stay untouched until
		// the drag finishes.
		mDraggingItemCurrentPosition = toPosition;
		notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public void onMoveItemInAdapter(int fromPos, int toPos)
	{
		Log.d(PlaylistFragment.LOGTAG, "onMoveItemInAdapter(fromPosition = " + fromPos + ", toPosition = " + toPos + ")");

		if (fromPos == toPos)
		{
			return;
		}

		PlaylistSearchResult fromSearchItem = getItem(fromPos);
		PlaylistSearchResult toSearchItem = getItem(toPos);
		PlaylistPresenter presenter = recyclerViewController.getPresenter();

		// Only the two track ids go to the presenter; requery then reloads the cursor so the list
		// shows the stored result.
		presenter.swapItems(fromSearchItem.track_id, toSearchItem.track_id);

		requery();
	}

	@Override
	public void onDragItemFinished(RecyclerView.ViewHolder holder, boolean result)
	{
		Log.d(PlaylistFragment.LOGTAG, "onDragItemFinished(holder = " + holder + ", result = " + result + ")");
		// The finished holder must be the one passed to onDragItemStarted.
		if (holder != mDraggingItem)
		{
			throw new IllegalStateException("onDragItemFinished() - may be a bug (mDraggingItem != holder)");
		}

		// The move is stored only when the drop is accepted and the position changed; both
		// positions are still cursor rows because the cursor was not reloaded during the drag.
		if (result && mDraggingItemCurrentPosition != mDraggingItemInitialPosition)
		{
			onMoveItemInAdapter(mDraggingItemInitialPosition, mDraggingItemCurrentPosition);
		}

		// Back to the no-drag values before the full rebind.
		mDraggingItemInitialPosition = -1;
		mDraggingItemCurrentPosition = -1;
		mDraggingItemId = -1;
		mDraggingItem = null;

		notifyDataSetChanged();

		PlaylistPresenter presenter = recyclerViewController.getPresenter();
		// Runs after every drag, whether or not anything moved.
		presenter.refreshPlaylistIterator();
	}
}
