/*
 * Acts as a one-shot trigger: every start calls the static listener synchronously and then stops
 * itself, keeping nothing between starts.
 */
package com.bralaro.app.firsttouch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each start asks the registered listener (kept in a static field) to re-check the registration
 * date, then the service stops. With no listener set, it only stops.
 */
public class RegisterCheckService extends Service
{
	public static RegisterCheckUIListener UI_LISTENER;

	public static void setListenerCheckRegister(RegisterCheckUIListener listener) {
		UI_LISTENER = listener;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread.
		if (UI_LISTENER != null)
			UI_LISTENER.updateRegisterDate();
		// Stopping by startId leaves the service running if another start is already queued;
		// START_NOT_STICKY means it is not restarted after being killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
