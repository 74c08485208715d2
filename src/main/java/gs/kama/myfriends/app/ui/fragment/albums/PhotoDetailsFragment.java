/*
 * Shows one photo full screen inside a parent pager fragment. newInstance packs the photo id, the
 * storage id and a JPEG-compressed preview into the arguments, and onCreate decodes that preview.
 * onViewCreated wires up a zoomable photo view, a progress bar and a touch listener; it shows the
 * preview first and then loads the full photo by storage id. Load results, drags and closes are
 * reported to the parent when it is a PhotoDetailsListFragment. onViewCreated needs the parent
 * fragment's view to exist already, because the touch listener is built on that view's root and
 * pager.
 */
package gs.kama.myfriends.app.ui.fragment.albums;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.listener.PhotoOnTouchListener;
import gs.kama.myfriends.app.ui.view.PhotoProgressBar;
import gs.kama.myfriends.app.ui.view.image.LikeImageView;
import gs.kama.myfriends.app.ui.view.image.PhotoView;
import gs.kama.myfriends.app.util.L;

import java.io.ByteArrayOutputStream;

/**
 * The fragment on full screen photo view page
 */
public class PhotoDetailsFragment extends Fragment implements PhotoOnTouchListener.OnPhotoActionListener {

    private static final String EXTRA_KEY_PHOTO_ID = "EXTRA_KEY_PHOTO_ID";
    private static final String EXTRA_KEY_PHOTO_STORAGE_ID = "EXTRA_KEY_PHOTO_STORAGE_ID";
    private static final String EXTRA_KEY_BITMAP = "EXTRA_KEY_BITMAP";

    private long mPhotoId;
    private long mStorageId;
    private Bitmap mBitmap;

    private PhotoView mPhotoView;
    private PhotoProgressBar mProgressBar;
    private LikeImageView mBigLikeView;
    private PhotoOnTouchListener mPhotoOnTouchListener;

    public static PhotoDetailsFragment newInstance(long photoId, long storageId, Bitmap bitmap) {
        final ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if (bitmap != null) {
            // Compressing at quality 50 keeps the argument bundle small. A null bitmap leaves the
            // stream empty, so an empty array is stored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
        }

        final Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_PHOTO_ID, photoId);
        args.putLong(EXTRA_KEY_PHOTO_STORAGE_ID, storageId);
        args.putByteArray(EXTRA_KEY_BITMAP, bs.toByteArray());

        PhotoDetailsFragment fragment = new PhotoDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoId = getArguments().getLong(EXTRA_KEY_PHOTO_ID, 0);
        mStorageId = getArguments().getLong(EXTRA_KEY_PHOTO_STORAGE_ID, 0);

        final byte[] byteArray = getArguments().getByteArray(EXTRA_KEY_BITMAP);
        if (byteArray != null) {
            try {
                // An empty or undecodable array makes decodeByteArray return null, so mBitmap
                // stays null. OutOfMemoryError is caught as well, so a preview too large to decode
                // leaves mBitmap null instead of crashing.
                mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } catch (Exception | OutOfMemoryError e) {
                L.e("Error", e);
            }
        }

        // Clears the bytes once they are decoded so they are not kept in the arguments. A
        // recreated fragment then reads null and has no preview.
        getArguments().putByteArray(EXTRA_KEY_BITMAP, null);
    }

    @Override
    public void onDestroyView() {
        if (mPhotoView != null) {
            // The null check covers the case where onViewCreated never assigned the photo view.
            mPhotoView.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (PhotoProgressBar) view.findViewById(R.id.loading);
        // Uses the same storage id that is later passed to setPhoto.
        mProgressBar.setProgressTag(mStorageId);
        mProgressBar.setVisibility(View.VISIBLE);

        final View error = view.findViewById(R.id.error);
        error.setVisibility(View.GONE);

        mPhotoView = (PhotoView) view.findViewById(R.id.post_image);
        mPhotoView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onImageLoaded() {
                mProgressBar.setVisibility(View.GONE);
                onPhotoLoaded();
            }

            @Override
            public void onImageLoadError(Exception e) {
                mProgressBar.setVisibility(View.GONE);

                // The error view appears only when there is no preview, so a failed full load
                // still leaves the preview visible.
                if (mBitmap == null) {
                    error.setVisibility(View.VISIBLE);
                }
                onPhotoLoaded();
            }
        });

        // The touch listener below needs the parent's root and pager views, so a missing parent
        // view is treated as an illegal state.
        final View decorView = getParentFragment().getView();
        if (decorView == null) {
            throw new IllegalStateException("No decor view in parent fragment.");
        }

        final View root = decorView.findViewById(R.id.root_view);
        final View pager = decorView.findViewById(R.id.pager);

        mPhotoOnTouchListener = new PhotoOnTouchListener(root, pager, R.color.activity_photo_bg, false);
        mPhotoOnTouchListener.setOnPhotoActionListener(this);

        mPhotoView.setOnTouchListener(mPhotoOnTouchListener);
        // Posting defers loading until the view has been through its pending layout pass, instead
        // of running inside onViewCreated.
        mPhotoView.post(new Runnable() {
            @Override
            public void run() {
                mPhotoView.setPreview(mBitmap);
                mPhotoView.setPhoto(mStorageId, false);
            }
        });

        mBigLikeView = (LikeImageView) view.findViewById(R.id.big_like_view);
    }

    private void onPhotoLoaded() {
        final Fragment fragment = getParentFragment();
        if (fragment instanceof PhotoDetailsListFragment) {
            ((PhotoDetailsListFragment) fragment).onPhotoLoaded(mPhotoId);
        }
    }

    @Override
    public void onPhotoMove() {
        final Fragment fragment = getParentFragment();
        if (fragment instanceof PhotoDetailsListFragment) {
            PhotoDetailsListFragment detailsListFragment = ((PhotoDetailsListFragment) fragment);
            // A drag is reported to the parent like a finished load. The parent's controls are
            // then hidden if they are showing.
            detailsListFragment.onPhotoLoaded(mPhotoId);

            if (detailsListFragment.isControlsVisible()) {
                detailsListFragment.toggleControlsVisibility();
            }
        }
    }

    @Override
    public void onPhotoClosed() {
        if (getParentFragment() instanceof PhotoDetailsListFragment) {
            PhotoDetailsListFragment f = (PhotoDetailsListFragment) getParentFragment();
            f.onPhotoClosed();
        }
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    public PhotoOnTouchListener getPhotoOnTouchListener() {
        return mPhotoOnTouchListener;
    }

    public void onLike() {
        mBigLikeView.showHeart();
    }

    public void onDoubleTap() {
        int targetScale;
        // Toggles between two zoom levels. A scale of 1.3 animates to 2, while a scale of 2.0 or
        // more animates back to 1.
        if (mPhotoView.getScale() < 2.0f) {
            targetScale = 2;
        } else {
            targetScale = 1;
        }

        mPhotoView.setZoomEnabled(true);
        SubsamplingScaleImageView.AnimationBuilder animBuilder = mPhotoView.animateScale(targetScale);
        // animateScale can return null, in which case no animation runs but the log line still
        // prints.
        if (animBuilder != null) {
            animBuilder.start();
        }

        L.i("Current scale: " + mPhotoView.getScale() + ", new scale: " + targetScale);
    }

}
