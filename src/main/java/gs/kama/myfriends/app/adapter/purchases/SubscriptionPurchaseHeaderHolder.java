/*
 * Header row of the subscription list that shows the premium ad pages in a ViewPager with a circle
 * indicator. The constructor configures the pager once. bind attaches the adapter, links the
 * indicator and runs the page listener for page 0. On mobile, neighbouring pages overlap with a
 * zoom-out transformer. Elsewhere, selecting a page copies that ad's large icon and colour into a
 * separate image view and into the indicator fill.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.pager.CirclePageIndicator;
import gs.kama.myfriends.app.ui.view.pager.ZoomOutPageTransformer;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class SubscriptionPurchaseHeaderHolder extends RecyclerView.ViewHolder {

    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private ImageView mPageIcon;
    private PremiumAdPageAdapter mAdvertisingAdapter;

    public SubscriptionPurchaseHeaderHolder(Context context, View itemView) {
        super(itemView);
        mViewPager = (ViewPager) itemView.findViewById(R.id.view_pager);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        mIndicator = (CirclePageIndicator) itemView.findViewById(R.id.page_indicator);
        mPageIcon = (ImageView)itemView.findViewById(R.id.page_icon);
        mAdvertisingAdapter = new PremiumAdPageAdapter(context);
        // The limit equals the page count, so every ad page stays alive off screen.
        mViewPager.setOffscreenPageLimit(mAdvertisingAdapter.getCount());
        if(AndroidUtils.isMobile()) {
            // A negative margin of 45 dp, converted to pixels, lets neighbouring pages overlap the
            // current one.
            mViewPager.setPageMargin(-UIUtils.convertDpToPixels(itemView.getContext(), 45));
            mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        }
    }

    public void bind() {
        mViewPager.setAdapter(mAdvertisingAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mPageChangeListener);
        // Selection callbacks fire only on a change, so page 0 is applied by hand to show its icon
        // and colour right after binding.
        mPageChangeListener.onPageSelected(0);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bind registers it.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Only non-mobile layouts that contain a page_icon view react here; on mobile a
            // selection changes nothing in this listener.
            if(!AndroidUtils.isMobile() && mPageIcon != null) {
                PremiumAd ad = mAdvertisingAdapter.getItem(position);
                mPageIcon.setImageResource(ad.getLargeDrawableId());
                mPageIcon.setBackgroundColor(ad.getColor());
                mIndicator.setFillColor(ad.getColor());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };
}
