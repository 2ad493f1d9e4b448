/*
 * Keeps the app's settings and saved state in the default SharedPreferences file, with one key
 * constant per value and a typed getter and setter for each. Getters return a fixed default when
 * the key was never written. Setters commit right away, so a value saved through one instance is
 * read back by any other, such as the one the settings fragment creates to fill and save its
 * checkboxes. The class holds no state of its own beyond the prefs handle.
 */
package com.bralaro.app.firsttouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//es el objeto donde se guardan todas las preferencias y configuraciones de la app para recuperar
//valores para el ciclo de la app

public class BralaroPreferences {
	/**
	 * All values live in the app's default SharedPreferences file, so any other code reading
	 * default preferences sees the same entries; the "com.bralaro." prefix separates these keys
	 * from others in that file.
	 */
	private SharedPreferences prefs;
	
	// SharedPreferences Keys
	private static final String UUID = "com.bralaro.uuid_old";
	/**
	 * Each key is read and written with one type only; SharedPreferences throws ClassCastException
	 * if a getter asks for a different type than the one stored. Changing a key string leaves
	 * saved values under the old key, and the getters then fall back to their defaults.
	 */
	private static final String validOK = "com.bralaro.validOK";
	private static final String partyId = "com.bralaro.partyId";
	private static final String email = "com.bralaro.email";
	private static final String creadon_firstInstallDate = "com.bralaro.creadon";
	private static final String emailValidationServer = "com.bralaro.email_validation";
	private static final String urlLogoWhatToDo = "com.bralaro.urlLogoWhatToDo";
	private static final String firstTimeSync = "com.bralaro.firstTimeSync_";
	private static final String firstTimeSync2 = "com.bralaro.firstTimeSync2_";
	private static final String dateTimeSync = "com.bralaro.dateTimeSync_";
	private static final String syncLastDate = "com.bralaro.SyncLastDate";
	private static final String urlLogoByteData = "com.bralaro.logoByteData";
	private static final String syncData = "com.bralaro.SyncData8";
	private static final String syncOpenDialog = "com.bralaro.openDialog";
	private static final String syncDataNoInternet = "com.bralaro.SyncDataNoInternet";
	private static final String syncEmailExist = "com.bralaro.syncEmailExist";
	private static final String wifiOnly = "com.bralaro.wifiOnly";
	private static final String firstsync = "com.bralaro.firstsync";
	private static final String exitTimeOut = "com.bralaro.exitTimeOut";
	private static final String firstTimeCall = "com.bralaro.firstTimeCall";
	private static final String invalid_licencia = "com.bralaro.invalid_licencia";
	private static final String call_dialog = "com.bralaro.call_dialog";
	
	
	/**
	 * The settings fragment reads these three alarm flags to set its checkboxes and writes them
	 * back on each click.
	 */
	private static final String excelDrillAlarm = "com.bralaro.excelDrillAlarm";
	private static final String trainImproveAlarm = "com.bralaro.trainImproveAlarm";
	private static final String testingDrillAlarm = "com.bralaro.testingDrillAlarm";
	private static final String serverDateTime = "com.bralaro.serverDateTime";
	private static final String randomUUID = "com.bralaro.randomUUID";
	private static final String serverDelta = "com.bralaro.delta";
	private static final String productid = "com.bralaro.productid";
	private static final String purchasestate = "com.bralaro.purchasestate";
	private static final String UserLanguage = "com.bralaro.UserLanguage";
	private static final String HTTPSOK = "com.bralaro.HTTPSOK";
	private static final String uuidID2 = "com.bralaro.uuidID2";
	private static final String partyID2 = "com.bralaro.partyID2";
	private static final String partyIDActive = "com.bralaro.active.partyID";
	
	
	private static final String currentDrillID = "com.bralaro.current.drillid";
	private static final String currentSkillID = "com.bralaro.current.skillid";
	private static final String currentDrillName = "com.bralaro.current.drilliName";
	
	
	
	
	// Constructor
	public BralaroPreferences(Context context) {
		// Using the application context keeps the stored handle from holding a reference to the
		// calling activity, and every instance opens the same default file.
		prefs = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
	}
	
	public boolean getHTTPSOK(){
		return prefs.getBoolean(HTTPSOK, false);
	}
	
	public void setHTTPSOK(boolean value){
		// commit() writes to disk on the calling thread before it returns, and its boolean result
		// is dropped here, so a failed write goes unnoticed; every setter below follows the same
		// pattern.
		prefs.edit().putBoolean(HTTPSOK, value).commit();
	}
	
	public String getUserLanguage(){
		return prefs.getString(UserLanguage, "");
	}
	
	public void setUserLanguage(String value) {
		prefs.edit().putString(UserLanguage, value).commit();
	}
	
	public String getPartyID2(){
		return prefs.getString(partyID2, "");
	}
	
	public void setPartyID2(String value) {
		prefs.edit().putString(partyID2, value).commit();
	}
	
	/**
	 * Stored under its own key, apart from the one used by getUuid, so the two values are set and
	 * read independently.
	 */
	public String getUuid2(){
		return prefs.getString(uuidID2, "");
	}
	
	public void setUuid2(String value) {
		prefs.edit().putString(uuidID2, value).commit();
	}
	
	public int getPartyIDActive(){
		// Returns -1 until a value has been saved.
		return prefs.getInt(partyIDActive, -1);
	}
	
	public void setPartyIDActive(int value) {
		prefs.edit().putInt(partyIDActive, value).commit();
	}
	
	public int getPurshaseState(){
		// Also -1 until first set; the product id is kept separately as a string.
		return prefs.getInt(purchasestate, -1);
	}
	
	public void setPurshaseState(int value) {
		prefs.edit().putInt(purchasestate, value).commit();
	}
	
	public String getProductId(){
		return prefs.getString(productid, "");
	}
	
	public void setProductId(String value) {
		prefs.edit().putString(productid, value).commit();
	}
	
	public float getServerDelta(){
		// Returns 0.0f when no delta was saved, so an unset delta adds nothing to a time it is
		// applied to.
		return prefs.getFloat(serverDelta, 0.0f);
	}
	
	public void setServerDelta(float value) {
		prefs.edit().putFloat(serverDelta, value).commit();
	}
	
	public String getRandomUUID(){
		return prefs.getString(randomUUID, "");
	}
	
	public void setRandomUUID(String value) {
		prefs.edit().putString(randomUUID, value).commit();
	}
	
	public String getServerDateTime(){
		return prefs.getString(serverDateTime, "");
	}
	
	public void setServerDateTime(String value) {
		prefs.edit().putString(serverDateTime, value).commit();
	}
	
	public boolean getTestingDrillAlarm(){
		// The testing alarm defaults to off, while the train-improve and excel alarms below
		// default to on, so on a fresh install the settings fragment shows those two checkboxes
		// ticked and this one clear.
		return prefs.getBoolean(testingDrillAlarm, false);
	}
	
	public void setTestingDrillAlarm(boolean value) {
		prefs.edit().putBoolean(testingDrillAlarm, value).commit();
	}
	
	public boolean getTrainImproveAlarm(){
		return prefs.getBoolean(trainImproveAlarm, true);
	}
	
	public void setTrainImproveAlarm(boolean value) {
		prefs.edit().putBoolean(trainImproveAlarm, value).commit();
	}
	
	public boolean getExcelDrillAlarm(){
		return prefs.getBoolean(excelDrillAlarm, true);
	}
	
	public void setExcelDrillAlarm(boolean value) {
		prefs.edit().putBoolean(excelDrillAlarm, value).commit();
	}
	
	public boolean getCall_dialog(){
		return prefs.getBoolean(call_dialog, false);
	}
	
	public void setCall_dialog(boolean value) {
		prefs.edit().putBoolean(call_dialog, value).commit();
	}
	
	public boolean getInvalid_licencia(){
		return prefs.getBoolean(invalid_licencia, false);
	}
	
	public void setInvalid_licencia(boolean value) {
		prefs.edit().putBoolean(invalid_licencia, value).commit();
	}

	
	public boolean getFirstTimeCall(){
		return prefs.getBoolean(firstTimeCall, false);
	}
	
	public void setFirstTimeCall(boolean value) {
		prefs.edit().putBoolean(firstTimeCall, value).commit();
	}
	
	public boolean getExitTimeOut(){
		return prefs.getBoolean(exitTimeOut, false);
	}
	
	public void setExitTimeOut(boolean value) {
		prefs.edit().putBoolean(exitTimeOut, value).commit();
	}
	
	public boolean getFirstSync(){
		return prefs.getBoolean(firstsync, false);
	}
	
	public void setFirstSync(boolean value) {
		prefs.edit().putBoolean(firstsync, value).commit();
	}
	
	public boolean getWifiOnly(){
		return prefs.getBoolean(wifiOnly, false);
	}
	
	public void setWifiOnly(boolean value) {
		prefs.edit().putBoolean(wifiOnly, value).commit();
	}
	
	
	public boolean getSyncEmailExist(){
		return prefs.getBoolean(syncEmailExist, false);
	}
	
	public void setSyncEmailExist(boolean value) {
		prefs.edit().putBoolean(syncEmailExist, value).commit();
	}
	
	public boolean getSyncDataNoInternet(){
		// Unlike the other sync flags, this one reads as true when it has never been written.
		return prefs.getBoolean(syncDataNoInternet, true);
	}
	
	public void setSyncDataNoInternet(boolean value) {
		prefs.edit().putBoolean(syncDataNoInternet, value).commit();
	}
	
	public boolean getSyncOpenDialog(){
		return prefs.getBoolean(syncOpenDialog, false);
	}
	
	public void setSyncOpenDialog(boolean value) {
		prefs.edit().putBoolean(syncOpenDialog, value).commit();
	}
	
	
	public boolean getSyncData(){
		return prefs.getBoolean(syncData, false);
	}
	
	public void setSyncData(boolean value) {
		prefs.edit().putBoolean(syncData, value).commit();
	}
	
	public String getUrlByteData(){
		// Backed by the urlLogoByteData key despite the method's shorter name; the value is kept
		// as a String.
		return prefs.getString(urlLogoByteData, "");
	}
	
	public void setUrlByteData(String value) {
		prefs.edit().putString(urlLogoByteData, value).commit();
	}
	
	public String getSyncLastDate(){
		return prefs.getString(syncLastDate, "");
	}
	
	public void setSyncLastDate(String value) {
		prefs.edit().putString(syncLastDate, value).commit();
	}
	
	
	public String getCreadonFirstInstall(){
		return prefs.getString(creadon_firstInstallDate, "");
	}
	
	public void setCreadonFirstInstall(String value) {
		prefs.edit().putString(creadon_firstInstallDate, value).commit();
	}
	
	
	public long getDateTimeSync(){
		// Defaults to 1, not 0, when no sync time was saved, so a caller testing for zero will not
		// detect the unset case.
		return prefs.getLong(dateTimeSync, 1);
	}
	
	public void setDateTimeSync(long value) {
		prefs.edit().putLong(dateTimeSync, value).commit();
	}
	
	
	public boolean getFirstTimeSync(){
		// The first-time sync flags default to false, so they read as not yet done until a caller
		// sets them to true.
		return prefs.getBoolean(firstTimeSync, false);
	}
	
	public void setFirstTimeSync(boolean value) {
			prefs.edit().putBoolean(firstTimeSync, value).commit();
	}
	
	
	public boolean getFirstTimeSync2(){
		return prefs.getBoolean(firstTimeSync2, false);
	}
	
	public void setFirstTimeSync2(boolean value) {
			prefs.edit().putBoolean(firstTimeSync2, value).commit();
	}
	
	public boolean getEmailValidation(){
		// Reads false until a caller records a validation result.
		return prefs.getBoolean(emailValidationServer, false);
	}
	
	public void setEmailValidation(boolean value) {
			prefs.edit().putBoolean(emailValidationServer, value).commit();
	}
	
	public String getUrlLogoWhatToDo(){
		return prefs.getString(urlLogoWhatToDo, "");
	}
	
	public void setUrlLogoWhatToDo(String value) {
		prefs.edit().putString(urlLogoWhatToDo, value).commit();
	}
	
	
	public String getDrillName(){
		return prefs.getString(currentDrillName, "");
	}
	
	public void setDrillName(String value) {
		prefs.edit().putString(currentDrillName, value).commit();
	}
	
	
	public int getCurrentSkillID(){
		// Skill and drill ids default to 1 when none was saved, not to the -1 used by the active
		// party id and purchase state.
		return prefs.getInt(currentSkillID, 1);
	}
	
	public void setCurrentSkillID(int value) {
		prefs.edit().putInt(currentSkillID, value).commit();
	}
	
	
	public int getCurrentDrillID(){
		return prefs.getInt(currentDrillID, 1);
	}
	
	public void setCurrentDrillID(int value) {
		prefs.edit().putInt(currentDrillID, value).commit();
	}
	
	
	public void setUuid(String value) {
		// Writes the key whose string ends in uuid_old; getUuid below reads the same key.
		prefs.edit().putString(UUID, value).commit();
	}
	
	public String getUuid(){
		return prefs.getString(UUID, "");
	}
	
	
	
	
	public boolean getValidOK()
	{
		return prefs.getBoolean(validOK, false);
	}
	
	/**
	 * The setter spells validOK with a lowercase v, unlike its getter; both use the same validOK
	 * key.
	 */
	public void setvalidOK(boolean value)
	{
		prefs.edit().putBoolean(validOK, value).commit();
	}
	
	
	
	
	
	public String getEmail(){
		return prefs.getString(email, "");
	}
	
	public void setEmail(String value){
		prefs.edit().putString(email, value).commit();
	}
	
	public String getPartyId()
	{
		return prefs.getString(partyId, "");
	}
	
	public void setPartyId(String value)
	{
		prefs.edit().putString(partyId, value).commit();
	}
	
	
}
