/*
 * Supplies the rows of a popup action list. Each PostActionItem constant carries a localization
 * key, and getView sets the row text to the string Localization returns for that key. Rows are
 * inflated from the layout given to the constructor and reused through a ViewHolder stored in the
 * view's tag.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;

/**
 * Rows of a popup actions menu (post menu, gift user menu), each showing its action's label.
 */
public class PostActionsAdapter extends ArrayAdapter<PostActionsAdapter.PostActionItem> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;

    public PostActionsAdapter(Context context, int resource, List<PostActionItem> items) {
        super(context, resource, items);
        mLayoutResId = resource;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent may be null: callers measure rows before the popup exists.
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);
            viewHolder = new ViewHolder();
            // The layout may be a bare TextView or a container holding a TextView with id text1.
            viewHolder.textView = (convertView instanceof TextView) ?
                    (TextView) convertView : (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder from the first inflation.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PostActionItem item = getItem(position);
        // A null entry leaves whatever text the recycled row had.
        if (item != null) {
            viewHolder.textView.setText(Localization.getString(item.getLocaleKey()));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView textView;
    }

    /**
     * Each action names the key of its label, either as a literal key starting with "$" or as a
     * LocalizationKeys constant; which actions a menu shows depends on the list handed to the
     * constructor.
     */
    public enum PostActionItem {
        SHARE("$activity.menuShare"),
        AVATAR(LocalizationKeys.Avatar.AVATAR),
        MAKE_PERSONAL("$activity.menuPutToPrivate"),
        UNMAKE_PERSONAL("$activity.menuRemoveFromPrivate"),
        DELETE("$activity.menuDelete"),
        COMPLAIN(LocalizationKeys.Profile.BUTTON_COMPLAIN),
        BLOCK(LocalizationKeys.Profile.BUTTON_BLOCK),
        UNBLOCK(LocalizationKeys.Profile.BUTTON_UNLOCK),
        POST_SUBS(LocalizationKeys.Feed.POST_SUBS),
        POST_UNSUBS(LocalizationKeys.Feed.POST_UNSUBS),
        POST_MARK_CONTEST(LocalizationKeys.Contest.PARTICIPATE),
        POST_UNMARK_CONTEST("$contest.cancelParticipation"),
        ANONYMOUS(LocalizationKeys.Gift.MAKE_ANONYMOUS);

        private final String mLocaleKey;

        PostActionItem(String localeKey) {
            mLocaleKey = localeKey;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }
    }
}
