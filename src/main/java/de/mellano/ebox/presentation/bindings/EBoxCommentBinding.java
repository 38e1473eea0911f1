/*
 * Gives typed access to the views of the comment layout and to its two bound variables, a comment
 * and a view model. The static inflate and bind methods create or attach an instance for
 * R.layout.comment by casting the result of the base data-binding helpers. The overloads without a
 * component use the default one from DataBindingUtil. Subclasses supply setComment and
 * setViewModel, which store into the protected fields that the getters return.
 */
package de.mellano.ebox.presentation.bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.MellaNo.ManiDroid.R;

public abstract class EBoxCommentBinding extends ViewDataBinding {
    @NonNull
    public final TextView commentHtml;
    @NonNull
    public final LinearLayout commentSetname;
    @NonNull
    public final TextView commentUsername;
    @NonNull
    public final CardView commentView;
    @NonNull
    public final Button gotoSet;
    @NonNull
    public final ImageView myVoteImg;
    @NonNull
    public final ImageView setIsOffline;
    /**
     * Backing field for getComment, written by the subclass's setComment and null until one is
     * set.
     */
    @Bindable
    protected EBoxComment mComment;
    @Bindable
    protected EBoxCommentViewModel mViewModel;

    /**
     * Takes the views, already located, in a fixed order and keeps them as final fields. The
     * caller must pass them in the order that matches the layout, because they are stored without
     * checks.
     */
    protected EBoxCommentBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView commentHtml, LinearLayout commentSetname, TextView commentUsername, CardView commentView, Button gotoSet, ImageView myVoteImg, ImageView setIsOffline) {
        super(_bindingComponent, _root, _localFieldCount);
        this.commentHtml = commentHtml;
        this.commentSetname = commentSetname;
        this.commentUsername = commentUsername;
        this.commentView = commentView;
        this.gotoSet = gotoSet;
        this.myVoteImg = myVoteImg;
        this.setIsOffline = setIsOffline;
    }

    @NonNull
    public static EBoxCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EBoxCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast assumes R.layout.comment is bound to this class; any other binding type for
        // that layout would throw ClassCastException here.
        return (EBoxCommentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.comment, root, attachToRoot, component);
    }

    @NonNull
    public static EBoxCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EBoxCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the root view is not attached and gets no layout params from
        // a container.
        return (EBoxCommentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.comment, null, false, component);
    }

    public static EBoxCommentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static EBoxCommentBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view that is already inflated from R.layout.comment instead of inflating a
        // new one.
        return (EBoxCommentBinding) bind(component, view, R.layout.comment);
    }

    /**
     * Implementations store the value and schedule a rebind; passing null blanks the comment's
     * views on the next pass.
     */
    public abstract void setComment(@Nullable EBoxComment comment);

    public EBoxComment getComment() {
        return mComment;
    }

    public abstract void setViewModel(@Nullable EBoxCommentViewModel viewModel);

    public EBoxCommentViewModel getViewModel() {
        return mViewModel;
    }
}
