/*
 * Makes a tap on an artist image open the artist details fragment with a shared-element animation.
 * The constructor stores the artist ID, the image and text views and the image URL. build then
 * installs the click listener. Each tap creates a new details fragment, gives it move and fade
 * transitions, and shows it over the parent fragment.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.presentation.fragments.mvp.artistdetails.ArtistDetailsFragment;

public class ArtistDetailsFragmentTransition {
    private Integer djID;
    private ImageView imageView;
    private TextView textView;

    private String imageUrl;

    public ArtistDetailsFragmentTransition(Integer djID, ImageView imageView, TextView textView, String imageUrl) {
        this.djID = djID;
        this.imageView = imageView;
        this.textView = textView;
        this.imageUrl = imageUrl;
    }

    /**
     * Call once the views exist; nothing runs until the image is tapped. The parent is hidden
     * rather than removed, so it comes back when the back-stack entry added here is popped.
     */
    public void build(Fragment parentFragment) {
        this.imageView.setOnClickListener(v -> {
            ArtistDetailsFragment fragment = ArtistDetailsFragment.instance(this.djID, this.textView, this.imageView, this.imageUrl);

            Transition trans = TransitionInflater.from(parentFragment.getActivity()).inflateTransition(R.transition.trans_move);
            fragment.setSharedElementEnterTransition(trans);
            fragment.setSharedElementReturnTransition(trans);

            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Fade());

            // Shared-element transitions between fragments need reordering allowed. Both views
            // must already carry a transition name, because the names are read at tap time.
            FragmentTransaction transaction = parentFragment.getParentFragmentManager().beginTransaction()
                    .setReorderingAllowed(true);
            transaction.addSharedElement(imageView, ViewCompat.getTransitionName(imageView))
                    .addSharedElement(textView, ViewCompat.getTransitionName(textView))
                    .hide(parentFragment)
                    .add(R.id.content_frame, fragment)
                    .show(fragment)
                    .addToBackStack(null)
                    .commit();
        });
    }
}
