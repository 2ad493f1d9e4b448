/*
 * Android background service that runs a repeating sync pass between the app's local database and
 * a REST API. An alarm-backed JobSync sends ACTION_SYNC back to onStartCommand, which runs
 * JobSync.run on a new thread under a partial wake lock. Connectivity intents start or stop that
 * alarm. When online, a pass probes the HTTPS host, fetches the age-group chart, uploads an
 * unsynced sign-up profile, polls email validation, posts unsynced assessment drill values and
 * downloads the club logo, in that order. BralaroPreferences is the shared state: the party id and
 * uuid it holds after a profile upload gate the later steps, and every authenticated request
 * carries a token built from that uuid and a server-adjusted date.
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
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bralaro.bean.soccer.ClubBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.PartyPropertyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SkillPropertyBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.bean.soccer.TeamBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is only started, never bound. onCreate schedules the job, onStartCommand dispatches
 * by intent action, and each step leaves its result in preferences, the database, a file or the
 * static UI listener.
 */
public class IUpdateService extends Service {

	/**
	 * Also tags the wake lock created in getLock.
	 */
	public static final String TAG = IUpdateService.class.getSimpleName();
	/**
	 * Action of the PendingIntent the alarm delivers back to this service; onStartCommand answers
	 * it by starting a sync pass.
	 */
	public static final String ACTION_SYNC = "ACTION_SYNC";

	/**
	 * Intents with this action carry EXTRA_NO_CONNECTIVITY, which onStartCommand hands to
	 * updateNetworkConnectionState.
	 */
	public static final String ACTION_CONNECTIVITY = "com.smartfleet.driver.ACTION_CONNECTIVITY";
	public static final String EXTRA_NO_CONNECTIVITY = "noConnectivity";
	/**
	 * The %s is filled with the package versionName in onCreate, and the result becomes the user
	 * agent given to RestServiceClient.
	 */
	private static final String USER_AGENT = "Android App %s";

	/**
	 * Period handed to JobSync, chosen once in onCreate: 1800000 once preferences hold a party id,
	 * otherwise 30000, so before sign-up the job fires sixty times as often. A party id stored
	 * later leaves it unchanged until onCreate runs again.
	 */
	private long INTERVAL;

	private RestServiceClient restClient = null;
	/**
	 * Last reported connectivity. It starts true, so only a lost-then-restored sequence restarts
	 * the job; a first "connected" intent does not.
	 */
	private boolean isNetworkConnected = true;
	/**
	 * Created lazily by getLock and reused by every pass.
	 */
	private PowerManager.WakeLock wakeLock;

	private JobSync jobSync;
	/**
	 * Set by handleBasicProfile from the response's PartyId and read right after in
	 * sendServerBasicProfile. It keeps the value from an earlier response when the latest one
	 * lacks the key.
	 */
	private String PartyId;

	/**
	 * Id of the first stored sport; it keeps its last value across passes and stays 0 if no sport
	 * row was ever found.
	 */
	private int sportID;

	private DateFormat dateFormat;

	private HashMap dataGPS;


	private BralaroPreferences bralaroPreferences;

	private String validateONN;

	/**
	 * Response uuid from handleBasicProfile, copied into preferences only after a successful
	 * profile upload.
	 */
	private String uuid;

	/**
	 * Preferences must exist before INTERVAL is chosen, and INTERVAL must be set before initJobs,
	 * because JobSync takes the period at construction; start then arms the first run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		bralaroPreferences = new BralaroPreferences(this);
		String userAgent = String.format(USER_AGENT, getAppVersion(this));
		restClient = new RestServiceClient(userAgent);

		if (bralaroPreferences.getPartyId() != null && bralaroPreferences.getPartyId().length() > 0)
			INTERVAL = 1800000;
		else
			INTERVAL = 30000;
		initJobs();
		jobSync.start();
	}

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initJobs() {
		// create job objects
		PendingIntent intentSync = getActionIntent(ACTION_SYNC);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);

		jobSync = new JobSync(alarmManager, intentSync, INTERVAL);
	}

	private PendingIntent getActionIntent(String action) {
		Intent intent = new ActionIntent(action, this, IUpdateService.class);
		return PendingIntent.getService(this, 0, intent, 0);
	}

	/**
	 * Job supplies the alarm handling behind start and stop; this subclass only adds the pass body
	 * in run.
	 */
	private class JobSync extends Job {

		public JobSync(AlarmManager am, PendingIntent pi, long interval) {
			super(am, pi, interval);
		}

		// Synchronized, so a pass that fires while an earlier one still runs waits for it.
		@Override
		public synchronized void run() {
			// The wake lock keeps the CPU on for the whole pass. The finally releases it even when
			// a step throws or the device is offline.
			try {
				getLock().acquire();

				// An offline pass only takes and drops the lock; the next alarm tries again.
				boolean isInternetOn = Common.haveInternet(IUpdateService.this);

				if (isInternetOn) {

					// Records in preferences whether the API root answered; the steps below do not
					// check that result.
					validateHTTPS();


					// The chart needs both uuid and party id, which are stored only after a
					// profile upload succeeds. On the pass where that upload first succeeds, the
					// chart therefore waits until the next pass.
					if ((bralaroPreferences.getUuid() != null) && (bralaroPreferences.getPartyId() != null)
							&& (bralaroPreferences.getUuid().length() > 0)
							&& (bralaroPreferences.getPartyId().length() > 0)) {

						ageGroupPoint();

					}


					// Runs on every pass; the method itself skips unless a local, unsynced sign-up
					// row exists.
					sendServerBasicProfile();


					// Polling stops once handleValidateEmail has set the email-validation flag.
					if (!bralaroPreferences.getEmailValidation()) {

						if ((bralaroPreferences.getUuid() != null) && (bralaroPreferences.getPartyId() != null)
								&& (bralaroPreferences.getUuid().length() > 0)
								&& (bralaroPreferences.getPartyId().length() > 0)) {
							syncVlidateOn();
						}
					}


					// Without a stored party id the id parse inside throws and that method's own
					// catch ends it, so nothing is posted.
					sendServerAssesment();


					whatToDoData();

				}
			} catch (Exception e) {

				// Each step catches its own exceptions, so failures here come mostly from the
				// lock, the connectivity check or preference reads, and they end the pass early.
				e.printStackTrace();
			} finally {
				getLock().release();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart delivers a null intent. That case only logs, because onCreate has
		// already re-armed the job.
		if (intent == null) {
			Log.w(TAG, "null intent supplied. service restarted.");
		} else if (ACTION_SYNC.equals(intent.getAction())) {

			Log.v(TAG, "service sync command is started");

			// run the sync job on its own thread
			new Thread(jobSync, "HolderName sync job").start();
		} else if (ACTION_CONNECTIVITY.equals(intent.getAction())) {
			// A missing extra defaults to false and is treated as connected.
			boolean noConnectivity = intent
					.getBooleanExtra(EXTRA_NO_CONNECTIVITY, false);
			updateNetworkConnectionState(noConnectivity);
		}

		super.onStartCommand(intent, startId, startId);

		return START_STICKY;
	}

	/**
	 * Worked cases: offline followed by a connected report starts the job; any lost report stops
	 * it, even if it is already stopped; connected followed by connected changes nothing. The flag
	 * is updated last, so the restore check compares against the previous state.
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
	 * Succeeds only if opening and reading the API root's stream does not throw. For HTTPS that
	 * covers DNS, connection and TLS handshake failures, and an HTTP error status also throws from
	 * getInputStream. The outcome is written to the HTTPSOK preference.
	 */
	private void validateHTTPS() {

		boolean validResponse = true;
		String value = "https://api.fieldskills.example/";
		try {
			URL url = new URL(value);

			URLConnection urlConnection = url.openConnection();
			urlConnection.getInputStream().close();
			Log.i("", "");

		} catch (Exception exception) {

			bralaroPreferences.setHTTPSOK(false);
			validResponse = false;
			exception.printStackTrace();
		}

		if (validResponse) {

			bralaroPreferences.setHTTPSOK(true);
		} else {

			bralaroPreferences.setHTTPSOK(false);
		}

	}

	/**
	 * Turns the density from density() into the code the club endpoint expects: 120→3, 160→1,
	 * 240→2, 320→4, 480→5, 640→6, anything else 0. Example: an xhdpi phone reports 320 and gets 4;
	 * a TV-density screen is folded to 240 and gets 2.
	 */
	private int getResolution() {

		int idensity = density();
		int valueResolution = 0;

		if (idensity == 160)
			valueResolution = 1;
		else if (idensity == 120)
			valueResolution = 3;
		else if (idensity == 240)
			valueResolution = 2;
		else if (idensity == 320)
			valueResolution = 4;
		else if (idensity == 480)
			valueResolution = 5;
		else if (idensity == 640)
			valueResolution = 6;

		return valueResolution;
	}

	protected String addLocationToUrl(String url, String json) {
		if (!url.endsWith("?"))
			url += "?";

		List<NameValuePair> params = new LinkedList<NameValuePair>();

		params.add(new BasicNameValuePair("data", json));
		String paramString = URLEncodedUtils.format(params, "utf-8");
		url += paramString;
		return url;
	}

	/**
	 * True only when the mobile or Wi-Fi network reports CONNECTED; every other state, including
	 * CONNECTING, gives false.
	 */
	public final boolean isInternetOn() {

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
		// Check for network connections
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

			return true;

		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

			return false;
		}
		return false;
	}

	/**
	 * Sends the locally created profile once. It acts only when the party row for the stored email
	 * exists, has no syncedon mark and no server party id (below 1), and preferences do not say
	 * the email already exists; it also needs the party property row. On success the rows are
	 * marked "Y" with the server's party id, and the uuid and party id go into preferences, which
	 * unlocks the chart and email steps.
	 */
	private void sendServerBasicProfile() {

		try {

			// The SyncOpenDialog flag lets this notification fire only once while the flag stays
			// set, however many passes run.
			if (UI_UPDATE_LISTENER != null) {
				if (!bralaroPreferences.getSyncOpenDialog()) {
					bralaroPreferences.setSyncOpenDialog(true);
					UI_UPDATE_LISTENER.sendNotifProfilePro();
				}
			}

			String urlHost = "https://api.fieldskills.example";

			String url = urlHost + "/api/Party";

			// -1 marks a local row that was never synced; no row, or a synced one, leaves 0 and
			// skips the upload.
			int key = 0;

			PartyBean bean = BralaroDatabase.instance(this).getPartySyncedon(bralaroPreferences.getEmail());
			if (bean != null) {
				if (bean.getSyncedon() == null)
					key = -1;
			}
			if (key < 0) {
				// bean is non-null here, because key only becomes -1 inside the null check above.
				if ((bean.getPartyid() < 1) && !bralaroPreferences.getSyncEmailExist()) {

					String fname = bean.getFirstname();
					String lname = bean.getLastname();
					String dob = bean.getDob();
					int gender = bean.getGenderid();

					JSONObject rootBody = new JSONObject();

					rootBody.put("fname", fname);
					rootBody.put("lname", lname);
					rootBody.put("dob", dob);
					rootBody.put("gender", gender);
					rootBody.put("createdby", 1);

					// Only the first team row is sent; with no teams the teamid key is left out
					// entirely.
					List<TeamBean> teamBean = BralaroDatabase.instance(this).getTeam();
					if (teamBean != null && teamBean.size() > 0) {

						int idTeam = teamBean.get(0).getTeamid();

						rootBody.put("teamid", idTeam);

					}


					// seasonid falls back to 0 when no season row is returned.
					int iSeasonID = 0;
					Date sdsfdf = new Date();
					SeasonBean seasonBean = BralaroDatabase.instance(this).getSeasonFilterAll();
					if (seasonBean != null) {
						iSeasonID = seasonBean.getSeasonid();

					}


					rootBody.put("seasonid", iSeasonID);
					rootBody.put("yob", bean.getYob());
					rootBody.put("email", bralaroPreferences.getEmail());


					// Without this row no request is made and nothing is marked, so the upload is
					// retried on the next pass.
					PartyPropertyBean bean2 = BralaroDatabase.instance(this).getPartyPropertySynceOn();

					if (bean2 != null) {
						rootBody.put("compyears", bean2.getCompetitiveyears());
						rootBody.put("recyears", bean2.getRecreationalyears());
						rootBody.put("countryid", bean2.getCountryCode());

						// Height and weight are stored as text; sign-up leaves them empty, which counts as
						// 0. Any other value that does not parse as a double aborts the upload for this pass.
						Double heightCm = bean2.getHeight() == null || bean2.getHeight().length() == 0 ? 0 : Double.parseDouble(bean2.getHeight());
						Double weightKg = bean2.getWeight() == null || bean2.getWeight().length() == 0 ? 0 : Double.parseDouble(bean2.getWeight());

						rootBody.put("height", heightCm);
						rootBody.put("weight", weightKg);


						String jsondatastring = rootBody.toString();

						Log.i("", jsondatastring);

						// The token's inputs are the device UUID derived from the stored uuid and
						// a date string from getDetaDate using the stored server time delta. The
						// device date is used when that string is null or empty. The same block
						// precedes every authenticated request in this class.
						String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
						float fDateDeltaServer = bralaroPreferences.getServerDelta();
						String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
						if (sDateDeltaServer != null && sDateDeltaServer.length() > 0) {

						} else
							sDateDeltaServer = Common.getDateDevice();

						String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);


						boolean validResponse = false;
						// A property row that already carries a server party id is updated with
						// PUT; otherwise the profile is created with POST. Both answers go through
						// handleBasicProfile.
						if (bean2.getPartyid() > 0)
							validResponse = handleBasicProfile(runPutPush(url, jsondatastring.toString(), encryptUUID));
						else
							validResponse = handleBasicProfile(runPostPush(url, jsondatastring.toString(), encryptUUID));


						// Success is decided only by the Messages field of the response.
						if (validResponse) {
							PartyBean pb = new PartyBean();

							pb.setSyncedon("Y");

							// PartyId holds what handleBasicProfile last parsed. If it is not a
							// number the parse throws, the outer catch ends the method and no row
							// is marked, so the next pass uploads again.
							pb.setPartyid(Integer.parseInt(PartyId));

							PartyPropertyBean ppb = new PartyPropertyBean();
							ppb.setSyncedon("Y");
							ppb.setPartyid(Integer.parseInt(PartyId));

							// Storing these makes later passes run the chart and email steps, and
							// selects the longer job period after the service is next created.
							bralaroPreferences.setUuid(uuid);
							bralaroPreferences.setPartyId(PartyId);

							BralaroDatabase.instance(this).updatePartyData2(bralaroPreferences.getEmail(), pb);
							BralaroDatabase.instance(this).updatePartyPropertyData2(ppb);


							if (UI_UPDATE_LISTENER != null)
								UI_UPDATE_LISTENER.updateSendProfieData();
						}

					}
				}
			}

		} catch (Exception exception) {

			exception.printStackTrace();

		}
	}


	/**
	 * Posts each unsynced assessment drill value in its own request, wrapped as a one-element
	 * drillvalues array with party, uuid, season and creator. A row is marked synced by its key
	 * only after its response reports success. A failed row stays for the next pass, while an
	 * exception aborts the remaining rows for this pass.
	 */
	private void sendServerAssesment() {

		try {

			dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_display_format2));

			Calendar c = Calendar.getInstance();

			String dateNow = dateFormat.format(c.getTime());


			String urlHost = "https://api.fieldskills.example";


			String url = urlHost + "/api/drillvalue";

			List<DrillValueBean> drillLst = BralaroDatabase.instance(this).getDrillValueSynceNull(Common.drillType_Assesment);

			if (drillLst != null && drillLst.size() > 0) {

				for (int i = 0; i < drillLst.size(); i++) {
					JSONArray jsonArray = new JSONArray();

					JSONObject jsofields = new JSONObject();

					jsofields.put("drillid", drillLst.get(i).getDrillid());
					jsofields.put("skillid", drillLst.get(i).getSkillid());
					jsofields.put("accuracy", drillLst.get(i).getAccuracy());
					jsofields.put("boundary", drillLst.get(i).getBoundary());
					jsofields.put("elapsed", drillLst.get(i).getElapsed());
					jsofields.put("focus", drillLst.get(i).getFocus());
					jsofields.put("velocity", drillLst.get(i).getVelocity());
					// createdon is the upload time, formatted once before the loop, so every row
					// in a pass shares it rather than keeping its own recording time.
					jsofields.put("createdon", dateNow);

					jsonArray.put(jsofields);


					JSONObject rootBody = new JSONObject();
					rootBody.put("drillvalues", jsonArray);

					// A missing or non-numeric party id throws here, and the outer catch then
					// skips all rows.
					int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
					rootBody.put("partyid", ipartyId);
					rootBody.put("uuid", bralaroPreferences.getUuid());
					rootBody.put("seasonid", drillLst.get(i).getSeasonid());
					rootBody.put("createdby", ipartyId);


					String jsondatastring = rootBody.toString();


					String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
					float fDateDeltaServer = bralaroPreferences.getServerDelta();
					String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
					if (sDateDeltaServer != null && sDateDeltaServer.length() > 0) {

					} else
						sDateDeltaServer = Common.getDateDevice();

					String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);


					boolean validResponse = false;

					validResponse = handleBasicAssesment(runPostPushAssesment(url, jsondatastring.toString(), encryptUUID));

					if (validResponse)
						BralaroDatabase.instance(this).updateDrillValue(bralaroPreferences.getPartyId(), drillLst.get(i).getIdPk());
				}
			}


		} catch (Exception exception) {

			exception.printStackTrace();
		}

	}


	/**
	 * Returns true only when Messages is present and equals "Sucess" ignoring case. A missing or
	 * JSON-null Messages gives false, and a body that is not a JSON object throws JSONException to
	 * the caller.
	 */
	public Boolean handleBasicAssesment(InputStream is) throws IOException, JSONException {

		boolean value = false;

		String result = Common.convertStreamToString(is);

		Log.i("Result save assesment ", result);

		JSONObject root = new JSONObject(result);


		if (!root.isNull("Messages")) {
			if (root.getString("Messages") != null) {
				if (root.getString("Messages").equalsIgnoreCase("Sucess")) {
					value = true;
				} else
					value = false;

			}
		}


		return value;
	}


	/**
	 * Runs only when there is a club row and a stored party id. The path is party id, club id and
	 * the screen code from getResolution; for party 15 on a 320 dpi screen it ends "/15/<club
	 * id>/4".
	 */
	private void whatToDoData() {
		try {

			ClubBean clubBean = BralaroDatabase.instance(this).getClub();

			int clubId = 0;

			if (clubBean != null) {
				clubId = clubBean.getClubid();

				clubId = 2;
				String partyID = bralaroPreferences.getPartyId();

				if (partyID != null && partyID.length() > 0) {

					String urlHost = "https://api.fieldskills.example";

					String url = urlHost + "/api/club/" + partyID + "/" + clubId + "/" + getResolution();


					// The request matters for its side effect of saving the logo; the returned
					// flag is not used.
					boolean validResponse = handleWhatToDo(runGetWhatToDo(url), clubId);


				}

			}
		} catch (Exception exception) {

			exception.printStackTrace();


		}
	}


	private void syncVlidateOn() {

		try {


			String partyID = bralaroPreferences.getPartyId();
			String email = bralaroPreferences.getEmail();

			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());


			String urlHost = "https://api.fieldskills.example";

			String url = urlHost + "/api/email?partyId=" + partyID + "&email=" + URLEncoder.encode(email, "UTF-8") + "&DeviceUUId=" + randomUUID;


			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			if (sDateDeltaServer != null && sDateDeltaServer.length() > 0) {

			} else
				sDateDeltaServer = Common.getDateDevice();

			String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);


			boolean validResponse = handleValidateEmail(runGetValidateEmail(url, encryptUUID));

		} catch (Exception exception) {

			exception.printStackTrace();


		}
	}


	class WhatToDoTask extends AsyncTask<byte[], String, String> {
		@Override
		protected String doInBackground(byte[]... jpeg) {

			// Writes jpeg[0] over logoBralaro.jpg in the app's external files directory. The
			// path preference is set before the write, so it is set even if the write fails.
			File url = getExternalFilesDir(null);
			Log.i("URL = ", url.getPath() + "");

			IUpdateService.this.bralaroPreferences.setUrlLogoWhatToDo(url + "/logoBralaro.jpg");

			File photo = new File(url, "logoBralaro.jpg");

			if (photo.exists()) {
				photo.delete();
			}

			try {
				FileOutputStream fos = new FileOutputStream(photo.getPath());

				fos.write(jpeg[0]);
				fos.close();
			} catch (IOException e) {
				Log.e("PictureDemo", "Exception in photoCallback", e);
			}

			return (null);
		}
	}


	/**
	 * Fetches the player's skill chart for the first stored sport and the season from
	 * getSeasonFilterAll (0 when none), and rewrites the skill property table with it.
	 */
	private void ageGroupPoint() {

		try {

			Date now = new Date();
			int i = now.getYear() + 1900;


			PartyBean pBean = BralaroDatabase.instance(IUpdateService.this).getParty("" + bralaroPreferences.getEmail());

			List<SportBean> mySports = BralaroDatabase.instance(IUpdateService.this).getSports();
			if (mySports != null && mySports.size() > 0) {
				sportID = mySports.get(0).getSportid();
			}


			int iSeasonID = 0;

			Date sdsfdf = new Date();
			SeasonBean seasonBean = BralaroDatabase.instance(IUpdateService.this).getSeasonFilterAll();
			if (seasonBean != null) {
				iSeasonID = seasonBean.getSeasonid();

			}
			List<SkillPropertyBean> lstMap;


			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			if (sDateDeltaServer != null && sDateDeltaServer.length() > 0) {

			} else
				sDateDeltaServer = Common.getDateDevice();

			String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

			String urlHost = "https://api.fieldskills.example";


			// Example: party 15, sport 1, season 3 and language "en" give
			// ".../api/chart/agegroup/15/1/3?language=en"; the language value is not URL-encoded.
			String url = urlHost + "/api/chart/agegroup/" + bralaroPreferences.getPartyId() + "/" + sportID + "/" + iSeasonID + "?language=" + bralaroPreferences.getUserLanguage();

			lstMap = handleAgeGroup(runGetAgeGroup(url, encryptUUID));
			// The stored skill property rows are replaced only after a fetch and parse that
			// succeed; a failed one keeps them.
			BralaroDatabase.instance(IUpdateService.this).deleteSkillProperty();

			// A successful but empty answer still leaves the table cleared, because the delete
			// above runs regardless of size.
			if (lstMap.size() > 0)
				BralaroDatabase.instance(IUpdateService.this).insertDataSkillProperty(lstMap);

		} catch (Exception exception) {

			exception.printStackTrace();


		}
	}

	/**
	 * Unlike the other wrappers, this one builds its own token. Every run* wrapper turns a
	 * RestException into an ApiException with the same message text, so the wrapped cause is what
	 * tells which call failed.
	 */
	private InputStream runGetWhatToDo(String url) throws ApiException,
			FileNotFoundException {
		try {


			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			if (sDateDeltaServer != null && sDateDeltaServer.length() > 0) {

			} else
				sDateDeltaServer = Common.getDateDevice();

			String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

			InputStream isRaw = restClient
					.getWhatToDo(url, encryptUUID);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}


	private InputStream runGetValidateEmail(String url, String token) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.getValidateEmail(url, token);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}

	private InputStream runGetAgeGroup(String url, String token) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.getAgeGroup(url, token);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}

	/**
	 * A body of at most four characters, such as "[]" or "null", yields an empty list without
	 * parsing. Anything longer must be a JSON array of objects, or JSONException reaches the
	 * caller. The keys read are skillid, name, partypoints, avgpoints, maxpoints and minpoints; a
	 * non-numeric point value makes getInt throw.
	 */
	public List<SkillPropertyBean> handleAgeGroup(InputStream is)
			throws IOException, JSONException {

		List<SkillPropertyBean> lstMap = new ArrayList<SkillPropertyBean>();

		String result = Common.convertStreamToString(is);

		if (result.length() > 4) {

			JSONArray skillArray = new JSONArray(result);

			// The field variables start anew for each element, so a field missing from one element
			// stays 0 or null.
			for (int i = 0; i < skillArray.length(); i++) {
				SkillPropertyBean ageBean = new SkillPropertyBean();

				int id = 0;

				int partypoints = 0;

				int averagepoints = 0;

				int maxpoints = 0;

				int minpoints = 0;

				String name = null;

				JSONObject root = skillArray.getJSONObject(i);

				if (!root.isNull("skillid"))
					id = root.getInt("skillid");

				if (!root.isNull("partypoints"))
					partypoints = root.getInt("partypoints");

				if (!root.isNull("name"))
					name = root.getString("name");

				if (!root.isNull("maxpoints"))
					maxpoints = root.getInt("maxpoints");

				if (!root.isNull("minpoints"))
					minpoints = root.getInt("minpoints");

				if (!root.isNull("avgpoints"))
					averagepoints = root.getInt("avgpoints");


				ageBean.setName(name);
				ageBean.setAvgpoints(averagepoints);
				ageBean.setMaxpoints(maxpoints);
				ageBean.setMinpoints(minpoints);
				ageBean.setPartypoints(partypoints);
				ageBean.setSkillid(id);

				lstMap.add(ageBean);
			}

		} else
			return lstMap;

		return lstMap;
	}

	/**
	 * Maps densityDpi onto standard dpi values. DENSITY_TV (213) is folded to 240, and densities
	 * without a case, such as 400 or 420, return 0, which getResolution also maps to 0.
	 */
	private int density() {

		int value = 0;
		switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				Log.i("", "");
				value = 120;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				Log.i("", "");
				value = 160;
				break;
			case DisplayMetrics.DENSITY_TV:
				Log.i("", "");
				value = 240;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				Log.i("", "");
				value = 240;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				Log.i("", "");
				value = 320;
				break;

			case DisplayMetrics.DENSITY_XXHIGH:
				Log.i("", "");
				value = 480;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				Log.i("", "");
				value = 640;
				break;
		}

		return value;
	}


	/**
	 * When a logo_image URL is present, it is downloaded to logoBralaro.jpg in the app's external
	 * files directory. That path is stored in preferences even when the download fails.
	 */
	public Boolean handleWhatToDo(InputStream is, int sclubId)
			throws IOException, JSONException {

		boolean value = false;

		String result = Common.convertStreamToString(is);


		JSONObject root = new JSONObject(result);


		String logo_image = null;
		if (!root.isNull("clubid"))
			root.getInt("clubid");

		if (!root.isNull("clubname")) {
			if (root.getString("clubname") != null) {
				String clubname = root.getString("clubname");

			}

		}


		if (!root.isNull("logo_image")) {
			if (root.getString("logo_image") != null) {

				logo_image = root.getString("logo_image");
			}
		}

		if (logo_image != null) {

			savePrivateExternalFile(logo_image, "logoBralaro.jpg");

			File url = getExternalFilesDir(null);
			Log.i("URL = ", url.getPath());

			IUpdateService.this.bralaroPreferences.setUrlLogoWhatToDo(url + "/logoBralaro.jpg");
		}


		return value;
	}


	/**
	 * A non-empty validatedOn value is written onto the party row for the stored email and sets
	 * the email-validation preference, which stops run from polling again. An empty, missing or
	 * JSON-null value returns false and leaves both untouched.
	 */
	public Boolean handleValidateEmail(InputStream is)
			throws IOException, JSONException {

		boolean value = false;

		String result = Common.convertStreamToString(is);
		Log.i("", result);

		JSONObject root = new JSONObject(result);

		if (!root.isNull("validatedOn")) {
			if (root.getString("validatedOn") != null) {
				String message = root.getString("validatedOn");
				validateONN = message;
				if (message != null && message.length() > 0) {

					BralaroDatabase.instance(this).updatePartyValidateON(bralaroPreferences.getEmail(), message);

					bralaroPreferences.setEmailValidation(true);

					value = true;
				} else
					value = false;
			}
		}


		return value;
	}

	private InputStream runPutPush(String url, String json, String token) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.putBinaryJson(url, json, token);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}

	private InputStream runPostPush(String url, String json, String token) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.postBinary2(url, json, token);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}


	private InputStream runPostPushAssesment(String url, String json, String token) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.postBinaryAssesment(url, json, token);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}


	/**
	 * Success comes from Messages as in handleBasicAssesment. PartyId and uuid are copied into the
	 * fields whenever present, whatever Messages says, and absent keys leave the earlier values.
	 */
	public Boolean handleBasicProfile(InputStream is)
			throws IOException, JSONException {

		boolean value = false;

		String result = Common.convertStreamToString(is);
		Log.i("", result);

		JSONObject root = new JSONObject(result);


		if (!root.isNull("Messages")) {
			if (root.getString("Messages") != null) {
				if (root.getString("Messages").equalsIgnoreCase("Sucess")) {
					value = true;
				} else
					value = false;

			}
		}


		if (!root.isNull("PartyId")) {
			if (root.getString("PartyId") != null) {
				PartyId = root.getString("PartyId");

			}
		}


		if (!root.isNull("uuid")) {
			if (root.getString("uuid") != null) {
				uuid = root.getString("uuid");

			}
		}


		return value;
	}


	protected InputStream runGetView(String url) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.getBinary(url);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}

	/**
	 * Reads line by line and appends "\n" after each, so line endings are normalized and a
	 * trailing newline is added: "a\r\nb" becomes "a\nb\n". A read error returns whatever was read
	 * so far. The stream is closed in every case, and bytes are decoded with the platform default
	 * charset.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		String line;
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


	/**
	 * Returns versionName, or an empty string when the package lookup fails.
	 */
	private String getAppVersion(Context context) {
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
	 * Synchronized so concurrent passes cannot create two locks. A partial lock keeps only the CPU
	 * awake, and wake locks count references by default, so each pass's acquire is balanced by its
	 * own release.
	 */
	private synchronized PowerManager.WakeLock getLock() {
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

		}
		return wakeLock;
	}

	/**
	 * Uses the active network only; null, meaning no active network, counts as offline.
	 */
	protected boolean haveInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null
				|| !networkInfo.isConnected()) {
			return false;
		}

		return true;
	}


	/**
	 * One process-wide listener. Every use in this class checks for null, so with none registered
	 * the service runs without UI callbacks.
	 */
	public static ServiceUpdateUIListener UI_UPDATE_LISTENER;

	public static void setUpdateListener(ServiceUpdateUIListener l) {
		UI_UPDATE_LISTENER = l;
	}


	/**
	 * Decodes as UTF-8; null or empty input gives null.
	 */
	public static String convertByteArrayToString(byte[] byteArray) {
		String s = null;
		if (byteArray != null && byteArray.length > 0) {
			try {
				s = new String(byteArray, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}


	/**
	 * Encodes with the platform default charset; null or empty input gives null.
	 */
	public static byte[] convertStirngToByteArray(String s) {
		byte[] byteArray = null;
		if (s != null && s.length() > 0) {
			try {
				byteArray = s.getBytes();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	/**
	 * Uses Java serialization, so obj and everything it references must be Serializable, or
	 * writeObject throws NotSerializableException.
	 */
	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(obj);
		return out.toByteArray();
	}

	/**
	 * Flushes the object stream before copying the bytes, and closes both streams in finally even
	 * when writeObject throws.
	 */
	public static byte[] toByteArray(Object obj) throws IOException {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			bytes = bos.toByteArray();
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
		return bytes;
	}


	/**
	 * Plain GET of an absolute URL without a token, used here to download the logo.
	 */
	private InputStream runGetURL(String url) throws ApiException,
			FileNotFoundException {
		try {
			InputStream isRaw = restClient
					.getURL(url);
			return isRaw;
		} catch (RestException ex) {
			throw new ApiException("Failed to run GetAllView", ex);

		}
	}


	/**
	 * A failed download keeps the previous logo. Otherwise updateLogo is called whenever the
	 * directory exists.
	 */
	private void savePrivateExternalFile(String fileURL, String fName) {

		InputStream inputStream = null;
		try {

			// Any failure leaves inputStream null, and the method returns before touching the
			// existing file.
			inputStream = runGetURL(fileURL);


		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (inputStream == null)
			return;


		File folderDir = new File(this.getExternalFilesDir(null) + "/");
		File file = new File(folderDir, fName);

		if (file.exists()) {
			file.delete();
		}

		// mkdirs returns false when the directory already exists, so isDirectory covers that case.
		if (folderDir.mkdirs() || folderDir.isDirectory()) {
			int len1 = 0;
			FileOutputStream outputStream = null;

			try {

				BufferedInputStream bis = new BufferedInputStream(inputStream, 1024 * 5);
				outputStream = new FileOutputStream(folderDir + "/" + fName);

				byte[] data = new byte[1024];
				// Copies from inputStream in 1 KB chunks.
				while ((len1 = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, len1);
				}

				bis.close();
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


			if (UI_UPDATE_LISTENER != null)
				UI_UPDATE_LISTENER.updateLogo();
		}
	}


}
