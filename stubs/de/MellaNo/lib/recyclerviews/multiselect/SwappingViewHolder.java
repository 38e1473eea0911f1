// Stand-in for the unavailable library de.MellaNo.lib.recyclerviews, written from the app's calls.
package de.MellaNo.lib.recyclerviews.multiselect;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.MellaNo.lib.recyclerviews.api.SelectableViewHolder;

/**
 * Row holder that shows its selection: a selected row is activated and gets the theme's highlight
 * colour as background instead of its own. It takes its state again whenever it is put on screen.
 */
public class SwappingViewHolder extends RecyclerView.ViewHolder implements SelectableViewHolder {
	private final MultiSelector multiSelector;
	private final Drawable defaultBackground;
	private final Drawable selectedBackground;

	public SwappingViewHolder(View itemView, MultiSelector multiSelector) {
		super(itemView);
		this.multiSelector = multiSelector;
		defaultBackground = itemView.getBackground();
		TypedArray a = itemView.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
		selectedBackground = new ColorDrawable(a.getColor(0, 0x33000000));
		a.recycle();
		if (multiSelector != null) {
			multiSelector.register(this);
			itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					SwappingViewHolder.this.multiSelector.refresh(SwappingViewHolder.this);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
				}
			});
		}
	}

	@Override
	public void setActivated(boolean activated) {
		if (activated != itemView.isActivated()) {
			itemView.setActivated(activated);
			itemView.setBackground(activated ? selectedBackground : defaultBackground);
		}
	}
}
