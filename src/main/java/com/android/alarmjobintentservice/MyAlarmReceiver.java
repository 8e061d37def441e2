package com.android.alarmjobintentservice;

import com.android.alarmservice.AlarmReceiver;

/**
 * The daily notification from Android O up; it shares AlarmReceiver's implementation.
 */
public class MyAlarmReceiver extends AlarmReceiver {
}
