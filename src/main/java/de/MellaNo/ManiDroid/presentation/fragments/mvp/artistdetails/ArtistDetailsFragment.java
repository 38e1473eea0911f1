/*
 * Artist detail screen showing the artist's photo, name, biography, set count, genre tags and
 * similar artists, each with its own image, set button and genre tags. onCreate builds the view
 * model from the injected factory and hands it the arguments written by instance(). onViewCreated
 * then observes the loaded artist and the model's go-to-DJ and go-to-genre streams. Button clicks
 * call into the model, and the fragment reacts to those streams by starting a
 * CreateManitobaFilterLoaderClient for the chosen DJ or genre. The toolbar title follows the
 * artist name, posted after data arrives and again on return to this screen.
 */
package de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.ArtistDetailsFragmentTransition;
import de.MellaNo.ManiDroid.presentation.fragments.BaseContentFrameFragment;
import de.MellaNo.ManiDroid.presentation.loader.CreateManitobaFilterLoaderClient;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.events.ToolbarContentEvent;
import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.inject.Inject;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.apache.commons.lang3.StringUtils;

public class ArtistDetailsFragment extends BaseContentFrameFragment {

    /**
     * Package-private bundle keys, so other classes in this package can read the arguments written
     * by instance().
     */
    static final String PARAM_DJ_IMG_URL = "djImageUrl";
    static final String PARAM_TRANS_IMG_NAME = "transitionImgName";
    static final String PARAM_TRANS_TEXT_NAME = "transitionTextName";

    @BindView(R.id.artistSets) Button artistSets;
    @BindView(R.id.artistName) TextView artistName;
    @BindView(R.id.artistImg) ImageView artistImgView;
    @BindView(R.id.artistBiography) TextView biography;
    @BindView(R.id.artistGotoGenresContainer) ViewGroup artistGotoGenresContainer;
    @BindView(R.id.similarArtistContainer) LinearLayout similarArtistsContainer;

    /**
     * Pixel sizes of 80 dp and 8 dp, computed in onCreate from the display density.
     */
    private int djImageSizeInPixels;
    private int eightDpInPixels;

    private ArtistDetailsViewModel model;
    /**
     * Must be set before onCreate, which builds the view model from it; package-private so the
     * members injector can assign it.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Stores the DJ ID under "_id", the transition names of the tapped list views and the image
     * URL, so this screen can rebuild them after recreation.
     */
    public static ArtistDetailsFragment instance(Integer djID, TextView textView, ImageView imageView, String djImageUrl) {
        ArtistDetailsFragment detailsFragment = new ArtistDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("_id", djID);
        arguments.putString(PARAM_TRANS_TEXT_NAME, ViewCompat.getTransitionName(textView));
        arguments.putString(PARAM_TRANS_IMG_NAME, ViewCompat.getTransitionName(imageView));
        arguments.putString(PARAM_DJ_IMG_URL, djImageUrl);
        detailsFragment.setArguments(arguments);

        return detailsFragment;
    }

    @Override
    public int getLayout() {
        return R.layout.artist_details;
    }

    @Override
    public int getContentFragmentID() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEventLogger.logGotoFragment(getContext(), "ArtistDetails");

        // At density 2.0 this gives 160 px and 16 px; at density 1.5 it gives 120 px and 12 px,
        // because the cast truncates any fraction.
        djImageSizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        eightDpInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The model is scoped to this fragment, so the same instance survives configuration
        // changes.
        model = new ViewModelProvider(this, viewModelFactory).get(ArtistDetailsViewModel.class);
        model.setArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on super.onCreateView having already bound artistImgView and artistName.
        ViewCompat.setTransitionName(artistImgView, model.getImgTransitionName());
        ViewCompat.setTransitionName(artistName, model.getNameTransitionName());
        // With a null URL the image view keeps whatever the layout sets.
        if (model.getArtistImgUrl() != null) {
            Picasso.with(getActivity())
                    .load(model.getArtistImgUrl())
                    .into(artistImgView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three observers are tied to the view lifecycle, so they stop when the view is
        // destroyed and are registered again for each new view.
        model.loadArtist()
                .observe(getViewLifecycleOwner(), this::setData);

        model.getGotoDJ()
                .observe(getViewLifecycleOwner(), this::createDjFilter);

        model.getGotoGenre()
                .observe(getViewLifecycleOwner(), this::createGenreFilter);
    }

    private void createGenreFilter(ArtistGenre genre) {
        CreateManitobaFilterLoaderClient client = new CreateManitobaFilterLoaderClient(
                getActivity(), CreateManitobaFilterLoaderClient.FilterCreateType.genre,
                genre.name, genre.id, null);
        client.start();
    }

    private void createDjFilter(ArtistDetails artist) {
        CreateManitobaFilterLoaderClient client = new CreateManitobaFilterLoaderClient(
                getActivity(), CreateManitobaFilterLoaderClient.FilterCreateType.dj,
                artist.name, artist.id, null);
        client.start();
    }

    private void setData(ArtistDetails artist) {
        artistName.setText(artist.name);
        // The biography is read as HTML; LinkMovementMethod makes its links clickable. A null
        // biography clears any earlier text.
        if (artist.biography != null) {
            biography.setText(Html.fromHtml(artist.biography));
            biography.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            biography.setText(null);
        }
        generateOnClickForGotoSets(artistSets, artist);
        generateOnClickForGotoGenres(artistGotoGenresContainer, artist);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // One row is appended per similar artist; an empty list adds no rows.
        for (ArtistDetails similar : artist.similars) {
            View row = createSimilarDjRow(layoutInflater, similar);
            similarArtistsContainer.addView(row);
        }
        // Runs after the name is set, because updateToolbar reads the title from artistName.
        updateToolbar();
    }

    private View createSimilarDjRow(LayoutInflater layoutInflater, ArtistDetails similar) {
        // The row is inflated without a parent, so its layout params are set here: full width,
        // wrapped height and an 8 dp top margin.
        View row = layoutInflater.inflate(R.layout.artist_details_similars_row, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = eightDpInPixels;
        row.setLayoutParams(layoutParams);

        ImageView artistImage = (ImageView) row.findViewById(R.id.similarArtistImg);
        TextView artistName = (TextView) row.findViewById(R.id.similarArtistName);
        Button btnGotoSets = (Button) row.findViewById(R.id.similarArtistSets);
        ViewGroup genresContainer = (ViewGroup) row.findViewById(R.id.gotoGenresContainer);

        artistName.setText(similar.name);
        // isNotEmpty treats both null and "" as missing. Both branches apply the same size, crop
        // and rounding so that all rows look alike.
        if (StringUtils.isNotEmpty(similar.imageUrl)) {
            Picasso.with(getActivity())
                    .load(similar.imageUrl)
                    .placeholder(R.drawable.dj_silhouette_light)
                    .resize(djImageSizeInPixels, djImageSizeInPixels)
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(20, 1))
                    .into(artistImage);
        } else {
            Picasso.with(getActivity())
                    .load(R.drawable.dj_silhouette_light)
                    .resize(djImageSizeInPixels, djImageSizeInPixels)
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(20, 1))
                    .into(artistImage);
        }
        // Names are unique per artist ID; ID 42 gives "img42" and "text42".
        ViewCompat.setTransitionName(artistImage, "img" + similar.id);
        ViewCompat.setTransitionName(artistName, "text" + similar.id);
        ArtistDetailsFragmentTransition transition = new ArtistDetailsFragmentTransition(similar.id, artistImage, artistName, similar.imageUrl);
        transition.build(this);
        generateOnClickForGotoSets(btnGotoSets, similar);
        generateOnClickForGotoGenres(genresContainer, similar);

        return row;
    }

    private void generateOnClickForGotoGenres(ViewGroup genresContainer, ArtistDetails artist) {
        // Button IDs restart at 10000 on each call and rise by one per genre, so three genres get
        // 10000, 10001 and 10002.
        int genID = 10000;
        for (ArtistGenre genre : artist.genres) {
            // Built with borderlessButtonStyle as the default style attribute, so the tags show
            // without a button frame.
            Button genreButton = new Button(getContext(), null, R.attr.borderlessButtonStyle);
            genreButton.setId(genID++);
            genreButton.setText("#" + genre.name);
            // The lambda captures this loop's genre, so each tag reports its own genre to the
            // model.
            genreButton.setOnClickListener(v -> model.gotoGenreFragment(genre));
            genresContainer.addView(genreButton) ;
        }
    }

    private void generateOnClickForGotoSets(Button setsButton, ArtistDetails artist) {
        // 12 sets gives "#12 Sets"; Locale.GERMAN fixes the number format whatever the device
        // locale. A count of zero or less disables the button and shows "keine Sets".
        if (artist.numberOfSets > 0) {
            setsButton.setText(String.format(Locale.GERMAN, "#%d Sets", artist.numberOfSets));
            setsButton.setEnabled(true);
            setsButton.setOnClickListener(v -> model.gotoDjFragment(artist));
        } else {
            setsButton.setText("keine Sets");
            setsButton.setEnabled(false);
        }
    }

    @Override
    public void onVisibleAfterPopback() {
        // Posts the artist title again when this screen becomes visible after back navigation.
        updateToolbar();
    }

    private void updateToolbar() {
        // Uses the text artistName currently shows, with an empty second value.
        EventBus.getDefault().post(new ToolbarContentEvent(artistName.getText().toString(), ""));
    }

}
