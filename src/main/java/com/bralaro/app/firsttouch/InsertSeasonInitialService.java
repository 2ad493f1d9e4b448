/*
 * Runs a background service that, once created, starts a repeating alarm job and, on each sync
 * command, fetches the active season from a REST endpoint and stores it in the local database.
 * onCreate builds the REST client with a user agent carrying the app version. initJobs then ties
 * JobSync to an AlarmManager and a PendingIntent that sends ACTION_SYNC back to this same service.
 * onStartCommand runs each sync on a new thread, and JobSync holds a partial wake lock while it
 * checks connectivity, records an HTTPS probe in preferences and calls syncSeason. Connectivity
 * commands stop or restart the job, depending on the tracked isNetworkConnected state.
 */
package com.bralaro.app.firsttouch;

import android.app.AlarmManager;
import android.app.NotificationManager;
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

import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertSeasonInitialService extends Service {
	public static final String TAG = InsertSeasonInitialService.class.getSimpleName();
	public static final String ACTION_SYNC = "ACTION_SYNC";
	public static final String ACTION_CONNECTIVITY = "com.smartfleet.driver.ACTION_CONNECTIVITY";
	public static final String EXTRA_NO_CONNECTIVITY = "noConnectivity";
	private static final String USER_AGENT = "Android App %s";
	private static final long INTERVAL = 62208000000L;
	/**
	 * Set through setUpdateListener; being static, it is shared by every instance of the service.
	 */
	public static ServiceUpdateUIListener UI_UPDATE_LISTENER;
	private NotificationManager mNM;
	private int NOTIFICATION = 10002;
	private JobSync jobSync;
	/**
	 * Starts true, so the first "no connectivity" command stops the job and only a later restore
	 * restarts it.
	 */
	private boolean isNetworkConnected = true;
	private PowerManager.WakeLock wakeLock;
	private RestServiceClient restClient = null;
	private BralaroPreferences bralaroPreferences;
	private DateFormat dateFormat;

	@Override
	public void onCreate() {
		super.onCreate();
		// Preferences and the REST client must exist before jobSync starts, because run() uses
		// both.
		bralaroPreferences = new BralaroPreferences(this);
		// getAppVersion returns an empty string when the package lookup fails, which gives the
		// agent "Android App ".
		String userAgent = String.format(USER_AGENT, getAppVersion(this));
		restClient = new RestServiceClient(userAgent);
		initJobs();
		jobSync.start();
	}

	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	private void initJobs() {
		// When the alarm fires it delivers ACTION_SYNC to this service, and onStartCommand turns
		// that into a new sync thread.
		PendingIntent intentSync = getActionIntent(ACTION_SYNC);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		jobSync = new JobSync(alarmManager, intentSync, INTERVAL);
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new ActionIntent(action, this,
				InsertSeasonInitialService.class);
		// Request code 0 and no flags: a later call with an equal intent gets back the existing
		// PendingIntent.
		return PendingIntent.getService(this, 0, intent, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches on the intent action; unknown actions are ignored, and every path returns
	 * START_STICKY.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system recreates the sticky service; onCreate has already
		// restarted the job by then.
		if (intent == null) {
			Log.w(TAG, "null intent supplied. service restarted.");			
		} else if (ACTION_SYNC.equals(intent.getAction())) {
			Log.v(TAG, "service sync command is started");
			// Each sync gets its own thread so network work stays off the main thread; the shared
			// wake lock is reference counted by default, so each thread's acquire is matched by
			// its own release.
			new Thread(jobSync, "HolderName sync job").start();
		} else if (ACTION_CONNECTIVITY.equals(intent.getAction())) {
			// A missing extra defaults to false, which is treated as connected.
			boolean noConnectivity = intent.getBooleanExtra(
					EXTRA_NO_CONNECTIVITY, false);
			updateNetworkConnectionState(noConnectivity);
		}
		super.onStartCommand(intent, startId, startId);
		return START_STICKY;
	}

	/**
	 * Example: connected, then a "lost" command stops the job and sets the flag false; a later
	 * "restored" command sees the false flag and restarts it. A "connected" command while already
	 * connected changes nothing.
	 */
	private void updateNetworkConnectionState(boolean noConnectivity) {
		if (!isNetworkConnected && !noConnectivity) {
			Log.v(TAG, "network connection is restored");
			jobSync.start();
		} else if (noConnectivity) {
			Log.v(TAG, "network connection is lost");
			jobSync.stop();
		}
		isNetworkConnected = !noConnectivity;
	}

	/**
	 * Job subclass whose run() performs one sync pass; start and stop come from Job.
	 */
	private class JobSync extends Job {	
		
		public JobSync(AlarmManager am, PendingIntent pi, long interval) {
			super(am, pi, interval);
		}

		@Override
		public void run() {
			try {
				// Acquired before any network work so the CPU stays awake; the finally block
				// releases it even when a step throws.
				getLock().acquire();
				if (Common.haveInternet(InsertSeasonInitialService.this)) {					
					// The probe result only goes to preferences; syncSeason runs whether or not
					// the probe succeeded.
					validateHTTPS();
					syncSeason();
				}
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				getLock().release();
			}
		}
	}
	/**
	 * Opens a connection to the API root and closes its input stream without reading it. Any
	 * exception, such as a TLS or network failure, stores HTTPS as not OK; otherwise it stores OK.
	 */
	private void validateHTTPS()
	{
		boolean validResponse = true;
		String value = "https://api.teamboard.example/";
		try{
			URL url = new URL(value);
			URLConnection connection = url.openConnection();
			connection.getInputStream().close();
			Log.i("", "");
		}catch(Exception e){
			bralaroPreferences.setHTTPSOK(false);
			validResponse = false;
			e.printStackTrace();
		}
		if(validResponse)
			bralaroPreferences.setHTTPSOK(true);
		else
			bralaroPreferences.setHTTPSOK(false);		
	}	
	
	/**
	 * Derives a UUID from the stored one, puts it in the request path, and authenticates the
	 * request with a token built from that UUID and the device date. It then parses the reply into
	 * one SeasonBean and inserts it. Any exception from fetching, parsing or inserting is printed
	 * and swallowed, so a failed sync just waits for the next alarm.
	 */
	private void syncSeason() {
		try {
			String cRandomUUid = Common.GetUUID(bralaroPreferences.getUuid());
			String cfechaDevice = Common.getDateDevice();
			String url = "https://api.teamboard.example";
			url += "/api/sync/activeseason/" + cRandomUUid;			
			String encriptyUuid = Common.CreateToken(cRandomUUid,cfechaDevice);
			InputStream resultFirstSeasonInputStream = runGetView(url, encriptyUuid);
			SeasonBean seasonbeand = handleSeason(resultFirstSeasonInputStream);		
			BralaroDatabase database = BralaroDatabase.instance(this);
			database.insertSeasons(seasonbeand);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the mobile or wifi network reports CONNECTED; every other combination
	 * of states ends in false.
	 */
	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// network types 0 and 1 are mobile and wifi
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.DISCONNECTED
				&& connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			return false;
		}
		return false;
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and
	 * non-empty output ends with a newline. A read error stops reading and returns what was
	 * collected; the stream is closed either way.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line+"\n");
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
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Created lazily once and then reused; synchronized so concurrent sync threads can't create
	 * two locks.
	 */
	private synchronized PowerManager.WakeLock getLock() {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					TAG);
		}
		return wakeLock;
	}

	/**
	 * True for any connected active network, roaming included; false when there is no active
	 * network or it is not connected.
	 */
	protected boolean haveInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		if (networkInfo.isRoaming()) {
			// roaming is treated like any other connection
			return true;
		}
		return true;
	}	

	public static void setUpdateListener(ServiceUpdateUIListener listener) {
		UI_UPDATE_LISTENER = listener;
	}
	
	/**
	 * Wraps the client's RestException in ApiException, so callers see only API-level failures.
	 */
	protected InputStream runGetView(String url, String encriptyUuid) throws ApiException, FileNotFoundException {
		try {
			InputStream isRaw = restClient.getCommonFirstSeason(url, encriptyUuid);
			return isRaw;
		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}	
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; on any parse failure, including null
	 * input, it returns the current time rather than null.
	 */
	public static Date convertSringtoDate(String data)
	{
		Date newDate = new Date();
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			newDate = curFormater.parse(data);
		} catch (Exception e) {
			
			e.printStackTrace();
		}	
		return newDate;
	}
	/**
	 * Parses a JSON array of seasons but returns only the bean built from the last element, or
	 * null for an empty array. The locals live outside the loop, so a field missing from a later
	 * element keeps the earlier element's value. endon and createdon are stored as epoch
	 * milliseconds in string form, while starton is kept as received.
	 */
	@SuppressWarnings("unused")
	public SeasonBean handleSeason(InputStream is) throws IOException, JSONException {	
				
		int seasonid = 0;
		String name = null;
		String description = null;
		String starton = null;
		String endon = null;
		String createdon = null;
		String serverDateTime = null;
		int createdby = 0;
		boolean isactive = false;		
		SeasonBean seasonBean=null; 
		String result = Common.convertStreamToString(is);
		Log.i("Season Service Result =", result);
		JSONArray ja = new JSONArray(result);
		
		for (int i = 0; i < ja.length(); i++) {
		
			seasonBean = new SeasonBean();			
			JSONObject root = ja.getJSONObject(i);
			if(!root.isNull("seasonid"))
			seasonid = root.getInt("seasonid");
			if(!root.isNull("name")  && root.getString("name")!=null)
				name = root.getString("name");
			if(!root.isNull("description") && root.getString("description")!=null)
				description = root.getString("description");
		    if(!root.isNull("starton") && root.getString("starton")!=null)
		    	starton = root.getString("starton");
			if(!root.isNull("endon") && root.getString("endon")!=null)
			{
				endon = root.getString("endon");
				// The text is parsed in the device's time zone. A value that doesn't match the
				// pattern makes getDateString return null, so getTime() throws and the whole parse
				// fails.
				endon = ""+getDateString(endon).getTime();
			}
		    if(!root.isNull("createdon") && root.getString("createdon")!=null)
		    	{
			    createdon = root.getString("createdon");
			    createdon = ""+getDateString(createdon).getTime();
		    	}
		    
		    if(!root.isNull("serverDateTime") && root.getString("serverDateTime")!=null)
		    	{
		    	serverDateTime = root.getString("serverDateTime");
		    	// Parsing also writes the server time, and the hour offset that
		    	// Common.getDeltaHour derives from it, into preferences.
		    	bralaroPreferences.setServerDateTime(serverDateTime);
		    	bralaroPreferences.setServerDelta(Common.getDeltaHour(serverDateTime));		    	
		    	}
		    
		    if(!root.isNull("createdby"))
		    createdby = root.getInt("createdby");
			if(!root.isNull("isactive"))
		    isactive = root.getBoolean("isactive");
			// isactive is stored as the string "1" or "0".
			if (isactive)
			seasonBean.setIsactive("1");
			else
			seasonBean.setIsactive("0");
			
					
		
			seasonBean.setSeasonid(seasonid);
			seasonBean.setName(name);
			seasonBean.setDescription(description);
			seasonBean.setStarton(starton);
			seasonBean.setEndon(endon);
			seasonBean.setCreatedon(createdon);
			seasonBean.setCreatedby(createdby);
			seasonBean.setServerDateTime(serverDateTime);
		

	}
		return seasonBean; 
	}
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" with no zone and returns null on failure; parse(String)
	 * ignores trailing text such as fractional seconds.
	 */
	private Date getDateString(String dateString)
	{
		 Date newDate = null;

	           SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			newDate = formatter.parse(dateString);
		} catch (Exception e) {
		
			e.printStackTrace();
		}	
	            return newDate;
	}
	/**
	 * Reduces the same form to "yyyy-MM-dd"; returns an empty string when parsing fails.
	 */
	private String getDate(String dateString) {
		
	      String strCurrentDate = "";
	      Date newDate = null;
	           SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			newDate = formatter.parse(dateString);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	           SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
	           if (newDate!=null){
	           strCurrentDate = postFormater.format(newDate);}

	           return strCurrentDate;
	}
}
