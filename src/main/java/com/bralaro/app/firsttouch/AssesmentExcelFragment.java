/*
 * Runs a timed drill screen for Common.drillType_Excel: the user starts and stops a clock fed by
 * CountService ticks, saves the elapsed seconds locally and uploads them, while a ranking list is
 * loaded from the server or, when offline, from a local table. Each tick calls update, which posts
 * refreshTask to move the shared Date today forward one second and redraw the mm:ss label. The
 * fields xsec, execut and runningtimer carry the clock state between the tick path and the button
 * handlers. Saving stops the service and inserts a DrillValueBean whose key goes into
 * pkDrillValue, then SaveAssesment posts the same seconds and marks that row synced when the
 * server accepts. RankingTable fetches and caches the ranking, and newBindList binds it under the
 * header that settingListRanking must add first.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.bean.soccer.TrainBean;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssesmentExcelFragment extends BaseActivityFragment implements	ServiceUpdateUIListener 
{

	/**
	 * Dialog id handed to the host activity's showDialog when a task reports a false result.
	 */
	private static final int DIALOG_FAILED = 1;
	/**
	 * Format for the REST client's user agent; getAppVersion fills the placeholder, so versionName
	 * 1.2 gives "Android App 1.2", and a failed lookup leaves the version part empty.
	 */
	private static final String USER_AGENT = "Android App %s";
	private RestServiceClient restClient = null;
	private View view;
	private int currentDrillId = 1;
	private ArrayAdapter<TrainBean> customers_Adapter;
	private BralaroPreferences bralaroPreferences;
	private DateFormat dateFormat;
	private TextView timer;
	private TextView body;
	/**
	 * Clock base: calculate adds to it and reads only its minutes and seconds, and cleandataTimer
	 * and cancel rebuild it with both at zero.
	 */
	private Date today;
	/**
	 * True once the timer has been started; save requires it, and save or reset clear it.
	 */
	private boolean execut = false;
	private MediaPlayer mMediaPlayer;
	private Handler refreshHandler;
	/**
	 * Over-time score computed in calculate; cleared on cancel, reset and an accepted upload.
	 */
	double velocity = 0;
	RelativeLayout main;
	boolean buttonEnabled = false;
	/**
	 * True while the clock runs. It is set by startTimer and again on every tick in calculate, and
	 * cleared when startTimer stops the service; cancel, reset and save all require it to be
	 * false.
	 */
	boolean runningtimer = false;
	ProgressBar pb_icon;
	/**
	 * Elapsed seconds of the current run. cleandataTimer leaves it in place so SaveAssesment can
	 * still send it; only reset zeroes it.
	 */
	int xsec;
	int xvelocity = 0;
	private ListView listView;
	List<TrainBean> trainBean;
	private Resources res;
	protected Handler handlerProgram2 = new Handler();
	Button menu_cancel;
	/**
	 * Target seconds taken from the first drill property, or 0 when the drill has none.
	 */
	int duration;
	// _pk of the row the last save inserted, marked synced once SaveAssesment's upload is accepted
	int pkDrillValue;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.assesment_train, container, false);
		String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.date_display_format2));
		pb_icon = (ProgressBar)view.findViewById(R.id.img_icon);
		pb_icon.setVisibility(View.GONE);
		BralaroDatabase.instance(getActivity()).getDrillValue();
		mMediaPlayer = new MediaPlayer();
		bralaroPreferences = new BralaroPreferences(getActivity());
		currentDrillId = bralaroPreferences.getCurrentDrillID();
		refreshHandler = new Handler();
		// Starts the base at a time whose minutes and seconds are zero, so the first tick shows
		// 00:01.
		today = new Date(2013,1,1,0, 0,0);
		int drillPK = bralaroPreferences.getCurrentDrillID();
		List<DrillPropertyBean> drillPropBean = BralaroDatabase.instance(	getActivity()).getDrillProperty(""+ drillPK,Common.drillType_Excel);
		List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(),Common.drillType_Excel); 
        int sizedrillvalue = lstDrillValue.size();    			
		String drillName= bralaroPreferences.getDrillName();
        // Falls back to 0 when no property is stored, and only the first property's duration is
        // used.
        duration = 0;
		if (drillPropBean != null) {
            if (drillPropBean.size() > 0) {
                duration = drillPropBean.get(0).getDuration(); 
			}
		}
		// Sums the elapsed seconds of all stored values for this drill and truncates the total to
		// whole minutes: 50 + 70 + 45 = 165 s gives 2.75, which shows as 2.
		double minDrill = 0;
		for (int i = 0; i < lstDrillValue.size(); i++) {
			minDrill = minDrill+ lstDrillValue.get(i).getElapsed();
		}    							
		minDrill = minDrill/60;
		int iMinDrill = (int) minDrill;
		body = (TextView) view.findViewById(R.id.body);
		String text0 = drillName;
		String text1 = getString(R.string.header_assesment);
		String text2 ="";
		String text3 = " "+getString(R.string.label_minutes); 
		String text4 = ""+ iMinDrill;
		text2 = duration + " sec |  Executed "+ text4 +" "+text3;
		body.setText(text0+" "+text1+" " +text2);
		// At 20 or more stored values for this drill, a dialog sends the user back to menu
		// fragment 5; the rest of the screen is still built beneath it.
		if (sizedrillvalue>=20) {
			dialogLimit20();
		}
		timer = (TextView) view.findViewById(R.id.timer);
		// Tapping the time label toggles the clock: the first tap starts CountService and the next
		// one stops it.
		timer.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				startTimer();
			}
		});

		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				// Cancelling is ignored while the clock runs, so the user must stop it first.
				if (!runningtimer) 
				{
					cancel();
				}
			}
		});
		Button bt_save = (Button) view.findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Save needs a run that was started (execut) and then stopped (runningtimer
				// false). A second tap does nothing because execut is cleared below.
				if (execut&&!runningtimer) 
				{
					// Stops the clock again and re-registers this fragment as CountService's
					// listener before the value is recorded.
					Intent i = new Intent(getActivity(), CountService.class);
					getActivity().stopService(i);
					CountService.setUpdateListener(AssesmentExcelFragment.this);
					DrillValueBean drillvalue = new DrillValueBean();
						
					SeasonBean seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
					int iSeasonID = 0;
					if (seasonBean != null) {
						iSeasonID = seasonBean.getSeasonid();
					}
					drillvalue.setSeasonid(iSeasonID);
					drillvalue.setUuid(bralaroPreferences.getUuid());
					// Stays -1 when no party id is stored; a non-numeric stored value makes
					// parseInt throw NumberFormatException inside this click handler.
					int partyid = -1;
					if (bralaroPreferences.getPartyId() != null) {
					 if (bralaroPreferences.getPartyId().length () > 0  ) {
                        partyid = Integer.parseInt(bralaroPreferences.getPartyId());	
					 }
					}
					drillvalue.setPartyid(partyid);
					drillvalue.setDrillid(bralaroPreferences.getCurrentDrillID());
					drillvalue.setElapsed(xsec);
					drillvalue.setType(Common.drillType_Excel);
					drillvalue.setSkillid(bralaroPreferences.getCurrentSkillID());
					// The row is stored with no sync time and is marked synced only after
					// SaveAssesment gets an accepted reply.
					drillvalue.setSyncedon(null);
					pkDrillValue = (int) BralaroDatabase.instance(getActivity()).insertDrillValue(drillvalue);
					// Runs after the bean has taken xsec. It resets the display and the base time
					// but keeps xsec for the upload.
					cleandataTimer();
					execut = false;
					// The device counts as offline only when there is no connection and airplane
					// mode is on. The value then stays local, and the error dialog leads back to
					// menu fragment 5.
					if (!Common.haveInternet(getActivity()) && Common.isAirplaneModeOn(getActivity())) 
					{
						velocity=0;
						dialogError();		
					}
					else
					{
						new SaveAssesment().execute();
					}
                 	 
				}
			}
		});

		Button bt_reset = (Button) view.findViewById(R.id.bt_reset);
		bt_reset.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (!runningtimer) 
				{
				reset();	
				}
			}
		});
		// The header has to be added before newBindList sets the adapter, because ListView on
		// older Android versions rejects addHeaderView after setAdapter.
		settingListRanking();
		execut = false;
		// Same offline test as the save button; only then is the cached ranking from getTrain
		// shown without a network call.
		if (!Common.haveInternet(getActivity()) && Common.isAirplaneModeOn(getActivity())) 
		{
			trainBean = BralaroDatabase.instance(getActivity()).getTrain();
			newBindList();		
		}
		else
		{
		// RankingTable refreshes the cache and binds the list when it completes.
		new RankingTable().execute();
		}	
				
 		
		return view;
	}
	
/**
 * settingListRanking 
 */
private void settingListRanking() {
	listView = (ListView) view.findViewById(R.id.lvHistory);
	View headerView = ((LayoutInflater) getActivity().getSystemService(
    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header, null, false);
    listView.addHeaderView(headerView);
}

/**
 * Binds the ranking list to the list view.
 */
private void newBindList() 
{
	// A null list leaves the view untouched, while an empty list hides the ListView but keeps its
	// space.
	if (trainBean != null) 
	{
		if (trainBean != null && trainBean.size() > 0 && listView != null) 
		{
			try 
			{
				// Resource id 0 is passed because getView is overridden and inflates
				// li_row_train_list itself for every row, without reusing convertView.
				customers_Adapter = new ArrayAdapter<TrainBean>(getActivity(), 0,trainBean) 
				{
					public View getView(int position, View convertView,ViewGroup parent) 
					{
						View v = getActivity().getLayoutInflater().inflate(R.layout.li_row_train_list,parent, false);
				    	TextView text_name = (TextView) v.findViewById(R.id.text_name);
				    	TextView text_rank = (TextView) v.findViewById(R.id.text_rank);
				    	TextView text_training = (TextView) v.findViewById(R.id.text_training);
				    	ImageView iv_level = (ImageView) v.findViewById(R.id.iv_level);
				    
						res = getResources();
						TrainBean doct = getItem(position);
					    text_name.setText(doct.getName());
					    text_rank.setText("" + doct.getRank());
					    text_training.setText("" + doct.getTrained());
				    
						String mDrawableName = "";
					    // Level 3 gives the drawable name level3, and getIdentifier returns 0 when
					    // no drawable has that name. A bean with no level from handleRanking holds
					    // the text "null", so this check still passes.
					    if (doct.getLevel() != null){
							mDrawableName = "level"+ doct.getLevel();
							int resID = res.getIdentifier(mDrawableName,"drawable", getActivity().getPackageName());
							iv_level.setImageResource(resID);
					    }
						return v;
					}
				};
				listView.setAdapter(customers_Adapter);
			}
			catch (Exception e1) 
			{
				Log.e("AlertFragment ", e1.getMessage());
			}
		} 
		else 
		{
			listView.setVisibility(View.INVISIBLE);
		}
	}
}

/**
 * runGet 
 * @param 	url, autorizacion 
 * @return 
 * @throws ApiException, FileNotFoundException 
 */
private InputStream runGet(String url, String token) throws ApiException,FileNotFoundException 
{
		// Wraps RestException in ApiException so callers see one checked failure type;
		// handleRanking reads and parses the returned stream.
		InputStream isRaw = null;
		try {
			isRaw = restClient.getCommon(url, token);
			return isRaw;
		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}

}
/**
 * Starts the timer service, or stops it if it is already running.
 */
private void startTimer() 
{
	// The running state comes from the system's list of running services rather than from
	// runningtimer, so the toggle follows the service itself.
	if (isMyServiceRunning()) 
	{
		Intent i = new Intent(getActivity(), CountService.class);
		getActivity().stopService(i);
		// The listener is set on both branches so that later ticks reach this fragment instance.
		CountService.setUpdateListener(this);
		runningtimer = false;
		// Green marks a stopped clock; calculate turns it red again on each tick.
		timer.setTextColor(Color.GREEN);
	} 
	else 
	{
		buttonEnabled = true;
		runningtimer = true;
		Intent i = new Intent(getActivity(), CountService.class);
		getActivity().startService(i);
		CountService.setUpdateListener(this);
		// With execut set, save becomes possible once the clock is stopped.
		execut = true;
	}
}

private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			// Matches on the full class name of each running service.
			if (CountService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
}

/**
 * 
 * @param context
 * @return
 */
protected String getAppVersion(Context context) {
	// Returns the empty string when the package lookup fails.
	String appVersion = "";
	try {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		appVersion = info.versionName;
	} catch (NameNotFoundException e) {
		e.printStackTrace();
	}
	return appVersion;
}

private void cancel() 
{
	// Confirmation modal: YES stops the clock, zeroes the label and leaves for menu fragment 5
	// without storing anything; NO only closes the dialog.
	final Dialog alertDialog2 = new Dialog(getActivity());
	alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	alertDialog2.setContentView(R.layout.dialog_custom_modal);
	TextView txt_custom_message = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
	txt_custom_message.setText(R.string.label_cancel_train_message);
	Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
	bt_next.setText("YES");
	bt_next.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			today = new Date(2013,1,1,0, 0,0);			
			Intent i = new Intent(getActivity(), CountService.class);
			getActivity().stopService(i);
			timer.setText("00:00");
			execut = true;
			velocity = 0;
			((HomeActivity) getActivity()).setMenuFragment(5,true);
			alertDialog2.cancel();
		}
	});
		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				alertDialog2.cancel();
			}
		});
		alertDialog2.show();
}

private void cancel2() 
{
	// Same confirmation as cancel, built with the stock AlertDialog instead of the custom layout.
	AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getActivity());
	alertDialog2.setMessage(R.string.label_cancel_train_message);
	alertDialog2.setPositiveButton("YES",new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) {
			today = new Date(2013,1,1,0, 0,0);			
			Intent i = new Intent(getActivity(), CountService.class);
			getActivity().stopService(i);
			timer.setText("00:00");
			execut = true;
			velocity = 0;
			((HomeActivity) getActivity()).setMenuFragment(5,true);
			dialog.cancel();
		}
	});

	alertDialog2.setNegativeButton("NO",new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			dialog.cancel();
		}
	});
		alertDialog2.show();
}

/**
 * cleandataTimer 
 */
private void cleandataTimer() 
{
	// Rebuilds the base with zero minutes and seconds and stops CountService, so no further ticks
	// arrive.
	today = new Date(2013,1,1,0, 0,0);			
	Intent i = new Intent(getActivity(), CountService.class);
	getActivity().stopService(i);
	timer.setText("00:00");
}

private void reset() 
{
	// Confirming clears the clock, xsec and velocity and also clears execut, so save stays inert
	// until the timer is started again.
	final Dialog alertDialog2 = new Dialog(getActivity());
	alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	alertDialog2.setContentView(R.layout.dialog_custom_modal);
	TextView txt_custom_message = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
	txt_custom_message.setText(R.string.label_reset_message);
	Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
	bt_next.setText("YES");
	bt_next.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
		    alertDialog2.cancel();
		    cleandataTimer();	    
		    buttonEnabled = false;
		    execut = false;
		    xsec = 0;
		    velocity = 0;
		}
	});

		Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				alertDialog2.cancel();
			}
		});
		alertDialog2.show();
}

public void update() {
	// refreshHandler was created in onCreateView and so runs on that thread; postAtFrontOfQueue
	// puts each tick ahead of pending messages. Every call adds exactly one second, so the shown
	// time follows the number of update calls.
	refreshHandler.postAtFrontOfQueue(refreshTask);
}

/**
 * Advances the timer by one second on each service tick.
 */
private Runnable refreshTask = new Runnable() 
{
	public void run() 
	{
		calculate(0, 0, 1);
		handlerProgram2.sendEmptyMessage(0);
	}
};


/**
 * Advances the timer by the given time and refreshes the display.
 * @param h
 * @param m
 * @param s
 */
private void calculate(int h, int m, int s) 
{
	timer.setTextColor(Color.RED);
	// Converts the arguments to milliseconds and adds them, so calculate(0, 0, 1) adds 1000.
	long mseg = today.getTime();
	mseg = mseg + h * 60 * 60 * 1000;
	mseg = mseg + m * 60 * 1000;
	mseg = mseg + s * 1000;
	today.setTime(mseg);
	// Every tick marks the clock as running again.
	runningtimer = true;
	String str = today.getMinutes()+":"+today.getSeconds();
	String sec = "";
	sec= String.valueOf(today.getSeconds());
	if (sec.length()>1) {
		sec.substring(0, 1);
		sec.substring(1, 2);
	}
	else {
		sec.substring(0, 1);
	}
	String smin = String.valueOf(today.getMinutes());
	if (smin.length ()== 1) {
		smin = "0"+smin;
	}
	// Counts only the clock's minutes and seconds, so the value stays within 0 to 3599; at 02:05
	// it is 125.
	xsec = today.getSeconds()+(today.getMinutes()*60);
	               
	// The alarm fires once, on the tick that reaches duration exactly.
	if(xsec==duration){
		ejecuteAlarm();
	}
	// velocity = (xsec - duration) / duration * 5, so with duration 60 a clock at 90 s gives 30 /
	// 60 * 5 = 2.5. With duration 0 the double division yields NaN or Infinity rather than an
	// exception.
	if (xsec>=duration) {
		double dscec =  Double.valueOf(xsec);
		double dduration =  Double.valueOf(duration);
		double dres = dscec-dduration;
		double dval =dres/ dduration;
		velocity = dval * 5;
		DecimalFormat df = new DecimalFormat("0");
		df.setRoundingMode(RoundingMode.UP);
		String strResultS = df.format(velocity);
		timer.setTextColor(Color.RED);
	}
	
	String ssec = "";
	ssec= String.valueOf(today.getSeconds());
	// Pads the seconds to two digits, as the minutes were padded above, giving labels such as
	// 02:05.
	if (ssec.length ()== 1) {
		ssec= "0"+ssec;
	}
	timer.setText(smin+":"+ssec);
}

/**
 * dialogLimit20_old 
 */
private void dialogLimit20_old() {
	
	// AlertDialog form of the limit message; it is not cancelable and OK returns to menu fragment
	// 5.
	AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(getActivity());
	alertDialog2.setMessage(R.string.label_drillvalue20_message);
	alertDialog2.setCancelable(false);
	alertDialog2.setPositiveButton("OK",new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			((HomeActivity) getActivity()).setMenuFragment(5, true);
			dialog.cancel();
		}
	});
	alertDialog2.show();
}

private void dialogLimit20() {
	// Reuses the two-button modal with its title and second button hidden. OK dismisses it and
	// returns to menu fragment 5; the dialog stays cancelable, so the back key closes it without
	// navigating.
	final Dialog alertDialog2 = new Dialog(getActivity());
	alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	alertDialog2.setContentView(R.layout.dialog_custom_modal2);
	TextView txt_custom_message_title = (TextView) alertDialog2.findViewById(R.id.txt_custom_message_title);
	txt_custom_message_title.setVisibility(View.GONE);
	
	TextView txt_custom_message = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
 	txt_custom_message.setText(R.string.label_drillvalue20_message);
	Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
	bt_next.setText("OK");
	bt_next.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			alertDialog2.dismiss();
			((HomeActivity) getActivity()).setMenuFragment(5, true);
		}
	});
	Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
	bt_cancel.setVisibility(View.GONE);
	alertDialog2.show();
}

private void dialogError() {
	// Not cancelable, so the user must press OK, which returns to menu fragment 5. It is shown
	// both for an offline save and for an upload the server did not accept, and in both cases the
	// inserted row keeps its empty sync time.
	final Dialog alertDialog2 = new Dialog(getActivity());
	alertDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	alertDialog2.setContentView(R.layout.dialog_custom_modal2);
	alertDialog2.setCancelable(false);
	TextView txt_custom_message_title = (TextView) alertDialog2.findViewById(R.id.txt_custom_message_title);
	txt_custom_message_title.setText(R.string.error_sync_server_title);
	TextView txt_custom_message = (TextView) alertDialog2.findViewById(R.id.txt_custom_message);
	txt_custom_message.setText(R.string.error_sync_server);
	Button bt_next = (Button) alertDialog2.findViewById(R.id.bt_next);
	bt_next.setText("OK");
	bt_next.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			alertDialog2.dismiss();
			((HomeActivity) getActivity()).setMenuFragment(5, true);
	     }
	});
	Button bt_cancel = (Button) alertDialog2.findViewById(R.id.bt_cancel);
	bt_cancel.setVisibility(View.GONE);
	alertDialog2.show();
}

/**
 * handleRanking
 * @param  InputStream is
 * @return List of TrainBean 
 * @throws IOException, JSONException
 */
public List<TrainBean> handleRanking(InputStream is) throws IOException,
	JSONException {
	// The holders live outside the loop, so an element missing a key inherits the previous
	// element's value: for [{name:A, level:2}, {name:B}] the second bean also gets level 2. The
	// whole stream must be a JSON array, or JSONException is thrown.
	int skillId = 0;
	String name = null;
	String level = null;
	int ranking = 0;
	int trained = 0;
	
	TrainBean trainBean;
	List<TrainBean> resultTrain = new ArrayList<TrainBean>();
	String result = Common.convertStreamToString(is);
	JSONArray trainArray = new JSONArray(result);
	for (int i = 0; i < trainArray.length(); i++) {
		trainBean = new TrainBean();
		JSONObject root = trainArray.getJSONObject(i);
		if (!root.isNull("skillid")) {
			skillId = root.getInt("skillid");
		}
		if (!root.isNull("name")) {
			if (root.getString("name") != null) {
				name = root.getString("name");
			}
		}
		if (!root.isNull("level")) {
			if (root.getString("level") != null) {
				level = root.getString("level");
			}
		}
		if (!root.isNull("ranking")) {
			 ranking = root.getInt("ranking");
		}
		if (!root.isNull("trained")) {
			 trained = root.getInt("trained");
		}
		trainBean.setSkillId(skillId);
		trainBean.setRank(ranking);
		// A level still null at this point becomes the text "null" through string concatenation.
		trainBean.setLevel(""+level);
		trainBean.setTrained(trained);
		trainBean.setName(name);
		resultTrain.add(trainBean);
	}
	
	return resultTrain;
}
/**
 * handleSaveTraining
 * @param  InputStream is
 * @return Boolean 
 * @throws IOException, JSONException
 */
public Boolean handleSaveTraining(InputStream is) throws IOException,JSONException {
	// True only when the reply object has a non-null Messages value equal, ignoring case, to the
	// literal below. A missing key or any other text gives false, and a body that is not a JSON
	// object throws JSONException.
	boolean value = false;
	String result = Common.convertStreamToString(is);
	Log.i("Result save assesment ",result);
	JSONObject root = new JSONObject(result);
	if (!root.isNull("Messages")) {
		if (root.getString("Messages") != null) {
			if (root.getString("Messages").equalsIgnoreCase("Sucess")) {
				value = true;
			}
			else {
				value = false;
			}
		}
	}
	 
	return value;
}
/**
 * Class asyn task table
 */
private class RankingTable extends AsyncTask<String, Void, Boolean> 
{
	boolean validResponse = false;

	@Override
	protected Boolean doInBackground(String... params) 
	{
		try 
		{
			Calendar c = Calendar.getInstance();
		    @SuppressWarnings("unused")
			String dateNow = dateFormat.format(c.getTime());
			String partyId = bralaroPreferences.getPartyId();
			int sportID = 0;
			// A non-null but empty sports list makes get(0) throw, and the catch below then ends
			// the task before the cache is touched.
			List<SportBean> sportBean = BralaroDatabase.instance(getActivity()).getSports();
			if(sportBean  != null)
			{
				sportID = sportBean.get(0).getSportid();		
			}			
			 //Filtro por Temporada
		    Date now = new Date();
		    SeasonBean  seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
		    int iSeasonID = 0;
		    if (seasonBean != null) {
		    	iSeasonID = seasonBean.getSeasonid();	
			}
			String urlHost = "https://api.drillcoach.example";
			
			String url = urlHost+"/api/chart/trained/"+partyId+"/"+sportID+"/"+iSeasonID+"/"+Common.drillType_Excel+"?language=" + bralaroPreferences.getUserLanguage();
			// Complement of the offline test in onCreateView, so the fetch runs whenever that test
			// is false.
			if (Common.haveInternet(getActivity()) || !Common.isAirplaneModeOn(getActivity())) 
			{
				String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
				// The token date is the server-delta date from preferences, or the device date
				// when that is null or empty; CreateToken combines it with the id derived from the
				// stored uuid.
				float fDateDeltaServer = bralaroPreferences.getServerDelta();
				String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
				if (sDateDeltaServer == null) {
					sDateDeltaServer = Common.getDateDevice();
				}
				else
				{
					if (sDateDeltaServer.length()<=0) {
						sDateDeltaServer = Common.getDateDevice();
					}
				}
				String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);
				// trainBean is written here on the background thread and read by newBindList in
				// onPostExecute after this method returns.
				trainBean = handleRanking(runGet(url, encryptUUID));
			}
			// The cache is replaced as a whole: it is cleared, then every fetched row is inserted,
			// so getTrain returns the last successful fetch. A fetch that throws skips this, which
			// leaves the cache untouched.
			BralaroDatabase.instance(getActivity()).deleteTrain();
			for (int i = 0; i < trainBean.size(); i++) 
			{
				BralaroDatabase.instance(getActivity()).insertTrain(trainBean.get(i));
			}						
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Every path returns true, including caught failures, so onPostExecute binds whatever
		// trainBean holds.
		return true;

	}

	protected void onPreExecute() 
	{
		pb_icon.setVisibility(View.VISIBLE);
	}

	protected void onPostExecute(final Boolean result) 
	{
		pb_icon.setVisibility(View.GONE);
		if (!result) 
		{
			getActivity().showDialog(DIALOG_FAILED);
		} 
		else 
		{					
		    newBindList();
		}
	}
}


/**
 * Class asyn task SaveTraining
 */
private class SaveAssesment extends AsyncTask<String, Void, Boolean>
{
	boolean validResponse = false;

	@Override
	protected Boolean doInBackground(String... params) 
	{
		String test ="";
		try 
		{
			Calendar c = Calendar.getInstance();
			// createdon uses the display format read from date_display_format2 in onCreateView.
			String dateNow = dateFormat.format(c.getTime());
			String urlHost = "https://api.drillcoach.example";
			
			String url = urlHost+"/api/training";
			JSONArray jsonArray = new JSONArray();
			JSONObject jsofields = new JSONObject();
			jsofields.put("drillid", bralaroPreferences.getCurrentDrillID());
			jsofields.put("skillid", bralaroPreferences.getCurrentSkillID());
			jsofields.put("accuracy", 0);
			jsofields.put("boundary", 0);
			jsofields.put("focus", 0);
			jsofields.put("velocity", 0);
			// xsec still holds the saved run because cleandataTimer leaves it in place; velocity
			// is sent as the constant 0, not the computed field.
			jsofields.put("elapsed", xsec);
			jsofields.put("createdon", dateNow);
			jsonArray.put(jsofields);
			JSONObject rootBody = new JSONObject();
			rootBody.put("drillvalues", jsonArray);
			// A missing or non-numeric party id throws here; the catch leaves validResponse false,
			// so onPostExecute shows dialogError.
			int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
			rootBody.put("partyid", ipartyId);
			rootBody.put("uuid", bralaroPreferences.getUuid());
			Date now = new Date();
		    SeasonBean  seasonBean = BralaroDatabase.instance(getActivity()).getSeasonFilterAll();
		    int iSeasonID = 0;
		    if (seasonBean != null) {
		    	iSeasonID = seasonBean.getSeasonid();	
			}
			rootBody.put("seasonid", iSeasonID);
			rootBody.put("createdby", ipartyId);
			String jsonData = rootBody.toString();
			String randomUUID = Common.GetUUID(bralaroPreferences.getUuid());
			float fDateDeltaServer = bralaroPreferences.getServerDelta();
			String sDateDeltaServer = Common.getDetaDate(fDateDeltaServer);
			if (sDateDeltaServer == null) {
				sDateDeltaServer = Common.getDateDevice();
			}
			else
			{
				if (sDateDeltaServer.length()<=0) {
					sDateDeltaServer = Common.getDateDevice();
				}
			}
			String encryptUUID = Common.CreateToken(randomUUID,sDateDeltaServer);
			validResponse = handleSaveTraining(runPostPush(url, jsonData.toString(),encryptUUID));
			if (validResponse) {
				// Only an accepted reply updates the row found by pkDrillValue, passing the party
				// id.
				BralaroDatabase.instance(getActivity()).updateDrillValue("" + ipartyId, pkDrillValue);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return true;
	}

	protected void onPreExecute()
	{
		pb_icon.setVisibility(View.VISIBLE);
	}

	protected void onPostExecute(final Boolean result) 
	{
		pb_icon.setVisibility(View.GONE);
		// the user may have left the screen while the upload ran
		if (getActivity() == null) {
			return;
		}
		if (!result) 
		{
			getActivity().showDialog(DIALOG_FAILED);
		} 
		else 
		{
			if (validResponse) 
			{
				velocity = 0;
				// Starts IUpdateService only if it is not already running, then returns to menu
				// fragment 5.
				if (!isMyServiceUpdateNameRunning()) 
				{
					Intent msgIntent = new Intent(getActivity(), IUpdateService.class);
					getActivity().startService(msgIntent);
				}
				((HomeActivity) getActivity()).setMenuFragment(5, true);
			}
			else {
				dialogError();
			}
		}
	}
}



/**
 * runPostPush 
 * @param 	urlService, content,autorizacion
 * @return 
 * @throws ApiException, FileNotFoundException 
 */
private InputStream runPostPush(String url, String json ,String token) throws ApiException,
			FileNotFoundException 
{
		InputStream isRaw = null;
		try {
			// Posts the JSON body with the token and returns the response stream for
			// handleSaveTraining; a RestException becomes an ApiException.
			isRaw = restClient.postBinaryAssesment(url, json,token);
			return isRaw;
		} 
		catch (RestException e)
		{
			throw new ApiException("Failed to run GetAllView", e);
		}

}

/**
 * These methods have empty bodies, so calling them has no effect on this screen; only update
 * drives the clock.
 */
public void updateSendProfieData() {
	
}
public void sendNotifProfilePro() {
	
}


public void updateCancelTimeOut() {
	
}

private boolean isMyServiceUpdateNameRunning() {
		// Same running-service scan as isMyServiceRunning, here matching IUpdateService.
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (IUpdateService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
}

public void updateLogo(){}

private void ejecuteAlarm() 
{
	// Plays only when the alarm preference is on. The previous player is released first so each
	// alarm gets a fresh one, and the new player releases itself when playback ends.
	if (bralaroPreferences.getExcelDrillAlarm()) {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = MediaPlayer.create(getActivity(),R.raw.drill_alarm);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setLooping(false);
		mMediaPlayer.start();
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
			    mp.release();
			}

			});
   }
}

/**
 * The clock (CountService) and the player stop with the fragment.
 */
public void onDestroy() {
	super.onDestroy();
	if (mMediaPlayer != null) {
		mMediaPlayer.release();
	}
	Intent i = new Intent(getActivity(), CountService.class);
	getActivity().stopService(i);
}
	
}
