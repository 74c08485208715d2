/*
 * Supplies the rows of a list or spinner of wish expiration choices, using the expiration
 * catalogue from App metadata as its fixed data. Each row shows the expiration's localized
 * sentence in a CheckedTextView. Inflated rows are reused through a tag-held holder.
 */
package gs.kama.myfriends.app.adapter.wish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.ui.view.locale.CheckedTextView;

/**
 * Adapter for displaying wish expiration type options.
 */
public class WishExpirationTypeAdapter extends ArrayAdapter<WishExpiration> {
    private final LayoutInflater mLayoutInflater;
    private final int            mItemLayoutResId;

    /**
     * The given layout is used for every row, and its root view must be a CheckedTextView because
     * getView casts it.
     */
    public WishExpirationTypeAdapter(Context context, int resource) {
        super(context, resource, App.getMetadata().getWishExpirations());
        mItemLayoutResId = resource;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and tagged with its holder only when there is no recycled view;
        // otherwise the holder is taken back from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mItemLayoutResId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (CheckedTextView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WishExpiration expirationItem = getItem(position);
        // A null item leaves whatever text a recycled row already had.
        if (expirationItem != null) {
            viewHolder.textView.setText(expirationItem.getWishExpirationInSentenceLocalized());
        }
        return convertView;
    }

    private static class ViewHolder {
        CheckedTextView textView;
    }
}
