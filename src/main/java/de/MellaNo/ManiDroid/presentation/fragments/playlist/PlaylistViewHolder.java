/*
 * Shows one playlist entry as a recycled RecyclerView row and turns taps on it into presenter
 * calls or background jobs. The row has three horizontal pages: vote buttons on the left, the main
 * data in the centre and a right view, tracked by a page index from -1 to 1. `bind` resets the
 * swipe and button state, then fills the views from a PlaylistSearchResult. It also stores that
 * item as a view tag, which the click listeners created once in the constructor read back later.
 * Whether a row is expanded is kept in the controller by item id; the expanded area is inflated
 * from a ViewStub the first time it is needed and reused after that. Drags start only when the
 * touch lands on the move handle inside the main page.
 */
package de.MellaNo.ManiDroid.presentation.fragments.playlist;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.adapter.ExpandableItemView;
import de.MellaNo.ManiDroid.presentation.fragments.ArtistDetailsFragmentTransition;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.mapper.PlaylistSearchResult;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJob;
import de.MellaNo.ManiDroid.services.jobs.set.VoteSetJobParam;
import de.MellaNo.lib.recyclerviews.CustomRecyclerViewUtils;
import de.MellaNo.lib.recyclerviews.api.DraggableViewHolder;
import de.MellaNo.lib.recyclerviews.api.SwipeableViewHolder;
import de.MellaNo.lib.recyclerviews.multiselect.SwappingViewHolder;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Row holder that combines multi-select swapping, three-page swiping, drag reordering and inline
 * expansion, all coordinated through the shared PlaylistRecyclerViewController.
 */
class PlaylistViewHolder extends SwappingViewHolder implements View.OnClickListener, View.OnLongClickListener, ExpandableItemView, SwipeableViewHolder, DraggableViewHolder {
	private PlaylistRecyclerViewController recyclerViewController;
	/**
	 * Stays null until the first expansion inflates the stub. It is kept after collapsing, so
	 * `bind` must hide it again when the holder is reused for another item.
	 */
	private RelativeLayout expandingLayout;
	/**
	 * Allowed range is -1 to 1, enforced by setCurrentPage; 0 is the main page, to which every
	 * bind returns.
	 */
	private int currentPage = 0; //default to center

	/**
	 * The three swipe pages. `bind` places the left and right pages one display width outside the
	 * main one.
	 */
	private final View mainSwipeView;
	private final View leftSwipeView;
	private final View rightSwipeView;

	private final ImageView pageLeft;
	private final ImageView pageCenter;
	private final ImageView pageRight;

	private final ImageView viewSetIsOffline;
	private final TextView viewTrackDj;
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
    private final TextView viewCommentsCount;
    private final ImageView viewCommentsImg;
	private final ImageView viewSetBookmarked;
	private final ImageButton leftVoteButtonDelete;
	private final ImageButton leftVoteButtonGood;
	private final ImageButton leftVoteButtonNeutral;
	private final ImageButton leftVoteButtonBad;
	private final View viewMoveItem;


	public PlaylistViewHolder(PlaylistRecyclerViewController controller, View itemView) {
		super(itemView, controller.getMultiSelector());
		recyclerViewController = controller;

		pageLeft = (ImageView) itemView.findViewById(R.id.page_left);
		pageCenter = (ImageView) itemView.findViewById(R.id.page_center);
		pageRight = (ImageView) itemView.findViewById(R.id.page_right);

		// Only the left and centre indicators are ever switched by changePageIndicatorDrawable, so
		// the right one stays hidden.
		pageRight.setVisibility(View.GONE);

		leftSwipeView = itemView.findViewById(R.id.itemBaseLeftSwipe);
		mainSwipeView = itemView.findViewById(R.id.itemBaseData);
		rightSwipeView = itemView.findViewById(R.id.itemBaseRightSwipe);

		// One listener serves all four vote buttons. A button that is both activated and selected
		// ignores further taps until `bind` clears those flags, so each binding sends at most one
		// vote per button. The item comes from the tag set in `bind`, not from construction time,
		// so a recycled row votes for the item it currently shows.
		View.OnClickListener voteClickListener = (v) -> {
			if (v.isActivated() && v.isSelected()) {
				return;
			}

			v.setActivated(true);
			v.setSelected(true);

			int vote = (int) v.getTag(R.integer.VOTE_KEY);

			final PlaylistSearchResult searchResult = (PlaylistSearchResult) v.getTag(R.integer.CLICKED_ITEM);

			// Queues a job with the item's nid and title, the button's vote value and the current
			// time. This listener does not change the row's vote display; that only happens when
			// the row is bound again.
			VoteSetJob.run(controller.getContext(), new VoteSetJobParam(searchResult.nid, searchResult.title, vote, new Date()));
		};

		// Each button carries its vote value as a tag: bad sends 1, neutral 3, good 5 and delete
		// 0.
		leftVoteButtonBad = (ImageButton) itemView.findViewById(R.id.vote_button_bad);
		leftVoteButtonBad.setOnClickListener(voteClickListener);
		leftVoteButtonBad.setTag(R.integer.VOTE_KEY, 1);

		leftVoteButtonNeutral = (ImageButton) itemView.findViewById(R.id.vote_button_neutral);
		leftVoteButtonNeutral.setOnClickListener(voteClickListener);
		leftVoteButtonNeutral.setTag(R.integer.VOTE_KEY, 3);

		leftVoteButtonGood = (ImageButton) itemView.findViewById(R.id.vote_button_good);
		leftVoteButtonGood.setOnClickListener(voteClickListener);
		leftVoteButtonGood.setTag(R.integer.VOTE_KEY, 5);

		leftVoteButtonDelete = (ImageButton) itemView.findViewById(R.id.vote_button_delete);
		leftVoteButtonDelete.setOnClickListener(voteClickListener);
		leftVoteButtonDelete.setTag(R.integer.VOTE_KEY, 0);

		// The new-set marker is hidden in every playlist row and is not kept as a field.
		View viewSetIsNew = itemView.findViewById(R.id.set_is_new);
		viewSetIsNew.setVisibility(View.GONE);

		viewMoveItem = itemView.findViewById(R.id.move_item);

        viewCommentsCount = (TextView) itemView.findViewById(R.id.commentsCountText);
        viewCommentsImg = (ImageView) itemView.findViewById(R.id.commentsCountImg);
		viewSetBookmarked = (ImageView) itemView.findViewById(R.id.set_is_bookmarked);
		viewSetIsOffline = (ImageView) itemView.findViewById(R.id.set_is_offline);
		viewTrackDj = (TextView) itemView.findViewById(R.id.trackDj);
		viewDjImage = (ImageView) itemView.findViewById(R.id.trackDjImage);
		viewDjDetailsLink = (ImageView) itemView.findViewById(R.id.trackDjDetailsLink);
		viewTrackTitle = (TextView) itemView.findViewById(R.id.trackTitle);
		viewGenresList = (TextView) itemView.findViewById(R.id.genresList);
		viewDuration = (TextView) itemView.findViewById(R.id.duration);
		viewSetLikes = (TextView) itemView.findViewById(R.id.setLikesText);
		viewSetLikesImg = (ImageView) itemView.findViewById(R.id.setLikesImg);
        viewMyVoteState = (ImageView) itemView.findViewById(R.id.myVoteImg);
        viewPlayCounter = (TextView) itemView.findViewById(R.id.setPlayCounterText);
        viewPlayCounterImg = (ImageView) itemView.findViewById(R.id.setPlayCounterImg);

		// Both row listeners read state that `bind` provides, such as the CLICKED_ITEM tag used by
		// onClick.
		itemView.setOnLongClickListener(this);
		itemView.setOnClickListener(this);
		itemView.setLongClickable(true);
	}

	/**
	 * Must run on every (re)bind because the holder is recycled: without the resets, a previous
	 * item's swipe offset, page indicator or disabled vote buttons would carry over to the new
	 * item.
	 */
	public void bind(PlaylistSearchResult item) {
		currentPage = 0;
		changePageIndicatorDrawable();
		// For example, with a display width of 1080 the left page sits at -1080, the main page at
		// 0 and the right page at 1080, so only the main page is visible.
		leftSwipeView.setTranslationX(-recyclerViewController.getDisplayWidth());
		mainSwipeView.setTranslationX(0);
		rightSwipeView.setTranslationX(recyclerViewController.getDisplayWidth());

		itemView.setTag(R.integer.CLICKED_ITEM, item);

		// Each button gets the new item and has its activated and selected flags cleared, so the
		// vote listener's guard accepts a tap again.
		leftVoteButtonBad.setTag(R.integer.CLICKED_ITEM, item);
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

		// The shown number is 1-based: adapter position 4 gives "5. " followed by the artist, or
		// "unbekannt" when trackartist is null.
		int position = getAdapterPosition();
		viewTrackDj.setText((position + 1) + ". " + (
				item.trackartist != null ? item.trackartist : "unbekannt"
		));
		// The DJ line switches to the "played" style when the presenter reports this track id as
		// played.
		viewTrackDj.setTextAppearance(viewTrackDj.getContext(), recyclerViewController.getPresenter().isTrackIsPlayed(item.track_id) ? R.style.SetItem_DJ_IsPlayed : R.style.SetItem_DJ);
		// Transition names include the position so each row's shared elements are unique, e.g. row
		// 3 uses "artistDetailsName3" and "artistDetailsImg3".
		ViewCompat.setTransitionName(viewTrackDj, "artistDetailsName" + position);
		ViewCompat.setTransitionName(viewDjImage, "artistDetailsImg" + position);

		// The artist-details transition and the details link are set up only when the image URL is
		// non-null and non-empty. Otherwise the image's click listener is cleared and the default
		// image is shown.
		if (item.lastFmDjImageUrl != null && !item.lastFmDjImageUrl.isEmpty()) {
			ArtistDetailsFragmentTransition artistDetailsFragmentTransition = new ArtistDetailsFragmentTransition(
					item.djId,
					viewDjImage,
					viewTrackDj,
					item.lastFmDjImageUrl
			);
			recyclerViewController.buildTransitionToArtistDetails(artistDetailsFragmentTransition);
			viewDjDetailsLink.setVisibility(View.VISIBLE);

			// When the preference turns off list fan-art, the transition is still built but the
			// default image is shown instead of loading the URL.
			if(!PreferencesLookup.getInstance().isPrefDisableListArtistFanart()) {
				RequestCreator creator = Picasso.with(viewDjImage.getContext()).load(item.lastFmDjImageUrl);

				creator.placeholder(recyclerViewController.getDjPlaceholderImage())
					.error(recyclerViewController.getDjLoaderErrorImage());

				// Picasso resizes the image to a square of artistImgSize on each side,
				// centre-crops it and rounds its corners (radius 20, margin 1). The placeholder
				// shows while loading and the error image on failure.
				creator
					.resize(recyclerViewController.getArtistImgSize(), recyclerViewController.getArtistImgSize())
					.centerCrop()
					.transform(new RoundedCornersTransformation(20, 1))
					.into(viewDjImage);
			} else {
				viewDjImage.setImageDrawable(recyclerViewController.getDefaultDjImage());
			}
		} else {
			viewDjImage.setOnClickListener(null);
			viewDjImage.setImageDrawable(recyclerViewController.getDefaultDjImage());
			viewDjDetailsLink.setVisibility(View.GONE);
		}


        viewCommentsCount.setText("" + item.commentCount);
        // An alpha of 0.3 dims an icon whose count is zero; the same pattern is used for likes and
        // play count below.
        viewCommentsImg.setAlpha(item.commentCount == 0 ? 0.3f : 1);

		viewDuration.setText(ViewTools.buildDurationText(item.duration, -1));
		viewTrackTitle.setText(item.tracktitle);
		// A row counts as offline only if a path is set and that file exists on disk. The
		// download/delete button in the expanded view checks only for a non-null path.
		boolean isOffline = item.filenameWithPath != null && new File(item.filenameWithPath).exists();
		viewTrackTitle.setTextAppearance(viewTrackTitle.getContext(), isOffline ? R.style.SetItem_Title_Offline : R.style.SetItem_Title_Online);

		//genres
		if (item.genres != null) {
			// Only a null value hides the genres line; an empty string still leaves the view
			// visible.
			viewGenresList.setText(item.genres);
			viewGenresList.setVisibility(View.VISIBLE);
		} else {
			viewGenresList.setVisibility(View.GONE);
		}

		// INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
		// between items.
		viewSetBookmarked.setVisibility(item.bookmarked ? View.VISIBLE : View.INVISIBLE);
		viewSetIsOffline.setVisibility(isOffline ? View.VISIBLE : View.INVISIBLE);
		viewSetLikes.setText("" + item.voteSum);
		// The text shows voteSum, but the icon's dimming depends on voteCount.
		viewSetLikesImg.setAlpha(item.voteCount == 0 ? 0.3f : 1);
        viewPlayCounter.setText("" + item.myPlaycounter);
        viewPlayCounterImg.setAlpha(item.myPlaycounter == 0 ? 0.3f : 1);
        ViewTools.buildMyVoteState(viewMyVoteState, item.myVote);
		ViewTools.buildMyVoteActions(item.myVote, leftVoteButtonGood, leftVoteButtonNeutral, leftVoteButtonBad, leftVoteButtonDelete);

		//check if item is expanded
		boolean expand = recyclerViewController.isItemExpanded((int) getItemId());
		if (expand) {
			buildExpandedView(item);
		}
		// A layout inflated for an earlier item is hidden when this item is collapsed. Its params
		// are replaced with full width, content height, positioned below itemBaseData.
		if (expandingLayout != null) {
			expandingLayout.setVisibility(expand ? View.VISIBLE : View.GONE);
			if (!expand) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.BELOW, R.id.itemBaseData);
				expandingLayout.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Inflates the stub at most once, then on each call rewires every button to the given item,
	 * because setOnClickListener replaces the listeners left from a previous item. It then adds
	 * votes and comments for the set.
	 */
	private void buildExpandedView(PlaylistSearchResult item) {
		if (expandingLayout == null) {
			//inflate expanding layout from viewStub
			ViewStub stub = (ViewStub) itemView.findViewById(R.id.stub_expanding_layout);
			// A ViewStub can be inflated only once and removes itself from the hierarchy
			// afterwards, which is why the inflated layout is cached in the field.
			expandingLayout = (RelativeLayout) stub.inflate();
		}
		//setup clickHandler for buttons
		//play now
		ImageButton playNow = (ImageButton) expandingLayout.findViewById(R.id.btn_play_now);
		// Captures the item directly instead of reading a tag; this works because the listener is
		// replaced on every rebuild.
		playNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//start playing track
				recyclerViewController.getPresenter().startPlayerWithTrack(item.track_id);
			}
		});

		//add to playlist
		ImageButton addToPlaylist = (ImageButton) expandingLayout.findViewById(R.id.btn_add_to_playlist);
		// Adding to or moving into a playlist is not offered inside the playlist view.
		addToPlaylist.setVisibility(View.GONE);

		//move to playlist
		ImageButton replacePlaylist = (ImageButton) expandingLayout.findViewById(R.id.btn_move_to_playlist);
		replacePlaylist.setVisibility(View.GONE);

		//toggle bookmark
		ImageButton bookmarkToggle = (ImageButton) expandingLayout.findViewById(R.id.bookmark_toggle);
		bookmarkToggle.setTag(R.integer.CLICKED_ITEM, item);
		// Selected shows the current bookmark state; clearing activated re-enables the click guard
		// below.
		bookmarkToggle.setSelected(item.bookmarked);
		bookmarkToggle.setActivated(false);
		bookmarkToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same one-shot guard as the vote buttons. The requested state is the inverse of
				// the item's field: bookmarked false sends true.
				if (v.isActivated() && v.isSelected()) {
					return;
				}

				//disable click and set actual state
				v.setActivated(true);
				v.setSelected(true);

				final PlaylistSearchResult searchResult = (PlaylistSearchResult) v.getTag(R.integer.CLICKED_ITEM);

				//get toggle state
				boolean toggleState = !searchResult.bookmarked;

				//toggle bookmark
				recyclerViewController.getPresenter().bookmarkSet(searchResult.nid, searchResult.title, toggleState);
			}
		});

		//download now or delete
		ImageButton downloadOrDelete = (ImageButton) expandingLayout.findViewById(R.id.btn_download_or_delete_set);
		downloadOrDelete.setTag(R.integer.CLICKED_ITEM, item);
		downloadOrDelete.setActivated(false);
		// The icon follows only whether a path is set: a set path shows delete, a null path shows
		// download.
		Drawable downloadDrawable = expandingLayout.getResources().getDrawable(item.filenameWithPath != null ? R.drawable.ic_delete_white_24dp : R.drawable.ic_file_download_white_24dp);
		downloadOrDelete.setImageDrawable(downloadDrawable);
		downloadOrDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PlaylistSearchResult searchResult = (PlaylistSearchResult) v.getTag(R.integer.CLICKED_ITEM);

				// Deleting asks for confirmation first, while downloading starts at once. Both
				// pass the presenter a one-element list holding this track id.
				if (searchResult.filenameWithPath != null) {
					//delete
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder
						.setMessage(String.format("Möchten Sie die Datei %s wirklich löschen?", searchResult.title))
						.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								//delete track
								recyclerViewController.getPresenter().deleteFilesFromTracks(Collections.singletonList(searchResult.track_id));
							}
						})
						.setNegativeButton("Nein", null)
						.show();
				} else {
					//download
					recyclerViewController.getPresenter().downloadTracks(Collections.singletonList(searchResult.track_id));
				}
			}
		});

		//share set link
		final ImageButton shareSetLinkButton = (ImageButton) expandingLayout.findViewById(R.id.btn_send_set_link);
		shareSetLinkButton.setTag(R.integer.CLICKED_ITEM, item);
		shareSetLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PlaylistSearchResult searchResult = (PlaylistSearchResult) v.getTag(R.integer.CLICKED_ITEM);

				// Sharing uses the set's nid and title from the tag, along with the clicked view's
				// context.
				recyclerViewController.getPresenter().startShareSetLink(v.getContext(), searchResult.nid, searchResult.title);
			}
		});

		// votes and comments preview
		final ManitobaSet set = recyclerViewController.getPresenter().loadSet(item.nid);
		LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());
        ViewTools.addAllVotes(layoutInflater, set, expandingLayout);
		ViewTools.addAllComments(layoutInflater, set, expandingLayout);
		TextView postText = (TextView) expandingLayout.findViewById(R.id.set_comment_text);
		ViewTools.addNewComment(set, postText);
	}

	@Override
	public void onClick(View view) {
		// While selection mode is active, a tap goes to selectItem and the row does not expand or
		// collapse.
		if (recyclerViewController.isSelectionModeActive()) {
			recyclerViewController.selectItem(this);
			return;
		}

		//get viewholder and expand
		boolean expand = recyclerViewController.toggleExpandedState((int) getItemId());
		if (expand) {
			//get clicked item
            PlaylistSearchResult item = (PlaylistSearchResult) view.getTag(R.integer.CLICKED_ITEM);

			//inflate and fill layout
			buildExpandedView(item);

			recyclerViewController.startExpandingItem(expandingLayout, this);
		} else {
			recyclerViewController.startCollapsingItem(expandingLayout, this);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so no normal click follows it.
		recyclerViewController.startActionMode(this);
		return true;
	}

	@Override
	public void setExpanded(boolean expanded) {
		// Stores the state in the controller under the same int item id that `bind` and onClick
		// use.
		recyclerViewController.setItemExpanded((int) getItemId(), expanded);
	}

	@Override
	public View getItemView() {
		return itemView;
	}

	@Override
	public View getSwipeableContainerView() {
		// The whole row is the swipe container, while getMainView, getLeftView and getRightView
		// name the three pages that move.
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
		// At page -1 no further left swipe is allowed, and at page 1 no further right swipe.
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
	public void setCurrentPage(int currentPage) {
		// Values outside -1 to 1 are ignored, leaving both the page and the indicators unchanged.
		if (currentPage < -1 || currentPage > 1) {
			return;
		}

		this.currentPage = currentPage;

		changePageIndicatorDrawable();
	}

	/**
	 * Only pages 0 and 1 change the indicators; page -1 leaves them as they were.
	 */
	private void changePageIndicatorDrawable() {
		switch (currentPage) {
			case 0:
				pageLeft.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
				pageCenter.setImageDrawable(recyclerViewController.getSwipeActiveIndicator());
				break;

			case 1:
				pageLeft.setImageDrawable(recyclerViewController.getSwipeActiveIndicator());
				pageCenter.setImageDrawable(recyclerViewController.getSwipeInactiveIndicator());
				break;

			default:
				break;
		}
	}

	@Override
	public View getContainerView() {
		// Dragging uses the main page as its container, so the handle is hit-tested relative to
		// that page rather than the whole row.
		return mainSwipeView;
	}

	@Override
	public View getDraggHandleView() {
		return viewMoveItem;
	}

	/**
	 * Tells whether a touch at (x, y), in the row's coordinates, falls on the drag handle.
	 */
	@Override
	public boolean onCheckCanStartDrag(int x, int y) {
		//check: can item be dragged?
		final View containerView = getContainerView();
		final View dragHandleView = getDraggHandleView();

		// Turns the row-relative touch into container-relative coordinates, adding the rounded
		// translation. For example, with left 0 and translationX 12.6 the offset is 13, so a touch
		// at x=50 becomes 37.
		final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
		final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);

		// The converted point is passed with the drag handle to CustomRecyclerViewUtils.hitTest,
		// and its result decides whether a drag may start.
		return CustomRecyclerViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
	}
}
