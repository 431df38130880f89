/*
 * Schedules and cancels the alarm-driven trip reminders of the three countdowns.
 * setupNotifications reads a countdown's activation flag and date from the default
 * SharedPreferences, collects the future reminder times that Utils computes, and books them with
 * AlarmManager as broadcasts to NotificationReceiver, one request code per reminder slot. The
 * slot-clearing path and cancelNotification both go through cancelAlarm, which finds a booked
 * broadcast by the same request code and receiver class. Reminder ids double as notification ids,
 * so one id removes both the alarm and the posted notification.
 */
package fenvedex.tools.vacationcountdown.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenvedex.tools.vacationcountdown.Utils;

public class NotificationHelper {
    public static final String CHANNEL_ID = "tripreminders";
    /**
     * Slots per countdown. There are 22 candidate times, so at most two are left out, and after
     * the descending sort they are the earliest ones.
     */
    private static final int MAX_REMINDERS = 20;

    /**
     * Looked up once here. The static cancel paths fetch their own AlarmManager from the context
     * they are given.
     */
    private final AlarmManager alarmManager;

    public NotificationHelper(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Schedules the reminders of one countdown (cdID "", "CD2" or "CD3") that still lie ahead,
     * at most 20, the nearest to departure first. Countdown 1 uses ids 0..19, countdown 2 20..39,
     * countdown 3 40..59; the alarms of this countdown's ids left unused are cancelled.
     */
    public void setupNotifications(String cdID, Context context) {
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
        // Any cdID other than "CD2" or "CD3" maps to slot base 0, the same as countdown 1.
        int firstId = cdID.equals("CD2") ? 20 : cdID.equals("CD3") ? 40 : 0;
        // Countdown 1 always exists, 2 and 3 only while activated; none without a date
        boolean active = (cdID.isEmpty()
                || sP.getBoolean(cdID.equals("CD2") ? "trip2Activated" : "trip3Activated", false))
                && !sP.getString("eventDate" + cdID, "null").equals("null");
        // Stays empty for an inactive countdown, so the loop below cancels all 20 of its slots.
        List<Long> times = new ArrayList<>();
        if (active) {
            long now = System.currentTimeMillis();
            long[] all = {Utils.getAlarm1Hour(context, cdID), Utils.getAlarm5Hours(context, cdID),
                    Utils.getAlarm24Hours(context, cdID), Utils.getAlarm23h59m(context, cdID),
                    Utils.getAlarm3Days(context, cdID), Utils.getAlarm7Days(context, cdID),
                    Utils.getAlarm10Days(context, cdID), Utils.getAlarm2Weeks(context, cdID),
                    Utils.getAlarm20Days(context, cdID), Utils.getAlarm1Month(context, cdID),
                    Utils.getAlarm40Days(context, cdID), Utils.getAlarm2Months(context, cdID),
                    Utils.getAlarm3Months(context, cdID), Utils.getAlarm100Days(context, cdID),
                    Utils.getAlarm4Months(context, cdID), Utils.getAlarm5Months(context, cdID),
                    Utils.getAlarm6Months(context, cdID), Utils.getAlarm7Months(context, cdID),
                    Utils.getAlarm8Months(context, cdID), Utils.getAlarm9Months(context, cdID),
                    Utils.getAlarm300Days(context, cdID), Utils.getAlarm1Year(context, cdID)};
            for (long time : all) {
                // Only times strictly later than now are kept, so a reminder due this very
                // millisecond, or already past, is dropped.
                if (time > now) {
                    times.add(time);
                }
            }
            // Latest first means nearest to departure first. If all 22 lie ahead, slot 0 holds the
            // 1 hour reminder, and the 300 days and 1 year reminders are the two dropped.
            Collections.sort(times, Collections.reverseOrder());
        }
        for (int i = 0; i < MAX_REMINDERS; i++) {
            int id = firstId + i;
            if (i < times.size()) {
                Intent intent = new Intent(context, NotificationReceiver.class)
                        .putExtra("cdID", cdID).putExtra("id", id);
                // The request code is the slot id, so each slot keeps its own PendingIntent.
                // FLAG_UPDATE_CURRENT swaps in the new extras when a slot is booked again.
                PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Setting an alarm with an equal PendingIntent replaces that slot's earlier alarm.
                // RTC_WAKEUP with allow-while-idle lets it fire during Doze, at an inexact time.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, times.get(i), pi);
            } else {
                cancelAlarm(context, id);
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        cancelAlarm(context, id);
        // The posted notification uses the same id as its alarm slot, because NotificationReceiver
        // notifies with the id extra.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }

    private static void cancelAlarm(Context context, int id) {
        // Intent matching ignores extras, so this bare intent finds the slot booked with cdID and
        // id. FLAG_NO_CREATE yields null when no such PendingIntent exists, and then there is
        // nothing to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            // Cancelling the PendingIntent itself lets a later FLAG_NO_CREATE lookup of this id
            // return null.
            pi.cancel();
        }
    }
}
