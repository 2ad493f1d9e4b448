/*
 * Runs the app's main screen: a sliding side menu and one content area whose fragment
 * setMenuFragment swaps according to a numbered menu position. onCreate builds every fragment once
 * and attaches the menu. It then sets up the custom action bar, seeds the database on first run,
 * and opens a starting screen chosen by the "training" extra, but only when stored preferences
 * report a valid state. The train-to-excel entry goes through callMessageSubscribe, which checks
 * install age and the stored subscription before showing that screen or a purchase dialog. Leaving
 * with Back starts two background services if they are not already running.
 */
package com.bralaro.app.firsttouch;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.bralaro.android.billing.util.SaveSubs;
import com.bralaro.bean.soccer.ClubBean;
import com.bralaro.bean.soccer.GenderBean;
import com.bralaro.bean.soccer.SportBean;
import com.bralaro.bean.soccer.TeamBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeActivity extends SherlockFragmentActivity {
    
	/**
	 * Static, so it is shared by every instance of this activity; onActivityResult forwards each
	 * result to it and drops the result while it is null.
	 */
	public static LicenseFragment _tempFragment=null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fragments must exist before the replace below and before any setMenuFragment call; a
		// freshly created fragment is not yet added, so isVisible() is false and the first replace
		// always runs.
		initFragments();
		setContentView(R.layout.content_frame);

		// The subscription store is reset to a quantity of 0 on every creation; loadData later
		// reads the active flag from this same object.
		saveSubs = new SaveSubs(this);
		saveSubs.setQuantity(0);

		if(!basicProfileFragment.isVisible())
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.content_frame, basicProfileFragment)
		.commit();

		// configure the SlidingMenu
		menu = new SlidingMenu(this);
		// Swiping opens the menu by default; when preferences are not valid, this is switched to
		// TOUCHMODE_NONE at the end of onCreate, so the menu can no longer be swiped open.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_frame);

		menu.setPressed(false);

		// The menu list is placed before any setMenuFragment call, because nearly every case calls
		// menuListFragment.selectRow.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuListFragment).commit();

		// Must run before setMenuFragment, which uses backButton. bralaroPreferences is still
		// null here, so the back button starts out GONE.
		setActionBar();

		// Seeding runs once: insertData fills the tables, then accept stores the flag, so later
		// launches skip it. If insertData throws, the flag stays false and the next launch tries
		// again.
		preferences2 = getSharedPreferences(PREFERENCES_INITIALDATADB2, MODE_PRIVATE);
		if (!preferences2.getBoolean(PREFERENCE_PROPERTIESDB2, false)) {
			insertData();
			accept(preferences2);
		}
		
		bralaroPreferences = new BralaroPreferences(this);

		// Missing extras leave training at 0, so a plain launch with valid preferences opens
		// position 4. Values outside 0–3 keep the profile screen shown. For example, training=3
		// sets menuPos to 8 and opens the license screen, and the subscription dialog's buy button
		// relies on this.
		int training =0;
		Bundle extra = getIntent().getExtras();
		if(extra!= null)
			training = extra.getInt("training");

		if(bralaroPreferences!=null && bralaroPreferences.getValidOK())
		{
			if(training ==0)
			{
				// menuPos is set before the call because case 8 does not assign it and only reads
				// it for selectRow; cases 3, 4 and 5 overwrite it with their own position.
				menuPos = 3;
				setMenuFragment(4, true);
			}
			else if(training ==1)
			{	
				menuPos = 3;
				setMenuFragment(3, true);
			}else if(training ==2)
			{	
				menuPos = 3;
				setMenuFragment(5, true);
			}else if(training ==3)
			{	
				menuPos = 8;
				setMenuFragment(8, true);
			}
		}
		else
		{
			// Without valid preferences no menu screen is opened, so the profile fragment placed
			// earlier stays in view.
			menuPos =3;
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	
	/**
	 * Scans every running service, since Integer.MAX_VALUE sets no limit, and matches by fully
	 * qualified class name. Both checks let onBackPressed avoid starting a service twice.
	 */
	private boolean isMyServiceUpdateNameRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (IUpdateService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private boolean isMyServiceSyncUpdateNameRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (SyncService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Writes the starter rows: genders 1 and 2, sport 1, team 2 and club 1. Their createdon values
	 * are epoch milliseconds turned into strings, except the sport's.
	 */
	private void insertData()
	{
		String timeStamp = null;
		List<GenderBean> gendersBean = new ArrayList<GenderBean>();
		Date data = new Date();
		GenderBean genderBean = new GenderBean();
		genderBean.setGenderid(1);
		genderBean.setName("Male");
		genderBean.setCreatedon(data.getTime() + "");
		gendersBean.add(genderBean);
		data = new Date();
		genderBean = new GenderBean();
		genderBean.setGenderid(2);
		genderBean.setName("Female");
		genderBean.setCreatedon(data.getTime() + "");
		genderBean.setCreatedby(1);
		gendersBean.add(genderBean);
		BralaroDatabase.instance(this).insertDataGender(gendersBean);

		data = new Date();
		timeStamp = "" + data.getTime();
		SportBean sportBean = new SportBean();
		sportBean.setName("soccer");
		sportBean.setDescription("soccer/futbol");
		// The sport gets a fixed date string, while the team and club below share timeStamp, the
		// millisecond value taken just above.
		sportBean.setCreatedon("2013-12-12");
		sportBean.setCreatedby(1);
		sportBean.setSportid(1);
		BralaroDatabase.instance(this).insertSports(sportBean);

		// Team 2 points to club 1 through setClubid and is inserted before the club row.
		TeamBean teamBean = new TeamBean();
		teamBean.setTeamid(2);
		teamBean.setClubid(1);
		teamBean.setName("Demo Team");
		teamBean.setCreatedon(timeStamp);
		teamBean.setCreatedby(1);
		BralaroDatabase.instance(this).insertTeam(teamBean);

		ClubBean clubBean = new ClubBean();
		clubBean.setClubid(1);
		clubBean.setName("Demo Club");
		clubBean.setCreatedon(timeStamp);
		clubBean.setCreatedby(1);
		BralaroDatabase.instance(this).insertClub(clubBean);
	}
	
	/**
	 * Compares raw display width and height. For example, 800 wide by 1280 high gives
	 * ORIENTATION_PORTRAIT, and equal sides give ORIENTATION_SQUARE.
	 */
	public int getScreenOrientation()
	{
	    Display getOrient = getWindowManager().getDefaultDisplay();
	    int orientation;

	    if(getOrient.getWidth()==getOrient.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else{            
	        if(getOrient.getWidth() < getOrient.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}
	
	@Override  
	public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);  
	}
	
	/**
	 * Each fragment is created once here and reused on every switch, so a fragment object keeps
	 * its fields between visits.
	 */
	private void initFragments(){
		// Por defecto se mantienen en memoria todos los fragmentos
	    menuListFragment = new MenuListFragment();
	    basicProfileFragment = new BasicProfileFragment();
	    drillFragment = new DrillFragment();
	    trainingFragment = new TrainingFragment();
	    excelFragment = new ExcelFragment();
	    statFragment = new StatFragment();
	    assesmentFragment = new AssesmentFragment();
	    settingFragment = new SettingsFragment();
	    userGuideFragment = new UserGuideFragment();
	    assesmentTrainFragment = new AssesmentTrainFragment();
	    assesmentExcelFragment = new AssesmentExcelFragment();
	    tourFragment = new TourFragment();
	    licenseFragment = new LicenseFragment();
	  }
	
	/**
	 * Maps a menu position to a screen. Positions 0, 1 and 3–5 also set menuPos, and 2 and 7 leave
	 * this activity or open a browser. Positions 6, 8 and 9–12 show screens without touching
	 * menuPos. When mustClearFilter1 is true, most cases leave the menu as it is; onCreate passes
	 * true so nothing slides at startup.
	 */
	public void setMenuFragment(int position, boolean mustClearFilter1) {
		selectedIndexFragment = position;
		
		TextView titleBar = (TextView)findViewById(R.id.tv_title_bar);

		switch (position) {
		case 0:
			 titleBar.setText(R.string.label_tour);
			 menuPos = position;
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 userGuideFragment();
			 backButton.setVisibility(View.VISIBLE);
			 menuListFragment.selectRow(menuPos);
			 if(!mustClearFilter1)
				 menu.toggle();
			break;
		case 1:
			 titleBar.setText(R.string.label_stats);
			 menuPos = position;
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 statFragment();
			 backButton.setVisibility(View.VISIBLE);
			 menuListFragment.selectRow(menuPos);
			 if(!mustClearFilter1)
				 menu.toggle();
			break;
		case 2:
			// finish() runs before WhatToDoActivity starts, and the title and menu are left
			// unchanged.
			finish();
			Intent what = new Intent(this, WhatToDoActivity.class);
			startActivity(what);
		break;

		case 3:
			 titleBar.setText(R.string.label_drills);
			 menuPos = position;
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 menuListFragment.selectRow(menuPos);
			 backButton.setVisibility(View.VISIBLE);
			 if(!mustClearFilter1)
				 menu.toggle();
			 drillFragment();
			break;
		case 4:
			 titleBar.setText(R.string.label_training_drill);
			 menuPos = position;
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 menuListFragment.selectRow(menuPos);	 
			 backButton.setVisibility(View.VISIBLE);
			 if(!mustClearFilter1)
				 menu.toggle();
			 trainingFragment();
			break;
		case 5:
			 titleBar.setText(R.string.label_train_to_excel);
			 menuPos = position;
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 menuListFragment.selectRow(menuPos);
			 backButton.setVisibility(View.VISIBLE);
			 if(!mustClearFilter1)
				 menu.toggle();
			 // Unlike its neighbours, this case does not replace the content itself;
			 // callMessageSubscribe decides whether excelFragment is shown.
			 callMessageSubscribe();
			break;
		case 6:
			 titleBar.setText(R.string.label_profile);
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 // Profile and settings do not assign menuPos, so selectRow highlights the last row
			 // again. They also toggle the menu even when mustClearFilter1 is true.
			 basicProfileFragment();
			 menuListFragment.selectRow(menuPos);
			 menu.toggle();
			break;
		case 7:	
			
			// Opens the portal in a browser with the stored email as a query parameter; Uri.encode
			// escapes characters such as '@' as %40.
			String email = bralaroPreferences.getEmail();
			
			String url2 = "http://portal.example/login.aspx?email=" + Uri.encode(email);
			Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
			startActivity(browserIntent2);
			break;
		case 8:
			titleBar.setText(R.string.label_license);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			backButton.setVisibility(View.VISIBLE);
			licenseFragment();
			// menuPos is not assigned here; a start with training=3 has already set it to 8.
			menuListFragment.selectRow(menuPos);
			if(!mustClearFilter1)
				 menu.toggle();
			
		break;
		case 9:
			 titleBar.setText(R.string.action_settings);
			 menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			 settingFragment();
			 menuListFragment.selectRow(menuPos);
			 menu.toggle();
			break;
		case 10:
			// Assessment screens 10–12 highlight their parent rows 3, 4 and 5 without changing
			// menuPos.
			titleBar.setText(R.string.label_assesment);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			backButton.setVisibility(View.VISIBLE);		 
			assesmentFragment();
			menuListFragment.selectRow(3); // lo seleccionamos como menu drills
			if(!mustClearFilter1)
			 menu.toggle();
		break;
		case 11:
			titleBar.setText(R.string.label_training);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			backButton.setVisibility(View.VISIBLE);		 
			assesmentTrainFragment();
			menuListFragment.selectRow(4); // lo seleccionamos como menu training drill -> indice 4
			if(!mustClearFilter1)
			 menu.toggle();
		break;
		case 12:
			titleBar.setText(R.string.label_training_exce);
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			backButton.setVisibility(View.VISIBLE);		 
			assesmentExcelFragment();
			menuListFragment.selectRow(5); // lo seleccionamos como menu train to excel -> indice 5
			if(!mustClearFilter1)
			 menu.toggle();
		break;
		default:
			break;
		}
	}
	
	/**
	 * Each helper of this form replaces content_frame only when its fragment is not already
	 * showing, so choosing the current screen again adds no transaction.
	 */
	private void basicProfileFragment()
	{
		if(!basicProfileFragment.isVisible())
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, basicProfileFragment)
			.commit();
	}
	
	private void drillFragment()
	{
		if(!drillFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, drillFragment).commit();
	}
	
	private void trainingFragment()
	{
		if(!trainingFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, trainingFragment).commit();
	}
	
	private void excelFragment()
	{
		if(!excelFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, excelFragment).commit();
	}
	
	/**
	 * Gatekeeper for the train-to-excel screen. It reads the first-install date, measures its age
	 * with Common.diferenciaEnDias2 and compares the result with 30. Past that, unless loadData
	 * reports an active subscription, a dialog is shown instead of the screen.
	 */
	private void callMessageSubscribe() {
		
		String strDt, sMonth, sDays;
		// Comprobamos los dias caducado
		String createDon = bralaroPreferences.getCreadonFirstInstall();
		if (createDon != null && createDon.length() > 0) {
			// The fixed offsets expect the year in characters 0–3, the month in 5–6 and the day in
			// 8–9. For example, "2014-03-07" gives 2014, 3 and 7, which becomes the Calendar date
			// of 7 March 2014.
			String sYear = createDon.substring(0, 4);
			sMonth = createDon.substring(5, 7);
			sDays = createDon.substring(8, 10);

			int iyear = Integer.parseInt(sYear);
			int imonth = Integer.parseInt(sMonth);
			int iday = Integer.parseInt(sDays);
			Calendar c = Calendar.getInstance();
			// Calendar usa meses basados en 0
			c.set(iyear, imonth - 1, iday);
			Date dateCreateDon = c.getTime();

			Date currentDate = new Date();
			int days =  Common.diferenciaEnDias2(currentDate, dateCreateDon);

			
			Calendar c2 = Calendar.getInstance();
			c2.setTime(dateCreateDon); 
			// strDt is the install date plus one day in dd/MM/yyyy form, so the example gives
			// "08/03/2014"; it fills the placeholder in label_subscription_text.
			c2.add(Calendar.DATE, 1);
			SimpleDateFormat simpleDate =  new SimpleDateFormat("dd/MM/yyyy");
			strDt = simpleDate.format(c2.getTime());
			
			// At 30 or fewer, or with an active subscription, the excel screen is shown. When
			// createDon is null or empty, nothing is shown and the previous content stays.
			if(days>30)
			{
				 removeAdsBilling = loadData();
				if(!removeAdsBilling)
				{
					  String text = getString(R.string.label_subscription_text, strDt);
					  new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL).setMessage(text)
						.setPositiveButton(R.string.label_buy_subscription, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// Restarts this activity with training=3, so onCreate opens the
								// license screen at position 8; its result comes back through
								// onActivityResult.
								finish();
								Intent what = new Intent(HomeActivity.this, HomeActivity.class);
								what.putExtra("training", 3);
								startActivityForResult(what, 777); 
							}
						})
						.setNegativeButton(R.string.label_no_thanks, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining records the flag in preferences and shows no screen,
								// so the previous content stays.
								bralaroPreferences.setInvalid_licencia(true);
							}
						})
						.show();
				 }
				else
					excelFragment();
		   }
			else
				excelFragment();
		}
	}
	
	/**
	 * Request code that onActivityResult passes to _tempFragment in place of whatever code came
	 * back.
	 */
	protected static final int RC_REQUEST = 10003;
	/**
	 * Caches the subscription flag in removeAdsBilling and returns it.
	 */
	boolean loadData() {
		// Cargamos los datos de la compra
		removeAdsBilling = saveSubs.getSubscriptionActive();
		return removeAdsBilling;
	}
	
	private void statFragment()
	{
		if(!statFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, statFragment).commit();
	}
	
	private void userGuideFragment()
	{
		if(!userGuideFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, userGuideFragment).commit();
	}
	
	private void assesmentFragment()
	{
		if(!assesmentFragment.isVisible())
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, assesmentFragment).commit();
	}
	
	private void settingFragment()
	{
		if(!settingFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingFragment).commit();
	}
	
	private void assesmentTrainFragment()
	{
		if(!assesmentTrainFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, assesmentTrainFragment).commit();
	}
	
	private void assesmentExcelFragment()
	{
		if(!assesmentExcelFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, assesmentExcelFragment).commit();
	}
	
	private void tourFragment()
	{
		if(!tourFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, tourFragment).commit();
	}
	
	private void licenseFragment()
	{
		if(!licenseFragment.isVisible())
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, licenseFragment).commit();
	}

	/**
	 * Toggles the menu, then sets the icon and pressed state to match the state after the toggle.
	 */
	OnClickListener onBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
				menu.toggle();
				ImageButton iconBar = (ImageButton)findViewById(R.id.btn_back);
				// The icon follows the menu's state after the toggle, also when a swipe opened it:
				// home_nav_btn3 while it shows, home_nav_btn2 once it is closed.
				if(HomeActivity.this.menu.isMenuShowing())
				{
					iconBar.setImageResource(R.drawable.home_nav_btn3);
					HomeActivity.this.menu.setPressed(true);
				}
				else
				{
					iconBar.setImageResource(R.drawable.home_nav_btn2);
					HomeActivity.this.menu.setPressed(false);
				}
		}
	};

	/**
	 * Replaces the standard bar with the inflated action_bar layout and keeps its back button in
	 * backButton for setMenuFragment. The button is visible only when bralaroPreferences exists
	 * and is valid.
	 */
	private void setActionBar() {
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View v = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.action_bar, null);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		backButton = (ImageButton)v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(onBackClickListener);
		if(bralaroPreferences!=null && bralaroPreferences.getValidOK())
		   backButton.setVisibility(View.VISIBLE);
		else
		   backButton.setVisibility(View.GONE);
		getSupportActionBar().setCustomView(v);
	}

	StringBuffer text01 = new StringBuffer();
	boolean mustClearFilter=true;
	int selectedIndexFragment;
	String searchText="";
	/**
	 * Menu row to highlight. It starts at 3, and only cases 0, 1, 3, 4 and 5 of setMenuFragment
	 * assign it; other cases reuse its last value.
	 */
	public int menuPos = 3;
	AssesmentFragment assesmentFragment;
	AssesmentTrainFragment assesmentTrainFragment;
	AssesmentExcelFragment assesmentExcelFragment;
	SettingsFragment settingFragment;
	BasicProfileFragment basicProfileFragment;
	public SlidingMenu menu;
	MenuListFragment menuListFragment;
	DrillFragment drillFragment;
	TrainingFragment trainingFragment;
	ExcelFragment excelFragment;
	StatFragment statFragment;
	UserGuideFragment userGuideFragment;
	TourFragment tourFragment;
	LicenseFragment licenseFragment;
	private ImageButton backButton;
	/**
	 * Static handle on the "initialdata2" store that holds the seeding flag; onCreate sets it
	 * before accept writes through it.
	 */
	protected static SharedPreferences preferences2;
	private static final String PREFERENCES_INITIALDATADB2 = "initialdata2";
	private static final String PREFERENCE_PROPERTIESDB2 = "saveDBs2";
	private SaveSubs saveSubs;
	private boolean removeAdsBilling;
	private BralaroPreferences bralaroPreferences;
	private boolean firstScreen=false;
	
	/**
	 * super is not called. Every result, whatever its request code, goes to _tempFragment with
	 * RC_REQUEST.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(_tempFragment != null)
		  _tempFragment.onActivityResult(RC_REQUEST, resultCode, data);
	}
	
	/**
	 * super.onBackPressed() is not called; the activity finishes after any missing service is
	 * started.
	 */
	@Override
	public void onBackPressed() {
		// Al salir de la App se inician los servicios de actualizacion de Nombres y de sincronizacion
		// si no estan ya en ejecucion.
		if(!isMyServiceUpdateNameRunning())
		{
			Intent msgIntent = new Intent(this, IUpdateService.class);
			startService(msgIntent);
		}
		if(!isMyServiceSyncUpdateNameRunning())
		{
			Intent msgIntent = new Intent(this, SyncService.class);
			startService(msgIntent);
		}
		finish();
	}
	
	/**
	 * Stores the seeding flag as true with commit(), which writes to disk before returning, so a
	 * later launch sees it.
	 */
	private static void accept(SharedPreferences preferences) {
		preferences2.edit().putBoolean(PREFERENCE_PROPERTIESDB2, true).commit();
	}
}
