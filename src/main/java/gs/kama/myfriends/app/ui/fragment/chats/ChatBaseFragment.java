/*
 * Shows one conversation with a single opponent and keeps it live. The history is loaded through a
 * reusable recent-messages request into ChatAdapter. Text, photo and GIF messages are sent
 * optimistically: each is added locally as SENDING, then sent, and marked ERROR if the request
 * fails. Comet events from the event bus update delivery, seen, typing and online state, and the
 * fragment sends its own seen and typing notifications back. The layout branches on
 * isTabletInLandscape: an inline opponent header with a context menu, or a toolbar title with an
 * options menu. onCreate must read the arguments before onViewCreated builds the adapter and sends
 * the first request, and onActivityCreated then starts the adapter.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.ComplaintsAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatsFoldersAdapter;
import gs.kama.myfriends.app.adapter.chats.GiphyAdapter;
import gs.kama.myfriends.app.adapter.chats.OnMessageActionClickListener;
import gs.kama.myfriends.app.adapter.chats.OnProfileClickListener;
import gs.kama.myfriends.app.adapter.feed.OnMessagesLoadMoreListener;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.model.GiphyPayload;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingCommonMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingGiphyMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingPhotoMessagePayload;
import gs.kama.myfriends.app.api.model.chats.ChatSeenBody;
import gs.kama.myfriends.app.api.model.chats.ChatSeenResult;
import gs.kama.myfriends.app.api.model.chats.ChatWritingBody;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveBody;
import gs.kama.myfriends.app.api.model.chats.ChatsMoveResult;
import gs.kama.myfriends.app.api.model.chats.CommonChatMessage;
import gs.kama.myfriends.app.api.model.chats.GiphyChatMessage;
import gs.kama.myfriends.app.api.model.chats.GiphySearchResult;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatDeliveredMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatIncomingMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatSeenMessage;
import gs.kama.myfriends.app.api.model.comet.message.ChatWritingMessage;
import gs.kama.myfriends.app.api.model.comet.message.OnlineChangedMessage;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.model.ErrorCode;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.ProgressListener;
import gs.kama.myfriends.app.api.network.request.chats.ChatDeleteMessageRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatOutgoingCommonMessage;
import gs.kama.myfriends.app.api.network.request.chats.ChatOutgoingGiphyMessage;
import gs.kama.myfriends.app.api.network.request.chats.ChatOutgoingPhotoMessage;
import gs.kama.myfriends.app.api.network.request.chats.ChatRecentRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatSeenRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatWritingRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsDeleteFromFolderRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsFoldersRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatsMoveRequest;
import gs.kama.myfriends.app.api.network.request.complaint.ComplaintRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.user.UserBanRequest;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.network.service.GiphyApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.event.NavigationEventListener;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.event.chat.ChatEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.common.NetworkEvent;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.chat.ChatImagePickActivity;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumFeature;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.GiftCategoriesFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.PicassoRecyclerViewListener;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.InterceptLayout;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.EditText;
import gs.kama.myfriends.app.ui.view.recycler.SpacesItemDecoration;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.TextFormatUtils;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.ExActionModeCallback;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import retrofit.RestAdapter;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Base chat fragment for mobile and tablet.
 */
public class ChatBaseFragment extends BaseFragment implements RequestListener<ChatMessage.List>, SwipeRefreshLayout.OnRefreshListener, CometEventListener.OnlineChanged,
        CometEventListener.ChatMessage, CometEventListener.ChatDelivered, CometEventListener.ChatSeen, CometEventListener.ChatWriting, ChatEventListener.ChatMoved,
        ChatEventListener.ChatsUserBanned, ChatEventListener.ChatsFoldersUpdate, ChatEventListener.ChatsActionMode, ProfileEventListener.AvatarUpdated, OnProfileClickListener,
        OnMessageActionClickListener, OnMessagesLoadMoreListener, ChatPhotosListFragment.PhotoPreviewHolder, NavigationEventListener.ItemSelected, GiphyAdapter.OnSelectionChangedListener {

    /**
     * Argument keys used by newInstance and read back in onCreate. EXTRA_KEY_PHOTO_URI is the one
     * exception: it is written to the saved instance state so the camera output URI survives
     * recreation while the capture activity is open.
     */
    private static final String EXTRA_KEY_CHAT = "EXTRA_KEY_CHAT";
    private static final String EXTRA_KEY_SOURCE_FOLDER = "EXTRA_KEY_SOURCE_FOLDER";
    private static final String EXTRA_KEY_WITHOUT_PARENT = "EXTRA_KEY_WITHOUT_PARENT";
    private static final String EXTRA_KEY_PHOTO_URI = "EXTRA_KEY_PHOTO_URI";

    /**
     * Ids for the menu items that fillOptionsMenu adds in code when it gets no inflater, which
     * happens for the tablet-landscape context menu. onOptionsItemSelected switches on the same
     * ids, and clearOptionsMenu removes them before every rebuild.
     */
    private static final int MENU_ITEM_PROFILE = 101;
    private static final int MENU_ITEM_MOVE = 102;
    private static final int MENU_ITEM_COMPLAIN = 103;
    private static final int MENU_ITEM_BLOCK = 104;
    private static final int MENU_ITEM_GIFT = 105;

    /**
     * Request codes that onActivityResult uses to tell the gallery picker result apart from the
     * camera capture result.
     */
    private static final int REQUEST_CODE_IMAGE_PICK = 2001;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 2002;

    /**
     * Minimum gap between accepted taps for the actions that share mLastProfileClickTime: opening
     * a profile, a photo, the GIF search, or the photo source dialog. For example, a tap at 10 000
     * ms followed by another at 10 600 ms is dropped, because only 600 ms have passed.
     */
    private static final long DEFAULT_CLICK_DELAY = 1000L;
    /**
     * The typing indicator is cleared 5 s after the opponent's most recent writing event.
     */
    private static final long TYPING_HIDE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Typing notifications to the server are throttled to at most one per 5 s, counted from when
     * the last one started.
     */
    private static final long REQUEST_MIN_DELAY = TimeUnit.SECONDS.toMillis(5);
    /**
     * GIF search debounce: a search runs only once the text has been unchanged for 1 s.
     */
    private static final long LOAD_GIPHYS_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * creates the fragment. It carries the typing runnables, the GIF search debounce and the
     * delayed tutorial request, which is why callers remove a pending runnable before posting it
     * again.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set when a writing request starts and cleared by both callbacks of its listener. The text
     * watcher checks it so that a second typing request is never queued while one is still in
     * flight.
     */
    private final AtomicBoolean mRequestInProgress = new AtomicBoolean();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ChatAdapter mChatAdapter;
    private LinearLayoutManager mLayoutManager;
    private View mNewMessageLayout;
    private TextView mEmptyText;
    private View mProfileView;
    private ContentVisibleController mVisibleController;

    private View mOnlineIndicator;
    private TextView mTitleTextView;
    private TextView mFolderView;
    private View mMoreView;

    private View mGiphyLayout;
    private View mGiphyEmptyLayout;
    private View mGiphyProgressBar;
    private RecyclerView mGiphyRecyclerView;
    private GiphyAdapter mGiphyAdapter;

    private View mAttachLayout;
    private ImageView mAttachButton;
    private EditText mMessageEditText;
    private ImageView mAvatarImageView;

    /**
     * Its "from" cursor is null for the first page. loadMore sets it to the adapter's last message
     * id, and onPendingAction reads it back to choose between scrolling to the bottom and keeping
     * the user's place.
     */
    private ChatRecentRequest mChatRequest; // For infinite scroll.
    private ChatWritingRequest mChatWritingRequest;
    /**
     * Kept up to date by mOnScrollListener. It is the position reported in seen requests after
     * scrolling or unhiding, and the position restored when the list's height changes. NO_POSITION
     * (-1) means it has not been measured yet.
     */
    private int mLastCompletelyVisibleItemPosition = RecyclerView.NO_POSITION;
    /**
     * Timestamp in SystemClock.elapsedRealtime of the last accepted click. It is shared by the
     * profile, photo, GIF search and photo-source actions, so a tap on any one of them debounces
     * all of the others.
     */
    private long mLastProfileClickTime = 0;
    /**
     * elapsedRealtime at which the last typing request started; the text watcher compares it
     * against REQUEST_MIN_DELAY.
     */
    private long mLastWritingRequestTime = 0;
    /**
     * Server id of the last message a seen request was evaluated for, so scrolling back and forth
     * over the same bottom message does not resend the request.
     */
    private long mLastSeenChatMessageId = 0;
    private Toolbar mToolbar;
    private View mTitleView;
    private ChatsFolder.ChatFolderType mSourceFolder;
    private boolean mWithoutParent;
    private Uri mPhotoUri;
    private MenuItem mMoreMenu;
    /**
     * Mirrors onHiddenChanged; performChatSeenRequest returns early while it is true.
     */
    private boolean mHidden;
    private Chat mChat;
    private Profile mOpponent;
    /**
     * The most recent GIF loader. mLoadGpihysRunnable and loadMoreGiphys cancel the previous one
     * before starting a new one, so that stale results are less likely to overwrite newer ones.
     */
    private GiphyLoadTask mGiphyLoadTask;
    /**
     * Non-null only while the tutorial prompt is showing. showMoreActionsHint uses it as a guard,
     * and onBackPressed uses it to decide whether to consume Back.
     */
    private MaterialTapTargetPrompt mPrompt;
    /**
     * The bottom dialog opened most recently, either the message actions or the photo source.
     * closeDialog dismisses it after a button in it is handled.
     */
    private Dialog mDialog;

    /**
     * Opens the chat inside its usual parent, which is the same as passing withoutParent as false.
     */
    public static ChatBaseFragment newInstance(Chat chat, ChatsFolder.ChatFolderType folderType) {
        return newInstance(chat, folderType, false);
    }

    /**
     * Passing withoutParent as true makes isTabletInLandscape return false, so the phone-style
     * toolbar layout is used even on a tablet in landscape.
     */
    public static ChatBaseFragment newInstance(Chat chat, ChatsFolder.ChatFolderType folderType, boolean withoutParent) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_CHAT, chat);
        args.putSerializable(EXTRA_KEY_SOURCE_FOLDER, folderType);
        args.putBoolean(EXTRA_KEY_WITHOUT_PARENT, withoutParent);
        ChatBaseFragment fragment = new ChatBaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the camera output URI is restored from saved state; everything else comes back from
        // the arguments.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable(EXTRA_KEY_PHOTO_URI);
        }
        mSourceFolder = (ChatsFolder.ChatFolderType) getArguments().getSerializable(EXTRA_KEY_SOURCE_FOLDER);
        mWithoutParent = getArguments().getBoolean(EXTRA_KEY_WITHOUT_PARENT);
        // A missing chat argument is replaced by an empty Chat, so the opponent lookup below runs
        // on a non-null object.
        mChat = (Chat) getArguments().getSerializable(EXTRA_KEY_CHAT);
        if (mChat == null) {
            mChat = new Chat();
        }
        mOpponent = mChat.getOpponent();
        // Without an opponent the host activity is finished, and mChatRequest and
        // mChatWritingRequest are left null.
        if (mOpponent == null) {
            L.w("Opponent not found.");
            getActivity().finish();
        } else {
            // Both requests are built once and reused for the life of the fragment. loadMore
            // changes mChatRequest's cursor, and mTypingRequestRunnable resends the same writing
            // request each time it runs.
            mChatRequest = new ChatRecentRequest(mChat.getChatId(), mOpponent.getId());
            mChatWritingRequest = new ChatWritingRequest(new ChatWritingBody(mOpponent.getId()));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mChatAdapter is only created in onViewCreated, which runs before onActivityCreated, so
        // this is the earliest point at which it can be started. onDestroy stops it.
        mChatAdapter.start(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_chat, container, false);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The intercept listener only watches each ACTION_DOWN and returns false, so touches still
        // reach the children. A press outside the message input area hides the keyboard in
        // onFragmentViewClicked.
        InterceptLayout interceptLayout = (InterceptLayout) view.findViewById(R.id.intercept_layout);
        interceptLayout.setOnInterceptTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onFragmentViewClicked(event);
                }
                return false;
            }
        });
        mNewMessageLayout = view.findViewById(R.id.new_message_layout);

        mVisibleController = new ContentVisibleController(view);
        // The fragment is passed in as the profile-click, message-action and load-more listener,
        // so taps on messages come back to onProfileClick, onPhotoClick, onLongClick and
        // onRetryClick.
        mChatAdapter = new ChatAdapter(getActivity(), mChat, getSpiceHelper(), this, this, this);

        mToolbar = getPageFragment().getToolbar();

        View opponentLayout = view.findViewById(R.id.opponent_layout);
        mOnlineIndicator = view.findViewById(R.id.online_indicator);

        // Tablet landscape shows an inline opponent header with avatar, name, age and a "more"
        // view that opens a context menu. The options menu is turned off, so onCreateOptionsMenu
        // is not used for this layout.
        if (isTabletInLandscape()) {
            setHasOptionsMenu(false);
            mFolderView = (TextView) view.findViewById(R.id.folder);
            ImageView opponentAvatar = (ImageView) view.findViewById(R.id.opponent_avatar);
            opponentAvatar.setOnClickListener(mClickListener);
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.chats_list_item_avatar);
            PicassoUtils.updateProfileAvatar(opponentAvatar, avatarSize, mOpponent);
            TextView opponentName = (TextView) view.findViewById(R.id.opponent_name);
            opponentName.setText(getOpponentName());
            TextView opponentAge = (TextView) view.findViewById(R.id.opponent_age);
            opponentAge.setText(getOpponentAge());
            mMoreView = view.findViewById(R.id.more);
            mMoreView.setOnClickListener(mClickListener);
            mMoreView.setOnCreateContextMenuListener(this);
            opponentLayout.setVisibility(View.VISIBLE);
            View messagesShadow = view.findViewById(R.id.messages_shadow);
            if (messagesShadow != null) {
                messagesShadow.setVisibility(View.GONE);
            }
            // No options menu is created in this branch, so the tutorial is requested directly
            // here; in the phone branch onCreateOptionsMenu requests it instead.
            requestTutorialShow();
        } else {
            setHasOptionsMenu(true);
            // Inflated with no parent because updateToolbar later adds this view to the parent's
            // toolbar and removes it again.
            mTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.include_chat_toolbar, null);
            mFolderView = (TextView) mTitleView.findViewById(R.id.folder);
            mTitleTextView = (TextView) mTitleView.findViewById(R.id.title);
            mTitleTextView.setText(getOpponentName());
            opponentLayout.setVisibility(View.GONE);
            View opponentViewShadow = view.findViewById(R.id.opponent_view_shadow);
            if (opponentViewShadow != null) {
                opponentViewShadow.setVisibility(View.GONE);
            }
        }
        // Needs mFolderView, which both branches above assign.
        updateFolderView();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mChatAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.addOnScrollListener(new PicassoRecyclerViewListener(ChatAdapter.TAG));
        // Scroll to the last message when the list becomes smaller.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs when the window is resized, such as when the keyboard pushes the list up.
                // The 100 ms delay lets the new layout settle before the smooth scroll to the last
                // item.
                if (bottom < oldBottom) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed runnable can run after onDestroyView has set
                            // mRecyclerView to null, hence the check.
                            if (mRecyclerView != null && mChatAdapter != null) {
                                int position = mChatAdapter.getItemCount() - 1;
                                if (position >= 0) {
                                    mRecyclerView.smoothScrollToPosition(position);
                                }
                            }
                        }
                    }, 100);
                }
            }
        });

        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        view.findViewById(R.id.retry_button).setOnClickListener(mClickListener);

        mProfileView = view.findViewById(R.id.profile);

        mGiphyLayout = view.findViewById(R.id.giphy_layout);
        // The GIF panel and its empty state start hidden; showGiphySearchView opens the panel.
        mGiphyLayout.setVisibility(View.GONE);
        mGiphyEmptyLayout = view.findViewById(R.id.giphy_empty_layout);
        mGiphyEmptyLayout.setVisibility(View.GONE);
        mGiphyProgressBar = view.findViewById(R.id.giphy_progress_bar);
        mGiphyAdapter = new GiphyAdapter(getContext());
        // The loading footer is attached once and only toggled later: GiphyLoadTask shows it while
        // a further page loads, and LoadMore skips paging while it is showing.
        mGiphyAdapter.setFooter(new FooterLoading());
        mGiphyAdapter.hideFooter();
        mGiphyAdapter.setSelectionChangedListener(this);
        mGiphyRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_gifs);
        mGiphyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mGiphyRecyclerView.addItemDecoration(new SpacesItemDecoration(getContext(), 3));
        mGiphyRecyclerView.setAdapter(mGiphyAdapter);
        // LoadMore starts paging when the horizontal GIF list is scrolled to its end.
        mGiphyRecyclerView.addOnScrollListener(new LoadMore());

        mAttachButton = (ImageView) view.findViewById(R.id.attach_button);
        mAttachButton.setOnClickListener(mClickListener);
        // The "+" button starts hidden while the attach row is visible; showPlusButton and
        // showAttachButtons swap the two.
        mAttachButton.setVisibility(View.GONE);
        mAttachLayout = view.findViewById(R.id.attach_layout);
        view.findViewById(R.id.attachGif).setOnClickListener(mClickListener);
        view.findViewById(R.id.attachPhoto).setOnClickListener(mClickListener);

        mMessageEditText = (EditText) view.findViewById(R.id.message);
        // While the GIF panel is open, each edit restarts the 1 s search debounce. Otherwise a
        // typing notification is posted only if 5 s have passed and none is in flight. For
        // example, edits at 0 s, 2 s and 6 s send requests at 0 s and 6 s, provided the first had
        // finished by then.
        mMessageEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mGiphyLayout.getVisibility() == View.VISIBLE) {
                    mHandler.removeCallbacks(mLoadGpihysRunnable);
                    mHandler.postDelayed(mLoadGpihysRunnable, LOAD_GIPHYS_DELAY_MILLIS);
                } else {
                    if (SystemClock.elapsedRealtime() > mLastWritingRequestTime + REQUEST_MIN_DELAY && !mRequestInProgress.get()) {
                        mHandler.post(mTypingRequestRunnable);
                    }
                    // Only the text mode refreshes the send button here; in GIF mode the button
                    // depends on the selected GIF, which onSelectionChanged reports.
                    updateSendButtonState();
                }
            }
        });
        mMessageEditText.setCustomSelectionActionModeCallback(new ExActionModeCallback(getActivity()));
        // Focusing the input collapses the attach row into the "+" button to give the text field
        // more room.
        mMessageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPlusButton();
                }
            }
        });
        // Keeps the user's place when the list's height changes. A value of 0 or below (not yet
        // measured, or top) is re-read first, then restored 100 ms after any change to the bottom
        // edge.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLastCompletelyVisibleItemPosition <= 0) {
                    mLastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                }
                if (bottom != oldBottom) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutManager.scrollToPosition(mLastCompletelyVisibleItemPosition);
                        }
                    }, 100);
                }
            }
        });

        mAvatarImageView = (ImageView) view.findViewById(R.id.avatar);
        mAvatarImageView.setOnClickListener(mClickListener);
        // Chooses between the send icon and the user's own avatar for the starting, empty text.
        updateSendButtonState();

        updateUserOnlineStatus(mOpponent);

        // Registration is paired with the unregister in onDestroyView, which is skipped while the
        // parent's search view is expanded.
        getEventBus().register(this);

        // Starts the first page with the refresh spinner; the result arrives in onRequestSuccess
        // or onRequestFailure.
        performChatMessagesRequest();

        // Sets MESSAGES_LOADED as the pending action, which onPendingAction turns into a scroll
        // and a seen request once the adapter reports it.
        mChatAdapter.setPendingAction(ChatAdapter.PendingAction.MESSAGES_LOADED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view is added to the shared toolbar while the fragment is resumed and removed
        // on pause, so another page does not inherit it.
        updateToolbar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateToolbar(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Recorded before the seen request so that a newly shown fragment is allowed to send it.
        mHidden = hidden;
        if (!hidden) {
            // Messages that arrived while the fragment was hidden are marked seen as soon as it
            // becomes visible again.
            performChatSeenRequest(mLastCompletelyVisibleItemPosition);
        }
        if (!isTabletInLandscape()) {
            updateToolbar(hidden);
        }
        if (mMoreMenu != null) {
            // The "more" item stays disabled while the fragment is hidden, so its actions cannot
            // act on a chat that is not on screen.
            mMoreMenu.setEnabled(!hidden);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close an open tutorial prompt; otherwise it is left to the
        // caller.
        boolean handled = false;
        if (mPrompt != null) {
            closeTutorial();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are removed before adding so that repeated menu invalidations, for example after a
        // ban or a folder move, do not duplicate entries.
        clearOptionsMenu(menu);
        if (!isTabletInLandscape()) {
            fillOptionsMenu(menu, inflater);
        }

        // Delayed by 500 ms so that the toolbar's action views exist when getTutorialTargetView
        // looks for them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestTutorialShow();
            }
        }, 500);
    }

    private void onFragmentViewClicked(MotionEvent event) {
        // The keyboard is dismissed only when the input has focus and the fragment is resumed. The
        // press is compared in raw screen coordinates against the global rectangle of the
        // new-message area, so a tap inside that area keeps the keyboard open.
        if (event != null && getActivity() != null && isResumed() && mMessageEditText != null && mNewMessageLayout != null && mMessageEditText.isFocused()) {
            Rect outRect = new Rect();
            mNewMessageLayout.getGlobalVisibleRect(outRect);
            boolean keydownEvent = !outRect.contains((int) event.getRawX(), (int) event.getRawY());
            if (keydownEvent) {
                KeyboardUtils.hide(mMessageEditText);
                showAttachButtons();
            }
        }
    }

    private void requestTutorialShow() {
        // The tutorial is shown at most once, because showMoreActionsHint sets this preference.
        // The target is disabled until the prompt hides so that the prompt's tap cannot also
        // trigger it.
        if (!PrefUtils.getBooleanValue(getActivity(), "pref_tutorial_chat_actions")) {
            final View targetView = getTutorialTargetView();
            if (targetView != null) {
                targetView.post(new Runnable() {
                    @Override
                    public void run() {
                        targetView.setEnabled(false);
                    }
                });
                // Posted to the toolbar so that the prompt is built after the toolbar's pending
                // layout pass.
                mToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        showMoreActionsHint(targetView);
                    }
                });
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    private void showMoreActionsHint(final View targetView) {
        // Skips the prompt when the fragment is detached or not resumed, when one is already
        // showing, or when there is no target.
        if (getActivity() == null || mPrompt != null || targetView == null || !isResumed()) {
            return;
        }
        // The flag is stored before the prompt is built, so the tutorial is not repeated even if
        // the prompt is interrupted.
        PrefUtils.setBooleanValue(getActivity(), "pref_tutorial_chat_actions", true);
        mPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(targetView)
                .setBackgroundColourAlpha(245)
                .setBackgroundColourFromRes(R.color.activity_chats_primary)
                .setFocalToTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                .setTextGravity(Gravity.LEFT)
                .setTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                .setPrimaryText(getLocalizedText("$tutorial.chat.actions.primary"))
                .setSecondaryText(getLocalizedText("$tutorial.chat.actions.secondary"))
                .setIcon(R.drawable.ic_more_vert_grey)
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                    }

                    @Override
                    public void onHidePromptComplete() {
                        // Re-enables the target that requestTutorialShow disabled and clears the
                        // guard, so that closeTutorial and onBackPressed see no prompt.
                        targetView.setEnabled(true);
                        mPrompt = null;
                    }
                })
                .show();
    }

    @Nullable
    private View getTutorialTargetView() {
        // On a phone the target is the last child of the toolbar's child at index 2, and only when
        // that child is an ActionMenuView. Any other structure returns null, and no tutorial is
        // shown.
        View targetView = null;
        if (isTabletInLandscape()) {
            targetView = mMoreView;
        } else {
            View childCompat = mToolbar.getChildAt(2);
            if (childCompat instanceof ActionMenuView) {
                ActionMenuView actionMenuView = (ActionMenuView) childCompat;
                targetView = actionMenuView.getChildAt(actionMenuView.getChildCount() - 1);
            }
        }
        return targetView;
    }

    private void fillOptionsMenu(Menu menu, MenuInflater inflater) {
        // With an inflater, the XML menu is used for the phone toolbar. Without one, as when
        // called from onCreateContextMenu, items are added in code using the MENU_ITEM_* ids and
        // order values 0 to 3.
        if (inflater != null) {
            fillOptionsMenuMobile(menu, inflater);
        } else {
            if (!mOpponent.isDeletedOrDeleting()) {
                MenuItem item = menu.add(Menu.NONE, MENU_ITEM_PROFILE, 0, getLocalizedText("$chat.profile"));
                item.setIcon(R.drawable.personal_icn);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

                item = menu.add(Menu.NONE, MENU_ITEM_GIFT, 0, getLocalizedText("$profileHeader.buttonGiveTheGift"));
                item.setIcon(R.drawable.ic_present);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            MenuItem item = menu.add(Menu.NONE, MENU_ITEM_MOVE, 1, getLocalizedText("$chats.moveToFolderChat"));
            item.setIcon(R.drawable.folder_dark_icn);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            item = menu.add(Menu.NONE, MENU_ITEM_COMPLAIN, 2, getLocalizedText("$chat.complain"));
            item.setIcon(R.drawable.report_icn);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            // A chat counts as blocked if it is flagged as banned or sits in the IGNORE folder, so
            // the label reads "unblock" in either case. performBanRequest uses the same rule to
            // choose its direction.
            boolean banned = mChat.isBanned() || mChat.getFolderId() == ChatsFolder.ChatFolderType.IGNORE.getId();
            item = menu.add(Menu.NONE, MENU_ITEM_BLOCK, 3, Localization.getString(banned ? "$chat.unblockUser" : "$chat.blockUser"));
            item.setIcon(R.drawable.block_icn);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void fillOptionsMenuMobile(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chats_user, menu);
        // Kept so onHiddenChanged can enable or disable the item later.
        mMoreMenu = menu.findItem(R.id.menu_more);

        MenuItem profileMenu = menu.findItem(R.id.menu_item_chat_profile);
        if (profileMenu != null) {
            // Profile and gift actions are hidden for deleted or deleting opponents, matching the
            // code-built menu, which leaves them out entirely.
            profileMenu.setVisible(!mOpponent.isDeletedOrDeleting());
            profileMenu.setTitle(getLocalizedText("$chat.profile"));
            profileMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    itemMenuProfile();
                    // Returning false lets the item continue through normal menu dispatch after
                    // the action has run.
                    return false;
                }
            });
        }

        MenuItem giveGiftMenu = menu.findItem(R.id.menu_item_chat_gift_give);
        if (giveGiftMenu != null) {
            giveGiftMenu.setVisible(!mOpponent.isDeletedOrDeleting());
            giveGiftMenu.setTitle(getLocalizedText("$profileHeader.buttonGiveTheGift"));
            giveGiftMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    sendGift();
                    return false;
                }
            });
        }

        MenuItem moveToFolderMenu = menu.findItem(R.id.menu_item_chat_move_to_folder);
        if (moveToFolderMenu != null) {
            moveToFolderMenu.setTitle(getLocalizedText("$chats.moveToFolderChat"));
            moveToFolderMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    loadChatFoldersAndShowMoveDialog();
                    return false;
                }
            });
        }

        MenuItem complainMenu = menu.findItem(R.id.menu_item_chat_complain);
        if (complainMenu != null) {
            complainMenu.setTitle(getLocalizedText("$chat.complain"));
            complainMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showComplainDialog();
                    return false;
                }
            });
        }

        boolean banned = mChat.isBanned() || mChat.getFolderId() == ChatsFolder.ChatFolderType.IGNORE.getId();
        String blockTitleKey = banned ? "$chat.unblockUser" : "$chat.blockUser";
        MenuItem blockUserMenu = menu.findItem(R.id.menu_item_chat_block);
        if (blockUserMenu != null) {
            blockUserMenu.setTitle(getLocalizedText(blockTitleKey));
            blockUserMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    performBanRequest();
                    return false;
                }
            });
        }
    }

    private void clearOptionsMenu(Menu menu) {
        // menu.clear below already removes every item; the explicit removals are by the
        // MENU_ITEM_* ids.
        menu.removeItem(MENU_ITEM_PROFILE);
        menu.removeItem(MENU_ITEM_GIFT);
        menu.removeItem(MENU_ITEM_MOVE);
        menu.removeItem(MENU_ITEM_COMPLAIN);
        menu.removeItem(MENU_ITEM_BLOCK);
        menu.clear();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Uses reflection on the support MenuBuilder, matched by simple class name, to show icons
        // in the overflow list. Any failure is only logged, and the menu is shown without icons.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                L.e("onMenuOpened", e);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void itemMenuProfile() {
        tryOpenUserProfile(mOpponent.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Handles the code-built ids, whether they come from the options menu or through
        // onContextItemSelected. Each handled case returns true, and anything else goes to the
        // superclass.
        switch (item.getItemId()) {
            case MENU_ITEM_PROFILE:
                itemMenuProfile();
                result = true;
                break;
            case MENU_ITEM_MOVE:
                loadChatFoldersAndShowMoveDialog();
                result = true;
                break;
            case MENU_ITEM_COMPLAIN:
                showComplainDialog();
                result = true;
                break;
            case MENU_ITEM_BLOCK:
                performBanRequest();
                result = true;
                break;
            case MENU_ITEM_GIFT:
                sendGift();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu belongs to the "more" view and is filled only in tablet landscape,
        // reusing the code-built item set.
        if (isTabletInLandscape()) {
            fillOptionsMenu(menu, null);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Routes context-menu taps through the same switch as the options menu, falling back to
        // the superclass when nothing matches.
        return onOptionsItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera returns its result to a possibly recreated fragment that needs
        // the output URI.
        outState.putParcelable(EXTRA_KEY_PHOTO_URI, mPhotoUri);
    }

    private void closeTutorial() {
        if (mPrompt != null) {
            // Dismissing the prompt directly and clearing the field means a later onBackPressed is
            // not consumed.
            mPrompt.dismiss();
            mPrompt = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the parent ChatsFragment's search action view is expanded, teardown stops after
        // closing the tutorial. The event bus registration, the adapter binding and the keyboard
        // are then left as they are.
        closeTutorial();
        if (getParentFragment() instanceof ChatsFragment) {
            ChatsFragment parent = (ChatsFragment) getParentFragment();
            MenuItem searchMenu = parent.getSearchMenuItem();
            if (searchMenu != null && searchMenu.isActionViewExpanded()) {
                return;
            }
        }
        getEventBus().unregister(this);
        if (mRecyclerView != null) {
            // Detaching the adapter and clearing the field makes delayed runnables and
            // onPendingAction see that the view is gone.
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }
        KeyboardUtils.hide(mMessageEditText);
    }

    @Override
    public void onDestroy() {
        if (mChatAdapter != null) {
            // Paired with the start call in onActivityCreated; skipped if the view was never
            // created.
            mChatAdapter.stop(this);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGE_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns MediaStore image ids, and each becomes its own content
                    // URI and its own photo message. For example, ids {42, 43} produce two
                    // messages, for EXTERNAL_CONTENT_URI/42 and EXTERNAL_CONTENT_URI/43.
                    long[] selectedImages = data.getLongArrayExtra("EXTRA_KEY_IMAGES_LIST");
                    for (long photoId : selectedImages) {
                        Uri photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(photoId));
                        sendPhotoChatMessage(photoUri);
                    }
                }
                break;
            case REQUEST_CODE_IMAGE_CAPTURE:
                // mPhotoUri was set by dispatchTakePictureIntent and restored from saved state if
                // the fragment was recreated; without it the capture is ignored.
                if (resultCode == Activity.RESULT_OK && mPhotoUri != null) {
                    sendPhotoChatMessage(mPhotoUri);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads the next page of history using the adapter's last message id as
        // the cursor.
        loadMore();
    }

    @Override
    public void onRequestSuccess(ChatMessage.List chatMessages) {
        // An empty page turns pull-to-refresh off, since the cursor has reached the end of the
        // history.
        mSwipeRefreshLayout.setEnabled(!chatMessages.isEmpty());
        mSwipeRefreshLayout.setRefreshing(false);
        mChatAdapter.setPendingAction(ChatAdapter.PendingAction.MESSAGES_LOADED);
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // On failure the adapter gets REFRESH instead of MESSAGES_LOADED, so no scroll to a loaded
        // page follows.
        mChatAdapter.setPendingAction(ChatAdapter.PendingAction.REFRESH);
        // No-network failures show no dialog. Others show a dialog unless any error in the list
        // has code 651.
        if (!(e instanceof NoNetworkException)) {
            List<gs.kama.myfriends.app.api.network.model.Error> errors = ExceptionFinder.getErrors(e);
            boolean handled = false;
            if (errors != null) {
                for (gs.kama.myfriends.app.api.network.model.Error error : errors) {
                    // Error 651 is not shown to the user.
                    if (error != null && error.getCode() == 651) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                DialogUtils.showError(getActivity(), e);
            }
        }
    }

    @Override
    public void onPendingAction(ChatAdapter.PendingAction pendingAction) {
        // Pending actions can arrive after onDestroyView; these null checks are how the fragment
        // tells.
        if (mRecyclerView == null || mChatAdapter == null) {
            return; // View was destroyed.
        }
        if (pendingAction == ChatAdapter.PendingAction.MESSAGES_LOADED) {
            int position;
            // A null cursor means the first page, so the list jumps to the newest message.
            // Otherwise it jumps to the message that was the cursor, offset by the date header's
            // height so that message stays just below the header. For example, if the cursor
            // message is now at position 20 and the header is 48 px, the list scrolls to (20, 48).
            if (mChatRequest.getFrom() == null) {
                position = mChatAdapter.getItemCount() - 1;
                mLayoutManager.scrollToPosition(position);
            } else {
                position = mChatAdapter.getMessagePositionById(mChatRequest.getFrom());
                int dateViewHeight = mChatAdapter.getDateViewHeight();
                mLayoutManager.scrollToPositionWithOffset(position, dateViewHeight);
            }
            performChatSeenRequest(position);
        } else if (pendingAction == ChatAdapter.PendingAction.MESSAGE_ADDED) {
            // A message was added at the end, either incoming or outgoing; the scroll is posted so
            // it runs after the adapter has laid out the new row.
            final int position = mChatAdapter.getItemCount() - 1;
            if (position >= 0) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(position);
                    }
                });
                performChatSeenRequest(position);
            }
        }
        // Called for every pending action, including REFRESH, so the empty state and profile card
        // follow the current message count.
        updateContentVisibility();
    }

    @Override
    public void onProfileClick(String userId) {
        // A tap within 1 s of the previous accepted tap on any debounced action is ignored.
        if (SystemClock.elapsedRealtime() - mLastProfileClickTime > DEFAULT_CLICK_DELAY) {
            mLastProfileClickTime = SystemClock.elapsedRealtime();
            tryOpenUserProfile(userId);
        }
    }

    @Override
    public void onPhotoClick(View view, long messageId) {
        // Shares the profile-click debounce, so a photo tap right after an avatar tap is dropped.
        if (SystemClock.elapsedRealtime() - mLastProfileClickTime < DEFAULT_CLICK_DELAY) {
            return;
        }
        mLastProfileClickTime = SystemClock.elapsedRealtime();
        // Opens the photo viewer as a child page and gives it this fragment as the
        // PhotoPreviewHolder, so the viewer can ask for the thumbnail's on-screen bounds.
        ChatPhotosListFragment fragment = ChatPhotosListFragment.newInstance(mOpponent, mChat.getChatId(), messageId);
        fragment.setPhotoExtras(view);
        fragment.setPhotoPreviewHolder(this);
        getNavigationManager().addChild(fragment, false);
    }

    @Override
    public void onLongClick(View view, final long messageId) {
        // messageId here is the local inner id; the row stays highlighted through
        // setSelectedMessageInnerId until the dialog is dismissed.
        final ChatMessage chatMessage = mChatAdapter.getChatMessageByInnerId(messageId);
        if (chatMessage != null) {
            final long messageInnerId = chatMessage.getId();
            boolean hideCopyButton = !chatMessage.isCanCopy();
            mChatAdapter.setSelectedMessageInnerId(messageInnerId);
            mDialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_Social);
            mDialog.setContentView(R.layout.dialog_chat_message_actions);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mChatAdapter.setSelectedMessageInnerId(0);
                }
            });
            Window window = mDialog.getWindow();
            if (window == null) {
                // Without a window the dialog cannot be sized or shown, so the field is cleared
                // and nothing is displayed.
                mDialog = null;
            } else {
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                // The dialog is 112 dp tall with both buttons and half that, 56 dp, when copying
                // is not allowed and only the delete button shows.
                wlp.height = UIUtils.convertDpToPixels(getContext(), 112);
                if (hideCopyButton) {
                    wlp.height /= 2;
                }
                window.setAttributes(wlp);

                View copyButton = mDialog.findViewById(R.id.copy_button);
                copyButton.setVisibility(hideCopyButton ? View.GONE : View.VISIBLE);
                copyButton.setOnClickListener(mClickListener);
                // Both buttons carry the inner id as a tag, and mClickListener casts it back to
                // long to find the message.
                copyButton.setTag(R.id.TAG_MESSAGE_INNER_ID, messageInnerId);

                View deleteButton = mDialog.findViewById(R.id.delete_button);
                deleteButton.setOnClickListener(mClickListener);
                deleteButton.setTag(R.id.TAG_MESSAGE_INNER_ID, messageInnerId);

                mDialog.show();
            }
        }
    }

    @Override
    public void onRetryClick(long messageInnerId, MessageType messageType) {
        try {
            ChatMessage message;
            // The message is reloaded from the database by its inner id as the concrete class for
            // its type, so the photo path or GIF payload is available when the request is rebuilt.
            switch (messageType) {
                case PHOTO:
                    message = DbUtils.loadFromDb(AppContext.getContext(), messageInnerId, PhotoChatMessage.class);
                    break;
                case GIPHY:
                    message = DbUtils.loadFromDb(AppContext.getContext(), messageInnerId, GiphyChatMessage.class);
                    break;
                default:
                    message = DbUtils.loadFromDb(AppContext.getContext(), messageInnerId, ChatMessage.class);
                    break;
            }
            if (message != null) {
                // The state is changed to SENDING in the adapter before the request goes out, so
                // the row stops showing its error while the retry runs.
                message.setMessageState(MessageState.SENDING);
                mChatAdapter.updateMessageState(message);
                performSendChatMessageRequest(message);
            }
        } catch (Exception e) {
            L.e("Error querying chat message.", e);
        }
    }

    @Override
    public void onEventMainThread(NavigationEvent.ItemSelected event) {
        // Navigating to another item dismisses any tutorial prompt that is still showing.
        closeTutorial();
    }

    @Override
    public void onEventMainThread(CometEvent.OnlineChanged event) {
        OnlineChangedMessage message = event.getMessage();
        if (message != null) {
            Profile profile = message.getProfile();
            // Only this chat's opponent is matched, and the id comparison ignores case.
            if (profile != null && profile.getId().equalsIgnoreCase(mOpponent.getId())) {
                updateUserOnlineStatus(profile);
            }
        }
    }

    @Override
    public void onEventMainThread(CometEvent.ChatMessage event) {
        ChatIncomingMessage chatIncomingMessage = event.getMessage();
        // Events for other conversations are ignored; the opponent id comparison here is
        // case-sensitive.
        if (chatIncomingMessage.getOpponent() != null && chatIncomingMessage.getOpponent().getId().equals(mOpponent.getId())) {
            ChatMessage chatMessage = chatIncomingMessage.getChatMessage();
            String correlationId = chatIncomingMessage.getCorrelationId();
            // The correlation id is copied onto the message before the adapter's duplicate lookup,
            // which is how an echo of a locally sent message can be matched.
            chatMessage.setCorrelationId(correlationId);
            // An arriving message ends the opponent's typing indicator right away, without waiting
            // for the 5 s timer.
            mChatAdapter.setTyping(false);
            ChatMessage existsChatMessage = mChatAdapter.getChatMessage(chatMessage);
            if (existsChatMessage == null) {
                mChatAdapter.addMessage(chatMessage);
                mChatAdapter.setPendingAction(ChatAdapter.PendingAction.MESSAGE_ADDED);
            } else {
                // Message already exists.
                mChatAdapter.setPendingAction(ChatAdapter.PendingAction.MESSAGE_ADDED);
                // The message is already in the adapter, so nothing is added; instead, observers
                // of the messages URI are notified so that they re-read the stored rows.
                DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
            }
        }
    }

    @Override
    public void onEventMainThread(CometEvent.ChatDelivered event) {
        ChatDeliveredMessage message = event.getMessage();
        if (message.getOpponentId().equals(mOpponent.getId())) {
            // Delivery covers a range of server message ids, from and to, while the seen event
            // below marks everything up to one id.
            mChatAdapter.updateMessagesState(message.getFromMessageId(), message.getToMessageId(), MessageState.DELIVERED);
        }
    }

    @Override
    public void onEventMainThread(CometEvent.ChatSeen event) {
        ChatSeenMessage message = event.getMessage();
        if (message.getOpponentId().equals(mOpponent.getId())) {
            mChatAdapter.updateMessagesState(message.getToMessageId(), MessageState.SEEN);
        }
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatsUserBanned event) {
        if (mChat != null) {
            mChat.setBanned(event.isBanned());
            // The folder follows the ban: IGNORE when banned, otherwise FAVORITES for a favourite
            // chat and ALL for any other. performBanRequest applies the same rule.
            if (event.isBanned()) {
                mChat.setFolderId(ChatsFolder.ChatFolderType.IGNORE.getId());
            } else if (mChat.isFavorite()) {
                mChat.setFolderId(ChatsFolder.ChatFolderType.FAVORITES.getId());
            } else {
                mChat.setFolderId(ChatsFolder.ChatFolderType.ALL.getId());
            }
            if (isAdded()) {
                // Rebuilds the menu so the block item's label matches the new state; skipped when
                // the fragment is detached.
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatMoved event) {
        // One move can cover several chats, so this chat is updated only if its opponent is in the
        // event's list.
        if (mOpponent != null && event.getOpponentIds().contains(mOpponent.getId())) {
            mChat.setFolderId(event.getFolderId());
            updateFolderView();
        }
    }

    @Override
    public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event) {
        // Rebinds all rows so avatars reload, and refreshes the send button, which shows the
        // user's own avatar while it is disabled.
        mChatAdapter.notifyDataSetChanged();
        updateSendButtonState();
    }

    @Override
    public void onEventMainThread(CometEvent.ChatWriting event) {
        if (event == null) {
            return;
        }
        ChatWritingMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        String opponentId = message.getOpponentId();
        if (mOpponent != null && mOpponent.getId().equalsIgnoreCase(opponentId)) {
            mChatAdapter.setTyping(true);
            // Each writing event restarts the 5 s timer. For example, events at 0 s and 3 s keep
            // the indicator visible until 8 s.
            mHandler.removeCallbacks(mTypingHideRunnable);
            mHandler.postDelayed(mTypingHideRunnable, TYPING_HIDE_DELAY_MILLIS);
        }
    }

    @Override
    public void onEventMainThread(ChatEvent.ChatsFoldersUpdate event) {
        updateFolderView();
    }

    @Override
    public void onEventMainThread(ChatEvent.ActionMode event) {
        if (mMoreView != null) {
            // The "more" view is hidden while the chats list is in action mode and shown again
            // when it ends.
            mMoreView.setVisibility(event.isStarted() ? View.GONE : View.VISIBLE);
        }
    }

    private void performChatMessagesRequest() {
        // The spinner is turned on here and turned off in onRequestSuccess or in setEmpty.
        mSwipeRefreshLayout.setRefreshing(true);
        getSpiceHelper().executeRequest(mChatRequest, this);
    }

    private void loadMore() {
        // The adapter's last message id is used as the paging cursor, and onPendingAction later
        // scrolls to the message with that id.
        Long lastMessageId = mChatAdapter.getLastMessageId();
        mChatRequest.setFrom(lastMessageId);
        performChatMessagesRequest();
    }

    private void updateFolderView() {
        // No label is shown for the ALL and IGNORE folders, or when the folder is not found in the
        // local database.
        if (mChat.getFolderId() == ChatsFolder.ChatFolderType.ALL.getId() || mChat.getFolderId() == ChatsFolder.ChatFolderType.IGNORE.getId()) {
            mFolderView.setVisibility(View.GONE);
        } else {
            ChatsFolder chatsFolder = ChatsFoldersRequest.getFolderFromDb(mChat.getFolderId());
            if (chatsFolder == null) {
                mFolderView.setVisibility(View.GONE);
            } else {
                mFolderView.setVisibility(View.VISIBLE);
                mFolderView.setText(Localization.getString(chatsFolder.getFolderName()));
            }
        }
    }

    private void performChatsMoveRequest(final long destFolderId, ChatsMoveBody chatsMoveBody) {
        BaseRequest<ChatsMoveResult.List, ChatsApiService> request;
        // Moving to ALL is sent as a removal from the current folder instead of as a move.
        if (destFolderId == ChatsFolder.ChatFolderType.ALL.getId()) { // Delete from folder.
            request = new ChatsDeleteFromFolderRequest(chatsMoveBody);
        } else {
            request = new ChatsMoveRequest(destFolderId, chatsMoveBody);
        }
        getSpiceHelper().executeRequest(request, new RequestListener<ChatsMoveResult.List>() {
            @Override
            public void onRequestSuccess(ChatsMoveResult.List result) {
                // Only recipients whose result reports success are collected; the database update
                // and the ChatMoved broadcast use this list.
                ArrayList<String> opponentIds = new ArrayList<>(result.size());
                for (ChatsMoveResult chatsMoveResult : result) {
                    if (chatsMoveResult != null && chatsMoveResult.isSuccess()) {
                        opponentIds.add(chatsMoveResult.getRecipientId());
                    }
                }
                // Leaving IGNORE clears the local banned flag, so fillOptionsMenu offers "block"
                // again.
                if (mChat.getFolderId() == ChatsFolder.ChatFolderType.IGNORE.getId()) {
                    mChat.setBanned(false);
                }
                mChat.setFolderId(destFolderId);
                // The database update matches by opponent, so every successfully moved chat is
                // updated, not only this one.
                moveChats(destFolderId, opponentIds);
                updateFolderView();
                getActivity().supportInvalidateOptionsMenu();
                String message;
                if (destFolderId == ChatsFolder.ChatFolderType.IGNORE.getId()) {
                    message = Localization.getString("$chats.movedToIgnored");
                } else if (destFolderId == ChatsFolder.ChatFolderType.FAVORITES.getId()) {
                    message = Localization.getString("$chats.movedToFavourites");
                } else {
                    message = Localization.getString("$chats.removedFromFolder");
                }
                Snackbar.make(getSnackbarView(), Localization.getString(message), Snackbar.LENGTH_SHORT).show();
                // The fragment also receives this broadcast through its own ChatMoved handler and
                // reapplies the same folder id.
                getEventBus().post(new ChatEvent.ChatMoved(destFolderId, opponentIds));
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getActivity(), e);
            }
        }, true);
    }

    private void performComplainRequest(Complaint.Reason reason) {
        // Complaints made from the chat are always about the opponent's profile.
        Complaint.Type type = Complaint.Type.profiles;
        String objectId = mOpponent.getId();
        Complaint complaint = new Complaint(reason);
        ComplaintRequest request = new ComplaintRequest(type, objectId, complaint);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                // The confirmation goes out as an event, so a snackbar can be shown even if this
                // fragment is gone.
                getEventBus().post(new SnackbarEvent.Complaint("$complaint.accepted"));
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getActivity(), e);
            }
        });
    }

    private final Runnable mTypingHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted with TYPING_HIDE_DELAY_MILLIS and restarted by every writing event.
            mChatAdapter.setTyping(false);
        }
    };

    private final Runnable mTypingRequestRunnable = new Runnable() {
        // Both outcomes clear the in-progress flag; a failed typing notification is not retried.
        RequestListener<Boolean> mRequestListener = new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                mRequestInProgress.set(false);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mRequestInProgress.set(false);
            }
        };

        @Override
        public void run() {
            // The flag is set and the time recorded before the request starts, so edits that
            // arrive meanwhile are throttled.
            mRequestInProgress.set(true);
            mLastWritingRequestTime = SystemClock.elapsedRealtime();
            getSpiceHelper().executeRequest(mChatWritingRequest, mRequestListener);
        }
    };

    private final Runnable mLoadGpihysRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels the previous loader and starts a fresh search at offset 0 with the current
            // input, which is trending when the input is empty.
            if (mGiphyLoadTask != null) {
                mGiphyLoadTask.cancel(true);
            }
            mGiphyLoadTask = new GiphyLoadTask(0);
            mGiphyLoadTask.execute(mMessageEditText.getText().toString());
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Updated on every scroll step and read when scrolling stops, so only the final
            // position produces a seen request.
            mLastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                performChatSeenRequest(mLastCompletelyVisibleItemPosition);
            }
        }
    };

    private void onSendChatMessageClick() {
        // Sending uses the GIF path whenever the GIF panel is visible and the text path otherwise.
        if (mGiphyLayout.getVisibility() == View.VISIBLE) {
            sendGiphyChatMessage();
        } else {
            sendCommonChatMessage();
        }
    }

    private void sendCommonChatMessage() {
        // Trimmed text that is empty sends nothing. Otherwise the input is cleared and the first
        // character is upper-cased, so "  hello " is sent as "Hello".
        String message = mMessageEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            mMessageEditText.getText().clear();
            StringBuilder sb = new StringBuilder(message);
            sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            ChatMessage chatMessage = new CommonChatMessage.Builder()
                    .setChatId(mChat.getChatId())
                    .setFromUserId(AccountUtils.getCurrentUserId())
                    .setToUserId(mOpponent.getId())
                    .setMessage(sb.toString())
                    .setDateTime(getCreationDate())
                    .setMessageState(MessageState.SENDING)
                    .setCorrelationId(ChatMessage.generateCorrelationId())
                    .build();
            sendChatMessage(chatMessage);
        }
    }

    private void sendPhotoChatMessage(Uri photoUri) {
        // Photos do not check the file here; getChatMessageRequest resolves the URI when the
        // request is built and marks the message ERROR if it fails.
        L.i("photoUri: " + photoUri);
        ChatMessage chatMessage = new PhotoChatMessage.Builder()
                .setChatId(mChat.getChatId())
                .setFromUserId(AccountUtils.getCurrentUserId())
                .setToUserId(mOpponent.getId())
                .setPhotoPath(photoUri.toString())
                .setDateTime(getCreationDate())
                .setMessageState(MessageState.SENDING)
                .setCorrelationId(ChatMessage.generateCorrelationId())
                .build();
        sendChatMessage(chatMessage);
    }

    private void sendGiphyChatMessage() {
        GiphyPayload giphyPayload = mGiphyAdapter.getSelectedGiphy();
        // Sending requires a selected GIF; updateSendButtonState keeps the button disabled until
        // there is one.
        if (giphyPayload == null) {
            L.w("Giphy payload is null");
        } else {
            // The panel is closed before the message is built; the payload was already taken from
            // the adapter, which closing clears.
            closeGiphySearchView();
            ChatMessage chatMessage = new GiphyChatMessage.Builder()
                    .setChatId(mChat.getChatId())
                    .setFromUserId(AccountUtils.getCurrentUserId())
                    .setToUserId(mOpponent.getId())
                    .setGiphyPayload(giphyPayload)
                    .setDateTime(getCreationDate())
                    .setMessageState(MessageState.SENDING)
                    .setCorrelationId(ChatMessage.generateCorrelationId())
                    .build();
            sendChatMessage(chatMessage);
        }
    }

    private void sendChatMessage(ChatMessage chatMessage) {
        L.i("Chat message: " + chatMessage);
        // Optimistic send: the message is shown as SENDING before any network call, and
        // performSendChatMessageRequest later sets ERROR if the send fails.
        mChatAdapter.addMessage(chatMessage);
        mChatAdapter.setPendingAction(ChatAdapter.PendingAction.MESSAGE_ADDED);
        setContentVisible();
        performSendChatMessageRequest(chatMessage);
    }

    @NonNull
    private DateTime getCreationDate() {
        DateTime creationDate;
        Long lastMessageDate = mChatAdapter.getLastMessageDate();
        // New messages must sort after the newest one shown. If that message is not older than
        // now, one millisecond is added to its time. For example, with a last date of 1 000 500 ms
        // and a clock reading 1 000 000 ms, the new date is 1 000 501 ms.
        if (lastMessageDate != null && !DateTime.now().isAfter(lastMessageDate)) {
            creationDate = new DateTime(lastMessageDate + 1); // Always use the newest date for current user.
        } else {
            creationDate = DateTime.now();
        }
        L.i("lastMessageDate=" + lastMessageDate + ", creationDate=" + creationDate.getMillis());
        return creationDate;
    }

    private void performSendChatMessageRequest(final ChatMessage chatMessage) {
        BaseRequest request = getChatMessageRequest(chatMessage);
        // A null request means the type is unknown or the photo file could not be found; the
        // message becomes ERROR and a load-failed message is shown.
        if (request == null) {
            chatMessage.setMessageState(MessageState.ERROR);
            mChatAdapter.updateMessageState(chatMessage);
            DialogUtils.showMessage(getActivity(), "$popup.loading.failed");
        } else {
            getSpiceHelper().executeRequest(request, new RequestListener<Long>() {
                @Override
                public void onRequestSuccess(Long messageId) {
                    TrackingHelper.measureEventWroteMessage();
                    getAnalyticsEventSender().chatsMessageSent();
                    getAnalyticsEventSender().chatsMessageSent(mSourceFolder, mOpponent);
                    setContentVisible();
                    long chatId = mChat.getChatId();
                    // A chat id of 0 means the chat has no known id yet, so it is fetched before
                    // the stored message's chat id is filled in.
                    if (chatId == 0) {
                        performChatRequest(messageId);
                    } else {
                        updateChatMessageChatId(chatId, messageId);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    chatMessage.setMessageState(MessageState.ERROR);
                    mChatAdapter.updateMessageState(chatMessage);
                    List<gs.kama.myfriends.app.api.network.model.Error> errors = ExceptionFinder.getErrors(e);
                    // A failure with no parsed errors only marks the message ERROR and shows no
                    // dialog.
                    if (errors != null && !errors.isEmpty()) {
                        boolean handled = false;
                        // For accounts without VIP, a USER_RESTRICTION error opens the premium
                        // offer instead of the generic error dialog.
                        if (!getVipStatus()) {
                            for (gs.kama.myfriends.app.api.network.model.Error error : errors) {
                                if (error.getCode() == ErrorCode.USER_RESTRICTION.getCode()) {
                                    showPremiumAccountDialog();
                                    handled = true;
                                    break;
                                }
                            }
                        }
                        if (!handled) {
                            DialogUtils.showError(getActivity(), e);
                        }
                    }
                }
            });
        }
    }

    @Nullable
    private BaseRequest getChatMessageRequest(ChatMessage message) {
        BaseRequest request = null;
        // Builds the send request for the message's type, or returns null for an unknown type or a
        // photo that cannot be read.
        switch (message.getType()) {
            case COMMON:
                ChatOutgoingCommonMessagePayload payload = new ChatOutgoingCommonMessagePayload(message.getCorrelationId(), message.getMessage());
                request = new ChatOutgoingCommonMessage(mOpponent.getId(), payload);
                break;
            case PHOTO:
                final ChatOutgoingPhotoMessagePayload photoPayload = new ChatOutgoingPhotoMessagePayload(message.getCorrelationId());
                PhotoChatMessage photoChatMessage = (PhotoChatMessage) message;
                String photoPath = photoChatMessage.getPhotoPath();
                // The stored path is a URI string; it must resolve to an existing file path or the
                // message is marked ERROR and no request is made.
                String realPath = FileUtils.getRealPathFromUri(getContext(), Uri.parse(photoPath));
                if (TextUtils.isEmpty(realPath)) {
                    message.setMessageState(MessageState.ERROR);
                    mChatAdapter.updateMessageState(message);
                } else {
                    File photo = new File(realPath);
                    if (!photo.exists()) {
                        message.setMessageState(MessageState.ERROR);
                        mChatAdapter.updateMessageState(message);
                    } else {
                        request = new ChatOutgoingPhotoMessage(mOpponent.getId(), photoPayload, photo);
                        // The progress listener needs a final copy of the message to report its
                        // inner id.
                        final ChatMessage finalMessage = message;
                        ((ChatOutgoingPhotoMessage) request).setProgressListener(new ProgressListener() {
                            @Override
                            public void transferred(long totalBytes, long transferredBytes, Object tag) {
                                // Progress is a percentage of bytes sent. For example, 512 of 2048
                                // bytes gives 25.0, which is posted with the message's inner id
                                // for its row to show.
                                float progress = ((float) transferredBytes / totalBytes) * 100;
                                getEventBus().post(new NetworkEvent.RequestProgressEvent(finalMessage.getId(), progress));
                            }
                        });
                    }
                }
                break;
            case GIPHY:
                GiphyChatMessage giphyChatMessage = (GiphyChatMessage) message;
                ChatOutgoingGiphyMessagePayload giphyPayload = new ChatOutgoingGiphyMessagePayload(giphyChatMessage.getMessagePayload(), giphyChatMessage.getCorrelationId());
                request = new ChatOutgoingGiphyMessage(mOpponent.getId(), giphyPayload);
                break;
            default:
                L.w("Unknown message type: " + message.getType());
                break;
        }
        return request;
    }

    private void showPremiumAccountDialog() {
        PremiumAccountBottomSheetDialog dialog = PremiumAccountBottomSheetDialog.newInstance(PremiumFeature.ADVANCED_CONTACT_LIMIT);
        dialog.show(getChildFragmentManager(), PremiumAccountBottomSheetDialog.TAG);
    }

    private boolean getVipStatus() {
        // A missing current profile counts as not VIP.
        boolean vipAccount = false;
        ProfileWrapper profileWrapper = ProfileWrapper.current();
        if (profileWrapper != null) {
            vipAccount = profileWrapper.isVipAccount();
        }
        return vipAccount;
    }

    private void performChatRequest(final Long messageId) {
        ChatRequest request = new ChatRequest(mOpponent.getId());
        // A failure leaves the stored message without a chat id, with no retry.
        getSpiceHelper().executeRequest(request, new RequestListener<Chat>() {
            @Override
            public void onRequestSuccess(Chat chat) {
                updateChatMessageChatId(chat.getChatId(), messageId);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Do nothing.
            }
        });
    }

    private void updateChatMessageChatId(Long chatId, Long messageId) {
        try {
            DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            Dao<ChatMessage, Long> chatMessageDao = helper.getDao(ChatMessage.class);
            UpdateBuilder<ChatMessage, Long> updateBuilder = chatMessageDao.updateBuilder();
            // Sets the chat_id column on rows whose message_id equals the server id the send
            // returned. update holds the number of changed rows, which is 0 if the row is not
            // stored yet.
            updateBuilder.updateColumnValue("chat_id", chatId);
            updateBuilder.where().eq("message_id", messageId);
            int update = chatMessageDao.update(updateBuilder.prepare());
            L.i("update: " + update);
            // Tells observers of the messages URI to re-read the rows.
            DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
        } catch (SQLException e) {
            L.e("Error updating chat id for chat message.", e);
        }
    }

    private void performBanRequest() {
        // The request direction follows the current state: ban only when the chat is neither
        // flagged nor in IGNORE, otherwise unban.
        boolean ban = !mChat.isBanned() && mChat.getFolderId() != ChatsFolder.ChatFolderType.IGNORE.getId();
        UserBanRequest request = new UserBanRequest(mOpponent.getId(), ban);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean isSuccess) {
                String message;
                // A false result changes no local state but still rebuilds the menu and posts the
                // events, now carrying a "failed" message key.
                if (isSuccess) {
                    mChat.setBanned(ban);
                    if (ban) {
                        mChat.setFolderId(ChatsFolder.ChatFolderType.IGNORE.getId());
                    } else if (mChat.isFavorite()) {
                        mChat.setFolderId(ChatsFolder.ChatFolderType.FAVORITES.getId());
                    } else {
                        mChat.setFolderId(ChatsFolder.ChatFolderType.ALL.getId());
                    }
                    message = ban ? "$complaint.userBanned" : "$complaint.userUnbanned";
                } else {
                    message = ban ? "$complaint.userBanFailed" : "$complaint.userUnbanFailed";
                }
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }
                // The broadcast reports the requested direction even when the server returned
                // false.
                getEventBus().post(new ChatEvent.ChatsUserBanned(mOpponent.getId(), ban));
                getEventBus().post(new SnackbarEvent.UserBannedEvent(message, mOpponent.getId()));
                if (ban) {
                    getAnalyticsEventSender().chatsBlockedUser();
                }
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getActivity(), e);
            }
        });
    }

    /**
     * Perform mark as seen request for visible messages.
     *
     * @param position adapter (message) position, was visible.
     */
    private void performChatSeenRequest(int position) {
        if (mHidden) {
            // Fragment is hidden, seen request is sent when it is shown again.
            return;
        }
        if (position < 0) {
            // The position is clamped to the adapter's range. For example, -1 becomes 0, and 25
            // becomes 19 when there are 20 items.
            position = 0;
        } else if (position >= mChatAdapter.getItemCount()) {
            position = mChatAdapter.getItemCount() - 1;
        }
        Long messageId = mChatAdapter.getMessageId(position);
        // The id is recorded before the seen checks, so a message that was already seen or sent by
        // the user is not looked up again until another id comes into view.
        if (messageId != null && mLastSeenChatMessageId != messageId) {
            mLastSeenChatMessageId = messageId;
            ChatMessage chatMessage = mChatAdapter.getChatMessage(messageId);
            // Only incoming messages not yet seen trigger the request. The counter event is posted
            // right away, while the local seen state changes only after the server confirms.
            if (chatMessage != null && !chatMessage.isSeen() && !chatMessage.isSelf()) {
                ChatSeenMessage chatSeenMessage = new ChatSeenMessage(mOpponent.getId(), messageId);
                ChatSeenBody chatSeenBody = new ChatSeenBody();
                chatSeenBody.addChatSeenMessage(chatSeenMessage);
                ChatSeenRequest request = new ChatSeenRequest(chatSeenBody);
                getSpiceHelper().executeRequest(request, new RequestListener<ChatSeenResult.List>() {
                    @Override
                    public void onRequestSuccess(ChatSeenResult.List seenResult) {
                        mChatAdapter.markMessagesAsSeen(messageId);
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }
                });
                getEventBus().post(new ChatEvent.ChatUpdateCounter(mOpponent.getId()));
            }
        }
    }

    private void loadChatFoldersAndShowMoveDialog() {
        // Folders are fetched fresh each time, and the move dialog opens only after they arrive.
        getSpiceHelper().executeRequest(new ChatsFoldersRequest(), new RequestListener<ChatsFolder.List>() {
            @Override
            public void onRequestSuccess(ChatsFolder.List chatsFolders) {
                showMoveDialog(chatsFolders);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getContext(), e);
            }
        }, true);
    }

    private void showMoveDialog(ChatsFolder.List folders) {
        // The adapter receives the chat's current folder id along with the folder list.
        final ChatsFoldersAdapter adapter = new ChatsFoldersAdapter(getActivity(), R.layout.list_item_chat_folder, mChat.getFolderId());
        adapter.setFolders(folders);
        new AlertDialogPro.Builder(getActivity())
                .setTitle(Localization.getString("$chats.moveToFolderChat"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChatsFolder folder = (ChatsFolder) adapter.getItem(which);
                        if (folder != null) {
                            ChatsMoveBody chatsMoveBody = new ChatsMoveBody();
                            chatsMoveBody.addOpponentId(mOpponent.getId());
                            performChatsMoveRequest(folder.getFolderId(), chatsMoveBody);
                        }
                    }
                })
                .show();
    }

    private void showComplainDialog() {
        final ComplaintsAdapter adapter = new ComplaintsAdapter(getActivity(), R.layout.list_item_popup);
        new AlertDialog.Builder(getActivity())
                .setTitle(Localization.getString("$complain.specifyTheReason"))
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index is mapped straight into Complaint.Reason.values(),
                        // so ComplaintsAdapter must list the reasons in the same order as the
                        // enum.
                        Complaint.Reason reason = Complaint.Reason.values()[which];
                        performComplainRequest(reason);
                    }
                })
                .show();
    }

    private void updateToolbar(boolean removeTitle) {
        // Only the phone layout uses the shared toolbar. Removing the title restores the menu home
        // button; adding it sets the back button and blanks the default title.
        if (!isTabletInLandscape()) {
            PageFragment parent = (PageFragment) getParentFragment();
            if (parent != null) {
                Toolbar toolbar = parent.getToolbar();
                if (toolbar != null) {
                    if (removeTitle) {
                        parent.setHomeAsUpIndicator(PageFragment.ToolbarHomeButtonType.MENU);
                        toolbar.removeView(mTitleView);
                    } else {
                        View title = toolbar.findViewById(R.id.title);
                        // The lookup by R.id.title stops the custom title being added twice when
                        // onResume runs more than once.
                        if (title == null) {
                            toolbar.setTitle("");
                            toolbar.addView(mTitleView);
                            parent.setHomeAsUpIndicator(PageFragment.ToolbarHomeButtonType.BACK);
                        }
                    }
                    // Rebuilt after every title change so the options menu matches the toolbar
                    // state.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        }
    }

    private void updateUserOnlineStatus(Profile profile) {
        // A resource id of 0 means no drawable. Deleted opponents and any online state or
        // connection type without a case keep 0, and tablet landscape then clears the indicator
        // background.
        int leftDrawableResId = 0;
        int rightDrawableResId = 0;
        if (profile != null && !profile.isDeletedOrDeleting()) {
            switch (profile.getOnlineState()) {
                case ONLINE:
                    leftDrawableResId = R.drawable.shape_friends_online_indicator_green_big;
                    break;
                case IDLE:
                    leftDrawableResId = R.drawable.shape_friends_online_indicator_orange_big;
                    break;
                case OFFLINE:
                    leftDrawableResId = R.drawable.shape_friends_online_indicator_red_big;
                    break;
            }
            switch (profile.getConnectionType()) {
                case ANDROID:
                case IOS:
                    rightDrawableResId = R.drawable.via_phone_dark_icn;
                    break;
            }
        }
        if (isTabletInLandscape()) {
            mOnlineIndicator.setBackgroundResource(leftDrawableResId);
        } else {
            if (mTitleTextView != null) {
                Drawable drawableLeft = leftDrawableResId == 0 ? null : getResources().getDrawable(leftDrawableResId);
                Drawable drawableRight = rightDrawableResId == 0 ? null : getResources().getDrawable(rightDrawableResId);
                if (drawableRight != null) {
                    int alpha = 180;
                    // The phone icon is tinted semi-transparent white, alpha 180 of 255, to sit on
                    // the toolbar title.
                    drawableRight.setColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_IN);
                }
                mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
            }
        }
    }

    private void updateSendButtonState() {
        // Posted so the avatar has been measured; its width is used as the size when loading the
        // user's own avatar.
        mAvatarImageView.post(new Runnable() {
            @Override
            public void run() {
                boolean enabled = !TextUtils.isEmpty(mMessageEditText.getText().toString().trim());
                // In GIF mode the text does not matter; the button is enabled only when a GIF is
                // selected.
                if (mGiphyLayout.getVisibility() == View.VISIBLE) {
                    enabled = mGiphyAdapter.getSelectedGiphy() != null;
                }
                if (enabled) {
                    mAvatarImageView.setImageResource(R.drawable.bt_send);
                } else {
                    ProfileWrapper profileWrapper = ProfileWrapper.current();
                    if (profileWrapper != null) {
                        PicassoUtils.updateProfileAvatar(mAvatarImageView, mAvatarImageView.getWidth(), profileWrapper.getProfile());
                    }
                }
                mAvatarImageView.setEnabled(enabled);
            }
        });
    }

    private void moveChats(long folderId, ArrayList<String> opponentIds) {
        try {
            DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(getActivity());
            Dao<Chat, String> chatDao = dbHelper.getDao(Chat.class);
            UpdateBuilder<Chat, String> updateBuilder = chatDao.updateBuilder();
            updateBuilder.updateColumnValue("folder_id", folderId);
            // Changes the folder of every chat whose opponent is in the list; failures are only
            // logged.
            updateBuilder.where().in("opponent", opponentIds);
            updateBuilder.update();
            DbUtils.notifyChange(DefaultContract.Chat.CHATS_FULL_URI);
        } catch (Exception e) {
            L.e("Error mooving chat", e);
        }
    }

    private void sendGift() {
        // The gift flow opens only when checkNetworkAvailableDialog passes, and the click is
        // recorded first.
        if (checkNetworkAvailableDialog()) {
            getAnalyticsEventSender().chatsSendGiftClick();
            GiftCategoriesFragment giftCategoriesFragment = GiftCategoriesFragment.newInstance(mOpponent.getId());
            getNavigationManager().addChild(giftCategoriesFragment);
        }
    }

    private void tryOpenUserProfile(String userId) {
        if (TextUtils.isEmpty(userId)) {
            L.w("User id is NULL!");
            return;
        }
        if (getActivity() != null) {
            ChatsListFragment fragment = getChatsListFragment();
            // Profiles do not open while the chats list is in action mode, so a tap during
            // multi-select does not leave the page.
            if (fragment == null || !fragment.isInActionMode()) {
                getNavigationManager().addChild(ProfileFragment.newInstance(userId, AbstractProfileFragment.ProfileViewSource.chat));
            }
        }
    }

    @Nullable
    private ChatsListFragment getChatsListFragment() {
        ChatsListFragment fragment = null;
        if (getParentFragment() instanceof ChatsFragment) {
            ChatsFragment chatsFragment = (ChatsFragment) getParentFragment();
            fragment = chatsFragment.getCurrentChatsListFragment();
        }
        return fragment;
    }

    private String getOpponentName() {
        String name;
        if (mOpponent.isDeletedOrDeleting()) {
            name = Localization.getString("$userName.deleted");
        } else {
            // Tablets show first name and surname, while phones show the first name only.
            if (AndroidUtils.isTablet()) {
                name = String.format("%s %s", mOpponent.getName(), mOpponent.getSurName());
            } else {
                name = mOpponent.getName();
            }
        }
        return name;
    }

    private String getOpponentAge() {
        String text;
        if (mOpponent.isDeletedOrDeleting()) {
            text = null;
        } else {
            StringBuilder sb = new StringBuilder();
            // Builds "<age text>, <residence> ~<distance>", adding each part only when the one
            // before it is present. For example, age text, residence "City" and distance 12 give
            // "<age text>, City ~12". Deleted opponents get null.
            sb.append(getAge(mOpponent.getAge()));
            if (mOpponent.getResidence() != null) {
                sb.append(", ").append(mOpponent.getResidence().getName());
                if (mOpponent.getDistance() != null) {
                    sb.append(" ~").append(mOpponent.getDistance());
                }
            }
            text = sb.toString();
        }
        return text;
    }

    private String getAge(int age) {
        String text;
        // The template is chosen by the plural form TextFormatUtils returns for the age: form 1 or
        // 2, and any other value uses plural0. Its "{num}" is then replaced with the age.
        switch (TextFormatUtils.getPlural(age)) {
            case 1:
                text = getLocalizedText("$userProfile.age.plural1");
                break;
            case 2:
                text = getLocalizedText("$userProfile.age.plural2");
                break;
            default:
                text = getLocalizedText("$userProfile.age.plural0");
                break;
        }
        return text.replace("{num}", String.valueOf(age));
    }

    /**
     * Returns opponent id.
     *
     * @return opponent id, or null if there is no opponent.
     */
    @Nullable
    public String getOpponentId() {
        // mOpponent can be null when onCreate finished the activity, so callers must handle null.
        return mOpponent != null ? mOpponent.getId() : null;
    }

    private void updateContentVisibility() {
        // An empty adapter shows the empty state with the opponent's profile card; otherwise the
        // messages are shown.
        if (mChatAdapter.isEmpty()) {
            setEmpty(null);
        } else {
            setContentVisible();
        }
    }

    private void setContentVisible() {
        mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
        mVisibleController.hideLoadingView(true);
        // The profile card is only for empty chats and is hidden once there is any message.
        mProfileView.setVisibility(View.GONE);
    }

    private void setEmpty(String text) {
        L.i("setEmpty");
        // A null or empty argument falls back to a default localized text; the caller in this
        // class always passes null.
        String resolvedText = TextUtils.isEmpty(text) ? Localization.getString("$marital.status.open") : text;
        mEmptyText.setText(resolvedText);
        mSwipeRefreshLayout.setRefreshing(false);

        mVisibleController.setVisibleState(ContentVisibleState.EMPTY);
        mVisibleController.hideLoadingView(true);

        showProfileView();
    }

    private void showProfileView() {
        // Returns early if the fragment has no view, because the card's child views are looked up
        // from getView.
        if (getView() == null) {
            return;
        }
        mProfileView.setVisibility(View.VISIBLE);

        ImageView authorAvatar = (ImageView) getView().findViewById(R.id.author_avatar);
        authorAvatar.setOnClickListener(mClickListener);
        int avatarSize = getResources().getDimensionPixelSize(R.dimen.chats_big_avatar);
        PicassoUtils.updateProfileAvatar(authorAvatar, avatarSize, mOpponent);

        String title;
        if (mOpponent.isDeletedOrDeleting()) {
            title = Localization.getString("$userName.deleted");
        } else {
            title = String.format("%s %s", mOpponent.getName(), mOpponent.getSurName());
        }
        TextView name = (TextView) getView().findViewById(R.id.tv_user_name);
        name.setText(title);

        TextView tvUserPhotoCount = (TextView) getView().findViewById(R.id.tv_user_photo_count);
        // The photo count is loaded asynchronously into the card; a failure leaves it blank.
        performProfilePhotoRequest(tvUserPhotoCount);

        TextView tvDescription = (TextView) getView().findViewById(R.id.tv_user_description);
        tvDescription.setText("");
    }

    private void performProfilePhotoRequest(final TextView tvUserPhotoCount) {
        PhotosCountRequest request = RequestFactory.getPhotosCountRequest(mOpponent.getId(), Album.AlbumType.PERSONAL_PHOTO.getId());
        getSpiceHelper().executeRequest(request, new RequestListener<IntegerWrapper>() {
            @Override
            public void onRequestSuccess(IntegerWrapper wrapper) {
                // A null wrapper is shown as 0.
                tvUserPhotoCount.setText(String.valueOf(wrapper != null ? wrapper.getValue() : 0));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                tvUserPhotoCount.setText("");
            }
        });
    }

    private boolean isTabletInLandscape() {
        // withoutParent forces the phone layout even on a tablet in landscape.
        return AndroidUtils.isTablet() && AndroidUtils.isLandscape() && !mWithoutParent;
    }

    private void showGiphySearchView() {
        // Shares the tap debounce, so a quick second tap on the GIF button does not start a second
        // load.
        if (SystemClock.elapsedRealtime() - mLastProfileClickTime < DEFAULT_CLICK_DELAY) {
            return;
        }
        mLastProfileClickTime = SystemClock.elapsedRealtime();
        mGiphyLayout.setVisibility(View.VISIBLE);
        mAttachButton.setImageResource(R.drawable.ic_close_grey);
        mAttachButton.setVisibility(View.VISIBLE);
        mAttachButton.setScaleX(1);
        mAttachButton.setScaleY(1);
        mAttachLayout.setVisibility(View.GONE);
        mMessageEditText.requestFocus();
        mMessageEditText.getText().clear();
        mMessageEditText.setHint(Localization.getString("$chat.placeholder.searchGifs.Giphy"));
        // The text was just cleared, so the loader gets no query and shows trending GIFs at offset
        // 0.
        mGiphyLoadTask = new GiphyLoadTask(0);
        mGiphyLoadTask.execute();
    }

    private void closeGiphySearchView() {
        mGiphyLayout.setVisibility(View.GONE);
        mAttachButton.setImageResource(R.drawable.ic_add);
        mAttachButton.setVisibility(View.GONE);
        // The button is hidden and scaled to 0, the state showPlusButton expects before it
        // animates the button back in.
        mAttachButton.setScaleX(0);
        mAttachButton.setScaleY(0);
        mAttachLayout.setVisibility(View.VISIBLE);
        mMessageEditText.getText().clear();
        mMessageEditText.setHint(Localization.getString("$chat.respond"));
        mGiphyAdapter.clear();
        // The selection is reset along with the items so the next panel opening starts with the
        // send button disabled.
        mGiphyAdapter.setSelectedGiphy(null);
    }

    private void showPhotoSourceDialog() {
        if (SystemClock.elapsedRealtime() - mLastProfileClickTime < DEFAULT_CLICK_DELAY) {
            return;
        }
        mLastProfileClickTime = SystemClock.elapsedRealtime();
        mDialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_Social);
        mDialog.setContentView(R.layout.dialog_chat_attach_photo);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window == null) {
            mDialog = null;
        } else {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            // A fixed 112 dp bottom sheet holding the camera and gallery buttons, which
            // mClickListener handles before closing the dialog.
            wlp.height = UIUtils.convertDpToPixels(getContext(), 112);
            window.setAttributes(wlp);
            View cameraButton = mDialog.findViewById(R.id.attach_photo_from_camera);
            cameraButton.setOnClickListener(mClickListener);
            View galleryButton = mDialog.findViewById(R.id.attach_photo_from_gallery);
            galleryButton.setOnClickListener(mClickListener);
            mDialog.show();
        }
    }

    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void copyMessageToClipboard(long messageInnerId) {
        ChatMessage chatMessage = mChatAdapter.getChatMessageByInnerId(messageInnerId);
        if (chatMessage == null) {
            L.w("Chat message not found, _id: " + messageInnerId);
        } else {
            // Copies the message text as plain text, labelled with the app name, to the system
            // clipboard.
            ClipData clip = ClipData.newPlainText(getString(R.string.app_name), chatMessage.getMessage());
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        }
    }

    private void showDeletePhotoDialog(final long messageInnerId) {
        AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getContext());
        // Not cancelable, so the dialog closes only through OK or Cancel.
        dialog.setCancelable(false);
        dialog.setMessage(Localization.getString("$chat.confirmDeleteMessage"));
        dialog.setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage(messageInnerId);
            }
        });
        dialog.setNegativeButton(Localization.getString("$controls.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteMessage(long messageInnerId) {
        final ChatMessage chatMessage = mChatAdapter.getChatMessageByInnerId(messageInnerId);
        if (chatMessage == null) {
            L.w("Chat message not found, _id: " + messageInnerId);
        } else if (chatMessage.getMessageState() == MessageState.ERROR) {
            // A message that failed to send exists only locally, so it is removed from the
            // database by its local row id without a server call.
            try {
                Dao<ChatMessage, Long> chatMessageDao = DefaultDatabaseHelper.getInstance(AppContext.getContext()).getDao(ChatMessage.class);
                chatMessageDao.deleteById(chatMessage.getId());
                DbUtils.notifyChange(DefaultContract.ChatMessage.CHAT_MESSAGES_URI);
            } catch (SQLException e) {
                L.e("Error deleting chat message.", e);
            }
        } else {
            ChatDeleteMessageRequest request = new ChatDeleteMessageRequest(chatMessage.getMessageId());
            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean isSuccess) {
                    // The adapter is set to REFRESH and ChatMessageDeleted is broadcast so that
                    // other screens can update.
                    int deleted = ChatAdapter.deleteMessage(getActivity(), chatMessage.getMessageId());
                    L.i("Deleted: " + deleted);
                    mChatAdapter.setPendingAction(ChatAdapter.PendingAction.REFRESH);
                    getEventBus().post(new ChatEvent.ChatMessageDeleted());
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    DialogUtils.showError(getContext(), e);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Permission.REQUEST_CODE:
                // After a permission result with the shared request code, the capture starts only
                // if the camera is now granted; a denial does nothing.
                if (PermissionUtil.isCameraGranted(getActivity())) {
                    dispatchTakePictureIntent();
                }
                break;
        }
    }

    private void dispatchTakePictureIntent() {
        // Without camera permission, an explanation sheet is shown first, and its positive button
        // asks for the permission through the page fragment.
        if (!PermissionUtil.isCameraGranted(getActivity())) {
            PermissionBottomSheetDialog bottomSheetDialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.CAMERA);
            bottomSheetDialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(getPageFragment(), Permission.CAMERA);
                }
            });
            bottomSheetDialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // mPhotoUri is created only when a camera app can handle the intent, then passed as
            // the output target. The capture is started from the activity with
            // REQUEST_CODE_IMAGE_CAPTURE so the result comes back to onActivityResult.
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                mPhotoUri = FileUtils.createImageUri(getContext());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                getActivity().startActivityForResult(takePictureIntent, REQUEST_CODE_IMAGE_CAPTURE);
            }
        }
    }

    @Nullable
    @Override
    public ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize getPreviewPositionAndSize(long messageId) {
        ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize positionAndSize = null;
        // Returns null when the view is gone or the row or its image view is not laid out, for
        // example when the message has been scrolled away.
        if (mRecyclerView != null) {
            int position = mChatAdapter.getMessagePositionById(messageId);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            final View listItemView = linearLayoutManager.findViewByPosition(position);
            if (listItemView != null) {
                View imageView = listItemView.findViewById(R.id.image_view);
                if (imageView != null) {
                    int[] viewPosition = UIUtils.getViewPosition(imageView);
                    // The image view's on-screen position and its size, as two Points, so the
                    // photo viewer can start from the thumbnail.
                    positionAndSize = new ChatPhotosListFragment.PhotoPreviewHolder.PreviewPositionAndSize(new Point(viewPosition[0], viewPosition[1]), new Point(imageView.getWidth(), imageView.getHeight()));
                }
            }
        }
        return positionAndSize;
    }

    private final ProtectedClickListener mClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            // ProtectedClickListener invokes this for every view that registers mClickListener;
            // the inline dialog buttons close their dialog after acting.
            switch (view.getId()) {
                case R.id.opponent_avatar:
                case R.id.author_avatar:
                    tryOpenUserProfile(mOpponent.getId());
                    break;
                case R.id.attach_photo_from_camera:
                    dispatchTakePictureIntent();
                    closeDialog();
                    break;
                case R.id.attach_photo_from_gallery:
                    ChatImagePickActivity.startActivityForResult((CameraPermissionActivity) getActivity(), REQUEST_CODE_IMAGE_PICK);
                    closeDialog();
                    break;
                case R.id.copy_button:
                    copyMessageToClipboard((long) view.getTag(R.id.TAG_MESSAGE_INNER_ID));
                    closeDialog();
                    break;
                case R.id.delete_button:
                    showDeletePhotoDialog((long) view.getTag(R.id.TAG_MESSAGE_INNER_ID));
                    closeDialog();
                    break;
                case R.id.retry_button:
                    performChatMessagesRequest();
                    break;
                case R.id.more:
                    mMoreView.showContextMenu();
                    // In tablet landscape the keyboard is hidden so that it does not cover the
                    // context menu.
                    if (isTabletInLandscape()) {
                        KeyboardUtils.hide(mMessageEditText);
                    }
                    break;
                case R.id.avatar:
                    // The avatar view doubles as the send button; updateSendButtonState decides
                    // whether it is enabled.
                    onSendChatMessageClick();
                    break;
                case R.id.attach_button:
                    // The same button opens the attach row in text mode and closes the GIF panel
                    // in GIF mode.
                    if (mGiphyLayout.getVisibility() == View.GONE) {
                        showAttachButtons();
                    } else {
                        closeGiphySearchView();
                    }
                    break;
                case R.id.attachGif:
                    showGiphySearchView();
                    break;
                case R.id.attachPhoto:
                    showPhotoSourceDialog();
                    // Resets the protection in mClickListener after opening the photo source
                    // dialog, since showPhotoSourceDialog applies its own debounce.
                    mClickListener.reset();
                    break;
                default:
                    L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                    break;
            }
        }
    };

    @Override
    public void onSelectionChanged() {
        // The GIF selection changed, which in GIF mode decides whether sending is possible.
        updateSendButtonState();
    }

    private void loadMoreGiphys() {
        // The next page starts at the number of GIFs already loaded. For example, with 20 loaded,
        // the next search request asks for offset 20.
        String query = mMessageEditText.getText().toString();
        // Trending GIFs are requested without an offset, so only searches load further pages.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (mGiphyLoadTask != null) {
            mGiphyLoadTask.cancel(true);
        }
        mGiphyLoadTask = new GiphyLoadTask(mGiphyAdapter.getGiphyCount());
        mGiphyLoadTask.execute(query);
    }

    private void showPlusButton() {
        // Skipped when the attach row is already collapsed, the "+" button is already showing, or
        // the GIF panel is open.
        if (mAttachLayout.getVisibility() == View.GONE || mAttachButton.getVisibility() == View.VISIBLE || mGiphyLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        final long duration = 250;
        // The attach row shrinks to zero width, scale and alpha and is set GONE once the animation
        // ends, while the "+" button grows from scale 0 to 1 over the same 250 ms.
        ViewPropertyObjectAnimator.animate(mAttachLayout).width(0).scales(0).alpha(0).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                mAttachLayout.setVisibility(View.GONE);
            }
        }).start();
        mAttachButton.setScaleX(0);
        mAttachButton.setScaleY(0);
        mAttachButton.setImageResource(R.drawable.ic_add);
        mAttachButton.setVisibility(View.VISIBLE);
        mAttachButton.animate().scaleX(1).scaleY(1).setDuration(duration).start();
    }

    private void showAttachButtons() {
        if (mGiphyLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        final long duration = 250;
        mAttachLayout.setVisibility(View.VISIBLE);
        // Measured with unspecified constraints so its natural width is known for the width
        // animation; it is made VISIBLE first so that it can be measured.
        mAttachLayout.measure(0, 0);
        ViewPropertyObjectAnimator.animate(mAttachLayout).width(mAttachLayout.getMeasuredWidth()).scales(1).alpha(1).setDuration(duration).setInterpolator(new OvershootInterpolator()).start();

        // The "+" button shrinks with an overshoot and is set GONE only when the animation ends.
        mAttachButton.animate().scaleX(0).scaleY(0).setDuration(duration).setInterpolator(new OvershootInterpolator()).withEndAction(new Runnable() {
            @Override
            public void run() {
                mAttachButton.setVisibility(View.GONE);
            }
        }).start();
    }

    private class LoadMore extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager gridLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int visibleItemCount = recyclerView.getChildCount();
            int totalItemCount = gridLayoutManager.getItemCount();
            int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
            // lastItemInScreen counts the items up to the end of the screen. For example, first
            // visible 6 with 4 children gives 10, which meets a total of 10 and triggers loading.
            int lastItemInScreen = firstVisibleItem + visibleItemCount;

            if (!mGiphyAdapter.isEmpty() && mGiphyAdapter.hasItemsToLoad() && lastItemInScreen >= totalItemCount) {
                // load more
                if (!mGiphyAdapter.isShowFooter()) {
                    // A showing footer means a page is already loading, so no second request is
                    // started.
                    loadMoreGiphys();
                }
            }
        }
    }

    private class GiphyLoadTask extends AsyncTask<String, Void, GiphySearchResult> {

        /**
         * Page size used for search requests.
         */
        private static final int DEFAULT_ITEMS_TO_LOAD = 10;
        private static final String DEFAULT_LANGUAGE = "ru";

        private final int mOffset;

        private GiphyLoadTask(int offset) {
            mOffset = offset;
        }

        @Override
        protected void onPreExecute() {
            // Offset 0 means a new list: items and selection are cleared and the central progress
            // bar is shown. Further pages show only the footer.
            if (mOffset == 0) {
                mGiphyAdapter.clear();
                mGiphyAdapter.setSelectedGiphy(null);
                mGiphyEmptyLayout.setVisibility(View.GONE);
                mGiphyProgressBar.setVisibility(View.VISIBLE);
            } else {
                mGiphyAdapter.showFooter();
                mGiphyEmptyLayout.setVisibility(View.GONE);
                mGiphyProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected GiphySearchResult doInBackground(String... params) {
            // Runs off the main thread. The Giphy endpoint and key come from app metadata. A
            // non-empty query searches at mOffset, and otherwise trending GIFs are requested
            // without paging. Any exception returns null.
            L.i("Params: " + Arrays.toString(params));
            GiphySearchResult result = null;
            try {
                Metadata metadata = App.getMetadata();
                RestAdapter restAdapter = NetworkService.createThirdPartyRestAdapter(metadata.getGiphy().getUrl());
                GiphyApiService service = restAdapter.create(GiphyApiService.class);
                if (params != null && params.length > 0 && !TextUtils.isEmpty(params[0])) {
                    result = service.search(params[0], mOffset, DEFAULT_ITEMS_TO_LOAD, DEFAULT_LANGUAGE, metadata.getGiphy().getApiKey());
                } else {
                    result = service.trending(metadata.getGiphy().getApiKey());
                }
            } catch (Exception e) {
                L.e("Error getting giphys", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GiphySearchResult result) {
            mGiphyProgressBar.setVisibility(View.GONE);
            if (result != null && result.getGifs() != null && result.getPagination() != null) {
                GiphySearchResult.Pagination pagination = result.getPagination();
                // The server's pagination offset decides whether to replace the list, at 0, or
                // append. hasItemsToLoad is then true while fewer GIFs are loaded than the total.
                // For example, 20 loaded out of 57 keeps paging enabled.
                if (pagination.getOffset() == 0) {
                    mGiphyAdapter.setItems(result.getGifs());
                } else {
                    mGiphyAdapter.addAll(result.getGifs());
                }
                mGiphyAdapter.setHasItemsToLoad(mGiphyAdapter.getGiphyCount() < pagination.getTotalCount());
            }
            // A null result shows the empty layout only if no GIFs are already listed. The footer
            // is hidden in all cases.
            if (mGiphyAdapter.isEmpty()) {
                mGiphyEmptyLayout.setVisibility(View.VISIBLE);
            }
            mGiphyAdapter.hideFooter();
        }
    }

}
