/*
 * Full-screen chat photo viewer that pages through every photo message of one chat and animates
 * the opening and closing between a thumbnail and the full photo. The caller builds it with
 * newInstance and may then call setPhotoExtras, which stores the thumbnail's screen rectangle,
 * orientation and JPEG bytes in the arguments. onCreate turns those bytes into a screen-sized
 * preview bitmap, and onViewCreated either runs the enter animation or, after a restore or
 * rotation, shows the pager at once. Photos then load page by page from the network, falling back
 * to the local database, and the pager callbacks keep the counter, description, zoom state and
 * selected message id in step. The exit animation shrinks the current photo back onto the
 * thumbnail that an optional PhotoPreviewHolder reports, or fades it out in place, and then pops
 * the back stack.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.chats.ChatAdapter;
import gs.kama.myfriends.app.adapter.chats.ChatPhotoPagerAdapter;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.MessageType;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.chats.ChatDeleteMessageRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatPhotosRequest;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.image.PhotoView;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChatPhotosListFragment extends PageFragment implements ViewPager.OnPageChangeListener {

    /**
     * Argument keys. The first three are set by newInstance; the orientation, bitmap and thumbnail
     * rectangle keys are set only by setPhotoExtras and read back in onCreate and onViewCreated.
     */
    private static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";
    private static final String EXTRA_KEY_CHAT_ID = "EXTRA_KEY_CHAT_ID";
    private static final String EXTRA_KEY_MESSAGE_ID = "EXTRA_KEY_MESSAGE_ID";
    private static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    private static final String EXTRA_KEY_BITMAP = "EXTRA_KEY_BITMAP";

    private static final String EXTRA_KEY_LEFT = "EXTRA_KEY_LEFT";
    private static final String EXTRA_KEY_TOP = "EXTRA_KEY_TOP";
    private static final String EXTRA_KEY_WIDTH = "EXTRA_KEY_WIDTH";
    private static final String EXTRA_KEY_HEIGHT = "EXTRA_KEY_HEIGHT";

    /**
     * Matches the -1 default for a missing message id, so scrollToSelectedPhoto skips the search
     * when no message id was passed in.
     */
    private static final int NOT_SELECTED = -1;

    /**
     * Page size of each photos request; performPhotosRequest keeps asking for further pages until
     * one comes back empty.
     */
    private static final int PHOTOS_COUNT_LIMIT = 1000;

    /**
     * Taps closer together than this many milliseconds count as a double tap and do not toggle the
     * controls; see onViewPagerTap.
     */
    private static final int DOUBLE_TAP_TIME = 200;

    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final int ANIM_DURATION = 250;

    /**
     * Main-thread handler that carries the delayed controls toggle, so pager scrolls, page changes
     * and a second tap can cancel it.
     */
    private final Handler mHandler = new Handler();

    private Profile mProfile;
    private long mChatId;
    private long mMessageId;
    /**
     * Orientation the thumbnail was captured in; onViewCreated compares it with the current one to
     * detect a rotation before the first show.
     */
    private int mOriginalOrientation;

    private ChatPhotosRequest mChatPhotosRequest;

    /**
     * Preview bitmap already scaled to the on-screen photo size by getPhotoViewSize; shown in
     * mPreviewImageView for the enter animation and replaced by a copy of the current photo in
     * onDestroyView.
     */
    private Bitmap mPreviewBitmap;
    private PhotoPreviewHolder mPhotoPreviewHolder;
    private long mLastViewPagerTapTime;
    private boolean mControlsVisible;
    private ExViewPager mPager;
    private ChatPhotoPagerAdapter mPhotoPagerAdapter;
    private ColorDrawable mBackground;
    private TextView mCounterTextView;
    private TextView mDescriptionTextView;
    /**
     * Translation and scale that map the preview view onto the thumbnail; set before the enter
     * animation starts and again before the exit animation runs.
     */
    private int mLeftDelta;
    private int mTopDelta;
    private float mWidthScale;
    private float mHeightScale;
    /**
     * Becomes true once the photo that was tapped has loaded, after which the preview view is no
     * longer shown over the pager.
     */
    private boolean mIsStartPhotoLoaded;
    private ImageView mPreviewImageView;
    /**
     * Set when the view was rebuilt because of a rotation; it skips the enter animation and makes
     * the exit animation fade out in place.
     */
    private boolean mOrientationChanged;
    private Fragment mPreviousFragment;
    private Toolbar mToolbar;
    private Dialog mDialog;

    /**
     * The fragment must be built here, because onCreate throws when it has no arguments;
     * setPhotoExtras, if used, has to be called on the returned instance before it is created.
     */
    public static ChatPhotosListFragment newInstance(Profile profile, long chatId, long messageId) {
        Bundle extras = new Bundle();
        extras.putSerializable(EXTRA_KEY_PROFILE, profile);
        extras.putLong(EXTRA_KEY_CHAT_ID, chatId);
        extras.putLong(EXTRA_KEY_MESSAGE_ID, messageId);

        ChatPhotosListFragment fragment = new ChatPhotosListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No arguments means the fragment was not built through newInstance, so there is no chat
        // or profile to show.
        Bundle extras = getArguments();
        if (extras == null) {
            throw new IllegalArgumentException("Use " + ChatPhotosListFragment.class.getSimpleName() + ".newInstance method.");
        }

        mProfile = (Profile) extras.getSerializable(EXTRA_KEY_PROFILE);
        // Without a profile the fragment pops itself and leaves the other fields unset;
        // onViewCreated checks mProfile for the same reason and returns early.
        if (mProfile == null) {
            getNavigationManager().popBackStack();
            return;
        }
        mChatId = extras.getLong(EXTRA_KEY_CHAT_ID, -1);
        mMessageId = extras.getLong(EXTRA_KEY_MESSAGE_ID, -1);
        // When setPhotoExtras was never called, the current orientation is used, so no rotation is
        // ever detected.
        mOriginalOrientation = extras.getInt(EXTRA_KEY_ORIENTATION, getResources().getConfiguration().orientation);

        mChatPhotosRequest = new ChatPhotosRequest(mChatId, mProfile.getId());
        mChatPhotosRequest.setLimit(PHOTOS_COUNT_LIMIT);

        // An empty array means setPhotoExtras ran on a view without a bitmap drawable; such a case
        // leaves mPreviewBitmap null, and onViewCreated then skips the enter animation.
        byte[] bitmapBuffer = getArguments().getByteArray(EXTRA_KEY_BITMAP);
        if (bitmapBuffer != null && bitmapBuffer.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
            // The decoded thumbnail is scaled up to the size the full photo will occupy, so the
            // preview starts its animation at the same size as the pager image.
            Point photoSize = getPhotoViewSize(getContext(), bitmap);
            mPreviewBitmap = BitmapLoadUtils.resize(bitmap, photoSize.x, photoSize.y);
        }
        // The bytes are cleared from the arguments after decoding, so a later onCreate of this
        // fragment finds no bitmap and does not decode it again.
        getArguments().putByteArray(EXTRA_KEY_BITMAP, null);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_photos_detail_list, container, false);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mProfile == null) {
            return;
        }

        // A rotation between capturing the thumbnail and showing the view makes the saved
        // thumbnail rectangle meaningless. The fragment records the new orientation, flags it, and
        // removes and re-adds itself so the views are built again; this pass returns without
        // setting anything up, and the next pass takes the branch that shows the pager directly.
        if (getResources().getConfiguration().orientation != mOriginalOrientation) {
            mOriginalOrientation = getResources().getConfiguration().orientation;
            mOrientationChanged = true;

            // Force re-creating views
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .add(getId(), this, getClass().getSimpleName())
                    .commitAllowingStateLoss();
            return;
        }

        getNavigationManager().setDrawerEnabled(false);

        mToolbar = (Toolbar) view.findViewById(R.id.photo_toolBar);
        mToolbar.setNavigationIcon(R.drawable.ic_close_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        View rootView = view.findViewById(R.id.root_view);

        mBackground = new ColorDrawable(getResources().getColor(R.color.activity_photo_bg));
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.setBackground(mBackground);
        } else {
            rootView.setBackgroundDrawable(mBackground);
        }

        mCounterTextView = (TextView) view.findViewById(R.id.header_counter);

        view.findViewById(R.id.grid_view_button).setOnClickListener(mProtectedClickListener);
        view.findViewById(R.id.more_button).setOnClickListener(mProtectedClickListener);

        // The adapter gets its own mutable copy, kept apart from the bitmap shown in the preview
        // view; if the copy fails with an exception or out of memory the adapter gets null and
        // only the preview keeps the image.
        Bitmap bitmapCopy = null;

        if (mPreviewBitmap != null) {
            try {
                bitmapCopy = mPreviewBitmap.copy(mPreviewBitmap.getConfig(), true);
            } catch (Exception | OutOfMemoryError e) {
                L.e("Error creating preview bitmap", e);
            }
        }

        mPhotoPagerAdapter = new ChatPhotoPagerAdapter(getChildFragmentManager(), mMessageId, bitmapCopy);

        mPreviewImageView = (ImageView) view.findViewById(R.id.preview);
        mPreviewImageView.setImageBitmap(mPreviewBitmap);

        // On a restore there is no enter animation, so the preview starts hidden and only
        // onPageScrollStateChanged may show it again.
        if (savedInstanceState != null) {
            mPreviewImageView.setVisibility(View.INVISIBLE);
        }

        mPager = (ExViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mPhotoPagerAdapter);
        // Keeps two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(this);
        mPager.setOnClickListener(mPagerClickListener);

        // The pager stays hidden until the enter animation finishes or the else branch below shows
        // it.
        mPager.setVisibility(View.INVISIBLE);

        mDescriptionTextView = (TextView) view.findViewById(R.id.description);

        // The enter animation runs only on a first show that was not caused by a rotation and that
        // has a preview bitmap; every other case shows the pager and starts loading at once.
        if (savedInstanceState == null && !mOrientationChanged && mPreviewBitmap != null) {
            final int thumbnailTop = getArguments().getInt(EXTRA_KEY_TOP, 0);
            final int thumbnailLeft = getArguments().getInt(EXTRA_KEY_LEFT, 0);
            final int thumbnailWidth = getArguments().getInt(EXTRA_KEY_WIDTH, 0);
            final int thumbnailHeight = getArguments().getInt(EXTRA_KEY_HEIGHT, 0);

            ViewTreeObserver observer = mPreviewImageView.getViewTreeObserver();
            // Layout is complete only at pre-draw, so the preview's real screen position is read
            // there. The listener removes itself so this runs once, then works out the offset and
            // scale from the preview back to the thumbnail. For example, a thumbnail 200 px wide
            // at x=100 and a 1080 px preview bitmap at x=0 give mLeftDelta=100 and
            // mWidthScale=200/1080, about 0.185.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    mPreviewImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] screenLocation = UIUtils.getViewPosition(mPreviewImageView);
                    mLeftDelta = thumbnailLeft - screenLocation[0];
                    mTopDelta = thumbnailTop - screenLocation[1];

                    mWidthScale = (float) thumbnailWidth / mPreviewBitmap.getWidth();
                    mHeightScale = (float) thumbnailHeight / mPreviewBitmap.getHeight();

                    runEnterAnimation();

                    return true;
                }
            });
        } else {
            mPager.setVisibility(View.VISIBLE);
            performPhotosRequest();
        }
    }

    /**
     * Applies the stored controls state to the toolbar without animation and hides the fragment
     * underneath; onStop shows that fragment again.
     */
    @Override
    public void onStart() {
        super.onStart();
        getEventBus().register(this);

        updateControlsVisibility(false);
        setVisiblePrevious(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        getEventBus().unregister(this);

        setVisiblePrevious(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getNavigationManager().setDrawerEnabled(true);

        // The photo on screen is copied into mPreviewBitmap, so when the view is built again the
        // preview shows the last viewed photo rather than the original thumbnail; a failed copy
        // keeps the older preview.
        ChatPhotoFragment fragmentDetails = mPhotoPagerAdapter != null ? mPhotoPagerAdapter.getCurrentFragment() : null;
        if (fragmentDetails != null) {
            PhotoView photoView = fragmentDetails.getPhotoView();

            if (photoView != null && photoView.getBitmap() != null) {
                try {
                    Bitmap bitmap = photoView.getBitmap();
                    mPreviewBitmap = bitmap.copy(bitmap.getConfig(), true);
                } catch (Exception | OutOfMemoryError e) {
                    L.e("Error creating preview bitmap", e);
                }
            }
        }
    }

    /**
     * Showing the fragment again also leaves the viewer if its photos were all deleted meanwhile.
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
     * Always consumes back; the exit animation pops the back stack when it ends.
     */
    @Override
    public boolean onBackPressed() {
        runExitAnimation();
        return true;
    }

    /**
     * A new page cancels a pending controls toggle, stores that page's message id as the selection
     * used by delete, exit and onPhotoLoaded, and refreshes the counter, zoom state and
     * description.
     */
    @Override
    public void onPageSelected(int position) {
        mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);

        final PhotoChatMessage chatMessage = mPhotoPagerAdapter.getPhoto(position);
        mMessageId = chatMessage.getMessageId();

        updateHeaderCounter();
        updateImageScale();
        updateDescription(chatMessage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);

    }

    /**
     * The preview covers the pager only while the pager is idle on the photo that was tapped and
     * that photo has not loaded yet; during any scroll, or on another page, it is removed from the
     * layout.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        int position = mPager.getCurrentItem();

        boolean isStartOpenPhoto = mPhotoPagerAdapter.isStartOpenPhoto(position);

        if (isStartOpenPhoto && !mIsStartPhotoLoaded && state == ViewPager.SCROLL_STATE_IDLE) {
            mPreviewImageView.setVisibility(View.VISIBLE);
        } else {
            mPreviewImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    @Override
    public boolean isShowToolbarShadow() {
        return false;
    }

    @Override
    protected int getStatusBarColorId() {
        return android.R.color.black;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Photos viewer Screen";
    }

    private final Runnable mToggleControlsVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            toggleControlsVisibility();
        }
    };

    private final View.OnClickListener mPagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onViewPagerTap();
        }
    };

    /**
     * A single tap toggles the controls after a DOUBLE_TAP_TIME delay; a second tap inside that
     * window cancels the pending toggle and does not post a new one. Trace: a tap at t=0 posts the
     * toggle for t=200, and a tap at t=150 removes it because 150 is not more than 200, so nothing
     * toggles.
     */
    private void onViewPagerTap() {
        mHandler.removeCallbacks(mToggleControlsVisibilityRunnable);

        if (System.currentTimeMillis() - mLastViewPagerTapTime > DOUBLE_TAP_TIME) {
            mHandler.postDelayed(mToggleControlsVisibilityRunnable, DOUBLE_TAP_TIME);
        }

        mLastViewPagerTapTime = System.currentTimeMillis();
    }

    /**
     * Hides or shows the view of the fragment beneath this one, so only the photo viewer is drawn
     * while it is visible. When there is no previous fragment, or it is another photo viewer, the
     * chats list (on tablets) or the chat screen is looked up by tag instead; its action bar is
     * refreshed when it is a PageFragment.
     */
    private void setVisiblePrevious(boolean visible) {
        Fragment previous = getPreviousFragment();

        if (previous == null || previous instanceof ChatPhotosListFragment) {
            String fragmentTag = AndroidUtils.isTablet() ? ChatsFragment.TAG : ChatFragment.TAG;
            previous = getNavigationManager().getFragmentByTag(fragmentTag);
        }

        if (previous != null) {
            View previousView = previous.getView();
            if (previousView != null) {
                previousView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            if (previous instanceof PageFragment) {
                PageFragment pageFragment = (PageFragment) previous;
                pageFragment.updateActionBar();
            }
        }
    }

    /**
     * The previous fragment is looked up once and cached, so later calls keep referring to the
     * same fragment while the back stack changes.
     */
    private Fragment getPreviousFragment() {
        if (mPreviousFragment == null) {
            mPreviousFragment = getNavigationManager().getPreviousFragment();
        }
        return mPreviousFragment;
    }

    private void checkEmptyAdapter() {
        if (mPhotoPagerAdapter.isEmpty()) {
            getNavigationManager().popBackStack();
        }
    }

    /**
     * Requests the page of photos after the adapter's last message id. On success only photo
     * messages are added, the pager jumps to the selected photo and the controls appear; a
     * non-empty result starts the next page, so loading goes on until the server returns an empty
     * list. This holds even when a page held no photos at all.
     */
    private void performPhotosRequest() {
        mChatPhotosRequest.setFrom(mPhotoPagerAdapter.getLastMessageId());
        getSpiceHelper().executeRequest(mChatPhotosRequest, new RequestListener<ChatMessage.List>() {
            @Override
            public void onRequestSuccess(ChatMessage.List result) {

                List<PhotoChatMessage> messages = new ArrayList<>();
                for (ChatMessage message : result) {
                    if (message instanceof PhotoChatMessage) {
                        messages.add((PhotoChatMessage) message);
                    }
                }

                mPhotoPagerAdapter.addItems(messages);
                scrollToSelectedPhoto();
                setControlsVisible(true);

                if (!result.isEmpty()) {
                    performPhotosRequest();
                }
            }

            // On failure, photos cached in the database are shown instead; an error dialog appears
            // only when there are none and the failure was not a lack of network.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

                List<PhotoChatMessage> photosFromDb = getPhotosFromDb();
                if (photosFromDb != null && !photosFromDb.isEmpty()) {
                    mPhotoPagerAdapter.addItems(photosFromDb);
                    scrollToSelectedPhoto();
                } else {
                    if (!(spiceException instanceof NoNetworkException)) {
                        DialogUtils.showError(getActivity(), spiceException);
                    }
                }
            }
        });
    }

    @Nullable
    private List<PhotoChatMessage> getPhotosFromDb() {
        List<PhotoChatMessage> photosFromDB = null;

        try {
            DefaultDatabaseHelper databaseHelper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            Dao<PhotoChatMessage, Long> messageDao = databaseHelper.getDao(PhotoChatMessage.class);

            QueryBuilder<PhotoChatMessage, Long> queryBuilder = messageDao.queryBuilder();
            queryBuilder.where()
                    .eq("chat_id", mChatId)
                    .and()
                    .eq("message_type", MessageType.PHOTO)
                    .and()
                    .eq("filter", MessageType.PHOTO);
            queryBuilder.orderBy("creation_date", false);
            queryBuilder.orderBy("message_id", false);

            photosFromDB = queryBuilder.query();
        } catch (SQLException e) {
            L.e("Error loading photos from db.", e);
        }

        return photosFromDB;
    }

    public boolean isControlsVisible() {
        return mControlsVisible;
    }

    /**
     * Visible controls also turn off zoom and quick scale on the current photo; hidden controls
     * turn them back on.
     */
    public void setControlsVisible(boolean controlsVisible) {
        mControlsVisible = controlsVisible;
        updateControlsVisibility(true);
        updateImageScale();
    }

    public void toggleControlsVisibility() {
        setControlsVisible(!mControlsVisible);
    }

    /**
     * Fades the toolbar and description to the stored state, over 200 ms or at once. The toolbar
     * is made visible before it fades in and set to GONE only after it fades out, so it never
     * takes touches while invisible. The null check covers calls from onStart when onViewCreated
     * returned before creating the views.
     */
    private void updateControlsVisibility(boolean withAnimation) {
        if (mToolbar == null) {
            return;
        }
        mToolbar.animate()
                .alpha(mControlsVisible ? 1 : 0)
                .setDuration(withAnimation ? 200 : 0)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mControlsVisible) mToolbar.setVisibility(View.VISIBLE);
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!mControlsVisible) mToolbar.setVisibility(View.GONE);

                    }
                })
                .start();

        mDescriptionTextView.animate()
                .alpha(!mControlsVisible ? 0 : 1)
                .setDuration(!withAnimation ? 0 : 200)
                .start();
    }

    private void updateImageScale() {
        ChatPhotoFragment fragment = mPhotoPagerAdapter.getCurrentFragment();
        if (fragment != null) {
            PhotoView postImageView = fragment.getPhotoView();
            if (postImageView != null) {
                postImageView.setZoomEnabled(!mControlsVisible);
                postImageView.setQuickScaleEnabled(!mControlsVisible);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void updateHeaderCounter() {
        // Shows a 1-based position, for example current item 0 of 12 photos reads "1/12".
        mCounterTextView.setText(String.format("%d/%d", mPager.getCurrentItem() + 1, mPhotoPagerAdapter.getCount()));
    }

    /**
     * Searches the loaded photos for the selected message id and moves to it without animation.
     * When the pager is already on that index, onPageSelected is called by hand, because setting
     * the same item again does not report a page change and the counter and description would stay
     * stale.
     */
    private void scrollToSelectedPhoto() {
        L.i("mPhotoId: " + mMessageId);

        if (mMessageId != NOT_SELECTED) {
            for (int photoIdx = 0; photoIdx < mPhotoPagerAdapter.getCount(); ++photoIdx) {
                PhotoChatMessage chatMessage = mPhotoPagerAdapter.getPhoto(photoIdx);
                if (chatMessage.getMessageId() == mMessageId) {
                    if (mPager.getCurrentItem() == photoIdx) {
                        onPageSelected(photoIdx);
                    }
                    mPager.setCurrentItem(photoIdx, false);
                    return;
                }
            }
        }
    }

    /**
     * Builds the caption as the sender line in bold, three spaces, then the creation date in
     * half-transparent white (alpha 128 of 255).
     */
    private void updateDescription(PhotoChatMessage chatMessage) {

        // The localized pattern carries a {name} placeholder that is replaced with the sender's
        // name.
        SpannableString fromName = new SpannableString(Localization.getString("$chats.photoFrom")
                .replace("{name}", getSenderName(chatMessage)));
        fromName.setSpan(new StyleSpan(Typeface.BOLD), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString creationDate = new SpannableString(chatMessage.getCreationDate().toString("dd MMM hh:mm"));
        creationDate.setSpan(new ForegroundColorSpan(Color.argb(128, 255, 255, 255)), 0, creationDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(fromName).append("   ").append(creationDate);

        mDescriptionTextView.setText(ssb);
    }

    /**
     * Photos sent by the signed-in user take the current profile's name, or an empty string when
     * it is unavailable. Other photos take the chat partner's name, or the localized deleted-user
     * label when that profile is deleted or has no name.
     */
    private String getSenderName(PhotoChatMessage chatMessage) {
        String name;

        if (AccountUtils.isCurrentUserId(chatMessage.getFromUserId())) {
            ProfileWrapper profileWrapper = ProfileWrapper.current();
            name = (profileWrapper != null && profileWrapper.getProfile() != null) ? profileWrapper.getProfile().getName() : "";
        } else {
            name = !mProfile.isDeletedOrDeleting() && !TextUtils.isEmpty(mProfile.getName())
                    ? mProfile.getName()
                    : Localization.getString("$userName.deleted");
        }

        return name;
    }

    /**
     * Only the load of the currently selected photo hides the preview and marks the start photo as
     * loaded; loads for neighbouring pages are ignored.
     */
    public void onPhotoLoaded(long messageId) {
        if (mMessageId == messageId) {
            mPreviewImageView.setVisibility(View.INVISIBLE);
            mIsStartPhotoLoaded = true;
        }
    }

    public void onPhotoClosed() {
        onBackPressed();
    }

    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.grid_view_button:
                    // When a grid screen is already on the navigation stack, the viewer just
                    // animates back to it; otherwise the viewer removes itself and opens a new
                    // grid for this chat.
                    if (getNavigationManager().getFragmentByTag(ChatPhotosGridFragment.TAG) != null) {
                        runExitAnimation();
                    } else {
                        getNavigationManager().removeChild(ChatPhotosListFragment.this);
                        getNavigationManager().addChild(ChatPhotosGridFragment.newInstance(mChatId, mProfile), false);
                    }
                    break;
                case R.id.more_button:
                    showActionsDialog();
                    break;
                // The delete button lives in the actions dialog, so that dialog is dismissed once
                // the confirmation dialog is opened.
                case R.id.delete_button:
                    showDeletePhotoDialog();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;
                default:
                    L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                    break;
            }
        }
    };

    /**
     * The actions dialog is created once and reused. Each time it is shown it is pinned to the
     * bottom of the screen at 56 dp high, and its delete button is routed back into the shared
     * click listener.
     */
    private void showActionsDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_Social);
            mDialog.setContentView(R.layout.dialog_chat_photo_more);
            mDialog.setCanceledOnTouchOutside(true);
        }

        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.height = UIUtils.convertDpToPixels(getContext(), 56);
            window.setAttributes(wlp);

            View cameraButton = mDialog.findViewById(R.id.delete_button);
            cameraButton.setOnClickListener(mProtectedClickListener);

            mDialog.show();
        }
    }

    /**
     * The confirmation cannot be cancelled by back or outside touches; only OK deletes, and only
     * the currently selected message.
     */
    private void showDeletePhotoDialog() {
        AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(Localization.getString("$chat.confirmDeleteMessage"));
        dialog.setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhoto();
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

    /**
     * The server deletes the selected message first; only on success is it removed from the local
     * store and from the pager. If photos remain, the page now at the current index is treated as
     * newly selected so the id, counter and description follow it. If none remain, the viewer
     * leaves, but only while visible; otherwise onHiddenChanged does it when the viewer is shown
     * again.
     */
    private void deletePhoto() {
        ChatDeleteMessageRequest request = new ChatDeleteMessageRequest(mMessageId);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                int deleted = ChatAdapter.deleteMessage(getActivity(), mMessageId);
                L.i("Deleted: " + deleted);

                mPhotoPagerAdapter.removeItemById(mMessageId);

                if (!mPhotoPagerAdapter.isEmpty()) {
                    onPageSelected(mPager.getCurrentItem());
                } else if (!isHidden()) {
                    checkEmptyAdapter();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    // Animation

    private void runEnterAnimation() {
        L.i("mLeftDelta=" + mLeftDelta + ", mTopDelta=" + mTopDelta);
        L.i("mWidthScale=" + mWidthScale + ", mHeightScale=" + mHeightScale);

        // A top-left pivot makes translation and scale act on the top-left corner, so the preview
        // starts exactly over the thumbnail and grows to its own laid-out position and size.
        mPreviewImageView.setPivotX(0);
        mPreviewImageView.setPivotY(0);
        mPreviewImageView.setScaleX(mWidthScale);
        mPreviewImageView.setScaleY(mHeightScale);
        mPreviewImageView.setTranslationX(mLeftDelta);
        mPreviewImageView.setTranslationY(mTopDelta);

        // When the growth ends the pager is shown and loading begins, so network results never
        // arrive while the preview is still animating.
        mPreviewImageView.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).translationX(0)
                .translationY(0).setInterpolator(sDecelerator).setListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPager.setVisibility(View.VISIBLE);
                performPhotosRequest();
            }
        });

        // The black background fades in from fully transparent to opaque over the same duration as
        // the image.
        ValueAnimator bgAnim = ValueAnimator.ofObject(new IntEvaluator(), 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBackground.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        bgAnim.start();
    }

    /**
     * Shrinks the preview back onto the thumbnail of the selected message, or fades it out in
     * place when there is no thumbnail to return to, then pops the back stack. The preview first
     * takes the current photo and its on-screen size, so the shrink starts from what the user
     * sees.
     */
    private void runExitAnimation() {
        int width = mPreviewImageView.getWidth();
        int height = mPreviewImageView.getHeight();

        ChatPhotoFragment fragmentDetails = mPhotoPagerAdapter.getCurrentFragment();
        if (fragmentDetails != null) {
            PhotoView photoView = fragmentDetails.getPhotoView();

            if (photoView != null && photoView.getBitmap() != null) {
                Bitmap bitmap = photoView.getBitmap();

                mPreviewImageView.setImageBitmap(bitmap);

                Point photoSize = getPhotoViewSize(getContext(), bitmap);
                width = photoSize.x;
                height = photoSize.y;

                if (width != 0 && height != 0) {
                    ViewGroup.LayoutParams layoutParams = mPreviewImageView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    mPreviewImageView.setLayoutParams(layoutParams);
                }
            }
        }

        // A rotated view has no usable thumbnail rectangle, so it always fades out; without a
        // holder the deltas and scales left from the enter animation are reused.
        boolean noPreviewPhoto = mOrientationChanged;

        if (mPhotoPreviewHolder != null) {
            PhotoPreviewHolder.PreviewPositionAndSize positionAndSize = mPhotoPreviewHolder.getPreviewPositionAndSize(mMessageId);

            if (positionAndSize != null) {
                Point screenSize = UIUtils.getScreenSize(getContext());
                int statusBarHeight = UIUtils.getStatusBarHeight(getContext());

                // The photo is assumed to be centered on the screen, with the status bar height
                // added to the vertical space. Example: a 1080x1920 screen, a 72 px status bar and
                // a 1080x540 photo give 0 and (1920+72-540)/2=726; a 200x100 thumbnail at (100,
                // 800) then gives deltas 100 and 74 and scales of about 0.185 on both axes.
                int previewSideTop = (screenSize.x - width) / 2;
                int previewLeftSide = (screenSize.y + statusBarHeight - height) / 2;

                mLeftDelta = positionAndSize.getPosition().x - previewSideTop;
                mTopDelta = positionAndSize.getPosition().y - previewLeftSide;

                mWidthScale = positionAndSize.getSize().x / (float) width;
                mHeightScale = positionAndSize.getSize().y / (float) height;
            } else {
                noPreviewPhoto = true;
            }
        }

        mPreviewImageView.setVisibility(View.VISIBLE);

        // The preview is placed at the pager's position before the pager is hidden, so it takes
        // over without a visible jump.
        mPreviewImageView.setTranslationX(mPager.getX());
        mPreviewImageView.setTranslationY(mPager.getY());

        mPager.setVisibility(View.INVISIBLE);

        // Without a thumbnail target the preview scales about its center and stays in place, while
        // the alpha fade below hides it.
        if (noPreviewPhoto) {
            mPreviewImageView.setPivotX(width / 2);
            mPreviewImageView.setPivotY(height / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
        }

        L.i("width=" + width + ", height=" + height);
        L.i("mLeftDelta=" + mLeftDelta + ", mTopDelta=" + mTopDelta);
        L.i("mWidthScale=" + mWidthScale + ", mHeightScale=" + mHeightScale);

        mPreviewImageView.animate().setDuration(ANIM_DURATION).scaleX(mWidthScale).scaleY(mHeightScale)
                .translationX(mLeftDelta).translationY(mTopDelta)
                .setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Guards against the fragment having been detached while the animation
                        // ran.
                        if (getFragmentManager() != null) {
                            getFragmentManager().popBackStackImmediate();
                        }
                    }
                });

        if (noPreviewPhoto) {
            mPreviewImageView.animate().alpha(0);
        }

        // Mirrors the enter fade, taking the background from opaque to fully transparent.
        ValueAnimator bgAnim = ValueAnimator.ofObject(new IntEvaluator(), 255, 0);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBackground.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        bgAnim.start();
    }

    // Public interface

    public void setPhotoPreviewHolder(PhotoPreviewHolder photoPreviewHolder) {
        mPhotoPreviewHolder = photoPreviewHolder;
    }

    /**
     * Must be called after newInstance and before the fragment is created, because it writes into
     * the existing arguments that onCreate and onViewCreated read. The view has to be an
     * ImageView; its screen rectangle and the current orientation are stored, and its bitmap, when
     * it has one, is stored as JPEG at quality 50. Without a bitmap an empty array is stored,
     * which onCreate ignores.
     */
    public void setPhotoExtras(@NotNull View view) {
        int[] screenLocation = UIUtils.getViewPosition(view);

        int orientation = view.getResources().getConfiguration().orientation;

        Bitmap bitmap = null;
        ImageView imageView = (ImageView) view;
        boolean isBitmap = imageView.getDrawable() instanceof BitmapDrawable;
        if (isBitmap) {
            bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if (bitmap != null ) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
        }

        Bundle args = getArguments();
        args.putInt(EXTRA_KEY_LEFT, screenLocation[0]);
        args.putInt(EXTRA_KEY_TOP, screenLocation[1]);
        args.putInt(EXTRA_KEY_WIDTH, view.getWidth());
        args.putInt(EXTRA_KEY_HEIGHT, view.getHeight());
        args.putInt(EXTRA_KEY_ORIENTATION, orientation);
        args.putByteArray(EXTRA_KEY_BITMAP, bs.toByteArray());
    }

    /**
     * Lets the screen that opened the viewer report where the thumbnail for a given message now
     * sits on screen and how big it is; a null result makes the exit animation fade out instead of
     * shrinking.
     */
    public interface PhotoPreviewHolder {
        @Nullable
        PreviewPositionAndSize getPreviewPositionAndSize(long messageId);

        class PreviewPositionAndSize {
            private Point mPosition;
            private Point mSize;

            public PreviewPositionAndSize(Point position, Point size) {
                mPosition = position;
                mSize = size;
            }

            public Point getPosition() {
                return mPosition;
            }

            public Point getSize() {
                return mSize;
            }
        }
    }

    @NonNull
    private Point getPhotoViewSize(Context context, Bitmap bitmap) {
        Point screenSize = UIUtils.getScreenSize(context);
        int maxWidth = Math.min(screenSize.x, screenSize.y);
        int maxHeight = Math.max(screenSize.x, screenSize.y);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scale = maxWidth / (float) width;
        width = maxWidth;
        height *= scale;
        if (height > maxHeight) {
            scale = maxHeight / (float) height;
            width *= scale;
            height = maxHeight;
        }

        L.i("maxWidth: " + maxWidth + " | maxHeight: " + maxHeight + " | width: " + width + " | height: " + height);
        return new Point(width, height);
    }

}
