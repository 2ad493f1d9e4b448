/*
 * Keeps the local active season in line with the server and runs as a started-only Android
 * service. onCreate reads preferences, builds a REST client tagged with the app version, and
 * starts JobSync, an alarm-backed Job. An ACTION_SYNC intent then runs the job on its own thread,
 * and connectivity intents stop or restart it. Each run checks HTTPS reachability, fetches the
 * season through runGetView and parses it with handleSeason. When the server's season id is new,
 * the run pushes unsent drill values one request each, clears drill tables and may call the static
 * season listener. The listeners are static fields that the UI sets through the setters, and
 * preferences supply the party id, uuid and server time delta.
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

import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SportBean;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that is never bound and periodically syncs the active season with the server.
 * When the season changes, it uploads pending drill values and clears the local drill data; the
 * drill values stay while any of them is left unsent.
 */
public class SeasonService extends Service{

	/**
	 * Static, so it can be set through setUpdateListener without a service instance; this class
	 * only stores it.
	 */
	public static ServiceUpdateUIListener UI_UPDATE_LISTENER;
	/**
	 * Set through setListenerSeason and invoked from syncSeason only after a season change found
	 * more than 30 days past first install.
	 */
	public static SeasonUIListener UI_UPDATE_LISTENER2;
	private int NOTIFICATION = 10002;
	public static final String TAG = SeasonService.class.getSimpleName();

	/**
	 * Built in initJobs during onCreate, which Android runs before any onStartCommand, so the
	 * command handlers can use it without a null check.
	 */
	private JobSync jobSync = null;
	

	private NotificationManager mNM;
	private DateFormat dateFormat;

	/**
	 * Repeat interval in milliseconds: 1000 * 60 * 60 * 24 * 365 = 31,536,000,000. The 1000L
	 * literal keeps the product in long, because it exceeds the int maximum of about 2.1 billion.
	 */
	private static final long INTERVAL = 1000L * 60 * 60 * 24 * 365; // one year
	public static final String ACTION_SYNC = "ACTION_SYNC";
	public static final String ACTION_CONNECTIVITY = "com.smartfleet.driver.ACTION_CONNECTIVITY";
	/**
	 * Read with a default of false, so a connectivity intent lacking this extra is treated as
	 * connected.
	 */
	public static final String EXTRA_NO_CONNECTIVITY = "noConnectivity";

	private PowerManager.WakeLock wakeLock;
	/**
	 * Starts true, so a first "connected" intent does not restart a job that onCreate already
	 * started.
	 */
	private boolean isNetworkConnected = true;
	private BralaroPreferences bralaroPreferences;
	private RestServiceClient restClient = null;
	
	/**
	 * Filled in onCreate with the package version name; for example, version "1.2" yields "Android
	 * App 1.2".
	 */
	private static final String USER_AGENT = "Android App %s";
	/**
	 * Holds a partial wake lock for the whole run, so the CPU stays awake during network and
	 * database work even with the screen off.
	 */
	private class JobSync extends Job
	{
		public JobSync(AlarmManager am, PendingIntent pi, long interval)
		{
			super(am, pi, interval);
		}

		@Override
		public void run()
		{
			try
			{
				getLock().acquire();
				// With no internet the run does nothing, not even the HTTPS flag update.
				if(Common.haveInternet(SeasonService.this)){
					validateHTTPS();	
					bralaroPreferences.setSyncDataNoInternet(false);
					// A sync needs a non-empty party id, because the season URL and the upload
					// bodies are built from it.
					if(bralaroPreferences.getPartyId()!=null && bralaroPreferences.getPartyId().length()>0)
					{
						syncSeason();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// In finally, so the lock acquired above is released even when a step throws.
				getLock().release();
			}
		}
	}


	@Override
	public void onCreate(){
		super.onCreate();
		// Must be set before jobSync starts, because the job's run reads it.
		bralaroPreferences =  new BralaroPreferences(SeasonService.this);
		// RestServiceClient
		String userAgent = String.format(USER_AGENT, getAppVersion(this));
		restClient = new RestServiceClient(userAgent);
		initJobs();
		// The job's first start; updateNetworkConnectionState later stops and restarts it as
		// connectivity changes.
		jobSync.start();

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service is driven only through intents handled in
		// onStartCommand.
		return null;
	}


	//Initialize all the job for SeasonService
	private void initJobs() {
		// ActionIntent carries ACTION_SYNC, the action onStartCommand dispatches on when the alarm
		// fires.
		PendingIntent intentSync = getActionIntent(ACTION_SYNC);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		jobSync = new JobSync(alarmManager, intentSync, INTERVAL);     	
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new ActionIntent(action, this, SeasonService.class);
		// Request code 0 and flags 0, so a later call with an equal intent yields the same
		// PendingIntent instead of a second one.
		return PendingIntent.getService(this, 0, intent, 0);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent, which is only logged here.
		if (intent == null)
		{
			Log.w(TAG, "null intent supplied. service restarted.");
		}else if (ACTION_SYNC.equals(intent.getAction())){
			Log.v(TAG, "service sync command is started");
			// Runs on a new thread, because onStartCommand runs on the main thread and the job
			// does blocking network and database I/O.
			new Thread(jobSync, "HolderName sync job").start();
		}
		
		else if (ACTION_CONNECTIVITY.equals(intent.getAction())){
			boolean noConnectivity = intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY, false);			
			updateNetworkConnectionState(noConnectivity);
		} 

		super.onStartCommand(intent, startId, startId);
		return START_STICKY;
	}		

	//Handle current connection state
	private void updateNetworkConnectionState(boolean noConnectivity) {
		// Cases: disconnected then connected starts the job; any no-connectivity report stops it;
		// connected then connected again does nothing.
		if(!isNetworkConnected && !noConnectivity){
			//network connection is restored
			Log.v(TAG, "network connection is restored"); 
					jobSync.start();
		}
		else if(noConnectivity){
			//network connection is lost
			Log.v(TAG, "network connection is lost");
			jobSync.stop();
		}
		// Updated only after the checks above, since they compare against the previous state.
		isNetworkConnected = !noConnectivity;

	}
	
	
	/**
	 * Tests whether an HTTPS request to the API base succeeds and stores the result in preferences
	 * as the HTTPS-OK flag.
	 */
	private void validateHTTPS(){
		boolean validResponse = true;
		
		String value = "https://api.drillsync.example/";
	     try {

	        URL url = new URL(value);

	        URLConnection urlConnection = url.openConnection();
	        // getInputStream performs the request; TLS, DNS and socket failures, and HTTP error
	        // statuses, all throw into the catch below. The body itself is discarded.
	        urlConnection.getInputStream().close();
	        Log.i("" ,"" );

	     } catch (Exception e) {
	    	 bralaroPreferences.setHTTPSOK(false);
	    	 validResponse = false;
	    	 e.printStackTrace();
	     }

	     if (validResponse){
	    	 bralaroPreferences.setHTTPSOK(true);
	     }else{
	    	 bralaroPreferences.setHTTPSOK(false);
	     }
	     
	
	}

	/**
	 * Exceptions anywhere in this method are printed and swallowed, and steps already done, such
	 * as updateSeason, stay in place.
	 */
	private void syncSeason(){
		try
		{
			
			String partyId = bralaroPreferences.getPartyId();
			// Stays 0 when the sports list is null; otherwise the first stored sport's id is used.
			int sportID = 0;
			List<SportBean> sportBean = BralaroDatabase.instance(this).getSports();
			if (sportBean!=null){
				sportID = sportBean.get(0).getSportid();
			}
			
			Date fromdate = new Date();
			
			//Get value of SeasonViewAll
			SeasonBean seasonBean2 = BralaroDatabase.instance(this).getSeasonFilterAll();
			// 0 when there is no local season, so the request asks as if none were known.
			int iSeasonID = 0;
			if (seasonBean2 !=null){
				iSeasonID = seasonBean2.getSeasonid();
			}
			
			String urlBase = "https://api.drillsync.example";
			// For party "42", sport 1 and no local season, the path is /api/sync/season/42/1/0.
			String url = urlBase + "/api/sync/season/" + partyId 
					+ "/" + sportID + "/" + iSeasonID;
			
			// get data from server ---------------------------------------------
		
			InputStream stream = runGetView(url);
			
			// handleSeason returns null for an empty array, so the getName call below throws and
			// the catch ends this sync.
			SeasonBean resultSeasonBean = handleSeason(stream);
			
			boolean bSeasonChange = false;
			//check if the season from the server differs from the local one
			if (resultSeasonBean.getName() != null){
				// Only a named season whose id differs from the local one counts as a change. With
				// no local season yet, the server's season is stored as it is.
				if (seasonBean2 == null){
					BralaroDatabase.instance(this).insertSeasons(resultSeasonBean);
				}else if (resultSeasonBean.getSeasonid() != seasonBean2.getSeasonid()){
					bSeasonChange = true;
				}
			}
			
			
			
			//Update now seasion active
			if (bSeasonChange){
				//Update to local databae
				BralaroDatabase.instance(this).updateSeason(resultSeasonBean);
				
				//Send data previous
				//Assesment
				sendServerAssesment();
				//Training
				sendServerTraining();
				
				//Assesment: the values are cleared only when none is left unsent
				if (BralaroDatabase.instance(this).getDrillValueSynceNull(Common.drillType_Assesment).isEmpty()
						&& BralaroDatabase.instance(this).getDrillValueSynceNull(Common.drillType_Training).isEmpty()){
					// Checked after both sends, so the unsent lists reflect the rows those uploads
					// have just recorded.
					BralaroDatabase.instance(this).deleteDrillValue();
				}
				
				//Delete database Drill Table
				BralaroDatabase.instance(this).deleteDrillPropertyTable("2");
				// Both property tables are cleared on every season change, whether or not
				// deleteDrillValue ran.
				BralaroDatabase.instance(this).deleteDrillPropertyTable("3");
				
				//Delete Drill Table
				BralaroDatabase.instance(this).deleteDrill("2");
				BralaroDatabase.instance(this).deleteDrill("3");
				
				// Expects a "yyyy-MM-dd"-style prefix, with the year at characters 0–3, the month
				// at 5–6 and the day at 8–9. A shorter string throws here and lands in the outer
				// catch.
				String createDon  = bralaroPreferences.getCreadonFirstInstall(); 
				if (createDon != null && createDon.length() >0 ){
					String sYear = createDon.substring(0, 4);
					String sMonth = createDon.substring(5, 7);
					String sDays = createDon.substring(8, 10);
					
					int iyear = Integer.parseInt(sYear);
					int imonth = Integer.parseInt(sMonth);
					int iday = Integer.parseInt(sDays);
					
					Calendar c = Calendar.getInstance();
					// Calendar months are zero-based
					c.set(iyear, imonth - 1, iday);
				
					Date dateCreateDon = c.getTime();					
					Date currentDate = new Date();
					
					int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);
					
					Calendar c2 = Calendar.getInstance();
					c2.setTime(dateCreateDon);
					c2.add(Calendar.DATE, 1);
					
					
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					@SuppressWarnings("unused")
					String date = df.format(c2.getTime());
					
					
					// Reached from ACTION_SYNC, this runs on the sync thread, so the listener is
					// called off the main thread.
					if (days > 30){
						bralaroPreferences.setCall_dialog(false);									
						UI_UPDATE_LISTENER2.updateSeason();
					}
				}
		
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True when either the mobile or the Wi-Fi network reports CONNECTED; every other state
	 * combination returns false.
	 */
	public final boolean isInternetOn() {

	    ConnectivityManager connec =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED ||
	            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED ) {
	    	return true;

	    }else if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED ||
	            connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED ) {

	    	return false;
	    }
	   
	    return false;
	}
	
	

	
    /**
     * Cuts an ISO "yyyy-MM-dd'T'HH:mm:ss" timestamp down to its "yyyy-MM-dd" part, or returns ""
     * when parsing fails.
     */
    private String getDate(String dateString) {

    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date value = null;
		try {
			value = formatter.parse(dateString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	
    	
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    	String dt = "";
    	if (value !=null){
    		dt = dateFormatter.format(value);
    	}
        return dt;
    }
    
    /**
     * Returns null when the string does not match the pattern; the parse uses the device's default
     * time zone.
     */
    private Date getDateString(String dateString) {

    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    	Date value = null;
		try {
			value = formatter.parse(dateString);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	return value;
    }

	
	/*
[
  {
    "seasonid": 1,
    "name": "2015",
    "description": "This is 2015",
    "starton": "2015-01-01T00:00:00",
    "endon": "2015-12-31T00:00:00",
    "createdon": "2014-09-16T00:00:00",
    "createdby": 1,
    "isactive": true
  }
]
	 
	 */
	
	
	public SeasonBean handleSeason(InputStream is) throws IOException, JSONException {
		// Reassigned for each array element, so only the last season is returned, and an empty
		// array returns null.
		SeasonBean seasonBean = null;
		
		// Uses Common.convertStreamToString, not the static method of the same name in this class.
		String result = Common.convertStreamToString(is);

		Log.i("Season Service Result =",result);
	
		// The body must be a JSON array, as in the sample above; an object or other text throws
		// JSONException to syncSeason.
		JSONArray seasonArray = new JSONArray(result);
		for (int i=0; i< seasonArray.length();i++){
			seasonBean = new SeasonBean();
			// These locals start anew for each array element, so a field missing from it stays
			// 0, null or false.
			String name=null; 
			int seasonid = 0;
			int createdby = 0; 
			String description = null; 
			String starton = null;;
			String endon = null;
			String createdon = null;
			boolean isactive = false;
		
			JSONObject root = seasonArray.getJSONObject(i); 
		
	
			// isNull is true both for a missing key and for JSON null, so either case keeps the
			// default of 0.
			if (!root.isNull("seasonid")){
				seasonid  =root.getInt("seasonid");
			}
			
			if (!root.isNull("name")){
				if (root.getString("name") !=null){
					name  =root.getString("name");
				}
			}
			
			if (!root.isNull("description")){
				if (root.getString("description") !=null){
					description  =root.getString("description");
				}
			}
			
			if (!root.isNull("starton")){
				if (root.getString("starton") !=null){
					starton  =root.getString("starton");
				}
			}
			
			if (!root.isNull("endon")){
				if (root.getString("endon") !=null){
					endon  =root.getString("endon");
					// Stored as epoch milliseconds in decimal text, parsed in the device time
					// zone; starton, by contrast, keeps the raw server text.
					endon = getDateString(endon).getTime() + ""; 
				}
			}
			
			if (!root.isNull("createdon")){
				if (root.getString("createdon") !=null){
					createdon  =root.getString("createdon");
					// Converted the same way as endon, into milliseconds as a string.
					createdon = getDateString(createdon).getTime() + ""; 
				}
			}
			
			
			if (!root.isNull("createdby")){
				createdby  =root.getInt("createdby");
			}
			
			if (!root.isNull("isactive")){
				isactive  =root.getBoolean("isactive");
			}
			// The bean stores the flag as the text "1" or "0", not as a boolean.
			if (isactive){
				seasonBean.setIsactive("1");
			}else{
				seasonBean.setIsactive("0");
			}
			
			seasonBean.setSeasonid(seasonid); 
			seasonBean.setName(name);
			seasonBean.setDescription(description);
			seasonBean.setStarton(starton);
			seasonBean.setEndon(endon); 
			seasonBean.setCreatedon(createdon);
			seasonBean.setCreatedby(createdby);
				
			
		}

		return seasonBean;
	}
	
	/**
	 * Reads all lines, appending "\n" after each one including the last, so "\r\n" endings become
	 * "\n". It closes the stream in finally and returns whatever was read before an I/O error.
	 */
	public static String convertStreamToString(InputStream is){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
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
	
	//Get version control
	private String getAppVersion(Context context) {
		// Stays "" when the package is not found, which gives a user agent of "Android App ".
		String appVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}
	
	/**
	 * Synchronized, so concurrent sync threads create and share a single lock. Wake locks count
	 * references by default, so every acquire/release pair balances out.
	 */
	private synchronized PowerManager.WakeLock getLock()
	{
		if (wakeLock == null)
		{
			PowerManager mgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}
		return wakeLock;
	}

 
	
	/**
	 * Returns true whenever the active network is connected, roaming or not, and false when there
	 * is none or it is disconnected.
	 */
	protected boolean haveInternet() {
		boolean result = false;
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		if (info == null || !info.isConnected()) {
			return result; // not connected
		}
		if (info.isRoaming()) {
			// here is the roaming option you can change it if you want to
			// disable internet while roaming, just return false
			return true;
		}
		return true;
	}
	
	public static void setUpdateListener(ServiceUpdateUIListener listener)
	{
		UI_UPDATE_LISTENER = listener;
	}

	
	
		
	
	/**
	 * Builds an auth token from the stored uuid and a time string, then issues the GET through the
	 * REST client; a RestException surfaces as an ApiException.
	 */
	protected InputStream runGetView(String url) throws ApiException, FileNotFoundException
	{
		try
		{  
			InputStream isRaw = null;
			//Get UUID 
			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());			
			//Get Date Delta from server
			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			// Falls back to the device date when no server-delta date string is available.
			if (sDateDeltaServer ==null  || sDateDeltaServer.length()<= 0){
				sDateDeltaServer = Common.getDateDevice();
			}
			String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);
			isRaw = restClient.getCommon2(url,encryptUUID, SeasonService.this);
			return isRaw;
		}
		catch (RestException e)
		{
			throw new ApiException("Failed to run GetAllView", e);
		}

	}
	
	/**
	 * Posts each unsent assessment row as its own request, with a drillvalues array of one entry,
	 * and marks a row by its primary key only when the server reports success. One try wraps the
	 * loop, so if row 2 of 3 throws, row 1 stays marked and row 3 is not sent.
	 */
	private void sendServerAssesment(){
		try
		{
			// createdon is the time of sending, not the time the value was recorded.
			dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_display_format2));
			Calendar c = Calendar.getInstance();
			String dateNow = dateFormat.format(c.getTime());
			
			String urlBase = "https://api.drillsync.example";
			String url = urlBase+ "/api/drillvalue";
			

			// get Assesment from database that not send
			List<DrillValueBean> drillLst = BralaroDatabase.instance(this).getDrillValueSynceNull(Common.drillType_Assesment);
			
			if (drillLst !=null && drillLst.size() >0){
				for (int i=0;i < drillLst.size();i++){
					JSONArray jsonArray=new JSONArray();
					JSONObject jsofields=new JSONObject();
					jsofields.put("drillid", drillLst.get(i).getDrillid());
					jsofields.put("skillid", drillLst.get(i).getSkillid());
					jsofields.put("accuracy", drillLst.get(i).getAccuracy());
					jsofields.put("boundary", drillLst.get(i).getBoundary());
					jsofields.put("elapsed", drillLst.get(i).getElapsed());
					jsofields.put("focus", drillLst.get(i).getFocus());
					jsofields.put("velocity", drillLst.get(i).getVelocity());
					jsofields.put("createdon", dateNow);				
					jsonArray.put(jsofields);
					
					JSONObject rootBody=new JSONObject();
					rootBody.put("drillvalues", jsonArray);
					// A party id that is not numeric throws NumberFormatException here, ending the
					// loop.
					int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
					rootBody.put("partyid", ipartyId);		
					rootBody.put("uuid", bralaroPreferences.getUuid());
					rootBody.put("seasonid", drillLst.get(i).getSeasonid());
					rootBody.put("createdby", ipartyId);
					String jsonData = rootBody.toString();				
					Log.i(" SaveAssesment  param =",jsonData);					
				
					//Get UUID 
					String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());			
					//Get Date Delta from server
					float fDateDeltaServer = bralaroPreferences.getServerDelta();
					
					String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
					if (sDateDeltaServer ==null  || sDateDeltaServer.length()<= 0){
						sDateDeltaServer = Common.getDateDevice();
					}
					String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);
					
					InputStream isRaw = runPostPushAssesment(url, jsonData.toString(), encryptUUID);
					
					boolean validResponse = handleBasicAssesment(isRaw);
					
					if (validResponse){
						int quantityUpdateRecord = BralaroDatabase.instance(this).updateDrillValue(bralaroPreferences.getPartyId(), drillLst.get(i).getIdPk());
						Log.i("", quantityUpdateRecord + "");
					}						
				}
				
			}
			
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like sendServerAssesment, but only drillid, skillid and elapsed come from the row.
	 */
	private void sendServerTraining(){
		try
		{
			dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_display_format2));
			Calendar c = Calendar.getInstance();
			String dateNow = dateFormat.format(c.getTime());
			
			String urlBase = "https://api.drillsync.example";
			String url = urlBase+ "/api/drillvalue";
			

			// get Training from database that not send
			List<DrillValueBean> drillLst = BralaroDatabase.instance(this).getDrillValueSynceNull(Common.drillType_Training);
			
			if (drillLst !=null && drillLst.size() >0){
				for (int i=0;i < drillLst.size();i++){
					JSONArray jsonArray=new JSONArray();
					JSONObject jsofields=new JSONObject();
					jsofields.put("drillid", drillLst.get(i).getDrillid());
					jsofields.put("skillid", drillLst.get(i).getSkillid());
					jsofields.put("elapsed", drillLst.get(i).getElapsed());
					jsofields.put("createdon", dateNow);		
					// Training rows send 0 for the four metrics that only assessments record.
					jsofields.put("accuracy", 0);
					jsofields.put("boundary", 0);
					jsofields.put("focus", 0);
					jsofields.put("velocity", 0);
									
					jsonArray.put(jsofields);
					
					JSONObject rootBody=new JSONObject();
					rootBody.put("drillvalues", jsonArray);
					int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
					rootBody.put("partyid", ipartyId);		
					rootBody.put("uuid", bralaroPreferences.getUuid());
					rootBody.put("seasonid", drillLst.get(i).getSeasonid());
					rootBody.put("createdby", ipartyId);
					
					String jsonData = rootBody.toString();				
					Log.i(" SaveAssesmentTraining  param =",jsonData);					
				

					//Get UUID 
					String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());			
					//Get Date Delta from server
					float fDateDeltaServer = bralaroPreferences.getServerDelta();
					
					String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
					if (sDateDeltaServer ==null  || sDateDeltaServer.length()<= 0){
						sDateDeltaServer = Common.getDateDevice();
					}
					String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);					
					InputStream isRaw = runPostPushAssesment(url, jsonData.toString(), encryptUUID);
					
					boolean validResponse = handleBasicAssesment(isRaw);
					
					if (validResponse){
						int quantityUpdateRecord = BralaroDatabase.instance(this).updateDrillValue(bralaroPreferences.getPartyId(), drillLst.get(i).getIdPk());
						Log.i("", quantityUpdateRecord + "");
					}						
				}
				
			}
			
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shared by both senders; it POSTs the JSON body with the token and returns the response
	 * stream.
	 */
	private InputStream runPostPushAssesment(String url, String json, String token) throws ApiException, FileNotFoundException
	{
		try
		{   		
			InputStream isRaw = null;
			isRaw = restClient.postBinaryAssesment(url, json, token);
			return isRaw;
		}
		catch (RestException e)
		{
			throw new ApiException("Failed to run GetAllView", e);
		}

	}
	
	
	/**
	 * True only when the response object has a non-null "Messages" equal to "Sucess" ignoring
	 * case; a body that is not a JSON object throws JSONException.
	 */
	public Boolean handleBasicAssesment(InputStream is) throws IOException, JSONException {
		boolean value =  false;
		String result = Common.convertStreamToString(is);

		Log.i("Result save assesment ",result);
		JSONObject root = new JSONObject(result);
		if (!root.isNull("Messages")){
			if (root.getString("Messages") !=null){
				if (root.getString("Messages").equalsIgnoreCase("Sucess")){
					value =  true;
				}else{
					value =  false;
				}
				
			}
		}
				
		return value;
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss"; on failure it returns the current time, because newDate starts
	 * as new Date().
	 */
	public static Date convertSringtoDate(String data){
		Date newDate = new Date();	
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			 newDate = curFormater.parse(data);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return newDate;
	}
	
	//********* Listener update UI
	public static void setListenerSeason(SeasonUIListener listener)
	{
		UI_UPDATE_LISTENER2 = listener;
	}
	
}
