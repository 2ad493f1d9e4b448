/*
 * Shows a blocking sync dialog that closes with RESULT_OK once the sync-data preference is true,
 * or with an "exit" extra after a timeout. SyncService gets this activity as its listener; its
 * update() call goes through refreshHandler to handlerProgram2, which reads the preference and
 * finishes. On Android 5.1 (API 22) and up, a single-thread scheduler ticks once a second; on
 * older releases CountServiceTimeOut is started and updateTimeOut does the tick. Each tick calls
 * calculate, which adds a second to today and ends the dialog when the count reaches TimeOut.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DialogModalActivity extends Activity implements ServiceUpdateUIListener, ServiceUpdateTimeOut {

	private BralaroPreferences bralaroPreferences;
	/**
	 * Created with the activity on the main thread, so finish runs there; a message that arrives
	 * while sync is still false is ignored and the dialog stays open.
	 */
	private Handler handlerProgram2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean syncData = bralaroPreferences.getSyncData();
			if(syncData){
				if(scheduler!=null){
					scheduler.shutdown();
				}
				DialogModalActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		bralaroPreferences = new BralaroPreferences(this);
		this.setContentView(R.layout.dialog_modal_new);
		refreshHandler = new Handler();
		SyncService.setUpdateListener(DialogModalActivity.this);
		Log.i("", "Abriendo Dialog Sincronizacion");
		boolean syncData = bralaroPreferences.getSyncData();
		// The counter only starts while sync is still pending; if sync is already done, onResume
		// closes the dialog instead.
		if(!syncData){
			// Start point of the elapsed-time counter; only minutes and seconds are read
			today= new Date(2014, 1, 1, 0, 0, 0);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
				updateTimeOut511();
			} else{	
				Intent countIntent = new Intent(this, CountServiceTimeOut.class);
				startService(countIntent);        
				CountServiceTimeOut.setUpdateListenerTimeOut(this);
			}	
		}
	}
	
	private Handler refreshHandler;
	private Runnable refreshTask =new Runnable() {
		public void run() {
			handlerProgram2.sendEmptyMessage(0);

		}
	};
	
	@Override
	public void update() {
		// Posting at the front of the queue makes the preference check run before other pending
		// main-thread work.
		refreshHandler.postAtFrontOfQueue(refreshTask);
	}
	
	@Override
	public void updateLogo() {
		
	}

	@Override
	public void updateSendProfieData() {
		Log.i("", "updateSendProfieData");
		Intent updateIntent = new Intent(this, IUpdateService.class);
    	stopService(updateIntent);
    	Log.i("", "updateSendProfieData2");
    	// Avoids starting SyncService again while it is already listed as running.
    	if(!isMyServiceSyncUpdateNameRunning()){
    		Log.i("", "updateSendProfieData Sync service");
    		Intent syncIntent = new Intent(this, SyncService.class);
    	    startService(syncIntent);
    	}
	}

	@Override
	public void sendNotifProfilePro() {
	
		
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing until sync is done.
		boolean syncData = bralaroPreferences.getSyncData();
		if(syncData){ 
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onResume() {
		boolean syncData = bralaroPreferences.getSyncData();
		if(syncData){
			Log.i("", "Cerrando Dialog Sincronizacion");
			setResult(RESULT_OK);
			finish(); 
		} 
		super.onResume();
	}
	
	private boolean isMyServiceSyncUpdateNameRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Matches by class name; on newer Android releases this list holds only the app's own
	    // services.
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (SyncService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	private ScheduledExecutorService scheduler;
	private Date today;
	/**
	 * Elapsed seconds, taken as seconds plus minutes times 60 of today; for example, after 90
	 * ticks today reads 1 min 30 s, giving 90.
	 */
	int xsec;
	private int TimeOut=Common.timeOutSeg_;
	
	/**
	 * Advances today by h:m:s. Once xsec reaches TimeOut, it marks the timeout in preferences and
	 * stops the tick source for the running release (the scheduler, or the count and sync
	 * services). It then finishes with "exit" set to true.
	 */
	private void calculate(int h, int m, int s){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
			long mseg = today.getTime();
			mseg = mseg + (h* 60*60*1000);
		    mseg = mseg + (m* 60*1000);
		    mseg = mseg + (s*1000);
		    today.setTime(mseg);
			xsec = today.getSeconds()+today.getMinutes()*60;
			Log.i("seconds : ++++++++++++++++++++++++++++++++++++++++++++++++++ ", xsec+"");
			if(xsec>=TimeOut){
				bralaroPreferences.setExitTimeOut(true);
	       		scheduler.shutdown();
				Intent retData=new Intent();
				retData.putExtras(retData.putExtra("exit", true));
				setResult(Activity.RESULT_OK, retData);
				finish();	
			}
		}else{
			long mseg = today.getTime();
			mseg = mseg + (h* 60*60*1000);
		    mseg = mseg + (m* 60*1000);
		    mseg = mseg + (s*1000);
		    today.setTime(mseg);
			xsec = today.getSeconds()+today.getMinutes()*60;
			Log.i("seconds : ++++++++++++++++++++++++++++++++++++++++++++++++++ ", xsec+"");
			if(xsec>=TimeOut){
				Intent countIntent = new Intent(this, CountServiceTimeOut.class);
				stopService(countIntent);
				Intent syncIntent = new Intent(this, SyncService.class);
		    	stopService(syncIntent);
				bralaroPreferences.setExitTimeOut(true);
				Intent retData=new Intent();
				retData.putExtras(retData.putExtra("exit", true));
				setResult(Activity.RESULT_OK, retData);
				finish();
			}
		}
	}
	
	/**
	 * True between onStart and onStop, so other code can test whether this dialog is visible.
	 */
	public static boolean active = false;
	@Override
	public void updateTimeOut() {
			// On newer releases the scheduler does the ticking, so calls here are ignored.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
				calculate(0, 0, 1);
			}
	}
	
	private void updateTimeOut511(){
		// Ticks start one second after creation and repeat every second. Each tick is posted to
		// the UI thread, so calculate, today and finish are only touched from one thread.
		scheduler =  Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate
		  (new Runnable() {
		    public void run() {
		    	DialogModalActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						calculate(0, 0, 1);
					}
				});
		    }
		  }, 1, 1, TimeUnit.SECONDS);
	}
	
	
	@Override
	public void updateCancelTimeOut() {
		// Stops sync and reports the same "exit" result as a timeout.
		Intent syncIntent = new Intent(this, SyncService.class);
    	stopService(syncIntent);
		bralaroPreferences.setExitTimeOut(true);
		Intent retData=new Intent();
		retData.putExtras(retData.putExtra("exit", true));
		setResult(Activity.RESULT_OK, retData);
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	@Override
	protected void onDestroy() {
		// The ticks end with the screen, however it closes (sync, back, rotation).
		if(scheduler!=null){
			scheduler.shutdown();
		}
		super.onDestroy();
	}
	
}
