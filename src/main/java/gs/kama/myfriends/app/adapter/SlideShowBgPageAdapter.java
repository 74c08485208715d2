/*
 * Supplies background image pages for a slideshow ViewPager and also acts as its page transformer.
 * Each page shows the drawable whose resource id is the key at that index in the shared
 * SparseArrayCompat. The transformer scales the image to fit the view width and skews and narrows
 * pages at or left of centre in proportion to their offset.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;

public class SlideShowBgPageAdapter extends PagerAdapter implements ViewPager.PageTransformer {

    private final LayoutInflater mLayoutInflater;
    private final SparseArrayCompat<String> mItems;

    public SlideShowBgPageAdapter(Context context, SparseArrayCompat<String> items) {
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.pager_item_slide_show_bg, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Keys of mItems are used as drawable resource ids; the values are not read here.
        image.setImageResource(mItems.keyAt(position));
        image.setTag(position);

        container.addView(view);
        // Applies the transform once at creation with the page index as position, so page 0 gets a
        // zero skew and later pages only the plain scale.
        transformPage(view, position);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void transformPage(View page, float position) {
        ImageView image = (ImageView) page.findViewById(R.id.image);
        if (image != null) {
            float viewWidth = image.getWidth();
            float bitmapWidth = viewWidth;
            if (image.getDrawable() != null) {
                bitmapWidth = image.getDrawable().getIntrinsicWidth();
            }
            // Ratio that fits the drawable's intrinsic width to the view width; with no drawable
            // and a laid-out view it is 1.
            final float maxScale = viewWidth / bitmapWidth;

            Matrix m = image.getImageMatrix();
            m.reset();

            if (position > 0) {
                m.postScale(maxScale, maxScale);
            } else {
                // Skew and horizontal shrink both grow by 0.15 per page of offset; e.g. position
                // -0.5 gives 0.075, so the x scale becomes maxScale - 0.075.
                final float degreeY = Math.abs(0.15f * position);
                m.postSkew(0, degreeY);
                m.postScale(maxScale - degreeY, maxScale);
            }

            image.setImageMatrix(m);
            image.invalidate();
        }
    }
}
