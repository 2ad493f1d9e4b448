/*
 * Runs one timed assessment of a drill. onCreateView loads the drill's duration and error limits
 * from BralaroDatabase and preferences, then wires plus/minus controls for three error counters, a
 * timer label and cancel, save and reset buttons. Tapping the timer starts CountService, which
 * calls update() back; each call posts refreshTask, whose calculate() adds one second to the
 * shared date `today`, redraws mm:ss and, once the duration is reached, derives a velocity score.
 * Save stores a DrillValueBean locally and, when online, SaveAssesment posts the same counts as
 * JSON, returning to menu fragment 3 on a success reply. The flags execut1, buttonEnabled and
 * runningtimer are set by the timer, reset and save paths and decide which buttons respond.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with CountService as its ServiceUpdateUIListener; of the callbacks only update() does
 * work, the others are empty.
 */
public class AssesmentOLDFragment extends BaseActivityFragment implements ServiceUpdateUIListener {

	private View view;
	private RestServiceClient restClient = null;
	private TextView body, timer;
	private TextView btn_boundary, btn_accuracy, btn_focus, btn_velocity;
	private ImageView iv_minus_boundary, iv_minus_accuracy, iv_minus_focus, iv_plus_boundary,
			iv_plus_accuracy, iv_plus_focus;
	private int currentDrillId = 1;
	/**
	 * Timer clock: a fixed base date whose minutes and seconds start at zero. calculate() advances
	 * it one second per tick and reads its minutes and seconds as the elapsed time, and every
	 * reset path puts back the same base date.
	 */
	private Date today;
	private Handler refreshHandler;
	/**
	 * Error counts entered during a run, kept between 0 and their max by the plus/minus listeners;
	 * they are set back to 0 by cancel, reset, the offline save path and a successful upload.
	 */
	private int iboundary = 0, iaccuracy = 0, ifocus = 0;
	private BralaroPreferences bralaroPreferences;
	private DateFormat dateFormat;
	ProgressBar pb_icon;
	private static final String USER_AGENT = "Android App %s";
	Button menu_cancel;
	int duration;
	/**
	 * True once a run has started or finished; plus/minus taps and save only act when it is set,
	 * and onCreateView leaves it false.
	 */
	private boolean execut1 = false;
	double velocity = 0;
	/**
	 * Set true only when startTimer() launches the service and false by reset, so the counters
	 * stay locked until the first start.
	 */
	boolean buttonEnabled = false;
	private static final int DIALOG_FAILED = 1;
	RelativeLayout main;
	/**
	 * True while ticks arrive; cancel, save and reset ignore taps while it is set.
	 */
	boolean runningtimer = false;
	/**
	 * xsec holds the elapsed seconds computed by calculate(); xvelocity is the velocity parsed
	 * when saving. SaveAssesment sends both.
	 */
	int xvelocity = 0, xsec;
	/**
	 * Limits from the drill's first property row; they stay 0 when no row exists.
	 */
	int boundaryMax, acurrancyMax, focusMax, velocityMaxError;
	private MediaPlayer mMediaPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.assesment, container, false);

		// getAppVersion() yields an empty string if the package lookup fails, which gives the user
		// agent "Android App ".
		String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		dateFormat = new SimpleDateFormat(getActivity().getResources().getString(
				R.string.date_display_format2));

		pb_icon = (ProgressBar) view.findViewById(R.id.img_icon);
		pb_icon.setVisibility(View.GONE);

		BralaroDatabase.instance(getActivity()).getDrillValue();

		mMediaPlayer = new MediaPlayer();
		bralaroPreferences = new BralaroPreferences(getActivity());
		currentDrillId = bralaroPreferences.getCurrentDrillID();
		refreshHandler = new Handler();
		// Base date for the clock; minutes and seconds are 0, so the display starts at 00:00.
		today = new Date(2013, 1, 1, 0, 0, 0);
		
		int drillPK = bralaroPreferences.getCurrentDrillID();

		List<DrillPropertyBean> drillPropBean = BralaroDatabase.instance(getActivity())
				.getDrillProperty(""+drillPK,Common.drillType_Assesment);

		List<DrillValueBean> lstDrillValueFilter = BralaroDatabase.instance(
				getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(),
						Common.drillType_Assesment);

		// Number of assessment values already stored for this drill; it is shown as "Executed n of
		// 20", and at 20 or more the limit dialog sends the user back to the menu.
		int sizedrillvalue = lstDrillValueFilter.size();

		String drillName = bralaroPreferences.getDrillName();
		duration = 0;

		// Only the first property row is used; without one, duration and all maxima remain 0.
		if (drillPropBean != null && drillPropBean.size() > 0) {
			duration = drillPropBean.get(0).getDuration();
			boundaryMax = drillPropBean.get(0).getBoundarymaxerror();
			acurrancyMax = drillPropBean.get(0).getAccuracymaxerror();
			focusMax  = drillPropBean.get(0).getFocusmaxerror();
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
		String text4 = "" + sizedrillvalue;
		String text2 = duration + " sec |  Executed " + text4 + " " + text3;
		body.setText(text0 + " " + text1 + " " + text2);

		if (sizedrillvalue >= 20) {
			dialogLimit20();
		}

		iv_minus_boundary = (ImageView) view.findViewById(R.id.iv_minus_boundary);
		iv_minus_boundary.setImageResource(R.drawable.minus_g);
		// Counts down but never below 0, and turns the plus icon active again whenever the count
		// is under its max. iv_plus_boundary is assigned further down; that works because the
		// listener only runs after onCreateView has finished.
		iv_minus_boundary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (iboundary > 0)
						iboundary = iboundary - 1;
					btn_boundary.setText("" + iboundary);
					if (iboundary < boundaryMax)
						iv_plus_boundary.setImageResource(R.drawable.plus);
				}
			}
		});

		iv_minus_accuracy = (ImageView) view.findViewById(R.id.iv_minus_accuracy);
		iv_minus_accuracy.setImageResource(R.drawable.minus_g);
		// Same rule as the boundary minus button, applied to the accuracy count and acurrancyMax.
		iv_minus_accuracy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (iaccuracy > 0)
						iaccuracy = iaccuracy - 1;
					btn_accuracy.setText("" + iaccuracy);
					if (iaccuracy < acurrancyMax)
						iv_plus_accuracy.setImageResource(R.drawable.plus);
				}
			}
		});

		iv_minus_focus = (ImageView) view.findViewById(R.id.iv_minus_focus);
		iv_minus_focus.setImageResource(R.drawable.minus_g);
		// Same rule as the boundary minus button, applied to the focus count and focusMax.
		iv_minus_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (ifocus > 0)
						ifocus = ifocus - 1;
					btn_focus.setText("" + ifocus);
					if (ifocus < focusMax)
						iv_plus_focus.setImageResource(R.drawable.plus);
				}
			}
		});

		iv_plus_accuracy = (ImageView) view.findViewById(R.id.iv_plus_accuracy);
		iv_plus_accuracy.setImageResource(R.drawable.plus_g);
		// At the max the icon turns grey and the count stays; otherwise it counts up. With
		// acurrancyMax 3, taps take the count 0→1→2→3 and a fourth tap only greys the icon.
		iv_plus_accuracy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (iaccuracy >= acurrancyMax) 
						iv_plus_accuracy.setImageResource(R.drawable.plus_g);
					 else {
						iaccuracy = iaccuracy + 1;
						btn_accuracy.setText("" + iaccuracy);
					}

				}
			}
		});

		iv_plus_boundary = (ImageView) view.findViewById(R.id.iv_plus_boundary);
		iv_plus_boundary.setImageResource(R.drawable.plus_g);
		// Same capping rule as the accuracy plus button, using boundaryMax.
		iv_plus_boundary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (iboundary >= boundaryMax) 
						iv_plus_boundary.setImageResource(R.drawable.plus_g);
					 else {
						iboundary = iboundary + 1;
						btn_boundary.setText("" + iboundary);
					}

				}
			}
		});

		iv_plus_focus = (ImageView) view.findViewById(R.id.iv_plus_focus);
		iv_plus_focus.setImageResource(R.drawable.plus_g);
		// Same capping rule as the accuracy plus button, using focusMax.
		iv_plus_focus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (execut1 && buttonEnabled) {
					if (ifocus >= focusMax) {
						iv_plus_focus.setImageResource(R.drawable.plus_g);
					} else {
						ifocus = ifocus + 1;
						btn_focus.setText("" + ifocus);
					} 
				}
			}
		});

		

		timer = (TextView) view.findViewById(R.id.timer);
		timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once velocity has reached the limit the run is over, so a tap only marks it
				// finished in green rather than restarting. With no property row the limit is 0,
				// and the initial velocity of 0 already meets it.
				if (velocity >= velocityMaxError) {
					execut1 = true;
					runningtimer = false;
					timer.setTextColor(Color.GREEN);
				} else {
					startTimer();
				}
			}
		});
		

		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!runningtimer) cancel();
			}
		});

		Button bt_save = (Button) view.findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Saving needs a started or finished run and a stopped timer.
				if (execut1 && !runningtimer) {
					// Stops the counting service first so the run is over before its values are
					// stored.
					Intent i = new Intent(getActivity(), CountService.class);
					getActivity().stopService(i);
					CountService.setUpdateListener(AssesmentOLDFragment.this);
					
				DrillValueBean drillvalue = new DrillValueBean();

				drillvalue.setAccuracy(iaccuracy);
				drillvalue.setBoundary(iboundary);
				drillvalue.setFocus(ifocus);
				
				// From Season Active
				Date now = new Date();
				SeasonBean seasonBean = BralaroDatabase.instance(
						getActivity()).getSeasonFilterAll();
				int iSeasonID = 0;
				if (seasonBean != null)
					iSeasonID = seasonBean.getSeasonid();
				drillvalue.setSeasonid(iSeasonID);
				drillvalue.setUuid(bralaroPreferences.getUuid());
				// partyid stays -1 when no party id is stored; when the second party is active,
				// its id and uuid2 replace the first party's.
				int partyid = -1;
				if (bralaroPreferences.getPartyId() != null
						&& bralaroPreferences.getPartyId().length() > 0) {
					partyid = Integer.parseInt(bralaroPreferences
							.getPartyId());

					if (bralaroPreferences.getPartyIDActive() == 1) {
						partyid = Integer.parseInt(bralaroPreferences
								.getPartyID2());

						drillvalue.setUuid(bralaroPreferences.getUuid2());
					}
				}
				drillvalue.setPartyid(partyid);
				
				drillvalue.setDrillid(bralaroPreferences
						.getCurrentDrillID());

				
				// The velocity comes from the label text, which calculate() formats as a whole
				// number with DecimalFormat "0". It must be read before cleandataTimer() sets the
				// label to "0".
				String svelocity = btn_velocity.getText().toString();
				drillvalue.setVelocity(Integer.parseInt(svelocity));
				drillvalue.setElapsed(xsec);
				drillvalue.setSkillid(bralaroPreferences
						.getCurrentSkillID());
				drillvalue.setType(Common.drillType_Assesment);
				
				// Marked "Y" unless there is no internet and airplane mode is on. That is exactly
				// the case the offline branch below handles, so only rows saved offline keep a
				// null syncedon.
				if (Common.haveInternet(getActivity())
						|| !Common.isAirplaneModeOn(getActivity()))
					drillvalue.setSyncedon("Y");
				else
					drillvalue.setSyncedon(null);

				xvelocity = Integer.parseInt(btn_velocity.getText().toString());

				// insert save local
				BralaroDatabase.instance(
						getActivity()).insertDrillValue(drillvalue);

				// send Server if internet active
				cleandataTimer();
				execut1 = true;
				// Offline: the counts are cleared here because no upload will run, and the error
				// dialog returns to the menu.
				if (!Common.haveInternet(getActivity())
						&& Common.isAirplaneModeOn(getActivity())) {
					velocity  = 0;
					iboundary = 0;
					iaccuracy = 0;
					ifocus = 0;
					dialogError();
				} else {
					new SaveAssesment()
							.execute();
				}
				}
			}
		});

		Button bt_reset = (Button) view.findViewById(R.id.bt_reset);
		bt_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!runningtimer) reset();
			}
		});
		execut1 = false;
		
		return view;
	}

	/**
	 * Toggles CountService. If it is running, stops it and shows the time in green with
	 * runningtimer false (paused). Otherwise starts it, unlocks the counters and switches all six
	 * icons to their active images.
	 */
	private void startTimer() {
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
			CountService.setUpdateListener(this);
			execut1 = true;
			iv_minus_boundary.setImageResource(R.drawable.minus);
			iv_minus_accuracy.setImageResource(R.drawable.minus);
			iv_minus_focus.setImageResource(R.drawable.minus);
			iv_plus_accuracy.setImageResource(R.drawable.plus);
			iv_plus_boundary.setImageResource(R.drawable.plus);
			iv_plus_focus.setImageResource(R.drawable.plus);
		}
	}

	/**
	 * Scans the running services for CountService by class name.
	 */
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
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
	 * Returns the package versionName, or an empty string if the package lookup fails.
	 */
	protected String getAppVersion(Context context) {
		String appVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager
					.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Asks for confirmation. YES stops the service, resets the clock and counts, and opens menu
	 * fragment 3; NO only closes the dialog.
	 */
	private void cancel() {
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(R.layout.dialog_custom_modal);
		TextView txt_custom_message = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_cancel_message);

		Button bt_next = (Button) alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("YES");
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				today = new Date(2013, 1, 1, 0, 0, 0);
				Intent i = new Intent(getActivity(), CountService.class);
				getActivity().stopService(i);
				timer.setText("00:00");
				execut1 = true;
				velocity = 0;
				iboundary = 0;
				iaccuracy = 0;
				ifocus = 0;
				((HomeActivity) getActivity()).setMenuFragment(3, true);
				alertDialog.cancel();
			}
		});
		Button bt_cancel = (Button) alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();

	}

	/**
	 * Same confirmation and reset as cancel(), built with AlertDialog.Builder and its default
	 * layout.
	 */
	private void cancel2() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Message
		alertDialog.setMessage(R.string.label_cancel_message);

		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						today = new Date(2013, 1, 1, 0, 0, 0);
						Intent i = new Intent(getActivity(),
								CountService.class);
						getActivity().stopService(i);
						timer.setText("00:00");
						execut1 = true;
						velocity = 0;
						iboundary = 0;
						iaccuracy = 0;
						ifocus = 0;
						((HomeActivity) getActivity()).setMenuFragment(3, true);
						dialog.cancel();
					}
				});

		// on pressing cancel button
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Stops the service and puts the clock and the four labels back to zero. It leaves the int
	 * counters and velocity alone; callers reset those themselves when needed.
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
	 * Asks for confirmation. YES clears the run and greys and locks the counters until the next
	 * start, while staying on this screen.
	 */
	private void reset() {
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(R.layout.dialog_custom_modal);
		TextView txt_custom_message = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_reset_message);

		Button bt_next = (Button) alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("YES");
		bt_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				cleandataTimer();
				// With buttonEnabled false, plus/minus taps do nothing until startTimer() launches
				// the service again.
				buttonEnabled = false;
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
		Button bt_cancel = (Button) alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Same reset as reset(), built with AlertDialog.Builder.
	 */
	private void reset2() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(R.string.label_reset_message);

		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						cleandataTimer();
						buttonEnabled = false;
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

		// on pressing cancel button
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	@Override
	public void updateLogo() {
	}

	@Override
	public void updateCancelTimeOut() {
	}

	/**
	 * Called by CountService. postAtFrontOfQueue puts the tick ahead of other pending messages on
	 * refreshHandler, which was created in onCreateView, so the tick runs on the main thread where
	 * the views can be changed.
	 */
	@Override
	public void update() {
		refreshHandler.postAtFrontOfQueue(refreshTask);
	}
	
	/**
	 * Each tick advances the clock by exactly one second.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			calculate(0, 0, 1);
			handlerProgram2.sendEmptyMessage(0);
		}
	};	
	
	/**
	 * Receives one empty message per tick and does nothing with it.
	 */
	protected Handler handlerProgram2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};
	
	/**
	 * Advances the clock, refreshes the mm:ss label, computes xsec and, once the duration is
	 * reached, computes velocity. When velocity reaches its limit, it stops the run.
	 */
	private void calculate(int h, int m, int s) {
		timer.setTextColor(Color.RED);
		long mseg = today.getTime();

		// añadimos horas
		mseg += h * 60 * 60 * 1000;
		// minutos
		mseg += m * 60 * 1000;
		// segundos
		mseg += s * 1000;

		today.setTime(mseg);		
		// Set on every tick, so cancel, save and reset stay blocked while the service runs.
		runningtimer = true;
		String sztime = new StringBuilder(String.valueOf(today.getMinutes()))
				.append(":").append(today.getSeconds()).toString();

		String sec = String.valueOf(today.getSeconds());
		String seg = "";
		if (sec.length() > 1) {
			sec.substring(0, 1);
			seg = sec.substring(1, 2);
		} else
			seg = sec.substring(0, 1);

		String smin = String.valueOf(today.getMinutes());

		if (smin.length() == 1)
			smin = "0" + smin;
		// Elapsed seconds, e.g. 1 minute 5 seconds gives 65.
		xsec = today.getSeconds() + today.getMinutes() * 60;

		// The alarm sounds once, on the tick where the elapsed time equals the duration exactly.
		if (xsec == duration) ejecuteAlarm();
		
		if (xsec >= duration) {
			double dscec = Double.valueOf(xsec);
			double dduration = Double.valueOf(duration);
			// Overtime as a fraction of the duration, times 5. With duration 30 and xsec 36,
			// (6/30)*5 = 1.0; with xsec 33 it is 0.5, which RoundingMode.UP shows as "1". At xsec
			// equal to the duration it is 0.
			velocity = ((dscec - dduration) / dduration) * 5.0;

			DecimalFormat df = new DecimalFormat("0");
			df.setRoundingMode(RoundingMode.UP);
			String outpoutString = df.format(velocity);

			btn_velocity.setText("" + outpoutString);		
			// With velocityMaxError 5 and duration 30, this branch is reached at xsec 60; the
			// service is stopped and the time turns green.
			if (velocity >=  velocityMaxError) {
				Intent i = new Intent(getActivity(), CountService.class);
				getActivity().stopService(i);
				CountService.setUpdateListener(this);
				runningtimer = false;
				execut1 = true;
				timer.setTextColor(Color.GREEN);		
			} else {
				timer.setTextColor(Color.RED);		
			}
		}

		// Both parts are zero-padded to two digits, so 65 seconds displays as "01:05".
		String ssec = String.valueOf(today.getSeconds());

		if (ssec.length() == 1)
			ssec = "0" + ssec;
		timer.setText(new StringBuilder(String.valueOf(smin)).append(":")
				.append(ssec).toString());
	}

	/**
	 * Builder version of dialogLimit20(); it cannot be dismissed without pressing OK.
	 */
	private void dialogLimit20_old() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Message
		alertDialog.setMessage(R.string.label_drillvalue20_message);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((HomeActivity) getActivity()).setMenuFragment(3, true);
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows only an OK button, which closes the dialog and opens menu fragment 3.
	 */
	private void dialogLimit20() {
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(R.layout.dialog_custom_modal2);
		TextView txt_custom_message_title = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title.setVisibility(View.GONE);

		TextView txt_custom_message = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_drillvalue20_message);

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
	 * Reads the system airplane-mode setting and treats a missing value as off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Returns the airplane-mode state after logging it.
	 */
	private boolean validateAirplane() {
		boolean detectAirplane = isAirplaneModeOn(getActivity());
		Log.i("", "" + detectAirplane);
		return detectAirplane;
	}

	/**
	 * Cannot be dismissed without OK; OK closes the dialog and opens menu fragment 3.
	 */
	private void dialogError() {
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		alertDialog.setContentView(R.layout.dialog_custom_modal2);
		alertDialog.setCancelable(false);

		TextView txt_custom_message_title = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message_title);
		txt_custom_message_title
				.setText(R.string.error_sync_server_title);

		TextView txt_custom_message = (TextView) alertDialog
				.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.error_sync_server);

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
	 * Posts the saved assessment to the server off the main thread, showing pb_icon while it runs.
	 */
	private class SaveAssesment extends AsyncTask<String, Void, Boolean> {
		boolean validResponse = false;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Calendar c = Calendar.getInstance();
				// Creation timestamp uses the date_display_format2 pattern loaded in onCreateView.
				String dateNow = dateFormat.format(c.getTime());
				
				String url = "https://api.drillapp.example/api/drillvalue";
				JSONArray jsonArray = new JSONArray();
					 JSONObject jsofields = new JSONObject();
					 jsofields.put("drillid",bralaroPreferences.getCurrentDrillID());
					 jsofields.put("skillid",bralaroPreferences.getCurrentSkillID());
					 jsofields.put("accuracy", iaccuracy);
					 jsofields.put("boundary", iboundary);
					 jsofields.put("elapsed",xsec);
					 jsofields.put("focus", ifocus);
					 jsofields.put("velocity", xvelocity);
					 jsofields.put("createdon", dateNow);
					 jsonArray.put(jsofields);
				 // Body shape: {"drillvalues":[{drillid, skillid, accuracy, boundary, elapsed,
				 // focus, velocity, createdon}], partyid, uuid, seasonid, createdby}.
				 JSONObject rootBody = new JSONObject();
				 rootBody.put("drillvalues", jsonArray);

				// If the stored party id is missing or not numeric, parseInt throws. The catch
				// below takes it, validResponse stays false and the error dialog is shown.
				int ipartyId = Integer.parseInt(bralaroPreferences
						.getPartyId());
				String uuid = bralaroPreferences.getUuid();

				if (bralaroPreferences.getPartyIDActive() == 1) {
					ipartyId = Integer.parseInt(bralaroPreferences
							.getPartyID2());
					uuid = bralaroPreferences.getUuid2();
				}

				// Set back
				bralaroPreferences.setPartyIDActive(0);

				rootBody.put("partyid",ipartyId);		
				rootBody.put("uuid", uuid);
				Date now = new Date();
				// Uses the same season lookup as the local row, so both copies carry the same
				// seasonid.
				SeasonBean seasonBean = BralaroDatabase.instance(
						getActivity()).getSeasonFilterAll();
				int iSeasonID = 0;
				if (seasonBean != null)
					iSeasonID = seasonBean.getSeasonid();
				rootBody.put("seasonid", iSeasonID);
				rootBody.put("createdby", ipartyId);
				String jsonData = rootBody.toString();
				Log.i(" SaveAssesment  param =", jsonData);

				// The request token combines an id derived from the uuid with a date string from
				// the stored server delta. When that date string is null or empty, the device date
				// is used instead.
				String randomUUID = Common.GetUUID(uuid);
				float fDateDeltaServer = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common
						.getDetaDate(fDateDeltaServer);
				if (sDateDeltaServer == null || sDateDeltaServer.length() <= 0)
					sDateDeltaServer = Common.getDateDevice();
				String encryptUUID = Common.CreateToken(randomUUID,
						sDateDeltaServer);

				validResponse = handleBasicProfile(runPostPush(url,
						jsonData.toString(), encryptUUID));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true in every case, so onPostExecute decides by validResponse alone.
			return true;
		}

		@Override
		protected void onPreExecute() {
			pb_icon.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			pb_icon.setVisibility(View.GONE);
			if (!result) {
				getActivity().showDialog(DIALOG_FAILED);
			} else {
				// On a success reply: clears the counts, starts IUpdateService unless it is
				// already running, and returns to menu fragment 3.
				if (validResponse) {
					velocity = 0;
					iboundary = 0;
					iaccuracy = 0;
					ifocus = 0;
					if (!isMyServiceUpdateNameRunning()) {
						Intent msgIntent = new Intent(getActivity(), IUpdateService.class);
						getActivity().startService(msgIntent);
					}
					((HomeActivity) getActivity()).setMenuFragment(3, true);
				} else {
					dialogError();
				}
			}

		}
	}

	/**
	 * Returns false when the fragment is no longer attached to an activity; otherwise scans
	 * running services for IUpdateService.
	 */
	private boolean isMyServiceUpdateNameRunning() {
		if (getActivity() != null) {
			ActivityManager manager = (ActivityManager) getActivity()
					.getSystemService(android.content.Context.ACTIVITY_SERVICE);
			for (RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (IUpdateService.class
						.getName().equals(
								service.service.getClassName())) {
					return true;
				}
			}

		}
		return false;
	}
	
	@Override
	public void updateSendProfieData() {}
	
	/**
	 * Reads the whole reply as JSON. Returns true only when "Messages" is present and equals
	 * "Sucess" ignoring case; a reply that is not JSON throws JSONException to the caller.
	 */
	public Boolean handleBasicProfile(InputStream is) throws IOException, JSONException {

		boolean value = false;
		String result = Common.convertStreamToString(is);
		Log.i("Result save assesment ", result);
		JSONObject root = new JSONObject(result);
		
		boolean bValid = false;
		if (!root.isNull("Messages")) {
			String messages = root
					.getString("Messages");
			if (messages != null) {

				if (messages.equalsIgnoreCase("Sucess"))
					bValid = true;
				else bValid = false;
	
			}
		}
		value = bValid;
		
		return value;
	}

	/**
	 * Sends the JSON with the token and returns the raw reply stream; a RestException is rethrown
	 * as ApiException.
	 */
	private InputStream runPostPush(final String url, final String json, String token)
			throws ApiException, FileNotFoundException {
		try {
			InputStream isRaw = restClient.postBinaryAssesment(url, json, token);
			return isRaw;
		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}
	}
	
	/**
	 * Plays only when the preference is on. The previous player is released first, and each player
	 * is released when its sound finishes playing.
	 */
	private void ejecuteAlarm() {
		if (bralaroPreferences.getTestingDrillAlarm()) {
			if (mMediaPlayer != null) mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.drill_alarm);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}	
	@Override
	public void sendNotifProfilePro() {}
	
	/**
	 * Releases the player and stops CountService so no ticks reach the fragment after it is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) mMediaPlayer.release();
		Intent i = new Intent(getActivity(),CountService.class);
		getActivity().stopService(i);
	}
	
}
