/*
 * Reuses the parent's one-second handler loop but overrides tick, so only the separate time-out
 * listener is notified and the stopwatch listener never is.
 */
package com.bralaro.app.firsttouch;

/**
 * Time-out tick: while the service runs, the listener's updateTimeOut() is called once a second on
 * the main thread; each call stands for one elapsed second.
 */
public class CountServiceTimeOut extends CountService
{
	public static ServiceUpdateTimeOut UI_UPDATE_LISTENER_TIMEOUT;

	public static void setUpdateListenerTimeOut(ServiceUpdateTimeOut listener) {
		UI_UPDATE_LISTENER_TIMEOUT = listener;
	}

	@Override
	protected void tick() {
		if (UI_UPDATE_LISTENER_TIMEOUT != null)
			UI_UPDATE_LISTENER_TIMEOUT.updateTimeOut();
	}
}
