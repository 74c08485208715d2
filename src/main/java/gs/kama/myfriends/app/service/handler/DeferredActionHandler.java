/*
 * Sends actions stored locally, each with a photo, to the server, oldest first. The constructor
 * queues a first pass at once. Each pass checks the network, loads unsent ActionDeferred rows, and
 * for each row uploads the photo and creates the action with the returned storage id. It may then
 * add the photo to an album, and it writes back the retry count, sent flag, time and response
 * text. A failed send ends the pass, so later rows wait. When there is no network, a new pass is
 * scheduled a minute later. EventBus announces each pass that found rows.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionDeferred;
import gs.kama.myfriends.app.api.network.request.action.UploadPhotoRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.feed.ActionEvent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class DeferredActionHandler extends ServiceHandler {

	private static final String TAG = DeferredActionHandler.class.getSimpleName();

	public static final int ACTION_HAVE_DEFERRED_ACTION = 1;

	/**
	 * Delay before the next pass when there is no network.
	 */
	private final long WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
	private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();
	private final Context mContext;
	private final ActionApiService mActionApiService;
	private final PhotoApiService mPhotoApiService;

	public DeferredActionHandler(
			Looper mainLooper,
			Context context, RestAdapter restAdapter
	) {
		super(mainLooper);
		mContext = context;
		mActionApiService = restAdapter.create(ActionApiService.class);
		mPhotoApiService = restAdapter.create(PhotoApiService.class);
		// Starts the first pass as soon as the handler exists, on the given looper.
		sendEmptyMessage(ACTION_HAVE_DEFERRED_ACTION);
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
			case ACTION_HAVE_DEFERRED_ACTION:
				performActionRequest();
				break;

			default:
				Log.w(TAG, "Unknown message, what: " + msg.what);
				break;
		}
	}

	private void waitAndSend() {
		// Clearing all queued messages first leaves at most one pending pass, so repeated offline
		// checks do not stack up timers.
		removeCallbacksAndMessages(null);
		sendEmptyMessageDelayed(ACTION_HAVE_DEFERRED_ACTION, WAIT_TIME);
	}

	private void performActionRequest() {
		try {
			if (!mNetworkStateChecker.isNetworkAvailable(mContext)) {
				// Only this branch schedules another pass. After a pass that ran, the next one
				// starts only when a new ACTION_HAVE_DEFERRED_ACTION message arrives.
				waitAndSend();
				Log.v(TAG, "Send receipt skipped, no network...");
			} else {
				DefaultDatabaseHelper defaultDatabaseHelper = DefaultDatabaseHelper.getInstance(mContext);
				Dao<ActionDeferred, Long> actionDao = defaultDatabaseHelper.getDao(ActionDeferred.class);
				List<ActionDeferred> deferredActions = getActions(actionDao);
				if (deferredActions == null || deferredActions.isEmpty()) {
					Log.v(TAG, "No deferred actions to send");
				} else {
					Log.v(TAG, "Deferred actions count to send: " + deferredActions.size());
					for (ActionDeferred actionForSend : deferredActions) {
						boolean actionSent = sendSingleAction(actionDao, actionForSend);
						// Stopping at the first failure keeps sends in creation order. The
						// remaining rows stay unsent for a later pass.
						if (!actionSent) break;
					}
					// Posted after every pass that found rows, even when some or all of the sends
					// failed.
					EventBus.getDefault().post(new ActionEvent.DeferredActionSendSuccessEvent());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Send receipt failed.", e);
		}
	}

	private List<ActionDeferred> getActions(Dao<ActionDeferred, Long> actionDao) throws SQLException {
		QueryBuilder<ActionDeferred, Long> queryBuilder = actionDao.queryBuilder();
		Where<ActionDeferred, Long> whereSent = queryBuilder.where();
		// The string column names must match ActionDeferred's database columns. Ascending order
		// puts the oldest row first.
		whereSent.eq("sent", false);
		queryBuilder.orderBy("create_timestamp", true);
		PreparedQuery<ActionDeferred> preparedQuery = queryBuilder.prepare();
		return actionDao.query(preparedQuery);
	}

	private boolean sendSingleAction(
			Dao<ActionDeferred, Long> actionDao,
			final ActionDeferred actionForSend
	) throws SQLException {
		boolean actionSent = false;
		if (actionForSend == null) {
			Log.w(TAG, "Deferred action can't be null");
		} else {
			try {
				Log.v(TAG, "" + actionForSend);
				// upload photo
				File file = new File(actionForSend.getPhotoPath());
				long mStorageId = UploadPhotoRequest.uploadFile(file, new JacksonConverter());
				Log.v(TAG, "received storage Id " + mStorageId);

				// A storage id of zero counts as a failed upload. The thrown exception goes to the
				// catch, which records its message on the row.
				if (mStorageId != 0) {
					ActionBody.Action actionBody = actionForSend.getActionBody();
					actionBody.setStorageId(mStorageId);
					Action action = mActionApiService.createAction(actionBody).get().get();
					actionForSend.setRequestResponse(action.toString());
					// The action is marked sent before the album step. If photoChangeAlbum throws,
					// the row is still saved as sent, but its response text becomes the error
					// message.
					actionSent = true;
					photoChangeAlbum(actionForSend.getAlbumId(), action);
				} else {
					throw new IOException("Cannot upload file, no storage id.");
				}
			} catch (Exception ex) {
				actionForSend.setRequestResponse(ex.getMessage());
				Log.e(TAG, "Send action request failure", ex);
			}

			// The retry count grows on every attempt, success or failure, and createOrUpdate
			// writes the row back either way.
			actionForSend.setRetryCount(actionForSend.getRetryCount() + 1);
			actionForSend.setSent(actionSent);
			actionForSend.setUpdateTime(new DateTime());
			actionDao.createOrUpdate(actionForSend);

			if (actionSent) {
				TrackingHelper.measureEventUserMadePost();
			}
		}
		return actionSent;
	}

	private void photoChangeAlbum(long albumId, Action action) {
		// An albumId of zero means no album, so the step is skipped.
		if (action != null && albumId != 0) {
			PhotoChangeAlbumBody.Values values = new PhotoChangeAlbumBody.Values();
			values.add(action.getPayload().getId());
			mPhotoApiService.photoAlbumAdd(albumId, values).get();
		}
	}

}
