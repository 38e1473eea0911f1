/*
 * Token-entry text view whose tokens are SelectableEntity objects: each chosen object is drawn as
 * an inflated autocomplete_item row that shows its display name, and typed text that matches no
 * suggestion produces no token.
 */
package de.MellaNo.ManiDroid.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import de.MellaNo.ManiDroid.R;
import de.MellaNo.ManiDroid.services.db.SelectableEntity;

public class EntityCompletionTextView extends TokenCompleteTextView {

    public EntityCompletionTextView(Context context) {
        super(context);
    }

    public EntityCompletionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntityCompletionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected View getViewForObject(Object object) {
        // The cast assumes that every object handed to the view implements SelectableEntity; any
        // other object throws ClassCastException here.
        SelectableEntity entity = (SelectableEntity)object;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against the parent with attachToRoot false lets the row's layout params
        // resolve against it, while the view is returned unattached.
        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.autocomplete_item, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.autocomplete_item_name)).setText(entity.getDisplayName());

        return view;
    }

    /**
     * Returning null means that free text with no matching suggestion is not turned into a token.
     */
    @Override protected Object defaultObject(String completionText) {
        return null;
    }
}
