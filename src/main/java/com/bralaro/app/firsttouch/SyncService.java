/*
 * An Android started service that pulls skill and drill records from a remote HTTPS API and merges
 * them into the local database. onCreate builds the REST client and a JobSync tied to an
 * ACTION_SYNC PendingIntent, then starts it. Each ACTION_SYNC start command runs JobSync on a new
 * thread, which holds a partial wake lock and calls syncronize. syncronize probes the API host,
 * runs syncSkrill before syncDrill, stores a display-form sync date and notifies the static UI
 * listener. Connectivity intents stop or restart the job, and drill images named in responses are
 * downloaded into the app's external files directory.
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
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bralaro.android.billing.util.SaveSubs;
import com.bralaro.bean.soccer.DrillBean;
import com.bralaro.bean.soccer.DrillBeanSync;
import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SkillBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
    public static final String TAG = SyncService.class.getSimpleName();

    /**
     * Action carried by the PendingIntent that JobSync is built with; onStartCommand matches it to
     * launch a sync run on a worker thread.
     */
    public static final String ACTION_SYNC = "ACTION_SYNC";
    public static final String ACTION_CONNECTIVITY = "com.smartfleet.driver.ACTION_CONNECTIVITY";
    /**
     * Boolean extra read with ACTION_CONNECTIVITY: true means the network was lost. A missing
     * extra defaults to false and is treated as connected.
     */
    public static final String EXTRA_NO_CONNECTIVITY = "noConnectivity";

    /**
     * Filled by onCreate with the package versionName from getAppVersion. If the package lookup
     * fails the version is empty, giving "Android App " with a trailing space.
     */
    private static final String USER_AGENT = "Android App %s";
    private SaveSubs saveSubs;
    // one year in milliseconds
    private static final long INTERVAL = 1000l * 60 * 60 * 24 * 365;

    /**
     * Starts true, so the job is restarted only after a lost-connection intent has been seen and a
     * connected intent follows it.
     */
    private boolean isNetworkConnected = true;

    /**
     * Assigned in initJobs, which onCreate calls before jobSync.start(); the same instance is
     * scheduled and also run as a Runnable on worker threads.
     */
    private JobSync jobSync;
    /**
     * Static, so it is shared by every instance of the service and set through setUpdateListener.
     * Each caller checks it for null, and it is invoked from the sync worker thread, not the main
     * thread.
     */
    public static ServiceUpdateUIListener UI_UPDATE_LISTENER;

    /**
     * Built once in onCreate with the version-stamped user agent and used by runGetSyncDrill,
     * runGetSyncSkill and runGetURL.
     */
    private RestServiceClient restClient = null;
    /**
     * Created lazily by getLock and reused for every sync run.
     */
    private PowerManager.WakeLock wakeLock;
    private BralaroPreferences bralaroPreferences;
    /**
     * Written by loadData during syncDrill; it holds the subscription flag read from SaveSubs.
     */
    private boolean removeAdsBilling;


    /**
     * The preferences and SaveSubs are created before the job starts because a sync run reads
     * both. initJobs must come before jobSync.start(), since jobSync is null until initJobs
     * assigns it.
     */
    public void onCreate() {
        super.onCreate();
        bralaroPreferences = new BralaroPreferences(SyncService.this);
        saveSubs = new SaveSubs(SyncService.this);

        String userAgent = String.format(USER_AGENT, getAppVersion(this));
        restClient = new RestServiceClient(userAgent);

        initJobs();
        jobSync.start();
    }

    /**
     * Binding is not supported; callers drive the service only through start intents handled in
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a single job whose PendingIntent re-delivers ACTION_SYNC to this service, with
     * INTERVAL as its period.
     */
    private void initJobs() {
        final PendingIntent pendingIntentJobSync = getActionIntent(ACTION_SYNC);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        jobSync = new JobSync(alarmManager, pendingIntentJobSync, INTERVAL);
    }

    /**
     * Request code 0 and flags 0 mean that getService hands back an existing PendingIntent when
     * one matching this intent is already registered, instead of creating a second one.
     */
    private PendingIntent getActionIntent(String action) {
        Intent intent = new ActionIntent(action, this, SyncService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        return pendingIntent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches here when the system recreates the service after killing it,
        // because onStartCommand returns START_STICKY. No sync is started in that case.
        if (intent == null) {
            Log.w(TAG, "null intent supplied. service restarted.");
        } else if (ACTION_SYNC.equals(intent.getAction())) {
            Log.v(TAG, "service sync command is started");
            // The sync does network and database work, so it runs off the main thread. Every
            // ACTION_SYNC command starts its own thread with the same jobSync object.
            new Thread(jobSync, "HolderName sync job").start();
        } else if (ACTION_CONNECTIVITY.equals(intent.getAction())) {
            // With the default of false, an intent without the extra counts as "connected".
            boolean noConnectivity = intent.getBooleanExtra(EXTRA_NO_CONNECTIVITY,
                    false);
            updateNetworkConnectionState(noConnectivity);
        }
        super.onStartCommand(intent, startId, startId);

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // arrives with the null intent handled above.
        return Service.START_STICKY;
    }

    /**
     * Trace: previously disconnected and noConnectivity false, so the job is started.
     * noConnectivity true stops the job whatever the previous state was. Connected followed by
     * connected does nothing except refresh the flag.
     */
    private void updateNetworkConnectionState(boolean noConnectivity) {
        if (!isNetworkConnected & !noConnectivity) {
            Log.v(TAG, "network connection is restored");
            jobSync.start();
        } else if (noConnectivity) {
            Log.v(TAG, "network connection is lost");
            jobSync.stop();
        }
        // Recorded after the checks above, so the next call compares against this event.
        isNetworkConnected = !noConnectivity;
    }

    /**
     * When the internet check fails, nothing runs and the listener is not called. Otherwise the
     * listener is called in the finally block, even when the party id is missing.
     */
    private void syncronize() {
        if (Common.haveInternet(SyncService.this)) {
            // The probe result is stored in preferences only; the syncs below run whatever it
            // finds.
            validateHTTPS();
            try {
                // Both syncs need a non-empty party id, which is sent as the partyid query
                // parameter. Without it the sync date is not updated either.
                if (bralaroPreferences.getPartyId() != null
                        && bralaroPreferences.getPartyId().length() > 0) {
                    // Skills are synced before drills. Each method catches its own exceptions, so
                    // a failed skill sync does not stop the drill sync.
                    syncSkrill();
                    syncDrill();

                    Date todayDate = new Date();
                    // The Date getters follow the old Date conventions: getMonth is zero-based and
                    // getYear counts from 1900. So a getYear of 100 gives 2000, and month 2 maps
                    // to the March label in convertStringMonthShort.
                    int month = todayDate.getMonth();
                    int day = todayDate.getDate();
                    int year = 1900 + todayDate.getYear();

                    String smonth = convertStringMonthShort(month);
                    // Produces "<short month label> <day>, <year>". The day is not zero-padded, so
                    // day 5 appears as "5".
                    String dateComplete = smonth + " " + day + ", " + year;
                    bralaroPreferences.setSyncLastDate(dateComplete);

                    // When the first-time-sync flag is false, the wifi-only flag is cleared.
                    // JobSync reads that flag to decide whether a sync needs wifi.
                    boolean isSync = bralaroPreferences.getFirstTimeSync2();
                    if (!isSync) {
                        bralaroPreferences.setSyncDataNoInternet(false);
                    }
                }
            } finally {
                if (UI_UPDATE_LISTENER != null) {
                    UI_UPDATE_LISTENER.update();
                }
            }
        }
    }

    /**
     * Opens a connection to the API root and closes the input stream at once. Any exception, such
     * as a name lookup, TLS or HTTP error, stores false; a clean open stores true. It runs on the
     * sync worker thread because it blocks on the network.
     */
    private void validateHTTPS() {
        boolean validResponse = true;
        String value = "https://api.drillsync.example/";
        try {
            URL url = new URL(value);
            URLConnection urlConnection = url.openConnection();
            urlConnection.getInputStream().close();
            Log.i("", "");
        } catch (Exception e) {
            bralaroPreferences.setHTTPSOK(false);
            validResponse = false;
            e.printStackTrace();
        }
        if (validResponse) {
            bralaroPreferences.setHTTPSOK(true);
        } else {
            bralaroPreferences.setHTTPSOK(false);
        }
    }

    /**
     * Sends the ids of the locally known skills with a last-update cutoff, then upserts the skills
     * the server returns. Active rows are updated or inserted, and inactive rows are flagged "0".
     */
    private void syncSkrill() {
        try {
            String partyId = bralaroPreferences.getPartyId();
            Date updateON = new Date();
            long millisecond = 0;
            int valueResolution = 0;

            // Maps the density bucket from density() to the server's resolution code: 160 to 1,
            // 120 to 3, 240 to 2, 320 to 4, 480 to 5 and 640 to 6. Any other value, including the
            // 0 that density() returns for unlisted buckets, leaves the code at 0.
            int idensity = density();
            if (idensity == 160) {
                valueResolution = 1;
            } else if (idensity == 120) {
                valueResolution = 3;
            } else if (idensity == 240) {
                valueResolution = 2;
            } else if (idensity == 320) {
                valueResolution = 4;
            } else if (idensity == 480) {
                valueResolution = 5;
            } else if (idensity == 640) {
                valueResolution = 6;
            }

            // The local skill rows come back as DrillBean objects; their skill ids form the idList
            // sent to the server.
            List<DrillBean> drillArray = BralaroDatabase.instance(
                    SyncService.this).getArraySkill();

            JSONObject rootBody = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            String dateString = "";

            // With no local rows, the request asks for ids 1, 2 and 3 with a fixed "2010-1-1"
            // cutoff. A null list goes to the else branch, where size() throws and the outer catch
            // ends the skill sync.
            if (drillArray != null && drillArray.size() == 0) {
                for (int i = 1; i < 4; i++) {
                    jsonArray.put(i);
                }
                dateString = "2010-1-1";
            } else {
                updateON = new Date();
                for (int j = 0; j < drillArray.size(); j++) {
                    jsonArray.put(drillArray.get(j).getSkillid());
                }

                // The cutoff comes from the first row only. Its updatedon is used when non-empty,
                // otherwise its createdon, and both are epoch-millisecond strings. If both are
                // null, millisecond stays 0 and the epoch start is formatted.
                if (drillArray.get(0).getUpdatedon() == null
                        || drillArray.get(0).getUpdatedon().length() == 0) {
                    String supdateon = drillArray.get(0).getCreatedon();
                    if (supdateon != null) {
                        millisecond = Long.parseLong(supdateon);
                        updateON = new Date(millisecond);
                    }
                } else {
                    String supdateon = drillArray.get(0).getUpdatedon();
                    if (supdateon != null) {
                        millisecond = Long.parseLong(supdateon);
                        updateON = new Date(millisecond);
                    }
                    Log.i("", "" + updateON);
                }
                // The cutoff is formatted with the pattern from the date_display_format3 string
                // resource; updateON is used only for logging.
                SimpleDateFormat sdf = new SimpleDateFormat(getResources()
                        .getString(R.string.date_display_format3));
                dateString = sdf.format(new Date(millisecond));
            }

            rootBody.put("drill", jsonArray);
            rootBody.put("updatedon", dateString);

            // The first sport row supplies sportid; with no sports the request sends 0.
            int sportID = 0;
            List<SportBean> sportBean = BralaroDatabase.instance(
                    SyncService.this).getSports();
            if (sportBean != null && sportBean.size() > 0) {
                sportID = sportBean.get(0).getSportid();
            }

            Date pnow = new Date();
            // The skills' update stamp is written before the request is made. It is not rolled back
            // when the request or the parsing throws. The drills' stamp, which both syncs read as
            // their cutoff, is left to syncDrill.
            BralaroDatabase.instance(SyncService.this).updateSkillUpdateOn(
                    pnow.getTime());

            String urlHost = "https";

            // Uri.Builder percent-encodes each query value. The idList value is the JSON array
            // text, for example "[1,2,3]" for an empty local table.
            Uri x = new Uri.Builder().scheme(urlHost)
                    .authority("api.drillsync.example")
                    .path("/api/sync/skills")
                    .appendQueryParameter("idList", jsonArray.toString())
                    .appendQueryParameter("partyid", partyId)
                    .appendQueryParameter("updatedon", dateString)
                    .appendQueryParameter("sportid", sportID + "")
                    .appendQueryParameter("resolution", valueResolution + "")
                    .appendQueryParameter("language",
                            bralaroPreferences.getUserLanguage()).build();

            // The request token combines the value derived from the stored uuid with a date
            // string. That string is based on the stored server time delta, or on
            // Common.getDateDevice when the delta-based string is null or empty.
            String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
            float fDateDeltaServer = bralaroPreferences.getServerDelta();
            String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
            if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0) {
                sDateDeltaServer = Common.getDateDevice();
            }
            String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);


            // Fetches and parses in one step. A network, HTTP or JSON failure throws into the
            // catch below before any row is merged.
            List<SkillBean> drillBeanSkill = handleSyncSkill(runGetSyncSkill(
                    x.toString(), SyncService.this.bralaroPreferences,
                    encryptUUID));

            // Rows marked "1" are updated in place when getSkillFilter finds that skill id,
            // otherwise inserted as a one-element list. All other rows only have their isactive
            // column set to "0".
            for (int i = 0; i < drillBeanSkill.size(); i++) {
                if (drillBeanSkill.get(i).getIsactive()
                        .equalsIgnoreCase("1")) {
                    List<SkillBean> drillFound = BralaroDatabase.instance(
                            SyncService.this).getSkillFilter(
                            drillBeanSkill.get(i).getSkillid());
                    if (drillFound != null && drillFound.size() > 0) {
                        int skillID = drillBeanSkill.get(i).getSkillid();
                        BralaroDatabase.instance(SyncService.this)
                                .updateSkill(drillBeanSkill.get(i), skillID);
                    } else {
                        List<SkillBean> arraySkill = new ArrayList<SkillBean>();
                        arraySkill.add(drillBeanSkill.get(i));
                        BralaroDatabase.instance(SyncService.this)
                                .insertDataSkill(arraySkill);
                    }
                } else {
                    BralaroDatabase.instance(SyncService.this)
                            .updateSkillIsactive("0",
                                    drillBeanSkill.get(i).getSkillid());
                }

            }
        } catch (Exception ex) {
            // Any failure in the skill sync is only printed; syncronize goes on to syncDrill.
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same steps as syncSkrill with drill ids. It also sends seasonid and ispublic=0,
     * builds both a drill and a drill-property row per active result, and writes the drill cutoff
     * stamp only after the loop ends.
     */
    private void syncDrill() {
        try {
            String partyId = bralaroPreferences.getPartyId();
            Date updateON = new Date();
            long millisecond = 0;
            int valueResolution = 0;

            int idensity = density();
            if (idensity == 160) {
                valueResolution = 1;
            } else if (idensity == 120) {
                valueResolution = 3;
            } else if (idensity == 240) {
                valueResolution = 2;
            } else if (idensity == 320) {
                valueResolution = 4;
            } else if (idensity == 480) {
                valueResolution = 5;
            } else if (idensity == 640) {
                valueResolution = 6;
            }

            List<DrillBean> drillArray = BralaroDatabase.instance(
                    SyncService.this).getArrayDrill();

            JSONObject rootBody = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            String dateString = "";

            // The same empty-table fallback as the skill sync: ids 1 to 3 with the "2010-1-1"
            // cutoff.
            if (drillArray != null && drillArray.size() == 0) {
                for (int i = 1; i < 4; i++) {
                    jsonArray.put(i);
                }
                dateString = "2010-1-1";
            } else {
                updateON = new Date();
                for (int j = 0; j < drillArray.size(); j++) {
                    jsonArray.put(drillArray.get(j).getDrillid());
                }

                if (drillArray.get(0).getUpdatedon() == null
                        || drillArray.get(0).getUpdatedon().length() == 0) {
                    String supdateon = drillArray.get(0).getCreatedon();
                    if (supdateon != null) {
                        millisecond = Long.parseLong(supdateon);
                        updateON = new Date(millisecond);
                    }
                } else {
                    String supdateon = drillArray.get(0).getUpdatedon();
                    if (supdateon != null) {
                        millisecond = Long.parseLong(supdateon);
                        updateON = new Date(millisecond);
                    }
                    Log.i("", "" + updateON);
                }
                SimpleDateFormat sdf = new SimpleDateFormat(getResources()
                        .getString(R.string.date_display_format3));
                dateString = sdf.format(new Date(millisecond));
            }

            int sportID = 0;
            int iSeasonID = 0;
            List<SportBean> sportBean = BralaroDatabase.instance(
                    SyncService.this).getSports();
            if (sportBean != null && sportBean.size() > 0) {
                sportID = sportBean.get(0).getSportid();
            }

            // This stamp is taken before the network call and written only once the answer is
            // stored, so a failed sync leaves the cutoff where it was.
            Date pnow = new Date();


            // The season from getSeasonFilterAll supplies seasonid; 0 is sent when it is null.
            SeasonBean seasonBean = BralaroDatabase.instance(
                    SyncService.this).getSeasonFilterAll();
            if (seasonBean != null) {
                iSeasonID = seasonBean.getSeasonid();
            }


            // The install date is sliced at fixed positions, so characters 0–3 must be the year,
            // 5–6 the month and 8–9 the day, as in "YYYY-MM-DD". A shorter or non-numeric string
            // throws, and the catch below then abandons the whole drill sync.
            String createDon = bralaroPreferences.getCreadonFirstInstall();
            if (createDon != null && createDon.length() > 0) {
                String sYear = createDon.substring(0, 4);
                String sMonth = createDon.substring(5, 7);
                String sDays = createDon.substring(8, 10);
                int iyear = Integer.parseInt(sYear);
                int imonth = Integer.parseInt(sMonth);
                int iday = Integer.parseInt(sDays);
                Calendar c = Calendar.getInstance();
                // Calendar months are zero-based
                c.set(iyear, imonth - 1, iday);

                // Calendar.set changes only the date fields, so the hour and minute stay at the
                // current time of day.
                Date dateCreateDon = c.getTime();
                Date currentDate = new Date();

                // Only installs older than 30 days read the subscription state; loadData stores it
                // in removeAdsBilling.
                int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);
                if (days > 30) {
                    removeAdsBilling = loadData();
                    if (!bralaroPreferences.getInvalid_licencia() && removeAdsBilling) {
                    }
                }
            }

            String urlHost = "https";

            // The drill request carries the same parameters as the skill request, plus seasonid
            // and ispublic fixed at "0".
            Uri x = new Uri.Builder().scheme(urlHost)
                    .authority("api.drillsync.example")
                    .path("/api/sync/drills")
                    .appendQueryParameter("idList", jsonArray.toString())
                    .appendQueryParameter("partyid", partyId)
                    .appendQueryParameter("updatedon", dateString)
                    .appendQueryParameter("sportid", sportID + "")
                    .appendQueryParameter("seasonid", iSeasonID + "")
                    .appendQueryParameter("resolution", valueResolution + "")
                    .appendQueryParameter("ispublic", "0")
                    .appendQueryParameter("language",
                            bralaroPreferences.getUserLanguage()).build();

            String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
            float fDateDeltaServer = bralaroPreferences.getServerDelta();
            String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
            if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0) {
                sDateDeltaServer = Common.getDateDevice();
            }
            String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

            // handleSyncDrill also downloads each row's images as it parses, so files are saved
            // before any database write below.
            List<DrillBeanSync> drillBeanSync = handleSyncDrill(runGetSyncDrill(
                    x.toString(), SyncService.this.bralaroPreferences,
                    encryptUUID));

            // These locals are reused across iterations and overwritten for every active row.
            int skillId = 0;
            int drillId = 0;
            int type = 0;

            // Each active row ("1") becomes a DrillBean and a DrillPropertyBean. Rows with any
            // other isactive value only have their drill flagged inactive by id.
            for (int i = 0; i < drillBeanSync.size(); i++) {
                if (drillBeanSync.get(i).getIsactive()
                        .equalsIgnoreCase("1")) {
                    DrillBean drillBean = new DrillBean();

                    String descripcion = drillBeanSync.get(i).getDescription();
                    String name = drillBeanSync.get(i).getName();
                    skillId = drillBeanSync.get(i).getSkillid();
                    drillId = drillBeanSync.get(i).getDrillid();
                    type = drillBeanSync.get(i).getType();
                    int dr_createdby = drillBeanSync.get(i).getCreatedby();
                    int dr_updatedby = drillBeanSync.get(i).getUpdatedby();
                    String dr_createdon = drillBeanSync.get(i).getCreatedon();
                    String dr_updatedon = drillBeanSync.get(i).getUpdatedon();
                    String dr_stage = drillBeanSync.get(i).getStage();

                    drillBean.setDescription(descripcion);
                    drillBean.setName(name);
                    drillBean.setSkillid(skillId);
                    drillBean.setDrillid(drillId);
                    drillBean.setType(type);
                    drillBean.setCreatedby(dr_createdby);
                    drillBean.setUpdatedby(dr_updatedby);
                    drillBean.setCreatedon(dr_createdon);
                    drillBean.setUpdatedon(dr_updatedon);
                    drillBean.setIsactive(drillBeanSync.get(i).getIsactive());
                    drillBean.setStage(dr_stage);

                    DrillPropertyBean drillPropBean = new DrillPropertyBean();
                    drillPropBean.setAge(drillBeanSync.get(i).getAge());
                    drillPropBean.setAccuracymaxerror(drillBeanSync.get(i)
                            .getAccuracymaxerror());
                    drillPropBean.setBoundarymaxerror(drillBeanSync.get(i)
                            .getBoundarymaxerror());
                    drillPropBean.setFocusmaxerror(drillBeanSync.get(i)
                            .getFocusmaxerror());
                    drillPropBean.setVelocitymaxerror(drillBeanSync.get(i)
                            .getVelocitymaxerror());
                    drillPropBean.setDuration(drillBeanSync.get(i)
                            .getDuration());
                    drillPropBean.setType(type);
                    drillPropBean.setCreatedby(drillBeanSync.get(i)
                            .getDp_createdby());
                    drillPropBean.setCreatedon(drillBeanSync.get(i)
                            .getDp_createdon());
                    drillPropBean.setUpdatedon(drillBeanSync.get(i)
                            .getDp_updatedon());
                    drillPropBean.setUpdatedby(drillBeanSync.get(i)
                            .getDp_updatedby());
                    drillPropBean.setImageuri(drillBeanSync.get(i)
                            .getImageuri());
                    drillPropBean.setImageuriLarge(drillBeanSync.get(i)
                            .getImageuriLarge());

                    // The server image values set just above are replaced by local file names.
                    // These match the names savePrivateExternalFile used in handleSyncDrill, so
                    // drill 12 of type 3 points to "12_3_small.jpg" and "12_3_large.jpg".
                    drillPropBean.setImageuri(drillId + "_"
                            + drillBeanSync.get(i).getType() + "_small.jpg");
                    drillPropBean.setImageuriLarge(drillId + "_"
                            + drillBeanSync.get(i).getType() + "_large.jpg");
                    drillPropBean.setDrillid(drillId);

                    // The existence check matches on skill id, drill id and type, but
                    // updateDrillData and updateDrillPropertyData are keyed by drill id alone.
                    DrillBean drill = BralaroDatabase.instance(
                            SyncService.this).getDrillPKDescription(
                            skillId + "", drillId + "",
                            drillBeanSync.get(i).getType());

                    if (drill != null) {
                        BralaroDatabase.instance(SyncService.this)
                                .updateDrillData(drillBean, drillId);
                        // The property row is upserted the same way in both branches: updated when
                        // getDrillProperty finds one for this drill id and type, inserted
                        // otherwise.
                        List<DrillPropertyBean> arrayDrillProp = BralaroDatabase
                                .instance(SyncService.this).getDrillProperty(
                                        drillId + "",
                                        drillBeanSync.get(i).getType());
                        if (arrayDrillProp.size() > 0) {
                            BralaroDatabase.instance(SyncService.this)
                                    .updateDrillPropertyData(drillPropBean,
                                            drillId);
                        } else {
                            arrayDrillProp = new ArrayList<DrillPropertyBean>();
                            arrayDrillProp.add(drillPropBean);
                            BralaroDatabase.instance(SyncService.this)
                                    .insertDataDrillPropery(arrayDrillProp);
                        }

                    } else {
                        List<DrillBean> arrayDrill = new ArrayList<DrillBean>();
                        arrayDrill.add(drillBean);
                        BralaroDatabase.instance(SyncService.this)
                                .insertDataDrill(arrayDrill);

                        List<DrillPropertyBean> arrayDrillProp = BralaroDatabase
                                .instance(SyncService.this).getDrillProperty(
                                        drillId + "",
                                        drillBeanSync.get(i).getType());
                        if (arrayDrillProp.size() > 0) {
                            BralaroDatabase.instance(SyncService.this)
                                    .updateDrillPropertyData(drillPropBean,
                                            drillId);
                        } else {
                            arrayDrillProp = new ArrayList<DrillPropertyBean>();
                            arrayDrillProp.add(drillPropBean);
                            BralaroDatabase.instance(SyncService.this)
                                    .insertDataDrillPropery(arrayDrillProp);
                        }

                    }
                    // Marks that synced drill data exists; this is reached only after an active
                    // row has been stored.
                    if (drillBeanSync != null && drillBeanSync.size() > 0) {
                        bralaroPreferences.setSyncData(true);
                    }
                } else {
                    int drillid = drillBeanSync.get(i).getDrillid();
                    BralaroDatabase.instance(SyncService.this)
                            .updateDrillIsactive("0", drillid);
                }
            }
            BralaroDatabase.instance(SyncService.this).updateDrillUpdateOn(
                    pnow.getTime());
        } catch (Exception ex) {
            // Only an exception whose message equals "Timeout", ignoring case, tells the UI about
            // the timeout. Other failures are silent, and in every failure case the drill cutoff
            // stamp is left unwritten.
            String messageError = ex.getMessage();
            if ("Timeout".equalsIgnoreCase(messageError)) {
                if (UI_UPDATE_LISTENER != null) {
                    UI_UPDATE_LISTENER.updateCancelTimeOut();
                }
            }
        }
    }

    /**
     * Returns true when either the mobile or the wifi network reports CONNECTED, and false in all
     * other states.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;

        if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED
                || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED) {

            return true;
        } else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.DISCONNECTED
                || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.DISCONNECTED) {

            connected = false;
        }

        return connected;
    }

    /**
     * Sends the URL with the stored uuid and the token. A RestException is rethrown as
     * ApiException with the same message, which keeps a "Timeout" message visible to syncDrill's
     * catch.
     */
    private InputStream runGetSyncDrill(String url,
                                        BralaroPreferences bralaroPreferences, String token)
            throws ApiException, FileNotFoundException {
        InputStream isRaw;
        try {
            isRaw = restClient.getSyncDrill(url, bralaroPreferences.getUuid(),
                    bralaroPreferences, token);
        } catch (RestException e) {
            throw new ApiException(e.getMessage(), e);
        }

        return isRaw;
    }

    /**
     * Same as runGetSyncDrill for skills, except that the wrapped exception gets a fixed message
     * instead of the original one.
     */
    private InputStream runGetSyncSkill(String url,
                                        BralaroPreferences bralaroPreferences, String token)
            throws ApiException, FileNotFoundException {
        InputStream isRaw;
        try {
            isRaw = restClient.getSyncSkill(url, bralaroPreferences.getUuid(),
                    bralaroPreferences, token);

        } catch (RestException e) {
            throw new ApiException("Failed to run GetAllView", e);
        }

        return isRaw;
    }

    /**
     * Returns the dpi bucket value that syncSkrill and syncDrill turn into a resolution code.
     * DENSITY_TV, which is 213 dpi, is reported as 240. Buckets without a case, such as 280, 400
     * or 560, return 0.
     */
    private int density() {
        int value = 0;
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                Log.i("", "");
                value = 240;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Log.i("", "");
                value = 160;
                break;
            case DisplayMetrics.DENSITY_LOW:
                Log.i("", "");
                value = 120;
                break;
            case DisplayMetrics.DENSITY_TV:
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
     * Reads the whole response as one top-level JSON array and turns each object into a
     * DrillBeanSync. Keys that are missing or JSON null keep their defaults, and the result keeps
     * the server's row order.
     */
    public List<DrillBeanSync> handleSyncDrill(InputStream is)
            throws IOException, JSONException {
        List<DrillBeanSync> arrayDrill = new ArrayList<DrillBeanSync>();

        String result = "";
        String description = null;
        String stage = null;
        int drillid = 0;
        int typeid = 0;
        int skillid = 0;
        int dr_createdby = 0;
        int dr_updatedby = 0;
        int age = 0;
        int boundarymaxerror = 0;
        int duration = 0;
        int accuracymaxerror = 0;
        int velocitymaxerror = 0;
        int focusmaxerror = 0;
        String sml_imageByte = null;
        String lrg_imageByte = null;

        int dp_createdby = 0;
        int dp_updatedby = 0;

        boolean isActive = false;
        String name = null;
        String videouri = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");

        String dr_createdon = null;
        String dr_updatedon = null;
        String dp_createdon = null;
        String dp_updatedon = null;

        Date ddr_createdon = null;
        Date ddr_updatedon = null;
        Date ddp_createdon = null;
        Date ddp_updatedon = null;
        result = Common.convertStreamToString(is);
        Log.i("Drill Data : ", result);
        // Non-array text makes the JSONArray constructor throw JSONException, which ends syncDrill
        // before anything is merged.
        JSONArray trainArray = new JSONArray(result);
        for (int j = 0; j < trainArray.length(); j++) {

            DrillBeanSync drillBean = new DrillBeanSync();
            JSONObject root = trainArray.getJSONObject(j);
            // Each row starts from the defaults, so a key the row lacks is not taken from the row
            // before.
            stage = description = name = videouri = sml_imageByte = lrg_imageByte = null;
            drillid = typeid = skillid = dr_createdby = dr_updatedby = dp_createdby = dp_updatedby = 0;
            age = boundarymaxerror = duration = accuracymaxerror = velocitymaxerror = focusmaxerror = 0;
            isActive = false;

            if (!root.isNull("stage")
                    && root.getString("stage") != null) {
                stage = root.getString("stage");
            }
            // drillid and typeid are read before the image keys because the saved image file names
            // are built from them.
            if (!root.isNull("drillid")) {
                drillid = root.getInt("drillid");
            }

            if (!root.isNull("isactive")) {
                // isactive must be a JSON boolean or the strings "true"/"false"; it is turned into
                // the "1"/"0" text that syncDrill compares.
                isActive = root.getBoolean("isactive");
            }

            if (!root.isNull("typeid")) {
                typeid = root.getInt("typeid");
            }

            if (!root.isNull("skillid")) {
                skillid = root.getInt("skillid");
            }
            if (!root.isNull("name")
                    && root.getString("name") != null) {
                name = root.getString("name");
            }
            if (!root.isNull("description")
                    && root.getString("description") != null) {
                description = root.getString("description");
            }

            // Timestamps are parsed as "yyyy-MM-dd'T'HH:mm:ss" in the device time zone and stored
            // as epoch-millisecond strings. A value that does not parse leaves the bean field
            // unset and is otherwise ignored.
            if (!root.isNull("dr_createdon")
                    && root.getString("dr_createdon") != null) {
                dr_createdon = root.getString("dr_createdon");

                try {
                    ddr_createdon = sdf.parse(dr_createdon);
                    drillBean.setCreatedon(ddr_createdon.getTime() + "");
                } catch (Exception e) {
                }
            }

            if (!root.isNull("dr_createdby")) {
                dr_createdby = root.getInt("dr_createdby");
            }

            if (!root.isNull("dr_updatedon")
                    && root.getString("dr_updatedon") != null) {
                dr_updatedon = root.getString("dr_updatedon");
                try {
                    ddr_updatedon = sdf.parse(dr_updatedon);
                    drillBean.setUpdatedon(ddr_updatedon.getTime() + "");
                } catch (Exception e) {
                }
            }

            if (!root.isNull("dr_updatedby")) {
                dr_updatedby = root.getInt("dr_updatedby");
            }

            if (!root.isNull("age")) {
                age = root.getInt("age");
            }

            if (!root.isNull("duration")) {
                duration = root.getInt("duration");
            }

            if (!root.isNull("accuracymaxerror")) {
                accuracymaxerror = root.getInt("accuracymaxerror");
            }

            if (!root.isNull("boundarymaxerror")) {
                boundarymaxerror = root.getInt("boundarymaxerror");
            }
            if (!root.isNull("focusmaxerror")) {
                focusmaxerror = root.getInt("focusmaxerror");
            }

            if (!root.isNull("velocitymaxerror")) {
                velocitymaxerror = root.getInt("velocitymaxerror");
            }

            if (!root.isNull("dp_createdon")
                    && root.getString("dp_createdon") != null) {
                dp_createdon = root.getString("dp_createdon");
                try {
                    ddp_createdon = sdf.parse(dp_createdon);
                    drillBean.setDp_createdon(ddp_createdon.getTime() + "");
                } catch (Exception e) {
                }
            }

            if (!root.isNull("dp_createdby")) {
                dp_createdby = root.getInt("dp_createdby");
            }
            if (!root.isNull("dp_updatedon")
                    && root.getString("dp_updatedon") != null) {
                dp_updatedon = root.getString("dp_updatedon");
                try {
                    ddp_updatedon = sdf.parse(dp_updatedon);
                    drillBean.setDp_updatedon(ddp_updatedon.getTime() + "");
                } catch (Exception e) {
                }
            }

            if (!root.isNull("dp_updatedby")) {
                dp_updatedby = root.getInt("dp_updatedby");
            }
            // The image value is treated as a download URL and saved at once as
            // "<drillid>_<typeid>_small.jpg" (or "_large.jpg" below), blocking the parse until the
            // download finishes or fails.
            if (!root.isNull("sml_image")
                    && root.getString("sml_image") != null) {
                sml_imageByte = root.getString("sml_image");
                savePrivateExternalFile(sml_imageByte, drillid + "_" + typeid
                        + "_small.jpg");
            }
            if (!root.isNull("lrg_image")
                    && root.getString("lrg_image") != null) {
                lrg_imageByte = root.getString("lrg_image");
                savePrivateExternalFile(lrg_imageByte, drillid + "_" + typeid
                        + "_large.jpg");
            }
            if (!root.isNull("videouri")
                    && root.getString("videouri") != null) {
                videouri = root.getString("videouri");
            }

            drillBean.setDrillid(drillid);
            drillBean.setType(typeid);
            drillBean.setSkillid(skillid);
            drillBean.setName(name);
            drillBean.setDescription(description);
            if (isActive) {
                drillBean.setIsactive("1");
            } else {
                drillBean.setIsactive("0");
            }
            drillBean.setCreatedby(dr_createdby);
            drillBean.setUpdatedby(dr_updatedby);
            drillBean.setAge(age);
            drillBean.setBoundarymaxerror(boundarymaxerror);
            drillBean.setAccuracymaxerror(accuracymaxerror);
            drillBean.setVelocitymaxerror(velocitymaxerror);
            drillBean.setDuration(duration);
            drillBean.setFocusmaxerror(focusmaxerror);
            drillBean.setVideouri(videouri);

            drillBean.setDp_createdby(dp_createdby);
            drillBean.setDp_updatedby(dp_updatedby);
            // The bean keeps the server image values; syncDrill replaces them with the local file
            // names before storing.
            drillBean.setImageuri(sml_imageByte);
            drillBean.setImageuriLarge(lrg_imageByte);
            drillBean.setStage(stage);

            arrayDrill.add(drillBean);
        }
        return arrayDrill;
    }

    /**
     * Parses the skill response the same way handleSyncDrill parses drills: one top-level JSON
     * array, defaults for missing keys, "1"/"0" for isactive, and epoch-millisecond strings for
     * the timestamps that parse.
     */
    public List<SkillBean> handleSyncSkill(InputStream is)
            throws IOException, JSONException {
        List<SkillBean> arraySkill = new ArrayList<SkillBean>();

        String result = "";
        String description = null;
        int skillid = 0;
        int sportid = 0;

        boolean isActive = false;
        String name = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        String createdon = null;
        String updatedon = null;

        result = Common.convertStreamToString(is);
        JSONArray trainArray = new JSONArray(result);
        for (int i = 0; i < trainArray.length(); i++) {
            SkillBean skillBean = new SkillBean();
            JSONObject root = trainArray.getJSONObject(i);
            // As in handleSyncDrill, each row starts from the defaults.
            description = name = null;
            skillid = sportid = 0;
            isActive = false;
            if (!root.isNull("isactive")) {
                isActive = root.getBoolean("isactive");
            }
            if (!root.isNull("skillid")) {
                skillid = root.getInt("skillid");
            }
            if (!root.isNull("name")
                    && root.getString("name") != null) {
                name = root.getString("name");
            }
            if (!root.isNull("sportid")) {
                sportid = root.getInt("sportid");
            }

            if (!root.isNull("description")
                    && root.getString("description") != null) {
                description = root.getString("description");
            }

            if (!root.isNull("createdon")
                    && root.getString("createdon") != null) {
                createdon = root.getString("createdon");
                try {
                    Date dcreatedon = sdf.parse(createdon);
                    skillBean.setCreatedon(dcreatedon.getTime() + "");
                } catch (Exception e) {
                }
            }
            if (!root.isNull("updatedon")
                    && root.getString("updatedon") != null) {
                updatedon = root.getString("updatedon");
                try {
                    Date dupdatedon = sdf.parse(updatedon);
                    skillBean.setUpdatedon(dupdatedon.getTime() + "");
                } catch (Exception e) {
                }
            }

            skillBean.setDescription(description);
            skillBean.setName(name);
            skillBean.setSportid(sportid);
            if (isActive) {
                skillBean.setIsactive("1");
            } else {
                skillBean.setIsactive("0");
            }
            skillBean.setSkillid(skillid);
            arraySkill.add(skillBean);
        }
        return arraySkill;
    }

    /**
     * Appends "\n" after every line, so the text always ends with a newline when non-empty, and
     * "\r\n" line ends come out as "\n". An IOException mid-read returns the text read so far. The
     * stream is closed in every case.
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

    /**
     * Returns the installed versionName, or "" when the package lookup throws.
     */
    private String getAppVersion(Context context) {
        String appVersion = "";
        try {
            PackageManager manager = context
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    /**
     * Synchronized so that concurrent sync threads create and share one lock. A partial wake lock
     * keeps the CPU running with the screen off, and because wake locks count references by
     * default, each acquire in JobSync is paired with a release.
     */
    private synchronized PowerManager.WakeLock getLock() {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        }
        return (wakeLock);
    }

    /**
     * Looks only at the active network: no network or a network that is not connected gives false.
     * A roaming network still counts as connected.
     */
    protected boolean haveInternet() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        }

        if (info.isRoaming()) {
        }

        return true;
    }

    /**
     * Replaces the shared listener for every service instance; passing null detaches it.
     */
    public static void setUpdateListener(ServiceUpdateUIListener listener) {
        UI_UPDATE_LISTENER = listener;
    }

    /**
     * Opens a download stream for an image URL, rethrowing RestException as ApiException.
     */
    private InputStream runGetURL(String imageuri) throws ApiException,
            FileNotFoundException {
        InputStream isRaw;
        try {
            isRaw = restClient.getURL(imageuri);
        } catch (RestException e) {
            throw new ApiException("Failed to run GetAllView", e);
        }

        return isRaw;
    }

    /**
     * Files go to the app-specific external files directory. Any existing file with the same name
     * is deleted before the new download is written; a failed download leaves it as it was.
     */
    private void savePrivateExternalFile(String fileURL, String fName) {
        // A failed download returns before any file is touched, so an older file with the same
        // name is kept.
        InputStream is = null;
        try {
            is = runGetURL(fileURL);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }

        File folderDir = new File(getExternalFilesDir(null) + "/");
        File f = new File(folderDir, fName);
        if (f.exists()) {
            f.delete();
        }
        // mkdirs returns false when the folder already exists, so isDirectory admits that case as
        // well.
        if (folderDir.mkdirs() || folderDir.isDirectory()) {
            FileOutputStream fos = null;
            try {
                BufferedInputStream bis = new BufferedInputStream(is, 5120);
                fos = new FileOutputStream(folderDir + "/" + fName);

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[1024];
                while (true) {
                    int len1 = is.read(buf);
                    if (len1 == -1) {
                        break;
                    }
                    fos.write(buf, 0, len1);
                }
                bis.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The file stream is closed before the download stream, and both are closed
                // whether or not the copy succeeded.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expects the zero-based month from Date.getMonth, so 0 maps to January and 11 to December.
     * Any other value returns "".
     */
    public String convertStringMonthShort(int month) {
        String stringMonth = "";
        switch (month) {
            case 0:
                stringMonth = getString(R.string.label_jan);
                break;
            case 1:
                stringMonth = getString(R.string.label_feb);
                break;
            case 2:
                stringMonth = getString(R.string.label_mar);
                break;
            case 3:
                stringMonth = getString(R.string.label_abr);
                break;
            case 4:
                stringMonth = getString(R.string.label_may);
                break;
            case 5:
                stringMonth = getString(R.string.label_jun);
                break;
            case 6:
                stringMonth = getString(R.string.label_jul);
                break;
            case 7:
                stringMonth = getString(R.string.label_ago);
                break;
            case 8:
                stringMonth = getString(R.string.label_set);
                break;
            case 9:
                stringMonth = getString(R.string.label_oct);

                break;
            case 10:
                stringMonth = getString(R.string.label_nov);
                break;
            case 11:
                stringMonth = getString(R.string.label_dec);
                break;

        }
        return stringMonth;
    }

    private class JobSync extends Job {
        public JobSync(AlarmManager alarmManager,
                       PendingIntent pendingIntent, long interval) {
            super(alarmManager, pendingIntent, interval);
        }

        /**
         * When the wifi-only preference is set, a sync runs only over wifi; otherwise it runs on
         * any connection that syncronize accepts. The wake lock is released in finally so a failed
         * run does not keep the CPU awake.
         */
        public void run() {
            try {
                getLock().acquire();

                boolean wifiConnected = Common.wifiConnected(SyncService.this);
                boolean synWifi = bralaroPreferences.getSyncDataNoInternet();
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
     * Reads the subscription state from SaveSubs, keeps it in removeAdsBilling and returns it.
     */
    boolean loadData() {
        removeAdsBilling = saveSubs.getSubscriptionActive();

        return removeAdsBilling;
    }
}
