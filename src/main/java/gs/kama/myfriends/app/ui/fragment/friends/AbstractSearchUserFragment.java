/*
 * Gives a page fragment a collapsible search item in the toolbar and passes each change of its
 * text to the subclass through queryTextChange. Expanding the item turns off the navigation
 * drawer, hides the tabs and clears the toolbar inset; collapsing undoes that and hides the
 * keyboard. Because the menu is rebuilt along with the view, onDestroyView saves the expanded
 * state and the query text, and they are put back when the menu is next created. The text listener
 * is detached during that restore, so the restored text is not passed on as a new query.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.menu.CardedSearchView;
import gs.kama.myfriends.app.util.KeyboardUtils;

public abstract class AbstractSearchUserFragment extends PageFragment{

    private MenuItem mSearchMenu;
    private SearchExpandListener mSearchExpandListener;
    /**
     * Set by saveSearchMenu when the view is destroyed and used up once by restoreSearchMenu.
     */
    private CharSequence mRestoreMenuText;
    private boolean mRestoreMenuExpanded;

    private final SearchView.OnQueryTextListener mOnSearchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            //Do nothing
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every change is passed on, including the empty string when the field is cleared.
            queryTextChange(newText);
            return false;
        }
    };

    protected abstract void queryTextChange(String newText);

    protected void menuItemActionExpand(){
        //Override if needed
    }

    protected void menuItemActionCollapse(){
        // An override that skips super leaves the keyboard showing after collapse.
        hideKeyboard();
    }

    private void hideKeyboard() {
        View view = MenuItemCompat.getActionView(mSearchMenu);
        KeyboardUtils.hide(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The menu is requested only once the activity exists, so onCreateOptionsMenu runs after
        // this.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A search left expanded from the old menu is collapsed first, so the drawer, tabs and
        // inset are restored before the new menu is inflated.
        resetSearchMenu();
        super.onCreateOptionsMenu(menu, inflater);
        createSearchMenu(menu, inflater);
    }

    private void resetSearchMenu() {
        //если кнопка поиска осталась развернутой, сбросить ее.
        if (mSearchMenu != null && mSearchExpandListener != null && mSearchExpandListener.isExpanded()) {
            mSearchExpandListener.onMenuItemActionCollapse(mSearchMenu);
        }
    }

    private void createSearchMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_friends_search, menu);
        mSearchMenu = menu.findItem(R.id.menu_item_search);
        if (mSearchMenu != null) {
            mSearchMenu.setTitle(Localization.getString(mSearchMenu.getTitle()));

            mSearchExpandListener = new SearchExpandListener();
            MenuItemCompat.setOnActionExpandListener(mSearchMenu, mSearchExpandListener);
            // The cast needs the menu layout to supply a CardedSearchView as the action view.
            CardedSearchView searchView = (CardedSearchView) MenuItemCompat.getActionView(mSearchMenu);
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(mOnSearchListener);
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CardedSearchView calls this from its back button, which closes the search.
                    mSearchMenu.collapseActionView();
                }
            });
            // No extract UI keeps the keyboard from taking the full screen in landscape, and the
            // action key shows as search.
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
            searchView.setQueryHint(getLocalizedText("$common.searchByName"));
        }

        // Puts back any state saved in onDestroyView now that the item exists.
        restoreSearchMenu();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideKeyboard();
        }
    }

    private class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {

        private boolean mExpanded;

        public boolean isExpanded(){
            return mExpanded;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            boolean result = false;
            // While the fragment is detached, it returns false so the item does not expand.
            if (isAdded()) {
                getNavigationManager().setDrawerEnabled(false);
                mExpanded = true;

                if (getTabs() != null){
                    getTabs().setVisibility(View.GONE);
                }

                AbstractSearchUserFragment.this.menuItemActionExpand();
                //убрать inset для тулбара
                getToolbar().setContentInsetsAbsolute(0, 0);
                // Runs on the next loop pass, so the toolbar has laid out the expanded view before
                // updateCollapseButton runs.
                getToolbar().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateCollapseButton();
                            }
                        });
                result = true;
            }
            return result;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            boolean result = false;
            if (isAdded()) {
                getNavigationManager().setDrawerEnabled(true);
                mExpanded = false;

                if (getTabs() != null) {
                    getTabs().setVisibility(View.VISIBLE);
                }
                getToolbar().setContentInsetsAbsolute(getResources().getDimensionPixelSize(R.dimen.toolbar_content_inset), 0);
                AbstractSearchUserFragment.this.menuItemActionCollapse();
                result = true;
            }
            return result;
        }
    }

    private void saveSearchMenu(){
        mRestoreMenuExpanded = false;
        mRestoreMenuText = null;

        if(mSearchMenu != null) {
            mRestoreMenuExpanded = MenuItemCompat.isActionViewExpanded(mSearchMenu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);
            if(searchView != null) {
                mRestoreMenuText = searchView.getQuery();
            }
        }
    }

    private void restoreSearchMenu(){
        if(mRestoreMenuExpanded) {
            // The listener is detached while the item expands and the text is set, so restoring
            // does not call queryTextChange. Passing false to setQuery does not submit.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);
            searchView.setOnQueryTextListener(null);
            MenuItemCompat.expandActionView(mSearchMenu);
            searchView.setQuery(mRestoreMenuText, false);
            searchView.setOnQueryTextListener(mOnSearchListener);
        }
        // Cleared after use so a later menu rebuild does not restore again.
        mRestoreMenuExpanded = false;
        mRestoreMenuText = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the expand side effects again (drawer, tabs, inset) if the item is still
        // expanded when the fragment resumes.
        if (mSearchMenu != null && mSearchExpandListener != null && MenuItemCompat.isActionViewExpanded(mSearchMenu)) {
            mSearchExpandListener.onMenuItemActionExpand(mSearchMenu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveSearchMenu();
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_friends_primary_dark;
    }

}
