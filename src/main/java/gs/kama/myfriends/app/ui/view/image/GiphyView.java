/*
 * Shows an animated GIF for a Giphy payload, using its "downsized" rendition. setGiphy stores the
 * payload and URL, then updateImage either decodes the file PhotoCache holds under the payload key
 * into a GifDrawable or starts an OkHttp download. The download's onResponse runs off the UI
 * thread. It drops responses whose tag is not the current key, writes the body into PhotoCache,
 * and posts updateImage back to the UI thread, where the cached file is now found. Requests are
 * tagged with the key so cancel, also run on detach, can cancel them; start, stop and isPaying act
 * on the shown GifDrawable.
 */
package gs.kama.myfriends.app.ui.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.api.model.GiphyPayload;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.cache.PhotoCache;
import gs.kama.myfriends.app.util.L;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GiphyView extends GifImageView implements Callback {

	/**
	 * Current payload; its key is both the cache key and the request tag, and it stays null until
	 * setGiphy accepts a payload.
	 */
	private GiphyPayload mGiphy;
	private OnGifLoadedListener mGifLoadedListener;
	private String mUrl;
	/**
	 * URL whose download succeeded, so a later cache miss for the same URL logs instead of
	 * downloading again.
	 */
	private String mDownloadedUrl;

	public GiphyView(Context context) {
		super(context);
	}

	public GiphyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GiphyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public GiphyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// mGiphy is null here if no payload was ever accepted.
		L.i("GiphyPayload: " + (mGiphy == null ? null : mGiphy.getId()));
		cancel();
	}

	public void setGiphy(GiphyPayload giphy) {
		L.i("GiphyPayload: " + giphy.getId());
		GiphyPayload.GiphyImage image = giphy.getImages().get("downsized");
		// Without a "downsized" image the previous payload, URL and picture are kept.
		if (image == null) {
			L.w("Giphy image is null");
		}
		else {

			mGiphy = giphy;
			mUrl = image.getUrl();
			// Cleared so a new payload may download even if its URL equals an earlier one.
			mDownloadedUrl = null;
			updateImage();
		}
	}

	public GiphyPayload getGiphy() {
		return mGiphy;
	}

	private void updateImage() {
		final File file = PhotoCache.get(mGiphy.getKey());
		if (file == null) {
			downloadImage();
		}
		else {
			setScaleType(ScaleType.FIT_CENTER);
			try {
				// A decode failure is only logged; the listener below still fires.
				setImageDrawable(new GifDrawable(file));
			}
			catch (IOException e) {
				L.e("Can't load gif image " + file, e);
			}
			// Posted, so the listener runs on the UI thread even when updateImage is called from a
			// posted runnable.
			fireGifLoadedListener();
		}
	}

	private void downloadImage() {
		// TextUtils.equals also treats two nulls as equal.
		if (TextUtils.equals(mUrl, mDownloadedUrl)) {
			L.e("This photo already downloaded.");
		}
		else {
			final Request request = new Request.Builder()
					.url(mUrl)
					.tag(mGiphy.getKey())
					.build();
			final OkHttpClient client = DefaultHttpClient.newInstance();
			client.newCall(request)
					.enqueue(this);
			L.i("Loading gif: " + mUrl);
		}
	}

	public void cancel() {
		if(mGiphy != null) {
			// mGiphy is re-read inside run, so the key cancelled is whichever payload is current
			// when the thread executes.
			final Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (mGiphy != null) {
						try {
							final OkHttpClient client = DefaultHttpClient.newInstance();
							client.cancel(mGiphy.getKey());
						}
						catch (Exception e) {
							L.e("GiphyView cancel.", e);
						}
					}
				}
			});
			thread.start();
		}
	}

	@Override
	public void onFailure(Request request, IOException e) {
	}

	@Override
	public void onResponse(Response response) throws IOException {
		// mGiphy here is the payload current now, which may not be the one that started this
		// request.
		final Object key = mGiphy.getKey();
		if (!key.equals(response.request().tag())) {
			response.body().close();
			return;
		}
		if (response.isSuccessful()) {
			// Set before the cache write, so this URL is marked even if the write fails.
			mDownloadedUrl = mUrl;
			try {
				// Only when the cache write reports true does the view reload, via post onto the
				// UI thread.
				if (PhotoCache.put(mGiphy.getKey(), response.body().source())) {
					post(new Runnable() {
						@Override
						public void run() {
							updateImage();
						}
					});
				}
			}
			catch (IOException e) {
				L.e("Cannot save image cache.", e);
			}
		}
	}

	private void fireGifLoadedListener() {
		post(new Runnable() {
			@Override
			public void run() {
				// Read at run time, so a listener set before the posted runnable executes is still
				// called.
				if (mGifLoadedListener != null) {
					mGifLoadedListener.onGifLoaded();
				}
			}
		});
	}

	public void start() {
		GifDrawable drawable = getGifDrawable();
		if (drawable != null) {
			drawable.start();
		}
	}

	public void stop() {
		GifDrawable drawable = getGifDrawable();
		if (drawable != null) {
			drawable.stop();
		}
	}

	public boolean isPaying() {
		GifDrawable drawable = getGifDrawable();
		return drawable != null && drawable.isPlaying();
	}

	@Nullable
	private GifDrawable getGifDrawable() {
		Drawable d = getDrawable();
		// Yields null before any GIF is shown or when the drawable is another type.
		d = (d instanceof GifDrawable) ? (GifDrawable) d : null;
		return (GifDrawable) d;
	}

	public void setGifLoadedListener(OnGifLoadedListener listener) {
		mGifLoadedListener = listener;
	}

	/**
	 * Called on the UI thread each time a cached file is applied, even if decoding it failed.
	 */
	public interface OnGifLoadedListener {
		void onGifLoaded();
	}
}
