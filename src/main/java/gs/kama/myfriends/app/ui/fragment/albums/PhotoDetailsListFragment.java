/*
 * Shows photos full screen in a swipeable pager, either a user's album (optionally filtered by
 * album id) or the single photo of one feed action, with like, comment, description and
 * post-action controls over it. A caller builds it through a newInstance overload and can then
 * call setPhotoExtras with the tapped thumbnail view. onCreate turns that thumbnail into a
 * screen-fitted preview bitmap, and onViewCreated animates that preview from the thumbnail's
 * screen position before revealing the pager. onActivityCreated then starts an action-details
 * request in action mode, or a photo-count request followed by a photos request in album mode, and
 * each page change reloads that photo's action into the shared controls. Pager taps toggle the
 * controls after a short delay unless a second tap turns them into a double tap. Back hides the
 * controls and runs the exit animation toward the thumbnail before popping the back stack, while
 * event-bus callbacks keep likes, comments and deletions in sync.
 */
package gs.kama.myfriends.app.ui.fragment.albums;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.makeramen.roundedimageview.RoundedImageView;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.feed.OnHashTagClickListener;
import gs.kama.myfriends.app.adapter.photo.PhotoPagerAdapter;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.AvatarPhoto;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.action.ActionDetailsRequest;
import gs.kama.myfriends.app.api.network.request.like.LikeRequest;
import gs.kama.myfriends.app.api.network.request.like.UnlikeRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosRequest;
import gs.kama.myfriends.app.api.network.service.LikeApiService;
import gs.kama.myfriends.app.api.network.service.SortOrder;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.dialog.SocialShareDialog;
import gs.kama.myfriends.app.ui.dialog.feed.CommentsBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.fragment.feed.ISharePostSocialNetwork;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.PhotoOnTouchListener;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.HashTagsTextView;
import gs.kama.myfriends.app.ui.view.LikeTextView;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.ui.view.image.CircularImageView;
import gs.kama.myfriends.app.ui.view.image.PhotoView;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.RequestFactory;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTimeZone;

public class PhotoDetailsListFragment extends PageFragment
        implements ViewPager.OnPageChangeListener, OnHashTagClickListener, ActionEventListener.ActionDeleted,
        ActionEventListener.LikedUnliked, ActionEventListener.CommentAdded, ActionEventListener.CommentDeleted,
        ISharePostSocialNetwork, SnackbarEventListener.Complaint,
        SnackbarEventListener.UserBannedEvent, SnackbarEventListener.PostSubscribed,
        SnackbarEventListener.PhotoMovedToPersonal {
    /**
     * Length in milliseconds of the preview enter/exit animations and the background fade; the
     * toolbar and bottom-bar fades use their own 200 ms.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Saved-instance-state key for mLastAction, written in onSaveInstanceState and read back in
     * onCreate; it is not an argument key.
     */
    private static final String EXTRA_KEY_ACTION = "EXTRA_ACTION_WRAPPER";
    private static final String EXTRA_KEY_PHOTO_ID = "EXTRA_KEY_PHOTO_ID";
    private static final String EXTRA_KEY_PHOTO = "EXTRA_KEY_PHOTO";
    private static final String EXTRA_KEY_ACTION_ID = "EXTRA_KEY_ACTION_ID";
    private static final String EXTRA_KEY_SHOW_COMMENTS = "EXTRA_KEY_SHOW_COMMENTS";
    private static final String EXTRA_KEY_STAT_CONTEXT = "EXTRA_KEY_STAT_CONTEXT";
    /**
     * Orientation at the moment setPhotoExtras ran; onCreate falls back to the current
     * configuration when it is absent.
     */
    private static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    /**
     * JPEG bytes of the tapped thumbnail, written by setPhotoExtras and cleared from the arguments
     * by onCreate once decoded.
     */
    private static final String EXTRA_KEY_BITMAP = "EXTRA_KEY_BITMAP";
    /**
     * Screen geometry of the thumbnail as displayed after center-crop scaling, written by
     * setPhotoExtras and read by the enter and exit animations.
     */
    private static final String EXTRA_KEY_TOP = "EXTRA_KEY_TOP";
    private static final String EXTRA_KEY_LEFT = "EXTRA_KEY_LEFT";
    private static final String EXTRA_KEY_WIDTH = "EXTRA_KEY_WIDTH";
    private static final String EXTRA_KEY_HEIGHT = "EXTRA_KEY_HEIGHT";
    /**
     * True when the thumbnail came from a CircularImageView, which makes both animations also
     * animate the corner radius.
     */
    private static final String EXTRA_KEY_ROUND = "EXTRA_KEY_ROUND";
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final int NOT_SELECTED = -1;
    /**
     * A second pager tap within this many milliseconds counts as a double tap; it is also the
     * delay before a single tap toggles the controls.
     */
    private static final int DOUBLE_TAP_TIME = 200;

    /**
     * Created when the fragment is constructed and used only to delay and cancel the control
     * toggle, so a double tap can withdraw the pending single-tap action.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by onViewPagerTap and removed again by a second tap, by onPageSelected and by
     * onPageScrolled, so swiping never flips the controls.
     */
    private final Runnable mToggleControlsVisibilityRunnable =
            new Runnable() {
                @Override
                public void run() {
                    toggleControlsVisibility();
                }

            };
    /**
     * Receives the album photo list requested by loadPhotos(int); the list replaces the pager's
     * placeholder content.
     */
    private final RequestListener<Photo.List> mPhotoRequestListener = new RequestListener<Photo.List>() {
        @Override
        public void onRequestSuccess(Photo.List items) {
            // Cases: a null or empty list without an avatar pops this fragment; a null list with
            // an avatar shows only the avatar; anything else, including an empty list with an
            // avatar, goes through loadPhotos.
            if ((items == null || items.isEmpty()) && !isSelectPhotoAvatar()) {
                L.i("Album is empty.");
                getFragmentManager().popBackStackImmediate();
            } else if (items == null) {
                insertAvatarPhoto();
            } else {
                loadPhotos(items);
            }
        }

        // Stamps every photo with mUserId and checks whether the opening photo is present,
        // comparing each getPhotoId against mPhoto's getId when a photo was passed in, or against
        // mPhotoId otherwise.
        private void loadPhotos(List<Photo> items) {
            boolean avatarPhotoExists = false;
            for (Photo photo : items) {
                photo.setAuthorId(mUserId);
                if (mPhoto != null && photo.getPhotoId() == mPhoto.getId()) {
                    avatarPhotoExists = true;
                } else if (mPhoto == null && photo.getPhotoId() == mPhotoId) {
                    avatarPhotoExists = true;
                }
            }

            // For an avatar the opening photo must be reachable, so it is prepended when missing;
            // for example, a list of photos 7, 5, 3 with avatar 9 becomes 9, 7, 5, 3.
            if (isSelectPhotoAvatar() && !avatarPhotoExists) {
                mPhoto.setAuthorId(mUserId);
                items.add(0, mPhoto);
            }

            mPhotos = items;
            mPhotoPagerAdapter.setItems(items);
            // After the adapter gets the new list, the pager jumps to mPhotoId if that photo is in
            // it.
            scrollToSelectedPhoto(items);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Offline, the album is rebuilt from the local database instead; a null result from
            // the query leaves the pager unchanged.
            if (spiceException instanceof NoNetworkException) {
                List<Photo> items = getCachedPhotos();
                if (items != null) {
                    loadPhotos(items);
                }
            }

            // Only failures other than a missing network show an error dialog, so offline without
            // cached rows nothing is reported.
            if (!(spiceException instanceof NoNetworkException)) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }

        // Loads cached photos of mUserId, restricted to mAlbumId unless it is -1, newest _id first
        // to match the DESC order of the network request; returns null if the query throws
        // SQLException.
        private List<Photo> getCachedPhotos() {
            List<Photo> items = null;

            DefaultDatabaseHelper helper = DbUtils.getDbHelper(getActivity());
            try {
                Dao<Photo, Long> postDao = helper.getDao(Photo.class);
                QueryBuilder<Photo, Long> builder = postDao.queryBuilder();
                Where<Photo, Long> where = builder.where();
                where.eq("user_id", mUserId);
                if (mAlbumId != -1L) {
                    where.and().eq("album_id", mAlbumId);
                }
                builder.orderBy("_id", false);
                PreparedQuery<Photo> query = builder.prepare();
                items = postDao.query(query);
            } catch (SQLException ignored) {
            }
            return items;
        }
    };
    private ExViewPager mPager;
    /**
     * Handles one action-details response; it keeps the requested action id so an offline failure
     * can load that same action from the database.
     */
    private class ActionListener implements RequestListener<ActionWrapper> {

        private final long mActionId;

        private ActionListener(long actionId) {
            mActionId = actionId;
        }

        @Override
        public void onRequestSuccess(ActionWrapper result) {
            // The unwrapped action drives every control through updateControls, which also marks
            // the action as loaded so pager taps are accepted.
            updateControls(result.get());
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Offline, the cached action is tried; if none is found (or the failure was not a
            // network one) an error is shown and updateControls(null) clears and hides the
            // controls.
            Action action = null;
            if (exception instanceof NoNetworkException) {
                action = DbUtils.loadFromDb(getActivity(), mActionId, Action.class);
            }

            if (action == null) {
                DialogUtils.showError(getContext(), exception);
            }

            updateControls(action);
        }
    }

    private View mBottomLayout;
    private PhotoPagerAdapter mPhotoPagerAdapter;
    private PhotosRequest mPhotosRequest;
    private PhotosCountRequest mPhotosCountRequest;
    private boolean mControlsVisible;
    private HashTagsTextView mDescriptionTextView;
    private LikeTextView mLikesTextView;
    private TextView mCommentsTextView;
    private Action mLastAction;
    private PostActionsView mPostActionsView;
    /**
     * Routes clicks from the toolbar header, pager, likes and comments views by view id.
     */
    private ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View v) {
            switch (v.getId()) {
                case R.id.name:
                case R.id.avatar:
                case R.id.time:
                    // Name, avatar and time exist only in action mode and open the author's
                    // profile, but only once an action has been loaded.
                    if (mLastAction != null) {
                        getNavigationManager().addChild(ProfileFragment.newInstance(mLastAction.getAuthorId(),
                                AbstractProfileFragment.ProfileViewSource.feed_around));

                    }

                    break;
                // Pager taps go to onViewPagerTap, and reset is called on this listener after each
                // one, unlike the other ids.
                case R.id.pager:
                    onViewPagerTap();
                    mProtectedClickListener.reset();
                    break;
                case R.id.likes:
                    if (v instanceof LikeTextView) {
                        Likeable likeable = ((LikeTextView) v).getLikeable();
                        // The like view holds whatever updateControls or a LikeEvent set; a null
                        // likeable is logged and ignored inside onLikeClick.
                        onLikeClick((Action) likeable);
                    }
                    break;
                case R.id.comments:
                    // The comments view's tag is the action stored by updateControls, and it is
                    // null until an action has loaded, so early taps only log a warning.
                    Action action = (Action) v.getTag();
                    if (action == null) {
                        L.w("Action not found.");
                        return;
                    }

                    // The dialog is shown through the child fragment manager, so it is skipped
                    // when the fragment is no longer attached to an activity.
                    if (getActivity() != null) {
                        openCommentsDialog(action.getId());
                    }
                    break;
                default:
                    L.w("Unhandled onClick event for view: " + getResources().getResourceName(v.getId()));
                    break;
            }
        }
    };
    private TextView mCounterTextView;
    private boolean mIsActionLoaded;
    private RoundedImageView mPreviewImageView;
    private long mPhotoId;
    private TextView mTimeTextView;
    private TextView mNameTextView;
    private ImageView mAvatarImageView;
    private long mLastViewPagerTapTime;
    private List<Photo> mPhotos;
    private Bitmap mPreviewBitmap;
    private Toolbar mToolbar;
    private long mActionId;
    private boolean mShowComments;
    private StatHandler.StatContext mStatContext;
    private String mUserId;
    private long mAlbumId;
    private float mWidthScale, mHeightScale;
    private int mLeftDelta, mTopDelta;
    private int mOriginalOrientation;
    /**
     * Background of the root view; the enter and exit animations change its alpha between 0 and
     * 255.
     */
    private ColorDrawable mBackground;
    private Fragment mPreviousFragment;
    private boolean mOrientationChanged;
    private boolean mRound;
    /**
     * Set in onViewCreated when the fragment is recreated after its photo list was lost;
     * onActivityCreated then repeats the initial requests.
     */
    private boolean mRestoredWithoutPhotos;

    /**
     * Every public factory ends here so onCreate always finds a non-null arguments bundle.
     */
    private static PhotoDetailsListFragment newInstance(Bundle extras) {
        Bundle args = new Bundle();
        args.putAll(extras);

        PhotoDetailsListFragment fragment = new PhotoDetailsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null user id and a zero album id are left out, so onCreate reads its defaults of null and
     * -1 for them.
     */
    private static Bundle getBundleAlbumUser(String id, long albumId) {
        Bundle args = new Bundle();
        if (id != null) {
            args.putString("EXTRA_KEY_USER_ID", id);
        }
        if (albumId != 0L) {
            args.putLong("EXTRA_KEY_ALBUM_ID", albumId);
        }
        return args;
    }

    /**
     * Builds the album variant from the avatar's own album and photo ids, then stores the avatar
     * itself so isSelectPhotoAvatar holds and the avatar can be shown even when the album omits
     * it.
     */
    public static PhotoDetailsListFragment newInstance(String id, @NonNull AvatarPhoto avatarPhoto,
                                                       @NonNull StatHandler.StatContext statContext) {
        PhotoDetailsListFragment fragment = newInstance(id, avatarPhoto.getAlbumId(), avatarPhoto.getPhotoId(), statContext);

        Bundle args = fragment.getArguments();
        args.putSerializable(EXTRA_KEY_PHOTO, avatarPhoto);

        return fragment;
    }

    /**
     * A zero photo id is left out, so mPhotoId becomes -1 and scrollToSelectedPhoto does nothing.
     */
    public static PhotoDetailsListFragment newInstance(String userId, long albumId, long photoId,
                                                       @NonNull StatHandler.StatContext statContext) {
        Bundle args = getBundleAlbumUser(userId, albumId);
        if (photoId != 0L) {
            args.putLong(EXTRA_KEY_PHOTO_ID, photoId);
        }
        args.putSerializable(EXTRA_KEY_STAT_CONTEXT, statContext);

        return newInstance(args);
    }

    public static PhotoDetailsListFragment newInstance(@NonNull Photo photo, @NonNull StatHandler.StatContext statContext) {
        return newInstance(photo, false, statContext);
    }

    /**
     * Storing the action id switches the fragment into action mode (mActionId != -1), which uses
     * the author header and a single action-details request instead of an album.
     */
    public static PhotoDetailsListFragment newInstance(@NonNull Photo photo, boolean showComments,
                                                       @NonNull StatHandler.StatContext statContext) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_ACTION_ID, photo.getActionId());
        args.putSerializable(EXTRA_KEY_PHOTO, photo);
        args.putBoolean(EXTRA_KEY_SHOW_COMMENTS, showComments);
        args.putSerializable(EXTRA_KEY_STAT_CONTEXT, statContext);

        return newInstance(args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pan mode is set for the fragment's lifetime; onDestroy switches the window back to
        // resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Use " + PhotoDetailsListFragment.class.getSimpleName() + ".newInstance method.");
        }

        if (savedInstanceState != null) {
            // Only the last action survives recreation through saved state; the photo list does
            // not.
            if (savedInstanceState.containsKey(EXTRA_KEY_ACTION)) {
                mLastAction = (Action) savedInstanceState.getSerializable(EXTRA_KEY_ACTION);
            }
        }

        // A -1 id is the sentinel for "not given": -1 album means all of the user's photos, and -1
        // action means album mode.
        mUserId = args.getString("EXTRA_KEY_USER_ID", null);
        mAlbumId = args.getLong("EXTRA_KEY_ALBUM_ID", -1L);
        mPhotoId = args.getLong(EXTRA_KEY_PHOTO_ID, -1L);
        mPhoto = (Photo) args.getSerializable(EXTRA_KEY_PHOTO);
        mActionId = args.getLong(EXTRA_KEY_ACTION_ID, -1L);
        mShowComments = args.getBoolean(EXTRA_KEY_SHOW_COMMENTS);
        mStatContext = (StatHandler.StatContext) args.getSerializable(EXTRA_KEY_STAT_CONTEXT);
        mOriginalOrientation = args.getInt(EXTRA_KEY_ORIENTATION, getResources().getConfiguration().orientation);
        mRound = args.getBoolean(EXTRA_KEY_ROUND, false);

        // Both requests are built once here; the count request runs first and its result becomes
        // the limit of the photos request.
        mPhotosCountRequest = RequestFactory.getPhotosCountRequest(mUserId, mAlbumId);
        mPhotosRequest = RequestFactory.getPhotosRequest(mUserId, mAlbumId);
        mPhotosRequest.setOrder(SortOrder.DESC);

        // The preview is fitted to the screen: in portrait, 1080x1920 and a 400x300 bitmap (ratio
        // 1.333) give 1080x810; in landscape, 1920x1080 gives 1440x1080.
        byte[] bytes = getArguments().getByteArray(EXTRA_KEY_BITMAP);
        if (bytes != null && bytes.length != 0) {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            Point size = UIUtils.getScreenSize(getContext());
            float ration =  ((float) mBitmap.getWidth()) / mBitmap.getHeight();
            int x;
            int y;
            if (size.x < size.y) {
                x = size.x;
                y = (int) (size.x / ration);
            } else {
                x = (int) (size.y * ration);
                y = size.y;
            }
            mPreviewBitmap = BitmapLoadUtils.resize(mBitmap, x, y);
        }
        // The bytes are dropped from the arguments after decoding, so they are not saved with the
        // fragment or decoded again when it is recreated.
        getArguments().putByteArray(EXTRA_KEY_BITMAP, null);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_details_list, container, false);
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The navigation drawer stays disabled while the viewer exists; onDestroyView enables it
        // again.
        getNavigationManager().setDrawerEnabled(false);
        mToolbar = (Toolbar) view.findViewById(R.id.photo_toolBar);

        // The navigation button does nothing while the controls are hidden, so a tap on the
        // invisible toolbar cannot close the viewer.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlsVisible) {
                    onBackPressed();
                }
            }
        });

        View toolbarCustomView;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Album mode shows a back arrow and an "n/m" counter; action mode shows a close icon and
        // the author's avatar, name and time, which updateToolbar fills.
        if (mActionId == -1L) {
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbarCustomView = layoutInflater.inflate(R.layout.layout_toolbar_photo_list, null);
            mCounterTextView = (TextView) toolbarCustomView.findViewById(R.id.header_counter);
            // On mobile the counter is centered and shifted left by 15 dp through negative
            // padding; elsewhere it is left-aligned.
            if (AndroidUtils.isMobile()) {
                mCounterTextView.setGravity(Gravity.CENTER);
                int padding = UIUtils.convertDpToPixels(getActivity(), 15);
                mCounterTextView.setPadding(-padding, 0, 0, 0);
            } else {
                mCounterTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } else {
            mToolbar.setBackgroundColor(getColorById(R.color.theme_chat_photos_primary_dark));
            mToolbar.setNavigationIcon(R.drawable.ic_close_grey);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mToolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.post_toolbar_elevation));
            }
            toolbarCustomView = layoutInflater.inflate(R.layout.layout_toolbar_photo, null);
            mAvatarImageView = (ImageView) toolbarCustomView.findViewById(R.id.avatar);
            mAvatarImageView.setOnClickListener(mProtectedClickListener);
            mNameTextView = (TextView) toolbarCustomView.findViewById(R.id.name);
            mNameTextView.setOnClickListener(mProtectedClickListener);
            mTimeTextView = (TextView) toolbarCustomView.findViewById(R.id.time);
            mTimeTextView.setOnClickListener(mProtectedClickListener);
        }
        mToolbar.addView(toolbarCustomView);

        View rootView = view.findViewById(R.id.root_view);
        mBackground = new ColorDrawable(getResources().getColor(R.color.activity_photo_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rootView.setBackground(mBackground);
        } else {
            rootView.setBackgroundDrawable(mBackground);
        }

        mPostActionsView = (PostActionsView) view.findViewById(R.id.more);
        mPostActionsView.setSpiceManagerHelper(getSpiceHelper());
        // Interactive controls start enabled or disabled according to mControlsVisible; later the
        // fade animation listeners keep them matched to it.
        mPostActionsView.setEnabled(mControlsVisible);
        mPostActionsView.setPostShareListener(this);

        mPreviewImageView = (RoundedImageView) view.findViewById(R.id.preview);
        mPreviewImageView.setImageBitmap(mPreviewBitmap);
        // After recreation the preview is hidden at once, because there is no enter animation and
        // the pager is shown directly.
        if (savedInstanceState != null) {
            mPreviewImageView.setVisibility(View.INVISIBLE);
        }

        mPager = (ExViewPager) view.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(this);
        mPager.setOnClickListener(mProtectedClickListener);
        // Keeps two pages on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(2);
        // The pager stays hidden until the enter animation finishes, so only the animating preview
        // is seen at first.
        mPager.setVisibility(View.INVISIBLE);

        mBottomLayout = view.findViewById(R.id.bottom_layout);
        mDescriptionTextView = (HashTagsTextView) view.findViewById(R.id.description);
        mDescriptionTextView.setHashTagClickListener(this);
        mDescriptionTextView.setEnabled(mControlsVisible);

        mLikesTextView = (LikeTextView) view.findViewById(R.id.likes);
        mLikesTextView.setOnClickListener(mProtectedClickListener);
        mLikesTextView.setEnabled(mControlsVisible);

        mCommentsTextView = (TextView) view.findViewById(R.id.comments);
        mCommentsTextView.setText("");
        mCommentsTextView.setOnClickListener(mProtectedClickListener);
        mCommentsTextView.setEnabled(mControlsVisible);

        // Toolbar and bottom bar start fully transparent; onStart applies the real visibility
        // without animation.
        getPhotoToolbar().setAlpha(0);
        mBottomLayout.setAlpha(0);

        // The adapter receives the id of the opening photo along with a copy of the preview bitmap
        // for it.
        long photoId = (mPhoto == null) ? mPhotoId : mPhoto.getPhotoId();

        Bitmap bitmap = null;
        if (mPreviewBitmap != null) {
            try {
                // A mutable copy is handed to the adapter so it does not hold the same object as
                // mPreviewBitmap, which later gets replaced; a failed copy is logged and leaves
                // the bitmap null.
                bitmap = mPreviewBitmap.copy(mPreviewBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e){
                L.e("Error creating preview bitmap", e);
            }
        }
        mPhotoPagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), photoId, bitmap);
        // On a fresh start the pager holds just the opening photo until the list or action
        // arrives. After recreation mPhotos is reused if this instance still holds it; mPhotos is
        // a plain field and is not restored from saved state.
        mRestoredWithoutPhotos = savedInstanceState != null && mPhotos == null;
        if (savedInstanceState == null || mPhotos == null) {
            mPhotos = new ArrayList<>();

            // Without a passed photo, a placeholder is built from the action id and photo id so
            // the pager has one page right away.
            if (mPhoto == null)
                mPhoto = new Photo(mActionId, mPhotoId, 0);

            mPhotos.add(mPhoto);
        } else {
            mPhotoPagerAdapter.setItems(mPhotos);
        }

        mPager.setAdapter(mPhotoPagerAdapter);

        // The enter animation needs the thumbnail geometry, so it runs only on a fresh start with
        // no orientation change; otherwise the pager is simply made visible.
        if (savedInstanceState == null && !mOrientationChanged) {
            final int thumbnailTop = getArguments().getInt(EXTRA_KEY_TOP, 0);
            final int thumbnailLeft = getArguments().getInt(EXTRA_KEY_LEFT, 0);
            final int thumbnailWidth = getArguments().getInt(EXTRA_KEY_WIDTH, 0);
            final int thumbnailHeight = getArguments().getInt(EXTRA_KEY_HEIGHT, 0);

            // The preview's final on-screen position is known only after layout, so deltas are
            // computed in a one-shot pre-draw listener that removes itself first.
            final ViewTreeObserver observer = mPreviewImageView.getViewTreeObserver();
            observer.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mPreviewImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int[] position = UIUtils.getViewPosition(mPreviewImageView);
                            // Offsets from the preview's laid-out position back to the thumbnail:
                            // a thumbnail at (100, 400) and a preview at (0, 200) give deltas of
                            // 100 and 200.
                            mLeftDelta = thumbnailLeft - position[0];
                            mTopDelta = thumbnailTop - position[1];

                            if (mPreviewBitmap != null) {
                                // Scales shrink the preview to thumbnail size, for example 300 /
                                // 1080 ≈ 0.28; they stay 0 when there is no preview bitmap.
                                mWidthScale = (float) thumbnailWidth / mPreviewBitmap.getWidth();
                                mHeightScale = (float) thumbnailHeight / mPreviewBitmap.getHeight();
                            }
                            runEnterAnimation();
                            return true;
                        }
                    });

            // With showComments set, the comments dialog opens immediately for the passed action.
            if (mShowComments) {
                openCommentsDialog(mActionId);
            }
        } else {
            mPager.setVisibility(View.VISIBLE);
        }

        // Registered with the highest priority and unregistered in onDestroyView, so event
        // callbacks only arrive while the views exist.
        getEventBus().register(this, Integer.MAX_VALUE);
    }

    private Toolbar getPhotoToolbar() {
        return mToolbar;
    }

    @Override
    protected String getGoogleAnalyticsScreenView()
    {
        return "Photos viewer Screen";
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    protected int getStatusBarColorId() {
        return android.R.color.black;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests run on a fresh start, or after recreation when the photo list was lost;
        // otherwise the saved last action is shown by onStart.
        if (savedInstanceState == null || mRestoredWithoutPhotos) {
            // Action mode loads the single action; album mode starts with the photo count, whose
            // response triggers the photos request.
            if (mActionId != -1L) {
                // Re-applies the one-item placeholder list before the action arrives.
                if (mPhotos != null && !mPhotos.isEmpty()) {
                    mPhotoPagerAdapter.setItems(mPhotos);
                }
                performActionRequest(mActionId);
            } else {
                performPhotosCountRequest();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the saved or last-known action, the counter and the control visibility without
        // animation each time the fragment starts.
        updateControls(mLastAction);
        updateHeaderCounter();
        updateControlsVisibility(false);

        // While this fragment is visible, the previous fragment's view is kept visible behind the
        // partly transparent background.
        if (isVisible()) {
            setVisiblePrevious(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any running fade is cancelled and the toolbar is left opaque; the post-actions view is
        // told to dismiss.
        getPhotoToolbar().clearAnimation();
        getPhotoToolbar().setAlpha(1);
        if (mPostActionsView != null) {
            mPostActionsView.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getEventBus().unregister(this);
        getNavigationManager().setDrawerEnabled(true);
        // The current page's bitmap is kept as the preview, so a recreated view starts with the
        // last photo shown.
        savePreviewBitmap();
    }

    /**
     * Copies the current page's decoded bitmap into mPreviewBitmap; when there is no page, no
     * bitmap, or the copy fails, the previous preview stays.
     */
    private void savePreviewBitmap(){
        PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            PhotoView postImageView = fragment.getPhotoView();
            if (postImageView  != null  && postImageView.getBitmap() != null) {
                try {
                    Bitmap bitmap = postImageView.getBitmap();
                    mPreviewBitmap = bitmap.copy(bitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    L.e("Error creating preview bitmap", e);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the resize mode that onCreate replaced with pan mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Showing or hiding this fragment shows or hides the previous fragment's view with it; when
     * shown again it pops itself if deletions emptied the adapter while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        setVisiblePrevious(!hidden);
        if (!hidden) {
            checkEmptyAdapter();
        }
    }

    /**
     * Visible controls are toggled off with their 200 ms fade, then the exit animation runs;
     * returning true marks back as consumed in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (mControlsVisible) {
            toggleControlsVisibility();
        }

        runExitAnimation();

        return true;
    }

    /**
     * Looks up the previous fragment once and caches it, so later calls return the same fragment
     * even if navigation changes.
     */
    private Fragment getPreviousFragment() {
        if (mPreviousFragment == null) {
            mPreviousFragment = getNavigationManager().getPreviousFragment();
        }
        return mPreviousFragment;
    }

    private void setVisiblePrevious(boolean visible) {
        Fragment previous = getPreviousFragment();
        if (previous != null) {
            View view = previous.getView();
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Attached to the fade-out (controls becoming hidden), so the views are disabled only after
     * they have fully faded.
     */
    private final SimpleAnimationListener showAnimationListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mPostActionsView.setEnabled(mControlsVisible);
            mDescriptionTextView.setEnabled(mControlsVisible);
            mLikesTextView.setEnabled(mControlsVisible);
            mCommentsTextView.setEnabled(mControlsVisible);
        }
    };

    /**
     * Attached to the fade-in (controls becoming visible), so the views are enabled as soon as
     * they start to appear.
     */
    private final SimpleAnimationListener hideAnimationListener = new SimpleAnimationListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mPostActionsView.setEnabled(mControlsVisible);
            mDescriptionTextView.setEnabled(mControlsVisible);
            mLikesTextView.setEnabled(mControlsVisible);
            mCommentsTextView.setEnabled(mControlsVisible);
        }
    };

    /**
     * Opens the comments sheet for the given action in the child fragment manager.
     */
    private void openCommentsDialog(long actionId) {
        CommentsBottomSheetDialog dialog = CommentsBottomSheetDialog.newInstance(actionId, false, false, mStatContext);
        dialog.show(getChildFragmentManager(), CommentsBottomSheetDialog.TAG);
    }

    /**
     * Taps are ignored while the current photo has an action that has not loaded yet. For example,
     * tap one at t=0 posts the toggle for t=200; tap two at t=150 removes it and, since 150 < 200,
     * counts as a double tap.
     */
    private void onViewPagerTap() {
        if (getSelectedPhotoActionId() <= 0 || mIsActionLoaded) {
            mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);
            if (System.currentTimeMillis() - mLastViewPagerTapTime < DOUBLE_TAP_TIME) {
                L.i("Double");
                // In album mode a double tap only likes (a photo already liked stays liked) and
                // lets the page play its like effect; in action mode it is passed to the page's
                // onDoubleTap.
                if (mActionId == -1L) {
                    Action action = null;
                    if (mLikesTextView.getLikeable() instanceof Action) {
                        action = (Action) mLikesTextView.getLikeable();
                    }
                    if (action != null && !action.isLiked()) {
                        PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
                        if (fragment != null) {
                            fragment.onLike();
                        }
                        onLikeClick(action);
                    }
                } else {
                    PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
                    if (fragment != null) {
                        fragment.onDoubleTap();
                    }
                }
            } else {
                mHandler.postDelayed(mToggleControlsVisibilityRunnable, DOUBLE_TAP_TIME);
            }
            // The time is stored on every accepted tap, so a third quick tap is measured from the
            // second.
            mLastViewPagerTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns 0 when the pager, adapter or photo at the current position is missing; callers treat
     * anything above 0 as "has an action".
     */
    private long getSelectedPhotoActionId() {
        long actionId = 0;

        if (mPager != null && mPhotoPagerAdapter != null) {
            int currentItem = mPager.getCurrentItem();
            if (currentItem >= 0) {
                Photo photo = mPhotoPagerAdapter.getPhoto(currentItem);
                if (photo != null) {
                    actionId = photo.getActionId();
                }
            }
        }

        return actionId;
    }

    /**
     * Removes the deleted action's photo and refreshes the current page; if nothing is left and
     * the fragment is visible it pops, and a hidden fragment pops later through onHiddenChanged.
     */
    @Override
    public void onEventMainThread(ActionEvent.ActionDeletedEvent event) {
        PostAction photo = event.getPostAction();
        if (photo != null) {
            mPhotoPagerAdapter.removeItemByActionId(photo.getActionId());
            if (!mPhotoPagerAdapter.isEmpty()) {
                onPageSelected(mPager.getCurrentItem());
            } else if (!isHidden()) {
                checkEmptyAdapter();
            }
        } else {
            L.w("Item not found.");
        }
    }

    private void checkEmptyAdapter() {
        if (mPhotoPagerAdapter.isEmpty()) {
            getNavigationManager().popBackStack();
        }
    }

    @Override
    public void onEventMainThread(ActionEvent.LikeEvent event) {
        // Keeps the like view in step with likes made here (onLikeClick posts this event) or
        // elsewhere.
        mLikesTextView.setLikeable(event.getLikeable());
    }

    @Override
    public void onEventMainThread(ActionEvent.CommentAdded event) {
        // Re-running onPageSelected reloads the current action, which refreshes the comment count.
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    public void onEventMainThread(ActionEvent.CommentDeleted event) {
        onPageSelected(mPager.getCurrentItem());
    }

    @Override
    public void onEventMainThread(final SnackbarEvent.PostSubscribedEvent event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.PhotoMarkedAsPersonalEvent event) {
        showSnackbarEvent(event);
        // Reloads the action that was marked personal so its controls reflect the change.
        performActionRequest(event.getActionId());
    }

    /**
     * A hashtag tap opens the hashtag feed only if the current page's touch listener does not
     * report a move, so drags over the description do not navigate.
     */
    @Override
    public void onHashTagClick(String hashName) {
        boolean moved = false;
        PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            PhotoOnTouchListener listener = fragment.getPhotoOnTouchListener();
            if (listener != null) {
                moved = listener.isMoved();
            }
        }
        if (!moved) {
            getNavigationManager().addChild(FeedFragment.newInstance(hashName));
        }
    }

    /**
     * Cancels any pending control toggle; the preview shows only for the opening photo while it
     * has not finished loading.
     */
    @Override
    public void onPageSelected(int position) {
        mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);

        boolean isStartPhoto = mPhotoPagerAdapter.isStartOpenPhoto(position);
        mPreviewImageView.setVisibility(isStartPhoto && !isStartPhotoLoaded ? View.VISIBLE : View.INVISIBLE);

        Photo photo = mPhotoPagerAdapter.getPhoto(position);
        updateHeaderCounter();
        updateImageScale();
        // Controls are cleared and hidden until the new page's action arrives; mPhotoId follows
        // the page for the exit animation.
        updateControls(null);
        mPhotoId = photo.getPhotoId();
        // Photos without a positive action id get no request, so their controls stay cleared.
        if (getSelectedPhotoActionId() > 0) {
            performActionRequest(photo.getActionId());
        }

        // Every page selection adds one to the statistics counter of this screen's context.
        StatHandler.increaseCounter(mStatContext, 1);
    }

    private ActionDetailsRequest mRequest;

    /**
     * Calls cancel on the previous request before starting a new one, and each request gets its
     * own ActionListener carrying its action id.
     */
    private void performActionRequest(long actionId) {
        if (mRequest != null) {
            mRequest.cancel();
        }

        mRequest = new ActionDetailsRequest(actionId);
        getSpiceHelper().executeRequest(mRequest, new ActionListener(actionId));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll movement cancels a pending control toggle from a tap.
        mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the last action is saved; the photo list is rebuilt from the network after
        // recreation.
        outState.putSerializable(EXTRA_KEY_ACTION, mLastAction);
        super.onSaveInstanceState(outState);
    }

    /**
     * A positive count loads that many photos; zero shows only the avatar when one was passed, or
     * pops the fragment; a NoNetworkException is not reported, leaving the placeholder page.
     */
    private void performPhotosCountRequest() {
        getSpiceHelper().executeRequest(mPhotosCountRequest, new RequestListener<IntegerWrapper>() {
            @Override
            public void onRequestSuccess(IntegerWrapper iw) {
                int count = iw.getValue();

                if (count > 0) {
                    loadPhotos(count);
                } else if (isSelectPhotoAvatar()) {
                    insertAvatarPhoto();
                } else {
                    L.w("Album is empty");
                    getFragmentManager().popBackStackImmediate();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!(spiceException instanceof NoNetworkException)) {
                    DialogUtils.showError(getActivity(), spiceException);
                }
            }
        });
    }

    /**
     * Shows only the passed avatar photo, owned by mUserId, as a one-item list and selects it.
     */
    private void insertAvatarPhoto() {
        mPhoto.setAuthorId(mUserId);
        List<Photo> item = new ArrayList<>();
        item.add(mPhoto);

        mPhotos = item;
        mPhotoPagerAdapter.setItems(item);
        scrollToSelectedPhoto(item);
    }

    private boolean isSelectPhotoAvatar() {
        return mPhoto != null && mPhoto instanceof AvatarPhoto;
    }

    /**
     * The limit equals the reported count, so the whole album arrives in one response.
     */
    private void loadPhotos(int count) {
        mPhotosRequest.setLimit(count);
        getSpiceHelper().executeRequest(mPhotosRequest, mPhotoRequestListener);
    }

    public boolean isControlsVisible() {
        return mControlsVisible;
    }

    /**
     * Flips the flag first, then fades toolbar and bottom bar toward the new state over 200 ms.
     */
    public void toggleControlsVisibility() {
        mControlsVisible = !mControlsVisible;
        updateControlsVisibility(true);
    }

    /**
     * Duration 0 applies the state immediately, as onStart does; the listener is chosen by the new
     * state so views are enabled at fade-in start and disabled at fade-out end.
     */
    private void updateControlsVisibility(boolean animated) {
        getPhotoToolbar().animate().alpha(mControlsVisible ? 1 : 0).setDuration(animated ? 200 : 0)
                .setListener(mControlsVisible ? hideAnimationListener : showAnimationListener).start();

        mBottomLayout.animate().alpha(mControlsVisible ? 1 : 0).setDuration(animated ? 200 : 0)
                .setListener(mControlsVisible ? hideAnimationListener : showAnimationListener).start();
    }

    /**
     * In album mode zooming works only while controls are hidden; in action mode zoom and quick
     * scale are always on with a 2x double-tap zoom.
     */
    private void updateImageScale() {
        PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            PhotoView postImageView = fragment.getPhotoView();
            if (postImageView != null) {
                if (mActionId == -1L) {
                    postImageView.setZoomEnabled(!mControlsVisible);
                } else {
                    postImageView.setQuickScaleEnabled(true);
                    postImageView.setZoomEnabled(true);
                    postImageView.setDoubleTapZoomScale(2f);
                    postImageView.setDoubleTapZoomStyle(1);
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateHeaderCounter() {
        // The counter exists only in album mode and is 1-based: position 0 of 12 pages shows
        // "1/12".
        if (mCounterTextView != null) {
            mCounterTextView.setText(String.format("%d/%d", mPager.getCurrentItem() + 1,
                    mPhotoPagerAdapter.getCount()));
        }
    }

    /**
     * Selects the photo whose getId equals mPhotoId; -1 means no target, and no match leaves the
     * current page.
     */
    private void scrollToSelectedPhoto(List<Photo> items) {
        L.i("mPhotoId: " + mPhotoId);
        if (mPhotoId == -1L) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Photo photo = items.get(i);
            if (photo.getId() == mPhotoId) {
                int currentItem = mPager.getCurrentItem();
                // setCurrentItem on the page already shown does not fire onPageSelected, so it is
                // called directly to load that page's action.
                if (currentItem == i) { //scroll not triggered
                    onPageSelected(i);
                }
                mPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Central refresh of all action-driven views; null marks the action as not loaded (blocking
     * pager taps) and hides and clears the controls.
     */
    private void updateControls(@Nullable Action action) {
        L.v("action : " + action);

        mLastAction = action;
        mIsActionLoaded = action != null;

        setVisibleControls(action);

        if (action == null) {
            mPostActionsView.setPostAction(null, PostAction.ActionType.PHOTO);
            mDescriptionTextView.setText("");
            mLikesTextView.setLikeable(null);
            mCommentsTextView.setText("");
            mCommentsTextView.setTag(null);
        } else {
            // Only action mode inflated the avatar, name and time views, so the header is filled
            // only there.
            if (mActionId != -1L) {
                updateToolbar(action);
            }
            mPostActionsView.setPostAction(action, PostAction.ActionType.PHOTO);
            mPostActionsView.setVisibility(View.VISIBLE);
            // A missing payload leaves an empty description; a missing comments object shows a
            // count of 0.
            mDescriptionTextView.setText((action.getPayload() != null) ? action.getPayload().getUserComment() : "");
            mLikesTextView.setLikeable(action);
            Comments comments = action.getComments();
            mCommentsTextView.setText(String.valueOf((comments != null) ? comments.getTotal() : 0));
            // The tag is read by the comments click handler to know which action to open.
            mCommentsTextView.setTag(action);
        }
    }

    private void updateToolbar(@Nullable Action action) {
        if (action != null) {
            PicassoUtils.updateProfileAvatar(mAvatarImageView,
                    getResources().getDimensionPixelSize(R.dimen.friends_list_item_avatar), action.getAuthor());
            // Shows the author's first and last name and the action time in the default time zone,
            // formatted as "dd MMM HH:mm" with the app locale.
            mNameTextView.setText(String.format("%s %s", action.getAuthor().getName(), action.getAuthor().getSurName()));
            mTimeTextView.setText(action.getDateTime().withZone(DateTimeZone.getDefault())
                    .toString("dd MMM HH:mm", Localization.getLocale()));
        }
    }

    /**
     * The description is not hidden here; it is just emptied when there is no action.
     */
    private void setVisibleControls(Action action) {
        int visibility = (action == null) ? View.INVISIBLE : View.VISIBLE;

        mPostActionsView.setVisibility(visibility);
        mLikesTextView.setVisibility(visibility);
        mCommentsTextView.setVisibility(visibility);
    }

    /**
     * Optimistic like toggle: the request is picked from the current state, then the state flips
     * and a LikeEvent is posted before the server answers.
     */
    private void onLikeClick(final Action likeable) {
        if (likeable == null) {
            L.w("Likeable not found.");
            return;
        }

        BaseRequest<Boolean, LikeApiService> request;
        if (likeable.isLiked()) {
            request = new UnlikeRequest(mStatContext, likeable);
        } else {
            request = new LikeRequest(mStatContext, likeable);
        }

        likeable.setLiked(!likeable.isLiked(), true);
        getEventBus().post(new ActionEvent.LikeEvent(likeable));

        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                L.d("PhotoDetails.onRequestSuccess() " );
                // Only a true result writes the new state to the database; a false result leaves
                // the flipped local state as it is.
                if (result) {
                    updateDb(likeable);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                L.d("PhotoDetails.onRequestFailure() " + likeable.isLiked());
                // On failure the like is flipped back, re-broadcast, reapplied to the controls and
                // written to the database before the error is shown.
                likeable.setLiked(!likeable.isLiked(), true);
                getEventBus().post(new ActionEvent.LikeEvent(likeable));
                L.d("PhotoDetails.onRequestFailure() update " + likeable.isLiked());
                updateControls(likeable);

                updateDb(likeable);

                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    /**
     * Writes the like flag and count into the action's feed row; both feed URIs are notified only
     * when at least one row was updated.
     */
    private void updateDb(Action likeable) {
        ContentValues likeValues = new ContentValues();
        likeValues.put("liked", likeable.isLiked());
        likeValues.put("like_count", likeable.getLikeCount());
        int updateCount = getActivity().getContentResolver().update(DefaultContract.Feed.getFeedUri(likeable.getId()), likeValues, null, null);
        if (updateCount > 0) {
            DbUtils.notifyChange(DefaultContract.Feed.FEED_FULL_URI);
            DbUtils.notifyChange(DefaultContract.Comment.FEED_WITH_COMMENTS_URI);
        }
    }

    /**
     * Becomes true once the opening photo's page reports it has loaded, which keeps the preview
     * hidden when paging back to it.
     */
    private boolean isStartPhotoLoaded;

    /**
     * When the loaded id is the opening photo, the preview is hidden and, if there was no
     * thumbnail, captured from the page; if the opening photo is not in the list the preview is
     * hidden as well.
     */
    public void onPhotoLoaded(long id) {
        long extraId = (mPhoto == null) ? mPhotoId : mPhoto.getPhotoId();
        if (extraId == id) {
            isStartPhotoLoaded = true;
            mPreviewImageView.setVisibility(View.INVISIBLE);
            if (mPreviewBitmap == null){
                savePreviewBitmap();
            }
        } else if (!isPhotoInList(extraId)) {
            mPreviewImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear search by getId; null entries are skipped and false is returned for an empty list.
     */
    private boolean isPhotoInList(long id) {
        boolean find = false;
        for (Photo photo : mPhotos) {
            find = photo != null && photo.getId() == id;
            if (find) {
                break;
            }
        }
        return find;
    }

    /**
     * Starts the preview at the thumbnail's scale and offset with a top-left pivot, then animates
     * it to its laid-out place while the background and preview fade in.
     */
    private void runEnterAnimation() {
        mPreviewImageView.setPivotX(0);
        mPreviewImageView.setPivotY(0);
        mPreviewImageView.setScaleX(mWidthScale);
        mPreviewImageView.setScaleY(mHeightScale);
        mPreviewImageView.setTranslationX(mLeftDelta);
        mPreviewImageView.setTranslationY(mTopDelta);
        mPreviewImageView.setAlpha(0);

        // Animate scale and translation to go from 0,0 to the final screen
        // position together with alpha to `fade in` the overlay.
        mPreviewImageView.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1)
                .translationX(0).translationY(0).setInterpolator(sDecelerator).setListener(
                new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPager.setVisibility(View.VISIBLE);
                    }
                });

        // Drives both the background and preview alpha from 0 to 255 over the same 250 ms.
        ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), 0, 255);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBackground.setAlpha((Integer) animation.getAnimatedValue());
                mPreviewImageView.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();

        // A round thumbnail starts with a corner radius of half the preview width, a circle, and
        // ends square at 0.
        if (mRound) {
            ValueAnimator cornerAnimation = ValueAnimator
                    .ofObject(new IntEvaluator(), mPreviewImageView.getWidth() / 2, 0);
            cornerAnimation.setDuration(ANIM_DURATION);
            cornerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mPreviewImageView.setCornerRadius((Integer) animation.getAnimatedValue());
                }
            });
            cornerAnimation.start();
        }
    }

    /**
     * Without a preview bitmap there is nothing to animate, so the close listener is called and
     * the fragment pops immediately.
     */
    private void runExitAnimation() {
        if (mPreviewBitmap == null){
            if (mOnPhotoCloseListener != null) {
                mOnPhotoCloseListener.onPhotoClose();
            }
            getNavigationManager().popBackStack();
        } else {
            // The preview shows the current page's bitmap at its original laid-out size, so it
            // looks like the page being closed.
            int defaultWidth = mPreviewImageView.getWidth();
            int defaultHeight = mPreviewImageView.getHeight();

            PhotoDetailsFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
            if (fragment != null) {
                PhotoView postImageView = fragment.getPhotoView();
                if (postImageView  != null && postImageView.getBitmap() != null) {
                    mPreviewImageView.setImageBitmap(postImageView.getBitmap());
                    if (defaultWidth != 0 && defaultHeight != 0) {
                        ViewGroup.LayoutParams params = mPreviewImageView.getLayoutParams();
                        params.width = defaultWidth;
                        params.height = defaultHeight;
                        mPreviewImageView.setLayoutParams(params);
                    }
                }
            }

            // when set, the preview fades out around its center instead of returning to the thumbnail
            boolean zoom = mOrientationChanged;
            // The holder supplies the thumbnail position for the current photo; a null position
            // switches to the in-place fade, and without a holder the enter-time deltas are
            // reused.
            if (mPhotoPreviewHolder != null) {
                int[] scaledFriends = mPhotoPreviewHolder.getPreviewPosition(mPhotoId);
                if (scaledFriends != null) {
                    final int[] screenLocation = UIUtils.getViewPosition(mPreviewImageView);
                    mLeftDelta = scaledFriends[0] - screenLocation[0];
                    mTopDelta = scaledFriends[1] - screenLocation[1];

                } else {
                    zoom = true;
                }
            }

            // The thumbnail area is a crop, so the offset is shifted by half the difference
            // between scaled height and width: a 1080x1440 preview at scale 0.25 moves up by (360
            // - 270) / 2 = 45.
            if (mPreviewBitmap.getWidth() < mPreviewBitmap.getHeight()) {
                mTopDelta -= (mPreviewBitmap.getHeight() * mHeightScale - mPreviewBitmap.getWidth() * mWidthScale) / 2f;
            } else {
                mLeftDelta -= (mPreviewBitmap.getWidth() * mWidthScale - mPreviewBitmap.getHeight() * mHeightScale) / 2f;
            }

            // The preview takes the pager's place and the pager is hidden, so only the preview
            // moves.
            mPreviewImageView.setVisibility(View.VISIBLE);
            mPreviewImageView.setTranslationX(mPager.getX());
            mPreviewImageView.setTranslationY(mPager.getY());
            mPager.setVisibility(View.INVISIBLE);

            if (zoom) {
                // Zooming pivots around the center with zero deltas, so the preview shrinks toward
                // thumbnail scale in place while fading out.
                mPreviewImageView.setPivotX(defaultWidth / 2);
                mPreviewImageView.setPivotY(defaultHeight / 2);
                mLeftDelta = 0;
                mTopDelta = 0;
            }

            L.i("mLeftDelta=" + mLeftDelta + ", mTopDelta=" + mTopDelta);

            // Popping and the close callback happen only when this scale and translation animation
            // ends.
            mPreviewImageView.animate().setDuration(ANIM_DURATION).scaleX(mWidthScale)
                    .scaleY(mHeightScale).translationX(mLeftDelta).translationY(
                    mTopDelta).setListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mOnPhotoCloseListener != null) {
                        mOnPhotoCloseListener.onPhotoClose();
                    }

                    getNavigationManager().popBackStack();
                }
            });
            // Adds a fade to 0 on the same view animator, so it runs together with the shrink.
            mPreviewImageView.animate().alpha(0);


            // Background fades from 255 to 0 over the same 250 ms.
            ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), 255, 0);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mBackground.setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();

            if (mRound) {
                // For round thumbnails the corner radius grows from 0 to twice the stored
                // thumbnail width.
                int width = getArguments().getInt(EXTRA_KEY_WIDTH, 0);
                ValueAnimator cornerAnimation = ValueAnimator
                        .ofObject(new IntEvaluator(), 0, width * 2);
                cornerAnimation.setDuration(ANIM_DURATION);
                cornerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mPreviewImageView.setCornerRadius((Integer) animation.getAnimatedValue());
                    }
                });
                cornerAnimation.start();
            }

        }

    }

    /**
     * Implemented by the screen that opened the viewer; returns the on-screen position of a
     * photo's thumbnail, or null when it is not available, which makes the exit animation fade in
     * place.
     */
    public interface PhotoPreviewHolder {
        @Nullable
        int[] getPreviewPosition(long photoId);
    }

    private OnPhotoCloseListener mOnPhotoCloseListener;

    /**
     * Optional; without a holder, the exit animation returns to the enter-time thumbnail position.
     */
    public void setPhotoPreviewHolder(PhotoPreviewHolder photoPreviewHolder) {
        mPhotoPreviewHolder = photoPreviewHolder;
    }

    /**
     * Optional; called just before the fragment pops itself at the end of an exit.
     */
    public void setOnPhotoCloseListener(OnPhotoCloseListener onPhotoCloseListener) {
        mOnPhotoCloseListener = onPhotoCloseListener;
    }

    private PhotoPreviewHolder mPhotoPreviewHolder;

    /**
     * Must run after newInstance and before onCreate, since it writes into the existing arguments
     * that onCreate reads. It takes the view's bitmap (the original for CircularImageView,
     * otherwise a BitmapDrawable's) and stores nothing if there is none.
     */
    public void setPhotoExtras(@NotNull View view) {
        int[] screenLocation = UIUtils.getViewPosition(view);
        int orientation = view.getResources().getConfiguration().orientation;
        Bitmap bitmap = null;
        if (view instanceof CircularImageView) {
            bitmap = ((CircularImageView) view).getOriginalBitmap();
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (image.getDrawable() instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if (bitmap != null) {
            // The thumbnail is stored as JPEG at quality 50.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
            boolean round = view instanceof CircularImageView;
            int left = screenLocation[0];
            int top = screenLocation[1];
            // Geometry of the center-cropped bitmap: a 200x200 view with a 400x300 bitmap gives
            // scale max(0.5, 0.667) = 0.667, size 266x200, and left shifted by (266.7 - 200) / 2 =
            // 33.
            float scale = Math.max(((float) view.getWidth()) / bitmap.getWidth(), ((float) view.getHeight()) / bitmap.getHeight());
            if (bitmap.getWidth() * scale > view.getWidth()) {
                left = screenLocation[0] - (int) ((bitmap.getWidth() * scale - view.getWidth()) / 2);
            }

            if (bitmap.getHeight() * scale > view.getHeight()) {
                top = screenLocation[1] - (int) ((bitmap.getHeight() * scale - view.getHeight()) / 2);
            }
            L.v("view: " + view.getWidth() + "x" + view.getHeight());
            L.v("bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
            L.v("scale: " + scale);
            Bundle args = getArguments();
            args.putInt(EXTRA_KEY_LEFT, left);
            args.putInt(EXTRA_KEY_TOP, top);
            args.putInt(EXTRA_KEY_WIDTH, (int) (bitmap.getWidth() * scale));
            args.putInt(EXTRA_KEY_HEIGHT, (int) (bitmap.getHeight() * scale));
            args.putInt(EXTRA_KEY_ORIENTATION, orientation);
            args.putByteArray(EXTRA_KEY_BITMAP, bs.toByteArray());
            args.putBoolean(EXTRA_KEY_ROUND, round);
        }
    }

    /**
     * Closing from outside runs the same path as back, including the exit animation.
     */
    public void onPhotoClosed() {
        onBackPressed();
    }

    /**
     * The photo passed in arguments (possibly an AvatarPhoto), or the placeholder built in
     * onViewCreated.
     */
    private Photo mPhoto;

    @Override
    public void onEventMainThread(SnackbarEvent.PostSharedEvent event) {
        // A successful share only shows a localized toast.
        Toast.makeText(getContext(), Localization.getString("$msg.postHasBeenSharedSuccessfully"), Toast.LENGTH_SHORT).show();
    }

    public interface OnPhotoCloseListener {
        void onPhotoClose();
    }

    @Override
    public void onEventMainThread(SnackbarEvent.Complaint event) {
        showSnackbarEvent(event);
    }

    @Override
    public void onEventMainThread(SnackbarEvent.UserBannedEvent event) {
        showSnackbarEvent(event);
    }

    /**
     * Opens the share dialog and passes the chosen network and this post to SharePostHelper.
     */
    @Override
    public void onSocialShare(final PostAction postAction) {
        final SocialShareDialog dialog = new SocialShareDialog(getActivity());
        dialog.setOnSocialClickListener(new SocialShareDialog.OnSocialClickListener() {
            @Override
            public void onSocialClick(SocialNetworkType socialNetworkType) {
                SharePostHelper.onSocialShare(getActivity(), socialNetworkType, postAction);
            }
        });
        dialog.show();
    }
}
