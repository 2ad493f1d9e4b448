/*
 * Holds an alarm schedule for a repeating task: start registers a repeating wake-up alarm whose
 * first trigger is the current time, and stop cancels it through the same PendingIntent.
 */
package com.bralaro.app.firsttouch;

import android.app.AlarmManager;
import android.app.PendingIntent;

/**
 * A service's repeated task. start() schedules the PendingIntent (the service's ACTION_SYNC
 * intent) to fire now and then every interval; the service runs this job on a thread each time.
 */
public abstract class Job implements Runnable
{
	private final AlarmManager alarmManager;
	private final PendingIntent pendingIntent;
	private final long interval;

	public Job(AlarmManager alarmManager, PendingIntent pendingIntent, long interval) {
		this.alarmManager = alarmManager;
		this.pendingIntent = pendingIntent;
		this.interval = interval;
	}

	public void start() {
		// RTC_WAKEUP uses wall-clock time and wakes the device; interval is in milliseconds.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
				pendingIntent);
	}

	public void stop() {
		alarmManager.cancel(pendingIntent);
	}
}
