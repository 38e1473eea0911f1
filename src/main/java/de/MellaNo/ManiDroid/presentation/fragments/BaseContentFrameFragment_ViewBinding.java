/*
 * Binds the loader progress bar and the empty-content text of a BaseContentFrameFragment to views
 * in an inflated layout. Either view is set to null when the layout lacks its ID. unbind clears
 * both fields and may run only once per binding.
 */
package de.MellaNo.ManiDroid.presentation.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.MellaNo.ManiDroid.R;

public class BaseContentFrameFragment_ViewBinding implements Unbinder {
    private BaseContentFrameFragment target;

    public BaseContentFrameFragment_ViewBinding(BaseContentFrameFragment target, View source) {
        this.target = target;

        target.fragmentInitProgress = Utils.findOptionalViewAsType(source, R.id.fragmentLoaderProgressbar, "field 'fragmentInitProgress'", ProgressBar.class);
        target.fragmentEmptyContent = Utils.findOptionalViewAsType(source, R.id.fragmentEmptyContent, "field 'fragmentEmptyContent'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseContentFrameFragment target = this.target;
        // A second unbind finds target already nulled and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fragmentInitProgress = null;
        target.fragmentEmptyContent = null;
    }
}
