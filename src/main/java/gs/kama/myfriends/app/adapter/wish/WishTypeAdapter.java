/*
 * Lists the wish types given at construction in a RecyclerView. Each row is a TextView built in
 * code: full width, 56dp high, 16dp horizontal padding and 16sp text, with the theme's selectable
 * background when that attribute resolves. Each bind sets the type's icon, tinted with its color,
 * on the left, along with its localized create text. A tap passes the bound WishType to the
 * listener.
 */
package gs.kama.myfriends.app.adapter.wish;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * The wish types a new wish can be made of, each row with the type's colored icon and its
 * "create" text. A tap hands the type to the listener.
 */
public class WishTypeAdapter extends RecyclerView.Adapter<WishTypeAdapter.WishTypeHolder> {

    /**
     * Copied once in the constructor; with no setter, the list is fixed for the adapter's
     * lifetime.
     */
    private final List<WishType> mItems = new ArrayList<>();
    private final OnWishTypeChooseListener mListener;

    public WishTypeAdapter(List<WishType> wishTypes, OnWishTypeChooseListener listener) {
        // A null list gives an adapter with no rows.
        if (wishTypes != null) {
            mItems.addAll(wishTypes);
        }
        mListener = listener;
    }

    @Override
    public WishTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView row = new TextView(context);
        // 16dp converted to pixels, used for the horizontal padding and for the gap between icon
        // and text.
        int padding = UIUtils.convertDpToPixels(context, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UIUtils.convertDpToPixels(context, 56)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, 0, padding, 0);
        row.setCompoundDrawablePadding(padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TypedValue background = new TypedValue();
        // resolveRefs is true, so resourceId names the drawable itself; if the theme lacks the
        // attribute, the row gets no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }
        return new WishTypeHolder(row);
    }

    @Override
    public void onBindViewHolder(WishTypeHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected class WishTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mTextView;
        private WishType mWishType;

        public WishTypeHolder(TextView itemView) {
            super(itemView);
            mTextView = itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(WishType wishType) {
            mWishType = wishType;
            Context context = itemView.getContext();
            // The type's id selects its icon and color resources.
            WishTypeResourceData resourceData = WishType.getResourceWishType(wishType.getId());
            // mutate gives this row its own drawable state, so the color filter does not change
            // the shared drawable used elsewhere with the same resource.
            Drawable icon = ContextCompat.getDrawable(context, resourceData.getIconResId()).mutate();
            // SRC_IN keeps the icon's shape and fills it with the type's color.
            icon.setColorFilter(ContextCompat.getColor(context, resourceData.getColorResId()), PorterDuff.Mode.SRC_IN);
            // Intrinsic bounds size the icon from the drawable itself, and only the left slot is
            // set.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            mTextView.setText(wishType.getWishTypeCreateOptionLocalized());
        }

        @Override
        public void onClick(View v) {
            // mWishType is null only before the first bind.
            if (mListener != null && mWishType != null) {
                mListener.onWishTypeChosen(mWishType);
            }
        }
    }

    public interface OnWishTypeChooseListener {
        void onWishTypeChosen(WishType item);
    }
}
