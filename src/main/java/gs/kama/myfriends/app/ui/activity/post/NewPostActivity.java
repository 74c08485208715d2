/*
 * Shows a chosen photo with a description field, a switch and recommended hashtags, and publishes
 * it as a new post. onCreate reads the photo URI, album and source info from the launching intent,
 * decodes a preview and loads recommended tags through a started SpiceManagerHelper. Tapping a tag
 * appends it to the description and fetches one replacement tag. Publishing sends an
 * UploadPhotoRequest with this activity as listener; on success the photo may also be added to an
 * album, analytics are sent and the app navigates up to MainActivity. On failure an error dialog
 * either ends the flow or stores the post as a deferred action, and Back reopens the photo editor
 * instead of closing.
 */
package gs.kama.myfriends.app.ui.activity.post;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alertdialogpro.AlertDialogPro;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextTimedEvent;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Tags;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionDeferred;
import gs.kama.myfriends.app.api.network.request.action.UploadPhotoRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAlbumAddRequest;
import gs.kama.myfriends.app.api.network.request.tags.TagsRecommendedRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditTextLabelFixed;
import gs.kama.myfriends.app.ui.view.locale.MaterialSwitchCompat;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.io.File;
import java.util.regex.Matcher;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Listens for the upload result itself, so onRequestSuccess and onRequestFailure here belong to
 * the UploadPhotoRequest; the album and tag requests use their own anonymous listeners.
 */
public class NewPostActivity extends BaseActivity implements RequestListener<Action>, CameraPermissionActivity {
    private static final String EXTRA_KEY_OUTPUT_URI = "EXTRA_KEY_OUTPUT_URI";
    private static final String EXTRA_KEY_SOURCE_ACTIVITY = "EXTRA_KEY_SOURCE_ACTIVITY";
    /**
     * Bundle keys for the two values that must survive recreation: whether publishing already
     * succeeded and when the upload began.
     */
    private static final String KEY_REQUEST_SUCCESS = "KEY_REQUEST_SUCCESS";
    private static final String KEY_UPLOAD_START_TIME = "KEY_UPLOAD_START_TIME";
    /**
     * Maximum count tags in selected tags view.
     */
    private static final int MAX_TAGS_COUNT = 20;
    /**
     * Uri of the photo to publish.
     */
    private Uri mOutputUri;
    /**
     * Current photo album
     */
    private Album mAlbum;
    /**
     * Current source info
     */
    private SourceInfo mSourceInfo;
    /**
     * View which shows the preview of the photo.
     */
    private ImageView mAvatarImageView;
    /**
     * Object which accepts description of the photo.
     */
    private MaterialEditTextLabelFixed mDescriptionEditText;
    /**
     * Container of tags.
     */
    private FlowLayout mTagsView;
    /**
     * Image which reinit tags. (Replace all tags to tagsRecommended)
     */
    private View mTagsReloadButton;
    /**
     * Button which will send new post to server.
     */
    private MenuItem mDoneMenuItem;
    /**
     * Sent as the personal-photo flag of the uploaded action and of a deferred action; hidden when
     * the album is already of the personal-photo type.
     */
    private MaterialSwitchCompat mPersonalPhotoSwitch;
    /**
     * Decoded preview, replaced on every updateImage call and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Started in onCreate before the first tag request and stopped in onDestroy; every network
     * call of this screen goes through it.
     */
    private SpiceManagerHelper mSpiceManagerHelper;
    /**
     * Camera intent held until the camera permission is granted, then started once and cleared.
     */
    private Intent mCameraPendingIntent;
    /**
     * Guards getTags so only one recommended-tags request runs at a time, and keeps the reload
     * icon spinning while true.
     */
    private boolean mRequestInProgress;
    /**
     * Set once publishing completes; saved in the bundle so that a recreated activity finishes
     * straight to the feed in onResume.
     */
    private boolean mRequestSuccess = false;
    /**
     * Set when publishing starts and used to compute the upload duration reported on success;
     * saved so the duration stays correct across recreation.
     */
    private long mUploadStartTime;
    /**
     * Makes the text-added event fire only on the first description change; it is not saved, so a
     * recreated activity sends it again.
     */
    private boolean mGrafanaEventSent;
    /**
     * Set when the upload succeeded but adding the photo to the album failed, so the error dialog
     * ends the flow instead of saving a deferred action that would upload the photo again.
     */
    private boolean mPhotoUploaded;

    /**
     * One listener shared by the publish button, the tag reload button and every inflated tag
     * view, dispatching on view id.
     */
    private ProtectedClickListener mActionsClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.new_post_button:
                    uploadPhoto();
                    break;
                case R.id.tags_reload_button:
                    reloadTags();
                    break;
                case R.id.tagTextView:
                    addTag(view);
                    break;
                default:
                    // Logs the resource name so an unexpected view wired to this listener can be
                    // identified.
                    L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                    break;
            }
        }
    };

    private TextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The flag is set before the event is added, so later edits skip this branch.
            if (!mGrafanaEventSent) {
                mGrafanaEventSent = true;
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_TEXT_ADDED));
            }
            // Form message with highlighted tags.
            highlightHashTags(s);
        }
    };

    /**
     * Copies the source-info and album extras from the launching activity's own intent, so they
     * reach onCreate only when that caller carried them; the output URI and source activity are
     * always put.
     */
    public static void startActivity(Activity context, Uri outputUri,
                                     SourceActivity sourceActivity) {
        // A null caller only logs and returns, so no screen opens.
        if (context == null) {
            L.w("No context, cannot start activity: " + getActivityClass().getSimpleName());
            return;
        }
        Intent intent = new Intent(context, getActivityClass());
        intent.putExtra(EXTRA_KEY_OUTPUT_URI, outputUri);
        intent.putExtra(EXTRA_KEY_SOURCE_ACTIVITY, sourceActivity);
        if (context.getIntent().hasExtra("EXTRA_KEY_SOURCE_INFO")) {
            intent.putExtra("EXTRA_KEY_SOURCE_INFO",
                    context.getIntent().getSerializableExtra("EXTRA_KEY_SOURCE_INFO"));
        }
        if (context.getIntent().hasExtra("EXTRA_KEY_ALBUM")) {
            intent.putExtra("EXTRA_KEY_ALBUM",
                    context.getIntent().getSerializableExtra("EXTRA_KEY_ALBUM"));
        }
        context.startActivity(intent);
    }

    @NonNull
    private static Class getActivityClass() {
        // Chooses the tablet subclass on non-mobile devices, so callers never name the class
        // directly.
        return AndroidUtils.isMobile() ? NewPostActivity.class : NewPostTabletActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        // Restored before any views are built, so onResume can see a success from a previous
        // instance.
        if (savedInstanceState != null) {
            mRequestSuccess = savedInstanceState.getBoolean(KEY_REQUEST_SUCCESS, false);
            mUploadStartTime = savedInstanceState.getLong(KEY_UPLOAD_START_TIME);
        }

        // Must start before getTags(true) at the end of onCreate, which executes its request
        // through this helper.
        mSpiceManagerHelper = new SpiceManagerHelper(getActivity());
        mSpiceManagerHelper.start();

        initToolBar();

        // getExtras() is read without a null check, so the activity depends on being opened
        // through startActivity, which always adds extras.
        mOutputUri = getIntent().getExtras().getParcelable(EXTRA_KEY_OUTPUT_URI);
        mAlbum = (Album) getIntent().getExtras().getSerializable("EXTRA_KEY_ALBUM");
        mSourceInfo = (SourceInfo) getIntent().getExtras().getSerializable("EXTRA_KEY_SOURCE_INFO");
        mAvatarImageView = (ImageView) findViewById(R.id.previewImageView);
        mDescriptionEditText = (MaterialEditTextLabelFixed) findViewById(R.id.descriptionEditText);
        mDescriptionEditText.addTextChangedListener(mTextWatcher);
        mDescriptionEditText.setForceShowCharactersCount(true);
        mTagsView = (FlowLayout) findViewById(R.id.tagsView);
        mTagsReloadButton = findViewById(R.id.tags_reload_button);
        mTagsReloadButton.setOnClickListener(mActionsClickListener);
        mPersonalPhotoSwitch = (MaterialSwitchCompat) findViewById(R.id.personalPhotoSwitch);
        // The shadow view below copies this visibility, so the switch and its shadow are shown or
        // hidden together.
        mPersonalPhotoSwitch.setVisibility(isVisiblePersonalPhotoSwitch()
                ? View.VISIBLE : View.GONE);
        mPersonalPhotoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Grafana.getInstance().addEvent(new
                        RequestContextEvent(EventType.ADD_POST_MARK_AS_PERSONAL_CLICKED));
            }
        });
        View personalPhotoSwitchShadow = findViewById(R.id.personalPhotoSwitchShadow);
        // The shadow view may be absent from a layout, hence the null check.
        if (personalPhotoSwitchShadow != null) {
            personalPhotoSwitchShadow.setVisibility(mPersonalPhotoSwitch.getVisibility());
        }
        getNewPostBtn().setOnClickListener(mActionsClickListener);

        updateImage();
        // refresh true clears the tag container and fills up to MAX_TAGS_COUNT tags.
        getTags(true);
    }

    /**
     * Protected so a subclass can supply a different layout; every id looked up in onCreate must
     * exist in it.
     */
    protected int getContentView() {
        return R.layout.activity_new_post;
    }

    protected void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.theme_post_mobile_primary));
        toolbar.setTitle(Localization.getString("$post.publish").toUpperCase());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private boolean isVisiblePersonalPhotoSwitch() {
        // Visible with no album or with any album type other than PERSONAL_PHOTO; a personal-photo
        // album hides the choice.
        return mAlbum == null || (mAlbum.getType() != Album.AlbumType.PERSONAL_PHOTO);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A success recorded before recreation, or while another screen was on top, leads straight
        // back to the feed here.
        if (mRequestSuccess) {
            finishAndShowFeed(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The bitmap is recycled only here, after the activity no longer draws it.
        if (mBitmap != null) {
            mBitmap.recycle();
        }

        mSpiceManagerHelper.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_REQUEST_SUCCESS, mRequestSuccess);
        outState.putLong(KEY_UPLOAD_START_TIME, mUploadStartTime);
    }

    @Override
    public void setCameraPendingIntent(Intent cameraPendingIntent) {
        mCameraPendingIntent = cameraPendingIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The pending camera intent starts only when the camera permission is both reported in
        // this result and verified as granted now; clearing it afterwards keeps it from starting
        // twice.
        if (requestCode == Permission.REQUEST_CODE) {
            if (PermissionUtil.isAnyPermissionGranted(Permission.CAMERA, permissions, grantResults)) {
                // Has CAMERA permission
                if (PermissionUtil.verifySelfPermissions(this, Permission.CAMERA)) {
                    if (mCameraPendingIntent != null) {
                        startActivity(mCameraPendingIntent);
                        mCameraPendingIntent = null;
                    }
                }
            }
        }
    }

    /**
     * Looked up on each call rather than cached in a field.
     */
    private View getNewPostBtn() {
        return findViewById(R.id.new_post_button);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_post, menu);
        // The menu item can be missing from the menu, so later uses check it for null.
        mDoneMenuItem = menu.findItem(R.id.menu_done);
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setTitle(Localization.getString("$postForm.publish"));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_done:
                // Publishes through the same path as the on-screen button.
                uploadPhoto();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced: the photo editor is reopened with the same URI, and its result returns
        // through onActivityResult.
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_BACK_CLICKED));
        PhotoUtils.startFeather(this, mOutputUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Result from the photo editor: OK re-decodes the possibly edited image, any other
            // result leaves to the camera or picker via navigateUp.
            case PhotoUtils.FEATHER_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    updateImage();
                } else {
                    navigateUp();
                }
                trackEvents(resultCode);
                break;
        }
    }

    /**
     * On OK the editing time comes from PhotoUtils.getLastEditTime and is sent as a timed event,
     * followed by the done event; any other result counts as a cancel.
     */
    private void trackEvents(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            //saving time to Grafana to count spent time for photo edit
            long timeSpentForPhotoEdit = PhotoUtils.getLastEditTime();
            Grafana.getInstance().addEvent(new RequestContextTimedEvent
                    (EventType.ADD_POST_PHOTO_EDIT_STARTED, null, timeSpentForPhotoEdit));
            Grafana.getInstance().addEvent(new RequestContextEvent
                    (EventType.ADD_POST_PHOTO_EDIT_DONE_CLICKED));
        } else {
            Grafana.getInstance().addEvent(new RequestContextEvent
                    (EventType.ADD_POST_PHOTO_EDIT_CANCELLED));
        }
    }

    /**
     * A Camera source reopens the camera, and any other value, including a missing extra, reopens
     * the image picker; this screen then finishes.
     */
    private void navigateUp() {
        SourceActivity sourceActivity = (SourceActivity) getIntent().
                getSerializableExtra(EXTRA_KEY_SOURCE_ACTIVITY);
        if (sourceActivity == SourceActivity.Camera) {
            CameraActivity.startActivity((CameraPermissionActivity) getActivity(), mSourceInfo);
        } else {
            ImagePickActivity.startActivity(this);
        }
        finish();
    }

    private void updateImage() {
        // Decodes from the URI each time, so edits made in the photo editor show after a
        // successful editor result.
        mBitmap = BitmapLoadUtils.decode(this, mOutputUri);
        mAvatarImageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onRequestSuccess(Action action) {
        // With an album the post is not finished yet: the uploaded photo is first added to that
        // album, and success is reported only after that second request.
        if (mAlbum != null) {
            photoChangeAlbum(action);
        } else {
            requestSuccessAction();
        }
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        requestFailureAction(spiceException);
    }

    /**
     * The button stays disabled until the tag request ends either way, which prevents overlapping
     * reloads.
     */
    private void reloadTags() {
        mTagsReloadButton.setEnabled(false);
        getTags(true);
        Grafana.getInstance().addEvent(new RequestContextEvent
                (EventType.ADD_POST_RECOMMENDED_TAG_REFRESHED));
    }

    private void photoChangeAlbum(Action action) {
        // The uploaded photo id comes from the action payload and is sent as the only value of the
        // album-add body.
        if (action != null) {
            PhotoChangeAlbumBody.Values values = new PhotoChangeAlbumBody.Values();
            values.add(action.getPayload().getId());
            PhotoAlbumAddRequest photoAlbumAddRequest = new PhotoAlbumAddRequest(
                    mAlbum.getId(), values);
            mSpiceManagerHelper.executeRequest(photoAlbumAddRequest, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {
                    requestSuccessAction();
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // Marks that the photo is already on the server before the error dialog
                    // decides what to do.
                    mPhotoUploaded = true;
                    requestFailureAction(spiceException);
                }
            }, true);
        }
    }

    private void requestSuccessAction() {
        //saving time to Grafana to count spent time for photo upload
        long duration = System.currentTimeMillis() - mUploadStartTime;
        Grafana.getInstance().addEvent(new RequestContextTimedEvent
                (EventType.ADD_POST_PHOTO_UPLOAD_STARTED, null, duration));
        // Set before navigating so onResume and the saved bundle agree that the post is done.
        mRequestSuccess = true;
        // Send analytics info
        sendAnalyticsInfo();
        getEventBus().post(new ActionEvent.DeferredActionSendSuccessEvent());
        finishAndShowFeed(true);
    }

    private void sendAnalyticsInfo() {
        TrackingHelper.measureEventUserMadePost();
        // Posts made from the feed report the feed type taken from the source info; posts from
        // anywhere else are reported as profile posts with the user id from the same source info.
        if (mSourceInfo.getSourceClass() == FeedFragment.class) {
            getAnalyticsEventSender().publishedPost();
            // A missing value is kept as null so it is skipped by the emptiness check.
            String feedType = mSourceInfo.getData("feed_type") != null
                    ? String.valueOf(mSourceInfo.getData("feed_type")) : null;
            if (!TextUtils.isEmpty(feedType)) {
                getAnalyticsEventSender().publishedPost(
                        Action.FeedType.valueOf(feedType));
            }
        } else {
            getAnalyticsEventSender().profilePublishedPost(
                    String.valueOf(mSourceInfo.getData("user_id")));
            getAnalyticsEventSender().publishPhotoFromProfile();
        }
    }

    /**
     * Both the upload listener and the album listener end up here.
     */
    private void requestFailureAction(SpiceException spiceException) {
        showRequestFailureError(spiceException);
    }

    /**
     * Load recommended tags from server.
     *
     * @param refresh replace all shown tags; otherwise append a single tag.
     */
    private void getTags(boolean refresh) {
        // A call made while a request is running is ignored, so a tag tap during a reload does not
        // add its replacement tag.
        if (!mRequestInProgress) {
            mRequestInProgress = true;
            startTagsReloadViewAnimation();
            TagsRecommendedRequest tagsRecommendedRequest = new TagsRecommendedRequest();
            mSpiceManagerHelper.executeRequest(tagsRecommendedRequest, new RequestListener<Tags>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // On failure the existing tags stay and only the button and guard are reset;
                    // the animation then stops after its current turn.
                    mTagsReloadButton.setEnabled(true);
                    mRequestInProgress = false;
                }

                @Override
                public void onRequestSuccess(Tags tags) {
                    // Tags are filled before the guard is cleared, while the spinning icon is
                    // still running.
                    fillTags(tags, refresh);
                    mTagsReloadButton.setEnabled(true);
                    mRequestInProgress = false;
                }
            });
        }
    }

    private void startTagsReloadViewAnimation() {
        // Each pass turns the icon 360 degrees in 1000 ms and starts another pass only while a
        // request is in progress, so the icon always stops after a full turn.
        mTagsReloadButton.animate().rotationBy(360).setDuration(1000).setListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRequestInProgress) {
                    startTagsReloadViewAnimation();
                }
            }
        }).start();
    }

    private void showRequestFailureError(final SpiceException spiceException) {
        String errorMessage = ExceptionFinder.getLocalizedMessage(spiceException);

        AlertDialogPro.Builder builder = new AlertDialogPro.Builder(this);
        // Not cancelable, so the dialog can only be left through OK, which always ends the screen
        // or saves the post.
        builder.setCancelable(false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(Localization.getString("$controls.ok"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        gs.kama.myfriends.app.api.network.model.Error invalidFile =
                                ExceptionFinder.getErrorByMessage(spiceException, "photoInvalidSize");
                        // A size error, or a failure after the photo was already uploaded, ends
                        // the flow without saving; every other failure stores the post as a
                        // deferred action for a later retry.
                        if (invalidFile != null || mPhotoUploaded) {
                            finishAndShowFeed(false);
                        } else {
                            saveDeferredAction();
                        }
                    }
                });
        builder.show();
    }

    private void uploadPhoto() {
        // Both publish controls are disabled first, so a second tap cannot send a second upload.
        getNewPostBtn().setEnabled(false);
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setEnabled(false);
        }

        mUploadStartTime = System.currentTimeMillis();
        L.i("Photo size: " + BitmapLoadUtils.getSize(this, mOutputUri));
        String path = FileUtils.getRealPathFromUri(this, mOutputUri);
        // The upload happens only when the URI resolves to a file path on the device.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // The trimmed description is the user comment; hashtags in it are counted for
            // analytics after the request is sent.
            String description = mDescriptionEditText.getText().toString().trim();
            ActionBody.Action actionRequest = new ActionBody.Action();
            actionRequest.setUserComment(description);
            actionRequest.setPersonalPhoto(mPersonalPhotoSwitch.isChecked());
            UploadPhotoRequest uploadPhotoRequest = new UploadPhotoRequest(file);
            uploadPhotoRequest.setAction(actionRequest);
            mSpiceManagerHelper.executeRequest(uploadPhotoRequest, this, true);
            int userTagsCount = getUserTagsCount(description);
            // One tag-added event per hashtag found, so three hashtags send three events.
            for (int i = 0; i < userTagsCount; i++) {
                Grafana.getInstance().addEvent(new RequestContextEvent
                        (EventType.ADD_POST_USER_TAG_ADDED));
            }
            Grafana.getInstance().addEvent(new RequestContextEvent
                    (EventType.ADD_POST_PUBLISH_CLICKED));
            Grafana.getInstance().addEvent(new RequestContextEvent
                    (EventType.ADD_POST_PHOTO_UPLOAD_STARTED));
        }
    }

    /**
     * Counts each match of Constants.PATTERN_HASHTAG in the trimmed description; no match gives 0.
     */
    private int getUserTagsCount(String description) {
        Matcher matcher = Constants.PATTERN_HASHTAG.matcher(description);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private void fillTags(Tags tags, boolean refresh) {
        // A null or empty response leaves the container unchanged.
        if (tags != null && tags.size() > 0) {
            // Change margin between dp to pixels.
            int topMargin = UIUtils.convertDpToPixels(this, 5);
            // Without refresh only the first received tag is appended, which replaces the single
            // tag just taken by addTag.
            int count = 1;
            if (refresh) {
                // Remove all current tags from selected tags container
                mTagsView.removeAllViews();
                // Will be displayed or max capacity or all received tags.
                count = Math.min(tags.size(), MAX_TAGS_COUNT);
            }
            for (int i = 0; i < count; i++) {
                String tag = tags.get(i);
                View view = getLayoutInflater().inflate(R.layout.list_item_recommended_tag,
                        mTagsView, false);
                ((TextView) view).setText(String.format("#%s", tag));
                view.setOnClickListener(mActionsClickListener);
                // The inflated view keeps layout params from the container because it is inflated
                // with the parent and not attached, which makes the margin cast possible.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                        view.getLayoutParams();
                marginLayoutParams.topMargin = topMargin;
                mTagsView.addView(view);
            }
        }
    }

    private void addTag(View v) {
        // The view text already carries the leading hash sign added in fillTags.
        String tag = ((TextView) v).getText().toString();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        int maxLength = getResources().getInteger(R.integer.post_max_length);
        String description = mDescriptionEditText.getText().toString();
        // The extra 1 counts the trailing space added after the tag; for example, with a limit of
        // 10, a 4-character description and a 4-character tag give 9 and the tag is added.
        if (description.length() + tag.length() + 1 > maxLength) {
            L.w("Skip add tag, too many characters.");
        } else {
            // Separate tags with space.
            StringBuilder sb = new StringBuilder(description);
            // A separating space is added only when the text is not empty and does not already end
            // in one.
            if (description.length() > 0 && !description.endsWith(" ")) {
                sb.append(" ");
            }
            sb.append(tag);
            sb.append(" ");
            String result = sb.toString();
            // setText fires the text watcher, which highlights the text; the explicit highlight
            // call afterwards works on the editable now held by the field.
            mDescriptionEditText.setText(result);
            // Set focus to end of text view and invoke highlight hashtags.
            mDescriptionEditText.setSelection(mDescriptionEditText.getText().toString().length());
            mDescriptionEditText.requestFocus();
            // Highlight hashtag
            highlightHashTags(mDescriptionEditText.getText());
            // Clicked tag remove from container.
            mTagsView.removeView(v);
            // Load one more tag.
            getTags(false);
            // Send data to Grafana
            Grafana.getInstance().addEvent(new RequestContextEvent
                    (EventType.ADD_POST_RECOMMENDED_TAG_SELECTED));
        }
    }

    /**
     * Highlight tags with color.
     *
     * @param s - editable with current description.
     */
    private void highlightHashTags(Editable s) {
        // Adds a colored span over each hashtag match in the editable.
        Matcher matcher = Constants.PATTERN_HASHTAG.matcher(s.toString());
        while (matcher.find()) {
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_tag)),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Hides the keyboard, then returns to MainActivity with a flag telling it whether to show a
     * snackbar: true after a successful post, false after a deferred save or an abandoned post.
     */
    private void finishAndShowFeed(boolean isShowSnack) {
        KeyboardUtils.hide(mDescriptionEditText);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("EXTRA_KEY_SHOW_SNACK", isShowSnack);
        intent.putExtra("EXTRA_KEY_POST_NAVIGATION", true);
        intent.putExtra("EXTRA_KEY_SOURCE_INFO", mSourceInfo);
        NavUtils.navigateUpTo(this, intent);
    }

    /**
     * Keeps the photo path, trimmed comment, personal flag and album id, if any, so the post can
     * be sent later; the feed is told through a DeferredActionEvent and shown without a snackbar.
     */
    private void saveDeferredAction() {
        ActionDeferred actionDeferred = new ActionDeferred();
        actionDeferred.setPhotoPath(mOutputUri.getPath());
        actionDeferred.setUserComment(mDescriptionEditText.getText().toString().trim());
        actionDeferred.setPersonalPhoto(mPersonalPhotoSwitch.isChecked());
        if (mAlbum != null) {
            actionDeferred.setAlbumId(mAlbum.getId());
        }
        DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(getActivity());
        try {
            actionDeferred.save(dbHelper);
            getEventBus().post(new ActionEvent.DeferredActionEvent());
            finishAndShowFeed(false);
        } catch (Exception e) {
            L.e("Cannot insert deferred action.", e);
        }
    }

    /**
     * Tells navigateUp which screen to reopen when the photo editor is cancelled.
     */
    enum SourceActivity {
        ImagePick, Camera
    }
}
