/*
 * Shows one feed of posts in a RecyclerView, picking its FeedRequest from the feed type in the
 * fragment arguments, and drives paging, pull-to-refresh and the empty or error state around it.
 * Pages come from performFeedRequest: a refresh clears the "from" cursor, and loadMore sets it to
 * the adapter's last item id. onRequestSuccess and onRequestFailure then update the adapter flags
 * and the paging state. Clicks from the adapter for likes, comment deletion and complaints run
 * requests that update the UI at once and roll it back on failure. Bus events reload the feed,
 * remove deleted posts or show a "new posts" banner. For the recommended feed, a scroll listener
 * times how long each post stays in view and sends that time to Grafana.
 */
package gs.kama.myfriends.app.ui.fragment.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.ComplaintsAdapter;
import gs.kama.myfriends.app.adapter.feed.ActionAdapter;
import gs.kama.myfriends.app.adapter.feed.ActionNewPostListener;
import gs.kama.myfriends.app.adapter.feed.ContestMoreClickListener;
import gs.kama.myfriends.app.adapter.feed.OnActionListener;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.comet.message.ActionAddMessage;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.action.CommentsDeleteRequest;
import gs.kama.myfriends.app.api.network.request.action.FeedRequest;
import gs.kama.myfriends.app.api.network.request.action.OwnFeedRequest;
import gs.kama.myfriends.app.api.network.request.action.RecommendedFeedRequest;
import gs.kama.myfriends.app.api.network.request.action.SelfFeedRequest;
import gs.kama.myfriends.app.api.network.request.complaint.ComplaintRequest;
import gs.kama.myfriends.app.api.network.request.like.LikeRequest;
import gs.kama.myfriends.app.api.network.request.like.UnlikeRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.tags.TagsFeedRequest;
import gs.kama.myfriends.app.api.network.service.LikeApiService;
import gs.kama.myfriends.app.api.network.service.SortOrder;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.activity.post.ImagePickActivity;
import gs.kama.myfriends.app.ui.dialog.SocialShareDialog;
import gs.kama.myfriends.app.ui.dialog.feed.CommentsBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileAboutFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.FabOnScrollListener;
import gs.kama.myfriends.app.ui.listener.HidingScrollListener;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.recycler.NpaStaggeredGridLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.HashMap;
import java.util.List;

public class FeedListFragment extends BaseFragment implements ISharePostSocialNetwork, RequestListener<ActionWrapper.List>,
        OnActionListener,  SwipeRefreshLayout.OnRefreshListener, ActionEventListener.DeferredActionSendSuccess,
        ActionEventListener.ActionDeleted, ProfileEventListener.AvatarUpdated, ActionNewPostListener, ContentVisibleController.IErrorView
        , CometEventListener.ActionAdd, ContestMoreClickListener
{

    /**
     * Share of an image's measured height that must be visible for isImageOffSight to treat the
     * post as in view; with a 400 px image, at least 300 px must show.
     */
    private static final float POST_VISIBLE_MIN_PART = 0.75f;

    /**
     * A post must stay in view longer than this for sendPostWatchedStatistics to report it; 500 ms
     * or less is dropped.
     */
    private static final long POST_WATCHED_MIN_TIME_MS = 500;

    /**
     * Added to the toolbar-plus-tabs offset to set where the refresh spinner stops in
     * updateToolbar.
     */
    private static final int DEFAULT_CIRCLE_TARGET = 64;


    public static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";
    public static final String EXTRA_KEY_FEED_TYPE = "EXTRA_KEY_FEED_TYPE";
    public static final String EXTRA_KEY_HASH_TAG = "EXTRA_KEY_HASH_TAG";


    public static final String TAG = FeedListFragment.class.getSimpleName();

    private String mUserId;
    private String mHashTag;
    private Action.FeedType mFeedType;

    private FeedRequest mFeedRequest;
    private ActionAdapter mActionAdapter;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NpaStaggeredGridLayoutManager mLayoutManager;

    private ContentVisibleController mVisibleController;

    private boolean mHasMoreItems;

    private HidingScrollListener mHidingScrollListener;

    private View mLoadNewPosts;
    private View mNewPostButton;

    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener(this);

    private FabOnScrollListener mFabOnScrollListener;

    /**
     * Maps an action id to the SystemClock.elapsedRealtime() value at which it came into view on
     * the recommended feed; entries are removed once reported and the whole map is cleared on
     * refresh.
     */
    private HashMap<Long, Long> postWatchedTime;

    /**
     * Reads the user id, feed type and hashtag from the arguments, so getArguments() must be set
     * and must hold a feed type. RECOMMENDED, HASH_TAG and OWN get their own request classes;
     * every other type, SELF included, falls to SelfFeedRequest. The adapter uses BUTTONS mode
     * only for the current user's own feed, and contest items are enabled only when the parent is
     * a FeedFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        mUserId = bundle.getString(EXTRA_KEY_USER_ID);
        mFeedType = (Action.FeedType) bundle.getSerializable(EXTRA_KEY_FEED_TYPE);
        mHashTag = bundle.getString(EXTRA_KEY_HASH_TAG);
        switch(mFeedType)
        {
            case RECOMMENDED:
                mFeedRequest = new RecommendedFeedRequest();
                break;
            case HASH_TAG:
                mFeedRequest = new TagsFeedRequest(mHashTag);
                break;

            case OWN:
                mFeedRequest = new OwnFeedRequest(mUserId);
                break;

            default:
                mFeedRequest = new SelfFeedRequest();
                break;
        }
        ActionAdapter.ShowMode showMode = ActionAdapter.ShowMode.DEFAULT;
        // Both conditions are needed: an OWN feed of another user's profile keeps DEFAULT mode.
        boolean ownPostVisible = (mFeedType == Action.FeedType.OWN && AccountUtils.isCurrentUserId(mUserId));
        if (ownPostVisible)
        {
            showMode = ActionAdapter.ShowMode.BUTTONS;
        }
        mActionAdapter = new ActionAdapter(this, showMode);
        mActionAdapter.setContestEnabled(getParentFragment() instanceof FeedFragment);
        mActionAdapter.setContestMoreClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mActionAdapter.setContext(getActivity());
        mActionAdapter.start(this);
    }

    /**
     * When the fragment becomes visible again with items already loaded, a change notification on
     * the feed URI makes content observers of that URI reload, instead of sending a new network
     * request.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden && mActionAdapter != null && !mActionAdapter.isEmpty())
        {
            DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
        }
    }

    /**
     * Pending messages on the adapter's analytics handler are dropped before the adapter is
     * stopped, so none of them run after the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        mActionAdapter.getGoogleAnalyticsHandler().removeCallbacksAndMessages(null);
        mActionAdapter.stop(this);

        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_feed_list, container, false);
    }

    /**
     * Builds the list, its scroll listeners, the floating new-post button and the "load new posts"
     * banner, then registers on the event bus. It requests the first page only when the adapter
     * holds no items; otherwise it only refreshes the empty or content state. Nearly every later
     * method reads views set here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mVisibleController = new ContentVisibleController(
                getPageFragment().getView(),
                view,
                this);

        mLayoutManager = new NpaStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mSwipeRefreshLayout = view.findViewById(R.id.content);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays off for good under a profile "about" parent; elsewhere onMoved
        // turns it on and off again as the list scrolls.
        mSwipeRefreshLayout.setEnabled(checkPermissionSwipeRefresh());

        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.activity_main_primary));

        // A saved grid preference decides how many columns the staggered grid gets.
        boolean gridEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("KEY_GRID_ENABLED", false);

        int spanCount = UIUtils.getGridSpansCount(getActivity(),gridEnabled);
        // mLayoutManager was created just above, so setSpanCount applies the span count here. Its
        // plain image size is then replaced by the margin-adjusted value set two lines below.
        setSpanCount(spanCount);
        mActionAdapter.setContext(getActivity());
        mActionAdapter.setArguments(getViewPager(), getSpiceHelper(), this, this);
        // Image width is the screen width per column minus side margins for every column. For
        // example, 1080 px over 2 spans with an 8 px margin gives 540 - 2*2*8 = 508 px.
        mActionAdapter.setImageSize((UIUtils.getScreenSize(getContext()).x / spanCount)
                - (spanCount * 2 * getResources().getDimensionPixelSize(R.dimen.cardview_margin_right)));
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mActionAdapter);
        mRecyclerView.addOnScrollListener(getScrollListenerFeedFragment());
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(TAG));

        // Created before the recommended-feed listener below is attached, because that listener
        // reads and writes this map on every scroll.
        postWatchedTime = new HashMap<>();

        // Only the recommended feed tracks watch time. findFirst/LastVisibleItemPositions return
        // one entry per span, so each column's first and last visible post is checked. A post that
        // has dropped below the visibility threshold is reported and forgotten; one still visible
        // starts its timer if it has none yet.
        if ( mActionAdapter.getFeedType() == Action.FeedType.RECOMMENDED)
        {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int[] fvp = mLayoutManager.findFirstVisibleItemPositions(null);
                    int[] lvp = mLayoutManager.findLastVisibleItemPositions(null);
                    for(int i=0;i<fvp.length;i++)
                    {
                        long id =  mActionAdapter.getItemId(fvp[i]);
                        if (isImageOffSight(mLayoutManager.findViewByPosition(fvp[i])))
                        {
                            sendPostWatchedStatistics(id);
                        } else
                        {
                            startCountPostWatchedTime(id);
                        }
                        id = mActionAdapter.getItemId(lvp[i]);
                        if(isImageOffSight(mLayoutManager.findViewByPosition(lvp[i])))
                        {
                            sendPostWatchedStatistics(id);
                        }else
                        {
                            startCountPostWatchedTime(id);
                        }
                    }
                }
            });
        }


        mNewPostButton = view.findViewById(R.id.new_photo_button);
        mNewPostButton.setOnClickListener(new ProtectedClickListener()
        {
            @Override
            public void onClickPerformed(View view)
            {
                getAnalyticsEventSender().uploadImageClick();
                trackGrafanaEvent();
                // Source info records tab 2 plus the page fragment class and the profile user id,
                // to go with the camera launch.
                SourceInfo sourceInfo = new SourceInfo(2, getPageFragment().getClass());
                sourceInfo.putData("user_id", mUserId);
                // The hosting activity must be a CameraPermissionActivity or this cast fails.
                CameraPermissionActivity activity = (CameraPermissionActivity) getActivity();
                CameraActivity.startActivity(activity, sourceInfo);
            }
        });
        // The new-post button is shown only on the current user's own profile feed. It joins the
        // page's FAB list, so FabOnScrollListener hides and shows it along with the other buttons.
        boolean fabVisible = getParentFragment() instanceof ProfileFragment && AccountUtils.isCurrentUserId(mUserId);
        mNewPostButton.setVisibility(fabVisible ? View.VISIBLE : View.GONE);

        // Without a page fragment no FabOnScrollListener is created, and updateToolbar then skips
        // the FAB update.
        if (getPageFragment() != null)
        {
            List<View> fabButtons = getPageFragment().getFabButtons();
            if (fabVisible)
            {
                fabButtons.add(mNewPostButton);
            }
            mFabOnScrollListener = new FabOnScrollListener(fabButtons);
            mRecyclerView.addOnScrollListener(mFabOnScrollListener);
        }

        // Hidden until a comet ActionAdd event reports a post from someone else; clicking it runs
        // the same path as pull-to-refresh, which hides it again.
        mLoadNewPosts = view.findViewById(R.id.load_new_posts);
        mLoadNewPosts.setVisibility(View.GONE);
        mLoadNewPosts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRefresh();
            }
        });

        initNewPostViewMargin();

        onFragmentSelected();

        // Registration happens after the views exist, because event handlers touch mLoadNewPosts,
        // the adapter and the request; onDestroyView unregisters it.
        getEventBus().register(this);

        if (mActionAdapter.isEmpty())
        {
            performFeedRequest(true);
        } else
        {
            updateListVisibility();
        }

    }

    /**
     * Records the first time an action is seen; later calls while it stays visible keep the
     * earlier start time, so the measured span covers the whole stay.
     */
    private void startCountPostWatchedTime(long id)
    {
        if (!postWatchedTime.containsKey(id))
        {
            postWatchedTime.put(id, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Reports elapsed time only when above POST_WATCHED_MIN_TIME_MS. For example, a start at 10000
     * ms and a call at 10600 ms give 600 ms, which is sent. The entry is removed either way, so
     * the post starts a fresh timer if it comes back into view.
     */
    private void sendPostWatchedStatistics(long id)
    {
        if(postWatchedTime.containsKey(id))
        {
            long watchedTime = SystemClock.elapsedRealtime() - postWatchedTime.get(id);
            if (watchedTime > POST_WATCHED_MIN_TIME_MS)
            {
                Grafana.getInstance().addPostWatchedTimeEvent(id,watchedTime);
            }
            postWatchedTime.remove(id);
        }
    }

    /**
     * A null item view or one without an image counts as off sight. Otherwise the post is off
     * sight if less than 75% of its measured height is locally visible, or if its window top lies
     * below the RecyclerView's bottom edge or more than one image height above the window top.
     */
    private boolean isImageOffSight(View v)
    {
        if (v != null)
        {
            View image = v.findViewById(R.id.image);
            if (image != null)
            {
                final int imageHeight = image.getMeasuredHeight();
                Rect imageLocalVisibleRect = new Rect();
                image.getLocalVisibleRect(imageLocalVisibleRect);
                int imageVisibleRectHeight = imageLocalVisibleRect.height();
                int[] location = new int[2];
                image.getLocationInWindow(location);
                float imageTopY = location[1]; // top of the image, relative to the window
                float recyclerBottomY = mRecyclerView.getY() + mRecyclerView.getHeight();
                return (imageVisibleRectHeight < imageHeight * POST_VISIBLE_MIN_PART) || imageTopY > recyclerBottomY || imageTopY < -imageHeight;
            }
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Resets any offset the FAB scroll listener left on the new-post button, so it shows in
        // place when the fragment resumes.
        mNewPostButton.setTranslationY(0);
    }

    /**
     * Places the banner below the toolbar, the tabs and a 16 dp gap; the margin is a pixel sum, so
     * the dp gap is converted first.
     */
    private void initNewPostViewMargin()
    {
        int toolbarHeight = UIUtils.getToolbarHeight(getActivity());
        int tabsHeight = getResources().getDimensionPixelOffset(R.dimen.tabs_height) + UIUtils.convertDpToPixels(getActivity(), 16);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLoadNewPosts.getLayoutParams();
        layoutParams.topMargin = toolbarHeight + tabsHeight;
        mLoadNewPosts.setLayoutParams(layoutParams);
    }

    private boolean isParentProfileAboutFragment()
    {
        return getParentFragment() instanceof AbstractProfileAboutFragment;
    }

    /**
     * Pull-to-refresh and the empty state are both turned off under a profile "about" parent,
     * which is checked through this helper and isParentProfileAboutFragment.
     */
    private boolean checkPermissionSwipeRefresh()
    {
        return !isParentProfileAboutFragment();
    }

    /**
     * Looks up the view with id pager in the parent fragment's view; it returns null when there is
     * no parent, no parent view or no such child.
     */
    private ViewPager getViewPager()
    {
        View view = null;

        if (isParentProfileAboutFragment())
        {
            if (getParentFragment() != null)
            {
                view = getParentFragment().getView();
            }
        }
        else
        {
            if (getParentFragment() != null)
            {
                view = getParentFragment().getView();
            }
        }
        ViewPager viewPager = null;
        if (view != null)
        {
            viewPager = view.findViewById(R.id.pager);
        }

        return viewPager;
    }

    /**
     * Builds the listener that keeps the toolbar, the banner and pull-to-refresh in step with
     * scrolling. It is stored in mHidingScrollListener so updateToolbar can reset its offset
     * later. toolbarHeight is captured once here, when the listener is created.
     */
    private RecyclerView.OnScrollListener getScrollListenerFeedFragment()
    {
        int toolbarHeight = UIUtils.getToolbarHeight(getActivity());

        final View toolbarContainer = getToolbarContainer();

        mHidingScrollListener = new HidingScrollListener(getActivity())
        {
            @Override
            public void onMoved(int scrollTranslation)
            {
                // The first child's top is compared with the list's top padding. Only when the
                // first row is not scrolled under the padding may pull-to-refresh start; an empty
                // or missing list counts as 0.
                int topRowVerticalPosition = (mRecyclerView == null || mRecyclerView.getChildCount() == 0) ? 0 : mRecyclerView.getChildAt(0).getTop();
                int i = mRecyclerView == null ? 0 : mRecyclerView.getPaddingTop();
                mSwipeRefreshLayout.setEnabled(checkPermissionSwipeRefresh() && topRowVerticalPosition >= i);
                // Each scroll movement also checks whether the end of the list is near and a new
                // page is due.
                loadMoreOnScroll();

                // The banner always follows the scroll translation. The toolbar moves only on
                // feeds without a hashtag, see shouldHideToolbar.
                mLoadNewPosts.setTranslationY(-scrollTranslation);
                if (shouldHideToolbar())
                {
                    if(toolbarContainer != null)
                    {
                        toolbarContainer.setTranslationY(-scrollTranslation);
                    }
                }

                if (getView() != null)
                {
                    // Scrolling hides the soft keyboard unless the focused view is a
                    // MaterialEditText, so typing in such a field is not interrupted.
                    View focus = getView().findFocus();
                    if (!(focus instanceof MaterialEditText))
                    {
                        KeyboardUtils.hide(focus);
                    }
                }
            }

            @Override
            public void onShow()
            {
                mLoadNewPosts.setTranslationY(0);
                if (shouldHideToolbar())
                {
                    if (toolbarContainer != null)
                    {
                        toolbarContainer.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
                    }
                }
            }

            @Override
            public void onHide()
            {
                // On hide, the banner moves up by exactly the toolbar height it sat under.
                mLoadNewPosts.setTranslationY(-toolbarHeight);
                if (shouldHideToolbar())
                {
                    if(toolbarContainer != null)
                    {
                        toolbarContainer.animate().translationY(-toolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
                    }
                }
            }
        };
        return mHidingScrollListener;
    }

    /**
     * The end is taken as the first position in span 0 plus the number of attached children. For
     * example, first 17, 3 children and 20 items give 20 >= 20, so the next page loads. It is
     * skipped while the adapter is empty, when the last page came back empty, or while a load is
     * already showing.
     */
    private void loadMoreOnScroll()
    {
        int visibleItemCount = mRecyclerView.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int lastItemInScreen = mLayoutManager.findFirstVisibleItemPositions(null)[0] + visibleItemCount;
        if (!mActionAdapter.isEmpty() && mHasMoreItems && (lastItemInScreen >= totalItemCount && !mActionAdapter.isShowLoading()))
        {
            loadMore();
        }
    }

    /**
     * Only PageFragment and AbstractProfileAboutFragment parents expose a toolbar container. With
     * any other parent this returns null, and callers skip toolbar movement and use a zero offset.
     */
    private View getToolbarContainer()
    {
        View toolbarContainer;
        if (getParentFragment() instanceof PageFragment)
        {
            PageFragment pageFragment = (PageFragment) getParentFragment();
            toolbarContainer = pageFragment.getToolbarContainer();
        } else if (getParentFragment() instanceof AbstractProfileAboutFragment)
        {
            AbstractProfileAboutFragment profileFragment = (AbstractProfileAboutFragment) getParentFragment();
            toolbarContainer = profileFragment.getToolbarContainer();
        } else
        {
            toolbarContainer = null;
        }
        return toolbarContainer;
    }

    /**
     * Views are released and the fields set to null; onRequestSuccess, onRequestFailure,
     * updateListVisibility and updateToolbar check for null, so late request callbacks after this
     * point do nothing. The adapter is detached and a StubLayoutManager is put in so the
     * RecyclerView no longer points at them.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getEventBus().unregister(this);
        mVisibleController = null;
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout = null;
        mLayoutManager = null;
        if (mRecyclerView != null)
        {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView = null;
        }
    }

    /**
     * A refresh shows the spinner and clears the "from" cursor so the first page is fetched.
     * Without refresh the cursor set by loadMore is kept. Results always come back to this
     * fragment's onRequestSuccess and onRequestFailure.
     */
    private void performFeedRequest(boolean refresh)
    {
        if (refresh)
        {
            mSwipeRefreshLayout.setRefreshing(true);
            mFeedRequest.setFrom(null);
        }
        mFeedRequest.setOrder(SortOrder.DESC);
        getSpiceHelper().executeRequest(mFeedRequest, this);
    }

    private void loadMore()
    {
        // The spinner must be off before the request. onRequestSuccess reads isRefreshing() to
        // tell a reload from an appended page, and a spinner still running would turn a page load
        // into ACTIONS_RELOADED.
        mSwipeRefreshLayout.setRefreshing(false);
        mActionAdapter.setShowLoading(true);
        mFeedRequest.setFrom(mActionAdapter.getLastItemId());
        performFeedRequest(false);
    }


    @Override
    public void onRefresh()
    {
        // Pending watch timers are dropped on reload, so posts shown before the refresh are not
        // reported.
        postWatchedTime.clear();
        mLoadNewPosts.setVisibility(View.GONE);
        performFeedRequest(true);
    }

    /**
     * The result list is not passed to the adapter here. It only decides mHasMoreItems: an empty
     * page stops further paging. The spinner state, read before it is switched off, picks RELOADED
     * (scroll to top) or LOADED as the adapter's pending action.
     */
    @Override
    public void onRequestSuccess(ActionWrapper.List result)
    {
        if (mSwipeRefreshLayout != null)
        {
            mHasMoreItems = !result.isEmpty();

            mActionAdapter.setPendingAction(mSwipeRefreshLayout.isRefreshing()
                    ? ActionAdapter.PendingAction.ACTIONS_RELOADED
                    : ActionAdapter.PendingAction.ACTIONS_LOADED);
            mActionAdapter.setShowLoadMore(false);
            mActionAdapter.setShowLoading(false);
            mSwipeRefreshLayout.setRefreshing(false);
            scrollToTheBottomAnalyticsEventSender();
        }
    }

    /**
     * Paging stops after any failure. With nothing loaded, the error goes to the visibility
     * controller to show the error view. With items present, the list stays, a "load more" row
     * lets the user retry, and a toast names either missing network or a general loading failure.
     */
    @Override
    public synchronized void onRequestFailure(SpiceException e)
    {
        if (mSwipeRefreshLayout != null)
        {
            mHasMoreItems = false;
            mSwipeRefreshLayout.setRefreshing(false);
            mActionAdapter.setShowLoading(false);
            if (mActionAdapter.isEmpty())
            {
                updateListVisibility(e);
            } else
            {
                updateListVisibility();
                mActionAdapter.setShowLoadMore(true);
                String message = "$popup.loading.failed";
                if (e instanceof NoNetworkException)
                {
                    message = "$serviceError.noInternet";
                }
                Toast.makeText(getActivity(), Localization.getString(message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a scroll-to-bottom event only when the list is non-empty and more pages remain. Under
     * a profile "about" parent the event carries the profile user id.
     */
    private void scrollToTheBottomAnalyticsEventSender()
    {
        if (mActionAdapter.getItemCount()>0 && mHasMoreItems)
        {
            if(isParentProfileAboutFragment())
            {
                getAnalyticsEventSender().profileScrollFeedBottom(mUserId);
            }
            else
            {
                getAnalyticsEventSender().scrollToTheBottom();
            }
        }
    }

    @Override
    public void onProfileClick(String userId, boolean isComment)
    {
        if (getActivity() != null)
        {
            if (getParentFragment() instanceof ProfileFragment)
            {
                getAnalyticsEventSender().profileCommentAuthorClick(mUserId);
            }
            KeyboardUtils.hide(getView());
            // The profile opens as a child screen, tagged with the feed type and whether the click
            // came from a comment.
            getNavigationManager().addChild(ProfileFragment.newInstance(userId, getProfileViewSource(isComment)));
        }
    }

    /**
     * Hashtag feeds and any other unlisted type yield null, so callers must accept a missing
     * source.
     */
    @Nullable
    private AbstractProfileFragment.ProfileViewSource getProfileViewSource(boolean isComment)
    {
        AbstractProfileFragment.ProfileViewSource source;
        switch (mFeedType)
        {
            case RECOMMENDED:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_around_comment : AbstractProfileFragment.ProfileViewSource.feed_around;
                break;
            case OWN:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_my_comment : AbstractProfileFragment.ProfileViewSource.feed_my;
                break;
            case SELF:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_friends_comment : AbstractProfileFragment.ProfileViewSource.feed_friends;
                break;
            case HASH_TAG:
            default:
                source = null;
        }
        return source;
    }

    /**
     * Maps the feed type to the context sent with like, comment, photo and add-post events. An OWN
     * feed counts as OWN_FEED only when it belongs to the current user; otherwise it is
     * OTHER_PROFILE_FEED.
     */
    private StatHandler.StatContext getStatContext()
    {
        StatHandler.StatContext context;

        switch(mFeedType)
        {
            case RECOMMENDED:
                context = StatHandler.StatContext.RECOMMENDED_FEED;
                break;
            case HASH_TAG:
                context = StatHandler.StatContext.TAG_FEED;
                break;
            case OWN:
                 context = AccountUtils.isCurrentUserId(mUserId) ? StatHandler.StatContext.OWN_FEED : StatHandler.StatContext.OTHER_PROFILE_FEED;
                break;
            case SELF:
                 context = StatHandler.StatContext.FRIENDS_FEED;
                break;
            default:
                context = StatHandler.StatContext.UNKNOWN;
                break;
        }
        return context;
    }

    @Override
    public void onActionImageClick(View view, long actionId)
    {
        if (getActivity() != null)
        {

            if (isParentProfileAboutFragment())
            {
                getAnalyticsEventSender().profileOpenPostClick(mUserId);
            }
            else
            {
                getAnalyticsEventSender().openPostClick();
            }

            // The action is read from the local database by id; if it or its payload is missing,
            // the click does nothing beyond the analytics event above.
            Action action = DbUtils.loadFromDb(getContext(), actionId, Action.class);
            if (action != null && action.getPayload() != null)
            {
                Photo photo = new Photo(action.getActionId(), action.getPayload().getId(), action.getPayload().getStorageId());
                PhotoDetailsListFragment fragment = PhotoDetailsListFragment.newInstance(photo, getStatContext());
                fragment.setPhotoExtras(view);
                // The last flag given to addChild is true whenever the parent is not a
                // FeedFragment.
                boolean isNotFeed = !(getParentFragment() instanceof FeedFragment);
                getNavigationManager().addChild(fragment, false, false, isNotFeed);
            }
        }

    }

    @Override
    public boolean onLikeClick(final Likeable likeable)
    {
        // The like logic runs through mProtectedActionListener, and its boolean result is returned
        // to the adapter.
        return mProtectedActionListener.performClickWithResult(new Runnable()
        {
            @Override
            public void run()
            {
                if (isParentProfileAboutFragment())
                {
                    getAnalyticsEventSender().profileLikedPost(mUserId);
                }
                else
                {
                    getAnalyticsEventSender().likedPost();
                }
                if (likeable == null)
                {
                    L.w("Likeable not found.");
                } else
                {
                    likeClickRequest(likeable);
                }
            }
        });
    }

    /**
     * Updates the like at once and sends the request afterwards. The request is chosen from the
     * state before the flip, so a liked item gets UnlikeRequest. The flip is posted on the bus so
     * other views update too. On failure the state is flipped back and posted again; on a true
     * success the stored like data is updated.
     */
    private void likeClickRequest(final Likeable likeable)
    {
        BaseRequest<Boolean, LikeApiService> request;
        if (likeable.isLiked())
        {
            request = new UnlikeRequest(getStatContext(), likeable);
        } else
        {
            request = new LikeRequest(getStatContext(), likeable);
        }

        likeable.setLiked(!likeable.isLiked(), true);
        getEventBus().post(new ActionEvent.LikeEvent(likeable));

        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>()
        {
            @Override
            public void onRequestSuccess(Boolean result)
            {
                if (result)
                {
                    ActionAdapter.updateLikes(getActivity(), likeable);
                }
            }

            @Override
            public void onRequestFailure(SpiceException exception)
            {
                likeable.setLiked(!likeable.isLiked(), true);// вернуть обратно
                getEventBus().post(new ActionEvent.LikeEvent(likeable));
                DialogUtils.showError(getActivity(), exception);
            }
        });
    }

    @Override
    public void onActionCommentsClick(long actionId, boolean focus)
    {
        CommentsBottomSheetDialog dialog = CommentsBottomSheetDialog.newInstance(actionId, true, focus, getStatContext());
        dialog.show(getChildFragmentManager(), CommentsBottomSheetDialog.TAG);
    }

    @Override
    public void onHashTagClick(String text)
    {
        getNavigationManager().addChild(FeedFragment.newInstance(text));
    }


    @Override
    public void onActionDeleteComment(final long actionId, final long commentId)
    {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                actionDeleteCommentRequest(actionId, commentId);
            }
        });
    }

    /**
     * Hides the comment before the delete request and shows it again if the request fails. On
     * success the analytics helper reads the comment from the database before
     * ActionAdapter.removeComment runs, then a CommentDeleted event goes out on the bus.
     */
    private void actionDeleteCommentRequest(final long actionId, final long commentId)
    {
        ActionAdapter.setCommentVisibility(getActivity(), actionId, commentId, false);

        CommentsDeleteRequest request = new CommentsDeleteRequest(actionId, commentId);

        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>()
        {

            @Override
            public void onRequestSuccess(Boolean result)
            {
                removedCommentAnalyticsEvent(commentId);

                ActionAdapter.removeComment(getActivity(), actionId, commentId);
                getEventBus().post(new ActionEvent.CommentDeleted(actionId, commentId));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                ActionAdapter.setCommentVisibility(getActivity(), actionId, commentId, true);
                DialogUtils.showError(getActivity(), spiceException);
            }

        });
    }

    /**
     * The analytics event depends on two things: whether the comment's author is the current user,
     * and whether the feed sits under a profile "about" parent, which adds the profile user id.
     * Nothing is sent if the comment is not found in the database.
     */
    private void removedCommentAnalyticsEvent(long commentId)
    {
        Comment comment = DbUtils.loadFromDb(getContext(), commentId, Comment.class);
        if (comment != null)
        {
            boolean isOwnComment = AccountUtils.isCurrentUserId(comment.getAuthor().getId());
            if (isParentProfileAboutFragment())
            {
                if (isOwnComment)
                {
                    getAnalyticsEventSender().profileRemovedOwnComment(mUserId);
                }
                else
                {
                    getAnalyticsEventSender().profileRemovedForeignComment(mUserId);
                }
            }
            else
            {
                if (isOwnComment)
                {
                    getAnalyticsEventSender().removedOwnComment();
                }
                else
                {
                    getAnalyticsEventSender().removedForeignComment();
                }
            }
        }
    }

    @Override
    public void onActionComplainComment(long actionId, long commentId)
    {
        showComplainDialog(commentId);
    }

    /**
     * Called back by the adapter with the pending action set earlier. Every case updates the empty
     * state. After a reload the list also scrolls to the first item, offset by the toolbar's
     * current translation, e.g. -56 px while the toolbar is hidden.
     */
    @Override
    public void onPendingAction(ActionAdapter.PendingAction action)
    {
        if (action == ActionAdapter.PendingAction.ACTIONS_LOADED)
        {
            updateListVisibility();
        }
        else if (action == ActionAdapter.PendingAction.ACTIONS_RELOADED)
        {
            updateListVisibility();
            final View toolbarContainer = getToolbarContainer();
            int offset = toolbarContainer != null ? (int) toolbarContainer.getTranslationY() : 0;
            if(mLayoutManager != null)
            {
                mLayoutManager.scrollToPositionWithOffset(0, offset);
            }
        }
        else if (action == ActionAdapter.PendingAction.ACTIONS_DELETED)
        {
            updateListVisibility();
        }
    }

    /**
     * Triggered by the adapter's "load more" row. The isShowLoading check keeps a second tap from
     * starting a parallel page request.
     */
    @Override
    public void onLoadMore()
    {
        if (!mActionAdapter.isShowLoading())
        {
            loadMore();
        }
    }

    @Override
    public void onCommentSelected(@Nullable Long commentId)
    {

    }

    @Override
    public void onGalleryClick()
    {
        trackGrafanaEvent();
        // The tab index in the source info is 1 for a FeedFragment page and 2 for any other; the
        // feed type is added as extra data. onCameraClick builds the same info.
        int tabIndex = getPageFragment() instanceof FeedFragment ? 1 : 2;
        SourceInfo sourceInfo = new SourceInfo(tabIndex, getPageFragment().getClass());
        sourceInfo.putData("feed_type", mFeedType);
        ImagePickActivity.startActivity((CameraPermissionActivity) getActivity(), sourceInfo);
    }

    @Override
    public void onCameraClick()
    {
        trackGrafanaEvent();
        int tabIndex = getPageFragment() instanceof FeedFragment ? 1 : 2;
        SourceInfo sourceInfo = new SourceInfo(tabIndex, getPageFragment().getClass());
        sourceInfo.putData("feed_type", mFeedType);
        CameraActivity.startActivity((CameraPermissionActivity) getActivity(), sourceInfo);
    }

    private void trackGrafanaEvent()
    {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_CLICKED, getStatContext()));
    }

    /**
     * A deferred post has been sent, so the whole feed reloads from the first page.
     */
    @Override
    public void onEventMainThread(ActionEvent.DeferredActionSendSuccessEvent event)
    {
        performFeedRequest(true);
    }

    /**
     * Removes the deleted post from the adapter. The pending ACTIONS_DELETED action makes
     * onPendingAction update the empty state.
     */
    @Override
    public void onEventMainThread(ActionEvent.ActionDeletedEvent event)
    {
        PostAction item = event.getPostAction();
        if (item == null)
        {
            L.w("Item not found.");
        }
        else
        {
            mActionAdapter.removeItemByActionId(getActivity(), item.getActionId());
            mActionAdapter.setPendingAction(ActionAdapter.PendingAction.ACTIONS_DELETED);

            // leave the hashtag feed once its last post is deleted
            if(!TextUtils.isEmpty(mHashTag) && mActionAdapter.getItemCount() == 1
                    && mActionAdapter.getLastItemId() == item.getActionId())
            {
                getNavigationManager().popBackStack();
            }
        }
    }


    /**
     * The profile is fetched again with the cache bypassed. Once it succeeds, a change on the feed
     * URI makes feed rows reload from the database with the new avatar; failure is ignored. An
     * avatar set through a post also reloads the feed so that post appears.
     */
    @Override
    public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event)
    {
        ProfileRequest request = new ProfileRequest();
        request.setCacheEnabled(false);
        getSpiceHelper().executeRequest(request, new RequestListener<ProfileWrapper>()
        {
            @Override
            public void onRequestSuccess(ProfileWrapper profile)
            {
                DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
            }

            @Override
            public void onRequestFailure(SpiceException exception)
            {

            }
        });

        if (event.isAvatarByPost())
        {
            performFeedRequest(true);
        }
    }

    /**
     * Only the friends feed shown inside a FeedFragment reacts. The banner appears for a pushed
     * post that is not yet in the adapter and was not written by the current user; nothing is
     * inserted until the user refreshes.
     */
    @Override
    public void onEventMainThread(CometEvent.ActionAdd event)
    {
        if (getParentFragment() instanceof FeedFragment && mFeedType == Action.FeedType.SELF)
        {
            ActionAddMessage message = event.getMessage();
            if (message != null && message.getAction() != null)
            {
                Action action = message.getAction();
                if (!mActionAdapter.contains(getContext(), action.getActionId())
                        && !AccountUtils.isCurrentUserId(action.getAuthorId()))
                {
                    mLoadNewPosts.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getHashTag()
    {
        return mHashTag;
    }

    @Nullable
    public Action.FeedType getFeedType()
    {
        return mFeedType;
    }

    /**
     * Sends view statistics for the rows attached right now, then lines the toolbar and list up
     * again. It also runs at the end of onViewCreated.
     */
    @Override
    public void onFragmentSelected()
    {
        if (mRecyclerView != null)
        {
            int visibleItemCount = mRecyclerView.getChildCount();
            mActionAdapter.updateStat(visibleItemCount);
        }
        updateToolbar();
    }

    @Override
    public void onFragmentUnselected()
    {
        if (mRecyclerView != null)
        {
            mRecyclerView.stopScroll();
        }
    }

    /**
     * Returns early while the activity is gone or finishing, or before views exist. On feeds
     * without a hashtag, the spinner is placed under the toolbar and tabs and the list gets
     * matching top padding. For example, a 56 px toolbar and 48 px tabs give a spinner end of 104
     * + 64 = 168. With 8 px card padding and 4 px card margin the top padding is 104 + 4 = 108.
     * The list then scrolls to the top with the toolbar's current offset, and the hiding listener
     * is given the same offset.
     */
    private void updateToolbar()
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        if(activity instanceof BaseActivity)
        {
            BaseActivity baseActivity = (BaseActivity) activity;
            if(baseActivity.isActivityDestroyed())
            {
                return;
            }
        }

        if(mRecyclerView == null)
        {
            L.w("Cannot update feed list, views is not created yet.");
            return;
        }

        mRecyclerView.stopScroll();

        if (mFabOnScrollListener != null)
        {
            mFabOnScrollListener.updateFab(false);
        }

        if (shouldHideToolbar())
        {
            int toolbarHeight = UIUtils.getToolbarHeight(getActivity());
            int tabsHeight = getResources().getDimensionPixelSize(R.dimen.tabs_height);
            int progressViewOffset = toolbarHeight + tabsHeight;
            mSwipeRefreshLayout.setProgressViewOffset(false, toolbarHeight, progressViewOffset + DEFAULT_CIRCLE_TARGET);
            progressViewOffset += (getResources().getDimensionPixelSize(R.dimen.cardview_padding_top)
                    - getResources().getDimensionPixelSize(R.dimen.cardview_margin_top));

            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), progressViewOffset,
                    mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());

            final View toolbarContainer = getToolbarContainer();
            int offset = toolbarContainer != null ? (int) toolbarContainer.getTranslationY() : 0;
            mLayoutManager.scrollToPositionWithOffset(0, offset);
            mHidingScrollListener.setToolbarOffset(-offset);
        }
    }

    /**
     * Hashtag feeds keep their toolbar fixed; all other feeds hide and show it while scrolling.
     */
    private boolean shouldHideToolbar()
    {
        return TextUtils.isEmpty(mHashTag);
    }

    private void showComplainDialog(final long commentId)
    {
        new AlertDialog.Builder(getActivity()).setTitle(Localization.getString("$complain.specifyTheReason"))
            .setAdapter(new ComplaintsAdapter(getActivity(),R.layout.list_item_popup), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The clicked row index is used as an index into Complaint.Reason.values(), so
                    // ComplaintsAdapter's rows must match the enum's order and count.
                    complainRequest(commentId, Complaint.Reason.values()[which]);
                }
            }).show();
    }

    /**
     * Files the complaint against the comment, with the comment id sent as a string. The
     * confirmation snackbar appears only while the fragment still has a view; a failure shows an
     * error dialog.
     */
    private void complainRequest(final long commentId, Complaint.Reason reason)
    {
        Complaint.Type type = Complaint.Type.comments;
        String objectId = String.valueOf(commentId);
        Complaint complaint = new Complaint(reason);
        ComplaintRequest request = new ComplaintRequest(type, objectId, complaint);

        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>()
        {

            @Override
            public void onRequestSuccess(Boolean success)
            {
                    getAnalyticsEventSender().postCommentComplain();
                if (getView() != null)
                {
                    Snackbar.make(getSnackbarView(), Localization.getString("$complaint.accepted"), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    /**
     * Does nothing before the layout manager exists. Under a profile "about" parent the span count
     * and image size stay unchanged, but the feed URI is still notified so rows rebind. Here the
     * image size is the plain screen width per column, without the margin subtraction used in
     * onViewCreated.
     */
    public void setSpanCount(int spanCount)
    {
        if (mLayoutManager != null)
        {
            if(!isParentProfileAboutFragment())
            {
                mActionAdapter.setImageSize((UIUtils.getScreenSize(getContext()).x / spanCount));
                mLayoutManager.setSpanCount(spanCount);
            }
            DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
        }
    }

    @Override
    public int getHeaderColor()
    {
        return R.color.theme_feed_primary;
    }

    @Override
    public String getEmptyHeader()
    {
        return "$pageFeed.notFoundHeader";
    }

    @Override
    public String getEmptyText()
    {
        return "$pageFeed.notFoundText";
    }

    @Override
    public int getEmptyIcon()
    {
        return R.drawable.feed_placeholder_icn;
    }

    /**
     * Retry from the error view performs a full reload, the same as pull-to-refresh.
     */
    @Override
    public void onRetryClick()
    {
        performFeedRequest(true);
    }

    protected void updateListVisibility()
    {
        updateListVisibility(null);
    }

    /**
     * The empty placeholder is shown only when the adapter has no items and the parent is not a
     * profile "about" fragment. A non-null exception is passed on so the controller can show the
     * error view instead.
     */
    protected void updateListVisibility(SpiceException e)
    {
        if (mVisibleController != null)
        {
            boolean empty = !isParentProfileAboutFragment() && mActionAdapter.isEmpty();
            mVisibleController.setVisibleState(empty, e);
        }
    }

    @Override
    public void onSocialShare(final PostAction postAction)
    {
        SocialShareDialog dialog = new SocialShareDialog(getActivity());
        dialog.setOnSocialClickListener(new SocialShareDialog.OnSocialClickListener()
        {
            @Override
            public void onSocialClick(SocialNetworkType socialNetworkType)
            {
                SharePostHelper.onSocialShare(getActivity(), socialNetworkType, postAction);
            }
        });
        dialog.show();
    }

    /**
     * Opens the contest hashtag feed only when the app metadata holds a contest.
     */
    @Override
    public void onContestMoreClick()
    {
        if (App.getMetadata().getContest() != null)
        {
            getNavigationManager().addChild(FeedFragment.newInstance(getString(R.string.quest_new_year_hash_tag)));
        }
    }
}
