/*
 * Feeds help topics into an expandable RecyclerView. Each parent is a ParseUrlItem whose title is
 * bound to a UserHelpParentViewHolder, and each child is an HTML string bound by
 * UserHelpChildViewHolder. The link listener given to the constructor is passed to every child
 * bind, so a link tap in any answer reaches the same callbacks.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import gs.kama.myfriends.app.R;

import java.util.List;

public class UserHelpExpandableAdapter extends ExpandableRecyclerAdapter<UserHelpParentViewHolder, UserHelpChildViewHolder> {

    private LayoutInflater mInflater;
    private UserHelpChildViewHolder.OnClickUserHelpLinkListener mClickUserHelpLinkListener;

    /**
     * The inflater creates every holder's view. The listener may be null, in which case link taps
     * do nothing.
     */
    public UserHelpExpandableAdapter(LayoutInflater inflater, List<ParentListItem> itemList, UserHelpChildViewHolder.OnClickUserHelpLinkListener listener) {
        super(itemList);
        mInflater = inflater;
        mClickUserHelpLinkListener = listener;
    }

    @Override
    public UserHelpParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View recipeView = mInflater.inflate(R.layout.list_item_url_parent, viewGroup, false);
        return new UserHelpParentViewHolder(recipeView);
    }

    @Override
    public UserHelpChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View ingredientView = mInflater.inflate(R.layout.list_item_url_child, viewGroup, false);
        return new UserHelpChildViewHolder(ingredientView);
    }

    @Override
    public void onBindParentViewHolder(UserHelpParentViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Parents must be ParseUrlItem instances; any other ParentListItem type fails this cast.
        ParseUrlItem crimeWrapper = (ParseUrlItem) parentListItem;
        parentViewHolder.mTitleTextView.setText(crimeWrapper.getTitle());
    }

    @Override
    public void onBindChildViewHolder(UserHelpChildViewHolder childViewHolder, int position, Object childListItem) {
        // Child items must be Strings, because bind casts them.
        childViewHolder.bind(childListItem, mClickUserHelpLinkListener);
    }

    /**
     * Holds one help topic: a title plus the HTML strings shown under it. The child list stays
     * null until setChildItemList is called. The topic starts collapsed unless
     * setInitiallyExpanded(true) is called before the adapter reads it.
     */
    public static class ParseUrlItem implements ParentListItem {
        private String mTitle;
        private List<String> mChildItemList;
        private boolean mInitiallyExpanded;

        public ParseUrlItem(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        @Override
        public List<String> getChildItemList() {
            return mChildItemList;
        }

        public void setChildItemList(List<String> childItemList) {
            mChildItemList = childItemList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return mInitiallyExpanded;
        }

        public void setInitiallyExpanded(boolean initiallyExpanded) {
            mInitiallyExpanded = initiallyExpanded;
        }
    }
}
