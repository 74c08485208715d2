/*
 * Base for help pages that download an HTML document in the current language and show its entries
 * as an expandable list. onViewCreated shows the loading state, installs an adapter over mItemList
 * and starts the ParseURL task. The task's background step turns each item element into a
 * ParseUrlItem in mItemList. onPostExecute then installs a fresh adapter, scrolls to the entry
 * marked to expand, and shows either content or an error. An item id passed in the arguments picks
 * the entry to expand, and its presence also makes onDestroy post a close event. Taps on links
 * inside entries arrive through the OnClickUserHelpLinkListener methods, which open a dialog, an
 * external page or a purchase screen.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.settings.UserHelpChildViewHolder;
import gs.kama.myfriends.app.adapter.settings.UserHelpExpandableAdapter;
import gs.kama.myfriends.app.event.settings.SettingsEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.dialog.auth.TosWebDialogFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.PremiumAccountFragment;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.FileLinks;
import gs.kama.myfriends.app.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

abstract class AbstractSettingsUserHelpFragment extends PageFragment
        implements UserHelpChildViewHolder.OnClickUserHelpLinkListener {

    /**
     * The same tag names, itemTitle and itemBody, are written as literals in parseDataFromElement.
     */
    private static final String TAG_ITEM = "item";

    private static final String TAG_ITEM_TITLE = "itemTitle";

    private static final String TAG_ITEM_BODY = "itemBody";

    /**
     * Argument key; its value is compared case-insensitively with each item element's id.
     */
    static final String EXTRA_ITEM_ID_EXPAND = "extra_item_id_expand";

    private ContentVisibleController mVisibleController;

    private RecyclerView mRecyclerView;

    /**
     * Kept so that onDestroyView can cancel a parse that is still running.
     */
    private AsyncTask mParseURLAsyncTask;

    private UserHelpExpandableAdapter mAdapter;

    private LayoutInflater mInflater;

    /**
     * Shared by the adapters, the background parse and the scroll runnable; the background step
     * clears it and fills it again.
     */
    private List<ParentListItem> mItemList = new ArrayList<>();

    /**
     * Null or empty means no entry is expanded and no close event is posted.
     */
    private String mItem2Expand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey(EXTRA_ITEM_ID_EXPAND)) {
            mItem2Expand = bundle.getString(EXTRA_ITEM_ID_EXPAND);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_user_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVisibleController = new ContentVisibleController(view, null);
        if (mVisibleController.getRetryButton() != null) {
            mVisibleController.getRetryButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runParseURL();
                }
            });
        }
        // The loading state shows until the first parse finishes. The adapter is created here so
        // that onActivityCreated has one on which to restore its state.
        mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        mInflater = LayoutInflater.from(getActivity());
        mAdapter = new UserHelpExpandableAdapter(mInflater, mItemList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        runParseURL();
    }

    private void runParseURL() {
        // Each call, from here or from retry, starts a new task and overwrites the stored
        // reference.
        mParseURLAsyncTask = new ParseURL().execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so mAdapter is already set when its saved
        // expansion state is restored.
        mAdapter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.onSaveInstanceState(outState);
    }

    private class ParseURL extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only an IOException is caught; it returns false, which leads to the ERROR state.
            try {
                Document doc = getJsoupConnectionURL().get();
                Elements elements = doc.getElementsByTag(TAG_ITEM);
                // Cleared before refilling, so a retry never duplicates entries.
                mItemList.clear();
                for (Element element : elements) {
                    UserHelpExpandableAdapter.ParseUrlItem item = parseDataFromElement(element);
                    // Items without a title come back as null and are skipped.
                    if (item != null) {
                        mItemList.add(item);
                    }
                }
            } catch (IOException e) {
                // network problems
                L.e("Error get data user help link", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success needs a true result and a live view; onDestroyView sets mRecyclerView to
            // null, which routes a late result to the error branch.
            boolean isSuccessLoading = result && mInflater != null && mRecyclerView != null;
            if (isSuccessLoading) {
                // A new adapter is built over the filled list instead of updating the old one.
                mAdapter = new UserHelpExpandableAdapter(mInflater, mItemList, AbstractSettingsUserHelpFragment.this);
                mRecyclerView.setAdapter(mAdapter);
                // Posted so that the scroll runs after layout. It goes to the first entry marked
                // initially expanded: with entries 0 to 4 and only entry 2 matching the id, entry
                // 2 is placed at the top.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mItemList.size(); i++) {
                            ParentListItem item = mItemList.get(i);
                            if (item != null && item.isInitiallyExpanded()) {
                                scrollToPosition(i);
                                break;
                            }
                        }
                    }
                });
                mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
            } else {
                mVisibleController.setVisibleState(ContentVisibleState.ERROR);
            }
        }
    }

    /**
     * Builds BASE_URL plus /file/<language>/<suffix>.html, with each segment encoded by
     * appendPath; for language "en" and suffix "faq" the path ends in /file/en/faq.html.
     * Jsoup.connect only prepares the request, and the get() call in the background step performs
     * it.
     */
    private Connection getJsoupConnectionURL() {
        Uri uri = Uri.parse(Config.Api.BASE_URL);
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath("file");
        builder.appendPath(Localization.getLanguage());
        builder.appendPath(getSuffixURL() + ".html");
        Connection connection = Jsoup.connect(builder.build().toString());
        return connection;
    }

    protected abstract String getSuffixURL();

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_settings_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_settings_primary;
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.BACK;
    }

    @Override
    public void onDestroyView() {
        if (mParseURLAsyncTask != null) {
            // cancel(false) does not interrupt a running doInBackground, but AsyncTask then skips
            // onPostExecute for the cancelled task.
            mParseURLAsyncTask.cancel(false);
        }
        super.onDestroyView();

        if (mRecyclerView != null) {
            // Detaching the adapter and dropping the reference releases the views; the null
            // reference also makes a late onPostExecute fail its check.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
    }

    @Override
    public void onClickTOS() {
        // The terms dialog opens only when checkNetworkAvailableDialog returns true.
        if (checkNetworkAvailableDialog()) {
            DialogFragment dialog = TosWebDialogFragment.newInstance(FileLinks.getFileUrl(FileLinks.WebFile.TERMS_OF_USE));
            dialog.show(getChildFragmentManager(), TosWebDialogFragment.TAG);
        }
    }

    @Override
    public void onClickAppIOSPhone() {
        String linkApp = "https://itunes.apple.com/app/example-app/id000000000";
        AndroidUtils.openUrlInExternalBrowser(getActivity(), linkApp);
    }

    @Override
    public void onClickAppAndroidPhone() {
        String linkApp = "https://play.google.com/store/apps/details?id=com.example.android";
        AndroidUtils.openUrlInExternalBrowser(getActivity(), linkApp);
    }

    @Override
    public void onClickBuyPremium() {
        // Purchase screens are pushed as child pages through the navigation manager.
        getNavigationManager().addChild(PremiumAccountFragment.newInstance());
    }

    @Override
    public void onClickBalanceRecharge() {
        getNavigationManager().addChild(GoldPackListFragment.newInstance());
    }

    /**
     * Joins the outer HTML of every child element. If the last child begins with "<p>", its first
     * 3 and last 4 characters are cut off: "<p>Hi</p>" (9 characters) becomes substring(3, 5),
     * which is "Hi". An element with no children yields an empty string.
     */
    private String getChildText(Element child) {
        StringBuilder value = new StringBuilder();
        Elements elements = child.children();
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String elementText = element.toString();
            boolean needRemoveTag = i == elements.size() - 1 && elementText.startsWith("<p>");
            if (needRemoveTag) {
                value.append(elementText.substring(3, elementText.length() - 4));
            } else {
                value.append(elementText);
            }
        }
        return value.toString();
    }

    /**
     * Returns null when the element has no itemTitle, and otherwise returns an item headed by the
     * first title's text. The item is marked initially expanded when its id matches mItem2Expand,
     * and it has exactly one child entry built from the first itemBody.
     */
    private UserHelpExpandableAdapter.ParseUrlItem parseDataFromElement(Element element) {
        UserHelpExpandableAdapter.ParseUrlItem value = null;
        Elements title = element.getElementsByTag("itemTitle");
        if (!title.isEmpty()) {
            value = new UserHelpExpandableAdapter.ParseUrlItem(title.first().text());
            if (!TextUtils.isEmpty(mItem2Expand) && mItem2Expand.equalsIgnoreCase(element.id())) {
                value.setInitiallyExpanded(true);
            }

            List<String> childItemList = new ArrayList<>();
            Elements body = element.getElementsByTag("itemBody");

            childItemList.add(getChildText(body.first()));

            value.setChildItemList(childItemList);
        }
        return value;
    }

    @Override
    public void onDestroy() {
        // The close event is posted only when the page was opened with an item to expand.
        if (!TextUtils.isEmpty(mItem2Expand)) {
            getEventBus().post(new SettingsEvent.SettingsCloseEvent());
        }
        super.onDestroy();
    }

    private void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        // Scrolling happens only with a LinearLayoutManager; offset 0 puts the item at the top
        // edge.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        }
    }
}
