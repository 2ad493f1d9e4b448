/*
 * Runs a started, sticky background service that reports the stored purchase state to a remote
 * endpoint. onCreate builds the preferences, the subscription store and a REST client, then
 * creates JobSync with an alarm PendingIntent that targets this service, and starts it. Each
 * ACTION_SYNC command runs JobSync on a new thread. JobSync holds a wake lock and goes through
 * syncronize, syncPurshaseState, runGet and handlePurchase, which logs the reply. Connectivity
 * commands start or stop the job when the network state changes.
 */
package com.bralaro.app.firsttouch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.bralaro.android.billing.util.SaveSubs;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class PurchaseStateService extends Service {
	public static final String ACTION_SYNC = "ACTION_SYNC";
	public static final String ACTION_CONNECTIVITY = "com.smartfleet.driver.ACTION_CONNECTIVITY";
	public static final String EXTRA_NO_CONNECTIVITY = "noConnectivity";
	public static final String TAG = PurchaseStateService.class.getSimpleName();
	/**
	 * AlarmManager.INTERVAL_DAY is one day in milliseconds, so this is 365 days.
	 */
	private static final long INTERVAL = AlarmManager.INTERVAL_DAY * 365;

	public static ServiceUpdateUIListener UI_UPDATE_LISTENER;
	private static final String USER_AGENT = "Android App %s";
	private boolean isNetworkConnected = true;
	private JobSync jobSync;
	private BralaroPreferences bralaroPreferences;
	private PowerManager.WakeLock wakeLock;
	private RestServiceClient restClient = null;
	private SaveSubs saveSubs;
	private boolean removeAdsBilling;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		bralaroPreferences = new BralaroPreferences(this);
		saveSubs = new SaveSubs(this);
		// The user agent becomes "Android App " followed by versionName, or ends at the space when
		// getAppVersion fails.
		String userAgent = String.format(USER_AGENT, getAppVersion(this));
		restClient = new RestServiceClient(userAgent);
		// jobSync is null until initJobs runs, so this order is required.
		initJobs();
		jobSync.start();

	}

	private void initJobs() {
		PendingIntent intentSync = getActionIntent(ACTION_SYNC);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		jobSync = new JobSync(alarmManager, intentSync, INTERVAL);
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new ActionIntent(action, PurchaseStateService.this,
				PurchaseStateService.class);
		// Request code 0 and flags 0. When the alarm fires, Android starts this service with the
		// intent, which arrives in onStartCommand.
		return PendingIntent.getService(this, 0, intent, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY, the system can restart the service and pass a null intent; that case
		// only logs.
		if (intent == null) {
			Log.w(TAG, "null intent supplied. service restarted.");
		} else if (ACTION_SYNC.equals(intent.getAction())) {
			Log.v(TAG, "service sync command is started");
			// The sync does network I/O, so it runs on its own thread rather than the main thread.
			new Thread(jobSync, "HolderName sync job").start();
		} else if (ACTION_CONNECTIVITY.equals(intent.getAction())) {
			boolean noConnectivity = intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY, false);
			updateNetworkConnectionState(noConnectivity);
		}
		
		super.onStartCommand(intent, startId, startId);
		
		return START_STICKY;
	}

	private void updateNetworkConnectionState(boolean noConnectivity ) {
		// Restarts only on a lost-to-restored transition. Example: the stored state is
		// disconnected and noConnectivity is false, so start() is called and the state becomes
		// connected. A repeated "connected" report changes nothing.
		if (isNetworkConnected == false && noConnectivity == false ){
			Log.v(TAG, "network connection is restored");
			jobSync.start();
		}else if ( noConnectivity==true ){
			Log.v(TAG, "network connection is lost");
			jobSync.stop();
		}
		
		isNetworkConnected = noConnectivity == false;
	}

	private void syncronize() {
		// Needs both a network and a non-empty party id, because the party id goes into the
		// request URL.
		if (Common.haveInternet(this) && bralaroPreferences.getPartyId() != null
				&& bralaroPreferences.getPartyId().length() > 0) {
			syncPurshaseState();
		}
	}

	private void syncPurshaseState() {
		try {
			boolean first30days = false;
			String createDon = bralaroPreferences.getCreadonFirstInstall();
			// Reads fixed positions: four year digits, then month at characters 5–6 and day at
			// 8–9. A shorter or non-numeric value throws, the outer catch absorbs it, and nothing
			// is sent.
			if (createDon != null && createDon.length() > 0) {
				String sYear = createDon.substring(0, 4);
				String sMonth = createDon.substring(5, 7);
				String sDays = createDon.substring(8, 10);
				int iyear = Integer.parseInt(sYear);
				int imonth = Integer.parseInt(sMonth);
				int iday = Integer.parseInt(sDays);
				Calendar c = Calendar.getInstance();
				// Calendar months start at zero, hence the minus one.
				c.set(iyear, imonth - 1, iday);
				Date dateCreateDon = c.getTime();
				Date currentDate = new Date();
				int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);
				Calendar c2 = Calendar.getInstance();
				c2.setTime(dateCreateDon);
				c2.add(Calendar.DAY_OF_MONTH, 1);
				// Thirty days or fewer since first install, counted by Common.diferenciaEnDias2,
				// marks the trial window.
				if (days <= 30) {
					first30days = true;
				}else {
					first30days = false;
				}
			}
			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0) {
				sDateDeltaServer = Common.getDateDevice();
			}
			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
			// The token comes from the stored UUID and the server-adjusted date string, falling
			// back to the device date when that string is empty.
			String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);
			String sProductID = bralaroPreferences.getProductId();
			if (sProductID.equalsIgnoreCase("")) {
				sProductID = "NULL";
			}
			int purchaseState = 0;
			// An install inside the trial window with no stored product is reported as the trial
			// product with state 0. Otherwise the stored state is sent, with an empty product id
			// sent as "NULL".
			if ( first30days ==true && sProductID!=null && bralaroPreferences.getProductId().length()==0){
				sProductID = "com.bralaro.trial30";
				purchaseState = 0;
			}else{
				purchaseState = bralaroPreferences.getPurshaseState();
			}
			String urlHost = "";
			// A stored preference chooses HTTPS or HTTP for the host.
			if (bralaroPreferences.getHTTPSOK()) {
				urlHost = "https://api.vendorhost.example";
			} else {
				urlHost = "http://api.vendorhost.example";
			}

			String url = urlHost 
					+ "/api/updatepurchasestate/?partyid="
					+ bralaroPreferences.getPartyId() + "&purchasestate="
					+ purchaseState + "&productid=" + sProductID + 
					"&language=" + bralaroPreferences.getUserLanguage();
			handlePurchase(runGet(url, encryptUUID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isInternetOn() {
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
		|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else {
			if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.DISCONNECTED
			&& connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			}
		}
		return connected;
	}

	private InputStream runGet(String url, String token) throws ApiException,
	FileNotFoundException {
		InputStream isRaw = null;
		try {
			isRaw = restClient.getSyncPurchase(url, token);
		} catch (RestException e) {
			// Wraps the client's RestException so that callers see only ApiException.
			throw new ApiException("Failed to run GetAllView", e);
		}

		return isRaw;
	}

	public void handlePurchase(InputStream is) throws IOException, JSONException {
		// The reply is logged and not otherwise used.
		String result = Common.convertStreamToString(is);
		Log.i("Purchase State Result: ", result);

	}

	/**
	 * Appends a newline after every line, so non-empty output ends with one. A read error returns
	 * the text read so far, and the stream is always closed.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),
		8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private String getAppVersion(Context context) {
		String appVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Synchronized so that parallel sync threads create only one lock and share it. A partial wake
	 * lock keeps the CPU on while the screen may turn off.
	 */
	private synchronized PowerManager.WakeLock getLock() {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}

		return wakeLock;
	}

	/*
	 * 
	 * Checks if the app has internet connectivity. This is not a
	 * guarantee: Internet connectivity might not actually be there, there could
	 * be just wifi connectivity, for example.
	 * 
	 * @return true if there's internet ; false if there isn't
	 */
	protected boolean haveInternet() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return false;
		}
		// Roaming counts the same as home, so any connected active network returns true.
		if (info.isRoaming()) {
			return true; // roaming counts as connected
		}

		return true;
	}
	

	private class JobSync extends Job {

		public JobSync(AlarmManager am, PendingIntent pi, long interval) {
			super(am, pi, interval);
		}

		@Override
		public void run() {
			try {
				// Every acquire is matched by the release in finally, including when the sync
				// throws, so the lock never stays held.
				getLock().acquire();
				boolean wifiConnected = Common.wifiConnected(PurchaseStateService.this);
				boolean synWifi = bralaroPreferences.getSyncDataNoInternet();
				// When this preference is set, sync happens only on wifi. Otherwise any connection
				// Common accepts will do.
				if (synWifi) {
					if (wifiConnected) {
						syncronize();
					}
				} else {
					syncronize();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				getLock().release();
			}
		}
	}
	
	/**
	 * Stored in a static field, so it is shared by every instance of the service.
	 */
	public static void setUpdateListener(ServiceUpdateUIListener l) {
		UI_UPDATE_LISTENER = l;
	}
	
	boolean loadData() {
		// Caches the subscription flag read from SaveSubs and returns it.
		removeAdsBilling = saveSubs.getSubscriptionActive();

		return removeAdsBilling;
	}

}
