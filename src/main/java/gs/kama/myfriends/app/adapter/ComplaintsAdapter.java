/*
 * Fills the rows of a list of complaint reasons. Each row is inflated once from the given layout.
 * Its text view is looked up once and kept in a holder stored as the row's tag. Every bind then
 * sets that text view to the reason's locale key, translated through Localization.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.locale.Localization;

/**
 * Lists every complaint reason in the order of {@link Complaint.Reason#values()}, so a row index
 * maps directly to its reason.
 */
public class ComplaintsAdapter extends ArrayAdapter<Complaint.Reason> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;

    public ComplaintsAdapter(Context context, int resource) {
        // An enum's values() returns a new array on each call, so this adapter owns its own list
        // of the reasons.
        super(context, resource, Complaint.Reason.values());
        mLayoutResId = resource;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
            viewHolder = new ViewHolder();
            // The layout may be a bare TextView or a group holding one with id text1. This lookup
            // runs only when a row is first inflated.
            viewHolder.textView = (convertView instanceof TextView) ?
                    (TextView) convertView : (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so no view
            // lookup is repeated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Complaint.Reason reason = getItem(position);
        // A null reason leaves the recycled row's previous text in place.
        if (reason != null) {
            viewHolder.textView.setText(Localization.getString(reason.getLocaleKey()));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }
}
