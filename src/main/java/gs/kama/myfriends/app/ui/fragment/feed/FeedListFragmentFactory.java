package gs.kama.myfriends.app.ui.fragment.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.api.model.feed.Action;

/**
 * Builds FeedListFragment instances whose arguments always carry the feed type.
 */
public class FeedListFragmentFactory {

	private FeedListFragmentFactory() {
		// Prevents instantiation
	}

	/** Creates {@link FeedListFragment} for the own feed of the given user */
	public static FeedListFragment getOwnFeedFragment(String userId) {
		final Bundle bundle = new Bundle();
		// This key string must match what FeedListFragment reads. It is not shared as a constant
		// here.
		bundle.putString("EXTRA_KEY_USER_ID", userId);
		return FeedListFragmentFactory.newInstance(Action.FeedType.OWN, bundle);
	}

	/** Creates {@link Fragment} for the self feed */
	public static Fragment getSelfFeedFragment() {
		return FeedListFragmentFactory.newInstance(Action.FeedType.SELF, null);
	}

	/** Creates {@link FeedListFragment} for the recommended feed */
	public static FeedListFragment getRecommendedFeedFragment() {
		return FeedListFragmentFactory.newInstance(Action.FeedType.RECOMMENDED, null);
	}

	/** Creates {@link FeedListFragment} for Feed by hash tag */
	public static FeedListFragment getHashTagFeedFragment(String hashTag) {
		final Bundle bundle = new Bundle();
		bundle.putString("EXTRA_KEY_HASH_TAG", hashTag);
		return FeedListFragmentFactory.newInstance(Action.FeedType.HASH_TAG, bundle);
	}

	/**
	 * Creates {@link FeedListFragment} of the given feed type
	 *
	 * @param bundle bundle can be null
	 */
	private static FeedListFragment newInstance(Action.FeedType feedType, Bundle bundle) {
		// A null bundle is replaced, so the feed type is always stored. A passed bundle is
		// modified in place.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putSerializable("EXTRA_KEY_FEED_TYPE", feedType);
		FeedListFragment feedListFragment = new FeedListFragment();
		feedListFragment.setArguments(bundle);
		return feedListFragment;
	}

}
