/*
 * Static helpers that fill set-list views. They cache theme colors, show the user's own vote as a
 * thumb icon and button states, rebuild vote and comment lists, hook a comment field to
 * CreateCommentJob, build a multi-choice selector dialog, and format durations, share links and id
 * lists. Theme colors are read lazily into static fields. The thumb drawables are loaded from the
 * application's resources when the class initializes, so AppController.getInstance() must be ready
 * by then. buildSelectorDialog changes the caller's selection list in place.
 */
package de.MellaNo.ManiDroid.presentation.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.j256.ormlite.dao.ForeignCollection;
import com.squareup.picasso.Picasso;

import de.MellaNo.ManiDroid.AppController;
import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.AnalyticsEventLogger;
import de.MellaNo.ManiDroid.services.db.ManitobaComment;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;
import de.MellaNo.ManiDroid.services.db.ManitobaVote;
import de.MellaNo.ManiDroid.services.db.SelectableEntity;
import de.MellaNo.ManiDroid.services.helper.PreferencesLookup;
import de.MellaNo.ManiDroid.services.jobs.set.CreateCommentJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ViewTools {

    /**
     * -1 marks a color as not fetched yet, so each getter fetches again while its value is -1. A
     * theme color equal to -1, which is opaque white 0xFFFFFFFF, cannot be told apart from that
     * mark and is read again on every call.
     */
    static private int colorAccent = -1;
    static private int colorControlNormal = -1;
    static private int colorWindowBackground = -1;

    static private Drawable thumbUpBlack18dp = AppController.getInstance().getResources().getDrawable(R.drawable.ic_thumb_up_black_18dp);
    static private Drawable thumbDownBlack18dp =  AppController.getInstance().getResources().getDrawable(R.drawable.ic_thumb_down_black_18dp);
    static private Drawable thumbUpDownBlack18dp =  AppController.getInstance().getResources().getDrawable(R.drawable.ic_thumbs_up_down_black_18dp);


    /**
     * All three colors are fetched together, so the first call to any getter fills every cache.
     */
    private static void fetchColorValues(Context context) {
        TypedValue typedValue = new TypedValue();
        int[] colorAttributes = {R.attr.colorAccent, R.attr.colorControlNormal, android.R.attr.windowBackground};

        // A fresh TypedValue has data 0, and a style resource of 0 makes obtainStyledAttributes
        // read the context's theme. Indices follow the order of colorAttributes, and a missing
        // attribute yields -1.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, colorAttributes);

        colorAccent = a.getColor(0, -1);
        colorControlNormal = a.getColor(1, -1);
        colorWindowBackground = a.getColor(2, -1);

        // recycle returns the array to the framework's pool, so it must not be read after this
        // line.
        a.recycle();
    }


    public static int getColorAccent(Context context) {
        if (colorAccent == -1 ) {
            fetchColorValues(context);
        }
        return colorAccent;
    }


    public static int getColorControlNormal(Context context) {
        if (colorControlNormal == -1 ) {
            fetchColorValues(context);
        }
        return colorControlNormal;
    }


    public static int getColorWindowBackground(Context context) {
        if (colorWindowBackground == -1 ) {
            fetchColorValues(context);
        }
        return colorWindowBackground;
    }


    /**
     * Above 3 shows thumb up, below 3 thumb down, and exactly 3 the up-down icon. Example: 4 gives
     * thumb up. Null hides the icon with INVISIBLE, so it still takes up its space.
     */
    public static void buildMyVoteState(ImageView voteView, Integer myVote) {
        if (myVote != null) {
            voteView.setVisibility(View.VISIBLE);

            if (myVote > 3) {
                voteView.setImageDrawable(thumbUpBlack18dp);
            } else if (myVote < 3) {
                voteView.setImageDrawable(thumbDownBlack18dp);
            } else {
                voteView.setImageDrawable(thumbUpDownBlack18dp);
            }
        } else {
            voteView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Resets all three buttons, then marks the one matching the vote as selected and disabled.
     * Delete is enabled only when a vote exists. A vote outside 1 to 5 enables delete but selects
     * no button.
     */
    public static void buildMyVoteActions(Integer vote, ImageButton good, ImageButton avg, ImageButton bad, ImageButton delete) {
        good.setEnabled(true);
        good.setSelected(false);
        avg.setEnabled(true);
        avg.setSelected(false);
        bad.setEnabled(true);
        bad.setSelected(false);

        if ( vote == null) {

            delete.setEnabled(false);

        } else {

            delete.setEnabled(true);

            switch (vote) {
                case 1:
                case 2:
                    bad.setSelected(true);
                    bad.setEnabled(false);
                    break;

                case 3:
                    avg.setSelected(true);
                    avg.setEnabled(false);
                    break;

                case 4:
                case 5:
                    good.setSelected(true);
                    good.setEnabled(false);
                    break;
            }

        }

    }


    /**
     * The container is cleared first, so repeated calls do not append duplicate rows. The header
     * shows only when the set has votes.
     */
    public static void addAllVotes(LayoutInflater layoutInflater, ManitobaSet setNode, View expandingLayout) {
        ForeignCollection<ManitobaVote> votes = setNode.getVotes();
        LinearLayout votesContainer = expandingLayout.findViewById(R.id.votes_container);

        votesContainer.removeAllViews();

        if (!votes.isEmpty()) {
            expandingLayout.findViewById(R.id.lastVotesHeader).setVisibility(View.VISIBLE);

            for (ManitobaVote vote : votes) {
                // inflate layout for entry
                View votesView = layoutInflater.inflate(R.layout.setlist_item_votes, null);

                TextView textView = votesView.findViewById(R.id.vote_user_text);

                // Produces text such as "<name> vergab 4 am <abbreviated weekday, date and time>",
                // formatted in the device locale.
                String voteString = String.format("%s vergab %d am %s", vote.getName(), vote.getVote(),
                        DateUtils.formatDateTime(AppController.getInstance(), vote.getTimestamp().getTime(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

                textView.setText(voteString);

                votesContainer.addView(votesView);
            }
        } else {
            expandingLayout.findViewById(R.id.lastVotesHeader).setVisibility(View.GONE);
        }
    }


    /**
     * Uses the same clearing and header logic as addAllVotes. Each comment body is parsed as HTML
     * and appended to a plain header, and SPANNABLE keeps the HTML styling spans.
     */
    public static void addAllComments(LayoutInflater layoutInflater, ManitobaSet setNode, View expandingLayout) {
        ForeignCollection<ManitobaComment> comments = setNode.getComments();
        LinearLayout commentsContainer = expandingLayout.findViewById(R.id.comments_container);

        commentsContainer.removeAllViews();

        if (!comments.isEmpty()) {
            expandingLayout.findViewById(R.id.lastCommentsHeader).setVisibility(View.VISIBLE);

            for (ManitobaComment comment : comments) {
                // inflate layout for entry
                View commentsView = layoutInflater.inflate(R.layout.setlist_item_comments, null);

                String headText = String.format("%s schrieb am %s: ", comment.getName(),
                            DateUtils.formatDateTime(AppController.getInstance(), comment.getTimestamp().getTime(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

                TextView textViewMsg = commentsView.findViewById(R.id.comments_msg);
                textViewMsg.setText(TextUtils.concat(headText, Html.fromHtml(comment.getComment())), TextView.BufferType.SPANNABLE);

                commentsContainer.addView(commentsView);
            }
        } else {
            expandingLayout.findViewById(R.id.lastCommentsHeader).setVisibility(View.GONE);
        }
    }


    public static void addNewComment(ManitobaSet setNode, TextView postText) {
        // The listener reads the set from the tag when the action fires rather than capturing
        // setNode, so retagging the view changes the target.
        postText.setTag(setNode);
        postText.setOnEditorActionListener( (v, actionId, event) -> {
            // Only the IME Done action is handled. Returning false leaves other actions to their
            // default behavior.
            if (actionId != EditorInfo.IME_ACTION_DONE)
                return false;

            ManitobaSet postToSet = (ManitobaSet)v.getTag();
            String content = v.getText().toString();

            // Empty text only shows a toast. In both cases the keyboard is hidden, and returning
            // true marks the action as consumed.
            if (!content.isEmpty()) {
                CreateCommentJob.run(v.getContext(), postToSet, "App", content);
                v.setText("");
            } else {
                Toast.makeText(AppController.getInstance(), "Bitte Text für Posting eingeben!", Toast.LENGTH_SHORT ).show();
            }

            // close keyboard
            InputMethodManager mgr = (InputMethodManager) AppController.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        });
    }



    /**
     * checkedItems is shared by the click listener and the Ok handler, and Cancel does not reset
     * it. Ticks made before a Cancel are therefore still applied by a later Ok on the same dialog.
     */
    public static <T extends SelectableEntity> AlertDialog buildSelectorDialog(Context context, String title, final List<T> allEntities, final List<T> selectedEntities, final TextView display) {
        final boolean[] checkedItems;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        String[] items = new String[allEntities.size()];
        checkedItems = new boolean[allEntities.size()];
        for(int i = 0; i < allEntities.size(); i++) {
            T e = allEntities.get(i);
            // A null display name is shown as NULL(...) with the entity's toString, so the row is
            // not blank.
            if (e.getDisplayName() != null)
                items[i] = e.getDisplayName();
            else
                items[i] = "NULL(" + e.toString() + ")";

            // Initial ticks use List.contains, so they depend on how the entity type defines
            // equals.
            checkedItems[i] = selectedEntities.contains( e );
        }

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                List<String> displayText = new ArrayList<>();

                // The caller's list is cleared and refilled in allEntities order. Example: from
                // [Rock, Jazz, Pop] with Jazz and Pop ticked, it becomes [Jazz, Pop] and the
                // display shows "Jazz, Pop".
                selectedEntities.clear();

                for (int i = 0; i < checkedItems.length; i++)
                    if (checkedItems[i]) {
                        selectedEntities.add(allEntities.get(i));
                        displayText.add(allEntities.get(i).getDisplayName());
                    }

                if (display != null)
                    display.setText(TextUtils.join(", ", displayText));
            }
        })
                .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing
                    }
                });

        // The display is filled at build time, so it shows the initial selection before the dialog
        // is ever opened.
        if (display != null) {
            List<String> displayText = new ArrayList<>();
            for (T g : selectedEntities)
                displayText.add(g.getDisplayName());
            display.setText(TextUtils.join(", ",displayText));
        }

        return builder.create();
    }


    /**
     * duration is divided by 60 and truncated to whole minutes. Example: 3725 with 12 tracks gives
     * "#12 - 62 min", while a trackCount of 0 or less drops the prefix.
     */
    public static String buildDurationText(int duration, int trackCount) {
        if (trackCount > 0)
            return String.format("#%d - %d min", trackCount, duration / 60);
        else
            return String.format("%d min", duration / 60);
    }


    /**
     * Picasso's get() loads synchronously and may not run on the main thread. The image is resized
     * to a pixelSize square, center-cropped and rounded with radius 20 and margin 1. On
     * IOException a crash report is sent and null is returned.
     */
    public static Bitmap loadAndTransformBitmap(Context context, String lastFmImageUrl, int pixelSize) {

        try {
            return Picasso.with(context).load(lastFmImageUrl)
                    .resize(pixelSize, pixelSize)
                    .centerCrop()
                    .transform(new RoundedCornersTransformation(20, 1))
                    .get();
        } catch (IOException e) {
            AnalyticsEventLogger.sendCrashReport(e);
            return null;
        }
    }


    /**
     * Example: nid 42 gives "<configured base URL>/mischungxl/stream?nid=42&title=<title>", with
     * the title URL-encoded.
     */
    public static String createSendLinkMessage(int nid, String title) {
        // The base URL comes from preferences on each call. Only the title is encoded, and nid is
        // written as a plain decimal number.
        return String.format("%s/mischungxl/stream?nid=%d&title=%s",
                PreferencesLookup.getInstance().fetchManitobaUrlFromPreferences(),
                nid, Uri.encode(title));
    }



    /**
     * Splits by the regular expression and parses each non-empty piece as an Integer; null input
     * yields an empty list. Example: "3,,7" with "," gives [3, 7]. A piece that is not a number
     * throws NumberFormatException.
     */
    public static List<Integer> splitStringToList( String joinedString, String regexp)
    {
        List<Integer>result = new ArrayList<>();
        if (joinedString != null) {
        String[] nids = joinedString.split(regexp);
        for (String nid : nids) {
            if (nid != null && !nid.isEmpty())
                result.add(Integer.valueOf(nid));

        }
        }
        return result;
    }
}
