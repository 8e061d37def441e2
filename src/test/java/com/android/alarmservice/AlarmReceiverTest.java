/*
 * Checks, under Robolectric, the daily notification alarm that AppUtils.updateNotificationService
 * schedules through AlarmManager. The first test sets up StartActivity and enables the service. It
 * then fires the one pending alarm and checks the posted notification, and checks that a new alarm
 * takes the fired one's place. The second test checks that a stored flag set to false, or a call
 * that passes false, leaves no alarm. Both tests go through onlyAlarm, so an extra alarm from a
 * repeated enable fails as surely as a missing one.
 */
package com.android.alarmservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.alarmjobintentservice.MyAlarmReceiver;
import com.hd.fashion.videosong.dpstatus.storyvideo.util.AppUtils;
import com.priraro.coders.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each alarm that is set and fires one only when fireAlarm is called, so
     * the tests control when the receiver runs.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void dailyAlarmFiresTheNotificationAndSchedulesTheNext() {
        // StartActivity is set up before anything fires, so the later notification-channel lookup
        // finds what its start created.
        Robolectric.buildActivity(StartActivity.class).setup();
        AppUtils.updateNotificationService(true, context);
        ScheduledAlarm alarm = onlyAlarm();
        // The pending operation must name MyAlarmReceiver, so firing the alarm delivers its
        // broadcast to that receiver.
        assertEquals(MyAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(alarm);
        // fireAlarm only queues the broadcast on the main looper; idling runs the receiver, so the
        // notification is posted before it is read.
        shadowOf(getMainLooper()).idle();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // on the channel StartActivity creates
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        // The extra's key and its value are both the text notify_open.
        assertEquals("notify_open", open.getStringExtra("notify_open"));
        // After the fire exactly one alarm must remain, so the receiver has set the next one and
        // its time also passes onlyAlarm's window checks.
        onlyAlarm();
    }

    @Test
    public void eitherFlagOffOrDisablingCancelsTheAlarm() {
        // Three rounds: send_push stored false, send_daily_notification stored false, and null,
        // where no flag changes but the service is disabled.
        for (String flag : new String[]{"send_push", "send_daily_notification", null}) {
            // Preferences are emptied each round so a flag stored false in the previous round
            // cannot block this round's enable; commit writes before returning.
            context.getSharedPreferences(context.getPackageName(), 0).edit().clear().commit();
            AppUtils.updateNotificationService(true, context);
            // With every stored key cleared, enabling must still schedule one alarm.
            onlyAlarm();
            if (flag != null) {
                AppUtils.saveBoolean(context, flag, false);
            }
            // A flag round passes true, so the stored false flag alone has to cancel the alarm;
            // the null round passes false with the flags untouched. The flag name is the assertion
            // message.
            AppUtils.updateNotificationService(flag != null, context);
            assertEquals(flag, 0, alarms.getScheduledAlarms().size());
        }
    }

    // One RTC_WAKEUP alarm, one or two days ahead, on a whole minute from 06:01 to 21:59.
    private ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is turned into local wall-clock time in the default zone, so that its
        // hour and minute can be checked.
        LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZoneId.systemDefault());
        // Days are counted between calendar dates from today, so an alarm set today for any time
        // tomorrow gives 1.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), at.toLocalDate());
        // A minute of at least 1 rules out times on the hour, so 06:00 fails and 06:01 passes. A
        // second of 0 requires a whole minute, and the alarm time text is the failure message.
        assertTrue(at.toString(), days >= 1 && days <= 2 && at.getHour() >= 6 && at.getHour() <= 21
                && at.getMinute() >= 1 && at.getSecond() == 0);
        return alarm;
    }
}
