// Stand-in for the unavailable de.MellaNo.lib.navdrawer library, written from the app's calls (AppNavigationView).
package de.MellaNo.lib.navdrawer;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.MellaNo.ManiDroid.R;

/**
 * List adapter over drawer rows. Each row is inflated from the given layout, which holds a TextView
 * navdrawer_item_label (label, then the extras in smaller type) and an ImageView navdrawer_item_icon
 * (hidden without icon). Section rows are bold, disabled for the list and run their own click listener.
 */
public class NavDrawerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    private NavDrawerItem[] data = new NavDrawerItem[0];

    public NavDrawerAdapter(FragmentActivity activity, int layoutRes) {
        this.inflater = LayoutInflater.from(activity);
        this.layoutRes = layoutRes;
    }

    /** Replaces the rows; the caller calls notifyDataSetChanged once the list shows them. */
    public void setData(NavDrawerItem[] items) {
        data = items == null ? new NavDrawerItem[0] : items;
    }

    @Override
    public int getCount() { return data.length; }

    @Override
    public NavDrawerItem getItem(int position) { return data[position]; }

    @Override
    public long getItemId(int position) { return data[position].getId(); }

    @Override
    public int getViewTypeCount() { return 2; }

    @Override
    public int getItemViewType(int position) { return data[position] instanceof NavMenuSection ? 1 : 0; }

    @Override
    public boolean areAllItemsEnabled() { return false; }

    @Override
    public boolean isEnabled(int position) { return !(data[position] instanceof NavMenuSection); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        NavDrawerItem item = data[position];
        TextView label = row.findViewById(R.id.navdrawer_item_label);
        ImageView icon = row.findViewById(R.id.navdrawer_item_icon);
        String text = item.getLabel() == null ? "" : item.getLabel();
        if (item.getExtras() != null && !item.getExtras().isEmpty()) {
            SpannableString s = new SpannableString(text + "  " + item.getExtras());
            s.setSpan(new RelativeSizeSpan(0.8f), text.length(), s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            label.setText(s);
        } else {
            label.setText(text);
        }
        if (item.getIcon() != 0) {
            icon.setImageResource(item.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        if (item instanceof NavMenuSection) {
            label.setTypeface(Typeface.DEFAULT_BOLD);
            row.setOnClickListener(((NavMenuSection) item).getOnClickListener());
        }
        return row;
    }
}
