/*
 * Base for push handlers: parse reads the title, message, sound and vibrate keys, lets the
 * subclass read its own keys through parseDetails, then posts a system notification unless the app
 * is in the foreground. The subclass's message type fixes the notification id and the request code
 * of the tap intent. A new push of the same type therefore replaces the earlier notification.
 * getNotification builds the notification and lets subclasses add actions through
 * addActionIfNeeded. getPendingIntent opens MainActivity with the extras from getDetailsExtras.
 * The fields keep the values from the most recent parse.
 */
package gs.kama.myfriends.app.gcm.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.ui.activity.MainActivity;

public abstract class NotificationHandler {

    /**
     * Result key for the inline reply text input that ChatsNotificationHandler adds.
     */
    public static final String REPLY_KEY = "replyKey";

    private String mTitle;
    private String mMessage;
    private String mSound;
    private boolean mVibrate;

    private final Context mContext;
    private final NotificationManagerCompat mNotificationManager;

    /**
     * Hook called by parse after the common keys are read; the default reads nothing.
     */
    protected void parseDetails(Bundle bundle) {
    }

    /**
     * Extras added to the tap intent; null means none beyond the message type.
     */
    protected Bundle getDetailsExtras() {
        return null;
    }

    /**
     * The id is 10000 plus the type's ordinal, so ordinal 3 gives 10003; reordering the enum
     * changes every id.
     */
    public static int getNotificationId(GcmMessageType type) {
        return 10000 + type.ordinal();
    }

    public NotificationHandler(Context context) {
        mContext = context;
        mNotificationManager = NotificationManagerCompat.from(context);
    }

    protected Context getContext() {
        return mContext;
    }

    protected NotificationManagerCompat getNotificationManager() {
        return mNotificationManager;
    }

    public abstract GcmMessageType getType();

    public void parse(Bundle bundle) {
        // A null payload skips all reading but still logs and posts using whatever the fields
        // already hold.
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mMessage = bundle.getString("message");
            mSound = bundle.getString("sound");
            // Vibrate arrives as a string: only a case-insensitive "true" enables it, and a
            // missing key counts as "false".
            mVibrate = bundle.getString("vibrate", "false").equalsIgnoreCase("true");

            parseDetails(bundle);
        }

        Log.i("GCM", "Push event: [" + getType() + "] with message: " + getMessage());

        App app = (App) AppContext.getApplication();
        // In the foreground nothing is posted and the push leaves only log lines.
        if (app.isApplicationForeground()) {
            Log.v("GCM", "Notification skipped, application is foreground...");
        } else {
            showNotification();
        }
    }

    protected String getTitle() {
        return mTitle;
    }

    protected String getMessage() {
        return mMessage;
    }

    private void showNotification() {
        getNotificationManager().notify(getNotificationId(getType()), getNotification());
    }

    protected Notification getNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());

        // An empty or missing title falls back to the app name, while the message is used as is,
        // even if null.
        String title = !TextUtils.isEmpty(getTitle()) ? getTitle() : getContext().getString(R.string.app_name);
        String message = getMessage();

        Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.push_icon_mf);

        // BigTextStyle lets long messages expand, and auto-cancel removes the notification once it
        // is tapped.
        builder.setSmallIcon(R.drawable.push_small_icon)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(getPendingIntent())
                .setDefaults(getDefaults())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);


        // Subclasses may add actions here before build; the returned builder is the one that gets
        // built.
        builder = addActionIfNeeded(builder);
        Notification notification = builder.build();
        // Looks up the platform's right_icon view id by name; getIdentifier returns 0 when no such
        // view exists, and then the hiding below is skipped.
        int identifier = getContext().getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

        if (identifier != 0) {
            // The collapsed view is changed only when a content intent is also set.
            if (notification.contentIntent != null && notification.contentView != null) {
                notification.contentView.setViewVisibility(identifier, View.INVISIBLE);
            }
            // headsUpContentView exists only from Lollipop on, hence the API check before touching
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.headsUpContentView != null) {
                notification.headsUpContentView.setViewVisibility(identifier, View.INVISIBLE);
            }
            if (notification.bigContentView != null) {
                notification.bigContentView.setViewVisibility(identifier, View.INVISIBLE);
            }
        }

        return notification;
    }

    protected NotificationCompat.Builder addActionIfNeeded(NotificationCompat.Builder builder) {
        return builder;
    }


    protected PendingIntent getPendingIntent() {
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity instead of stacking another
        // copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The ordinal is used both as the messageType extra and as the request code, so
        // PendingIntents of different types stay distinct, while FLAG_UPDATE_CURRENT gives a
        // repeated type the newest extras.
        int messageType = getType().ordinal();
        resultIntent.putExtra("messageType", messageType);

        Bundle b = getDetailsExtras();
        if (b != null) {
            resultIntent.putExtras(b);
        }

        return PendingIntent.getActivity(mContext, messageType, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isSoundEnabled() {
        return !TextUtils.isEmpty(mSound);
    }

    private boolean isVibrateEnabled() {
        return mVibrate;
    }

    /**
     * Builds the defaults bit mask: a non-empty sound plus vibrate "true" gives DEFAULT_SOUND |
     * DEFAULT_VIBRATE. The sound value itself is never played, only the default sound.
     */
    private int getDefaults() {
        int result = 0;
        if (isSoundEnabled()) {
            result |= Notification.DEFAULT_SOUND;
        }
        if (isVibrateEnabled()) {
            result |= Notification.DEFAULT_VIBRATE;
        }
        return result;
    }

}
