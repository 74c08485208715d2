/*
 * Uploads pending analytics events from Grafana's queue as JSON POSTs to collection URLs taken
 * from app metadata. The constructor queues the first pass. Each pass runs uploadStat and then
 * schedules the next pass a minute later, whatever the outcome. uploadStat sends the pending
 * events in order to the first URL and removes each uploaded one from the list and from Grafana.
 * When an upload fails it moves to the next URL, and it stops once the URLs run out.
 * mUploadingInProgress is set at the start of a pass and cleared on each of its branches.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.analytics.grafana.EventWrapper;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.Event;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.util.JsonUtils;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public final class GrafanaHandler extends ServiceHandler {

	private static final int WHAT_UPLOAD_STAT = 0;

	/**
	 * Interval between passes. Every pass reschedules with this delay.
	 */
	private static final long WAIT_TIME = TimeUnit.MINUTES.toMillis(1);

	private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

	private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();
	private final AtomicBoolean mUploadingInProgress = new AtomicBoolean();
	private final LinkedList<String> mGrafanaUrls = new LinkedList<>();

	private final Context mContext;

	public GrafanaHandler(Looper mainLooper, Context context) {
		super(mainLooper);
		mContext = context;
		sendEmptyMessage(WHAT_UPLOAD_STAT);
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case WHAT_UPLOAD_STAT:
				uploadStat();
				// Scheduling follows every pass, so uploads repeat each minute for as long as the
				// looper runs.
				waitAndSend();
				break;
			default:
				L.w("Unknown message type: " + msg.what);
				break;
		}
	}

	private void waitAndSend() {
		removeCallbacksAndMessages(null);
		sendEmptyMessageDelayed(WHAT_UPLOAD_STAT, WAIT_TIME);
	}

	private void uploadStat() {
		if (!mUploadingInProgress.get()) {
			mUploadingInProgress.set(true);

			if (!mNetworkStateChecker.isNetworkAvailable(mContext)) {
				L.w("Stat send skipped, no network...");
				mUploadingInProgress.set(false);
			} else {
				ArrayList<String> grafanaUrls = App.getMetadata().getGrafanaUrls();
				mGrafanaUrls.clear();
				if (grafanaUrls != null) {
					// Urls are reloaded on each pass, so entries from earlier passes do not
					// accumulate.
					mGrafanaUrls.addAll(grafanaUrls);
				}
				if (mGrafanaUrls.isEmpty()) {
					L.w("No grafana urls specified.");
					mUploadingInProgress.set(false);
				} else {
					List<EventWrapper> pendingEvents = Grafana.getInstance().getPendingEvents();
					if (pendingEvents == null || pendingEvents.isEmpty()) {
						L.d("No pending events.");
						mUploadingInProgress.set(false);
					} else {
						// An event that fails is not retried on the next URL in this pass, because
						// the iterator has already moved on. With URLs [A, B] and events e1, e2,
						// e3: e1 succeeds on A and is removed, e2 fails on A, and e3 goes to B. e2
						// waits for the next pass.
						String grafanaUrl = mGrafanaUrls.poll();
						for (Iterator<EventWrapper> iterator = pendingEvents.iterator(); iterator.hasNext(); ) {
							// no urls left to try
							if (TextUtils.isEmpty(grafanaUrl)) break;
							EventWrapper event = iterator.next();
							if (event == null) continue;
							boolean uploaded = uploadEvent(grafanaUrl, event);
							if (uploaded) {
								iterator.remove();
							} else {
								grafanaUrl = mGrafanaUrls.poll();
							}
						}
						mUploadingInProgress.set(false);
					}
				}
			}
		} else {
			L.i("Uploading is in progress...");
		}
	}

	private boolean uploadEvent(String grafanaUrl, EventWrapper eventWrapper) {
		boolean uploaded = false;
		try {
			// The network is checked again for each event because it can drop during a pass. Being
			// offline counts as a failed upload, so the caller moves to the next URL.
			if (!mNetworkStateChecker.isNetworkAvailable(mContext)) {
				L.w("Stat send skipped, no network...");
			} else {
				String url = getUrl(grafanaUrl);

				final Event event = eventWrapper.getEvent();
				// The send time is stamped just before serialization, so it reflects this attempt.
				event.setSendTime(System.currentTimeMillis());
				L.i("Sending event to " + url + "\n" + JsonUtils.writeValueAsString(event));

				final ObjectMapper mapper = NetworkService.createDefaultObjectMapper();
				String json = mapper.writeValueAsString(event);
				// A trailing newline is appended to the JSON body.
				RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json + "\n");
				Request request = new Request.Builder()
						.url(url)
						.post(requestBody)
						.build();

				OkHttpClient client = DefaultHttpClient.newInstance();
				Response response = client.newCall(request).execute();

				if (!response.isSuccessful()) {
					L.e("Uploading failed: " + response);
				} else {
					String uploadingResult = response.body().string();
					L.d("Uploading result: " + uploadingResult);
					// On success the event is removed from Grafana's store, and the caller also
					// removes it from its local list.
					Grafana.getInstance().removeEvent(eventWrapper.getId());
					uploaded = true;
				}
			}
		} catch (Exception e) {
			L.e("User stat send failed.", e);
		}
		return uploaded;
	}

	@NotNull
	private String getUrl(String grafanaUrl) {
		// The project, type and status values are fixed. For example, a base URL U becomes
		// U/logs?project=myfriends&type=client&status=prod.
		return String.format("%s/logs?project=%s&type=client&status=%s",
				grafanaUrl, "myfriends", "prod");
	}
}
