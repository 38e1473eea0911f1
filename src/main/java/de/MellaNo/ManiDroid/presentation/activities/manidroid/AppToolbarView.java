/*
 * Drives the activity's collapsing app bar. It binds the bar's views, installs the toolbar as the
 * support action bar, keeps the title across recreation and shows a DJ backdrop image that
 * AppToolbarViewModel publishes. Titles arrive through setTitle, either called directly or from a
 * ToolbarContentEvent on the EventBus, and a navigation callback re-expands the bar when a new
 * fragment arrives. The host must call onCreate first, because it binds the views and registers
 * the listeners, and must call onDestroy to undo the binding and both registrations.
 */
package de.MellaNo.ManiDroid.presentation.activities.manidroid;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.loader.CreateManitobaFilterLoaderClient;
import de.MellaNo.ManiDroid.services.dao.DaoPool;
import de.MellaNo.ManiDroid.services.db.ManitobaDJ;
import de.MellaNo.ManiDroid.services.events.ToolbarContentEvent;
import de.greenrobot.event.EventBus;

import java.util.Random;

import org.apache.commons.lang3.text.WordUtils;

public class AppToolbarView implements NavigationListener {
    /**
     * The activity must be an AppCompatActivity, because setupToolbar and setTitle cast it to that
     * type.
     */
    private final FragmentActivity activity;
    private final DaoPool daoPool;
    private final ViewModelProvider.Factory viewModelFactory;

    /**
     * ButterKnife fills these views in onCreate, so they are null before that call and must not be
     * used after onDestroy unbinds them.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarDescription)
    TextView toolbarDescription;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.backdrop)
    ImageView toolbarImg;
    @BindView(R.id.toolbarImgDescription)
    TextView toolbarImgDescription;
    /**
     * Holds the last title shown; it is saved under the "title" key so a recreated activity shows
     * the same title.
     */
    private CharSequence mTitle;
    private Random random = new Random(System.currentTimeMillis());
    private AppToolbarViewModel toolbarModel;
    private Unbinder binder;

    public AppToolbarView(final FragmentActivity activity, ViewModelProvider.Factory viewModelFactory, DaoPool daoPool) {
        this.activity = activity;
        this.daoPool = daoPool;
        this.viewModelFactory = viewModelFactory;
    }

    /**
     * On first creation the title comes from the activity; after recreation it comes from the
     * bundle written by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            mTitle = activity.getTitle();

        else
            // Restore metadata
            mTitle = savedInstanceState.getCharSequence("title");

        // Binding has to happen before setupToolbar, which uses every bound view.
        binder = ButterKnife.bind(this, activity);

        setupToolbar();

        NavigationController.instance().registerFragmentTransitionListener(this);

        EventBus.getDefault().register(this);

        // The view model is scoped to the activity and the observer is tied to the activity's
        // lifecycle, so a recreated activity receives the last backdrop DJ again.
        toolbarModel = new ViewModelProvider(activity, viewModelFactory).get(AppToolbarViewModel.class);
        toolbarModel.getBackdropDj().observe(activity, this::setBackdropImageUrl);


    }

    public void onDestroy() {

        binder.unbind();
        NavigationController.instance().unregisterFragmentNavListener(this);
        EventBus.getDefault().unregister(this);
    }

    public void onSaveInstanceState(Bundle outState) {

        outState.putCharSequence("title", mTitle);
    }

    public void setTitle(CharSequence title, CharSequence subtitle) {
        mTitle = title;
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);

        collapsingToolbarLayout.setTitle(title);
        toolbar.setTitle(title);

        toolbarDescription.setText(subtitle);
    }

    public void setExpandedToolbar(boolean expanded) {

        appBarLayout.setExpanded(expanded);
    }

    /**
     * The view changes only when the DJ has an image URL; otherwise the backdrop stays as it was.
     * Tapping the image starts a DJ filter for that DJ.
     */
    private void setBackdropImageUrl(ManitobaDJ dj) {
        String imageUrl = dj.getLargestImageUrl();

        if (imageUrl != null) {

            toolbarImg.setVisibility(View.VISIBLE);

            Picasso.with(activity)
                    .load(imageUrl)
                    .into(toolbarImg);
            toolbarImgDescription.setText(WordUtils.capitalizeFully(dj.getDjName()));

            toolbarImg.setOnClickListener(v -> new CreateManitobaFilterLoaderClient(activity,
                    CreateManitobaFilterLoaderClient.FilterCreateType.dj, dj.getDjName(), dj.getId(), null).start());
        }


    }


    private void setupToolbar() {

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);

        toolbar.setTitle(mTitle);

        ActionBar ab = appCompatActivity.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);

        collapsingToolbarLayout.setTitle(mTitle);
        toolbarImgDescription.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.vertical_rotated));

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the image caption as the bar collapses. For example, with a scroll range
                // of 600 and a toolbar height of 100, offset 0 gives alpha 1, offset -250 gives
                // (600-250-100)/500 = 0.5, and offset -500 gives 0.
                toolbarImgDescription.setAlpha((appBarLayout.getTotalScrollRange() + verticalOffset - toolbar.getHeight()) / (float) (appBarLayout.getTotalScrollRange() - toolbar.getHeight()));
            }
        });

    }

    /**
     * EventBus calls this on the main thread for each posted ToolbarContentEvent, because of the
     * onEventMainThread naming convention.
     */
    public void onEventMainThread(ToolbarContentEvent event) {
        setTitle(event.getTitle(), event.getSubtitle());
    }

    @Override
    public void fragmentArrived(boolean isNew) {
        // Only newly created fragments re-expand the bar; fragments that come back keep the
        // current collapse state.
        if (isNew)
            setExpandedToolbar(true);
    }
}
