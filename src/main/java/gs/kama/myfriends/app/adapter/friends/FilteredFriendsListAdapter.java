package gs.kama.myfriends.app.adapter.friends;

import gs.kama.myfriends.app.ui.fragment.friends.AbstractFriendsListFragment;

/**
 * Friends list over the rows stored by a server-side search (filtered = 1), hiding deleted or
 * deleting users. It lives beside the full list and is shown while a search query is set.
 */
public class FilteredFriendsListAdapter extends FriendsListAdapter {

    public FilteredFriendsListAdapter(AbstractFriendsListFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean isFiltered() {
        return true;
    }
}
