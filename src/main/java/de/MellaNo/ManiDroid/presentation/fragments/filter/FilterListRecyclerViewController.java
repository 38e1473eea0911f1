/*
 * Binds the filter list's RecyclerView to a FilterListAdapter and gives the adapter access to the
 * presenter and shared DJ image settings. The constructor wires in the adapter, a default
 * animator, a touch guard, a swipe detector and a contextual action mode that uses the filter list
 * menu. setData swaps in each new iterator from the presenter and redraws the whole list.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.CloseableIterator;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.ArtistDetailsFragmentTransition;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.BaseRecyclerViewController;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.RecyclerViewActionMode;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.RecyclerViewController;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.lib.recyclerviews.RecyclerViewTouchActionGuardManager;
import de.MellaNo.lib.recyclerviews.swipe.SwipeDetector;

public class FilterListRecyclerViewController extends BaseRecyclerViewController<CloseableIterator<FilterlistSearchResult>> implements RecyclerViewController<CloseableIterator<FilterlistSearchResult>> {
    private FilterListAdapter adapter;
    private FilterListPresenter presenter;
    private int djImageSizeInPixels;
    private Drawable defaultDjImage;

    public FilterListRecyclerViewController(Fragment parentFragment, FilterListPresenter presenter, RecyclerView recyclerView) {
        super(parentFragment, recyclerView, new RecyclerViewActionMode(presenter, R.menu.filterlist_cab_menu));

        this.presenter = presenter;
        // The adapter is given this controller, which exposes the presenter and image settings
        // below.
        this.adapter = new FilterListAdapter(this);
        // create and assign a recycler view adapter
        this.recyclerView.setAdapter(this.adapter);
        // wire recycler view with animator, touch listener and swipe detectors
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // False lets the RecyclerView lay itself out again when adapter content changes its size.
        this.recyclerView.setHasFixedSize(false);

        RecyclerViewTouchActionGuardManager gurardManager = new RecyclerViewTouchActionGuardManager();
        gurardManager.attachRecyclerView(this.recyclerView);

        SwipeDetector swipeDetector = new SwipeDetector();
        swipeDetector.attachRecyclerView(this.recyclerView);

        // One drawable is loaded once and reused for the default, placeholder and error images.
        this.defaultDjImage = parentFragment.getResources().getDrawable(R.drawable.dj_silhouette_light);
        // 80 dp converted to pixels for this display, e.g. 240 px at density 3.
        this.djImageSizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, parentFragment.getResources().getDisplayMetrics());
    }

    @Override
    public void setData(CloseableIterator<FilterlistSearchResult> data) {
        // notifyDataSetChanged redraws every row because the new iterator may differ entirely; a
        // null iterator arrives when the loader resets.
        this.adapter.assignNewCursor(data);
        this.adapter.notifyDataSetChanged();
    }

    public FilterListPresenter getPresenter() {
        return this.presenter;
    }

    public void buildTransitionToArtistDetails(ArtistDetailsFragmentTransition transition) {
        // The transition is built on the fragment that hosts this list.
        transition.build(super.parentFragment);
    }

    public int getArtistImgSize() {
        return this.djImageSizeInPixels;
    }

    public Drawable getDefaultDjImage() {
        return this.defaultDjImage;
    }

    public Drawable getDjPlaceholderImage() {
        return this.defaultDjImage;
    }

    public Drawable getDjLoaderErrorImage() {
        return this.defaultDjImage;
    }
}
