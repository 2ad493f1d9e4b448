/*
 * Drives a once-per-second callback from a main-looper Handler for as long as the service is
 * alive. A runnable reposts itself after each tick, and onDestroy removes it so no tick fires
 * after the service stops.
 */
package com.bralaro.app.firsttouch;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Stopwatch tick: while the service runs, the listener's update() is called once a second on the
 * main thread; each call stands for one elapsed second.
 */
public class CountService extends Service
{
	public static ServiceUpdateUIListener UI_UPDATE_LISTENER;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			tick();
			// Reposting after the tick keeps the chain going; each delay starts after the callback
			// finishes, so ticks drift slightly.
			handler.postDelayed(this, 1000);
		}
	};

	public static void setUpdateListener(ServiceUpdateUIListener listener) {
		UI_UPDATE_LISTENER = listener;
	}

	/** One elapsed second. */
	protected void tick() {
		if (UI_UPDATE_LISTENER != null)
			UI_UPDATE_LISTENER.update();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(tick, 1000);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
