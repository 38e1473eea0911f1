/*
 * Tests check that a row in a RecyclerView, fed from an in-memory OrmLite table, can be swiped to
 * a side page or dragged by its handle to a new place, with the drop written back to the table.
 * setUp stores rows A, B and C, builds the list in an activity over an iterator sorted by pos, and
 * attaches the touch guard, drag-drop manager and swipe detector. touch sends a one-pointer
 * MotionEvent and then lets the main looper run 500 ms, so that animations and posted work are
 * done before the asserts. The adapter records its callbacks in calls, and the tests compare that
 * list.
 */
package de.MellaNo.lib.recyclerviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import de.MellaNo.lib.recyclerviews.api.DraggableAdapter;
import de.MellaNo.lib.recyclerviews.api.DraggableViewHolder;
import de.MellaNo.lib.recyclerviews.api.SwipeableAdapter;
import de.MellaNo.lib.recyclerviews.api.SwipeableViewHolder;
import de.MellaNo.lib.recyclerviews.dragging.RecyclerViewDragDropManager;
import de.MellaNo.lib.recyclerviews.swipe.SwipeDetector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rows of 100 px over an OrmLite table, wired like the playlist (guard, drag and drop, swipe). The
 * app's own playlist adapter cannot be built here yet, so a small adapter of the same shape stands
 * in for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RowGesturesTest {

	/**
	 * pos is the sort key the list is read by; a drop exchanges the pos of two rows.
	 */
	@DatabaseTable(tableName = "row")
	public static class Row {
		@DatabaseField(generatedId = true) int id;
		@DatabaseField String name;
		@DatabaseField int pos;
	}

	private Dao<Row, Integer> dao;
	private RowAdapter adapter;
	private RecyclerView list;
	private long downTime;

	@Before
	public void setUp() throws Exception {
		// A database created with a null path lives only in memory, so each test starts with a
		// fresh table.
		ConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
		TableUtils.createTable(source, Row.class);
		dao = DaoManager.createDao(source, Row.class);
		for (String name : new String[]{"A", "B", "C"}) {
			Row row = new Row();
			row.name = name;
			// pos takes each letter's char code, A 65, B 66 and C 67, so sorting by pos gives A,
			// B, C.
			row.pos = name.charAt(0);
			dao.create(row);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new RowAdapter(dao.iterator(dao.queryBuilder().orderBy("pos", true).prepare()));
		list.setAdapter(adapter);
		new RecyclerViewTouchActionGuardManager().attachRecyclerView(list);
		new RecyclerViewDragDropManager().attachRecyclerView(list);
		new SwipeDetector().attachRecyclerView(list);
		activity.setContentView(list);
		// Idling lets the layout pass run, putting rows at y 0-100, 100-200 and 200-300 before any
		// touch.
		idle();
	}

	@Test
	public void rowSwipesLeftToItsRightPage() {
		// Down at x 200 in row 0, then 140 px to the left with 2 px of drift. The test expects
		// page -1, the main view moved a full list width left, the right view at 0 and one
		// after-swipe call.
		touch(MotionEvent.ACTION_DOWN, 200, 50);
		touch(MotionEvent.ACTION_MOVE, 150, 52);
		touch(MotionEvent.ACTION_MOVE, 60, 52);
		touch(MotionEvent.ACTION_UP, 60, 52);
		RowHolder row = (RowHolder) list.findViewHolderForAdapterPosition(0);
		assertEquals(-1, row.getCurrentPage());
		assertEquals(-list.getWidth(), row.main.getTranslationX(), 0.5f);
		assertEquals(0f, row.right.getTranslationX(), 0.5f);
		assertEquals(List.of("swiped row 0 to page -1"), adapter.calls);
	}

	@Test
	public void rowDraggedByItsHandleLandsOneFurther() throws Exception {
		// x 20 is inside the 40 px handle of row 0. Ending at y 165, inside row 1 (100-200), must
		// give one move from 0 to 1, and on release A and B trade places in the table.
		touch(MotionEvent.ACTION_DOWN, 20, 50);
		touch(MotionEvent.ACTION_MOVE, 20, 60);
		touch(MotionEvent.ACTION_MOVE, 20, 110);
		touch(MotionEvent.ACTION_MOVE, 20, 165);
		touch(MotionEvent.ACTION_UP, 20, 165);
		assertEquals(List.of("start 0", "move 0 -> 1", "finished"), adapter.calls);
		assertEquals("B", adapter.getItem(0).name);
		assertEquals("A", adapter.getItem(1).name);
		assertEquals(3, adapter.getItemCount());
	}

	private void touch(int action, float x, float y) {
		// Each event in a gesture carries the down time of the ACTION_DOWN that began it.
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * itemView is a 100 px high FrameLayout with left, main and right stacked at full size; the 40
	 * x 100 handle sits at main's top left.
	 */
	static class RowHolder extends RecyclerView.ViewHolder implements SwipeableViewHolder, DraggableViewHolder {
		final View left;
		final View right;
		final FrameLayout main;
		final View handle;
		int page;

		RowHolder(ViewGroup parent) {
			super(new FrameLayout(parent.getContext()));
			itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			left = new View(parent.getContext());
			right = new View(parent.getContext());
			main = new FrameLayout(parent.getContext());
			handle = new View(parent.getContext());
			main.addView(handle, new FrameLayout.LayoutParams(40, 100));
			for (View v : new View[]{left, main, right}) {
				((FrameLayout) itemView).addView(v, new FrameLayout.LayoutParams(-1, -1));
			}
		}

		public View getSwipeableContainerView() { return itemView; }
		public View getMainView() { return main; }
		public View getLeftView() { return left; }
		public View getRightView() { return right; }
		/**
		 * Pages run from -1 to 1; from page 0 one swipe is allowed each way.
		 */
		public boolean canSwipeLeft() { return page > -1; }
		public boolean canSwipeRight() { return page < 1; }
		public int getCurrentPage() { return page; }
		public void setCurrentPage(int page) { this.page = page; }
		public View getContainerView() { return main; }
		public View getDraggHandleView() { return handle; }

		public boolean onCheckCanStartDrag(int x, int y) {
			// Subtracts main's offset before the hit test against the handle, which lies inside
			// main.
			return CustomRecyclerViewUtils.hitTest(handle, x - main.getLeft(), y - main.getTop());
		}
	}

	/**
	 * from and to follow the current drag; both start at 0 and are set to -1 once a drag finishes.
	 */
	class RowAdapter extends CursorAdapter<Row, RowHolder> implements SwipeableAdapter, DraggableAdapter {
		final List<String> calls = new ArrayList<>();
		int from;
		int to;

		RowAdapter(com.j256.ormlite.dao.CloseableIterator<Row> rows) {
			super(rows);
			setHasStableIds(true);
		}

		@Override
		public long getItemId(int position) {
			// Stable ids go through convertToOriginalPosition with from and to, because the
			// iterator does not change until the drop is written.
			return getItem(RecyclerViewDragDropManager.convertToOriginalPosition(position, from, to)).id;
		}

		@Override
		public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RowHolder(parent);
		}

		@Override
		public void onBindViewHolder(RowHolder holder, Row row) {
			// Only the page is reset, so a reused holder opens on its main page.
			holder.page = 0;
		}

		public void onPerformAfterSwipeReaction(RecyclerView.ViewHolder holder) {
			calls.add("swiped row " + holder.getAdapterPosition() + " to page " + ((RowHolder) holder).page);
		}

		public void onDragItemStarted(RecyclerView.ViewHolder holder) {
			from = to = holder.getAdapterPosition();
			calls.add("start " + from);
		}

		public void moveItem(int fromPosition, int toPosition) {
			calls.add("move " + fromPosition + " -> " + toPosition);
			// Only to and the view change here; the rows are written once, when the drag finishes.
			to = toPosition;
			notifyItemMoved(fromPosition, toPosition);
		}

		/**
		 * For rows 0 and 1, A's 65 and B's 66 are exchanged, and requery then reads B, A, C.
		 * SQLException is checked and is rethrown unchecked.
		 */
		public void onMoveItemInAdapter(int fromPosition, int toPosition) {
			try {
				Row a = getItem(fromPosition);
				Row b = getItem(toPosition);
				int pos = a.pos;
				a.pos = b.pos;
				b.pos = pos;
				dao.update(a);
				dao.update(b);
			} catch (java.sql.SQLException e) {
				throw new IllegalStateException(e);
			}
			requery();
		}

		public void onDragItemFinished(RecyclerView.ViewHolder holder, boolean result) {
			calls.add("finished");
			// The drop is applied as one exchange of from and to. Both are then reset and the
			// whole list is redrawn.
			onMoveItemInAdapter(from, to);
			from = to = -1;
			notifyDataSetChanged();
		}
	}
}
