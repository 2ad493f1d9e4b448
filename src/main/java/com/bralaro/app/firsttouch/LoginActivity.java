/*
 * Runs the e-mail sign-in screen. On launch it seeds reference data the first time, starts
 * background services that are not already running and probes the API over HTTPS, then either
 * forwards a returning user or asks for an e-mail. The accept action checks the address against
 * the server through a chain of AsyncTasks; each task builds its token from the stored device UUID
 * and a server-adjusted date, and all of them share one progress bar. The account count picks the
 * next step. One match asks for the code, marks the e-mail validated, downloads drill values and
 * saves the party through savedata. Zero matches asks for a code and continues through
 * noExistEmailBody2. The tasks hand results on through the data and _valCount fields and the
 * preferences, so ValidateEmail must finish before savedata or noExistEmailBody2 reads them.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaro.bean.soccer.ClubBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.GenderBean;
import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.PartyPropertyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.bean.soccer.TeamBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SeasonUIListener so SeasonService can call updateSeason; onCreate registers this
 * instance as that listener.
 */
public class LoginActivity extends Activity  implements SeasonUIListener {

	
	/**
	 * Id handed to the framework's showDialog when a task reports a false result.
	 */
	private static final int DIALOG_FAILED = 1;
	private EditText et_email;
	/**
	 * Copied from the stored e-mail-validation flag in onCreate; picks between the returning-user
	 * layout and the auto-forward path, and steers noExistEmailBody2.
	 */
	private boolean validateEmail = false;
	
	/**
	 * Last validatedOn value read by handleValidateEmail, which also writes it to the party row in
	 * the database.
	 */
	private String validateONN;
	/**
	 * Preference file and key for the one-time seeding flag; a false or missing value means
	 * insertData has not yet completed.
	 */
	private static final String PREFERENCES_INITIALDATADB2 = "initialdata2";
	private static final String PREFERENCE_PROPERTIESDB2 = "saveDBs2";
	/**
	 * Static so the static accept method can write the flag; assigned in onCreate before accept
	 * runs.
	 */
	protected static SharedPreferences preferences2;
	/**
	 * Single progress indicator shared by every AsyncTask here: each task shows it in onPreExecute
	 * and hides it in onPostExecute.
	 */
	ProgressBar pb_icon;
	/**
	 * Map returned by handleEmail inside ValidateEmail, holding "count" and, for matched accounts,
	 * the "partyBean" and "partyPropertyBean" lists that savedata stores later.
	 */
	private HashMap data;
	/**
	 * Copy of the last ValidateEmail count, read by noExistEmailBody2 after the code dialog to
	 * tell a count of 0 from other counts.
	 */
	private int _valCount;
	/**
	 * Format for the HTTP user agent; %s takes the versionName from getAppVersion.
	 */
	private static final String USER_AGENT = "Android App %s";
	/**
	 * Created in onCreate before any request task can start; the three run helpers all send their
	 * requests through it.
	 */
	private RestServiceClient restClient = null;
	/**
	 * Wrapper over the stored settings, created first in onCreate; every task reads tokens, ids
	 * and flags through it.
	 */
	private BralaroPreferences bralaroPreferences;
	
	

	

	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bralaroPreferences = new BralaroPreferences(this);
		
		// Built before any network task, so every request carries the app version; getAppVersion
		// yields an empty string if the package lookup fails.
		String userAgent = String.format(
				USER_AGENT, getAppVersion(this));
		restClient = new RestServiceClient( userAgent );
		
		
    	
        // The language code is stored upper-cased, so "en" becomes "EN"; the request tasks later
        // send it as the language query parameter.
        String locale = Locale.getDefault().getLanguage();
        if( locale!=null){
        	locale = locale.toUpperCase();
        	bralaroPreferences.setUserLanguage(locale);
        }
    	
    	// Clears the active party marker each time this screen is created.
    	bralaroPreferences.setPartyIDActive(0);
    	
    	
    	// start service register
    	if(bralaroPreferences.getPartyId()!=null &&  bralaroPreferences.getPartyId().length()>0){
    		// A non-empty stored party id means an earlier sign-in; the register-check service is
    		// started only if the running-services scan does not already list it.
    		if(!isCheckRegisterService()){
	    		Intent msgIntent = new Intent(LoginActivity.this, RegisterCheckService.class);
	    		startService(msgIntent);
    		}
    	}
    	
    	
    	// Registered before SeasonService may be started further down, so its callback can reach
    	// this instance.
    	SeasonService.setListenerSeason(this);

		
		
		// First-run check: the seeding flag stays false until accept writes it.
		preferences2 = getSharedPreferences(PREFERENCES_INITIALDATADB2,Context.MODE_PRIVATE);
		boolean dbOK = preferences2.getBoolean(PREFERENCE_PROPERTIESDB2, false);

		if (!dbOK) {
			 
			// Seeding runs on the main thread before the flag is set, so if insertData throws, the
			// flag stays false and the next launch seeds again.
			insertData();
			
			// Update drills
			if(!isMyServiceInitialServiceRunning()){
				Intent msgIntent = new Intent(LoginActivity.this, InsertSeasonInitialService.class);
	    		startService(msgIntent);
			}
			
			// Marks seeding done only after insertData returned and the initial-season service was
			// requested.
			accept(preferences2);

			
		}else{
			
			// On later launches DeltaDateService is requested instead of the initial-season
			// service.
			if(!isDeltaDateServiceServiceRunning()){
				Intent msgIntent = new Intent(LoginActivity.this, DeltaDateService.class);
	    		startService(msgIntent);
			}
			
		}
		
    	
    	// The sync, update and season services are started only when a party id is stored; each
    	// start is skipped when a service of that class is already running.
    	if(bralaroPreferences.getPartyId()!=null &&  bralaroPreferences.getPartyId().length()>0){
    		
    		
    		
    		if(!isMyServiceSyncUpdateNameRunning()){
    			Intent msgIntent = new Intent(LoginActivity.this, SyncService.class);
				startService(msgIntent);
    		}
    		
    		if(!isMyServiceUpdateNameRunning()){
    			Intent msgIntent = new Intent(LoginActivity.this, IUpdateService.class);
				startService(msgIntent);
    		}
    		
    		if(!isSeasonNameRunning()){
    			Intent msgIntent = new Intent(LoginActivity.this, SeasonService.class);
				startService(msgIntent);
    		}
    		
    		
    	}
    	
    	// A null wrapper and a false flag both leave validateEmail false.
    	if(bralaroPreferences !=null && bralaroPreferences.getEmailValidation()){
    		validateEmail = true;
    	}else{
    		validateEmail =false;
    	}
    	
    	// Views are looked up only after setContentView; the service starts above run before the
    	// layout exists.
    	setContentView(R.layout.login);
    	pb_icon = (ProgressBar) findViewById(R.id.img_icon);
        pb_icon.setVisibility(View.GONE);
        
        String urlTest = "https://api.appservice.example/";
		// Probes the API host over HTTPS in the background and records the outcome in the HTTPS
		// preference flag.
		new ValidaHttps(urlTest).execute();    
    	
    	
    	TextView lb_agreement = (TextView) findViewById(R.id.lb_agreement);
    	lb_agreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the agreement page in the device browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appservice.example/agreement/"));
				startActivity(browserIntent);
			}
		});
    	
    	
    	
    	
    	
    	et_email = (EditText) findViewById(R.id.et_email);
    	
    	Button bt_exit = (Button) findViewById(R.id.bt_exit);
    	bt_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 finish();
			}
		});
    	
    	Button bt_accept = (Button) findViewById(R.id.bt_accept);
    	bt_accept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			
				accept_click();
			}
		});
    	
    	
    	// Underlines the whole agreement label so it reads as a link.
    	SpannableString contentUnderline = new SpannableString(lb_agreement.getText());
    	contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
    	lb_agreement.setText(contentUnderline);
    	
    	// Not yet validated: if an e-mail is already stored, the screen switches to a returning
    	// state with a sign-in link and a next button, prefilled with that e-mail; with no stored
    	// e-mail the default layout stays.
    	if(!validateEmail){
			if(bralaroPreferences.getEmail()!=null && bralaroPreferences.getEmail().length()>0){
				
				
				TextView lb_text_url = (TextView) findViewById(R.id.lb_text_url);
				lb_text_url.setVisibility(View.VISIBLE);
				lb_text_url.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String email = bralaroPreferences.getEmail();
						
						// The stored e-mail is encoded into the query.
						String url  = LoginActivity.this.getString(R.string.lb_url)+"/login.aspx?email="+Uri.encode(email);
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					}
				});
				
				TextView lb_text1 = (TextView) findViewById(R.id.lb_text1);
				Button bt_next = (Button) findViewById(R.id.bt_next);
				bt_next.setVisibility(View.VISIBLE);
		    	
		    	
				
		    	// Swaps the intro text and hides exit, accept and the agreement, so next is the
		    	// only action; next runs the same accept_click check.
		    	lb_text1.setText(R.string.login_not_validateemail_text);
				bt_exit.setVisibility(View.GONE);
				bt_accept.setVisibility(View.GONE);
				lb_agreement.setVisibility(View.GONE);
		    	
		    	et_email.setText(bralaroPreferences.getEmail());
		    	
		    	
		    	bt_next.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
					
						accept_click();
					}
				});
			}
		}else{

	    	// Validated and marked OK by an earlier savedata: the screen closes and
	    	// WhatToDoActivity opens, without waiting for the HTTPS probe started above.
	    	if(bralaroPreferences !=null && bralaroPreferences.getValidOK()){
	    		
	    		finish();
	    		Intent first = new Intent(LoginActivity.this, WhatToDoActivity.class);
		    	startActivity(first);
		    	
	    	}
	    	
	    	
	    }
	}


	/**
	 * Shared handler for accept and next. It checks connectivity first, then compares the typed
	 * e-mail with the stored one. If they match, ignoring case and surrounding spaces, and are not
	 * empty, the user goes on to WhatToDoActivity with no server call. Otherwise, empty or
	 * malformed input gets a field error, and a well-formed different address goes to the server
	 * count check.
	 */
	private void accept_click() {
		if (Common.haveInternet(LoginActivity.this)) {
			
			
			String userEmail = et_email.getText().toString().trim();
			// Trimmed like the typed value so both sides are compared the same way.
			String email = bralaroPreferences.getEmail().trim();
			
			
			// inicio: cuando el sportketspreferences con el del value son iguales se ejecuta normalmente
			if (email.equalsIgnoreCase(userEmail) && (userEmail == null || userEmail.length() != 0)) {
				finish();
				Intent first = new Intent(LoginActivity.this, WhatToDoActivity.class);
				startActivity(first);
			} else if (userEmail.length() == 0) {
				// The error is shown on the field itself, and focus moves there so the message is
				// visible.
				et_email.requestFocus();
				et_email.setError("Please enter a Email");
			} else if (!Common.IsEmail(userEmail)) {
				et_email.requestFocus();
				et_email.setError("Please enter a valid Email");
			} else if ((userEmail != null && userEmail.length() == 0)) {
				et_email.requestFocus();
				et_email.setError("Please enter a valid Email");
			} else {
				// Hides the soft keyboard before the progress indicator and dialogs appear.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);
				 
					
					// Both values of validateEmail lead to the same server check with the typed
					// e-mail.
					if (!validateEmail)
					validateExistEmail(userEmail);
					else
					validateExistEmail(userEmail);
				
			}
		} else {
			// Without a connection, the no-internet dialog closes the screen when OK is pressed.
			dialogNoInternet();
			
		}
	}
	
	
	
	
	
	/**
	 * Shows a one-button modal with the given text and with the title and cancel button hidden.
	 * Its OK button finishes the activity instead of only dismissing, so each caller's error ends
	 * this screen.
	 */
	private void dialogErrorCustom(String text_) {
		final Dialog alertDialog2 = new Dialog(this);
		alertDialog2.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);

		TextView txt_custom_message_title = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);
		TextView text = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		
		text.setText(text_);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);
		
		alertDialog2.show();
		}
	
	
	/**
	 * Code-entry dialog for an address the server already knows (count 1). Next dismisses the
	 * dialog, then starts ValidaEmailCode with the trimmed e-mail and the entered code, or shows
	 * the no-internet dialog. Cancel dismisses and clears the e-mail field so another address can
	 * be typed.
	 */
	private void dialogValidateCode() {
		final Dialog alertDialog2 = new Dialog(this);
		alertDialog2.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_email_val);

		TextView txt_custom_message_title = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message_title);
		final EditText input = (EditText) alertDialog2
				.findViewById(R.id.et_code);
		String stext = getString(R.string.label_email_found_validate,
				et_email.getText().toString());
		txt_custom_message_title.setText(stext);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (Common.haveInternet(LoginActivity.this)) {
					String value = input.getText().toString().trim();

					alertDialog2.dismiss();
					new ValidaEmailCode(et_email.getText().toString().trim(),
							value).execute();

				} else {
					dialogNoInternet();
				}
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alertDialog2.dismiss();
				
				et_email.setText("");
			}
		});
		
		alertDialog2.show();
	}
	
	
	/**
	 * AlertDialog variant of the code prompt for an unknown address. The positive slot carries the
	 * cancel label and clears the e-mail field; the negative slot carries the validate label and
	 * starts ValidaEmailCode2. Input uses capital characters. Offline, an alert opens whose OK
	 * closes the screen.
	 */
	private void dialogValidateCode2_old() {
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(LoginActivity.this);

		final EditText input = new EditText(LoginActivity.this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		alertDialog2.setView(input);

		String text = getString(R.string.label_email_notfound_validate,
				et_email.getText().toString(), et_email.getText().toString());
		alertDialog2.setMessage(text);

		alertDialog2.setPositiveButton(R.string.label_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_email.setText("");
						dialog.cancel();

					}
				});

		alertDialog2.setNegativeButton(R.string.label_validate,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Common.haveInternet(LoginActivity.this)) {
							
							String value = input.getText().toString().trim();
							new ValidaEmailCode2(
									et_email.getText().toString().trim(), value)
									.execute();
						} else {

							// Showing Alert Message
							AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
									LoginActivity.this);

							String text = getString(R.string.label_emailapi_error_internet);
							alertDialog2.setMessage(text);
							alertDialog2.setPositiveButton(R.string.label_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											finish();
										}
									});
							alertDialog2.show();
						}
					}
				});
		alertDialog2.show();
	}
	
	
	
	/**
	 * Code-entry dialog for an address the server does not know (count 0); the title string takes
	 * the typed e-mail twice. Next starts ValidaEmailCode2, which leads to noExistEmailBody on
	 * success; cancel clears the e-mail field.
	 */
	private void dialogValidateCode2() {
		final Dialog alertDialog2 = new Dialog(this);
		alertDialog2.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_email_val);

		TextView txt_custom_message_title = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message_title);
		final EditText input = (EditText) alertDialog2
				.findViewById(R.id.et_code);
		String stext = getString(R.string.label_email_notfound_validate,
				et_email.getText().toString(), et_email.getText().toString());
		txt_custom_message_title.setText(stext);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// As in dialogValidateCode, this dialog closes before the request starts.
				if (Common.haveInternet(LoginActivity.this)) {
					String value = input.getText().toString().trim();

					alertDialog2.dismiss();
					new ValidaEmailCode2(et_email.getText().toString().trim(),
							value).execute();

				} else {
					dialogNoInternet();
				}
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				alertDialog2.dismiss();
				
				et_email.setText("");
			}
		});
		
		alertDialog2.show();
	}
	
	
	
	
	/**
	 * Same modal layout as dialogErrorCustom but with the connectivity message; OK finishes the
	 * activity.
	 */
	private void dialogNoInternet() {
		final Dialog alertDialog2 = new Dialog(this);
		alertDialog2.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);

		TextView txt_custom_message_title = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);
		TextView text = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		text.setText(R.string.label_emailapi_error_internet);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);
		
		alertDialog2.show();
		}
	
	
	
	/**
	 * Rechecks connectivity, since it can change between the click and this call, then starts
	 * ValidateEmail. Exceptions from starting the task are only logged.
	 */
	private void validateExistEmail(String userEmail) {
		try {

			if (Common.haveInternet(LoginActivity.this)) {
				new ValidateEmail(userEmail).execute();
			} else {
				dialogNoInternet();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	private class ValidaHttps  extends AsyncTask<String, Void, Boolean> {

		/**
		 * Cleared when the probe fails; read on the main thread in onPostExecute to store the
		 * HTTPS flag.
		 */
		boolean validResponse = true;
		/**
		 * Full URL to probe, passed in the constructor; execute is called with no arguments.
		 */
		private String value = null;
		
		public ValidaHttps(String value){
			this.value = value;
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			// doInBackground returns true in both outcomes; whether the probe worked is carried by
			// validResponse, which onPostExecute turns into the preference.
			try {

				// Any exception while opening the stream marks HTTPS as unavailable. The stream is
				// opened but never read, and closed at once.
				URL url = new URL(value);
				URLConnection urlConnection = url.openConnection();
				InputStream  inputStream_ =urlConnection.getInputStream();
				inputStream_.close();
				
				
				Log.i("", "");

			} catch (Exception e) {
				// The flag is written here on the worker thread and again from validResponse in
				// onPostExecute.
				bralaroPreferences.setHTTPSOK(false);
				validResponse = false;
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPreExecute() {

			// Shows the shared progress indicator while the probe runs.
			pb_icon.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb_icon.setVisibility(View.GONE);

			if (!result) {
				showDialog(DIALOG_FAILED);
			} else {
				

				// Stores true only if the stream opened without an exception.
				if(validResponse){
					bralaroPreferences.setHTTPSOK(true);
				}else{
					bralaroPreferences.setHTTPSOK(false);
				}
				
			}

		}

	}
	
	
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	private class ValidateEmail extends AsyncTask<String, Void, Boolean> {

		boolean validResponse = false;
		private String email;
		/**
		 * Starts at -1, so any caught failure, or a reply without a count, ends in the generic
		 * error dialog.
		 */
		private int valCount = -1;

		public ValidateEmail(String email) {
			this.email = email;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				// Token recipe shared by every request task: the device UUID from GetUUID, plus a
				// date from the stored server delta, or the device date when that date is empty,
				// combined by CreateToken.
				String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());

				// create log token
				float utc = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(utc);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID,
						sDateDeltaServer);

				String urlHost = "https://api.appservice.example";
				
				
				// The e-mail is URI-encoded so characters such as + or @ survive in the query; the
				// upper-cased language comes last.
				String url = urlHost + "/api/email/count?email=" + Uri.encode(email)
						+ "&DeviceUUId=" + randomUUID +"&language="+bralaroPreferences.getUserLanguage();
				// Uses the client's binary JSON token call; a RestException surfaces as
				// ApiException and is caught below.
				InputStream inputStream_ = runGetValidUser(url, encryptUUID);
				data = handleEmail(inputStream_);

				// The map from handleEmail is kept in the data field for savedata. The count is
				// copied into _valCount for noExistEmailBody2. If any caught exception occurs
				// before this line, or the reply yields no count, valCount stays -1.
				if (data.get("count") != null)
					valCount = (Integer) data.get("count");
				Log.i("", "");
				_valCount = valCount;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			// Returns true even after a caught exception; failure shows up as valCount -1 instead.
			return true;
		}

		@Override
		protected void onPreExecute() {

			pb_icon.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb_icon.setVisibility(View.GONE);

			if (!result) {
				showDialog(DIALOG_FAILED);
			} else {
				// Branches on the count: 1 asks for the code for a known account, more than 1
				// shows the unexpected-count error, -1 shows the generic error, and 0 asks for the
				// code for a new address.
				if(valCount == 1)
					dialogValidateCode();
				
				if(valCount > 1)
					dialogErrorCustom(getString(R.string.label_emailapi_error_val_esperados));
				
				if(valCount == -1)
					dialogErrorCustom(getString(R.string.label_emailapi_error));
				
				if(valCount == 0)
					dialogValidateCode2();
			}

		}

	}

	/**
	 * Wraps the client's validate-email call used by the code and validation tasks; a
	 * RestException becomes an ApiException that keeps the cause.
	 */
	private InputStream runGetValidateEmail(String url, String token)
			throws ApiException, FileNotFoundException {
		try {
			final InputStream isRaw = restClient.getValidateEmail(url, token);
			return isRaw;
			
		} catch (final RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		
		}
	}
	
	/**
	 * Called by ValidaEmailCode2 after a valid code; forwards to noExistEmailBody2.
	 */
	public void noExistEmailBody(){
		
		noExistEmailBody2();
		
	}
	
	/**
	 * Reads a JSON object reply. A non-empty validatedOn updates the party row for the typed
	 * e-mail, sets the e-mail-validation flag and returns true. An empty value clears the flag and
	 * returns false. A missing or null validatedOn leaves the flag untouched and returns false. It
	 * is called from a task's worker thread.
	 */
	public Boolean handleValidateEmail(InputStream is) throws IOException, JSONException {
		boolean value = false;
		
		String result = Common.convertStreamToString(is);
		Log.i("", result);
		JSONObject root = new JSONObject(result);

		if (!root.isNull("validatedOn")
				&& root.getString("validatedOn") != null) {
			String validatedOn = root.getString("validatedOn");
			validateONN = validatedOn;
			if (validateONN != null && validateONN.length() > 0) {

				BralaroDatabase.instance(LoginActivity.this)
						.updatePartyValidateON(
								et_email.getText().toString().trim(), validateONN);

				bralaroPreferences.setEmailValidation(true);
				value = true;
			} else {
				bralaroPreferences.setEmailValidation(false);
				value = false;
			}
		}
		return value;
	}

	/**
	 * Reads a JSON array and lets the first element that has IsValid decide; an empty array, or
	 * one with no IsValid, returns false. For example, [{}, {"IsValid":true}, {"IsValid":false}]
	 * returns true because the loop stops at the second element.
	 */
	public Boolean handleValidateEmailCode(InputStream is) throws IOException, JSONException {
		boolean value = false;
		
		String result = Common.convertStreamToString(is);
		Log.i("", result);

		JSONArray trainArray = new JSONArray(result);

		for (int i = 0; i < trainArray.length(); i++) {
			JSONObject root = trainArray.getJSONObject(i);

			if (!root.isNull("IsValid")) {
				boolean isValid = root.getBoolean("IsValid");
				if (isValid) {
					value = true;
				} else {
					value = false;
				}
				break;
			}

		}
		return value;
	}
	
	
	
	
	
	
	
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	
	
	private class ValidaEmailCode extends AsyncTask<String, Void, Boolean> {

		/**
		 * Result of the code check; it means something only when doInBackground returned true.
		 */
		boolean validResponse = false;
		private String email;
		private String code;

		public ValidaEmailCode(String email, String code) {
			this.email = email;
			this.code = code;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Returns false on no connection or any exception, which onPostExecute shows as the
			// generic error; true means the server answered, and validResponse says whether the
			// code matched.
			try {

				String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());

				// create log token
				float utc = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(utc);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID,
						sDateDeltaServer);

				String urlHost = "https://api.appservice.example";
				
				
				// The code goes into the query as typed, only trimmed; the e-mail is URI-encoded.
				String url = urlHost + "/api/email/code?email="
						+ Uri.encode(email) + "&code=" + code + "&DeviceUUId="
						+ randomUUID +"&language="+bralaroPreferences.getUserLanguage();

				// Connectivity is checked again on the worker thread because the dialog may have
				// stayed open for a while.
				if (Common.haveInternet(LoginActivity.this)) {
					InputStream inputStream_ = runGetValidateEmail(url,
							encryptUUID);
					// isvalidcode
					validResponse = handleValidateEmailCode(inputStream_);
				} else {
					validResponse = false;
					return false;

				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {

			pb_icon.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb_icon.setVisibility(View.GONE);

			if (!result) {
				dialogErrorCustom(getString(R.string.label_emailapi_error));
			} else {
				
					// A matching code moves on to EmailValidadoServer, which marks the address
					// validated before data is synced.
					if(validResponse){
						new EmailValidadoServer((et_email.getText().toString().trim())).execute();
					}else{
						
						dialogErrorCustom(getString(R.string.label_emailcode_invalid));
					}
			}
		}

	}
	
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	private class ValidaEmailCode2 extends AsyncTask<String, Void, Boolean> {

		boolean validResponse = false;
		private String email;
		private String code;

		public ValidaEmailCode2(String email, String code) {
			this.email = email;
			this.code = code;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Same steps as ValidaEmailCode, except the URL has no language parameter and a valid
			// code leads to noExistEmailBody instead of server validation.
			try {

				String urlHost = "https://api.appservice.example";
				
				String randomUUID = Common.GetUUID(bralaroPreferences
						.getUuid());
				String url = urlHost + "/api/email/code?email="
						+ Uri.encode(email) + "&code=" + code + "&DeviceUUId="
						+ randomUUID;

				// create log token
				float utc = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(utc);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID,
						sDateDeltaServer);

				if (Common.haveInternet(LoginActivity.this)) {
					InputStream inputStream_ = runGetValidateEmail(url,
							encryptUUID);
					// isvalidcode
					validResponse = handleValidateEmailCode(inputStream_);
				} else {
					validResponse = false;
					return false;

				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {

			pb_icon.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb_icon.setVisibility(View.GONE);

			if (!result) {
				dialogErrorCustom(getString(R.string.label_emailapi_error));
			} else {
				
					// On success the flow continues through noExistEmailBody; a wrong code shows
					// the invalid-code error, whose OK closes the screen.
					if(validResponse){
						noExistEmailBody();
					}else{
						
						dialogErrorCustom(getString(R.string.label_emailcode_invalid));
					}
			}
		}

	}
	
	
	
	/**
	 * Stores the accounts that ValidateEmail put into data; it runs after SyncEmailExist. Each
	 * party sets the sync flag, party id and UUID preferences, so with several parties the last
	 * one's id and UUID remain. A party is updated if a row with its e-mail exists, otherwise
	 * inserted. Properties are then upserted against the stored party id. Finally the sync flags
	 * are cleared, SyncService is started or restarted, the screen is marked OK with the typed
	 * e-mail, and UserGuideActivity opens.
	 */
	private void savedata(){
		List<PartyBean> resultParty = new ArrayList<PartyBean>();
		List<PartyPropertyBean> resultPartyProp = new ArrayList<PartyPropertyBean>();	
		
		// Both lists are absent when the count was not positive; the null checks below then skip
		// them.
		resultParty = (List<PartyBean>) data.get("partyBean");
		resultPartyProp = (List<PartyPropertyBean>) data.get("partyPropertyBean");
		
		if(resultParty != null && resultParty.size()>0){
			
			for (int i=0; i<resultParty.size();i++){
				bralaroPreferences.setSyncEmailExist(true);
				bralaroPreferences.setPartyId(resultParty.get(i).getPartyid()+"");
				bralaroPreferences.setUuid(resultParty.get(i).getUuid());
				
				PartyBean bean = BralaroDatabase.instance(LoginActivity.this).getParty(resultParty.get(i).getEmail());
				if(bean!=null){
					//update
					BralaroDatabase.instance(LoginActivity.this).updatePartyData(resultParty.get(i).getEmail(), resultParty.get(i));
				}else{
					//insert
					BralaroDatabase.instance(LoginActivity.this).insertParty(resultParty.get(i));
				}
				
			}
		}
		
		if(resultPartyProp != null && resultPartyProp.size()>0){
			
			for (int i=0; i<resultPartyProp.size();i++){
				
				// The lookup uses the preference party id, not the bean's own id, so every
				// property bean in this loop targets the row of the last stored party.
				PartyPropertyBean pp = BralaroDatabase.instance(LoginActivity.this).getPartyProperty(bralaroPreferences.getPartyId());
				
				if(pp !=null){
					BralaroDatabase.instance(LoginActivity.this).updatePartyPropertyData(bralaroPreferences.getPartyId(), resultPartyProp.get(i));
				}else{
					BralaroDatabase.instance(LoginActivity.this).insertPartyProperty(resultPartyProp.get(i));
				}
				
			}
		}
		
		
		bralaroPreferences.setSyncData(false);
		bralaroPreferences.setSyncDataNoInternet(false);
		
		
		// A running SyncService is stopped and started again after the party data above changed;
		// otherwise it is simply started.
		if(!isMyServiceSyncUpdateNameRunning()){
			Intent msgIntent = new Intent(LoginActivity.this, SyncService.class);
			startService(msgIntent);	
		}else{
			Intent msgIntent = new Intent(LoginActivity.this, SyncService.class);
			stopService(msgIntent);	
			startService(msgIntent);
		}
			
	
		// Marks sign-in complete; onCreate reads this flag to skip the screen next time once the
		// e-mail is validated.
		bralaroPreferences.setvalidOK(true);
		bralaroPreferences.setEmail(et_email.getText().toString().trim());
	    
	    // The activity is finished before the next one starts; startActivity still works from a
	    // finishing activity.
	    finish();
		Intent first = new Intent(LoginActivity.this, UserGuideActivity.class);
		startActivity(first);

	}
	
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	
	public static Date convertSringtoDateFacebook(String data) {
		// Defaults to the current time, which is returned unchanged if parsing fails or the input
		// is null.
		Date newDate = new Date();
		String dateInString = data;
		// Parses a date-time with no zone in the device's default time zone; "1990-03-07T00:00:00"
		// gives 7 March 1990 at local midnight.
		SimpleDateFormat curFormater = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		curFormater.setLenient(true);
		try {
			newDate = curFormater.parse(dateInString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newDate;
	}

	/**
	 * Zero-based month from a default-zone calendar: January is 0, so callers add 1.
	 */
	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int month = cal.get(Calendar.MONTH);

		return month;
	}

	/**
	 * Four-digit year of the date in the device's default time zone.
	 */
	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int year = cal.get(Calendar.YEAR);

		return year;
	}

	/**
	 * Day of month, from 1 to 31, in the device's default time zone.
	 */
	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int day = cal.get(Calendar.DAY_OF_MONTH);

		return day;
	}




	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	/*********************************************************************************/
	
	public HashMap handleEmail(InputStream is) throws IOException,
	JSONException {
		// Parses the e-mail-count reply, a JSON array, into a map. An element with emailcount 0
		// returns {count: 0} at once; a message containing Error returns {count: -1} at once.
		// After a positive emailcount has been seen, an element with Profile_Fields, itself a JSON
		// array held as a string, adds one PartyBean and one PartyPropertyBean per profile, and
		// the map gets count plus both lists. If none of this applies, the map stays empty.
		PartyBean partyBean;
		PartyPropertyBean ppb;
		List<PartyBean> resultParty;
		List<PartyPropertyBean> resultPartyProp;
		HashMap hm;
		
		// Declared outside the loops, so a profile without countrycode keeps the previous
		// profile's value.
		String countryCode = null;

		hm = new HashMap();
		resultParty = new ArrayList<PartyBean>();
		resultPartyProp = new ArrayList<PartyPropertyBean>();
		// Carried across array elements, so an emailcount in one element lets a later element's
		// Profile_Fields be read.
		int emailCount = 0;
		// Also kept across profiles: a profile without dob reuses the previous year of birth, or 0
		// if there was none.
		int syear = 0;
		
		String result = Common.convertStreamToString(is);
		Log.i("Result ranking", result);

		JSONArray trainArray = new JSONArray(result);

		for (int i = 0; i < trainArray.length(); i++) {
			JSONObject root = trainArray.getJSONObject(i);

			if(!root.isNull("emailcount")){
				emailCount = root.getInt("emailcount");
				if(emailCount == 0){
					hm .put("count", emailCount);
					return hm;
				}
			}
			
			if (!root.isNull("message")
					&& root.getString("message") != null) {
				String message = root.getString("message");
				if(message.contains("Error")){
					hm .put("count", -1);
					return hm;
				}
			}
			
			
			if(emailCount > 0 && !root.isNull("Profile_Fields")
					&& root.getString("Profile_Fields") != null){
				String profileString = root.getString("Profile_Fields");
				
				JSONArray profileArray = new JSONArray(profileString);
				
				for (int x = 0; x < profileArray.length(); x++) {
					JSONObject root_ = profileArray.getJSONObject(x);

					partyBean = new PartyBean();
					ppb = new PartyPropertyBean();

					String uuid = "";
					int partyid = 0;
					int genderid = 0;
					String firstname = "";
					String lastname = "";
					String email = "";
					String dob = "";
					int competitiveyears = 0;
					int recreationalyears = 0;
					String weight = "";
					String height = "";

					if (!root_.isNull("uuid")
							&& root_.getString("uuid") != null) {
						uuid = root_.getString("uuid");
						// Preferences are written during parsing, before the caller decides
						// anything; with several profiles the last profile's uuid, createdon and
						// partyid remain.
						bralaroPreferences.setUuid(uuid);
					}

					if (!root_.isNull("createdon")
							&& root_.getString("createdon") != null) {
						String createdon = root_.getString("createdon");
						bralaroPreferences.setCreadonFirstInstall(createdon);
					}

					if (!root_.isNull("partyid")) {
						partyid = root_.getInt("partyid");
						bralaroPreferences.setPartyId(partyid+ "");
					}

					if (!root_.isNull("email")
							&& root_.getString("email") != null) {
						email = root_.getString("email");
					}
					
					if (!root_.isNull("countrycode")) {
						countryCode = root_.getString("countrycode");
					}

					if (!root_.isNull("firstname")
							&& root_.getString("firstname") != null) {
						firstname = root_.getString("firstname");
					}

					if (!root_.isNull("lastname")
							&& root_.getString("lastname") != null) {
						lastname = root_.getString("lastname");
					}

					if (!root_.isNull("dob")
							&& root_.getString("dob") != null) {

						// Turns dob into zero-padded MM/dd/yyyy. For "1990-03-07T00:00:00", the
						// month is 2+1=3, written "03", and the day 7 is written "07", giving
						// "03/07/1990" and syear 1990.
						Date ddob = LoginActivity.convertSringtoDateFacebook(root_
								.getString("dob"));

						// Calendar months are zero-based
						int imonth = getMonth(ddob) + 1;
						int iday = getDayOfMonth(ddob);
						String smonth;
						String sday;

						if (imonth < 10) {
							smonth = "0" + imonth;
						} else {
							smonth = imonth + "";
						}

						if (iday < 10) {
							sday = "0" + iday;
						} else {
							sday = iday + "";
						}

						syear = LoginActivity.getYear(ddob);

						String sdate = smonth + "/" + sday + "/"
								+ LoginActivity.getYear(ddob);
						dob = sdate;
					}
					
					if (!root_.isNull("competitiveyears")) {
						competitiveyears = root_.getInt("competitiveyears");
					}
					
					if (!root_.isNull("recreationalyears")) {
						recreationalyears = root_.getInt("recreationalyears");
					}

					if (!root_.isNull("weight")) {

						// Weight and height are read with getInt and kept as text, so a reply
						// value of 72.5 is stored as "72".
						weight = root_.getInt("weight") + "";
					}
					
					if (!root_.isNull("height")) {
						height = root_.getInt("height") + "";
					}

					if (!root_.isNull("genderid")) {
						genderid = root_.getInt("genderid");
					}

					partyBean.setUuid(uuid);
					partyBean.setCountryid(countryCode);
					partyBean.setPartyid(partyid);
					partyBean.setEmail(email);
					partyBean.setFirstname(firstname);
					partyBean.setLastname(lastname);
					partyBean.setDob(dob);
					partyBean.setGenderid(genderid);
					partyBean.setYob(syear);

					ppb.setPartyid(partyid);
					ppb.setCountryCode(countryCode);
					ppb.setCompetitiveyears(competitiveyears);
					ppb.setWeight(weight);
					ppb.setHeight(height);
					
					ppb.setRecreationalyears(recreationalyears);
					
					resultPartyProp.add(ppb);

					resultParty.add(partyBean);

				}
				// Written after each Profile_Fields element; the lists are the same objects each
				// time, so they gather profiles from all such elements.
				hm.put("count", emailCount);
				hm.put("partyBean", resultParty);
				hm.put("partyPropertyBean", resultPartyProp);
				
			}
		}
		
		return hm;
	}

	
	/**
	 * Wraps the client's binary JSON token call used by ValidateEmail, turning a RestException
	 * into an ApiException.
	 */
	private InputStream runGetValidUser(String url, String token)
			throws ApiException, FileNotFoundException {
		try {
			final InputStream isRaw = restClient.getBinaryJsonToken(url, token);
			return isRaw;
			
		} catch (final RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		
		}
	}
	
	
	
	/**
	 * Tells the server that the typed e-mail is validated for the stored party, then records the
	 * returned validatedOn through handleValidateEmail. Any exception or lost connection gives
	 * false and the generic error; otherwise SyncEmailExist runs next.
	 */
	private class EmailValidadoServer extends AsyncTask<String, Void, Boolean> {

		boolean validResponse = false;
		private String email;
		private int valCount = 0;

		public EmailValidadoServer(String email) {
			this.email = email;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {

				String partyId = bralaroPreferences.getPartyId();
				String email = bralaroPreferences.getEmail();
				String randomUUID = Common.GetUUID(bralaroPreferences
						.getUuid());

				String urlHost = "https://api.appservice.example";
				
				
				// The party id from preferences was set while handleEmail parsed the profile, so
				// this request depends on ValidateEmail having found the account.
				String url = urlHost + "/api/email?partyId="
						+ partyId + "&email="
						+ Uri.encode(et_email.getText().toString().trim()) + "&DeviceUUId=" + randomUUID;

				// create log token
				float utc = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(utc);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID,
						sDateDeltaServer);
				if (Common.haveInternet(LoginActivity.this)) {
					InputStream inputStream_ = runGetValidateEmail(url,
							encryptUUID);
					handleValidateEmail(inputStream_);
					// Set once the reply parses, whether or not it contained validatedOn.
					validResponse = true;
				} else {
					validResponse = false;
					return false;

				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {

			pb_icon.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			pb_icon.setVisibility(View.GONE);

			if (!result) {
				dialogErrorCustom(getString(R.string.label_emailapi_error));
			} else {
				
					if(validResponse){
						// An empty string is passed; SyncEmailExist reads the party id from
						// preferences instead.
						new SyncEmailExist("").execute();
					}
				
			}
		}

	}

	/**
	 * Maps each element of the drill-value array to a DrillValueBean; absent or null numeric
	 * fields become 0, and absent text fields stay null. Every bean gets the assessment drill
	 * type.
	 */
	public List<DrillValueBean> handleSyncEmailExist(InputStream is) throws IOException, JSONException {
		DrillValueBean dvBean;
		List<DrillValueBean> resultDV = new ArrayList<DrillValueBean>();

		String result = Common.convertStreamToString(is);

		JSONArray jArray = new JSONArray(result);

		for (int i = 0; i < jArray.length(); i++) {

			String syncedon = null;
			String createdon = null;

			int partyid = 0;
			int drillid = 0;
			String uuid = null;
			int seasonid = 0;
			int accuracy = 0;
			int boundary = 0;
			int elapsed = 0;
			int focus = 0;
			int velocity = 0;

			JSONObject root = jArray.getJSONObject(i);

			dvBean = new DrillValueBean();

			if (!root.isNull("drillid")) {
				drillid = root.getInt("drillid");
			}
			if (!root.isNull("uuid") && root.getString("uuid") != null) {

				uuid = root.getString("uuid");

			}
			if (!root.isNull("partyid")) {

				partyid = root.getInt("partyid");
			}
			if (!root.isNull("seasonid")) {
				seasonid = root.getInt("seasonid");
			}

			if (!root.isNull("accuracy")) {
				accuracy = root.getInt("accuracy");
			}
			if (!root.isNull("boundary")) {
				boundary = root.getInt("boundary");
			}
			if (!root.isNull("elapsed")) {
				elapsed = root.getInt("elapsed");
			}
			
			if (!root.isNull("focus")) {
				focus = root.getInt("focus");
			}
			if (!root.isNull("velocity")) {
				velocity = root.getInt("velocity");
			}
			if (!root.isNull("syncedon") && root.getString("syncedon")!=null) {
				
				syncedon = (root.getString("syncedon"));
			}
			if (!root.isNull("createdon") && root.getString("createdon")!=null) {
				
				createdon = (root.getString("createdon"));
			}
			

			dvBean.setDrillid(drillid);
			dvBean.setUuid(uuid);
			dvBean.setPartyid(partyid);
			dvBean.setSeasonid(seasonid);

			dvBean.setAccuracy(accuracy);
			dvBean.setBoundary(boundary);
			
			dvBean.setElapsed(elapsed);
			dvBean.setFocus(focus);
			dvBean.setVelocity(velocity);
			dvBean.setSyncedon(syncedon);
			dvBean.setCreatedon(createdon);
			
			dvBean.setType(Common.drillType_Assesment);


			
			
			resultDV.add(dvBean);
		}

		return resultDV;
	}
	
	
	
	private class SyncEmailExist extends AsyncTask<String, Void, Boolean> {

		/**
		 * Downloads the drill values saved for the party and season, inserts them locally, then
		 * calls savedata on the main thread.
		 */
		public SyncEmailExist(String email) {
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			String partyId = null;
			int iSeasonID = 0;
			List<DrillValueBean> drillValueBean;

			
			try {
				
				partyId = bralaroPreferences.getPartyId();
				// The season id stays 0 when no season row exists, and the path then ends in /0.
				SeasonBean seasonBean = BralaroDatabase.instance(LoginActivity.this).getSeasonFilterAll();

				if (seasonBean != null) {
					iSeasonID = seasonBean.getSeasonid();
				}
				
				String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());

				// create log token
				float utc = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(utc);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID, sDateDeltaServer);

				
				String urlHost = "https://api.appservice.example";
				
				String url = urlHost + "/api/sync/drillvalue/" + partyId
						+ "/" + iSeasonID;
				InputStream inputStream_ = runGet(url, encryptUUID);
				drillValueBean = handleSyncEmailExist(inputStream_);
				
				for (int i = 0; i < drillValueBean.size(); i++) {

					BralaroDatabase.instance(LoginActivity.this)
							.insertDrillValue(drillValueBean.get(i));

				}


				Log.i("", "");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}

			// Caught exceptions are only logged and true is still returned, so savedata runs even
			// when the download fails.
			return true;
		}

		@Override
		protected void onPreExecute() {
			pb_icon.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			pb_icon.setVisibility(View.GONE);
			if (!success) {
				showDialog(DIALOG_FAILED);
			} else {
				
				// savedata runs here on the main thread because it finishes this activity and
				// starts the next one.
				savedata();
				
			}
		}

	}
	
	/**
	 * Wraps the client's general GET used for the drill-value sync, turning a RestException into
	 * an ApiException.
	 */
	private InputStream runGet(String url, String token)
			throws ApiException, FileNotFoundException {
		try {
			final InputStream isRaw = restClient.getCommon(url, token);
			return isRaw;
			
		} catch (final RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		
		}
	}
	
	/**
	 * Walks the running-service list and compares each entry's class name with
	 * RegisterCheckService; the other "Running" checks below work the same way for their own
	 * service classes.
	 */
	private boolean isCheckRegisterService() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (RegisterCheckService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * True when SeasonService appears among the running services.
	 */
	private boolean isSeasonNameRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SeasonService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when IUpdateService appears among the running services.
	 */
	private boolean isMyServiceUpdateNameRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (IUpdateService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when SyncService appears among the running services; savedata and noExistEmailBody2 use
	 * it to choose between start and restart.
	 */
	private boolean isMyServiceSyncUpdateNameRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (SyncService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Falls back to an empty string if the package info lookup fails, and the user agent then
	 * reads "Android App " with a trailing space.
	 */
	protected String getAppVersion(Context context)
	{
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
	 * Writes the seeding flag with a synchronous commit into the static preferences2, so it must
	 * run after onCreate has assigned that field.
	 */
	private static void accept(SharedPreferences preferences) {
		 
		preferences2.edit().putBoolean(PREFERENCE_PROPERTIESDB2, true).commit();
	}
	
	/**
	 * Seeds reference rows on first run: genders 1 and 2, sport 1, team 2 belonging to club 1, and
	 * club 1. Creation times are epoch milliseconds as text, except the sport's fixed date string.
	 */
	private void insertData() {
		
		Date now = new Date();
		
		List<GenderBean> lstGender = new ArrayList<GenderBean>();
		GenderBean genderBean = new GenderBean();
		genderBean.setGenderid(1);
		
		genderBean.setName("Male");
		genderBean.setCreatedon(now.getTime()+"");
		lstGender.add(genderBean);
		
		
		Date now1 = new Date();
		genderBean = new GenderBean();
		genderBean.setGenderid(2);
		
		genderBean.setName("Female");
		genderBean.setCreatedon(now1.getTime()+"");
		genderBean.setCreatedby(1);
		lstGender.add(genderBean);
		
		BralaroDatabase.instance(LoginActivity.this)
				.insertDataGender(lstGender);
		
		
		Date now2 = new Date();
		
		
		SportBean sport = new SportBean();
		sport.setName("soccer");
		sport.setDescription("soccer/futbol");
		sport.setCreatedon("2013-12-12");
		sport.setCreatedby(1);
		sport.setSportid(1);

		
		
		BralaroDatabase.instance(LoginActivity.this).insertSports(sport);
		
		
		TeamBean team = new TeamBean();
		team.setTeamid(2);
		team.setClubid(1);
		team.setName("BralaRo Team");
		team.setCreatedon(now2.getTime()+"");
		team.setCreatedby(1);
		
		BralaroDatabase.instance(LoginActivity.this)
				.insertTeam(team);
		
		
		ClubBean club = new ClubBean();
		club.setClubid(1);
		club.setName("BralaRo Club");
		club.setCreatedon(now2.getTime()+"");
		club.setCreatedby(1);


		BralaroDatabase.instance(LoginActivity.this).insertClub(club);
		
	}

	/**
	 * Callback from SeasonService. When sync data is pending, it opens DialogNotifActivity once;
	 * call_dialog is set before the launch, so later callbacks skip it while the flag stays true.
	 * The launch is posted with runOnUiThread so it runs on the main thread whatever thread calls
	 * this.
	 */
	@Override
	public void updateSeason() {
		boolean syncData = bralaroPreferences.getSyncData();
		
		if(syncData){
			runOnUiThread(new Runnable() {
	
			    public void run() {
					if(!bralaroPreferences.getCall_dialog()){
						bralaroPreferences.setCall_dialog(true);
						Intent first = new Intent(LoginActivity.this, DialogNotifActivity.class);
					    startActivity(first);
					}
			    }
			});
		}
		
	}

	
	/**
	 * Ends the new-address path after a valid code. If the e-mail is not validated and the last
	 * count was 0, it stops SyncService, clears the no-internet sync flag, stores the e-mail and
	 * opens HomeActivity. Any other count restarts SyncService and opens WhatToDoActivity without
	 * storing the e-mail. If the e-mail is already validated, it only stores the e-mail and opens
	 * HomeActivity.
	 */
	public void noExistEmailBody2(){
		
		
			
		if (!validateEmail) {
			if (_valCount == 0) {
				
				if (!isMyServiceSyncUpdateNameRunning()) {
					Intent msgIntent = new Intent(LoginActivity.this,
							SyncService.class);
					stopService(msgIntent);
				} else {
					Intent msgIntent = new Intent(LoginActivity.this,
							SyncService.class);
					stopService(msgIntent);
				}

				// store email
				bralaroPreferences.setSyncDataNoInternet(false);
				bralaroPreferences.setEmail(et_email.getText().toString().trim());
				
				finish();
				Intent first = new Intent(LoginActivity.this, HomeActivity.class);
				startActivity(first);
			} else {
				
				if (!isMyServiceSyncUpdateNameRunning()) {
					Intent msgIntent = new Intent(LoginActivity.this,
							SyncService.class);
					startService(msgIntent);
				} else {
					Intent msgIntent = new Intent(LoginActivity.this,
							SyncService.class);
					stopService(msgIntent);
					startService(msgIntent);
				}
				
				finish();
				Intent first = new Intent(LoginActivity.this, WhatToDoActivity.class);
				startActivity(first);
			}
		}else{
			bralaroPreferences.setEmail(et_email.getText().toString().trim());
			finish();
			Intent first = new Intent(LoginActivity.this, HomeActivity.class);
			startActivity(first);
		}
		
	}
	
	/**
	 * True when DeltaDateService appears among the running services.
	 */
	private boolean isDeltaDateServiceServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (DeltaDateService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when InsertSeasonInitialService appears among the running services; checked only on the
	 * first-run path.
	 */
	private boolean isMyServiceInitialServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (InsertSeasonInitialService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
