/*
 * Turns a fired reminder broadcast into a notification. The countdown id and slot id come from the
 * intent extras that NotificationHelper set. The destination and departure are read from
 * preferences and Utils at firing time, so edits made after scheduling show in the text. Tapping
 * the notification opens MainActivity, and the slot id serves as both the request code and the
 * notification id.
 */
package fenvedex.tools.vacationcountdown.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import org.joda.time.Period;
import org.joda.time.PeriodType;

import fenvedex.tools.vacationcountdown.MainActivity;
import fenvedex.tools.vacationcountdown.R;
import fenvedex.tools.vacationcountdown.Utils;

/** Posts a due trip reminder: the destination and the time left, both read when it fires. */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String cdID = intent.getStringExtra("cdID");
        int id = intent.getIntExtra("id", 0);
        String place = PreferenceManager.getDefaultSharedPreferences(context).getString("place" + cdID, "");
        // Utils gives no departure time itself: the 1 hour reminder lies exactly one hour before it
        long departure = Utils.getAlarm1Hour(context, cdID) + 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        // Clamping the start to departure keeps the period from going negative, so once departure
        // has passed, days, hours and minutes are all 0. dayTime has no years, months or weeks, so
        // 40 days and 3 hours left reads as 40, 3 and the minutes.
        Period left = new Period(Math.min(now, departure), departure, PeriodType.dayTime());

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating one again with the same id does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NotificationHelper.CHANNEL_ID,
                    context.getString(R.string.reminderchannel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The slot id as request code keeps the open intents of different reminders apart.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.remindertitle, place))
                .setContentText(context.getString(R.string.remindertext,
                        left.getDays(), left.getHours(), left.getMinutes()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // A later reminder in the same slot replaces this notification rather than adding another.
        nm.notify(id, notification);
    }
}
