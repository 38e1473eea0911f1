/*
 * Fills the comment card's views from an EBoxComment and sends the card's button click to the view
 * model. Each setter records which variable changed as a bit in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views they
 * cover. Bit 1 marks the comment, bit 2 the view model and bit 4 a full refresh. The click handler
 * reads both variables when the click happens, so a new view model takes effect without any
 * redraw.
 */
package de.mellano.ebox.presentation.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.generated.callback.OnClickListener;
import de.MellaNo.ManiDroid.presentation.fragments.welcome.BindingAdapters;
import de.MellaNo.ManiDroid.presentation.views.ViewTools;
import de.MellaNo.ManiDroid.services.db.ManitobaSet;

import java.util.Date;

public class EBoxCommentBindingImpl extends EBoxCommentBinding implements de.MellaNo.ManiDroid.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the one view found by id rather than by tag to slot 8 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.comment_setname, 8);
    }

    /**
     * The date view and the set-title view have no public field and are reached only through these
     * references.
     */
    private final TextView mboundView2;
    private final TextView mboundView5;
    private final View.OnClickListener mCallback1;
    /**
     * Starts with every bit set, so nothing counts as clean before invalidateAll in the
     * constructor sets the flags to 4.
     */
    private long mDirtyFlags = -1L;

    public EBoxCommentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects nine views from the root into an array indexed by layout slot before the
        // field-assigning constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private EBoxCommentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order fixes which view each field gets: 0 is the card root, 1 the user line, 3
        // and 4 the vote and offline icons, 6 the comment HTML, 7 the button and 8 the set-name
        // row.
        super(bindingComponent, root, 0, (TextView) bindings[6], (LinearLayout) bindings[8], (TextView) bindings[1], (CardView) bindings[0], (Button) bindings[7], (ImageView) bindings[3], (ImageView) bindings[4]);
        this.commentHtml.setTag(null);
        this.commentUsername.setTag(null);
        this.commentView.setTag(null);
        this.gotoSet.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.myVoteImg.setTag(null);
        this.setIsOffline.setTag(null);
        setRootTag(root);
        // A single click callback with source id 1 for the goto-set button, which calls back into
        // _internalCallbackOnClick.
        this.mCallback1 = new OnClickListener(this, 1);
        // Sets bit 4, so the first executeBindings both fills the views (mask 5 matches 4) and
        // attaches the click listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits instead of ORing them, because 4 on its own already selects every
            // update in executeBindings.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ids 1 and 2 are the same ones the setters pass to notifyPropertyChanged. Any other id
     * returns false, which tells the caller this binding has no such variable. A value of the
     * wrong type throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setComment((EBoxComment) variable);
        } else if (2 == variableId) {
            setViewModel((EBoxCommentViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setComment(@Nullable EBoxComment Comment) {
        this.mComment = Comment;
        synchronized (this) {
            // The OR keeps bits that other setters have set and that are still waiting for the
            // next executeBindings.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setViewModel(@Nullable EBoxCommentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // Bit 2 is not in mask 5, so a change of view model alone redraws nothing; the click
            // handler reads the field directly instead.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (local field count 0), so there is never a field change
        // to react to.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock, so a setter that runs during this pass
        // sets fresh bits for another rebind and none are lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        Integer myVote = null;
        boolean trackOffline = false;
        String userLine = null;
        String name = null;
        int offlineVisibility = 0;
        String setTitle = null;
        EBoxComment comment = this.mComment;
        String commentText = null;
        EBoxCommentViewModel viewModel = this.mViewModel;
        ManitobaSet set = null;
        Date timestamp = null;
        // Mask 5 is the comment bit or the full-refresh bit. For example, after invalidateAll and
        // then setComment the flags are 5, so this branch and the listener branch both run. After
        // only setViewModel they are 2, and nothing here runs.
        if ((5 & dirtyFlags) != 0) {
            // With a null comment every local stays null or false, so the views are blanked and
            // the offline icon is hidden.
            if (comment != null) {
                name = comment.getName();
                commentText = comment.getComment();
                set = comment.getSet();
                timestamp = comment.getTimestamp();
                userLine = name + " schrieb am ";
            }
            // The set details exist only when the comment has a set; without one the title and
            // vote stay null and the offline icon is GONE.
            if (set != null) {
                myVote = set.getMyVote();
                trackOffline = set.isTracksOfflineAvailable();
                setTitle = set.getTitle();
            }
            if ((5 & dirtyFlags) != 0) {
                if (trackOffline) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            // VISIBLE when the set's tracks are available offline, otherwise GONE
            offlineVisibility = trackOffline ? 0 : 8;
        }
        // All six views are written together from the locals above, so they always show the same
        // comment.
        if ((5 & dirtyFlags) != 0) {
            BindingAdapters.formatHtml(this.commentHtml, commentText);
            TextViewBindingAdapter.setText(this.commentUsername, userLine);
            BindingAdapters.formatTimestamp(this.mboundView2, timestamp);
            TextViewBindingAdapter.setText(this.mboundView5, setTitle);
            ViewTools.buildMyVoteState(this.myVoteImg, myVote);
            this.setIsOffline.setVisibility(offlineVisibility);
        }
        // The listener never changes, so it is attached only on a full refresh and not on each
        // comment change.
        if ((dirtyFlags & 4) != 0) {
            this.gotoSet.setOnClickListener(this.mCallback1);
        }
    }

    /**
     * sourceId is ignored because only one callback is registered. A null comment is passed on as
     * it is, and with no view model the click does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg) {
        EBoxComment eBoxComment = this.mComment;
        EBoxCommentViewModel eBoxCommentViewModel = this.mViewModel;
        if (eBoxCommentViewModel != null) {
            eBoxCommentViewModel.gotoSet(eBoxComment);
        }
    }
}
