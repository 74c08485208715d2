/*
 * Shows a zoomable full-size photo identified by a storage id, loading the original-size image
 * from PhotoCache or downloading it first with OkHttp. setPhoto builds the URL and calls
 * updateImage. On a cache miss, downloadImage sends a request tagged with the id, and onResponse
 * stores the body in the cache and posts updateImage if that id is still current. Every image
 * event from the parent passes through InnerListener. It forwards events to the client's listener
 * but swallows the one onImageLoaded caused by a setPreview bitmap, so setPreview must follow
 * setPhoto. Errors reach the client as onImageLoadError.
 */
package gs.kama.myfriends.app.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.cache.PhotoCache;
import gs.kama.myfriends.app.model.PhotoSize;
import gs.kama.myfriends.app.util.L;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class PhotoView extends SubsamplingScaleImageView implements Callback {

	private final InnerListener mInnerListener = new InnerListener();
	/**
	 * Once cancel sets this, later successful responses are not cached and repeated cancel calls
	 * do nothing.
	 */
	private boolean mCanceledLoadImage;
	/**
	 * Id whose download reached the cache step; 0 means none, so a cache miss for this id reports
	 * an error instead of downloading again.
	 */
	private long mDownloadedStorageId;
	/**
	 * 0 until setPhoto; cancel requires a positive id.
	 */
	private long mStorageId;
	private String mUrl;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		super(context, attr);
		// The parent's listener slot holds InnerListener for good, because the override below only
		// swaps the inner target.
		super.setOnImageEventListener(mInnerListener);
	}

	@Override
	public void setOnImageEventListener(OnImageEventListener listener) {
		mInnerListener.setListener(listener);
	}

	public void setPhoto(long storageId, boolean isPrivate) {
		// Repeating the current id is ignored, so no reload or download happens.
		if (mStorageId != storageId) {
			mStorageId = storageId;
			mDownloadedStorageId = 0;
			mUrl = MetadataUtils.getImageUrl(mStorageId, PhotoSize.SIZE_ORIGINAL, isPrivate).toString();
			// Cleared so a preview from an earlier photo does not swallow this photo's load event.
			mInnerListener.setHasPreview(false);
			updateImage();
		}
	}

	public void cancel() {
		if (!mCanceledLoadImage && mStorageId > 0) {
			mCanceledLoadImage = true;
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final OkHttpClient client = DefaultHttpClient.newInstance();
						// The id is boxed to a Long, matching the tag set in downloadImage.
						client.cancel(mStorageId);
					}
					catch (Exception e) {
						L.e("PhotoView cancel.", e);
					}
				}
			});
			thread.start();
		}
	}

	private void updateImage() {
		final File file = PhotoCache.get(mStorageId);
		if (file == null) {
			downloadImage();
		}
		else {
			setImage(ImageSource.uri(Uri.fromFile(file)));
		}
	}

	private void downloadImage() {
		if (mStorageId == mDownloadedStorageId) {
			L.e("This photo already downloaded.");
			// Reported directly on the calling thread, unlike the posted errors below.
			mInnerListener.onImageLoadError(new Exception("Photo already downloaded."));
		}
		else {
			final Request request = new Request.Builder()
					.url(mUrl)
					.tag(mStorageId)
					.build();
			final OkHttpClient client = DefaultHttpClient.newInstance();
			client.newCall(request)
					.enqueue(this);
		}
	}

	@Override
	public void onFailure(Request request, IOException e) {
		postError();
	}

	@Override
	public void onResponse(Response response) {
		if (!response.isSuccessful()) {
			postError();
		}
		else if (!mCanceledLoadImage) {
			// The cast holds because downloadImage tags each request with the long id.
			final long storageId = (Long) response.request().tag();
			// A response for an earlier photo is still cached but does not mark the current one as
			// downloaded.
			if (storageId == mStorageId) {
				mDownloadedStorageId = storageId;
			}
			try {
				if (PhotoCache.put(storageId, response.body().source())) {
					post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the UI thread, since setPhoto may have changed the
							// id after the cache write.
							if (storageId == mStorageId) {
								updateImage();
							}
						}
					});
				}
				else {
					postError();
				}
			}
			catch (IOException e) {
				L.e("Cannot save image cache.", e);
				postError();
			}
		}
	}

	private void postError() {
		post(new Runnable() {
			@Override
			public void run() {
				// Network failures, non-success responses and cache failures all report this same
				// message.
				mInnerListener.onImageLoadError(new Exception("Cache save error."));
			}
		});
	}

	/**
	 * Static, so it keeps no reference to the view; it holds only the client listener and the
	 * preview flag.
	 */
	private static class InnerListener implements OnImageEventListener {

		private OnImageEventListener mListener;
		private boolean mHasPreview;

		public void setListener(OnImageEventListener listener) {
			mListener = listener;
		}

		public void setHasPreview(boolean hasPreview) {
			mHasPreview = hasPreview;
		}

		@Override
		public void onReady() {
			if (mListener != null) {
				mListener.onReady();
			}
		}

		@Override
		public void onImageLoaded() {
			// With a preview set, the first onImageLoaded (from the preview bitmap) is consumed;
			// the next one, from the full image, is forwarded.
			if (mHasPreview) {
				mHasPreview = false;
				// ignore
			}
			else if (mListener != null) {
				mListener.onImageLoaded();
			}
		}

		@Override
		public void onPreviewLoadError(Exception e) {
			if (mListener != null) {
				mListener.onPreviewLoadError(e);
			}
		}

		@Override
		public void onImageLoadError(Exception e) {
			if (mListener != null) {
				mListener.onImageLoadError(e);
			}
		}

		@Override
		public void onTileLoadError(Exception e) {
			if (mListener != null) {
				mListener.onTileLoadError(e);
			}
		}
	}

	// Reads the parent view's private bitmap field via reflection.
	@Nullable
	public Bitmap getBitmap() {
		Bitmap bitmap;
		try {
			// Any failure, such as the field not existing, is logged and yields null.
			final Field field = Class.forName(SubsamplingScaleImageView.class.getName()).getDeclaredField("bitmap");
			field.setAccessible(true);
			bitmap = (Bitmap) field.get(this);
		}
		catch (Exception e) {
			L.e("Can't get bitmap", e);
			bitmap = null;
		}
		return bitmap;
	}

	public void setPreview(Bitmap bitmap) {
		if (bitmap != null) {
			// The flag is set before setImage so the preview's load event is swallowed; a null
			// bitmap changes nothing.
			mInnerListener.setHasPreview(true);
			setImage(ImageSource.bitmap(bitmap));
		}
	}
}
