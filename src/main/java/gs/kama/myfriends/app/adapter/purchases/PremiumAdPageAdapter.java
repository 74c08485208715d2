/*
 * Supplies a ViewPager through PagerAdapter with a fixed list of six premium advantage pages,
 * built in the constructor. instantiateItem inflates each page, binds it and adds it to the
 * container. The page view itself is returned as the page key, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view. getItem lets callers read the
 * PremiumAd behind a position.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for premium ads
 * <p/>
 */
public class PremiumAdPageAdapter extends PagerAdapter {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<PremiumAd> mItems;

    public PremiumAdPageAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mItems = new ArrayList<>();
        // Colors are resolved from resources once here, so each PremiumAd carries a ready color
        // int; the list order is the page order.
        mItems.add(new PremiumAd(R.drawable.ic_anonymous,
                R.drawable.purchases_ic_anonymous, "invisibleMode", mContext.getResources().getColor(R.color.purchase_anonymous)));
        mItems.add(new PremiumAd(R.drawable.ic_pattern,
                R.drawable.purchases_ic_form, "profileAllocation", mContext.getResources().getColor(R.color.purchase_pattern)));
        mItems.add(new PremiumAd(R.drawable.ic_status_control,
                R.drawable.purchases_ic_status, "onlineStatusManagement", mContext.getResources().getColor(R.color.purchase_status)));
        mItems.add(new PremiumAd(R.drawable.ic_search,
                R.drawable.purchases_ic_advance_search, "advancedSearch", mContext.getResources().getColor(R.color.purchase_search)));
        mItems.add(new PremiumAd(R.drawable.ic_contacts,
                R.drawable.purchases_ic_friends, "advancedContactsLimit", mContext.getResources().getColor(R.color.purchase_contacts)));
        mItems.add(new PremiumAd(R.drawable.ic_gift_color,
                R.drawable.purchases_ic_gift, "premiumGiftsAccess", mContext.getResources().getColor(R.color.purchase_gift)));
    }

    public PremiumAd getItem(int position) {
        // The position must be within 0 to getCount() - 1.
        return mItems.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.pager_item_premium_ad, container, false);
        bind(view, position);
        container.addView(view);
        container.requestLayout();
        return view;
    }

    private void bind(View view, int position) {
        PremiumAd item = mItems.get(position);
        // Icon view may be absent in the layout
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (icon != null) {
            // Only the small drawable is used on a page.
            icon.setImageDrawable(mContext.getResources().getDrawable(item.getDrawableId()));
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        // The title and description are localized each time a page is bound, and the title also
        // takes the ad's color.
        title.setText(item.getTitle());
        title.setTextColor(item.getColor());
        TextView description = (TextView) view.findViewById(R.id.description);
        description.setText(item.getDescription());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
