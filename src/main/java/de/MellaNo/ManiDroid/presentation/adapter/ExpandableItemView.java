/*
 * Contract for list items that expose their view and can switch between expanded and collapsed.
 */
package de.MellaNo.ManiDroid.presentation.adapter;

import android.view.View;

public interface ExpandableItemView {

    View getItemView();

    void setExpanded(boolean expanded);

}
