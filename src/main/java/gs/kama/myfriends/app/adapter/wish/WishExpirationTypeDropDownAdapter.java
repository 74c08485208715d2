/*
 * Renders wish expiration filters in a spinner, with one layout for the closed view and another
 * for the drop-down rows. Both go through getCommonView, which reuses convertView when one is
 * given. The text comes from the same title rule the wish pager uses, so position 0 is named
 * differently from the others.
 */
package gs.kama.myfriends.app.adapter.wish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;

/**
 * Toolbar spinner over the wish expiration filters, with the same entries and order as the wish
 * tabs, so a spinner position is a tab position.
 */
public class WishExpirationTypeDropDownAdapter extends ArrayAdapter<WishExpiration> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    private final int mDropDownLayoutResId;

    public WishExpirationTypeDropDownAdapter(Context context, int resource, int dropDownViewResId,
                                             List<WishExpiration> wishExpirations) {
        // The superclass keeps the list and serves getItem; this adapter only overrides how rows
        // are drawn.
        super(context, resource, wishExpirations);
        mLayoutResId = resource;
        mDropDownLayoutResId = dropDownViewResId;
        mLayoutInflater = LayoutInflater.from(context);
        // The drop-down layout is also handed to the superclass, while getDropDownView below
        // inflates mDropDownLayoutResId itself.
        setDropDownViewResource(dropDownViewResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, mLayoutResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, mDropDownLayoutResId);
    }

    private View getCommonView(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(layoutResId, parent, false);
        }
        // The layout may be a bare TextView or may contain one with the id text1; either is
        // accepted.
        TextView textView = (view instanceof TextView) ? (TextView) view : (TextView) view.findViewById(R.id.text1);
        WishExpiration wishExpiration = getItem(position);
        if (wishExpiration != null) {
            // The position is passed because the title depends on it: position 0 uses the filter's
            // code, and the others use their tab text.
            textView.setText(WishFragmentsPageAdapter.getTitle(wishExpiration, position));
        }
        return view;
    }
}
