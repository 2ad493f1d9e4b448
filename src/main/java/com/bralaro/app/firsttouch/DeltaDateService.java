/*
 * Each start spawns one worker thread. If a network is present, that thread calls the
 * active-season endpoint, parses its JSON array and stores every non-null serverDateTime together
 * with its derived hour delta in preferences. The finally block stops the service by its own start
 * id whatever the outcome, so errors are only printed.
 */
package com.bralaro.app.firsttouch;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.bralaro.rest.soccer.RestServiceClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshes the stored server time and server delta from the active-season call (the same call
 * InsertSeasonInitialService makes), without touching the season table. Runs once on a worker
 * thread, then stops.
 */
public class DeltaDateService extends Service
{
	public static final String TAG = DeltaDateService.class.getSimpleName();
	private static final String USER_AGENT = "Android App %s";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (Common.haveInternet(DeltaDateService.this))
						syncDelta();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// stopSelf(startId) ends the service only if no newer start has arrived, so
					// overlapping starts each finish their own thread.
					stopSelf(startId);
				}
			}
		}, "delta date job").start();
		return START_NOT_STICKY;
	}

	private void syncDelta() throws Exception {
		BralaroPreferences bralaroPreferences = new BralaroPreferences(this);
		// Before sign-up the id is the process-wide random one from Common, so the path and the
		// token still carry an id.
		String cRandomUUid = Common.GetUUID(bralaroPreferences.getUuid());
		String url = "https://api.teamboard.example";
		url += "/api/sync/activeseason/" + cRandomUUid;
		String encriptyUuid = Common.CreateToken(cRandomUUid, Common.getDateDevice());
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RestServiceClient restClient = new RestServiceClient(String.format(USER_AGENT, version));
		JSONArray ja = new JSONArray(Common.convertStreamToString(
				restClient.getCommonFirstSeason(url, encriptyUuid)));
		for (int i = 0; i < ja.length(); i++) {
			JSONObject root = ja.getJSONObject(i);
			// When several array entries carry a timestamp, each one overwrites the last, so the
			// final entry wins.
			if (!root.isNull("serverDateTime")) {
				String serverDateTime = root.getString("serverDateTime");
				bralaroPreferences.setServerDateTime(serverDateTime);
				bralaroPreferences.setServerDelta(Common.getDeltaHour(serverDateTime));
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
