/*
 * Fills the navigation drawer list with one text row per item: the icon is drawn as the row's left
 * compound drawable, and the title comes from Localization using the item id's key. The adapter
 * holds the highlighted position and its color. selectPosition, resetSelection and
 * setSelectedColor change them and refresh every row. getView paints the matching row's text and
 * icon in that color and marks the row activated. Divider items get empty text and are reported as
 * disabled, so the list does not let them be clicked.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;

/**
 * Rows of the navigation drawer: icon and localized title of each item. One row at most is
 * highlighted (text and icon in the selected color); it starts on the first item.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {

    /**
     * A position no row can have; resetSelection uses it so getView highlights nothing.
     */
    private static final int NO_SELECTION = -1;

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    /**
     * Starting at 0 highlights the first item until another position is chosen.
     */
    private int mSelectedPosition = 0;
    private int mSelectedColor;

    public NavigationDrawerAdapter(Context context, int resource, List<NavigationItem> items) {
        super(context, resource, items);
        mLayoutResId = resource;
        mLayoutInflater = LayoutInflater.from(context);
        // Used until setSelectedColor gives the color of the current screen.
        mSelectedColor = ContextCompat.getColor(context, R.color.theme_feed_primary);
    }

    public void selectPosition(int position) {
        mSelectedPosition = position;
        // A full refresh is needed so the old row loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectPosition(NO_SELECTION);
    }

    /**
     * Color of the highlighted row, following the color of the current screen.
     */
    public void setSelectedColor(int color) {
        mSelectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        NavigationItem item = getItem(position);
        // A null entry or a divider cannot be clicked.
        return item != null && !item.isDivider();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
            viewHolder = new ViewHolder();
            // The layout may be a bare TextView or a container holding a TextView with id text1.
            viewHolder.textView = (convertView instanceof TextView) ?
                    (TextView) convertView : (TextView) convertView.findViewById(R.id.text1);
            // The inflated row's own text colors are kept, so a recycled row that loses the
            // highlight can get them back.
            viewHolder.defaultColors = viewHolder.textView.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NavigationItem item = getItem(position);
        if (item != null) {
            boolean selected = position == mSelectedPosition;
            TextView textView = viewHolder.textView;
            textView.setText(item.isDivider() ? "" : Localization.getString(item.getId().getLocaleKey()));
            Drawable icon = null;
            // A resource id of 0 or less means no icon; icon stays null, and the call below then
            // removes any icon left on a recycled row.
            if (item.getDrawableResId() > 0) {
                // mutate gives this row its own drawable state, so tinting the highlighted icon
                // does not tint other drawables loaded from the same resource.
                icon = ContextCompat.getDrawable(getContext(), item.getDrawableResId()).mutate();
                if (selected) {
                    icon.setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_IN);
                } else {
                    icon.clearColorFilter();
                }
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            if (selected) {
                textView.setTextColor(mSelectedColor);
            } else {
                textView.setTextColor(viewHolder.defaultColors);
            }
            // Activated state lets the row background show the highlight as well.
            convertView.setActivated(selected);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
        ColorStateList defaultColors;
    }
}
