/*
 * Posts the daily notification and keeps it recurring. onReceive builds a notification whose tap
 * opens StartActivity with the "notify_open" extra, shows it, and then calls setAlarm. setAlarm
 * sets a one-shot RTC_WAKEUP alarm aimed back at this receiver's class and records the chosen time
 * as "REPEAT_TIME". Since each firing sets the next one, the chain ends only when cancelAlarm
 * removes the pending alarm.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.hd.fashion.videosong.dpstatus.storyvideo.R;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.priraro.coders.StartActivity;

/**
 * The daily notification. setAlarm schedules it at AppUtils.getNextNotificationTime; when it
 * fires, it shows the notification and schedules the next one.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Because the id is fixed, a new notification replaces one that is still shown instead of
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, StartActivity.class);
        open.putExtra("notify_open", "notify_open");
        // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
        // reuses an existing StartActivity by closing the screens above it.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT lets the same request code 0 carry the extras of the latest Intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id comes from resources, and on Android O and later a notification posts
        // only to an existing channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());

        setAlarm(context);
    }

    public void setAlarm(Context context) {
        long time = AppUtils.getNextNotificationTime(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set is inexact, so the alarm may fire somewhat after time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
        AppUtils.saveString(context, "REPEAT_TIME", AppUtils.formatDate(time, "dd-MM-yyyy HH:mm"));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    // Addressed to this receiver's own class, so each receiver cancels only what it set.
    private PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, getClass()), PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
