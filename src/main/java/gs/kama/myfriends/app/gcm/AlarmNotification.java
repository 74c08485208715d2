/*
 * Schedules a repeating local reminder that reaches GcmBroadcastReceiver as if it were an incoming
 * push message of type AWAY, and cancels it again. register and unregister both build the same
 * PendingIntent through getPendingIntent, so the alarm manager can match it to replace or cancel
 * the earlier one. unregister also removes any AWAY notification that is already shown.
 */
package gs.kama.myfriends.app.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import gs.kama.myfriends.app.gcm.notifications.NotificationHandler;
import gs.kama.myfriends.app.locale.Localization;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public abstract class AlarmNotification {
    public static void register(Context context) {
        // The first firing is 96 hours from now, then every 96 hours; RTC uses wall-clock time and
        // does not wake a sleeping device, so an alarm that falls due fires at the next wake.
        long startTime = DateTime.now().plusHours(96).getMillis();
        long interval = TimeUnit.HOURS.toMillis(96L);
        int debugSeconds = 0;
        if (debugSeconds > 0) {
            startTime = DateTime.now().plusSeconds(debugSeconds).getMillis();
            interval = TimeUnit.SECONDS.toMillis(debugSeconds);
        }
        AlarmManager am = getAlarmManager(context);
        am.setRepeating(AlarmManager.RTC, startTime, interval, getPendingIntent(context));
    }

    public static void unregister(Context context) {
        getAlarmManager(context).cancel(getPendingIntent(context));
        resetNotification(context);
    }

    private static void resetNotification(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(NotificationHandler.getNotificationId(GcmMessageType.AWAY));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getPendingIntent(Context context) {

        Intent intent = new Intent(context, GcmBroadcastReceiver.class);
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");

        Bundle extras = new Bundle();
        extras.putString(Gcm.KEY_TYPE, GcmMessageType.AWAY.name());
        extras.putString(Gcm.KEY_TITLE, Localization.getString("$comebackNotification.messageTitle"));
        extras.putString(Gcm.KEY_MESSAGE, Localization.getString("$comebackNotification.messageBody"));
        intent.putExtras(extras);

        // A fixed request code of 0 with FLAG_UPDATE_CURRENT keeps one alarm for the app:
        // registering again replaces the extras, such as freshly localized texts, instead of
        // adding a second alarm.
        int requestCode = 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
