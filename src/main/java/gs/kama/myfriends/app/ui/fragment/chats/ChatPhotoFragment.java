/*
 * Shows one chat photo, zoomable, as a child page of a parent fragment whose view contains
 * R.id.root_view and R.id.pager. newInstance packs the message id, the storage id and a JPEG copy
 * of a preview bitmap into the arguments. onCreate decodes the preview and drops its bytes from
 * the arguments. onViewCreated shows the preview, then loads the full photo by storage id and
 * hides the progress bar when loading ends. Loads, moves and closes are reported to a
 * ChatPhotosListFragment parent.
 */
package gs.kama.myfriends.app.ui.fragment.chats;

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
import gs.kama.myfriends.app.ui.view.image.PhotoView;
import gs.kama.myfriends.app.util.L;

import java.io.ByteArrayOutputStream;

public class ChatPhotoFragment extends Fragment implements PhotoOnTouchListener.OnPhotoActionListener {
    private static final String EXTRA_KEY_MESSAGE_ID = "EXTRA_KEY_MESSAGE_ID";
    private static final String EXTRA_KEY_PHOTO_STORAGE_ID = "EXTRA_KEY_PHOTO_STORAGE_ID";
    private static final String EXTRA_KEY_BITMAP = "EXTRA_KEY_BITMAP";

    private PhotoProgressBar mProgressBar;
    private PhotoView mPhotoView;
    private long mMessageId;
    private long mStorageId;
    private Bitmap mBitmap;

    public static ChatPhotoFragment newInstance(long messageId, long storageId, Bitmap bitmap) {
        // With a null bitmap the stream stays empty, so a zero-length array is stored. Decoding
        // that array yields no bitmap, so no preview is shown.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        if (bitmap != null) {
            // JPEG at quality 50 keeps the Bundle small. Any alpha channel in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bs);
        }

        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_MESSAGE_ID, messageId);
        args.putLong(EXTRA_KEY_PHOTO_STORAGE_ID, storageId);
        args.putByteArray(EXTRA_KEY_BITMAP, bs.toByteArray());

        ChatPhotoFragment fragment = new ChatPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key reads as 0.
        mMessageId = getArguments().getLong(EXTRA_KEY_MESSAGE_ID, 0);
        mStorageId = getArguments().getLong(EXTRA_KEY_PHOTO_STORAGE_ID, 0);

        byte[] byteArray = getArguments().getByteArray(EXTRA_KEY_BITMAP);
        if (byteArray != null) {
            try {
                mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            } catch (Exception | OutOfMemoryError e) {
                L.e("Error", e);
            }
        }
        // Clearing the bytes keeps them out of saved state. A recreated fragment therefore finds
        // null here and runs without a preview.
        getArguments().putByteArray(EXTRA_KEY_BITMAP, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_chat, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (PhotoProgressBar) view.findViewById(R.id.loading);
        mProgressBar.setProgressTag(mStorageId);
        mProgressBar.setVisibility(View.VISIBLE);

        final View error = view.findViewById(R.id.error);
        error.setVisibility(View.GONE);

        mPhotoView = (PhotoView) view.findViewById(R.id.post_image);
        mPhotoView.setDoubleTapZoomStyle(PhotoView.ZOOM_FOCUS_FIXED);
        mPhotoView.setDoubleTapZoomScale(2.0F);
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
                // If a preview is showing, it stays on screen and the error view stays hidden.
                if (mBitmap == null) {
                    error.setVisibility(View.VISIBLE);
                }
                // The parent is notified on both success and failure, so it is told the load has
                // ended either way.
                onPhotoLoaded();
            }
        });

        View decorView = getParentFragment().getView();
        if (decorView == null) {
            // The touch listener below needs views from the parent's layout, so setup cannot go on
            // without them.
            throw new IllegalStateException("No decor view in parent fragment.");
        }
        View rootView = decorView.findViewById(R.id.root_view);
        View pagerView = decorView.findViewById(R.id.pager);
        PhotoOnTouchListener photoOnTouchListener = new PhotoOnTouchListener(rootView, pagerView,
                R.color.activity_photo_bg, true);
        photoOnTouchListener.setOnPhotoActionListener(this);
        mPhotoView.setOnTouchListener(photoOnTouchListener);

        // Posting defers the work to the view's message queue, after the current layout pass.
        // Inside it, the preview is set before the full photo is requested, so something is
        // visible while the photo loads.
        mPhotoView.post(new Runnable() {
            @Override
            public void run() {
                mPhotoView.setPreview(mBitmap);
                mPhotoView.setPhoto(mStorageId, true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mPhotoView != null) {
            // Cancelling the pending load stops image callbacks from reaching views that are being
            // torn down.
            mPhotoView.cancel();
        }
        super.onDestroyView();
    }

    private void onPhotoLoaded() {
        Fragment parentFragment = getParentFragment();
        // Any other kind of parent, or no parent, makes this a no-op.
        if (parentFragment instanceof ChatPhotosListFragment) {
            ((ChatPhotosListFragment) parentFragment).onPhotoLoaded(mMessageId);
        }
    }

    @Override
    public void onPhotoMove() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ChatPhotosListFragment) {
            ChatPhotosListFragment detailsListFragment = (ChatPhotosListFragment) parentFragment;
            // A move also counts as loaded, then the parent's controls are hidden if they are
            // showing.
            detailsListFragment.onPhotoLoaded(mMessageId);
            if (detailsListFragment.isControlsVisible()) {
                detailsListFragment.toggleControlsVisibility();
            }
        }
    }

    @Override
    public void onPhotoClosed() {
        if (getParentFragment() instanceof ChatPhotosListFragment) {
            ChatPhotosListFragment parentFragment = (ChatPhotosListFragment) getParentFragment();
            parentFragment.onPhotoClosed();
        }
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public PhotoView getPhotoView() {
        return mPhotoView;
    }
}
