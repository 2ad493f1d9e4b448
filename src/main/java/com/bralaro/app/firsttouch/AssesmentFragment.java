/*
 * Runs one assessment attempt of a drill: a start/pause clock, three bounded error counters and a
 * velocity score, then stores the result locally and posts it to a REST endpoint. Tapping the
 * timer ticks a one-second clock, through a single-thread scheduler on API 22 and above or through
 * CountService callbacks to update() below that. Each tick goes through calculate(), which redraws
 * mm:ss, sounds the alarm at the drill duration and, past it, derives velocity and stops the clock
 * once velocity reaches its maximum error. The fields execut, buttonEnabled and runningtimer gate
 * the controls: counters move only while an attempt is active, and save, reset and cancel are
 * ignored while the clock runs. Saving inserts a DrillValueBean row and keeps its key in
 * pkDrillValue. It then either shows an error dialog when offline in airplane mode or starts
 * SaveAssesment, which updates that row when the server answers with success and returns to menu
 * fragment 3.
 */
package com.bralaro.app.firsttouch;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.rest.soccer.ApiException;
import com.bralaro.rest.soccer.RestException;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceUpdateUIListener so CountService can call update() on each tick on API levels
 * below 22; the other listener callbacks do nothing here.
 */
public class AssesmentFragment extends BaseActivityFragment implements ServiceUpdateUIListener {
	private View view;
	RelativeLayout main;
	/**
	 * Created in onCreateView with a user agent carrying the app version; used by runPostPush.
	 */
	private RestServiceClient restClient = null;
	private int currentDrillId = 1;
	private BralaroPreferences bralaroPreferences;
	/**
	 * Built from the date_display_format2 string resource; formats the createdon timestamp sent by
	 * SaveAssesment.
	 */
	private DateFormat dateFormat;
	private TextView timer;
	/**
	 * Created on the main thread in onCreateView, so refreshTask posted to it by update() runs on
	 * the UI thread.
	 */
	private Handler refreshHandler;
	/**
	 * Error counters shown in btn_boundary, btn_accuracy and btn_focus; the plus and minus icons
	 * keep each between 0 and its matching max from the drill property row.
	 */
	private int iboundary = 0;
	private int iaccuracy = 0;
	private int ifocus = 0;
	/**
	 * Gate for the counter icons and the save button: set true when the clock starts, when
	 * velocity reaches velocityMaxError or when cancel is confirmed; false at creation, after a
	 * save and after a reset.
	 */
	private boolean execut = false;
	private TextView body;
	/**
	 * Target drill time in seconds from the first drill property row, 0 when there is none;
	 * calculate() compares elapsed seconds against it.
	 */
	int duration;

	/**
	 * Upper bounds from the same drill property row; each stays 0 when no row exists, which keeps
	 * the plus icons from raising their counter.
	 */
	int boundaryMax;
	int acurrancyMax;
	int focusMax;
	int velocityMaxError;

	private TextView btn_boundary;
	private TextView btn_accuracy;
	private TextView btn_focus;
	private TextView btn_velocity;
	ProgressBar pb_icon;
	Button menu_cancel;
	/**
	 * Velocity score computed by calculate() once elapsed time passes duration; compared with
	 * velocityMaxError by each tick and by the timer tap handler.
	 */
	double velocity = 0;
	/**
	 * Clock value advanced one second per tick; it starts at midnight of a fixed date, so its
	 * minute and second fields read as elapsed time.
	 */
	private Date today; // Declare a member field object of class Date
	/**
	 * True once the clock has been started; reset clears it, and the counter icons require it as
	 * well as execut.
	 */
	boolean buttonEnabled = false;
	/**
	 * True while the clock ticks (calculate sets it on every tick); save, reset and cancel do
	 * nothing while it is set.
	 */
	boolean runningtimer = false;
	/**
	 * Integer velocity of the last save, sent by SaveAssesment.
	 */
	int xvelocity = 0;

	/**
	 * Format for the REST client's user agent; %s is filled with the app versionName, empty when
	 * it cannot be read.
	 */
	private static final String USER_AGENT = "Android App %s";
	/**
	 * Dialog id passed to the activity's showDialog when SaveAssesment reports a false result.
	 */
	private static final int DIALOG_FAILED = 1;

	private ImageView iv_minus_boundary, iv_plus_boundary, iv_minus_accuracy,
			iv_plus_accuracy, iv_minus_focus, iv_plus_focus;

	int t = 1;
	/**
	 * Elapsed seconds, minutes times 60 plus seconds of today; stored as elapsed in the saved row
	 * and the upload, and zeroed by reset.
	 */
	int xsec;
	private MediaPlayer mMediaPlayer;

	/**
	 * Tick source on API 22 and above, created anew on each start and shut down on pause, on
	 * reaching the velocity limit and in onDestroy.
	 */
	private ScheduledExecutorService scheduler;
	// _pk of the row the last save inserted, marked synced once SaveAssesment's upload is accepted.
	private int pkDrillValue;

	/**
	 * Inflates the layout, loads the drill's limits and past attempts, wires every control and
	 * leaves execut false, so nothing can be counted or saved until the clock is started.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.assesment, container, false);

		String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_display_format2));
		pb_icon = (ProgressBar) view.findViewById(R.id.img_icon);
		pb_icon.setVisibility(View.GONE);
		
		BralaroDatabase.instance(getActivity()).getDrillValue();
		
		mMediaPlayer = new MediaPlayer();
		
		bralaroPreferences = new BralaroPreferences(getActivity());
		currentDrillId = bralaroPreferences.getCurrentDrillID();
	
		refreshHandler = new Handler();
		today = new Date(2013, 1, 1, 0, 0, 0);
		
		int drillPK = bralaroPreferences.getCurrentDrillID();

		// Limits come from the first property row for the current drill of the assessment type;
		// with no rows every limit keeps its default of 0.
		List<DrillPropertyBean> drillPropBean = BralaroDatabase.instance(
				getActivity()).getDrillProperty("" + drillPK,Common.drillType_Assesment);
		// Past assessment attempts for this drill; their count fills the "Executed n of 20" header
		// and, at 20 or more, opens the limit dialog.
		List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(
				getActivity()).getDrillValue(
				bralaroPreferences.getCurrentDrillID(),Common.drillType_Assesment);
		int sizedrillvalue = lstDrillValue.size();
		
		String drillName = bralaroPreferences.getDrillName(); 
		duration = 0;

		if (drillPropBean != null && drillPropBean.size() > 0) {

			duration = drillPropBean.get(0).getDuration();
			boundaryMax = drillPropBean.get(0).getBoundarymaxerror();
			acurrancyMax = drillPropBean.get(0).getAccuracymaxerror();
			focusMax = drillPropBean.get(0).getFocusmaxerror();
			velocityMaxError = drillPropBean.get(0).getVelocitymaxerror();

		}
		
		btn_boundary = (TextView) view.findViewById(R.id.btn_boundary);
		btn_accuracy = (TextView) view.findViewById(R.id.btn_accuracy);
		btn_focus = (TextView) view.findViewById(R.id.btn_focus);
		btn_velocity = (TextView) view.findViewById(R.id.btn_velocity);

		body = (TextView) view.findViewById(R.id.body);

		String text0 = drillName;
		String text1 = getString(R.string.header_assesment);
		String text3 = "of 20";
		String text4 = sizedrillvalue + "";
		// With duration 30 and 4 stored attempts this reads "30 sec |  Executed 4 of 20", placed
		// after the drill name and the header string.
		String text2 = duration + " sec |  Executed " + text4 +" " + text3;

		body.setText(text0 + " "+ text1 + " " + text2);
		
		// The dialog only informs; its OK button leaves for menu fragment 3, and the rest of the
		// screen is still built beneath it.
		if(sizedrillvalue >= 20)
		{
			dialogLimit20();
		}

		// Every icon starts in its grey variant and is switched to the normal one when the clock
		// starts; the image is only a cue, since the counters themselves are gated by execut and
		// buttonEnabled.
		iv_minus_boundary = (ImageView) view
				.findViewById(R.id.iv_minus_boundary);
		iv_minus_boundary.setImageResource(R.drawable.minus_g);
		iv_minus_boundary.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (execut) {
					if (buttonEnabled) {
						if (iboundary > 0) {
							iboundary--;
						}

						btn_boundary.setText(iboundary + "");

						// Lowering a counter below its max restores the plus icon that a tap at
						// the max had greyed.
						if (iboundary < boundaryMax)
							iv_plus_boundary.setImageResource(R.drawable.plus);
					}
				}
			}
		});

		iv_minus_accuracy = (ImageView) view
				.findViewById(R.id.iv_minus_accuracy);
		iv_minus_accuracy.setImageResource(R.drawable.minus_g);

		iv_minus_accuracy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (execut) {
					if (buttonEnabled) {
						if (iaccuracy > 0) {
							iaccuracy--;
						}

						btn_accuracy.setText(iaccuracy + "");

						if (iaccuracy < acurrancyMax)
							iv_plus_accuracy.setImageResource(R.drawable.plus);
					}
				}
			}

		});

		iv_minus_focus = (ImageView) view.findViewById(R.id.iv_minus_focus);
		iv_minus_focus.setImageResource(R.drawable.minus_g);

		iv_minus_focus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (execut) {
					if (buttonEnabled) {
						if (ifocus > 0) {
							ifocus--;
						}
						btn_focus.setText(ifocus + "");

						if (ifocus < focusMax)
							iv_plus_focus.setImageResource(R.drawable.plus);
					}
				}
			}
		});

		// Plus Icons
		iv_plus_accuracy = (ImageView) view
				.findViewById(R.id.iv_plus_accuracy);
		iv_plus_accuracy.setImageResource(R.drawable.plus_g);

		iv_plus_accuracy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (execut) {
					if (buttonEnabled) {
						// A tap made at the max greys the icon and leaves the value; below the max
						// it increments. With acurrancyMax 2, taps give 1, then 2, and a third tap
						// keeps 2 and greys the icon.
						if (iaccuracy >= acurrancyMax) {

							iv_plus_accuracy
									.setImageResource(R.drawable.plus_g);
						} else {
							iaccuracy++;

							btn_accuracy.setText(iaccuracy + "");
						}
					}
				}
			}
		});

		iv_plus_boundary = (ImageView) view.findViewById(R.id.iv_plus_boundary);
		iv_plus_boundary.setImageResource(R.drawable.plus_g);

		iv_plus_boundary.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (execut) {
					if (buttonEnabled) {
						// Same rule as accuracy, bounded by boundaryMax.
						if (iboundary >= boundaryMax) {

							iv_plus_boundary
									.setImageResource(R.drawable.plus_g);
						} else {

							iboundary++;

							btn_boundary.setText(iboundary + "");
						}
					}
				}
			}
		});

		iv_plus_focus = (ImageView) view.findViewById(R.id.iv_plus_focus);
		iv_plus_focus.setImageResource(R.drawable.plus_g);

		iv_plus_focus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (execut) {

					if (buttonEnabled) {
						if (ifocus >= focusMax) {

							iv_plus_focus.setImageResource(R.drawable.plus_g);
						} else {

							ifocus++;

							btn_focus.setText(ifocus + "");
						}
					}
				}
			}

		});

		timer = (TextView) view.findViewById(R.id.timer);
		timer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Once velocity has reached its max error the clock is not restarted; the tap only
				// re-enables saving and marks the timer green. With no drill property row both
				// values are 0, so the first tap already takes this branch.
				if (velocity >= velocityMaxError) {		
					execut = true;
					runningtimer = false;
					timer.setTextColor(Color.GREEN);
				}else
				{
					// Otherwise startTimer starts the clock or pauses it, depending on whether it
					// is running.
					startTimer();
				}
			}

		});

		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while the clock runs; the clock has to be paused or finished first.
				if (!runningtimer) {
					cancel();
				}
			}

		});

		Button bt_save = (Button) view.findViewById(R.id.bt_save);

		bt_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Saving needs an active attempt and a paused or finished clock.
				if (execut) {
					if (!runningtimer) {

						Intent i = new Intent(getActivity(),
								CountService.class);
						getActivity().stopService(i);

						CountService.setUpdateListener(AssesmentFragment.this);

						DrillValueBean drillvalue = new DrillValueBean();

						drillvalue.setAccuracy(iaccuracy);
						drillvalue.setBoundary(iboundary);
						drillvalue.setFocus(ifocus);

						Date currentdate = new Date();
						SeasonBean seasonBean = BralaroDatabase.instance(
								getActivity()).getSeasonFilterAll();
						int iSeasonID = 0;

						if (seasonBean != null)
							iSeasonID = seasonBean.getSeasonid();
						drillvalue.setSeasonid(iSeasonID);
						drillvalue.setUuid(bralaroPreferences.getUuid());

						// Party id defaults to -1 when none is stored; with a stored id,
						// partyIDActive == 1 switches both the party id and the uuid to the second
						// stored pair.
						int partyid = -1;
						if (bralaroPreferences.getPartyId() != null
								&& bralaroPreferences.getPartyId().length() > 0) {

							partyid = Integer.parseInt(bralaroPreferences
									.getPartyId());

							if (bralaroPreferences.getPartyIDActive() == 1) {
								partyid = Integer.parseInt(bralaroPreferences
										.getPartyID2());
								drillvalue.setUuid(bralaroPreferences
										.getUuid2());
							}
						}

						drillvalue.setPartyid(partyid);

						drillvalue.setDrillid(bralaroPreferences
								.getCurrentDrillID());

						// The label holds the whole number calculate() formatted, so parseInt
						// reads it directly.
						String svelocity = btn_velocity.getText().toString();

						drillvalue.setVelocity(Integer.parseInt(svelocity));
						drillvalue.setElapsed(xsec);
						drillvalue.setSkillid(bralaroPreferences
								.getCurrentSkillID());
						drillvalue.setType(Common.drillType_Assesment);
						// The row stays unsynced (null) until SaveAssesment's upload is accepted;
						// otherwise IUpdateService sends it later.
						drillvalue.setSyncedon(null);
	
						// Copied now because cleandataTimer below sets the label back to 0 before
						// SaveAssesment reads the value.
						xvelocity = Integer.parseInt(btn_velocity.getText()
								.toString());

						// The row key must be stored before SaveAssesment starts, since the task
						// updates that row on success.
						pkDrillValue = (int) BralaroDatabase.instance(getActivity())
								.insertDrillValue(drillvalue);
										

						// Only the labels and the clock are cleared here; the counter fields keep
						// their values for the upload.
						cleandataTimer();
						execut = false;

						// Only with no connection and airplane mode on is the upload skipped; the
						// row stays stored unsynced and the counters are zeroed. Any other state,
						// including offline without airplane mode, runs the upload.
						if (!Common.haveInternet(getActivity())
								&& Common.isAirplaneModeOn(getActivity())) {
							velocity = 0;
							iboundary = 0;
							iaccuracy = 0;
							ifocus = 0;

							dialogError();

						} else
							new SaveAssesment().execute();
					}
				}
			}

		});

		Button bt_reset = (Button) view.findViewById(R.id.bt_reset);
		bt_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!runningtimer) {
					reset();
				}
			}

		});

		// Counters and save stay locked until the first timer tap.
		execut = false;
		return view;
	}

	/**
	 * Toggles the clock. On API 22 and above executetimer tells whether the scheduler runs: the
	 * first call enables the controls and schedules a tick every second after a one-second delay,
	 * the next call shuts the scheduler down and marks the timer green. Below API 22 CountService
	 * is the clock: a running service is stopped to pause, otherwise it is started and this
	 * fragment registered to receive its update() calls.
	 */
	private void startTimer() {

		int version = android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		if (currentapiVersion >= version) {

			if (!executetimer) {
				executetimer = true;
				buttonEnabled = true;
				execut = true;
				buttonEnabled = true;
				runningtimer = true;

				iv_minus_boundary.setImageResource(R.drawable.minus);
				iv_minus_accuracy.setImageResource(R.drawable.minus);
				iv_minus_focus.setImageResource(R.drawable.minus);
				iv_plus_accuracy.setImageResource(R.drawable.plus);
				iv_plus_boundary.setImageResource(R.drawable.plus);
				iv_plus_focus.setImageResource(R.drawable.plus);

				// A new executor per start, since a shut-down executor accepts no further tasks;
				// the tick hops to the UI thread because calculate() touches views.
				scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								calculate(0, 0, 1);
								handlerProgram2.sendEmptyMessage(0);

							}
						});

					}
				}, 1, 1, TimeUnit.SECONDS);

			} else {

				scheduler.shutdown();
				runningtimer = false;
				executetimer = false;
				timer.setTextColor(Color.GREEN);
			}

		} else {
			if (isMyServiceRunning()) {

				Intent i = new Intent(getActivity(), CountService.class);
				getActivity().stopService(i);
				CountService.setUpdateListener(this);
				runningtimer = false;
				timer.setTextColor(Color.GREEN);
			} else {

				buttonEnabled = true;
				runningtimer = true;

				Intent i = new Intent(getActivity(), CountService.class);
				getActivity().startService(i);

				CountService.setUpdateListener(AssesmentFragment.this);

				execut = true;

				iv_minus_boundary.setImageResource(R.drawable.minus);
				iv_minus_accuracy.setImageResource(R.drawable.minus);
				iv_minus_focus.setImageResource(R.drawable.minus);
				iv_plus_accuracy.setImageResource(R.drawable.plus);
				iv_plus_boundary.setImageResource(R.drawable.plus);
				iv_plus_focus.setImageResource(R.drawable.plus);
			}
		}
	}

	/**
	 * Reports whether CountService is among the running services by comparing class names;
	 * startTimer uses it to choose between pause and start on older API levels.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CountService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the package versionName, or an empty string when the package lookup fails.
	 */
	protected String getAppVersion(Context context) {
		String appVersion = "";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVersion;
	}

	/**
	 * Asks for confirmation; YES stops CountService, clears the clock and counter fields and
	 * leaves for menu fragment 3 without saving, NO just closes the dialog.
	 */
	private void cancel() {
		final Dialog alertDialog2 = new Dialog(getActivity());
		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal);

		TextView txsTitle = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		txsTitle.setText(R.string.label_cancel_message);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("YES");

		bt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				today = new Date(2013, 1, 1, 0, 0, 0);
				Intent i = new Intent(getActivity(), CountService.class);
				getActivity().stopService(i);
				timer.setText("00:00");
				execut = true;
				velocity = 0;
				iboundary = 0;
				iaccuracy = 0;
				ifocus = 0;

				((HomeActivity) getActivity()).setMenuFragment(3, true);
				alertDialog2.cancel();
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");

		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.cancel();
			}
		});

		alertDialog2.show();

	}

	/**
	 * Resets the clock base, stops CountService and sets the timer and all four labels back to
	 * zero; it leaves the counter fields, velocity and xsec as they are, and callers clear those
	 * themselves when needed.
	 */
	private void cleandataTimer() {
		today = new Date(2013, 1, 1, 0, 0, 0);
		Intent i = new Intent(getActivity(), CountService.class);
		getActivity().stopService(i);
		timer.setText("00:00");
		btn_boundary.setText("0");
		btn_accuracy.setText("0");
		btn_focus.setText("0");
		btn_velocity.setText("0");
	}

	/**
	 * YES clears the display, zeroes every counter, velocity and xsec, relocks the controls and
	 * greys all icons, returning the screen to its state before the first timer tap.
	 */
	private void reset() {

		final Dialog alertDialog2 = new Dialog(getActivity());
		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal);

		TextView txsTitle = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		txsTitle.setText(R.string.label_reset_message);

		Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
		bt_next.setText("YES");

		bt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				alertDialog2.cancel();

				cleandataTimer();

				buttonEnabled = false;
				execut = false;
				xsec = 0;
				
				velocity = 0;
				iboundary = 0;
				iaccuracy = 0;
				ifocus = 0;

				iv_minus_boundary.setImageResource(R.drawable.minus_g);
				iv_minus_accuracy.setImageResource(R.drawable.minus_g);
				iv_minus_focus.setImageResource(R.drawable.minus_g);
				iv_plus_accuracy.setImageResource(R.drawable.plus_g);
				iv_plus_boundary.setImageResource(R.drawable.plus_g);
				iv_plus_focus.setImageResource(R.drawable.plus_g);
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");

		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.cancel();
			}
		});

		alertDialog2.show();

	}

	/**
	 * Posts the last saved attempt to the drillvalue endpoint off the UI thread and, on a success
	 * reply, updates the local row; the progress icon shows while it runs.
	 */
	private class SaveAssesment extends AsyncTask<String, Void, Boolean> {
		/**
		 * Outcome of the upload, set in doInBackground; onPostExecute branches on it, since
		 * doInBackground returns true even after a caught exception.
		 */
		boolean validResponse = false;

		@Override
		protected Boolean doInBackground(String... params) {
			try {

				Calendar c = Calendar.getInstance();
				String dateNow = dateFormat.format(c.getTime());

				String url = "https://api.drillsync.example";

				url = url + "/api/drillvalue"; 

				// Body shape: drillvalues holds one object with drillid, skillid, accuracy,
				// boundary, elapsed, focus, velocity and createdon, next to partyid, uuid,
				// seasonid and createdby, where createdby equals partyid.
				JSONArray jsonArray = new JSONArray();
				JSONObject jsofields = new JSONObject();

				jsofields.put("drillid", bralaroPreferences.getCurrentDrillID());
				jsofields.put("skillid", bralaroPreferences.getCurrentSkillID());
				jsofields.put("accuracy", iaccuracy);
				jsofields.put("boundary", iboundary);
				jsofields.put("elapsed", xsec);
				jsofields.put("focus", ifocus);
				jsofields.put("velocity", xvelocity);
				jsofields.put("createdon", dateNow);				
				jsonArray.put(jsofields);

				JSONObject rootBody = new JSONObject();
				rootBody.put("drillvalues", jsonArray);

				// An empty stored party id makes parseInt throw; the catch below leaves
				// validResponse false, so onPostExecute shows the error dialog.
				int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
				String uuid = bralaroPreferences.getUuid();
				   
				if(bralaroPreferences.getPartyIDActive()==1)
				{
					ipartyId = Integer.parseInt(bralaroPreferences.getPartyID2());
					uuid = bralaroPreferences.getUuid2();
				}
				   
				// The second-party switch is cleared here, before the post is sent, so it applies
				// to this one upload whatever the reply.
				bralaroPreferences.setPartyIDActive(0);
				
				rootBody.put("partyid", ipartyId);
				rootBody.put("uuid", uuid);

				Date currentdate = new Date();
				SeasonBean seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
				int iSeasonID = 0;

				if (seasonBean != null)
					iSeasonID = seasonBean.getSeasonid();
				
				// Season id is 0 when no season row is found.
				rootBody.put("seasonid", iSeasonID);


				rootBody.put("createdby", ipartyId);

				String jsonData = rootBody.toString();

				Log.i(" SaveAssesment  param =",jsonData);

				// The request token is built from the uuid and a date string: the server-adjusted
				// date from the stored delta, or the device date when that string is null or
				// empty.
				String randomUUID = Common.GetUUID(uuid);
				
				   
				float fDateDeltaServer = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
				   
				if(sDateDeltaServer==null || sDateDeltaServer.length()<=0)
					sDateDeltaServer = Common.getDateDevice();
				   
				String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);
					
				InputStream isRaw = runPostPush(url, jsonData.toString(),encryptUUID);
				validResponse = handleBasicProfile(isRaw);
				// On success the row saved under pkDrillValue is passed to updateDrillValue
				// together with the party id.
				if (validResponse)
					BralaroDatabase.instance(getActivity()).updateDrillValue("" + ipartyId, pkDrillValue);
			
			} catch (Exception e) {
				e.printStackTrace();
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
			// The user may have left the screen while the upload ran.
			if (getActivity() == null)
				return;
			if (!result) {
				getActivity().showDialog(DIALOG_FAILED);
			} else {

				// A success zeroes the counters, starts IUpdateService unless it already runs, and
				// leaves for menu fragment 3; a failure shows the sync error dialog, whose OK also
				// leads to menu fragment 3.
				if (validResponse) {
					velocity = 0;
					iboundary = 0;
					iaccuracy = 0;
					ifocus = 0;
										
		 			if (isMyServiceUpdateNameRunning() == false) {

					   	Intent msgIntent = new Intent(AssesmentFragment.this.getActivity(), IUpdateService.class);
				    	AssesmentFragment.this.getActivity().startService(msgIntent);

					}
						
					((HomeActivity) getActivity()).setMenuFragment(3, true);
					  

				} else {
					
					dialogError();
				}
			}
		}
	}
	
	/**
	 * Callback from CountService; only below API 22, where the service is the clock, it posts
	 * refreshTask at the front of the main-thread queue so the tick runs ahead of pending
	 * messages.
	 */
	@Override
	public void update() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
			refreshHandler.postAtFrontOfQueue(refreshTask);
	}

	/**
	 * True while the scheduler clock runs on API 22 and above; startTimer toggles on it and
	 * calculate() clears it on reaching the velocity limit.
	 */
	private boolean executetimer = false;

	/**
	 * One tick on older API levels, doing the same work the scheduler does on newer ones.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			calculate(0, 0, 1);
			handlerProgram2.sendEmptyMessage(0);

		}
	};

	/**
	 * Advances the clock by h:m:s, redraws it as mm:ss and derives elapsed seconds; every caller
	 * passes 0, 0, 1, one second per tick.
	 */
	private void calculate(int h, int m, int s) {

		timer.setTextColor(Color.RED);

		long mseg = today.getTime(); // Returns this Date as the number of
										// milliseconds since January 1, 1970,
										// 00:00:00 GMT represented by this date
		mseg += h * 60 * 60 * 1000; // miliseconds of the hours to add
		mseg += m * 60 * 1000; // miliseconds of the minutes to add
		mseg += s * 1000; // miliseconds of the seconds to add
		today.setTime(mseg);

		runningtimer = true;

		String time = today.getMinutes() + ":" + today.getSeconds();

		String sec = String.valueOf(today.getSeconds());
		String seco;
		if (sec.length() > 1) {
			seco = sec.substring(0, 1);
			sec = sec.substring(1, 2);
		} else {
			seco = sec.substring(0, 1);
		}

		String smin = String.valueOf(today.getMinutes());
		if (smin.length() == 1) {
			smin = "0" + smin;
		}

		// Only minutes and seconds are counted, so elapsed time runs from 0 to 3599 and starts
		// over after an hour.
		xsec = today.getSeconds() + (today.getMinutes() * 60);

		// The alarm fires only on the exact second elapsed time equals duration.
		if (xsec == duration) {
			ejecuteAlarm();
		}

		if (xsec >= duration) {

			double dscec = Double.valueOf(xsec);
			double dduration = Double.valueOf(duration);

			// Velocity grows by 5 for each full duration of overtime. With duration 30: at 36 s it
			// is (36-30)/30*5 = 1.0; at 31 s it is about 0.17, shown as 1 because RoundingMode.UP
			// rounds any fraction up; at exactly 30 s it is 0.
			velocity = (((dscec - dduration) / dduration)) * 5;

			  DecimalFormat df = new DecimalFormat("0"); 
	            df.setRoundingMode(RoundingMode.UP); 
	            String outpoutString = df.format(velocity);

			btn_velocity.setText(outpoutString + "");

			// Reaching the limit ends the attempt: both clocks are stopped, execut allows saving
			// and the timer turns green. With velocityMaxError 2 and duration 30 this happens at
			// 42 s, since 41 s gives only about 1.83.
			if (velocity >= velocityMaxError) {

				Intent i = new Intent(getActivity(), CountService.class);

				getActivity().stopService(i);
				CountService.setUpdateListener(this);
				
				int version = android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;

				if (currentapiVersion >= version)
				{
					if(scheduler!=null)
						scheduler.shutdown();	
					executetimer = false;
				}

				runningtimer = false;
				execut = true;
				timer.setTextColor(Color.GREEN);
			} else {
				timer.setTextColor(Color.RED);
			}
		}

		// Seconds are zero-padded like minutes, so 1 minute 5 seconds shows 01:05.
		String ssec = String.valueOf(today.getSeconds());
		if (ssec.length() == 1) {
			ssec = "0" + ssec;
		}

		timer.setText(smin + ":" + ssec);
	}

	/**
	 * Receives an empty message after every tick but handles none.
	 */
	protected Handler handlerProgram2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Non-cancelable system alert with the 20-attempt message, whose OK leads to menu fragment 3.
	 */
	private void dialogLimit20_old() {
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
				getActivity());
		alertDialog2.setMessage(R.string.label_drillvalue20_message);

		alertDialog2.setCancelable(false);
		alertDialog2.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((HomeActivity) getActivity())
								.setMenuFragment(3, true);
						dialog.cancel();
					}
				});

		alertDialog2.show();

	}
	
	/**
	 * Custom modal with the 20-attempt message; the title and second button are hidden, and OK
	 * closes it and switches to menu fragment 3.
	 */
	private void dialogLimit20() {
		final Dialog alertDialog2 = new Dialog(getActivity());
		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);

		TextView txt_custom_message_title = (TextView) alertDialog2.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);

		// set the custom dialog components - text and button
		TextView text = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		text.setText(R.string.label_drillvalue20_message);

		Button dialogButton = (Button) alertDialog2.findViewById(R.id.bt_next);
		dialogButton.setText("OK");

		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.dismiss();
				((HomeActivity) getActivity()).setMenuFragment(3, true);
			}
		});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);
				
		alertDialog2.show();

	}

	/**
	 * Reads the airplane setting from Settings.System, treating any non-zero value as on and a
	 * missing value as off.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context context) {

		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * Logs and returns isAirplaneModeOn for the current activity.
	 */
	private boolean validateAirplane() {
		boolean detectAirplane = false;

		detectAirplane = isAirplaneModeOn(getActivity());
		Log.i("", detectAirplane + "");
		return detectAirplane;
	}

	/**
	 * Non-cancelable sync error modal; its only button closes it and switches to menu fragment 3,
	 * so the user leaves the screen after a failed or skipped upload.
	 */
	private void dialogError() {
		final Dialog alertDialog2 = new Dialog(getActivity());
		alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog2.setContentView(R.layout.dialog_custom_modal2);

		alertDialog2.setCancelable(false);

		TextView txsTitle = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message_title);
		txsTitle.setText(R.string.error_sync_server_title);

		// set the custom dialog components - text and button
		TextView text = (TextView) alertDialog2
				.findViewById(R.id.txt_custom_message);
		text.setText(R.string.error_sync_server);

		Button dialogButton = (Button) alertDialog2.findViewById(R.id.bt_next);
		dialogButton.setText("OK");

		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.dismiss();
				((HomeActivity) getActivity()).setMenuFragment(3, true);
			}
		});

		Button close = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		close.setVisibility(View.GONE);
		
		alertDialog2.show();
	}

	/**
	 * Reads the whole reply as text and parses it as a JSON object; returns true only when the
	 * Messages field is present and matches the success word ignoring case, and throws
	 * JSONException when the reply is not a JSON object.
	 */
	public Boolean handleBasicProfile(InputStream is) throws IOException,
			JSONException {

		boolean value = false;
		String result = Common.convertStreamToString(is);

		Log.i("Result save assesment ", result);

		JSONObject root = new JSONObject(result);

		if (!root.isNull("Messages") && root.getString("Messages") != null) {

			if (root.getString("Messages").equalsIgnoreCase("Sucess"))
				value = true;
			else
				value = false;
		}

		return value;

	}

	/**
	 * Posts the JSON with the token through restClient and returns the reply stream, rethrowing
	 * any RestException as ApiException with the cause kept.
	 */
	private InputStream runPostPush(String url, String json, String token)
			throws ApiException, FileNotFoundException {
		try {
			InputStream isRaw = restClient.postBinaryAssesment(url, json, token);
			return isRaw;
		} catch (RestException e) {

			throw new ApiException("Failed to run GetAllView", e);
		}
	}

   	/**
   	 * Reports whether IUpdateService is among the running services; returns false when the
   	 * fragment is no longer attached.
   	 */
   	private boolean isMyServiceUpdateNameRunning() {
   		if(this.getActivity()!=null)
   		{
	    	ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    	for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	      	if (IUpdateService.class.getName().equals(service.service.getClassName())) {
	           	return true;
	    	 	}      	
	    	}
   		}
        return false;
    }

	/**
	 * This and the next three listener callbacks do nothing; this screen only reacts to update().
	 */
	@Override
	public void updateLogo() {

	}

	@Override
	public void updateSendProfieData() {

	}

	@Override
	public void sendNotifProfilePro() {

	}

	@Override
	public void updateCancelTimeOut() {

	}
	
	 /**
	  * Plays the drill_alarm sound once on the music stream when the testing-alarm preference is
	  * on; otherwise does nothing.
	  */
	 private void ejecuteAlarm()
	 {		 
		 if(bralaroPreferences.getTestingDrillAlarm())
		 {
			 // A new player is created for each alarm and replaces the field, whose player is
			 // released first. It releases itself when playback completes.
			 if (mMediaPlayer != null)
				 mMediaPlayer.release();
			 mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.drill_alarm);
			 mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			 mMediaPlayer.setLooping(false);
			 mMediaPlayer.start();
		
			 mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {	
				@Override
				public void onCompletion(MediaPlayer mp) {				
					mp.release();
						
				}
			 });
		 }
    }
	 
	 /**
	  * Releases the player held in mMediaPlayer, either the one created in onCreateView or the
	  * last alarm player.
	  */
	 @Override
	  public void onDestroy() {
	      super.onDestroy();

	      if (mMediaPlayer != null) {
	    	  mMediaPlayer.release();    		  
	      }
	      
			// The clock (CountService, or the scheduler on API 22 and above) is stopped as the
			// fragment is destroyed.
			Intent i = new Intent(getActivity(), CountService.class);
			getActivity().stopService(i);
			if (scheduler != null)
				scheduler.shutdown();

	  }
		
}
