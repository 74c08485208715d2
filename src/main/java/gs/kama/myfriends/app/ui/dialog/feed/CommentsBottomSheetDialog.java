/*
 * Shows the comments of one feed action in a bottom sheet, loads them from the server ten at a
 * time, and lets the user post a comment with @-mentions, like it, delete it, reply to it or
 * complain about it. onCreate reads the arguments packed by newInstance, builds the comments and
 * profile-suggestion adapters, loads the action from the local database and registers on the event
 * bus. onViewCreated wires the views and starts loading the first page. Each server call runs
 * through getSpiceHelper, and on success it updates the local database through ActionAdapter
 * helpers and then reloads mAction and the title. onPendingAction reacts to the adapter's
 * pending-action states by choosing the loading, empty or content view and a scroll position.
 * Profiles mentioned in the text are tracked in mMentionables, capped at MAX_MENTIONS_COUNT, and
 * rewritten into reply tokens when the comment is sent.
 */
package gs.kama.myfriends.app.ui.dialog.feed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.ComplaintsAdapter;
import gs.kama.myfriends.app.adapter.feed.ActionAdapter;
import gs.kama.myfriends.app.adapter.feed.CommentsAdapter;
import gs.kama.myfriends.app.adapter.feed.OnActionListener;
import gs.kama.myfriends.app.adapter.feed.OnCommentsLoadMoreListener;
import gs.kama.myfriends.app.adapter.feed.ProfileSearchAutoCompleteAdapter;
import gs.kama.myfriends.app.adapter.notifications.BaseNotificationAdapter;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.CommentResult;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.action.CommentsCreateRequest;
import gs.kama.myfriends.app.api.network.request.action.CommentsDeleteRequest;
import gs.kama.myfriends.app.api.network.request.action.CommentsRequest;
import gs.kama.myfriends.app.api.network.request.complaint.ComplaintRequest;
import gs.kama.myfriends.app.api.network.request.like.LikeRequest;
import gs.kama.myfriends.app.api.network.request.like.UnlikeRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileSearchByNameRequest;
import gs.kama.myfriends.app.api.network.service.LikeApiService;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.MentionableProfile;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.dialog.BaseBottomSheetDialogFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mbanje.kurt.fabbutton.FabButton;

/**
 * Acts as its own listener for clicks, adapter callbacks, event-bus snackbar events and the
 * mention library's query and suggestion hooks, so most interface methods below are driven from
 * outside this class.
 */
public class CommentsBottomSheetDialog extends BaseBottomSheetDialogFragment
        implements  SnackbarEventListener.Complaint,
                    SnackbarEventListener.UserBannedEvent,
                    SnackbarEventListener.PostSubscribed,
                    ContentVisibleController.IErrorView,
                    OnActionListener,
                    OnCommentsLoadMoreListener,
                    View.OnClickListener,
                    QueryTokenReceiver,
                    SuggestionsResultListener,
                    SuggestionsVisibilityManager,
                    ProfileSearchAutoCompleteAdapter.OnSuggestedProfileClickListener {

    public static final String TAG = CommentsBottomSheetDialog.class.getSimpleName();

    /**
     * Cap on distinct mentions. It is checked before starting a profile search in onQueryReceived
     * and before inserting a reply mention from the reply button.
     */
    private static final int MAX_MENTIONS_COUNT = 5;
    /**
     * The single suggestion bucket name. It is returned from every onQueryReceived call and passed
     * with every suggestions result, so results are matched to the query under this one name.
     */
    private static final String BUCKET = "people-network";

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_KEY_ACTION_ID    = "EXTRA_KEY_ACTION_ID";
    public static final String EXTRA_KEY_SHOW_PREVIEW = "EXTRA_KEY_SHOW_PREVIEW";
    public static final String EXTRA_KEY_SHOW_KEYBOARD= "EXTRA_KEY_SHOW_KEYBOARD";
    public static final String EXTRA_KEY_STAT_CONTEXT = "EXTRA_KEY_STAT_CONTEXT";

    /**
     * The four fields below are filled from the fragment arguments in onCreate.
     */
    private long    mActionId;
    private boolean mShowPreview;
    private boolean mShowKeyboard;
    private StatHandler.StatContext mStatContext;

    /**
     * Local database copy of the action. It is reloaded by loadAction after each server response
     * and is null when the action is no longer stored, in which case the dialog dismisses itself.
     */
    private Action mAction;
    /**
     * Mentions currently present in the edit text, kept in step by the MentionWatcher and cleared
     * after a comment is sent; contains checks rely on MentionableProfile's equals and hashCode.
     */
    private final Set<Mentionable> mMentionables = new HashSet<>();

    private View  mDimView;
    private View  mTitleView;
    private View  mActionsView;
    private View  mReplyButton;
    private View  mComplainButton;
    private View  mDeleteButton;
    private View  mSuggestionsView;
    private TextView   mCommentsCount;
    private FabButton  mSendButton;
    private MentionsEditText mCommentEditText;

    private ContentVisibleController mVisibleController;
    private RecyclerView mRecyclerView;
    private CommentsAdapter mCommentsAdapter;
    private ProfileSearchAutoCompleteAdapter mProfileAdapter;

    /**
     * Set only in the OnShowListener, so it stays null until the dialog is first shown.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * The most recent page request. Its from value tells the failure handler and onPendingAction
     * whether the first page (null) or a later page was loaded.
     */
    private CommentsRequest mCommentsRequest;

    /**
     * Arguments go into a Bundle so the fragment can be recreated with them; StatContext must be
     * Serializable for putSerializable. setRetainInstance(true) keeps this instance, and with it
     * the adapters, across configuration changes.
     */
    public static CommentsBottomSheetDialog newInstance(long actionId, boolean showPreview, boolean showKeyboard, StatHandler.StatContext statContext) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_ACTION_ID, actionId);
        args.putBoolean(EXTRA_KEY_SHOW_PREVIEW, showPreview);
        args.putBoolean(EXTRA_KEY_SHOW_KEYBOARD, showKeyboard);
        args.putSerializable(EXTRA_KEY_STAT_CONTEXT, statContext);

        CommentsBottomSheetDialog fragment = new CommentsBottomSheetDialog();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the base class creating a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                // The behavior can only be taken from the sheet container once the dialog is
                // shown, which is why the peek height is applied in onShow rather than at
                // creation.
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    updatePeekHeight();
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionId    = getArguments().getLong(EXTRA_KEY_ACTION_ID);
        mShowPreview = getArguments().getBoolean(EXTRA_KEY_SHOW_PREVIEW);
        mShowKeyboard= getArguments().getBoolean(EXTRA_KEY_SHOW_KEYBOARD);
        mStatContext = (StatHandler.StatContext) getArguments().getSerializable(EXTRA_KEY_STAT_CONTEXT);

        // The adapter is created with the fragment, not with the view, so it lasts as long as the
        // fragment; start(this) here is paired with stop(this) in onDestroy.
        mCommentsAdapter = new CommentsAdapter(getActivity(), mActionId, this, this);
        mCommentsAdapter.setHasStableIds(true);
        // Starting in INITIATED makes onPendingAction show the loading state when the adapter is
        // empty, or else scroll to the last comment.
        mCommentsAdapter.setPendingAction(CommentsAdapter.PendingAction.INITIATED);
        mCommentsAdapter.start(this);
        mProfileAdapter = new ProfileSearchAutoCompleteAdapter(getContext());
        mProfileAdapter.setOnSuggestedProfileClickListener(this);

        // Loading here gives onViewCreated an action for the photo preview and the title count.
        loadAction();

        // Registration is undone in onDestroy; it delivers the snackbar events handled below.
        getEventBus().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_post_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Switches the screen between loading, empty, error and content. This class supplies the
        // empty-state texts and icon through the IErrorView methods.
        mVisibleController = new ContentVisibleController(view, this);

        mTitleView = view.findViewById(R.id.title_view);

        mActionsView = view.findViewById(R.id.actions_view);
        // The actions bar stays hidden until a comment is selected; onCommentSelected swaps it
        // with the title bar.
        mActionsView.setVisibility(View.GONE);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);

        mReplyButton = view.findViewById(R.id.reply_button);
        mReplyButton.setOnClickListener(this);
        mComplainButton = view.findViewById(R.id.complain_button);
        mComplainButton.setOnClickListener(this);
        mDeleteButton = view.findViewById(R.id.delete_button);
        mDeleteButton.setOnClickListener(this);

        mCommentsCount = (TextView) view.findViewById(R.id.comments_count);

        ImageView photoPreview = (ImageView) view.findViewById(R.id.image_preview);
        // The preview is a square image of comments_photo_preview_size pixels built from the
        // action payload's storage id, center-cropped, and tagged with the notification adapter's
        // tag so Picasso can pause or cancel it under that tag.
        if (mShowPreview) {
            int size = getResources().getDimensionPixelSize(R.dimen.comments_photo_preview_size);
            Uri photoUri = MetadataUtils.getImageUrl(size, mAction.getPayload().getStorageId());

            App.getPicasso().load(photoUri)
                    .resize(size, size)
                    .centerCrop()
                    .tag(BaseNotificationAdapter.TAG)
                    .into(photoPreview);
        } else {
            photoPreview.setVisibility(View.GONE);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The list size changes as pages and new comments arrive, so a fixed size is not declared.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mCommentsAdapter);

        // Mentions start with an explicit "@"; for example typing "@an" yields an explicit token
        // with keywords "an". The threshold of 2 applies to implicit word queries, which
        // onQueryReceived answers without searching.
        final WordTokenizerConfig wordTokenizerConfig = new WordTokenizerConfig.Builder()
                .setExplicitChars("@")
                .setThreshold(2)
                .build();
        mCommentEditText = (MentionsEditText) view.findViewById(R.id.comment);
        mCommentEditText.setHint(Localization.getString("$comments.textPlaceholderComment"));
        mCommentEditText.setTokenizer(new WordTokenizer(wordTokenizerConfig));
        mCommentEditText.setQueryTokenReceiver(this);
        mCommentEditText.setSuggestionsVisibilityManager(this);
        // Keeps mMentionables equal to the mention spans in the text. A partly deleted mention is
        // left in the set and is removed only when fully deleted.
        mCommentEditText.addMentionWatcher(new MentionsEditText.MentionWatcher() {

            @Override
            public void onMentionAdded(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
                mMentionables.add(mention);
            }

            @Override
            public void onMentionPartiallyDeleted(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
            }

            @Override
            public void onMentionDeleted(@NonNull Mentionable mention, @NonNull String text, int start, int end) {
                mMentionables.remove(mention);
            }
        });
        // Re-evaluates the send button after every edit, including the setText(null) that follows
        // a successful send.
        mCommentEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });

        mSendButton = (FabButton) view.findViewById(R.id.send_button);
        // Sending goes through performCommentsCreateRequest, which also ignores text that is empty
        // after trimming.
        mSendButton.setOnClickListener(new ProtectedClickListener() {
            @Override
            public void onClickPerformed(View view) {
                performCommentsCreateRequest();
            }
        });

        // Both the dim overlay and the suggestions panel start hidden and are shown together by
        // displaySuggestions(true).
        mDimView = view.findViewById(R.id.dim_view);
        mDimView.setVisibility(View.GONE);

        mSuggestionsView = view.findViewById(R.id.suggestions_view);
        mSuggestionsView.setVisibility(View.GONE);
        RecyclerView suggestionsRecyclerView = (RecyclerView) view.findViewById(R.id.suggestions_list);
        suggestionsRecyclerView.setLayoutManager(new NpaLinearLayoutManager(getActivity()));
        suggestionsRecyclerView.setAdapter(mProfileAdapter);

        // Initial state: the title shows the count from mAction, the send button reflects the
        // empty text, and the bars match whatever selection the adapter already holds.
        updateTitle();
        updateSendButtonState();
        onCommentSelected(mCommentsAdapter.getSelectedCommentId());

        // A null starting point requests the first page.
        performLoadComments(null);

        if (mShowKeyboard) {
            // The keyboard is shown 500 ms after view setup rather than immediately.
            mCommentEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.show(mCommentEditText);
                }
            }, 500);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the soft keyboard whichever way the dialog was dismissed.
        KeyboardUtils.hide(mCommentEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with start(this) and register(this) in onCreate.
        mCommentsAdapter.stop(this);
        getEventBus().unregister(this);
    }

    /**
     * Requests up to ten comments from the given starting point, null meaning the first page. An
     * empty adapter gets the full-screen loading state, while a non-empty one gets an in-list
     * loading indicator. Neither handler reads the returned Comments object; both reload mAction
     * and the title and mark the adapter LOADED, and onPendingAction then picks what to show.
     */
    private void performLoadComments(@Nullable Long lastCommentId) {
        mCommentsRequest = new CommentsRequest(mActionId);
        mCommentsRequest.setFrom(lastCommentId);
        mCommentsRequest.setLimit(10);

        if (mCommentsAdapter.isEmpty()) {
            mVisibleController.setVisibleState(ContentVisibleState.LOADING);
        } else {
            mCommentsAdapter.setCommentsLoading(true);
        }

        getSpiceHelper().executeRequest(mCommentsRequest, new RequestListener<Comments>() {

            @Override
            public void onRequestSuccess(Comments comments) {
                loadAction();
                updateTitle();
                mCommentsAdapter.setPendingAction(CommentsAdapter.PendingAction.LOADED);
                mCommentsAdapter.setCommentsLoading(false);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                loadAction();
                updateTitle();

                mCommentsAdapter.setPendingAction(CommentsAdapter.PendingAction.LOADED);
                mCommentsAdapter.setCommentsLoading(false);

                // A failed first page replaces the list with the error state; a failed later page
                // keeps the loaded comments and shows an error dialog instead.
                if (mCommentsRequest.getFrom() == null) {
                    mVisibleController.setVisibleState(true, e);
                } else {
                    DialogUtils.showError(getActivity(), e);
                }
            }
        });
    }

    /**
     * Sends the prepared text, with mentions turned into reply tokens, and shows progress on the
     * send button until the server answers. Text that is empty after trimming is never sent.
     */
    private void performCommentsCreateRequest() {
        final String commentText = getPreparedCommentText();
        if (!TextUtils.isEmpty(commentText)) {
            L.i("commentText: " + commentText);
            showFabProgress(true);

            CommentsCreateRequest request = new CommentsCreateRequest(mStatContext, mActionId, commentText);
            getSpiceHelper().executeRequest(request, new RequestListener<CommentResult>() {
                @Override
                public void onRequestSuccess(CommentResult result) {
                    showFabProgress(false);
                    // The set is cleared before the text so no stale mentions remain to count
                    // against the cap for the next comment.
                    mMentionables.clear();
                    mCommentEditText.setText(null);

                    // The adapter is moved to NEW_COMMENT only when the comment was stored, which
                    // makes onPendingAction scroll to the last item.
                    if (ActionAdapter.addComment(getActivity(), result.getComment())) {
                        mCommentsAdapter.setPendingAction(CommentsAdapter.PendingAction.NEW_COMMENT);
                    }

                    // Lets other screens showing this action update their comment count.
                    getEventBus().post(new ActionEvent.CommentAdded(mActionId));
                    // A response saying the user is now subscribed is recorded on the stored
                    // action wrapper.
                    if (result.isSubscribed()) {
                        PostActionsView.updateActionWrapperInDb(mActionId, true);
                    }

                    loadAction();
                    updateTitle();
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    showFabProgress(false);
                    DialogUtils.showError(getActivity(), e);
                }
            });
        }
    }

    /**
     * Copies the mention text and replaces each MentionableProfile span with a
     * ${reply:profileId:fullName} token; other mention types stay as displayed text. For example,
     * "Thanks Ann Lee" with a span over "Ann Lee" for profile 42 becomes "Thanks ${reply:42:Ann
     * Lee}". Span positions are read inside the loop, so offsets already shifted by earlier
     * replacements are taken into account.
     */
    @NonNull
    private String getPreparedCommentText() {
        final MentionsEditable mentionsEditable = new MentionsEditable(mCommentEditText.getMentionsText());
        for (final MentionSpan mentionSpan : mentionsEditable.getMentionSpans()) {
            final Mentionable mentionable = mentionSpan.getMention();
            if (mentionable instanceof MentionableProfile) {
                final MentionableProfile profile = (MentionableProfile) mentionable;
                final int start = mentionsEditable.getSpanStart(mentionSpan);
                final int end = mentionsEditable.getSpanEnd(mentionSpan);
                final String format = String.format("${reply:%s:%s}", profile.getProfileId(), profile.getFullName());
                // The span is removed before its text is replaced so the replacement is sent as
                // plain text.
                mentionsEditable.removeSpan(mentionSpan);
                mentionsEditable.replace(start, end, format);
            }
        }
        // Trimming makes whitespace-only input come back empty, which the caller treats as nothing
        // to send.
        return mentionsEditable.toString().trim();
    }

    /**
     * Called after each server response. When the action is no longer in the database the dialog
     * closes; the callers' follow-up updateTitle still works because the count falls back to 0 for
     * a null action.
     */
    private void loadAction() {
        mAction = DbUtils.loadFromDb(getContext(), mActionId, Action.class);
        if (mAction == null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Guards against calls before the view exists. While progress shows, the icon is set to 0, and
     * it is set back to the "on" send icon afterwards.
     */
    private void showFabProgress(boolean showProgress) {
        if (mSendButton != null) {
            mSendButton.showProgress(showProgress);
            mSendButton.setIcon(showProgress ? 0 : R.drawable.ic_send_on, 0);
        }
    }

    /**
     * With at least one comment the peek height is the full screen height, so the sheet opens at
     * full height; with no comments, or no comments object, it uses the comments_peek_height
     * dimension. For example, a total of 3 gives the screen's y size.
     */
    private void updatePeekHeight() {
        final int peekHeight;
        if (mAction.getComments() != null && mAction.getComments().getTotal() > 0) {
            peekHeight = UIUtils.getScreenSize(getContext()).y;
        } else {
            peekHeight = getResources().getDimensionPixelSize(R.dimen.comments_peek_height);
        }
        mBottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Builds the localized "$activity.comments" text, a space, and the total count, with only the
     * count colored. For example, a total of 12 yields the localized word followed by " 12", with
     * "12" in the feed_comments_count color.
     */
    private void updateTitle() {
        final SpannableStringBuilder comments = new SpannableStringBuilder();

        final String commentsText = Localization.getString("$activity.comments");
        final Spannable commentsCountText = new SpannableString(String.valueOf(getTotalCommentsCount()));
        commentsCountText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.feed_comments_count)),
                0,
                commentsCountText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        comments.append(commentsText);
        comments.append(" ");
        comments.append(commentsCountText);

        mCommentsCount.setText(comments);
    }

    /**
     * The enabled state and the icon come from the same validity check, so they always agree.
     */
    private void updateSendButtonState() {
        mSendButton.setEnabled(isCommentValid());
        mSendButton.setIcon(isCommentValid() ? R.drawable.ic_send_on : R.drawable.ic_send_off, 0);
    }

    /**
     * Valid when the trimmed visible text is non-empty and no longer than the comment_max_length
     * resource. It measures the text as shown, not the prepared text with reply tokens.
     */
    private boolean isCommentValid() {
        String commentText = mCommentEditText.getText().toString().trim();
        int postMaxLength = getResources().getInteger(R.integer.comment_max_length);
        return !TextUtils.isEmpty(commentText) && commentText.length() <= postMaxLength;
    }

    private int getTotalCommentsCount() {
        return (mAction != null && mAction.getComments() != null) ? mAction.getComments().getTotal() : 0;
    }

    /**
     * Message keys starting with "$" are looked up in Localization; any other key is shown as it
     * is.
     */
    private void showToast(SnackbarEvent.SnackbarShowEvent event) {
        String messageKey = event.getMessageKey();
        String message = messageKey.startsWith("$") ? Localization.getString(messageKey) : messageKey;
        showToast(message);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the feed the dialog was opened from to the profile view source, using the comment
     * variant when the click came from a comment. Any other context returns null.
     */
    @Nullable
    private AbstractProfileFragment.ProfileViewSource getProfileViewSource(boolean isComment) {
        AbstractProfileFragment.ProfileViewSource source;
        switch (mStatContext) {
            case RECOMMENDED_FEED:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_around_comment : AbstractProfileFragment.ProfileViewSource.feed_around;
                break;
            case FRIENDS_FEED:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_friends_comment : AbstractProfileFragment.ProfileViewSource.feed_friends;
                break;
            case OWN_FEED:
                source = isComment ? AbstractProfileFragment.ProfileViewSource.feed_my_comment : AbstractProfileFragment.ProfileViewSource.feed_my;
                break;
            default:
                source = null;
        }
        return source;
    }

    //**********************************************************************************************
    // SnackbarEventListener
    //**********************************************************************************************

    @Override
    public void onEventMainThread(SnackbarEvent.Complaint event) {
        // All three snackbar events are shown as long toasts from this dialog.
        showToast(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.UserBannedEvent event) {
        showToast(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.PostSubscribedEvent event) {
        showToast(event);
    }

    //**********************************************************************************************
    // ErrorView
    //**********************************************************************************************

    @Override
    public int getHeaderColor() {
        // The four getters below supply the empty-state header color, the localized text keys and
        // the icon for the content controller.
        return R.color.post_empty_header;
    }

    @Override
    public String getEmptyHeader() {
        return "$feed.postUnavailable";
    }

    @Override
    public String getEmptyText() {
        return "$feed.postDeleted";
    }

    @Override
    public int getEmptyIcon() {
        return R.drawable.post_unavailable;
    }

    /**
     * The controller's retry action has no effect here.
     */
    @Override
    public void onRetryClick() {
        // Do nothing.
    }

    //**********************************************************************************************
    // OnActionListener
    //**********************************************************************************************

    @Override
    public boolean onLikeClick(final Likeable likeable) {
        if (likeable == null) {
            L.w("Likeable not found.");
            return false;
        }
        // The analytics call happens before the branch, so it is sent for unlikes too.
        getAnalyticsEventSender().likedPost();

        final BaseRequest<Boolean, LikeApiService> request;
        if (likeable.isLiked()) {
            request = new UnlikeRequest(mStatContext, likeable);
        } else {
            request = new LikeRequest(mStatContext, likeable);
        }

        // The flip must come after the request is chosen, or the opposite request would be built.
        likeable.setLiked(!likeable.isLiked(), true);
        getEventBus().post(new ActionEvent.LikeEvent(likeable));

        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                ActionAdapter.updateLikes(getActivity(), likeable);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                likeable.setLiked(!likeable.isLiked(), true);
                getEventBus().post(new ActionEvent.LikeEvent(likeable));
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
        return true;
    }

    @Override
    public void onActionImageClick(View sharedView, long actionId) {
        // Do nothing.
    }

    @Override
    public void onActionCommentsClick(long actionId, boolean showKeyboardOnDialog) {
        // Do nothing.
    }

    /**
     * Hides the comment in the database at once, then deletes it on the server. Success removes it
     * for good and posts CommentDeleted; failure makes it visible again and shows the error. Both
     * paths refresh mAction and the title count.
     */
    @Override
    public void onActionDeleteComment(final long actionId, final long commentId) {
        ActionAdapter.setCommentVisibility(getActivity(), actionId, commentId, false);

        CommentsDeleteRequest request = new CommentsDeleteRequest(actionId, commentId);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                ActionAdapter.removeComment(getActivity(), actionId, commentId);
                getEventBus().post(new ActionEvent.CommentDeleted(actionId, commentId));
                loadAction();
                updateTitle();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ActionAdapter.setCommentVisibility(getActivity(), actionId, commentId, true);
                DialogUtils.showError(getActivity(), e);
                loadAction();
                updateTitle();
            }
        });
    }

    @Override
    public void onActionComplainComment(final long actionId, final long commentId) {
        // Complaining always goes through the reason picker first.
        showComplainDialog(commentId);
    }

    @Override
    public void onPendingAction(ActionAdapter.PendingAction pendingAction) {
        // Do nothing.
    }

    @Override
    public void onLoadMore() {
        // Do nothing.
    }

    /**
     * A null id shows the title bar and hides the actions bar. For a stored comment, your own
     * comment shows only Delete; someone else's comment shows Reply and Complain, plus Delete when
     * the post is yours. If the comment is not in the database the method returns early and leaves
     * both bars as they were.
     */
    @Override
    public void onCommentSelected(@Nullable Long commentId) {
        final boolean isActionsVisible = commentId != null;

        if (isActionsVisible) {
            Comment comment = DbUtils.loadFromDb(getContext(), commentId, Comment.class);
            if (comment == null) {
                return;
            }

            boolean isOwnComment = AccountUtils.isCurrentUserId(comment.getAuthor().getId());
            boolean isOwnPost = AccountUtils.isCurrentUserId(mAction.getAuthorId());

            mReplyButton.setVisibility(isOwnComment ? View.GONE : View.VISIBLE);
            mComplainButton.setVisibility(isOwnComment ? View.GONE : View.VISIBLE);
            mDeleteButton.setVisibility(isOwnComment || isOwnPost ? View.VISIBLE : View.GONE);
        }

        mTitleView.setVisibility(isActionsVisible ? View.GONE : View.VISIBLE);
        mActionsView.setVisibility(isActionsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProfileClick(String profileId, boolean isComment) {
        dismissAllowingStateLoss();
        getNavigationManager().addChild(ProfileFragment.newInstance(profileId, getProfileViewSource(isComment)));
    }

    @Override
    public void onHashTagClick(String hashTag) {
        dismissAllowingStateLoss();
        getNavigationManager().addChild(FeedFragment.newInstance(hashTag));
    }

    //**********************************************************************************************
    // OnCommentsLoadMoreListener
    //**********************************************************************************************

    @Override
    public void onCommentsLoadMoreClick(Long actionId, Long lastCommentId) {
        // The adapter supplies the last loaded comment id, which becomes the next page's starting
        // point.
        performLoadComments(lastCommentId);
    }

    //**********************************************************************************************
    // Click Listener
    //**********************************************************************************************

    private void showComplainDialog(final long commentId) {
        // The tapped row index is used as an index into Complaint.Reason.values(), so the
        // adapter's row order must match the enum's declaration order.
        new AlertDialog.Builder(getActivity())
                .setTitle(Localization.getString("$complain.specifyTheReason"))
                .setAdapter(new ComplaintsAdapter(getActivity(), R.layout.list_item_popup), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Complaint.Reason reason = Complaint.Reason.values()[which];
                        complainRequest(commentId, reason);
                    }
                }).show();
    }

    /**
     * Sends a complaint of type comments whose object id is the comment id as a decimal string,
     * and reports the result with a toast or an error dialog.
     */
    private void complainRequest(long commentId, Complaint.Reason reason) {
        final Complaint.Type type = Complaint.Type.comments;
        final String objectId = String.valueOf(commentId);
        final Complaint complaint = new Complaint(reason);

        final ComplaintRequest request = new ComplaintRequest(type, objectId, complaint);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                showToast(Localization.getString("$complaint.accepted"));
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                DialogUtils.showError(getActivity(), e);
            }
        });
    }

    /**
     * Ignored while the fragment is not attached. INITIATED and NEW_COMMENT scroll to the last
     * item. LOADED shows the empty state when nothing came back; otherwise it scrolls to the last
     * item for a first page, or to position 0 for a later page. Math.max keeps the position at 0
     * for an empty list; with 7 items it is 6.
     */
    @Override
    public void onPendingAction(CommentsAdapter.PendingAction pendingAction) {
        if (isAdded()) {
            if (pendingAction == CommentsAdapter.PendingAction.INITIATED) {
                if (mCommentsAdapter.isEmpty()) {
                    mVisibleController.setVisibleState(ContentVisibleState.LOADING);
                } else {
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT, true);

                    int position = Math.max(0,  mCommentsAdapter.getItemCount() - 1);
                    mRecyclerView.scrollToPosition(position);
                }
            } else if (pendingAction == CommentsAdapter.PendingAction.LOADED) {
                if (mCommentsAdapter.isEmpty()) {
                    mVisibleController.setVisibleState(ContentVisibleState.EMPTY);
                } else {
                    mVisibleController.setVisibleState(ContentVisibleState.CONTENT, true);

                    int position = mCommentsRequest.getFrom() == null
                            ? Math.max(0,  mCommentsAdapter.getItemCount() - 1)
                            : 0;
                    mRecyclerView.scrollToPosition(position);
                }
            } else if (pendingAction == CommentsAdapter.PendingAction.NEW_COMMENT) {
                mVisibleController.setVisibleState(ContentVisibleState.CONTENT, true);

                int position = Math.max(0,  mCommentsAdapter.getItemCount() - 1);
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back only clears the adapter's selection. Complain, reply and delete act on the selected
        // comment and then clear the selection, and do nothing when no comment is selected.
        switch (v.getId()) {
            case R.id.close_button:
                dismissAllowingStateLoss();
                break;

            case R.id.back_button:
                mCommentsAdapter.setSelectedCommentId(null);
                break;

            case R.id.complain_button: {
                final Long commentId = mCommentsAdapter.getSelectedCommentId();
                if (commentId != null) {
                    onActionComplainComment(mActionId, commentId);
                    mCommentsAdapter.setSelectedCommentId(null);
                }
                break;
            }

            case R.id.reply_button: {
                final Long commentId = mCommentsAdapter.getSelectedCommentId();
                if (commentId != null) {
                    Comment comment = DbUtils.loadFromDb(getContext(), commentId, Comment.class);
                    if (comment != null) {
                        final MentionableProfile mentionable = new MentionableProfile(comment.getAuthor());
                        // The author is inserted only if not already mentioned and fewer than five
                        // mentions exist. The send button and the selection are still updated when
                        // the insert is skipped.
                        if (!mMentionables.contains(mentionable)) {
                            if (mMentionables.size() < MAX_MENTIONS_COUNT) {
                                mCommentEditText.insertMentionWithoutToken(mentionable);
                                mCommentEditText.requestFocus();
                            }
                        }
                        updateSendButtonState();
                        mCommentsAdapter.setSelectedCommentId(null);
                    }
                }
                break;
            }

            case R.id.delete_button: {
                final Long commentId = mCommentsAdapter.getSelectedCommentId();
                if (commentId != null) {
                    onActionDeleteComment(mActionId, commentId);
                    mCommentsAdapter.setSelectedCommentId(null);
                }
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        // Both dismiss paths hide the keyboard before handing over to the base class.
        KeyboardUtils.hide(mCommentEditText);
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        KeyboardUtils.hide(mCommentEditText);
        super.dismissAllowingStateLoss();
    }

    //**********************************************************************************************
    // QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager
    //**********************************************************************************************

    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        // Only tokens started with "@" search for profiles, and only below the mention cap. The
        // bucket list is returned either way.
        if (queryToken.isExplicit() && mMentionables.size() < MAX_MENTIONS_COUNT) {
            performProfileSearch(queryToken);
        }
        return Collections.singletonList(BUCKET);
    }

    @Override
    public void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket) {
        // A null or empty suggestion list hides the panel and the dim view; any suggestions show
        // both.
        List<? extends Suggestible> suggestions = result.getSuggestions();
        mProfileAdapter.setItems(result.getSuggestions());
        displaySuggestions(suggestions != null && suggestions.size() > 0);
    }

    @Override
    public void displaySuggestions(boolean display) {
        mDimView.setVisibility(display ? View.VISIBLE : View.GONE);
        mSuggestionsView.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return mSuggestionsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Local results are wrapped in SuggestionsResult and sent through the same handler the library
     * uses.
     */
    private void onSuggestionsResult(QueryToken queryToken, List<MentionableProfile> profiles) {
        final SuggestionsResult result = new SuggestionsResult(queryToken, profiles);
        onReceiveSuggestionsResult(result, BUCKET);
    }

    private void performProfileSearch(final QueryToken queryToken) {
        // Keywords are lowercased and cut at the first space, so "Ann Lee" searches for "ann". An
        // empty keyword gives a null result that hides the panel, and a failed search does the
        // same. The search is scoped to this action's id.
        final String keywords = queryToken.getKeywords().toLowerCase().split(" ")[0];
        if (TextUtils.isEmpty(keywords)) {
            onSuggestionsResult(queryToken, null);
        } else {
            final ProfileSearchByNameRequest request = new ProfileSearchByNameRequest(mActionId, keywords);
            getSpiceHelper().executeRequest(request, new RequestListener<Profile.List>() {
                @Override
                public void onRequestSuccess(Profile.List profiles) {
                    // Profiles already mentioned in the text are left out of the suggestions.
                    final List<MentionableProfile> suggestions = new ArrayList<>(profiles.size());
                    for (final Profile profile: profiles) {
                        final MentionableProfile mentionableProfile = new MentionableProfile(profile);
                        if (!mMentionables.contains(mentionableProfile)) {
                            suggestions.add(mentionableProfile);
                        }
                    }
                    onSuggestionsResult(queryToken, suggestions);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    onSuggestionsResult(queryToken, null);
                }
            });
        }
    }

    @Override
    public void onSuggestedProfileClick(Suggestible suggestible) {
        // The cast holds because the suggestion items set in this class are built as
        // MentionableProfile objects.
        mCommentEditText.insertMention((Mentionable) suggestible);
        mCommentEditText.requestFocus();
    }
}
