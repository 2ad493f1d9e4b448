/*
 * Runs a timed training drill and shows a ranking list for the current drill. Tapping the timer
 * starts or pauses a one-second count. On API 22 and above the count comes from a scheduler owned
 * by this fragment; on older versions CountService calls update() instead. Both paths reach
 * calculate, which advances the shared Date today, shows mm:ss, keeps the elapsed seconds in xsec
 * and plays an alarm at the drill duration. Save stores the count as a local row, then
 * SaveAssesment posts it and marks the row synced. RankingTable fetches the ranking, caches it in
 * the Train table, and newBindList shows it.
 */
package com.bralaro.app.firsttouch;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssesmentTrainFragment extends BaseActivityFragment implements ServiceUpdateUIListener
{
	private View view;
	private RestServiceClient restClient = null;	
	ProgressBar pb_icon ; 
	private static final int DIALOG_FAILED = 1;	
	private int currentDrillId = 1;
	/**
	 * True once a count has been started and not yet saved or reset. Save does nothing unless it
	 * is set.
	 */
	private boolean execut = false;	
	double velocity = 0.0; 
	private BralaroPreferences bralaroPreferences;	
	RelativeLayout main;
	boolean buttonEnabled= false;
	/**
	 * True while the clock is counting. Cancel, Reset and Save all do nothing while it is set, and
	 * calculate sets it again on every tick.
	 */
	boolean runningtimer= false;
	int xvelocity = 0;
	/**
	 * Used only on the scheduler path to tell a start tap from a pause tap.
	 */
	boolean executetimer= false;
	private ScheduledExecutorService scheduler;
	// _pk of the row the last save inserted, marked synced once SaveAssesment's upload is accepted
	private int pkDrillValue;
	private Handler refreshHandler;
	/**
	 * Base of the clock. Only its minute and second fields are read, and calculate advances it in
	 * place.
	 */
	private Date today;
	private TextView timer ;
	private MediaPlayer mMediaPlayer;
	private TextView body;
	/**
	 * Target seconds for the drill, taken from the first drill property row. It stays 0 when there
	 * is none.
	 */
	int duration;
	/**
	 * Elapsed seconds, recomputed from today on each tick and sent as "elapsed" on save.
	 */
	int xsec;
	Button  menu_cancel;
	private DateFormat dateFormat;
	List<TrainBean> trainBean;
	private ArrayAdapter<TrainBean> customers_Adapter ;
	private ListView listView;
	private Resources res;
	private static final String USER_AGENT = "Android App %s";
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		 
		view = inflater.inflate(R.layout.assesment_train, container, false); 
		// The user agent carries the installed versionName, which getAppVersion reads from the
		// package manager.
		final String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		dateFormat =  new SimpleDateFormat(getActivity().getResources().getString(R.string.date_display_format2));
 
		pb_icon = (ProgressBar) view.findViewById(R.id.img_icon);
		pb_icon.setVisibility(View.GONE);
		
		BralaroDatabase db = BralaroDatabase.instance(getActivity());		
		db.getDrillValue();
		
		mMediaPlayer= new MediaPlayer();
		bralaroPreferences = new BralaroPreferences(getActivity());		
		currentDrillId  = bralaroPreferences.getCurrentDrillID();
		refreshHandler = new Handler();	
		// Starting at midnight makes getMinutes and getSeconds begin at zero, so they read as
		// elapsed time as calculate adds seconds.
		today = new Date(2013, 1, 1, 0, 0, 0);				
		int drillPK = bralaroPreferences.getCurrentDrillID();
		// Property rows and stored value rows are both read for the current drill and the training
		// type.
		List<DrillPropertyBean> drillPropBean = BralaroDatabase.instance(getActivity()).getDrillProperty("" + drillPK, Common.drillType_Training);
		List<DrillValueBean> dk = BralaroDatabase.instance(getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(), Common.drillType_Training);
		
		int sizedrillvalue = dk.size();
		
		String drillName = bralaroPreferences.getDrillName();
		
		duration = 0;
		if(drillPropBean != null)
		{							
			if(drillPropBean.size() > 0)
				duration = drillPropBean.get(0).getDuration();		
		}
		
		double minDrill = 0;
		
		// Sums the stored elapsed seconds and truncates the total to whole minutes. For example,
		// three sessions of 50 s give 150 s, which is 2.5 and shows as 2.
		for(int i = 0 ; i < dk.size(); i++){
			minDrill += dk.get(i).getElapsed();
		}		
		minDrill = minDrill / 60;
		int iMinDrill = (int)minDrill;
		
		body= (TextView) view.findViewById(R.id.body);
		String text0 = drillName ;
		String text1 = getString(R.string.header_assesment);
		String text3 = " " + getString(R.string.label_minutes);		
		String text4 = "" + iMinDrill;
		String text2 = duration + " sec |  Executed " + text4 + " " + text3;
		
		body.setText (text0 + " " + text1 + " " + text2);
		
		// With 20 or more stored values the limit dialog opens at once, and its only button leads
		// to menu 4.
		if (sizedrillvalue >= 20){
			dialogLimit20();
		}
		
		timer= (TextView) view.findViewById(R.id.timer);
		// Each tap toggles between start and pause; see startTimer.
		timer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (View v){
				
				startTimer();
			}
		});
		
		//------------Cancel------------
		
			Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(runningtimer == false) 
						cancel();							
				}
			});
		
		//------------Save------------
		
	
		Button bt_save = (Button) view.findViewById(R.id.bt_save);
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Save works only after a count was started and then paused.
				if((execut == true) && (runningtimer == false))
				{								
					
					// Stopping CountService here ends the older-API count before the value is read
					// from xsec.
					Intent i = new Intent(getActivity(), CountService.class);
		            getActivity().stopService(i);
		     	   
		     	    CountService.setUpdateListener(AssesmentTrainFragment.this);
					
					DrillValueBean drillvalue = new DrillValueBean();
					BralaroDatabase db = BralaroDatabase.instance(getActivity());	
					SeasonBean seasonBean =db.getSeasonFilterAll();
					int iSeasonID = 0;
					if(seasonBean != null)
					{
						iSeasonID = seasonBean.getSeasonid();
					}
					drillvalue.setSeasonid(iSeasonID);	
					drillvalue.setUuid(bralaroPreferences.getUuid());
					// The party id stays -1 when the preference is empty. A non-numeric value
					// makes parseInt throw.
					int partyid = -1;
					if(bralaroPreferences.getPartyId() != null && bralaroPreferences.getPartyId().length() > 0){
						partyid = Integer.parseInt(bralaroPreferences.getPartyId()); 
					}					
					drillvalue.setPartyid(partyid);
					drillvalue.setDrillid(bralaroPreferences.getCurrentDrillID());
					drillvalue.setElapsed(xsec);
					drillvalue.setType(Common.drillType_Training);
					drillvalue.setSkillid(bralaroPreferences.getCurrentSkillID());
					// A null syncedon marks the row as not yet uploaded. updateDrillValue changes
					// it once the server accepts the upload.
					drillvalue.setSyncedon(null);
					// insertDrillValue returns a long key, which is cast to int here and kept for
					// SaveAssesment.
					pkDrillValue = (int) db.insertDrillValue(drillvalue);		
					
					// The clock and execut are cleared before the upload, so another Save tap
					// cannot insert the same count again.
					cleandataTimer();	
					execut = false;		
					// The upload is tried unless the device both has no connection and is in
					// airplane mode. In that case the row stays unsynced and the error dialog
					// opens.
					if(Common.haveInternet(getActivity()) || !Common.isAirplaneModeOn(getActivity())) {
						
						
						new SaveAssesment().execute(); 
					}else{
						velocity = 0.0;
						dialogError();
						
					}	
										
				} 
	
			}
		});
		
		Button bt_reset = (Button) view.findViewById(R.id.bt_reset);
		bt_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(runningtimer == false)
					reset();				
			}
		});	
		
		// The header view must be added before newBindList sets the adapter.
		settingListRanking();
			
		execut = false ;
		
		// This is the inverse of the connectivity test used for uploads. Offline, the list is
		// filled from the Train table cached by the last RankingTable run.
		if(!Common.haveInternet(getActivity()) && Common.isAirplaneModeOn(getActivity())) {
			db = BralaroDatabase.instance(getActivity());
			trainBean = db.getTrain();				
			
			newBindList();	
		}else{
		
			new RankingTable().execute();
		}
	
		return view;
	}
	
	private void settingListRanking(){
		
		listView = (ListView) view.findViewById(R.id.lvHistory);
		
		View hv = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header, null, false);
		listView.addHeaderView(hv);
		
		
	}
	private void newBindList(){    	
    	
    	// A null list leaves the view alone, while an empty list hides the ListView.
    	if(trainBean != null){
    		
    		if(trainBean != null && trainBean.size() > 0 && listView != null){
    				try{
    					// Resource 0 is passed because getView below inflates its own row layout.
    					// It builds a new row for every call and does not reuse convertView.
    					customers_Adapter = new ArrayAdapter<TrainBean>(getActivity(), 0,trainBean) {
	    					@Override
	    					public View getView(int position, View convertView, ViewGroup parent) {
	    						View v = getActivity().getLayoutInflater().inflate(R.layout.li_row_train_list, parent, false);
	    						TextView text_name	= (TextView)v.findViewById(R.id.text_name);
	    						TextView text_rank	= (TextView)v.findViewById(R.id.text_rank);
	    						TextView text_training	= (TextView)v.findViewById(R.id.text_training);
	    						ImageView iv_level= (ImageView)v.findViewById(R.id.iv_level);
	    						res = getResources();
	    						
	    						TrainBean doct =  getItem(position);
	    						text_name.setText(doct.getName());
	    						
	    						text_rank.setText("" + doct.getRank());
	    						text_training.setText("" + doct.getTrained());
	    						
	    						if(doct.getLevel() != null){
		    						// The level icon is looked up by name, "level" followed by the
		    						// level text, in the app's drawables. Rows parsed by
		    						// handleRanking always carry a non-null level string.
		    						String mDrawableName = "level" + doct.getLevel();
		    						int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());
		    						iv_level.setImageResource(resID);
	    						}
	    						
	    						return v;
	    	                }
    	    	    };	     
			    	listView.setAdapter(customers_Adapter);
	    			
	    		}catch(Exception e1) {
	    			// Any failure while building the adapter is logged, and the list keeps its
	    			// previous adapter.
	    			Log.e("AlertFragment ", e1.getMessage());
	    		}
    				
    		}else{
    			listView.setVisibility(View.INVISIBLE);	 
    		}    		
    		
    	}
    }
	/**
	 * Wraps the client's RestException in ApiException. The caller must read the returned stream
	 * itself.
	 */
	private InputStream runGet(String url, String Token) throws ApiException, FileNotFoundException {
		try {
			InputStream is = null;
			 is = restClient.getCommon(url, Token);   
			return is;
		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}
	}
	
private class RankingTable extends AsyncTask<String, Void, Boolean> {
		
		boolean validResponse = false;
		
		@Override 
	    protected Boolean doInBackground(String... params) {  
			try{							
				
				Calendar c = Calendar.getInstance();
				dateFormat.format(c.getTime());						
				
				String  partyId= bralaroPreferences.getPartyId();
				
				int sportID = 0; 
				BralaroDatabase db = BralaroDatabase.instance(getActivity());
				// Uses the first stored sport. An empty list throws here, and the catch below
				// swallows it.
				List<SportBean> sportBean =db.getSports();
				if(sportBean != null){
					sportID = sportBean.get(0).getSportid();
				}
				
				
				Date date = new Date();
				
				SeasonBean seasonBean =db.getSeasonFilterAll();
				int iSeasonID = 0;
				if(seasonBean != null)
				{
					iSeasonID = seasonBean.getSeasonid();
				}
				
				String urlv = "https://api.drillhub.example";
				
				
				// The path carries party, sport, season and drill type, and the user's language
				// goes in the query.
				String urlRanking = urlv + "/api/chart/trained/" + partyId + "/" + sportID  + "/" + iSeasonID  + "/" + Common.drillType_Training +   "?language=" + bralaroPreferences.getUserLanguage(); ;
				

				if(Common.haveInternet(getActivity()) || !Common.isAirplaneModeOn(getActivity())){					
					// The request token is built from a UUID derived from the stored uuid and a
					// server-adjusted date string. The device date is used when no delta date is
					// available.
					String randomUUID  = Common.GetUUID(bralaroPreferences.getUuid());				
					float fDateDeltaServer = bralaroPreferences.getServerDelta();
					String sDateDeltaServer =  Common.getDetaDate(fDateDeltaServer);
					if(sDateDeltaServer != null && sDateDeltaServer.length() > 0){

					}else{					
						sDateDeltaServer =  Common.getDateDevice();
					}

					String encryptUUID =  Common.CreateToken(randomUUID,  sDateDeltaServer);
					trainBean = handleRanking(runGet(urlRanking, encryptUUID));
				}
				
				// The cached Train table is replaced wholesale by the fetched list. Any exception
				// during fetch, parse or write is printed and swallowed.
				db.deleteTrain();
    			for(int i = 0 ; i < trainBean.size(); i++){
    				db.insertTrain(trainBean.get(i));
    			}      			
				
				} catch (Exception e) {
					e.printStackTrace();
				}			
				        
		        // Returns true even after an exception, so onPostExecute binds whatever trainBean
		        // holds at that point.
		        return true;
	    }
	   
	    @Override
	    protected void onPreExecute() {
	    	pb_icon.setVisibility(View.VISIBLE);
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	pb_icon.setVisibility(View.GONE);
			
	    	if(!result){
	    		getActivity().showDialog(DIALOG_FAILED);			
			}else{				
								
					newBindList();					
					
								
			}
					
	        
	    }
	}


	
	private class SaveAssesment extends AsyncTask<String, Void, Boolean> {
		
		boolean validResponse = false;
		
		@Override 
	    protected Boolean doInBackground(String... params) {  
			try{
				
				 Calendar c = Calendar.getInstance();
				 // createdon uses the display date format built in onCreateView.
				 String dateNow = dateFormat.format(c.getTime());				
				
				String urlv = "https://api.drillhub.example";
				
				String urlpush;
				urlpush = urlv + "/api/training";				
				
				// The body is one drillvalues array holding a single item with zeroed scores and
				// the elapsed seconds, plus partyid, uuid, seasonid and createdby at the root.
				JSONArray jsonArray = new JSONArray();
	    		JSONObject jsofields = new JSONObject();
	    		jsofields.put("drillid", bralaroPreferences.getCurrentDrillID());
	    		jsofields.put("skillid", bralaroPreferences.getCurrentSkillID());				
	    		jsofields.put("accuracy", 0);
	    		jsofields.put("boundary", 0);
	    		jsofields.put("focus", 0);
	    		jsofields.put("velocity", 0);
	    		jsofields.put("elapsed", xsec);
				jsofields.put("createdon", dateNow );
				jsonArray.put(jsofields);				
				JSONObject rootBody = new JSONObject();
				rootBody.put("drillvalues", jsonArray);
				// A missing party id makes parseInt throw. The catch then leaves validResponse
				// false, so onPostExecute shows the error dialog.
				int ipartyId = Integer.parseInt(bralaroPreferences.getPartyId());
				rootBody.put("partyid", ipartyId);	
				rootBody.put("uuid", bralaroPreferences.getUuid());
				Date date = new Date();	
				
				BralaroDatabase db = BralaroDatabase.instance(getActivity());	
				SeasonBean seasonBean =db.getSeasonFilterAll();
				int iSeasonID = 0;
				if(seasonBean != null)
				{
					iSeasonID = seasonBean.getSeasonid();
				}
				rootBody.put("seasonid", iSeasonID);			
				
				
				rootBody.put("createdby", ipartyId);
							
				String jsonData = rootBody.toString();
				Log.i(" SaveAssesmentTraining  param =", jsonData);
				
				
				String random = Common.GetUUID(bralaroPreferences.getUuid());
				float fDateDeltaServer = bralaroPreferences.getServerDelta();
				String sDateDeltaServer =  Common.getDetaDate(fDateDeltaServer);
				if(sDateDeltaServer != null && sDateDeltaServer.length() > 0){			
					
				}else{					
					sDateDeltaServer =  Common.getDateDevice();
				}
				String encryptUUID =  Common.CreateToken(random,  sDateDeltaServer);
				
				// The local row is marked synced only when the server's reply passes
				// handleSaveTraining. Otherwise it keeps a null syncedon.
				validResponse = handleSaveTraining(runPostPush(urlpush, jsonData.toString(), encryptUUID));
				if(validResponse){
					db.updateDrillValue("" + ipartyId, pkDrillValue);
				}
				
		      	
			} catch (Exception e) {
				e.printStackTrace();
			}			
			        
		        // Always true, so the outcome is decided by validResponse in onPostExecute.
		        return true;
	    }
	   
	    @Override
	    protected void onPreExecute() {
	    	pb_icon.setVisibility(View.VISIBLE);
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	pb_icon.setVisibility(View.GONE);
			
	    	// the user may have left the screen while the upload ran
	    	if(getActivity() == null)
	    		return;
	    	if(!result){
	    		getActivity().showDialog(DIALOG_FAILED);			
			}else{				
				
				// On success velocity is cleared, IUpdateService is started if it is not already
				// running, and the user goes to menu 4.
				if(validResponse){
					
					velocity = 0.0;
					
					if(!isMyServiceUpdateNameRunning()) {							
						Intent msgIntent = new Intent(getActivity(), IUpdateService.class);
						getActivity().startService(msgIntent);
					}					
					((HomeActivity)getActivity()).setMenuFragment(4, true);
										
				}else{
					dialogError();
				}				
			}
			
	        
	    }
	}
	
	
	/**
	 * Same wrapping as runGet, but for the POST of the drill values JSON.
	 */
	private  InputStream runPostPush(String url, String json, String Token) throws ApiException, FileNotFoundException {
		try {
			InputStream is = null;
			 is = restClient.postBinaryAssesment(url, json, Token);   
			return is;
		} catch (RestException e) {
			throw new ApiException("Failed to run GetAllView", e);
		}
	}
	
	
	
	private void startTimer(){
		
		int version = android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
		
		// API 22+ counts in-process with a scheduler; older versions use CountService
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= version){
		
			// The first tap sets the flags and schedules a tick every second after a one-second
			// delay. Each tick hops to the UI thread because calculate updates views.
			if(executetimer == false){
				executetimer = true;
				buttonEnabled = true;
				execut = true;
				buttonEnabled = true;
				runningtimer= true;
				
				scheduler = Executors.newSingleThreadScheduledExecutor();				
				scheduler.scheduleAtFixedRate(new Runnable(){
	                public void run() {	                	
	                	getActivity().runOnUiThread(
	                	    new Runnable(){
	                	        public void run(){
	                	        	calculate(0, 0, 1);
	                	        	handlerProgram2.sendEmptyMessage(0);                	        	
	                	        }
	                	    });
	                	
	                }
	            }, 1, 1, TimeUnit.SECONDS);			
			}else{	    		
	    		// A pause shuts this executor down, and the next start creates a new one. today is
	    		// not reset, so counting resumes from the paused time.
	    		scheduler.shutdown();
				runningtimer= false;
				executetimer = false;
				timer.setTextColor(Color.GREEN);
	    	}			
			
		}else{
		
			// On older versions a running CountService means this tap is a pause.
			if (isMyServiceRunning()){				
				Intent i = new Intent(getActivity(), CountService.class);
			    getActivity().stopService(i);
			    // The listener is registered again on both start and pause, so update() keeps
			    // receiving CountService ticks.
			    CountService.setUpdateListener(AssesmentTrainFragment.this);			    
			   
			    runningtimer = false;
			    timer.setTextColor(Color.GREEN);						
				
			} else {
				
				buttonEnabled = true;
				
				runningtimer = true;
				
				Intent i = new Intent(getActivity(), CountService.class);
	            getActivity().startService(i);
	            
	            CountService.setUpdateListener(AssesmentTrainFragment.this);
	            
	            execut = true;
				
			}
		}       
		
    }
	
	/**
	 * Receives an empty message after every tick, and handleMessage ignores it.
	 */
	protected Handler handlerProgram2 = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg)
	    {
	    	
	    }
	};
    
	/**
	 * Scans every running service for CountService by class name.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (CountService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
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
	 * YES resets the clock, stops CountService and leaves for menu 4 without saving. NO only
	 * closes the dialog.
	 */
	private void cancel()
	{
		
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_custom_modal);
		
		TextView txt_custom_message = (TextView)alertDialog.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_cancel_train_message);
    			
		Button bt_next = (Button)alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("YES");
		bt_next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				today = new Date(2013, 1, 1, 0, 0, 0);
				Intent i = new Intent(getActivity(), CountService.class);
		        getActivity().stopService(i);
		        timer.setText("00:00");	
		        execut = true;
		        velocity = 0.0;
		        
		        ((HomeActivity) getActivity()).setMenuFragment(4, true);
								
				alertDialog.cancel();
			}
		});
		
		Button bt_cancel = (Button)alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {				
				alertDialog.cancel();
				
			}
		});
		
		alertDialog.show();
	}
	
	
	/**
	 * Resets only the clock and its display and stops CountService. The callers adjust execut and
	 * the other flags themselves.
	 */
	private void cleandataTimer(){
		
		today = new Date(2013, 1, 1, 0, 0, 0);
		Intent i = new Intent(getActivity(), CountService.class);
        getActivity().stopService(i);
        timer.setText("00:00");	
        
	}
	
	/**
	 * YES clears the clock and xsec and sets execut to false, so Save is ignored until a new count
	 * is started.
	 */
	private void reset()
	{
		
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_custom_modal);
		
		TextView txt_custom_message = (TextView)alertDialog.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_reset_message);
    			
		Button bt_next = (Button)alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("YES");
		bt_next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.cancel();
				cleandataTimer();	
				buttonEnabled = false;	
				execut = false;
				xsec = 0;
				velocity = 0.0;
								
				
			}
		});
		
		Button bt_cancel = (Button)alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setText("NO");
		bt_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {				
				alertDialog.cancel();
				
			}
		});
		
		alertDialog.show();
		
	
	}
	
	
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
	 * CountService calls this on each tick. Posting at the front of the queue runs refreshTask on
	 * the handler's thread ahead of other pending messages.
	 */
	@Override
	public void update() {
		refreshHandler.postAtFrontOfQueue(refreshTask);
	}
	
	private Runnable refreshTask = new Runnable() {
        
        public void run() {
        	
        	calculate(0, 0, 1);
        	handlerProgram2.sendEmptyMessage(0);
        	            
        }
    };
    
    
    /**
     * Callers always pass one second, which moves today forward by 1000 ms per tick.
     */
    private void calculate(int h, int m, int s){
    
    	timer.setTextColor(Color.RED);
    	
    	long mseg = today.getTime();

    	mseg += h*60*60*1000;
    	mseg += m*60*1000;
    	mseg += s*1000;

    	today.setTime(mseg);
    	
    	runningtimer= true;
    	
    	String time =  today.getMinutes() + ":" + today.getSeconds();  
    	
    	String sec = String.valueOf(today.getSeconds());
    	
    	if (sec.length() > 1){    		
    		String uc = sec.substring(0, 1);
    		String dc = sec.substring(1, 2);     		
    	}else{ 
    		String uc = sec.substring(0, 1);
    	}
    	
    	// Minutes are padded to two digits, so 5 shows as "05".
    	String smin = String.valueOf(today.getMinutes());
    	if (smin.length() == 1) {
    		smin = "0" + smin;
    	}
    	
    	// Only minutes and seconds count, so xsec runs from 0 to 3599. For example, 01:05 gives
    	// 65.
    	xsec = today.getSeconds() + (today.getMinutes() * 60);
    	
    	// The alarm fires only on the tick where xsec equals duration exactly, not on later ticks.
    	if (xsec == duration ){
            
    		ejecuteAlarm();
    	}	
            
        // At or past the target, velocity = (xsec - duration) / duration * 5. For example, a
        // duration of 60 and xsec of 72 give 12 / 60 * 5 = 1.0.
        if (xsec >= duration){
        	double dscec = Double.valueOf(xsec);         
            double dduration = Double.valueOf(duration);             
            
            velocity = ((dscec - dduration) / dduration) * 5;
        	DecimalFormat df = new DecimalFormat("0");  
       		df.setRoundingMode(RoundingMode.UP);
       		String vss = df.format(velocity);  
       		timer.setTextColor(Color.RED);
			
		}
        
        // Seconds are padded like minutes, so the display reads mm:ss, for example 01:05.
        String ssec = String.valueOf(today.getSeconds());
    	if (ssec.length() == 1) {
    		ssec = "0" + ssec;
    	}  
        	
    	timer.setText( smin + ":" + ssec);		
		
    }
    
	
   
    private void dialogLimit20_old()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(R.string.label_drillvalue20_message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which)
			{
				((HomeActivity)getActivity()).setMenuFragment(4, true);
				
				dialog.cancel();
			}
		});
		
		alertDialog.show();
	}
    
    
    /**
     * Has no cancel option: the cancel button is hidden, and OK dismisses the dialog and goes to
     * menu 4.
     */
    private void dialogLimit20(){
    	
		
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_custom_modal2);
		
		TextView txt_custom_message_title = (TextView)alertDialog.findViewById(R.id.txt_custom_message_title);		
		txt_custom_message_title.setVisibility(View.GONE);
							
		TextView txt_custom_message = (TextView)alertDialog.findViewById(R.id.txt_custom_message);
		txt_custom_message.setText(R.string.label_drillvalue20_message);
		
		Button bt_next = (Button)alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				alertDialog.dismiss();
				((HomeActivity)getActivity()).setMenuFragment(4, true);
			
			}
		});
		
		Button bt_cancel = (Button)alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);
		
		alertDialog.show();
		
	}
    
    
    /**
     * Cannot be dismissed by back or outside taps. Its only button closes it and goes to menu 4.
     */
    private void dialogError(){
    	
		final Dialog alertDialog = new Dialog(getActivity());
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_custom_modal2);
		alertDialog.setCancelable(false);
		
		TextView txt_custom_message_title = (TextView)alertDialog.findViewById(R.id.txt_custom_message_title);		
		txt_custom_message_title.setText(R.string.error_sync_server_title);		
							
		TextView txt_custom_message = (TextView)alertDialog.findViewById(R.id.txt_custom_message);		
		
		txt_custom_message.setText(R.string.error_sync_server);		
	
		Button bt_next = (Button)alertDialog.findViewById(R.id.bt_next);
		bt_next.setText("OK");
		bt_next.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				alertDialog.dismiss();
				((HomeActivity)getActivity()).setMenuFragment(4, true);				
			
			}
		});
		
		Button bt_cancel = (Button)alertDialog.findViewById(R.id.bt_cancel);
		bt_cancel.setVisibility(View.GONE);		
		
		alertDialog.show();
		
		
	}
    
	
	
	public List<TrainBean> handleRanking(InputStream is) throws IOException, JSONException {

	// values carry over to the next item when a field is null
	String name = null;
	String level = null;
	int skillId = 0;
	int  ranking = 0;
	int  trained = 0;
	
	List<TrainBean> resultTrain = new ArrayList<TrainBean>();
	// The whole body is read into a string and must be a top-level JSON array. Otherwise
	// JSONException reaches the caller.
	String result = Common.convertStreamToString(is);
	JSONArray trainArray= new JSONArray(result);
	
	Log.i("Result ranking", result);
	
	for (int i1=0; i1 < trainArray.length(); i1++) {
		TrainBean trainBean = new TrainBean();
		
		JSONObject root = trainArray.getJSONObject(i1);
		
		if(!root.isNull("skillid") ){
			skillId	 = root.getInt("skillid");
		}
		if(!root.isNull("name") && root.getString("name")!= null){
			name	 = root.getString("name");
		}
		if(!root.isNull("level") && root.getString("level")!= null){
			level	 = root.getString("level");
		}
		if(!root.isNull("ranking") ){
			ranking	 = root.getInt("ranking");
		}
		if(!root.isNull("trained") ){
			trained	 = root.getInt("trained");
		}
		
		
		trainBean.setSkillId(skillId);
		trainBean.setRank(ranking);
		trainBean.setLevel(""+ level );
		trainBean.setTrained(trained);
		trainBean.setName(name);
		
		resultTrain.add(trainBean);		
	}
	
	return resultTrain;
	
}
	
	public Boolean handleSaveTraining(InputStream is) throws IOException, JSONException {

		Boolean value = false;		
				
			String result = Common.convertStreamToString(is);		
			
			Log.i("Result save assesment ", result);
			JSONObject root = new JSONObject(result);
			
			
			String messages = null;
			// Returns true only when Messages is present and matches the fixed success word,
			// ignoring case. A missing Messages field gives false.
			if(!root.isNull("Messages") && root.getString("Messages")!= null){
				messages	 = root.getString("Messages");
				
				if(messages.equalsIgnoreCase("Sucess")){
					value = true;
				}else{
					value = false;
				}
			}	
		
		return value;
	}
	
	 /**
	  * Lets SaveAssesment skip a second start request while IUpdateService is already running.
	  */
	 private boolean isMyServiceUpdateNameRunning() {
	    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (IUpdateService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	 
	 private void ejecuteAlarm(){
		 
		 // The alarm plays only when the train-improve preference is on.
		 if(bralaroPreferences.getTrainImproveAlarm()){
				
				// Any previous player is released before a new one is created for the alarm sound.
				if(mMediaPlayer != null)
					mMediaPlayer.release();
				mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.drill_alarm);
	            mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
	            mMediaPlayer.setLooping(false);
	            mMediaPlayer.start();
	            // The player releases itself when the sound finishes playing.
	            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    		        @Override
	    		        public void onCompletion(MediaPlayer mp) {
	    		            mp.release();
	    		}
	            });	           
			
			}		 
	 }
	 
	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 
		 // the clock and the player stop with the fragment
		 if(mMediaPlayer != null)
			 mMediaPlayer.release();
		 if(scheduler != null)
			 scheduler.shutdown();
		 getActivity().stopService(new Intent(getActivity(), CountService.class));
	 }
		
}
