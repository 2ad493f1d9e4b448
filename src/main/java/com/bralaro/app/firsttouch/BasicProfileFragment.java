/*
 * Collects a user's first name, last name, date of birth and gender, stores them in the local
 * database and sends them to a REST server, either as a first sign-up or as an update of an
 * existing profile. On creation it reads the last known device position (GPS, then network) to
 * reverse geocode a country code, falling back to the SIM country. save() validates the form,
 * writes PartyBean and PartyPropertyBean rows marked unsynced, then starts BasicProfile or
 * UpdateBasicProfile. Those tasks look up a country code, send the JSON with a token and, on
 * success, mark the property row synced and move on. Fields such as countryCode, gender, nYear,
 * PartyId and uuid are shared between the UI thread and these background tasks.
 */
package com.bralaro.app.firsttouch;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.PartyPropertyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.TeamBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the profile form; dialogError and UpdateBasicProfile cast getActivity() to
 * HomeActivity, so the host must be that activity.
 */
public class BasicProfileFragment extends BaseActivityFragment {

    private static final String TAG = "ActivityBase";
    /**
     * Dialog id passed to the host activity's showDialog when UpdateBasicProfile reports a false
     * result.
     */
    private static final int DIALOG_FAILED = 1;
    /**
     * Format for the REST client's user agent; %s receives the app's versionName from
     * getAppVersion, or an empty string when that lookup fails.
     */
    private static final String USER_AGENT = "Android App %s";
    private RestServiceClient restClient = null;
    RelativeLayout main;
    ProgressBar pb_icon;
    Button menu_cancel;
    /**
     * Calendar year at creation time, the reference for the age check in save().
     */
    private int currentYear;
    private EditText et_first_name, et_last_name, et_dateof_birth;
    private RadioButton r_male, r_female;
    private RadioGroup radioGender;
    /**
     * 1 for male and 2 for female, set in save() from the radio buttons; it keeps its earlier
     * value when neither is checked, but save() stops before sending in that case.
     */
    private int gender;
    /**
     * Empty means no country found yet. It is filled by reverse geocoding or the SIM country in
     * onCreateView, by the device locale in save() when offline, and overwritten by the lookup at
     * the start of each background task.
     */
    private String countryCode = "";
    private BralaroPreferences bralaroPreferences;
    private TextView tv_gender;
    private String country;
    private DateFormat dateFormat;
    private DateValidator dateValidator;

    private android.location.LocationListener locListenD;
    /**
     * Minimum interval in milliseconds handed to requestLocationUpdates: 120000 in
     * loadLocationGPS2 and 60 in loadLocationGPS.
     */
    private long lMinTime = 0;
    /**
     * Party id and uuid from the sign-up response; handleBasicProfile sets them on the worker
     * thread and BasicProfile.onPostExecute reads them.
     */
    private String PartyId = null;
    private String uuid = null;
    private Location loc;
    private android.location.LocationManager lm;
    /**
     * Last position read by loadLocationGPS; getAddressFromPosition reverse geocodes these two
     * values.
     */
    protected double dCurrLatitude;
    protected double dCurrLongitude;
    /**
     * Minimum distance in metres between GPS updates.
     */
    private float fMinDistance = (float) 1000.0;
    private int mSatellites = 0;
    private String currLatitude = "";
    private String currLongitude = "";
    /**
     * Map returned by dataGPS(), with Double values under dCurrLatitude and dCurrLongitude, or
     * null when no last known position was found.
     */
    private HashMap dataGPS;

    static final int PICKUP_DATE_DIALOG_ID = 0;

    /**
     * A tap on the date of birth field opens the date picker, and so does leaving the last name
     * field (see settings).
     */
    private View.OnClickListener showDatePickerDialog = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            callDatePicker();

        }
    };
    /**
     * Date last shown in the picker; the month is 0-based, as Calendar uses it.
     */
    private int myYear;
    private int myMonth;
    private int myDay;
    /**
     * Year of birth; 0 until the picker sets it or a stored profile is loaded. The age check in
     * save() uses this value, not the text of the date field.
     */
    private int nYear = 0;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.basic_profile, container, false);

        String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
        restClient = new RestServiceClient(userAgent);

        Date now = new Date();
        // Date.getYear counts from 1900, so 1900 is added to get the calendar year.
        currentYear = now.getYear() + 1900;
        pb_icon = (ProgressBar) view.findViewById(R.id.img_icon);
        pb_icon.setVisibility(View.GONE);

        bralaroPreferences = new BralaroPreferences(getActivity());

        // Fills dataGPS, which decides below between reverse geocoding and the SIM country; on the
        // way it may register location updates or show the GPS settings prompt.
        activeLocation();

        // Binds the widgets; this has to happen before the code below, which uses et_first_name
        // and the radio buttons.
        settings(view);

        if (dataGPS != null) {

            // Both keys hold boxed Double values, as put by loadLocationGPS2 or
            // getTriangulationData.
            Double dCurrLongitude = (Double)dataGPS.get("dCurrLongitude");
            Double dCurrLatitude = (Double)dataGPS.get("dCurrLatitude");


            Geocoder gc = new Geocoder(getActivity(), Locale.getDefault());
            try {
                // Asks for at most one address and keeps only its country name and ISO country
                // code; a geocoder failure is logged, and both a failure and an empty result leave
                // countryCode empty.
                List<Address> addresses = gc.getFromLocation(dCurrLatitude, dCurrLongitude, 1);
                StringBuilder sb = new StringBuilder();
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);

                    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i)).append("\n");
                    }
                    sb.append(address.getLocality()).append("\n");
                    sb.append(address.getPostalCode()).append("\n");
                    sb.append(address.getCountryName());

                    country = address.getCountryName();
                    countryCode = address.getCountryCode();
                }
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }
        } else {

            //country
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Without a location the SIM's country ISO code is used, upper-cased; an empty or null
            // SIM value leaves countryCode empty.
            String locale = tm.getSimCountryIso();
            String networkOperator = tm.getNetworkCountryIso();

            if (locale != null && locale.length() > 0) {
                countryCode = locale;
                countryCode = countryCode.toUpperCase();
            }

            et_first_name.requestFocus();
        }

        Button bt_save = (Button) view.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });

        // When a profile was already saved (getValidOK), the form is filled from the local party
        // row for the stored email, so the next save() takes the update path.
        if (bralaroPreferences != null && bralaroPreferences.getValidOK()) {
            PartyBean bean = BralaroDatabase.instance(getActivity()).getParty(bralaroPreferences.getEmail());
            if (bean != null) {
                et_first_name.setText(bean.getFirstname());
                et_last_name.setText(bean.getLastname());
                // Any gender id other than 1 checks the female button.
                if (bean.getGenderid() == 1) {
                    r_male.setChecked(true);
                } else {
                    r_female.setChecked(true);
                }

                et_dateof_birth.setText(bean.getDob());
                // Restoring nYear lets save() pass the age check without reopening the picker.
                nYear = bean.getYob();

                PartyPropertyBean partyPropertyBean;
                if (bralaroPreferences.getPartyId() != null && bralaroPreferences.getPartyId().length() > 0) {
                    partyPropertyBean = BralaroDatabase.instance(getActivity()).getPartyProperty(bralaroPreferences.getPartyId());
                } else {
                    partyPropertyBean = BralaroDatabase.instance(getActivity()).getPartyProperty();
                }
            }
        }

        //disabling the softkey
        et_dateof_birth.setInputType(InputType.TYPE_NULL);

        return view;
    }

    @Override
    public void onDestroy() {
        // the location updates asked for in onCreateView end with the fragment
        if (lm != null && locListenD != null) {
            // The listener is set to null so a later location call registers a new one.
            lm.removeUpdates(locListenD);
            locListenD = null;
        }
        super.onDestroy();
    }

    /**
     * Clears every error marker, so only the first failing check of this save shows one.
     */
    private void unerror() {

        et_first_name.setError(null);
        et_last_name.setError(null);
        et_dateof_birth.setError(null);
        tv_gender.setError(null);
    }

    private void save() {

        unerror();
        et_dateof_birth.setError(null);
        // If neither button is checked, gender keeps its earlier value; the gender check further
        // down stops the save in that case.
        if (r_male.isChecked()) {
            gender = 1;
        }
        if (r_female.isChecked()) {
            gender = 2;
        }

        String userFirstName = et_first_name.getText().toString().trim();
        String userLastName = et_last_name.getText().toString().trim();
        String dob = et_dateof_birth.getText().toString().trim();
        dateValidator = new DateValidator();

        // Checks run in order and stop at the first failure, focusing that field: first name, then
        // last name, then date of birth.
        if (userFirstName.length() == 0) {
            et_first_name.requestFocus();
            et_first_name.setError(getString(R.string.title_missing_firstname));
            return;
        } else if (userLastName.length() == 0) {
            et_last_name.requestFocus();
            et_last_name.setError(getString(R.string.title_missing_lastname));
            return;
        } else if (userLastName.length() == 0) {
            et_last_name.requestFocus();
            et_last_name.setError(getString(R.string.title_missing_lastname));
            return;
        } else if (dob.length() == 0) {
            et_dateof_birth.requestFocus();
            et_dateof_birth.setError(getString(R.string.title_missing_dob));
            return;
        }

        // Age is counted in whole calendar years from nYear alone, so month and day play no part,
        // and it must lie in 5 to 25 inclusive. If nYear is still 0, xyear equals the current
        // year, and the check fails.
        int xyear = currentYear - nYear;

        if (!isInRange(5, 25, xyear)) {
            et_dateof_birth.requestFocus();
            et_dateof_birth.setError(getString(R.string.title_missing_dob2));
        } else if (!(r_female.isChecked() || r_male.isChecked())) {
            tv_gender.setFocusableInTouchMode(true);
            tv_gender.requestFocus();
            tv_gender.setError(getString(R.string.title_missing_gender));
        } else {

            boolean save = true;
            if (save) {
                Date now = new Date();

                PartyBean pb = new PartyBean();
                // The bean gets the untrimmed text, while the emptiness checks above used the
                // trimmed text.
                pb.setFirstname(et_first_name.getText().toString());
                pb.setLastname(et_last_name.getText().toString());
                pb.setGenderid(gender);
                pb.setEmail(bralaroPreferences.getEmail());
                // Creation time is stored as epoch milliseconds in string form.
                pb.setCreatedon("" + now.getTime());
                pb.setDob(dob);
                pb.setYob(nYear);
                pb.setCreatedby(1);

                PartyPropertyBean ppb = new PartyPropertyBean();

                // An empty code is replaced by the device locale's country only when there is no
                // internet; with internet it stays empty here, and the background task sets it
                // from its own lookup.
                if (countryCode != null && countryCode.length() == 0) {
                    if (  !Common.haveInternet(getActivity())) {
                        countryCode = getResources().getConfiguration().locale.getCountry();
                    }
                } else {
                    Log.i("get Country Code  ++++++++++++++++++++++++++++++++ ", countryCode);
                }

                ppb.setCountryCode(countryCode);

                // A season id of 0 and no team id are stored when the local tables have no season
                // or no team.
                SeasonBean seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
                int iSeasonID = 0;
                if (seasonBean != null) {

                    iSeasonID = seasonBean.getSeasonid();
                }

                ppb.setSeasonid(iSeasonID);
                ppb.setCreatedby(1);

                List<TeamBean> teamBean = BralaroDatabase.instance(getActivity()).getTeam();
                if (teamBean != null && teamBean.size() > 0) {
                    ppb.setTeamid(teamBean.get(0).getTeamid());
                }

                // getValidOK marks an existing profile, which means updating the local rows and
                // sending a PUT; otherwise new rows are inserted and the sign-up POST is sent.
                if (bralaroPreferences != null && bralaroPreferences.getValidOK()) {

                    // unsynced until the server confirms the update (UpdateBasicProfile)
                    ppb.setSyncedon(null);

                    //update
                    BralaroDatabase.instance(getActivity()).updatePartyData(bralaroPreferences.getEmail(), pb);
                    BralaroDatabase.instance(getActivity()).updatePartyPropertyData(bralaroPreferences.getPartyId(), ppb);

                    // The error dialog appears only when there is no internet and airplane mode is
                    // on; with no internet but airplane mode off, the task still runs and its own
                    // result decides what follows.
                    if (  !Common.haveInternet(getActivity()) && Common.isAirplaneModeOn(getActivity())) {
                        dialogError();
                    } else {
                        new UpdateBasicProfile().execute();
                    }
                } else {

                    // unsynced until the server confirms the sign-up (BasicProfile)
                    ppb.setSyncedon(null);
                    BralaroDatabase.instance(getActivity()).insertParty(pb);
                    BralaroDatabase.instance(getActivity()).insertPartyProperty(ppb);

                    // An offline sign-up is accepted on the device: the profile counts as valid,
                    // email validation is cleared, the keyboard is hidden and the user moves on,
                    // with the rows left unsynced.
                    if (  !Common.haveInternet(getActivity()) && Common.isAirplaneModeOn(getActivity())) {
                        bralaroPreferences.setEmailValidation(false);
                        bralaroPreferences.setvalidOK(true);

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_first_name.getWindowToken(), 0);
                        getActivity().finish();
                        Intent first = new Intent(getActivity(), WhatToDoActivity.class);
                        startActivity(first);

                    } else {
                        new BasicProfile().execute();
                    }
                }

            }
        }
    }

    /**
     * Rounds half away from zero using the absolute value: 2.5 gives 3, 2.4 gives 2 and -2.5 gives
     * -3.
     */
    private int round(double d) {
        double dAbs = Math.abs(d);
        int i = (int) dAbs;
        double result = dAbs - (double) i;
        if (result < 0.5) {
            return d < 0 ? -i : i;
        } else {
            return d < 0 ? -(i + 1) : i + 1;
        }
    }

    /**
     * Inclusive range check that accepts the bounds in either order, so isInRange(25, 5, 10) is
     * true; when min equals max, only that value passes.
     */
    private boolean isInRange(int min, int max, int value) {
        boolean valid = true;
        if (max > min) {
            if (value < min || value > max) {
                valid = false;
            }
        } else {
            if (value < max || value > min) {
                valid = false;
            }
        }
        return valid;

    }

    private void settings(View view) {
        // The display pattern comes from a string resource; callDatePicker cuts the text at fixed
        // character positions, so the pattern must keep month, day and year where it expects them.
        dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_display_format2));

        tv_gender = (TextView) view.findViewById(R.id.tv_gender);

        radioGender = (RadioGroup) view.findViewById(R.id.radioGender);
        // Any selection clears the error set by the gender check in save().
        radioGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioMale:
                        tv_gender.setError(null);
                        break;
                    case R.id.radioFemale:
                        tv_gender.setError(null);
                        break;
                }

            }
        });

        r_male = (RadioButton) view.findViewById(R.id.radioMale);
        r_female = (RadioButton) view.findViewById(R.id.radioFemale);
        et_first_name = (EditText) view.findViewById(R.id.et_first_name);
        et_last_name = (EditText) view.findViewById(R.id.et_last_name);

        et_dateof_birth = (EditText) view.findViewById(R.id.et_dateof_birth);
        et_dateof_birth.setOnClickListener(showDatePickerDialog);

        // Losing focus on last name opens the date picker, which leads the user straight to the
        // birth date.
        et_last_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    callDatePicker();
                }
            }
        });

    }

    /**
     * Scans the running services for SyncService by class name and returns false when the fragment
     * is detached; BasicProfile starts the service only when this returns false.
     */
    private boolean isMyServiceSyncUpdateNameRunning() {
        if (getActivity() != null) {
            ActivityManager manager =
                    (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (SyncService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Same scan for IUpdateService, but it calls getActivity() without a null check, so the
     * fragment must be attached.
     */
    private boolean isMyServiceUpdateNameRunning() {
        ActivityManager manager =
                (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (IUpdateService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the package's versionName, or an empty string if the package lookup fails.
     */
    protected String getAppVersion(Context context) {
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Each run helper hands the call to restClient and turns a RestException into an ApiException
     * that keeps the cause; all three use the same message text.
     */
    private InputStream runPostPush(String route, String data, String token) throws ApiException, FileNotFoundException {
        try {
            InputStream isRaw = this.restClient.postBinaryEncriptUUID(route, data, token);
            return isRaw;
        } catch (RestException e) {
            throw new ApiException("Failed to run GetAllView", e);
        }
    }

    /**
     * Plain GET with no token, used for the country code lookup.
     */
    private InputStream runGet(String route) throws ApiException, FileNotFoundException {
        try {
            InputStream isRaw = this.restClient.getBinaryJson(route);
            return isRaw;
        } catch (RestException e) {
            throw new ApiException("Failed to run GetAllView", e);
        }
    }

    /**
     * True only when the response JSON has a non-null Messages value equal to "Sucess", ignoring
     * case; any other value or a missing key gives false, and malformed JSON throws JSONException
     * to the caller.
     */
    public Boolean handleUpdateBasicProfile(InputStream is) throws IOException, JSONException {

        boolean value = false;

        String result = Common.convertStreamToString(is);
        Log.i("", result);
        JSONObject root = new JSONObject(result);

        if (!root.isNull("Messages")) {
            if (root.getString("Messages") != null) {
                if (root.getString("Messages").equalsIgnoreCase("Sucess")) {
                    value = true;
                } else {
                    value = false;
                }
            }
        }

        return value;
    }

    /**
     * Applies the same success test as handleUpdateBasicProfile and also copies PartyId and uuid
     * into the fragment's fields when present; when they are absent, the fields keep what an
     * earlier call left.
     */
    public Boolean handleBasicProfile(InputStream is) throws IOException, JSONException {

        boolean value = false;

        String result = Common.convertStreamToString(is);
        Log.i("", result);
        JSONObject root = new JSONObject(result);

        if (!root.isNull("Messages")) {
            if (root.getString("Messages") != null) {
                if (root.getString("Messages").equalsIgnoreCase("Sucess")) {
                    value = true;
                } else {
                    value = false;
                }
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
                //write date create
                Date now = new Date();
                // Date.getYear counts from 1900 and getMonth from 0, so both are adjusted. Month
                // and day then go through Common.getLeftCero before being joined into a
                // registration date string ending in a midnight time.
                int year = now.getYear() + 1900;
                int month = now.getMonth() + 1;
                int day = now.getDate();
                String registerDate = year + "-" + Common.getLeftCero(month) + "-" + Common.getLeftCero(day) + "T00:00:00";
                bralaroPreferences.setCreadonFirstInstall(registerDate);
            }
        }

        return value;
    }

    /**
     * Reads and logs the whole stream, then always returns false.
     */
    public Boolean handleAppLoad(InputStream is) throws IOException, JSONException {

        boolean value = false;

        String result = Common.convertStreamToString(is);
        Log.i("", result);

        return value;
    }

    /**
     * PUT with the JSON body and token, used by UpdateBasicProfile.
     */
    private InputStream runPutPush(String route, String jsonData, String token) throws ApiException, FileNotFoundException {
        try {
            InputStream isRaw = this.restClient.putBinaryJson(route, jsonData, token);
            return isRaw;
        } catch (RestException e) {
            throw new ApiException("Failed to run GetAllView", e);
        }
    }


    /**
     * Returns a map with the last known position, trying GPS first and network second, or null
     * when neither has one or any exception occurs. When a position is found, it registers GPS
     * updates every 120000 ms or 1000 m, but only if no listener exists yet.
     */
    public HashMap loadLocationGPS2() {
        HashMap hashReturn;
        try {


            hashReturn = new HashMap();

            lm = (android.location.LocationManager) getActivity().getSystemService(android.content.Context.LOCATION_SERVICE);
            loc = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            }

            if (loc != null) {
                hashReturn = new HashMap();
                hashReturn.put("dCurrLatitude", loc.getLatitude());
                hashReturn.put("dCurrLongitude",loc.getLongitude());

                lMinTime = 120000L; // every 2 minutes
                if (locListenD == null) {
                    locListenD = new DispLocListener();
                    lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, lMinTime, fMinDistance, locListenD);
                }
            } else if (loc == null) {

                hashReturn = null;

            }

        } catch (Exception e) {
            System.out.println(" " + e.getMessage());
            hashReturn = null;
        }
        return hashReturn;
    }

    /**
     * Same lookup as loadLocationGPS2, but it writes the dCurrLatitude and dCurrLongitude fields
     * and returns whether a position was found. DispLocListener runs it on every callback, and it
     * registers updates with the 60 ms interval from loadSettingsUpdateFrequency only when no
     * listener exists.
     */
    protected boolean loadLocationGPS() {
        boolean blnReturn = true;

        if (getActivity() != null) {
            if (getActivity().getSystemService(Context.LOCATION_SERVICE) != null) {

                lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc == null) {
                    loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (loc != null) {
                    blnReturn = true;
                    dCurrLatitude = loc.getLatitude();
                    dCurrLongitude = loc.getLongitude();

                    lMinTime = loadSettingsUpdateFrequency();
                    if (locListenD == null) {
                        locListenD = new DispLocListener();
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, lMinTime, fMinDistance, locListenD);
                    }
                } else {
                    blnReturn = false;
                }
            } else {
                blnReturn = false;
            }
        } else {
            blnReturn = false;
        }

        return blnReturn;
    }

    /**
     * Always returns 60; the first assignment is overwritten.
     */
    protected long loadSettingsUpdateFrequency() {
        long longUpdateFrequency = 1L;

        longUpdateFrequency = 60;
        return longUpdateFrequency;
    }

    /**
     * Reverse geocodes the current position fields and only logs the first two address lines; a
     * geocoder IOException is logged.
     */
    protected void getAddressFromPosition() {
        Geocoder gc;
        try {
            gc = new Geocoder(getActivity(), Locale.getDefault());
            try {
                List<Address> addressResult = gc.getFromLocation(dCurrLatitude, dCurrLongitude, 1);
                if (addressResult.isEmpty() == false) {
                    Address resultAddress = addressResult.get(0);
                    String strResolveAddress = " " + resultAddress.getAddressLine(0) + ", " + resultAddress.getAddressLine(1);
                    Log.d("Address", strResolveAddress);
                }
            } catch (IOException e) {
                Log.e(" ", e.getMessage());
            }
        } finally {
        }
    }

    /**
     * Handles three cases. A map with a latitude stores both coordinates as strings in
     * currLatitude and currLongitude. A null result is returned as is, so no coarse lookup
     * happens. A non-null map without a latitude falls back to getTriangulationData.
     */
    private HashMap dataGPS() {
        HashMap hashLoadLocationGPS = loadLocationGPS2();

        if (hashLoadLocationGPS != null && hashLoadLocationGPS.get("dCurrLatitude") != null) {


            currLatitude = hashLoadLocationGPS.get("dCurrLatitude").toString();
            currLongitude = hashLoadLocationGPS.get("dCurrLongitude").toString();

            double latitude = (double)hashLoadLocationGPS.get("dCurrLatitude");
            double longitude = (double)hashLoadLocationGPS.get("dCurrLongitude");

        } else if (hashLoadLocationGPS == null) {


        } else {

            hashLoadLocationGPS = getTriangulationData();

            if (hashLoadLocationGPS != null && hashLoadLocationGPS.get("dCurrLatitude") != null){

                currLatitude = hashLoadLocationGPS.get("dCurrLatitude").toString();
                currLongitude = hashLoadLocationGPS.get("dCurrLongitude").toString();
                double latitude = (double)hashLoadLocationGPS.get("dCurrLatitude");
                double longitude = (double)hashLoadLocationGPS.get("dCurrLongitude");
            }

        }

        return hashLoadLocationGPS;

    }

    /**
     * Picks the best enabled provider for coarse accuracy, registers updates on it every 1000 ms
     * with no distance limit, and returns its last known position. If that provider has no
     * position, the map holds 0.0 for both keys; if no provider is enabled, the GPS prompt is
     * shown and an empty map is returned.
     */
    protected HashMap getTriangulationData() {
        HashMap hashLocation = new HashMap();
        double lat = 0, lng = 0;
        String provider;

        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        provider = lm.getBestProvider(criteria, true);

        // Last known location of the best enabled provider
        if (provider != null) {
            if (locListenD == null) {
                locListenD = new DispLocListener();
            }
            lm.requestLocationUpdates(provider, 1000, 0, locListenD);

            Location location = lm.getLastKnownLocation(provider);
            if (location != null) {
                lat = location.getLatitude();
                lng = location.getLongitude();
            }

            hashLocation.put("dCurrLatitude", lat);
            hashLocation.put("dCurrLongitude", lng);

        } else {

            configureGPS();
        }
        return hashLocation;
    }

    /**
     * Ignores the location it is handed and re-reads the last known one through loadLocationGPS on
     * every callback, including provider and status changes.
     */
    public class DispLocListener implements android.location.LocationListener {

        @Override
        public void onLocationChanged(android.location.Location location) {

            loadLocationGPS();
        }

        @Override
        public void onProviderDisabled(String s) {

            loadLocationGPS();
        }

        @Override
        public void onProviderEnabled(String s) {

            loadLocationGPS();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

            loadLocationGPS();
        }

    }

    /**
     * Prompt that can't be cancelled by back or outside taps; the positive button opens the system
     * location settings and the negative one just closes it. The message and button texts are
     * literal strings, not resources.
     */
    private void configureGPS() {

        new AlertDialog.Builder(getActivity()).setMessage("Turn on GPS").setCancelable(false)
                .setPositiveButton("Configurar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showSettingLocation2();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void showSettingLocation2() {
        Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    private void activeLocation() {

        dataGPS = dataGPS();

    }

    /**
     * Returns the text of the first non-loopback address on any interface, which may be IPv6; null
     * when there is none or the interfaces can't be listed.
     */
    public String getLocalIpAddress2() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();


                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("", ex.toString());
        }
        return null;
    }


    /**
     * Returns the first IPv4 address whose text doesn't contain 127.0.0.1. Resolving a literal
     * address with getAllByName needs no name lookup; if it still throws UnknownHostException,
     * that address is returned unchecked, whatever its type. Returns null when nothing matches.
     */
    public static InetAddress getLocalAddress() {
        InetAddress local = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    String x = inetAddress.getHostAddress().toString();
                    try {
                        InetAddress[] addrs = InetAddress.getAllByName(x);
                        for (InetAddress addr : addrs) {
                            if (addr instanceof Inet4Address) {
                                if (!x.contains("127.0.0.1"))
                                    return (Inet4Address) addr;
                            }
                        }
                    } catch (UnknownHostException e) {

                        return inetAddress;
                    }
                }

            }
        } catch (SocketException ex) {
            Log.e("Common", ex.toString());
        }
        return local;
    }

    /**
     * Fetches the public address as text from an external service. The body is read only when the
     * reply states a length under 1024 bytes; an unknown length (-1), a larger body or any
     * exception gives null.
     */
    public String getExternalIP() {
        String response = null;

        try {

            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet("http://api-sth01.exip.org/?call=ip");
            HttpResponse httpResp = httpclient.execute(httpget);
            HttpEntity resEntity = httpResp.getEntity();

            if (resEntity != null) {
                long length = resEntity.getContentLength();
                if (length != -1 && length < 1024) {
                    response = EntityUtils.toString(resEntity);
                }
            }

        } catch (Exception e) {
            response = null;
        }
        return response;
    }

    /**
     * Opens the picker at the date in the field when it has text, else at today. The text is cut
     * by position: month from characters 0 to 1, day from 3 to 4, year from 6 to the end, so month
     * text 07 becomes Calendar month 6. Text that doesn't fit this layout throws an index or
     * NumberFormatException.
     */
    private void callDatePicker() {

        Calendar c = Calendar.getInstance();

        if (et_dateof_birth != null && et_dateof_birth.getText().toString() != null && et_dateof_birth.getText().toString().length() > 0) {

            String sdate = et_dateof_birth.getText().toString();
            String day = sdate.substring(3, 5);
            String month = sdate.substring(0, 2);
            String year = sdate.substring(6);

            myDay = Integer.parseInt(day);
            myMonth = Integer.parseInt(month) - 1;
            myYear = Integer.parseInt(year);

            DatePickerDialog dDialog = new DatePickerDialog(getActivity(),
                    myDateSetListener, myYear, myMonth, myDay);
            dDialog.show();
        } else {
            myYear = c.get(Calendar.YEAR);
            myMonth = c.get(Calendar.MONTH);
            myDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dDialog = new DatePickerDialog(getActivity(),
                    myDateSetListener, myYear, myMonth, myDay);
            dDialog.show();
        }
    }

    /**
     * Keeps the chosen year in nYear for the age check and writes the date into the field in
     * dateFormat; monthOfYear is already 0-based, as Calendar.set expects.
     */
    private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int Year, int monthOfYear,
                              int dayOfMonth) {
            nYear = Year;

            Calendar c = Calendar.getInstance();
            c.set(Year, monthOfYear, dayOfMonth);


            String filter = dateFormat.format(c.getTime());
            et_dateof_birth.setText(filter);
        }
    };

    /**
     * Builds a picker from the last myYear, myMonth and myDay for PICKUP_DATE_DIALOG_ID; any other
     * id gives null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PICKUP_DATE_DIALOG_ID:
                dialog = new DatePickerDialog(getActivity(), myDateSetListener, myYear, myMonth, myDay);
        }
        return dialog;
    }

    /**
     * Error dialog that can't be cancelled and has only an OK button; OK switches the host to menu
     * fragment 3.
     */
    private void dialogError() {

        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_custom_modal2);
        alertDialog.setCancelable(false);

        TextView tv_custom_message_title = (TextView) alertDialog.findViewById(R.id.txt_custom_message_title);
        tv_custom_message_title.setText(R.string.error_sync_server_title);

        TextView tm = (TextView) alertDialog.findViewById(R.id.txt_custom_message);
        tm.setText(R.string.error_sync_server);

        Button bt_next = (Button) alertDialog.findViewById(R.id.bt_next);
        bt_next.setText("OK");
        bt_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ((HomeActivity) getActivity()).setMenuFragment(3, true);
            }
        });

        Button bt_cancel = (Button) alertDialog.findViewById(R.id.bt_cancel);
        bt_cancel.setVisibility(View.GONE);

        alertDialog.show();
    }

    /**
     * Returns the countryCode string from the lookup response, or null when the key is missing or
     * null; the local variable hides the field of the same name.
     */
    public String handleCountryCode(InputStream is) throws IOException, JSONException {

        String countryCode = null;

        String result = Common.convertStreamToString(is);
        JSONObject root = new JSONObject(result);

        if (!root.isNull("countryCode")) {
            if (root.getString("countryCode") != null) {
                countryCode = root.getString("countryCode");
            }
        }

        return countryCode;
    }

    /**
     * Sign-up task; its pre and post steps run on the UI thread and show and hide pb_icon around
     * the request.
     */
    private class BasicProfile extends AsyncTask<String, Void, Boolean> {

        boolean validResponse = false;

        @Override
        protected Boolean doInBackground(String... urls) {

            try {

                String urls2 = "http://ip-api.com/json";
                // The lookup runs first and overwrites countryCode, possibly with null; if it
                // throws, nothing is posted and the task reports false.
                countryCode = handleCountryCode(runGet(urls2));

                String urlHost = "https://api.profileapp.example";

                // The same UUID from Common.GetUUID goes into the body and, with the date below,
                // into the token from Common.CreateToken.
                String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());

                String asyncruta = urlHost + "/api/party/postsignup";

                JSONObject rootBody = new JSONObject();
                rootBody.put("fname", et_first_name.getText().toString());
                rootBody.put("lname", et_last_name.getText().toString());
                rootBody.put("email", bralaroPreferences.getEmail());
                rootBody.put("dob", et_dateof_birth.getText().toString());
                rootBody.put("gender", gender);
                rootBody.put("UUID", randomUUID);
                rootBody.put("createdby", 1);

                // A stored server time delta gives the date for the token; when Common.getDetaDate
                // returns nothing, the device date is used.
                float fDateDeltaServer = bralaroPreferences.getServerDelta();
                String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
                if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0) {
                    sDateDeltaServer = Common.getDateDevice();
                }

                String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

                List<TeamBean> teamBean = BralaroDatabase.instance(getActivity()).getTeam();
                if (teamBean != null && teamBean.size() > 0) {
                    rootBody.put("teamid", teamBean.get(0).getTeamid());
                }
                SeasonBean seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
                int iSeasonID = 0;
                if (seasonBean != null) {
                    iSeasonID = seasonBean.getSeasonid();
                }

                rootBody.put("yob", nYear);
                rootBody.put("seasonid", iSeasonID);
                rootBody.put("countrycode", countryCode);

                String jsonData = rootBody.toString();
                Log.i("", jsonData);
                // The result stays false unless the response reports success; any exception above
                // is printed and also leaves false.
                validResponse = handleBasicProfile(runPostPush(asyncruta, jsonData.toString(), encryptUUID));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return validResponse;
        }

        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            // On failure the profile is still marked valid, so the next save takes the update
            // path, and the error dialog is shown.
            if (!result) {
                // as offline: the profile stays on the device, unsynced, for the next sync
                bralaroPreferences.setvalidOK(true);
                dialogError();
            } else {
                if (validResponse && bralaroPreferences != null && bralaroPreferences.getEmailValidation()) {
                    bralaroPreferences.setEmailValidation(false);
                }
                // A returned PartyId is written into both local rows and into preferences, the
                // property row is marked synced with Y, and the two services are started if they
                // aren't already running.
                if (PartyId != null) {
                    BralaroDatabase.instance(getActivity()).updatePartyId(bralaroPreferences.getEmail(), PartyId);
                    BralaroDatabase.instance(getActivity()).updatePartyIdPartyProperty(PartyId);
                    PartyPropertyBean ppb = BralaroDatabase.instance(getActivity()).getPartyProperty(PartyId);
                    ppb.setSyncedon("Y");
                    BralaroDatabase.instance(getActivity()).updatePartyPropertyData(PartyId, ppb);

                    bralaroPreferences.setPartyId(PartyId);

                    if (!isMyServiceSyncUpdateNameRunning()) {
                        Intent msgIntent = new Intent(getActivity(), SyncService.class);
                        getActivity().startService(msgIntent);
                    }

                    if (!isMyServiceUpdateNameRunning()) {
                        Intent msgIntent = new Intent(getActivity(), IUpdateService.class);
                        getActivity().startService(msgIntent);
                    }
                }
                // The returned uuid replaces the stored one, which UpdateBasicProfile later uses
                // for its token.
                if (uuid != null) {
                    bralaroPreferences.setUuid(uuid);
                }

                bralaroPreferences.setvalidOK(true);

                // The activity is finished before the user guide opens, so back navigation doesn't
                // return to this form.
                getActivity().finish();
                Intent first = new Intent(getActivity(), UserGuideActivity.class);
                startActivity(first);
            }
        }
    }


    /**
     * Update task for an existing party; doInBackground returns true on every path, so what the
     * user sees depends on validResponse.
     */
    private class UpdateBasicProfile extends AsyncTask<String, Void, Boolean> {

        boolean validResponse = false;

        @Override
        protected Boolean doInBackground(String... urls) {

            try {

                String urls2 = "http://ip-api.com/json";
                // Same country lookup as BasicProfile; here the code is sent under the key
                // countryid.
                countryCode = handleCountryCode(runGet(urls2));

                String urlHost = "https://api.profileapp.example";

                String asyncruta = urlHost + "/api/party/putsignup";

                JSONObject rootBody = new JSONObject();
                rootBody.put("partyid", bralaroPreferences.getPartyId());
                rootBody.put("fname", et_first_name.getText().toString());
                rootBody.put("lname", et_last_name.getText().toString());
                rootBody.put("dob", et_dateof_birth.getText().toString());
                rootBody.put("gender", gender);
                rootBody.put("countryid", countryCode);

                // createdby is the stored party id as an int, or 0 when none is stored; a
                // non-numeric id throws, which the catch below handles, leaving validResponse
                // false.
                int ipartyId = 0;
                if (bralaroPreferences.getPartyId() != null && bralaroPreferences.getPartyId().length() > 0)
                    ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());


                rootBody.put("createdby", ipartyId);

                List<TeamBean> teamBean = BralaroDatabase.instance(getActivity()).getTeam();
                if (teamBean != null && teamBean.size() > 0) {
                    rootBody.put("teamid", teamBean.get(0).getTeamid());
                }
                SeasonBean seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
                int iSeasonID = 0;
                if (seasonBean != null) {
                    iSeasonID = seasonBean.getSeasonid();
                }

                rootBody.put("seasonid", iSeasonID);
                rootBody.put("yob", nYear);
                rootBody.put("email", bralaroPreferences.getEmail());

                String jsonData = rootBody.toString();

                float fDateDeltaServer = bralaroPreferences.getServerDelta();
                String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
                if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0) {
                    sDateDeltaServer = Common.getDateDevice();
                }

                // The token is built from the stored uuid, which a successful sign-up saved.
                String myUUID = bralaroPreferences.getUuid();
                String randomUUID = Common.GetUUID(myUUID);
                String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

                validResponse = handleUpdateBasicProfile(runPutPush(asyncruta, jsonData.toString(), encryptUUID));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }


        protected void onPreExecute() {
            pb_icon.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result) {
            pb_icon.setVisibility(View.GONE);
            if (!result) {
                getActivity().showDialog(DIALOG_FAILED);
            } else {

                // On a success message the property row is marked synced and the host switches to
                // menu fragment 3; otherwise the error dialog appears and the row stays unsynced,
                // as save() left it.
                if (validResponse) {
                    PartyPropertyBean ppb = BralaroDatabase.instance(getActivity()).getPartyProperty(bralaroPreferences.getPartyId());
                    if (ppb != null) {
                        ppb.setSyncedon("Y");
                        BralaroDatabase.instance(getActivity()).updatePartyPropertyData(bralaroPreferences.getPartyId(), ppb);
                    }
                    ((HomeActivity) getActivity()).setMenuFragment(3, true);
                } else {
                    dialogError();
                }
            }
        }

    }

}
