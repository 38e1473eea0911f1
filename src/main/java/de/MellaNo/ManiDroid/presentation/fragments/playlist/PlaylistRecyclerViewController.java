/*
 * Wires a RecyclerView to show one playlist. The constructor sets up the adapter, a touch guard,
 * drag and drop with a shadow drawable, and a swipe detector, and prepares the artist placeholder
 * image and its pixel size. setData hands each loaded iterator to the adapter and redraws it.
 * getSelectedItemIDs turns multi-selection positions into track ids for the contextual action
 * mode. The getters expose the presenter, drag state, image size and the one drawable used for
 * placeholder, error and default. showUndoDeleteAction offers to put a removed track back at its
 * old position through the presenter.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.ArtistDetailsFragmentTransition;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseRecyclerViewController;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.RecyclerViewActionMode;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.RecyclerViewController;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.lib.recyclerviews.BasicSwapTargetTranslationInterpolator;
import de.MellaNo.lib.recyclerviews.RecyclerViewTouchActionGuardManager;
import de.MellaNo.lib.recyclerviews.dragging.RecyclerViewDragDropManager;
import de.MellaNo.lib.recyclerviews.swipe.SwipeDetector;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRecyclerViewController extends BaseRecyclerViewController<CloseableIterator<PlaylistSearchResult>> implements RecyclerViewController<CloseableIterator<PlaylistSearchResult>> {

    private PlaylistPresenter presenter;
    private PlaylistAdapter adapter;
    private RecyclerViewDragDropManager recyclerViewDragDropManager;
    private int djImageSizeInPixels;
    private Drawable defaultDjImage;

    public PlaylistRecyclerViewController(PlaylistFragment parentFragment, PlaylistPresenter presenter,
                                          RecyclerView recyclerView) {
        // The contextual action mode gets the presenter and the playlist menu resource.
        super(parentFragment, recyclerView, new RecyclerViewActionMode(presenter, R.menu.playlist_cab_menu));
        this.presenter = presenter;
        this.adapter = new PlaylistAdapter(this);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip extra
        // layout passes.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(adapter);
        // helpful touch helper
        RecyclerViewTouchActionGuardManager mTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mTouchActionGuardManager.attachRecyclerView(recyclerView);

        // drag&drop manager
        recyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // drag&drop manager interpolator
        recyclerViewDragDropManager.setSwapTargetTranslationInterpolator(new BasicSwapTargetTranslationInterpolator());
        // The cast requires the shadow resource to be a nine-patch; any other drawable type throws
        // ClassCastException here.
        recyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable)getContext().getResources().getDrawable(R.drawable.material_shadow));

        recyclerViewDragDropManager.attachRecyclerView(recyclerView);

        // swipe detector
        final SwipeDetector swipeDetector = new SwipeDetector();
        swipeDetector.attachRecyclerView(recyclerView);
        // The same drawable serves as placeholder, load-error and default image; see the three
        // getters below.
        defaultDjImage = parentFragment.getResources().getDrawable(R.drawable.dj_silhouette_light);
        // 80 dp converted to pixels for the screen density, e.g. 160 pixels at a density factor of
        // 2.0.
        djImageSizeInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                parentFragment.getResources().getDisplayMetrics());
    }

    @Override
    public void setData(CloseableIterator<PlaylistSearchResult> data) {
        // Replaces the adapter's cursor and redraws all rows, since a new query result can change
        // any row.
        this.adapter.assignNewCursor(data);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public List<Integer> getSelectedItemIDs() {
        List<Integer> result = new ArrayList<Integer>();
        // Selection is tracked by adapter position, so ids are read from the current cursor; this
        // must run before new data arrives, or the positions map to other tracks.
        for (Integer selectedPos : this.multiSelector.getSelectedPositions()) {
            result.add(adapter.getItem(selectedPos).track_id);
        }
        return result;
    }

    public boolean isDragging() {
        return this.recyclerViewDragDropManager.isDragging();
    }

    public PlaylistPresenter getPresenter() {
        return this.presenter;
    }

    public int getArtistImgSize() {
        return djImageSizeInPixels;
    }

    public void buildTransitionToArtistDetails(ArtistDetailsFragmentTransition transition) {
        transition.build(parentFragment);
    }

    public Drawable getDjPlaceholderImage() {
        return defaultDjImage;
    }

    public Drawable getDjLoaderErrorImage() {
        return defaultDjImage;
    }

    public Drawable getDefaultDjImage() {
        return defaultDjImage;
    }

    public void showUndoDeleteAction(final PlaylistSearchResult item) {
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Positions are zero-based, so a track at position 4 shows as Track 5;
                // LENGTH_INDEFINITE keeps the snackbar until it is dismissed.
                Snackbar.make(recyclerView, String.format("Track %d: %s - %s wurde aus der Playlist entfernt!", item.position+1, item.trackartist, item.tracktitle), Snackbar.LENGTH_INDEFINITE)
                        .setAction("UNDO", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Passes the same track id and its stored position, and the
                                // presenter then reloads the list.
                                presenter.addTrackToPlaylist(item.track_id, item.position);
                            }
                        }).show();
            }
        };
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread such as the main thread; the snackbar then appears after 300 ms.
        handler.postDelayed(runnable, 300);
    }
}
