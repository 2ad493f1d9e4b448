/*
 * Runs the training-menu screen: it shows total training minutes, assessment count, the current
 * season's end date and sync settings, and sends each button to HomeActivity with an integer
 * "training" extra. onCreate does the wiring. It registers this activity as listener for
 * SeasonService, RegisterCheckService, SyncService and IUpdateService, starts in-app billing
 * setup, and checks the 30-day window since first install. Buttons stay disabled until the
 * preferences report a finished sync, with DialogModalActivity (request code 0) relaunched until
 * then. Service callbacks reach the views only through the main-thread Handlers or runOnUiThread.
 * Billing runs validateLicense, then the inventory listener, then saveData, with the subscription
 * flag kept in SaveSubs and mirrored in removeAdsBilling.
 */
package com.bralaro.app.firsttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaro.android.billing.util.ConstantBilling;
import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.android.billing.util.IabResult;
import com.bralaro.android.billing.util.Inventory;
import com.bralaro.android.billing.util.Purchase;
import com.bralaro.android.billing.util.SaveSubs;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class WhatToDoActivity extends Activity implements ServiceUpdateUIListener, SeasonUIListener, RegisterCheckUIListener{

	// Debug tag, for logging
	static final String TAG = "Billing";

	// SKU of the premium subscription
	static final String SKU_PREMIUM_BRALARO = ConstantBilling.SKU_NO_CONSUMABLE_2;
	// request code for the purchase flow
	static final int RC_REQUEST = 10002;


	/**
	 * Created in onCreate on the main thread; update and updateLogo post to its front of queue so
	 * callbacks jump ahead of pending UI work.
	 */
	private Handler refreshHandler;
	private BralaroPreferences bralaroPreferences;


	private static final String USER_AGENT = "Android App %s";
	ProgressBar pb_icon;

	private TextView lb_setting_sub_now;

	private TextView lb_lastsync_w_value;
	private TextView lb_season_w;
	private TextView lb_season_w_value;
	private Button bt_train_improve_skill;
	private Button bt_train_excel;
	private Button bt_test_myskills;
	private ImageView iv_logo;

	private AlertDialog alert;

	private SaveSubs saveSubs;

	/**
	 * Kept as a field so the Runnable posted in updateSeason can read the list loaded on the
	 * calling thread.
	 */
	private List<SeasonBean> seasonBean_;

	private TextView lb_setting_sub_status_values;

	/**
	 * Replaced by a new helper on every validateLicense call and set to null in onDestroy, so code
	 * reaching it after destruction sees null.
	 */
	public IabHelper mHelper;
	boolean mIsPremium = false;
	/**
	 * Never reassigned, so onCreate always runs billing setup and reads the stored subscription
	 * flag.
	 */
	private boolean noGooglePlay = true;

	private RestServiceClient restClient = null;

	// Called when the activity is first created.
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.training_assessing);


		bralaroPreferences = new BralaroPreferences(this);



		refreshHandler = new Handler();

		// Registered before any service is started below, so callbacks from those services already
		// find this activity.
		SeasonService.setListenerSeason(this);
		RegisterCheckService.setListenerCheckRegister(this);

		saveSubs = new SaveSubs(this);
		saveSubs.setQuantity(0);

		// The app's version name fills the %s of USER_AGENT for every REST request made through
		// restClient.
		String userAgent = String.format(USER_AGENT, getAppVersion(WhatToDoActivity.this));
		restClient = new RestServiceClient(userAgent);

		pb_icon = (ProgressBar) findViewById(R.id.img_icon);
		pb_icon.setVisibility(View.GONE);

		lb_setting_sub_now = (TextView) findViewById(R.id.lb_setting_sub_now);
		// Finishes this screen and opens HomeActivity with training value 3 for result 777, the
		// same target as the buy button in the excel dialog.
		lb_setting_sub_now.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
				first.putExtra("training", 3);
				startActivityForResult(first, 777);

			}
		});


		if (noGooglePlay) {

			validateLicense();

			removeAdsBilling = loadData();

		}

		// An active subscription clears the invalid-license flag; otherwise the license is marked
		// invalid once more than 30 days have passed since first install.
		if (removeAdsBilling) {
			bralaroPreferences.setInvalid_licencia(false);
		} else {

			String createDon = bralaroPreferences.getCreadonFirstInstall();

			if (createDon != null && createDon.length() > 0) {
				// The stored install date is read by position: characters 0–3 year, 5–6 month, 8–9
				// day, so a non-empty value shorter than 10 characters throws
				// StringIndexOutOfBoundsException.
				String sYear = createDon.substring(0, 4);
				String sMonth = createDon.substring(5, 7);
				String sDays = createDon.substring(8, 10);
				int iyear = Integer.parseInt(sYear);
				int imonth = Integer.parseInt(sMonth);
				int iday = Integer.parseInt(sDays);
				Calendar c = Calendar.getInstance();
				// Calendar months are zero-based, so a stored month of 03 becomes 2.
				c.set(iyear, imonth - 1, iday);
				Date dateCreateDon = c.getTime();
				int days = Common.diferenciaEnDias2(new Date(), dateCreateDon);
				// Only a day count above 30 from Common.diferenciaEnDias2 sets the flag; it is
				// never cleared here.
				if (days > 30) {

					bralaroPreferences.setInvalid_licencia(true);
				}

			}
		}

		if (removeAdsBilling) {

		}

		refreshLogoImageView();

		SyncService.setUpdateListener(this);
		IUpdateService.setUpdateListener(this);

		TextView lb_trainingdrills_w_value = (TextView) findViewById(R.id.lb_trainingdrills_w_value);
		List<DrillValueBean> alstDrillValue = BralaroDatabase.instance(this).getDrillTotalValue(Common.drillType_Training);

		double minDrill = 0;

		// Sums the elapsed value of every training drill and divides by 60, truncating: totals of
		// 150 give 2.5, shown as 2.
		for (int i = 0; i < alstDrillValue.size(); i++) {
			minDrill = (minDrill + alstDrillValue.get(i).getElapsed());
		}

		double dMindrill = (minDrill / 60);
		int iMinDrill = (int) dMindrill;

		lb_trainingdrills_w_value.setText(iMinDrill + "");

		// The number of assessment rows, not their values, is what the testing label shows.
		int size = BralaroDatabase.instance(this).getDrillTotalValue(Common.drillType_Assesment).size();

		String endon = null;
		String season = null;
		List<SeasonBean> seasonBean = BralaroDatabase.instance(this).getSeason();
		// Only the first season row is used; with no rows season and endon stay null and the
		// labels below print the text "null".
		if (seasonBean.size() > 0) {

			endon = seasonBean.get(0).getEndon();
			int seasonId = seasonBean.get(0).getSeasonid();

			season = getString(R.string.label_season_what, seasonId);

			// endon holds epoch milliseconds as text; Date.getMonth is zero-based (0–11), matching
			// the cases in convertStringMonthShort, and getDate is the day of month.
			long lendon = Long.parseLong(endon);
			Date endDate = new Date(lendon);
			int month = endDate.getMonth();
			int day = endDate.getDate();

			String smonth = convertStringMonthShort(month);

			endon = smonth + " " + day;

		}

		String lastSyncDate = bralaroPreferences.getSyncLastDate();

		String label_setting = "";

		if (bralaroPreferences.getWifiOnly()) {
			label_setting = getString(R.string.label_wifi_selected);
		} else {
			label_setting = getString(R.string.label_mobiledata_selected);
		}

		TextView lb_setting_what_value = (TextView) findViewById(R.id.lb_setting_what_value);
		lb_setting_what_value.setText(label_setting);

		lb_setting_sub_status_values = (TextView) findViewById(R.id.lb_setting_sub_status_values);


		// Without an active subscription the status label takes label_subs_status_a and the
		// subscribe link stays visible; with one, label_subs_status_i and the link is hidden.
		if (!removeAdsBilling) {
			lb_setting_sub_status_values.setText(getString(R.string.label_subs_status_a));
			lb_setting_sub_now.setVisibility(View.VISIBLE);
		} else {
			lb_setting_sub_status_values.setText(getString(R.string.label_subs_status_i));
			lb_setting_sub_now.setVisibility(View.GONE);
		}

		lb_lastsync_w_value = (TextView) findViewById(R.id.lb_lastsync_w_value);
		lb_lastsync_w_value.setText(lastSyncDate + "");

		lb_season_w = (TextView) findViewById(R.id.lb_season_w);
		lb_season_w.setText(season + "");

		lb_season_w_value = (TextView) findViewById(R.id.lb_season_w_value);
		lb_season_w_value.setText(endon + "");

		TextView lb_testingdrills_w_value = (TextView) findViewById(R.id.lb_testingdrills_w_value);
		lb_testingdrills_w_value.setText(size + "");


		bt_train_improve_skill = (Button) findViewById(R.id.bt_train_improve_skill);

		// Each button finishes this screen before opening HomeActivity, passing training 0 here, 1
		// for testing and 2 for the excel section.
		bt_train_improve_skill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
				first.putExtra("training", 0);
				startActivity(first);

			}
		});

		bt_train_excel = (Button) findViewById(R.id.bt_train_excel);
		bt_train_excel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Repeats the 30-day check from onCreate at click time, so a screen left open
				// across the limit still blocks the excel section.
				String createDon = bralaroPreferences.getCreadonFirstInstall();

				if (createDon != null && createDon.length() > 0) {
					String sYear = createDon.substring(0, 4);
					String sMonth = createDon.substring(5, 7);
					String sDays = createDon.substring(8, 10);
					int iyear = Integer.parseInt(sYear);
					int imonth = Integer.parseInt(sMonth);
					int iday = Integer.parseInt(sDays);
					Calendar c = Calendar.getInstance();
					c.set(iyear, imonth - 1, iday);
					Date dateCreateDon = c.getTime();
					Date currentDate = new Date();

					int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);
					// The date shown in the dialog is the install day plus one, formatted
					// dd/MM/yyyy.
					Calendar c2 = Calendar.getInstance();
					c2.setTime(dateCreateDon);
					c2.add(Calendar.DATE, 1);

					SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");
					String strDt = simpleDate.format(c2.getTime());

					if (days > 30) {

						// Past 30 days without a subscription, the user chooses between buying
						// (HomeActivity, training 3, result 777) and declining, which marks the
						// license invalid and stays on this screen.
						if (!removeAdsBilling) {

							String text = getString(R.string.label_subscription_text, strDt);

							new AlertDialog.Builder(WhatToDoActivity.this)
									.setMessage(text).setPositiveButton(R.string.label_buy_subscription, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {

											finish();
											Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
											first.putExtra("training", 3);
											startActivityForResult(first, 777);


										}
									}).setNegativeButton(R.string.label_no_thanks, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											bralaroPreferences.setInvalid_licencia(true);

										}
									}).show();
						} else {
							finish();
							Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
							first.putExtra("training", 2);
							startActivity(first);
						}

					} else {

						finish();
						Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
						first.putExtra("training", 2);
						startActivity(first);

					}

				} else {

					finish();
					Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
					first.putExtra("training", 2);
					startActivity(first);

				}

			}
		});

		bt_test_myskills = (Button) findViewById(R.id.bt_test_myskills);
		bt_test_myskills.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				Intent first = new Intent(WhatToDoActivity.this, HomeActivity.class);
				first.putExtra("training", 1);
				startActivity(first);

			}
		});


		// Starts IUpdateService only when ActivityManager does not already list it.
		if (!isMyServiceUpdateNameRunning()) {
			Intent msgIntent = new Intent(WhatToDoActivity.this, IUpdateService.class);
			startService(msgIntent);
		}

		// A sync that failed for lack of internet disables all three buttons and shows the no-sync
		// dialog instead of the sync modal.
		if (bralaroPreferences.getSyncDataNoInternet()) {
			bt_train_improve_skill.setEnabled(false);
			bt_test_myskills.setEnabled(false);
			bt_train_excel.setEnabled(false);

			// View.setAlpha exists only from API 11, so older devices get disabled buttons without
			// dimming.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				bt_train_improve_skill.setAlpha(0.3f);
				bt_test_myskills.setAlpha(0.3f);
				bt_train_excel.setAlpha(0.3f);
			}

			dialogNoSync();

		} else if (!bralaroPreferences.getSyncData()) {
			bt_train_improve_skill.setEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				bt_train_improve_skill.setAlpha(0.3f);
				bt_test_myskills.setAlpha(0.3f);
				bt_train_excel.setAlpha(0.3f);
			}

			bt_test_myskills.setEnabled(false);
			bt_train_excel.setEnabled(false);

			// isActivityRunning returns true on its first call ever and false afterwards, so the
			// modal opens here only from the second time this branch runs.
			if (!isActivityRunning(DialogModalActivity.class)) {
				Intent intent = new Intent(WhatToDoActivity.this, DialogModalActivity.class);
				startActivityForResult(intent, 0);
			}

			if (alert != null && alert.isShowing()) {
				alert.cancel();

			}

		}

		// Prints byte 131 decoded as Cp1252
		int value = 131;

		int b_codepoint = 118;
		int i = b_codepoint + 13;
		byte[] sendBytes = {(byte) value};

		int i1 = sendBytes[0] & 0xff;

		try {

			String test = new String(sendBytes, Charset.forName("Cp1252"));
			System.out.println("REP = " + test);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A cancelable dialog with just an OK button that dismisses it; the layout's title and cancel
	 * button are hidden.
	 */
	private void dialogNoSync() {

		final Dialog alertDialog2 = new Dialog(WhatToDoActivity.this);

		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);

		TextView txt_custom_message_title = (TextView) alertDialog2.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);


		TextView text = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
		text.setText(R.string.label_app_cannot_sync);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog2.dismiss();
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);

		alertDialog2.show();

	}

	// Returns true only on the first call ever, tracked through the preferences
	protected Boolean isActivityRunning(Class activityClass) {
		Boolean isRunning = false;
		if (!bralaroPreferences.getFirstTimeCall()) {
			bralaroPreferences.setFirstTimeCall(true);
			isRunning = true;
		}
		return isRunning;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// -1 is Activity.RESULT_OK: the sync modal succeeded, so the buttons and logo refresh,
		// CountServiceTimeOut is stopped and billing setup runs again.
		if (requestCode == 0 && resultCode == -1) {
			handlerRefreshButtons.sendEmptyMessage(0);
			handlerRefreshLogo.sendEmptyMessage(0);

			Intent i = new Intent(this, CountServiceTimeOut.class);
			stopService(i);

			validateLicense();

			if (data != null) {
				// An "exit" extra set to true means the first sync timed out and the user gets an
				// error dialog.
				boolean timedOut = data.getBooleanExtra("exit", false);
				if (timedOut) {
					String label_first_sync_time_out = getString(R.string.label_first_sync_time_out);
					dialogErrorLicense(label_first_sync_time_out);
				}
			}

		}

		// Any other result relaunches the modal while neither sync flag is set, so the screen
		// keeps asking until one is.
		if (requestCode == 0 && resultCode != -1) {

			boolean syncData = bralaroPreferences.getSyncData();
			boolean syncDataNoInternet = bralaroPreferences.getSyncDataNoInternet();

			if (!syncData && !syncDataNoInternet) {
				Intent intent = new Intent(WhatToDoActivity.this, DialogModalActivity.class);
				startActivityForResult(intent, 0);

			}

			if (syncData) {
				handlerRefreshButtons.sendEmptyMessage(0);
				handlerRefreshLogo.sendEmptyMessage(0);
			}
		}

		// Pass on the activity result to the helper for handling
		if (requestCode == RC_REQUEST) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper
				super.onActivityResult(requestCode, resultCode, data);

			} else {
				int response = data.getIntExtra("RESPONSE_CODE", -1);

				Log.d(TAG, "onActivityResult handled by IABUtil.");

				// Only a successful purchase result stores the subscription and refreshes the
				// status label.
				if (resultCode == Activity.RESULT_OK) {
					saveData();
				}


			}
		}

		// Results from HomeActivity opened for 777 close this screen.
		if (requestCode == 777) {

			finish();

		}

	}

	/**
	 * Created with the main looper when the activity is built, so handleMessage always runs on the
	 * UI thread; it only enables the buttons and refreshes the last-sync label when the sync flag
	 * is set.
	 */
	private Handler handlerRefreshButtons = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			boolean syncData = bralaroPreferences.getSyncData();

			if (syncData) {

				bt_train_improve_skill.setEnabled(true);
				bt_test_myskills.setEnabled(true);
				bt_train_excel.setEnabled(true);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					bt_train_improve_skill.setAlpha(1.0f);
					bt_test_myskills.setAlpha(1.0f);
					bt_train_excel.setAlpha(1.0f);
				}

				String lastSyncDate = bralaroPreferences.getSyncLastDate();
				lb_lastsync_w_value.setText(lastSyncDate + "");
			}
		}
	};

	private Handler handlerRefreshLogo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshLogoImageView();
		}
	};

	/**
	 * Service callback: posts refreshTask, which forwards to handlerRefreshButtons so view changes
	 * happen on the main thread.
	 */
	@Override
	public void update() {
		refreshHandler.postAtFrontOfQueue(refreshTask);
	}

	@Override
	public void updateLogo() {
		refreshHandler.postAtFrontOfQueue(refreshTask2);
	}

	private Runnable refreshTask = new Runnable() {
		public void run() {
			handlerRefreshButtons.sendEmptyMessage(0);
		}
	};

	private Runnable refreshTask2 = new Runnable() {
		public void run() {
			handlerRefreshLogo.sendEmptyMessage(0);
		}
	};

	/**
	 * The logo path comes from preferences; the file is decoded on the UI thread, and a missing or
	 * empty path leaves the current image unchanged.
	 */
	private void refreshLogoImageView() {
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);

		if (bralaroPreferences.getUrlLogoWhatToDo() != null && bralaroPreferences.getUrlLogoWhatToDo().length() > 0) {


			File imgFile = new File(bralaroPreferences.getUrlLogoWhatToDo());
			if (imgFile.exists()) {

				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				iv_logo.setImageBitmap(myBitmap);
			}
		}
	}

	/**
	 * Scans all running services for IUpdateService by class name; the two methods below do the
	 * same for SyncService and PurchaseStateService.
	 */
	private boolean isMyServiceUpdateNameRunning() {
		boolean exist = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (IUpdateService.class.getName().equals(service.service.getClassName())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	private boolean isMyServiceSyncUpdateNameRunning() {
		boolean exist = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (SyncService.class.getName().equals(service.service.getClassName())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	private boolean isMyServicePurchaseState() {
		boolean exist = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (PurchaseStateService.class.getName().equals(service.service.getClassName())) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * Hands work from IUpdateService over to SyncService: the first is stopped and the second
	 * started unless it is already running.
	 */
	@Override
	public void updateSendProfieData() {
		Log.i("", "updateSendProfieData");

		Intent msgIntent = new Intent(this, IUpdateService.class);
		stopService(msgIntent);

		Log.i("", "updateSendProfieData2");

		boolean isServiceRunning = isMyServiceSyncUpdateNameRunning();
		if (!isServiceRunning) {
			Log.i("", "updateSendProfieData Sync service");
			Intent msgIntent2 = new Intent(this, SyncService.class);
			startService(msgIntent2);
		}


	}

	/**
	 * When the preferences show no finished sync, disables and dims the buttons and always
	 * launches the sync modal, without the first-call check used in onCreate.
	 */
	@SuppressLint("NewApi")
	@Override
	public void sendNotifProfilePro() {
		boolean syncData = bralaroPreferences.getSyncData();
		if (!syncData) {
			bt_train_improve_skill.setEnabled(false);
			bt_test_myskills.setEnabled(false);
			bt_train_excel.setEnabled(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				bt_train_improve_skill.setAlpha(0.3f);
				bt_test_myskills.setAlpha(0.3f);
				bt_train_excel.setAlpha(0.3f);
			}

			Intent intent = new Intent(WhatToDoActivity.this, DialogModalActivity.class);
			startActivityForResult(intent, 0);

			if (alert != null && alert.isShowing()) {
				alert.cancel();

			}
		}
	}

	/**
	 * Re-registers the SyncService listener on every resume, so callbacks reach this activity
	 * again after it returns to the front.
	 */
	@Override
	public void onResume() {
		SyncService.setUpdateListener(this);
		boolean syncData = bralaroPreferences.getSyncData();
		if (syncData) {
			handlerRefreshButtons.sendEmptyMessage(0);
			handlerRefreshLogo.sendEmptyMessage(0);
			bralaroPreferences.setFirstSync(true);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		boolean syncData = bralaroPreferences.getSyncData();

		if (syncData) {
			handlerRefreshButtons.sendEmptyMessage(0);
			handlerRefreshLogo.sendEmptyMessage(0);
		}

	}

	/**
	 * Unless the sync dialog flag is set, IUpdateService is restarted: stopped and started again
	 * when running, or just started.
	 */
	@Override
	public void onStart() {

		if (!bralaroPreferences.getSyncOpenDialog()) {

			boolean isServiceRunning = isMyServiceUpdateNameRunning();
			if (isServiceRunning) {
				Intent msgIntent = new Intent(WhatToDoActivity.this, IUpdateService.class);
				stopService(msgIntent);
				startService(msgIntent);
			} else {
				Intent msgIntent = new Intent(this, IUpdateService.class);
				startService(msgIntent);
			}
		}

		boolean syncData = bralaroPreferences.getSyncData();
		if (syncData) {
			handlerRefreshButtons.sendEmptyMessage(0);
			handlerRefreshLogo.sendEmptyMessage(0);

		}
		super.onStart();
	}

	/**
	 * Maps a zero-based month to its short label; any value outside 0–11 yields an empty string.
	 */
	public String convertStringMonthShort(int month) {
		String strMonth = "";

		switch (month) {
			case 0:
				strMonth = getString(R.string.label_jan);
				break;
			case 1:
				strMonth = getString(R.string.label_feb);
				break;
			case 2:
				strMonth = getString(R.string.label_mar);
				break;
			case 3:
				strMonth = getString(R.string.label_abr);
				break;
			case 4:
				strMonth = getString(R.string.label_may);
				break;
			case 5:
				strMonth = getString(R.string.label_jun);
				break;
			case 6:
				strMonth = getString(R.string.label_jul);
				break;
			case 7:
				strMonth = getString(R.string.label_ago);
				break;
			case 8:
				strMonth = getString(R.string.label_set);
				break;
			case 9:
				strMonth = getString(R.string.label_oct);
				break;
			case 10:
				strMonth = getString(R.string.label_nov);
				break;
			case 11:
				strMonth = getString(R.string.label_dec);
				break;

		}

		return strMonth;
	}

	/**
	 * The database is read on the calling thread, and only the label updates run through
	 * runOnUiThread.
	 */
	@Override
	public void updateSeason() {

		boolean syncData = bralaroPreferences.getSyncData();
		if (syncData) {

			seasonBean_ = BralaroDatabase.instance(this).getSeason();

			runOnUiThread(new Runnable() {
				public void run() {
					if (seasonBean_.size() > 0) {
						String endon = seasonBean_.get(0).getEndon();
						int seasonId = seasonBean_.get(0).getSeasonid();

						String season = getString(R.string.label_season_what, seasonId);
						long lendon = Long.parseLong(endon);
						Date endDate = new Date(lendon);
						int month = endDate.getMonth();
						int day = endDate.getDate();
						String smonth = convertStringMonthShort(month);
						endon = smonth + " " + day;
						lb_season_w_value.setText(endon + "");
						lb_season_w.setText(season + "");

						// DialogNotifActivity opens once, because the preference flag is set
						// before it starts.
						if (!bralaroPreferences.getCall_dialog()) {
							bralaroPreferences.setCall_dialog(true);
							Intent first = new Intent(WhatToDoActivity.this, DialogNotifActivity.class);
							startActivity(first);
						}

					}
				}
			});
		}
	}

	@Override
	public void updateRegisterDate() {

		String createDon = bralaroPreferences.getCreadonFirstInstall();

		if (createDon != null && createDon.length() > 0) {
			String sYear = createDon.substring(0, 4);
			String sMonth = createDon.substring(5, 7);
			String sDays = createDon.substring(8, 10);
			int iyear = Integer.parseInt(sYear);
			int imonth = Integer.parseInt(sMonth);
			int iday = Integer.parseInt(sDays);
			Calendar c = Calendar.getInstance();
			c.set(iyear, imonth - 1, iday);
			Date dateCreateDon = c.getTime();
			Date currentDate = new Date();

			int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);

			if (days > 30) {


				bralaroPreferences.setInvalid_licencia(true);

			}

		}
	}

	@Override
	public void updateCancelTimeOut() {
	}

	/**
	 * Logs the message and shows it with an "Error: " prefix through alert.
	 */
	void complain(String message) {
		Log.i(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	/**
	 * A message matching this exact inventory-refresh error text opens no dialog; every other
	 * message opens the non-cancelable error dialog.
	 */
	void alert(String message) {

		if (message.equalsIgnoreCase("Error: Failed to query inventory: IabResult: Error refreshing inventory (querying prices of subscriptions). (response: 6:Error)")) {

			String label_license_error = getString(R.string.label_license_error);
		} else {

			dialogErrorLicense(message);
		}

	}

	/**
	 * Unlike dialogNoSync this dialog cannot be cancelled, so OK is the only way to close it.
	 */
	private void dialogErrorLicense(String text_) {

		final Dialog alertDialog2 = new Dialog(WhatToDoActivity.this);

		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);
		alertDialog2.setCancelable(false);
		TextView txt_custom_message_title = (TextView) alertDialog2.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);


		TextView text = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
		text.setText(text_);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog2.dismiss();

			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);

		alertDialog2.show();

	}

	/**
	 * Set by loadData and read throughout the class; it is false until onCreate's loadData call.
	 */
	private boolean removeAdsBilling;

	/**
	 * Persists the subscription as active, then reloads the flag from SaveSubs so the label
	 * reflects what was stored.
	 */
	void saveData() {
		saveSubs.setSubscriptionActive(true);
		removeAdsBilling = loadData();

		if (!removeAdsBilling) {
			lb_setting_sub_status_values.setText(getString(R.string.label_subs_status_a));
			lb_setting_sub_now.setVisibility(View.VISIBLE);
		} else {
			lb_setting_sub_status_values.setText(getString(R.string.label_subs_status_i));
			lb_setting_sub_now.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies SaveSubs' subscription flag into removeAdsBilling and returns it.
	 */
	boolean loadData() {

		removeAdsBilling = saveSubs.getSubscriptionActive();

		return removeAdsBilling;
	}

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		return true;
	}


	void setWaitScreen(boolean set) {
	}

	/**
	 * With a subscription already stored it shows an error; otherwise it launches the purchase
	 * flow with an empty payload, whose result returns through onActivityResult (RC_REQUEST) to
	 * mPurchaseFinishedListener.
	 */
	private void removeAds() {
		if (removeAdsBilling) {
			complain("The product has already been purchased");
		} else {
			try {
				setWaitScreen(true);
				String payload = "";
				mHelper.launchPurchaseFlow(this, SKU_PREMIUM_BRALARO, RC_REQUEST, mPurchaseFinishedListener, payload);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * dispose may throw IllegalArgumentException, which is only printed, and mHelper is cleared
	 * either way.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}

		}
		mHelper = null;
	}

	/**
	 * Sends JSON through restClient.putBinaryJson and returns the raw response stream; a
	 * RestException is rethrown as ApiException.
	 */
	private InputStream runPutPush(String url, String json) throws ApiException, FileNotFoundException {
		try {

			InputStream isRaw = restClient.putBinaryJson(url, json);

			return isRaw;

		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}
	}

	/**
	 * Reads versionName from the package manager; when the package is not found the stack trace is
	 * printed and the initial value is returned.
	 */
	protected String getAppVersion(Context context) {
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
	 * Reads the whole stream into a string with Common.convertStreamToString and logs it; the
	 * returned value stays false.
	 */
	public Boolean handleUpdateBasicProfile(InputStream is) throws IOException, JSONException {
		Boolean value = false;

		String result = Common.convertStreamToString(is);

		Log.i("", result);

		return value;
	}


	/**
	 * Creates a new IabHelper and starts its asynchronous setup, and the setup callback queries
	 * the inventory; both callbacks run after this method returns.
	 */
	private void validateLicense() {

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, Common.base64EncodedPublicKey);


		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		if (mHelper != null) {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					// A failed setup shows an error dialog and skips the inventory query.
					if (!result.isSuccess()) {
						complain("Problem setting up in-app billing: " + result);

						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "Setup successful. Querying inventory.");

					if (mHelper != null && mGotInventoryListener != null) {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				}
			});
		}

	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Records the purchase state and SKU in preferences and makes sure PurchaseStateService is
		// running. If no subscription is stored yet, it stores one when either Common SKU is
		// owned.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM_BRALARO);
			// A purchase counts as premium whenever it exists, since verifyDeveloperPayload
			// accepts every purchase.
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));


			// Purchase state and product id are saved only when this SKU was bought, so older
			// values stay in preferences otherwise.
			if (premiumPurchase != null) {

				int purshaseState = premiumPurchase.getPurchaseState();
				String productId = premiumPurchase.getSku();

				bralaroPreferences.setPurshaseState(purshaseState);
				bralaroPreferences.setProductId(productId);

			}

			boolean isServiceRunning = isMyServicePurchaseState();
			if (!isServiceRunning) {
				Intent msgIntent = new Intent(WhatToDoActivity.this, PurchaseStateService.class);
				startService(msgIntent);
			}

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");


			// Runs only while no subscription is stored, so saveData is not repeated for an
			// already active one.
			if (!removeAdsBilling) {

				boolean buyedItem = inventory.hasPurchase(Common.SKU_PREMIUM_BRALARO);
				boolean buyedItem2 = inventory.hasPurchase(Common.SKU_PREMIUM_BRALARO_ANUAL);

				Purchase p = inventory.getPurchase(Common.SKU_PREMIUM_BRALARO);
				Log.i("Purchase Mensual", "" + p);

				Purchase p2 = inventory.getPurchase(Common.SKU_PREMIUM_BRALARO_ANUAL);
				Log.i("Purchase Anual", "" + p2);

				if (buyedItem || buyedItem2) {

					saveData();
				}

			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()

	{
		// Errors and failed verification show a dialog and stop; a purchase of any SKU other than
		// SKU_PREMIUM_BRALARO is logged but not stored.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(SKU_PREMIUM_BRALARO)) {
				// bought the premium upgrade
				alert("Congratulating, remove add was successful. !!");
				mIsPremium = true;

				saveData();

				setWaitScreen(false);
			}

		}

	}

	;

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// A successful consumption stores the subscription through saveData; a failure shows an
		// error dialog.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
				saveData();
			} else {
				complain("Error while consuming: " + result);
			}
			setWaitScreen(false);
			Log.d(TAG, "End consumption flow.");
		}
	};


}
