/*
 * Lets the user choose a photo from the device gallery, frame it in a crop view, save the crop as
 * a new image file, and then either return that file's URI to the caller or send it to a photo
 * editor and on to a new-post screen. Choosing a folder in the spinner refills the grid and
 * selects its first photo. A click builds a LoadImageTask, and the app-bar listener runs it once
 * the bar is fully expanded. The Next button runs CropTask, and the editor's answer arrives in
 * onActivityResult. mLoadingInProgress blocks clicks while a load runs, and the two URIs survive
 * recreation through the saved-state bundle.
 */
package gs.kama.myfriends.app.ui.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.photo.GalleryAdapter;
import gs.kama.myfriends.app.adapter.photo.MediaSourceAdapter;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextTimedEvent;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.model.PhotoBucket;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.dialog.ProgressDialogFragment;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.ExCoordinatorLayout;
import gs.kama.myfriends.app.ui.view.decorator.GridDividerDecoration;
import gs.kama.myfriends.app.ui.view.photocrop.PhotoCropLayout;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.GLUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.SourceInfo;
import gs.kama.myfriends.app.util.UIUtils;

import java.io.File;

/**
 * Subclasses can swap the layout, the crop view and how its bitmap is read or set through the
 * protected hooks. The crop view must be a PhotoCropLayout unless getBitmap and setImage are
 * overridden too.
 */
public class ImagePickActivity extends BaseToolbarActivity
        implements GalleryAdapter.OnPhotoClickListener, CameraPermissionActivity {

    /**
     * Shared by the adapter and the GridLayoutManager so the adapter's span count matches the real
     * column count.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Extra width passed to UIUtils.fixSpinnerWidth each time the spinner is resized.
     */
    private static final int ADDITIONAL_PADDING = 50;
    private static final String KEY_SOURCE_URI = "KEY_SOURCE_URI";
    private static final String KEY_OUTPUT_URI = "KEY_OUTPUT_URI";

    /**
     * Set only when the launching activity is a CameraActivity; read into mFromCamera, which makes
     * Back reopen the camera.
     */
    private static final String EXTRA_KEY_STARTED_FROM_CAMERA = "EXTRA_KEY_STARTED_FROM_CAMERA";

    private AppBarLayout mAppBarLayout;
    private GalleryAdapter mGalleryAdapter;
    protected View mImageCropView;
    private View mProgressBar;
    private View mNextButton;
    private GridLayoutManager mLayoutManager;

    /**
     * mSourceUri is built from the MediaStore id in LoadImageTask.onPreExecute, and mOutputUri
     * comes from CropTask; both are written in onSaveInstanceState and read back in onCreate.
     */
    private Uri mSourceUri, mOutputUri;
    /**
     * Holds the last crop taken in onSaveClicked; onDestroy recycles it only if CropTask has not
     * already recycled the same object.
     */
    @Nullable
    private Bitmap mBitmap;

    /**
     * A load waiting for the app bar to reach offset 0; a second click before that replaces it, so
     * only the latest choice runs.
     */
    private LoadImageTask mLoadImageTask;
    /**
     * True from LoadImageTask.onPreExecute until its onPostExecute; onPhotoClick and onSaveClicked
     * return at once while it is set.
     */
    private boolean mLoadingInProgress;

    private boolean mForResult;
    private boolean mFromCamera;
    /**
     * Stays false until the first spinner callback, so the automatic first selection is not logged
     * as a gallery change.
     */
    private boolean mInitialSelection;

    /**
     * Filled through setCameraPendingIntent when a permission prompt is shown; started and cleared
     * in onRequestPermissionsResult.
     */
    private Intent mCameraPendingIntent;

    private ProgressDialogFragment mProgressDialogFragment = ProgressDialogFragment.newInstance();

    // True if we send events to Grafana about activity specific actions (clicks for example). False otherwise.
    private boolean mSendStat;

    /**
     * Passes on the caller's own source-info extra, when it has one, to the new screen.
     */
    public static void startActivity(CameraPermissionActivity cameraPermissionActivity) {
        if (cameraPermissionActivity == null || cameraPermissionActivity.getActivity() == null) {
            L.w("No context, cannot start activity: " + CameraActivity.class.getSimpleName());
            return;
        }
        Activity activity = cameraPermissionActivity.getActivity();
        Intent intent = new Intent(activity, ImagePickActivity.class);
        if (activity.getIntent().hasExtra("EXTRA_KEY_SOURCE_INFO")) {
            intent.putExtra("EXTRA_KEY_SOURCE_INFO",
                    activity.getIntent().getSerializableExtra("EXTRA_KEY_SOURCE_INFO"));
        }
        startActivity(cameraPermissionActivity, intent);
    }

    public static void startActivity(CameraPermissionActivity cameraPermissionActivity, SourceInfo sourceInfo) {
        if (cameraPermissionActivity == null || cameraPermissionActivity.getActivity() == null) {
            L.w("No context, cannot start activity: " + CameraActivity.class.getSimpleName());
            return;
        }
        Activity activity = cameraPermissionActivity.getActivity();
        Intent intent = new Intent(activity, ImagePickActivity.class);
        intent.putExtra("EXTRA_KEY_SOURCE_INFO", sourceInfo);
        startActivity(cameraPermissionActivity, intent);
    }

    /**
     * Every launch goes through here. The album extra is copied, and a CameraActivity caller is
     * marked. Without camera permission the intent is parked on the caller and a bottom sheet asks
     * for it; the caller must start the parked intent in its own permission callback, as this
     * class does. The caller's activity must be an AppCompatActivity because of the cast.
     */
    private static void startActivity(CameraPermissionActivity cameraPermissionActivity, Intent intent) {
        if (cameraPermissionActivity == null || cameraPermissionActivity.getActivity() == null) {
            L.w("No context, cannot start activity: " + CameraActivity.class.getSimpleName());
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) cameraPermissionActivity.getActivity();

        if (activity.getIntent().hasExtra("EXTRA_KEY_ALBUM")) {
            intent.putExtra("EXTRA_KEY_ALBUM",
                    activity.getIntent().getSerializableExtra("EXTRA_KEY_ALBUM"));
        }
        if (activity instanceof CameraActivity) {
            intent.putExtra(EXTRA_KEY_STARTED_FROM_CAMERA, true);
        }
        if (!PermissionUtil.isCameraGranted(activity)) {
            cameraPermissionActivity.setCameraPendingIntent(intent);
            PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.CAMERA);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(activity, Permission.CAMERA);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission the activity closes before any layout is set, so no field
        // below gets initialised.
        if (!PermissionUtil.isCameraGranted(this)) {
            finish();
            return;
        }
        setContentView(getContentResId());
        if (AndroidUtils.isMobile()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // EXTRA_FOR_RESULT makes CropTask return the saved URI instead of opening the editor, and
        // it also turns off trackEvents.
        mForResult = getIntent().getBooleanExtra("EXTRA_FOR_RESULT", false);
        mFromCamera = getIntent().getBooleanExtra(EXTRA_KEY_STARTED_FROM_CAMERA, false);
        if (savedInstanceState != null) {
            mSourceUri = savedInstanceState.getParcelable(KEY_SOURCE_URI);
            mOutputUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        }
        // True only for this exact class, so subclasses send none of the click events below.
        mSendStat = getClass().equals(ImagePickActivity.class);

        // Must run before the offset listener is added, since that listener invalidates
        // mImageCropView.
        initCropView();
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded. The task is cleared after execute because
                // an AsyncTask can run only once, and later offset changes must not start it
                // again.
                if (verticalOffset == 0 && mLoadImageTask != null) {
                    mLoadImageTask.execute();
                    mLoadImageTask = null;
                }
                mImageCropView.invalidate();
            }
        });

        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        setTitle("");

        mNextButton = findViewById(R.id.next_button);
        // Stays disabled until a photo has loaded into the crop view.
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(mProtectedClickListener);

        mProgressBar = findViewById(R.id.progress_bar);

        mGalleryAdapter = new GalleryAdapter(this);
        // A null bucket id gives the first grid contents; the spinner callback replaces them with
        // the chosen folder.
        mGalleryAdapter.setGallerySource(PhotoUtils.getCameraImages(this, null));
        mGalleryAdapter.setSpanCount(SPAN_COUNT);
        mGalleryAdapter.setOnPhotoClickListener(this);

        mLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(mGalleryAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridDividerDecoration());

        ExCoordinatorLayout coordinator = (ExCoordinatorLayout) findViewById(R.id.coordinator);
        // Marks the crop view as a view the coordinator must not scroll.
        coordinator.setNonScrollableView(mImageCropView);

        final MediaSourceAdapter mediaSourceAdapter = new MediaSourceAdapter(this, R.layout.list_item_spinner_gallery,
                R.layout.list_item_spinner_drop_down_gallery, PhotoUtils.getFoldersWithImages(this));
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(mediaSourceAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback only sets the flag; later ones log that the user changed
                // folder.
                if (mInitialSelection && mSendStat) {
                    Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_DEFAULT_GALLEY_CHANGED));
                }
                mInitialSelection = true;
                UIUtils.fixSpinnerWidth(ImagePickActivity.this, parent, position, ADDITIONAL_PADDING);
                PhotoBucket photoInfo = (PhotoBucket) mediaSourceAdapter.getItem(position);
                if (photoInfo != null) {
                    // Refills the grid from the chosen bucket and auto-selects its first item;
                    // onPhotoClick does nothing if the folder is empty.
                    mGalleryAdapter.setGallerySource(PhotoUtils.getCameraImages(ImagePickActivity.this, photoInfo.getBucketId()));
                    ImagePickActivity.this.onPhotoClick(0, mGalleryAdapter.getItemId(0));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
        /* intentionally empty */
            }
        });
        spinner.setSelection(0);
        // setPopupBackgroundDrawable and setBackground need API 16; older devices use
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white));
        }
        Drawable drawable = spinner.getBackground();
        if (drawable != null) {
            // SRC_ATOP keeps the drawable's shape and paints it white.
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                spinner.setBackground(drawable);
            } else {
                spinner.setBackgroundDrawable(drawable);
            }
        }
        // Sizes the spinner for the first entry before any selection callback arrives.
        UIUtils.fixSpinnerWidth(this, spinner, 0, ADDITIONAL_PADDING);
    }

    /**
     * Hook so subclasses can supply a different crop view; it runs before any listener touches
     * mImageCropView.
     */
    protected void initCropView() {
        mImageCropView = findViewById(R.id.image);
    }

    @LayoutRes
    protected int getContentResId() {
        return R.layout.activity_image_pick;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The editor returns here. OK opens the post screen. Any other result reloads the
            // selected photo into the crop view, as if it were clicked again.
            case PhotoUtils.FEATHER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    startPostActivity();
                } else {
                    int selectedPhotoPosition = mGalleryAdapter.getSelectedPhotoPosition();
                    onPhotoClick(selectedPhotoPosition, mGalleryAdapter.getItemId(selectedPhotoPosition));
                }
                trackEvents(resultCode);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SOURCE_URI, mSourceUri);
        outState.putParcelable(KEY_OUTPUT_URI, mOutputUri);
    }

    /**
     * When opened from the camera, Back starts the camera again with the same source info, plus
     * the album if there is one, and closes this screen instead of going back through the stack.
     */
    @Override
    public void onBackPressed() {
        if (mSendStat) {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_BACK_CLICKED));
        }
        if (mFromCamera) {
            CameraPermissionActivity cameraPermissionActivity = (CameraPermissionActivity) getActivity();
            SourceInfo sourceInfo = (SourceInfo) getIntent().getExtras().getSerializable("EXTRA_KEY_SOURCE_INFO");
            if (getIntent().hasExtra("EXTRA_KEY_ALBUM")) {
                Album album = (Album) getIntent().getSerializableExtra("EXTRA_KEY_ALBUM");
                CameraActivity.startActivity(cameraPermissionActivity, sourceInfo, album);
            } else {
                CameraActivity.startActivity(cameraPermissionActivity, sourceInfo);
            }
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    /**
     * The load does not start here: expanding the app bar moves its offset, and the listener in
     * onCreate runs the task at offset 0.
     */
    @Override
    public void onPhotoClick(int position, long id) {
        if (mLoadingInProgress || mGalleryAdapter.isEmpty()) {
            return;
        }
        if (mSendStat) {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_SELECTED_PHOTO_CLICKED));
        }
        mGalleryAdapter.setSelectedPhotoPosition(position);
        mLoadImageTask = new LoadImageTask(position, id);
        mAppBarLayout.setExpanded(true, true);
    }

    /**
     * Logged only in the editor flow, not when returning a result. OK records a timed edit-start
     * event using PhotoUtils.getLastEditTime, then a done event; any other code records a cancel.
     */
    private void trackEvents(int resultCode) {
        if (!mForResult) {
            if (resultCode == RESULT_OK) {
                Grafana.getInstance().addEvent(new RequestContextTimedEvent(EventType.ADD_POST_PHOTO_EDIT_STARTED, null, PhotoUtils.getLastEditTime()));
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_PHOTO_EDIT_DONE_CLICKED));
            } else {
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_PHOTO_EDIT_CANCELLED));
            }
        }
    }

    /**
     * Next is disabled first so repeated taps cannot start two crops. A null crop closes with
     * RESULT_CANCELED. A crop narrower than the server minimum, for example 500 wide against a
     * minimum of 640, shows a message and enables Next again.
     */
    private void onSaveClicked() {
        if (mLoadingInProgress) {
            return;
        }
        mNextButton.setEnabled(false);
        mBitmap = getBitmap();
        if (mBitmap == null) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            L.i("w: " + mBitmap.getWidth() + ", h: " + mBitmap.getHeight());
            if (mBitmap.getWidth() < App.getMetadata().getUploadPhotoMinSize()) {
                DialogUtils.showMessage(this, BitmapLoadUtils.getUploadPhotoMinSizeMessage(mBitmap));
                mNextButton.setEnabled(true);
            } else {
                new CropTask().execute(mBitmap);
                if (mSendStat) {
                    Grafana.getInstance().addEvent(new RequestContextEvent(EventType.ADD_POST_NEXT_CLICKED));
                }
            }
        }
    }

    /**
     * Any exception from the crop view is logged and turned into null, which onSaveClicked treats
     * as a cancel.
     */
    @Nullable
    protected Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = ((PhotoCropLayout) mImageCropView).getCroppedBitmap();
        } catch (Exception e) {
            L.e("Can't get image bitmap", e);
        }
        return bitmap;
    }

    /**
     * Saves the crop off the UI thread. Orientation is locked and a progress dialog is shown
     * first; the lock is lifted in startPostActivity.
     */
    private class CropTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            if (params != null && params.length > 0) {
                Bitmap bitmap = params[0];
                if (bitmap == null) {
                    return false;
                }

                // No output URI means nothing can be saved, so the task fails and the screen
                // closes with RESULT_CANCELED.
                mOutputUri = FileUtils.createImageUri(ImagePickActivity.this);
                if (mOutputUri == null) {
                    return false;
                }

                // Caps the width at 1200, so a 3000-wide crop is handed to
                // resizeImageForImageCropView with 1200. Crops of 1200 or less are saved as they
                // are.
                if (bitmap.getWidth() > 1200) {
                    bitmap = BitmapLoadUtils.resizeImageForImageCropView(bitmap, 1200);
                }

                File resultFile = BitmapLoadUtils.saveBitmap(ImagePickActivity.this, bitmap, mOutputUri);
                if (resultFile != null) {
                    // Recycled only after a successful save; if no resize happened this is mBitmap
                    // itself, which is why onDestroy checks isRecycled.
                    bitmap.recycle();
                    return true;
                }
            }
            return false;
        }

        /**
         * Failure closes the screen with RESULT_CANCELED. In for-result mode the output URI goes
         * back in the result intent; otherwise the editor is opened, and its answer comes back in
         * onActivityResult.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            hideProgressDialog();
            if (!success) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            } else {
                mNextButton.setEnabled(true);
                if (mForResult) {
                    Intent intent = new Intent();
                    intent.setData(mOutputUri);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    PhotoUtils.startFeather(ImagePickActivity.this, mOutputUri);
                }
            }
        }
    }

    private void showProgressDialog() {
        mProgressDialogFragment.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
    }

    private void hideProgressDialog() {
        // dismissAllowingStateLoss lets the dialog close even after the activity state has been
        // saved.
        if (mProgressDialogFragment != null) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Decodes one MediaStore photo, scaled to fit the GL texture limit and turned upright.
     * mThrowable keeps the last OutOfMemoryError so the error message can name it.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private long mPhotoId;
        private int mPosition;
        private int mGlMaxTextureSize;
        private Throwable mThrowable;

        public LoadImageTask(int position, long photoId) {
            mPhotoId = photoId;
            mPosition = position;
            // The first decode bound; each OutOfMemoryError lowers it by 200.
            mGlMaxTextureSize = GLUtils.getGLMaxTextureSize();
        }

        @Override
        protected void onPreExecute() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            mLoadingInProgress = true;
            mImageCropView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // Scrolls the grid so the chosen cell sits at the top.
            mLayoutManager.scrollToPositionWithOffset(mPosition, 0);
            mSourceUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.toString(mPhotoId));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap loadedBitmap = null;
            // On out-of-memory, retry with a smaller maximum size
            while (mGlMaxTextureSize > 0) {
                try {
                    String path = FileUtils.getRealPathFromUri(getActivity(), mSourceUri);
                    L.i("Loading: " + path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, mGlMaxTextureSize, mGlMaxTextureSize);
                    options.inJustDecodeBounds = false;
                    loadedBitmap = BitmapFactory.decodeFile(path, options);
                    if (loadedBitmap == null) {
                        L.e("Error loading bitmap " + path);
                        return null;
                    }
                    // Photos with an EXIF rotation are turned so they display upright.
                    int rotation = BitmapLoadUtils.getCameraPhotoOrientation(path);
                    L.i("angle: " + rotation);
                    if (rotation != 0) {
                        loadedBitmap = BitmapLoadUtils.rotate(loadedBitmap, rotation);
                    }
                    break;
                } catch (Exception e) {
                    L.e("Error loading photo", e);
                    break;
                } catch (OutOfMemoryError e) {
                    mGlMaxTextureSize -= 200;
                    mThrowable = e;
                }
            }
            L.i("Image resized to " + mGlMaxTextureSize);
            return loadedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mProgressBar.setVisibility(View.GONE);
            // A null result clears the loading flag and shows a message, and the text depends on
            // whether memory ran out.
            if (bitmap == null) {
                mLoadingInProgress = false;
                String message;
                if (mThrowable instanceof OutOfMemoryError) {
                    message = "$error.photo.noEnoughRAM";
                } else {
                    message = "$aviary.textFailedToSend";
                }
                DialogUtils.showMessage(ImagePickActivity.this, message);
            } else {
                // The hook may replace the bitmap before it is shown; the loading flag is cleared
                // only after the image is set. On tablets the orientation lock is then lifted.
                Bitmap croppedBitmap = onBitmapLoaded(bitmap);
                mNextButton.setEnabled(true);
                mImageCropView.setVisibility(View.VISIBLE);
                setImage(croppedBitmap);
                onBitmapDisplayed(croppedBitmap);
                mLoadingInProgress = false;
                if (AndroidUtils.isTablet()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
        }
    }

    /**
     * Hook for subclasses to change a freshly loaded bitmap; by default it returns it unchanged.
     */
    protected Bitmap onBitmapLoaded(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Hook called after the bitmap is in the crop view; it does nothing by default.
     */
    protected void onBitmapDisplayed(Bitmap bitmap) {
    }

    protected void setImage(Bitmap croppedBitmap) {
        ((PhotoCropLayout) mImageCropView).setImageBitmap(croppedBitmap);
    }

    /**
     * Opens the post screen with the saved file's URI and unlocks the orientation that CropTask
     * locked.
     */
    private void startPostActivity() {
        NewPostActivity.startActivity(this, mOutputUri, NewPostActivity.SourceActivity.ImagePick);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        finish();
    }

    /**
     * Only the Next button is wired to this listener; any other id is just logged.
     */
    private ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {

        @Override
        public void onClickPerformed(View v) {
            switch (v.getId()) {
                case R.id.next_button:
                    onSaveClicked();
                    break;

                default:
                    L.w("Unhandled onClick event for view: " + getResources().getResourceName(v.getId()));
                    break;
            }
        }
    };

    @Override
    public void setCameraPendingIntent(Intent intent) {
        mCameraPendingIntent = intent;
    }

    /**
     * The parked launch starts only if camera permission is granted in this result and confirmed
     * again; it is then cleared so it cannot start twice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Permission.REQUEST_CODE:
                if (PermissionUtil.isAnyPermissionGranted(Permission.CAMERA, permissions, grantResults)) {
                    if (PermissionUtil.verifySelfPermissions(this, Permission.CAMERA)) {
                        if (mCameraPendingIntent != null) {
                            startActivity(mCameraPendingIntent);
                            mCameraPendingIntent = null;
                        }
                    }
                }
                break;
        }
    }
}
