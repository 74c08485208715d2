/*
 * Welcome slide show made of two stacked ViewPagers that read the same map of images to phrases:
 * one shows background images, the other shows phrases with a circle page indicator. Touches on
 * the phrase pager are also fed to the image pager, and each page selected in the phrase pager is
 * scrolled to in the image pager, which keeps the two in step.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.SlideShowBgPageAdapter;
import gs.kama.myfriends.app.adapter.SlideShowPageAdapter;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.pager.CirclePageIndicator;

public class SlideShowFragment extends Fragment {

	/**
	 * Maps each slide's drawable resource id to its localized phrase, and both adapters read this
	 * same map so their pages line up.
	 */
	private final SparseArrayCompat<String> mItems = new SparseArrayCompat<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map is filled in onCreate, which runs once per fragment instance; putting an
		// existing key again replaces its phrase instead of adding a page.
		mItems.put(R.drawable.slide01, Localization.getString("$welcome.startPageScreen1"));
		mItems.put(R.drawable.slide02, Localization.getString("$welcome.startPageScreen2"));
		mItems.put(R.drawable.slide03, Localization.getString("$welcome.startPageScreen3"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_slide_show, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final SlideShowBgPageAdapter slideShowBgPageAdapter = new SlideShowBgPageAdapter(getActivity(), mItems);
		final ViewPager viewPagerImages = (ViewPager) view.findViewById(R.id.sliding_pager_bg);
		viewPagerImages.setAdapter(slideShowBgPageAdapter);
		// The offscreen limit equals the page count, so every page stays created and none is
		// rebuilt while swiping.
		viewPagerImages.setOffscreenPageLimit(slideShowBgPageAdapter.getCount());
		// The image adapter also acts as the page transformer, and true draws the pages in reverse
		// order.
		viewPagerImages.setPageTransformer(true, slideShowBgPageAdapter);

		final SlideShowPageAdapter slideShowPageAdapter = new SlideShowPageAdapter(getActivity(), mItems);
		final ViewPager viewPagerPhrases = (ViewPager) view.findViewById(R.id.sliding_pager);
		viewPagerPhrases.setAdapter(slideShowPageAdapter);
		viewPagerPhrases.setOffscreenPageLimit(slideShowPageAdapter.getCount());
		viewPagerPhrases.addOnPageChangeListener(slideShowPageAdapter);
		viewPagerPhrases.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the phrase pager still handle the same event, so both
				// pagers follow the finger.
				viewPagerImages.onTouchEvent(event);
				return false;
			}
		});
		viewPagerPhrases.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Moves the images to the selected phrase page; for example, selecting page 2
				// smooth-scrolls the image pager to page 2.
				viewPagerImages.setCurrentItem(position, true);
			}
		});

		CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
		// The indicator tracks the phrase pager, which is the pager the user touches.
		indicator.setViewPager(viewPagerPhrases);
	}
}
