/*
 * Shows one search result from the filter list as a row with three horizontal panels: vote buttons
 * on the left, admin buttons on the right, and the set's details in the middle, with swipe
 * position tracked as a page from -1 to 1. The constructor looks up the views and attaches shared
 * listeners once. Each bind stores the current FilterlistSearchResult in view tags under
 * CLICKED_ITEM, and those listeners read it back on click, so bind must run before any click is
 * handled. A tap expands or collapses a details area that is inflated on first use; a long press
 * starts the controller's selection mode. Votes, bookmarks, downloads, playlist and navigation
 * actions are all passed to the controller's presenter.
 */
package de.MellaNo.ManiDroid.presentation.fragments.filter;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.ExpandableItemView;
import de.MellaNo.ManiDroid.presentation.fragments.ArtistDetailsFragmentTransition;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaSet2Genre;
import de.MellaNo.ManiDroid.services.db.ManitobaTrack;
import de.MellaNo.ManiDroid.services.db.SelectableEntity;
import de.MellaNo.ManiDroid.services.db.mapper.FilterlistSearchResult;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.lib.recyclerviews.api.SwipeableViewHolder;
import de.MellaNo.lib.recyclerviews.multiselect.SwappingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Reused by the recycler for many results, so every per-item value (tags, activated/selected
 * flags, swipe offsets, page, expansion) is reset in bind rather than kept from the last item.
 */
class FilterListViewHolder extends SwappingViewHolder implements View.OnClickListener, View.OnLongClickListener,
        ExpandableItemView, SwipeableViewHolder {

    /**
     * The three page dots; changePageIndicator lights exactly one of them according to
     * currentPage.
     */
    private final ImageView pageLeft;
    private final ImageView pageCenter;
    private final ImageView pageRight;
    /**
     * The middle panel; bind moves it to translation 0 and places the side panels one display
     * width to either side.
     */
    private final View mainSwipeView;
    private final View leftSwipeView;
    private final View rightSwipeView;
    private final FilterListRecyclerViewController recyclerViewController;
    private final ImageButton leftVoteButtonBad;
    private final ImageButton leftVoteButtonNeutral;
    private final ImageButton leftVoteButtonGood;
    private final ImageButton leftVoteButtonDelete;

    private final ImageButton rightButtonEditSet;
    private final ImageButton rightButtonDisableSet;

    private final TextView viewCommentsCount;
    private final ImageView viewCommentsImg;
    private final ImageView viewSetBookmarked;
    private final ImageView viewSetIsNew;
    private final ImageView viewSetIsOffline;
    private final TextView viewTrackDj;
    private final TextView viewFilterSortDate;
    private final ImageView viewDjImage;
    private final ImageView viewDjDetailsLink;
    private final TextView viewTrackTitle;
    private final TextView viewGenresList;
    private final TextView viewDuration;
    private final TextView viewSetLikes;
    private final ImageView viewSetLikesImg;
    private final ImageView viewMyVoteState;
    private final TextView viewPlayCounter;
    private final ImageView viewPlayCounterImg;
    /**
     * Null until the first expansion inflates the ViewStub, so code outside buildExpandedView must
     * check it for null.
     */
    private RelativeLayout expandingLayout;
    /**
     * Swipe page in the range -1..1, where 0 is the middle panel; setCurrentPage ignores any value
     * outside this range.
     */
    private int currentPage = 0;

    /**
     * Runs once per recycled holder, so anything set here, such as admin button visibility, is not
     * updated on later binds.
     */
    public FilterListViewHolder(final FilterListRecyclerViewController controller, View itemView) {
        super(itemView, controller.getMultiSelector());
        this.recyclerViewController = controller;
        pageLeft = itemView.findViewById(R.id.page_left);
        pageCenter = itemView.findViewById(R.id.page_center);
        pageRight = itemView.findViewById(R.id.page_right);

        leftSwipeView = itemView.findViewById(R.id.itemBaseLeftSwipe);
        mainSwipeView = itemView.findViewById(R.id.itemBaseData);
        rightSwipeView = itemView.findViewById(R.id.itemBaseRightSwipe);

        // setup vote actions
        View.OnClickListener voteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Activated and selected together mark a vote already sent from this bind, so
                // repeated taps are dropped until bind clears both flags for the next item.
                if (v.isActivated() && v.isSelected())
                    return;
                v.setActivated(true);
                v.setSelected(true);

                // Bad, neutral, good and delete carry 1, 3, 5 and 0 respectively, so a tap on the
                // good button sends vote 5 for the tagged set.
                int vote = (int) v.getTag(R.integer.VOTE_KEY);
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                controller.getPresenter().voteSet(searchResult.getId(), searchResult.title, vote);
            }
        };
        leftVoteButtonBad = itemView.findViewById(R.id.vote_button_bad);
        leftVoteButtonBad.setOnClickListener(voteClickListener);
        leftVoteButtonBad.setTag(R.integer.VOTE_KEY, 1);
        leftVoteButtonNeutral = itemView.findViewById(R.id.vote_button_neutral);
        leftVoteButtonNeutral.setOnClickListener(voteClickListener);
        leftVoteButtonNeutral.setTag(R.integer.VOTE_KEY, 3);
        leftVoteButtonGood = itemView.findViewById(R.id.vote_button_good);
        leftVoteButtonGood.setOnClickListener(voteClickListener);
        leftVoteButtonGood.setTag(R.integer.VOTE_KEY, 5);
        leftVoteButtonDelete = itemView.findViewById(R.id.vote_button_delete);
        leftVoteButtonDelete.setOnClickListener(voteClickListener);
        leftVoteButtonDelete.setTag(R.integer.VOTE_KEY, 0);

        // setup admin stuff
        rightButtonEditSet = itemView.findViewById(R.id.btn_editSet);
        rightButtonEditSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) view.getTag(R.integer.CLICKED_ITEM);
                controller.getPresenter().startSetEditor(view.getContext(), searchResult.nid);
            }
        });
        // Admin visibility is read from preferences only when the holder is built; holders created
        // before the preference changes keep their old visibility.
        rightButtonEditSet.setVisibility(PreferencesLookup.getInstance().isMischungXLAdmin() ? View.VISIBLE : View.GONE);
        rightButtonDisableSet = itemView.findViewById(R.id.btn_disableSet);
        rightButtonDisableSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // Asks for confirmation before calling disableSet with the tagged set's nid; the
                // negative button only closes the dialog.
                builder.setMessage("Möchten Sie das Set " + searchResult.title + " wirklich von der Manitoba Seite löschen?")
                        .setPositiveButton("Löschen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                controller.getPresenter().disableSet(searchResult.nid);
                            }
                        })
                        .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        }).show();
            }
        });
        rightButtonDisableSet.setVisibility(PreferencesLookup.getInstance().isMischungXLAdmin() ? View.VISIBLE : View.GONE);


        // The move handle is part of the shared row layout but has no use in this list, so it is
        // always hidden.
        View moveLayout = itemView.findViewById(R.id.move_item);
        moveLayout.setVisibility(View.GONE);

        // main views
        viewCommentsCount = itemView.findViewById(R.id.commentsCountText);
        viewCommentsImg = itemView.findViewById(R.id.commentsCountImg);
        viewSetBookmarked = itemView.findViewById(R.id.set_is_bookmarked);
        viewSetIsNew = itemView.findViewById(R.id.set_is_new);
        viewSetIsOffline = itemView.findViewById(R.id.set_is_offline);
        viewTrackDj = itemView.findViewById(R.id.trackDj);
        viewFilterSortDate = itemView.findViewById(R.id.filterSortDate);
        viewDjImage = itemView.findViewById(R.id.trackDjImage);
        viewDjDetailsLink = itemView.findViewById(R.id.trackDjDetailsLink);
        viewTrackTitle = itemView.findViewById(R.id.trackTitle);
        viewGenresList = itemView.findViewById(R.id.genresList);
        viewDuration = itemView.findViewById(R.id.duration);
        viewSetLikes = itemView.findViewById(R.id.setLikesText);
        viewSetLikesImg = itemView.findViewById(R.id.setLikesImg);
        viewMyVoteState = itemView.findViewById(R.id.myVoteImg);
        viewPlayCounter = itemView.findViewById(R.id.setPlayCounterText);
        viewPlayCounterImg = itemView.findViewById(R.id.setPlayCounterImg);


        // Both listeners are on the whole row, so the View passed to onClick is itemView, whose
        // CLICKED_ITEM tag bind sets.
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
    }

    public void bind(final FilterlistSearchResult item) {
        // Every bind starts on the middle page with the side panels pushed off screen, so a row
        // recycled while swiped open never shows another item's panel.
        currentPage = 0;
        changePageIndicator();
        leftSwipeView.setTranslationX(-recyclerViewController.getDisplayWidth());
        mainSwipeView.setTranslationX(0);
        rightSwipeView.setTranslationX(recyclerViewController.getDisplayWidth());
        // SAVE clicked track in view tag for later usage
        itemView.setTag(R.integer.CLICKED_ITEM, item);
        leftVoteButtonBad.setTag(R.integer.CLICKED_ITEM, item);
        // Clearing activated and selected here re-arms the double-tap guard in the vote listener
        // for the new item.
        leftVoteButtonBad.setActivated(false);
        leftVoteButtonBad.setSelected(false);
        leftVoteButtonNeutral.setTag(R.integer.CLICKED_ITEM, item);
        leftVoteButtonNeutral.setActivated(false);
        leftVoteButtonNeutral.setSelected(false);
        leftVoteButtonGood.setTag(R.integer.CLICKED_ITEM, item);
        leftVoteButtonGood.setActivated(false);
        leftVoteButtonGood.setSelected(false);
        leftVoteButtonDelete.setTag(R.integer.CLICKED_ITEM, item);
        leftVoteButtonDelete.setActivated(false);
        leftVoteButtonDelete.setSelected(false);
        rightButtonEditSet.setTag(R.integer.CLICKED_ITEM, item);
        rightButtonEditSet.setActivated(false);
        rightButtonEditSet.setSelected(false);
        rightButtonDisableSet.setTag(R.integer.CLICKED_ITEM, item);
        rightButtonDisableSet.setActivated(false);
        rightButtonDisableSet.setSelected(false);


        // item is new to us
        viewSetIsNew.setVisibility(item.itemIsFresh ? View.VISIBLE : View.GONE);

        final int adapterPosition = getAdapterPosition();
        // Prefixes the one-based list position, e.g. adapter position 0 with djName "Foo" gives
        // "1. Foo"; a null name shows "unbekannt".
        viewTrackDj.setText((adapterPosition + 1) + ". " + (item.djName != null ? item.djName : "unbekannt"));
        // The DJ line uses a separate style when the presenter reports this set's nid as played.
        viewTrackDj.setTextAppearance(viewTrackDj.getContext(), recyclerViewController.getPresenter().isSetIsPlayed(item.nid) ? R.style.SetItem_DJ_IsPlayed : R.style.SetItem_DJ);

        // image transition
        ViewCompat.setTransitionName(viewTrackDj, "artistDetailsName" + adapterPosition);
        ViewCompat.setTransitionName(viewDjImage, "artistDetailsImg" + adapterPosition);
        // A transition to the artist details and the details link are set up only when an image
        // URL is present; with a null or empty URL the default image is shown.
        if (item.lastFmDjImageUrl != null && !item.lastFmDjImageUrl.isEmpty()) {
            ArtistDetailsFragmentTransition transition = new ArtistDetailsFragmentTransition(item.djId, viewDjImage, viewTrackDj, item.lastFmDjImageUrl);
            recyclerViewController.buildTransitionToArtistDetails(transition);
            viewDjDetailsLink.setVisibility(View.VISIBLE);

            // load artist image unless disabled in the preferences
            if (!PreferencesLookup.getInstance().isPrefDisableListArtistFanart()) {
                // Picasso loads the image asynchronously into viewDjImage, showing the placeholder
                // meanwhile and the error drawable on failure.
                RequestCreator djPic = Picasso.with(viewDjImage.getContext()).load(item.lastFmDjImageUrl);
                djPic.placeholder(recyclerViewController.getDjPlaceholderImage())
                        .error(recyclerViewController.getDjLoaderErrorImage());
                // Resized to a square of getArtistImgSize on both sides and center-cropped, then
                // rounded with radius 20 and margin 1.
                djPic.resize(recyclerViewController.getArtistImgSize(), recyclerViewController.getArtistImgSize()).centerCrop().transform(new RoundedCornersTransformation(20, 1));
                // load image in background
                djPic.into(viewDjImage);
            } else
                viewDjImage.setImageDrawable(recyclerViewController.getDefaultDjImage());
        } else {
            // remove any transition we might had
            viewDjImage.setOnClickListener(null);
            viewDjImage.setImageDrawable(recyclerViewController.getDefaultDjImage());
            viewDjDetailsLink.setVisibility(View.GONE);
        }

        String targetTitle = item.title;
        if (item.djName != null) {
            // sometimes the pattern is "DJ_NAME - SET_TITLE"
            // create pattern
            Pattern djPattern = Pattern.compile(Pattern.quote(item.djName) + " - (.*)", Pattern.CASE_INSENSITIVE);
            // find it in text
            Matcher djMatcher = djPattern.matcher(targetTitle);
            // matches() needs the whole title to fit, so "foo - Night Mix" for djName "Foo"
            // becomes "Night Mix" regardless of case, while "Live: Foo - X" stays unchanged.
            if (djMatcher.matches())
                // set new title with removed DJ name
                targetTitle = djMatcher.group(1);
        }
        viewTrackTitle.setText(targetTitle);
        // Offline sets get a separate title style, in addition to the offline icon shown below.
        viewTrackTitle.setTextAppearance(viewTrackTitle.getContext(), item.tracksOffline ? R.style.SetItem_Title_Offline : R.style.SetItem_Title_Online);
        viewDuration.setText(ViewTools.buildDurationText(item.duration, item.trackCount));
        // set schedule date in readable form
        viewFilterSortDate.setText(item.created != null ? DateUtils.formatDateTime(AppController.getInstance(), item.created.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME) : "");
        viewGenresList.setText(item.genres);
        // The genre line is removed with GONE when genres is null, while the icons below use
        // INVISIBLE so their space stays reserved.
        viewGenresList.setVisibility(item.genres != null ? View.VISIBLE : View.GONE);

        viewSetBookmarked.setVisibility(item.bookmarked ? View.VISIBLE : View.INVISIBLE);
        viewSetIsOffline.setVisibility(item.tracksOffline ? View.VISIBLE : View.INVISIBLE);
        viewCommentsCount.setText("" + item.commentCount);
        // Counters of zero are dimmed to 30% alpha instead of hidden, so the row layout stays the
        // same.
        viewCommentsImg.setAlpha(item.commentCount == 0 ? 0.3f : 1f);
        // Shows the vote sum followed by the score in brackets, e.g. voteSum 7 and score 12 give
        // "7 (12)"; the icon dims only when voteCount is zero.
        viewSetLikes.setText(String.format("%d (%d)", item.voteSum, item.score));
        viewSetLikesImg.setAlpha(item.voteCount == 0 ? 0.3f : 1f);
        // Own plays over all plays, e.g. "2/15"; the icon dims only when allPlaycounter is zero.
        viewPlayCounter.setText(item.myPlaycounter + "/" + item.allPlaycounter);
        viewPlayCounterImg.setAlpha(item.allPlaycounter != 0 ? 1f : 0.3f);

        // show if user has voted on
        ViewTools.buildMyVoteState(viewMyVoteState, item.myVote);
        // Marks which vote button matches the user's current vote, based on item.myVote.
        ViewTools.buildMyVoteActions(item.myVote, leftVoteButtonGood, leftVoteButtonNeutral, leftVoteButtonBad, leftVoteButtonDelete);

        // view expanded or not?
        boolean isExpanded = recyclerViewController.isItemExpanded((int) getItemId());
        if (isExpanded) {
            this.buildExpandedView(item);
        }
        // The layout may exist from an earlier item even when this item is collapsed, so it is
        // hidden and given fresh layout params below itemBaseData with match-parent width and
        // wrap-content height.
        if (expandingLayout != null) {
            expandingLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            if (!isExpanded) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, R.id.itemBaseData);
                expandingLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Fills the details area for one set: action buttons, navigation links, votes, comments and an
     * optional track picker. It is called on every bind and tap that expands the item, so
     * listeners and child views are rebuilt each time.
     */
    private void buildExpandedView(final FilterlistSearchResult item) {
        // inflate if needed
        if (expandingLayout == null) {
            ViewStub stub = itemView.findViewById(R.id.stub_expanding_layout);
            expandingLayout = (RelativeLayout) stub.inflate();
        }

        // set the data in the views of the inflated layout
        ImageButton btn;

        btn = expandingLayout.findViewById(R.id.btn_play_now);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener captures the item directly, unlike the others in this method,
                // which read it from the button tag.
                recyclerViewController.getPresenter().startPlayer(item.getId());
            }
        });
        // Selected shows that the presenter already reports this set as played.
        btn.setSelected(recyclerViewController.getPresenter().isSetIsPlayed(item.nid));

        btn = expandingLayout.findViewById(R.id.btn_add_to_playlist);
        btn.setTag(R.integer.CLICKED_ITEM, item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                // The last argument is false here to add the set to a playlist; the move button
                // below passes true with the same single-id list.
                recyclerViewController.getPresenter().startPlaylistChooser4Sets(recyclerViewController.getParentFragment(), Collections.singletonList(searchResult.getId()), false);
            }
        });
        btn = expandingLayout.findViewById(R.id.btn_move_to_playlist);
        btn.setTag(R.integer.CLICKED_ITEM, item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                recyclerViewController.getPresenter().startPlaylistChooser4Sets(recyclerViewController.getParentFragment(), Collections.singletonList(searchResult.getId()), true);
            }
        });

        btn = expandingLayout.findViewById(R.id.bookmark_toggle);
        btn.setTag(R.integer.CLICKED_ITEM, item);
        // Selected mirrors the current bookmark state; activated is cleared so the double-tap
        // guard in the listener starts armed.
        btn.setSelected(item.bookmarked);
        btn.setActivated(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.isActivated() && v.isSelected())
                    return;
                v.setActivated(true);
                v.setSelected(true);
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                // Sends the inverse of the bound bookmark flag, e.g. a bookmarked set requests an
                // unbookmark.
                recyclerViewController.getPresenter().bookmarkSet(searchResult.nid, searchResult.title, !searchResult.bookmarked);
            }
        });

        btn = expandingLayout.findViewById(R.id.btn_download_or_delete_set);
        btn.setTag(R.integer.CLICKED_ITEM, item);
        btn.setActivated(false);

        // The icon depends on tracksOffline: a delete icon when files are present and a download
        // icon when they are not.
        Drawable downloadOrDeleteDrawable = expandingLayout.getResources().getDrawable(item.tracksOffline ?
                R.drawable.ic_delete_white_24dp :
                R.drawable.ic_file_download_white_24dp);
        btn.setImageDrawable(downloadOrDeleteDrawable);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                // Deleting files needs confirmation in a dialog, while downloading starts at once;
                // both pass a one-element list holding the set's nid.
                if (searchResult.tracksOffline) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                    builder.setMessage(String.format("Möchten Sie die Dateien vom Set %s wirklich löschen?", searchResult.title))
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    recyclerViewController.getPresenter().deleteFilesFromSets(Collections.singletonList(searchResult.nid));
                                }
                            })
                            .setNegativeButton("Nein", null).show();
                } else
                    recyclerViewController.getPresenter().downloadSets(Collections.singletonList(searchResult.nid));
            }
        });

        btn = expandingLayout.findViewById(R.id.btn_send_set_link);
        btn.setTag(R.integer.CLICKED_ITEM, item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final FilterlistSearchResult searchResult = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                recyclerViewController.getPresenter().startShareSetLink(recyclerViewController.getContext(), searchResult.nid, searchResult.title);
            }
        });

        // show gotoLinks to Genres / Artist / set
        int genID = 10000;
        final ViewGroup gotoLinksContainer = expandingLayout.findViewById(R.id.gotoLinksContainer);
        // Cleared first, so expanding the same row again does not add duplicate links.
        gotoLinksContainer.removeAllViews();

        // Loads the full set by nid on the calling thread; its DJ, genres, votes, comments and
        // tracks drive the rest of this method.
        ManitobaSet manitobaSet = recyclerViewController.getPresenter().loadSet(item.nid);

        // Artist
        if (manitobaSet.getDj() != null) {
            Button linkButton = new Button(gotoLinksContainer.getContext(), null, R.attr.borderlessButtonStyle);
            linkButton.setId(genID++);
            linkButton.setText("#" + manitobaSet.getDj().getDjName());
            // Navigates to the DJ's page using the DJ id and name of the loaded set.
            linkButton.setOnClickListener(v -> recyclerViewController.getPresenter().gotoDjFragment(manitobaSet.getDj().getId(), manitobaSet.getDj().getDjName()));
            gotoLinksContainer.addView(linkButton);
        }
        // Genres
        for (ManitobaSet2Genre genre : manitobaSet.getGenres()) {
            Button linkButton = new Button(gotoLinksContainer.getContext(), null, R.attr.borderlessButtonStyle);
            linkButton.setId(genID++);
            linkButton.setText("#" + genre.getManitobaGenre().getName());
            linkButton.setOnClickListener(v -> recyclerViewController.getPresenter().gotoGenreFragment(genre.getManitobaGenre().getId(), genre.getManitobaGenre().getName()));
            gotoLinksContainer.addView(linkButton);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        // Votes and comments are added to the expanded layout by ViewTools from the loaded set;
        // the comment text field is then linked to the same set.
        ViewTools.addAllVotes(layoutInflater, manitobaSet, expandingLayout);
        ViewTools.addAllComments(layoutInflater, manitobaSet, expandingLayout);

        TextView postText = expandingLayout.findViewById(R.id.set_comment_text);
        ViewTools.addNewComment(manitobaSet, postText);

        // add this list of tracks?
        if (manitobaSet.getTracks().size() > 1) {
            Button linkButton = new Button(gotoLinksContainer.getContext(), null, R.attr.borderlessButtonStyle);
            linkButton.setText(String.format(Locale.GERMAN, "#%d Tracks", manitobaSet.getTracks().size()));
            linkButton.setOnClickListener(v -> {
                // build object lists for dialog
                List<SelectableEntity> selectedEntities = new ArrayList<>();

                // build and show dialog
                final AlertDialog alertDialog = ViewTools.buildSelectorDialog(gotoLinksContainer.getContext(), "Tracks für die Playlist auswählen!",
                        new ArrayList<>(manitobaSet.getTracks()), selectedEntities, null);

                // Every dismissal starts the playlist chooser with the picked track ids, even when
                // the list is empty.
                alertDialog.setOnDismissListener(dialog -> {
                    // start playlist choser
                    List<Integer> trackIds = new ArrayList<>(selectedEntities.size());
                    for (SelectableEntity track : selectedEntities)
                        trackIds.add(((ManitobaTrack) track).getTrackId());
                    recyclerViewController.getPresenter().startPlaylistChooser4Tracks(recyclerViewController.getParentFragment(), trackIds);
                });

                // show dialog
                alertDialog.show();
            });
            gotoLinksContainer.addView(linkButton);
        }
    }

    @Override
    public void onClick(final View v) {
        // is in selection mode?
        if (recyclerViewController.isSelectionModeActive()) {
            recyclerViewController.selectItem(this);
        } else {
            // The controller returns the new state after the toggle, so true means the item has
            // just been expanded.
            boolean isExpanded = recyclerViewController.toggleExpandedState((int) getItemId());

            if (isExpanded) {
                // get current clicked object
                final FilterlistSearchResult item = (FilterlistSearchResult) v.getTag(R.integer.CLICKED_ITEM);
                this.buildExpandedView(item);
                recyclerViewController.startExpandingItem(expandingLayout, this);
            } else {
                // start collapsing
                recyclerViewController.startCollapsingItem(expandingLayout, this);
            }
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        // Returns true to consume the long press, so the click listener does not also fire.
        recyclerViewController.startActionMode(this);
        return true;
    }

    @Override
    public void setExpanded(boolean isExpanded) {
        // Stores the state in the controller by item id, the same key bind and onClick use.
        recyclerViewController.setItemExpanded((int) getItemId(), isExpanded);
    }

    @Override
    public View getItemView() {
        return itemView;
    }

    @Override
    public View getSwipeableContainerView() {
        // Swipe handling uses the whole row as its container, the same view getItemView returns.
        return itemView;
    }

    @Override
    public View getMainView() {
        return mainSwipeView;
    }

    @Override
    public View getLeftView() {
        return leftSwipeView;
    }

    @Override
    public View getRightView() {
        return rightSwipeView;
    }

    @Override
    public boolean canSwipeLeft() {
        // Left swipes are allowed until page -1 and right swipes until page 1, so at most one step
        // can be taken from the middle page in each direction.
        return currentPage > -1;
    }

    @Override
    public boolean canSwipeRight() {
        return currentPage < 1;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setCurrentPage(int pageIndex) {

        // Values outside -1..1 are ignored, leaving both the page and the indicator unchanged.
        if (pageIndex >= -1 && pageIndex <= 1) {
            currentPage = pageIndex;
            changePageIndicator();
        }
    }

    /**
     * The lit dot mirrors the page: page -1 lights the right dot, 1 the left and 0 the center; any
     * other value leaves the dots as they are.
     */
    private void changePageIndicator() {
        switch (currentPage) {
            case -1:
                pageLeft.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                pageCenter.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                pageRight.setImageDrawable(recyclerViewController.getSwipeActiveIndicator());
                break;
            case 0:
                pageLeft.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                pageCenter.setImageDrawable(recyclerViewController.getSwipeActiveIndicator());
                pageRight.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                break;
            case 1:
                pageLeft.setImageDrawable(recyclerViewController.getSwipeActiveIndicator());
                pageCenter.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                pageRight.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
                break;
        }
    }
}
