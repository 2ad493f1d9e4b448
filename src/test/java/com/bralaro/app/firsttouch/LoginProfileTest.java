/*
 * Robolectric tests that drive the app from its launcher through a Device helper against a stub
 * server, covering first-launch seeding, e-mail login with a code, profile sign-up and edit, input
 * checks and the user guide pages. Each test gets a new Device and a BralaroPreferences over its
 * application in setUp, then reads results back from BralaroDatabase, the preferences, the latest
 * dialog and the server's request log. The server is reached through a static accessor, so a test
 * that changes its date or answers puts them back in a finally block before later tests run.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.SeasonBean;
import com.bralaro.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Issue 3: first launch, e-mail login, profile registration and edit, user guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginProfileTest
{
	private Device device;
	private BralaroPreferences prefs;

	@Before
	public void setUp() throws Exception
	{
		// A new Device per test, so every test starts from its own launch and its own stored
		// state.
		device = new Device();
		prefs = new BralaroPreferences(device.app());
	}

	@Test
	public void firstLaunchSeedsOnceAndStoresTheSeasonAndDelta() throws Exception
	{
		StubServer server = Device.server();
		// The server's day is put 100 days ahead so the device's clock and the server's clock
		// differ by a known amount.
		LocalDate serverDay = LocalDate.now().plusDays(100);
		server.setToday(serverDay);
		try {
			device.launch();
			// Seeding runs in the background after launch, so the test waits until a season row
			// exists before reading it.
			device.settleUntil(() -> db().getSeasonFilterAll() != null);
			// Season id as the server derives it from its day, one per calendar quarter: for a
			// server day of 2026-05-10 this gives (26) * 4 + 4 / 3 + 1 = 106.
			int season = (serverDay.getYear() - 2000) * 4 + (serverDay.getMonthValue() - 1) / 3 + 1;
			assertEquals(season, db().getSeasonFilterAll().getSeasonid());
			// The expected delta is in hours, from the minutes between now and the same instant on
			// the server's day; 100 days ahead is about 2400 hours, checked to within 0.1.
			assertEquals(Duration.between(ZonedDateTime.now(), ZonedDateTime.now().with(serverDay)).toMinutes() / 60f, prefs.getServerDelta(), 0.1);
			server.setToday(null);
			// A second launch with the server back on today must recompute the delta, so the wait
			// ends only once it drops under an hour.
			device.launch();
			device.settleUntil(() -> prefs.getServerDelta() < 1);
		} finally {
			server.setToday(null);
		}
		assertEquals(0f, prefs.getServerDelta(), 0.1);
		// After two launches there is still one season and one team row, which shows the seeding
		// ran only once.
		assertEquals(1, db().getSeason().size());
		assertEquals(1, db().getTeam().size());
	}

	@Test
	public void firstLaunchSeasonKeepsAnAfternoonTime() throws Exception
	{
		// The end time of 12:30 puts the check on a time past noon, so a stored value that lost or
		// mangled the time part would not match.
		String answer = "[{\"seasonid\": 105, \"name\": \"Season 2026 Q1\", \"starton\": \"2026-01-01T00:00:00\","
				+ " \"endon\": \"2026-03-31T12:30:00\", \"createdon\": \"2026-01-01T00:00:00\", \"isactive\": true}]";
		SeasonBean season = new InsertSeasonInitialService().handleSeason(new ByteArrayInputStream(answer.getBytes("UTF-8")));
		// handleSeason stores endon as epoch milliseconds in the system zone, written as a decimal
		// string.
		assertEquals(LocalDateTime.of(2026, 3, 31, 12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + "",
				season.getEndon());
	}

	@Test
	public void newEmailLogsInWithTheCodeAndOpensTheProfile() throws Exception
	{
		String email = "new@example.org";
		device.launch();
		device.logIn(email, null);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_custom_message_title);
		// The dialog title is the not-found label with the address filled into both of its
		// arguments.
		assertEquals(device.app().getString(R.string.label_email_notfound_validate, email, email), title.getText().toString());
		assertTrue(device.current() instanceof HomeActivity);
		assertTrue(device.current().findViewById(R.id.et_first_name).isShown());
		assertEquals(email, prefs.getEmail());
	}

	@Test
	public void registeringTheProfileCreatesThePartyAndOpensTheGuide() throws Exception
	{
		String email = "register@example.org";
		LocationManager location = (LocationManager) device.app().getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS position lets the profile screen register for location updates.
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		device.launch();
		device.logIn(email, null);
		((BasicProfileFragment) ((HomeActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame)).getTriangulationData();
		// getTriangulationData leaves exactly one location listener registered.
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		device.saveProfile("Alex", "Morgan", 12, true);
		device.settle(3000);
		assertTrue(device.current() instanceof UserGuideActivity);
		// Leaving the profile for the guide removes that listener again.
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		JSONObject profile = serverProfile(email);
		assertEquals("Alex", profile.getString("firstname"));
		// The party id and uuid stored on the device are the ones the server gave the new party.
		assertEquals(profile.getString("partyid"), prefs.getPartyId());
		assertEquals(profile.getString("uuid"), prefs.getUuid());
		assertTrue(prefs.getCreadonFirstInstall().startsWith(LocalDate.now().toString()));
		PartyBean party = db().getParty(email);
		assertEquals("Morgan", party.getLastname());
		// The year of birth is the current year minus the age given to saveProfile: 12 in 2026
		// gives 2014.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 12, party.getYob());
		// "Y" in syncedon marks the property row as sent to the server.
		assertEquals("Y", syncedOn(prefs.getPartyId()));
		assertNotNull(device.service(SyncService.class));
		assertNotNull(device.service(IUpdateService.class));
	}

	@Test
	public void knownEmailOnAFreshInstallRestoresProfileAndDrillValues() throws Exception
	{
		String email = "known@example.org";
		device.signUp(email);
		String partyId = prefs.getPartyId();
		String uuid = prefs.getUuid();
		// A drill value is posted straight to the server under the party's ids, so a fresh install
		// has something to restore.
		Device.request("POST", "/api/drillvalue", "{\"drillvalues\":[{\"drillid\":1,\"skillid\":1,\"accuracy\":2,\"boundary\":1,"
				+ "\"elapsed\":40,\"focus\":0,\"velocity\":3,\"createdon\":\"" + LocalDateTime.now() + "\"}],\"partyid\":" + partyId
				+ ",\"uuid\":\"" + uuid + "\",\"seasonid\":" + db().getSeasonFilterAll().getSeasonid() + ",\"createdby\":1}");
		device.reinstall();
		// Reinstalling clears the local database, so the party is gone before the second login.
		assertEquals(null, db().getParty(email));

		device.launch();
		device.logIn(email, null);
		assertTrue(device.current() instanceof UserGuideActivity);
		assertEquals(partyId, prefs.getPartyId());
		assertEquals(uuid, prefs.getUuid());
		PartyBean party = db().getParty(email);
		// Names and gender id come back from the server as the sign-up stored them.
		assertEquals("Alex Morgan 1", party.getFirstname() + " " + party.getLastname() + " " + party.getGenderid());
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 12, party.getYob());
		List<DrillValueBean> values = db().getDrillValue();
		assertEquals(1, values.size());
		assertEquals(40, values.get(0).getElapsed(), 0);
		assertEquals(3, values.get(0).getVelocity());
		// Once restored, a later launch goes straight to the dashboard.
		assertTrue(device.launch() instanceof WhatToDoActivity);
	}

	@Test
	public void anEmptyOrMalformedEmailIsRefusedWithoutARequest() throws Exception
	{
		Activity login = device.launch();
		EditText field = (EditText) login.findViewById(R.id.et_email);
		// The log size is marked so only requests caused by these clicks are checked afterwards.
		int start = Device.server().log().size();
		String invalid = "Please enter a valid Email";
		String[][] cases = { { "", "Please enter a Email" }, { "player", invalid }, { "player@home", invalid },
				{ "player.example.org", invalid }, { "pla yer@example.org", invalid }, { "player@@example.org", invalid } };
		for (String[] c : cases) {
			field.setText(c[0]);
			login.findViewById(R.id.bt_accept).performClick();
			// The input is the assertion message, so a failure names the case that failed.
			assertEquals(c[0], c[1], String.valueOf(field.getError()));
		}
		device.settle();
		assertTrue(device.current() == login);
		// None of the refused inputs may reach the e-mail endpoint.
		for (String line : Device.server().log().subList(start, Device.server().log().size())) {
			assertFalse(line, line.contains("/api/email"));
		}
	}

	@Test
	public void theProfileEditIsSavedLocallyAndSentWithPut() throws Exception
	{
		String email = "edit@example.org";
		device.signUp(email).findViewById(R.id.bt_test_myskills).performClick();
		device.settle();
		Activity home = device.current();
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		// Item 6 of the side menu opens the profile edit screen, as the name field found next
		// shows.
		menu.performItemClick(null, 6, 6);
		device.settle();
		EditText first = (EditText) home.findViewById(R.id.et_first_name);
		assertEquals("Alex", first.getText().toString());
		first.setText("Sam");
		int start = Device.server().log().size();
		home.findViewById(R.id.bt_save).performClick();
		device.settle(3000);
		assertEquals("Sam", db().getParty(email).getFirstname());
		// The edit goes out as a PUT on the sign-up endpoint.
		assertTrue(Device.server().log().subList(start, Device.server().log().size()).contains("PUT /api/party/putsignup"));
		assertEquals("Sam", serverProfile(email).getString("firstname"));
		assertEquals(home.getString(R.string.label_drills), ((TextView) home.findViewById(R.id.tv_title_bar)).getText().toString());
		assertEquals("Y", syncedOn(prefs.getPartyId()));

		// The server fails the next edit: it is kept on the device, unsynced, and the player is told.
		menu.performItemClick(null, 6, 6);
		device.settle();
		((EditText) home.findViewById(R.id.et_first_name)).setText("Kim");
		// The stub answers the PUT with status 500 until the finally block sets the default answer
		// back with 0 and null.
		Device.server().answer("/api/party/putsignup", 500, "\"Server error\"");
		try {
			home.findViewById(R.id.bt_save).performClick();
			device.settle(3000);
		} finally {
			Device.server().answer("/api/party/putsignup", 0, null);
		}
		assertEquals("Kim", db().getParty(email).getFirstname());
		assertEquals(home.getString(R.string.error_sync_server), message());
		// No syncedon value means the failed edit stays marked unsent.
		assertEquals(null, syncedOn(prefs.getPartyId()));
	}

	@Test
	public void aFailedSignUpIsKeptForTheNextSyncAndSaysSo() throws Exception
	{
		String email = "down@example.org";
		device.launch();
		device.logIn(email, null);
		// The sign-up POST fails with 500, and the finally block restores the normal answer.
		Device.server().answer("/api/party/postsignup", 500, "\"Server error\"");
		try {
			device.saveProfile("Alex", "Morgan", 12, true);
			device.settle(3000);
		} finally {
			Device.server().answer("/api/party/postsignup", 0, null);
		}
		assertTrue(device.current() instanceof HomeActivity);
		assertEquals(device.app().getString(R.string.error_sync_server), message());
		// With no server answer the device holds no party id and the local party row keeps id 0.
		assertEquals("", prefs.getPartyId());
		assertEquals(0, db().getParty(email).getPartyid());
		assertNotNull(db().getPartyPropertySynceOn());
	}

	@Test
	public void anOfflineSignUpStoresTheCountryCode() throws Exception
	{
		device.launch();
		device.logIn("offline@example.org", null);
		// Taking away the active network and turning on airplane mode makes the save run offline.
		shadowOf((ConnectivityManager) device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Settings.System.putInt(device.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		device.saveProfile("Alex", "Morgan", 12, true);
		device.settle();
		assertTrue(device.current() instanceof WhatToDoActivity);
		// The offline save still records the country of the default locale.
		assertEquals(Locale.getDefault().getCountry(), db().getPartyProperty().getCountryCode());
	}

	@Test
	public void aKnownCountWithoutTheProfileShowsTheCheckError() throws Exception
	{
		Activity login = device.launch();
		((EditText) login.findViewById(R.id.et_email)).setText("nofields@example.org");
		// A count of 1 without the Profile_Fields array that serverProfile reads is the case that
		// must raise the check error.
		Device.server().answer("/api/email/count", 200, "[{\"emailcount\":1}]");
		try {
			login.findViewById(R.id.bt_accept).performClick();
			device.settle();
		} finally {
			Device.server().answer("/api/email/count", 0, null);
		}
		assertEquals(login.getString(R.string.label_emailapi_error), message());
	}

	@Test
	public void theUserGuidePagesThroughAndCloseOpensTheDashboard() throws Exception
	{
		device.launch();
		device.logIn("guide@example.org", null);
		device.saveProfile("Alex", "Morgan", 12, true);
		device.settle(3000);
		Activity guide = device.current();
		TextView text = (TextView) guide.findViewById(R.id.tv_feature);
		ImageView image = (ImageView) guide.findViewById(R.id.iv_image);
		View next = guide.findViewById(R.id.bt_next);
		View close = guide.findViewById(R.id.bt_close);
		// The guide's page texts come from this typed array, one resource id per page.
		TypedArray texts = guide.getResources().obtainTypedArray(R.array.text_id_arr);
		Drawable picture = null;
		for (int page = 0; page < texts.length(); page++) {
			assertEquals(Html.fromHtml(guide.getString(texts.getResourceId(page, 0))).toString(), text.getText().toString());
			// Every page must show a different picture object from the page before.
			assertNotSame(picture, image.getDrawable());
			picture = image.getDrawable();
			// Previous shows on every page but the first; close shows only on the last.
			assertEquals(page > 0, guide.findViewById(R.id.bt_previous).isShown());
			assertEquals(page == texts.length() - 1, close.isShown());
			// Next is clicked only while shown, so the loop does not click on the last page.
			if (next.isShown()) {
				next.performClick();
			}
		}
		// The typed array is recycled before the guide is closed.
		texts.recycle();
		close.performClick();
		device.settle();
		assertTrue(device.current() instanceof WhatToDoActivity);
	}

	@Test
	public void aWrongCodeIsRefusedWithAMessage() throws Exception
	{
		// The second address is made known on the server first, so the wrong code is tried for
		// both a new and a known address.
		Device.request("POST", "/api/party/postsignup", "{\"fname\":\"Kim\",\"lname\":\"Lee\",\"email\":\"known-wrong@example.org\"}");
		for (String email : new String[] { "new-wrong@example.org", "known-wrong@example.org" }) {
			device.launch();
			device.logIn(email, "000000");
			View message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_custom_message);
			assertEquals(device.app().getString(R.string.label_emailcode_invalid), ((TextView) message).getText().toString());
			assertTrue(device.current() instanceof LoginActivity);
			// A refused code leaves the valid flag false and the player on the login screen.
			assertFalse(prefs.getValidOK());
		}
	}

	@Test
	public void theProfileNeedsBothNamesAndADateOfBirth() throws Exception
	{
		device.launch();
		device.logIn("refused@example.org", null);
		// With age 0 the date of birth is flagged as missing.
		device.saveProfile("Alex", "Morgan", 0, true);
		assertError(R.id.et_dateof_birth, R.string.title_missing_dob);
		device.saveProfile("", "Morgan", 12, true);
		assertError(R.id.et_first_name, R.string.title_missing_firstname);
		device.saveProfile("Alex", "", 12, true);
		assertError(R.id.et_last_name, R.string.title_missing_lastname);
		device.settle();
		// The server's count for the address is still 0, so no refused save was sent.
		assertEquals(0, new JSONArray(Device.request("GET", "/api/email/count?email=refused@example.org", null)).getJSONObject(0).getInt("emailcount"));
	}

	@Test
	public void theAgeMustBeFrom5To25() throws Exception
	{
		device.launch();
		device.logIn("age@example.org", null);
		// 4 and 26 lie just outside the allowed ages and give the second date-of-birth message.
		for (int age : new int[] { 4, 26 }) {
			device.saveProfile("Alex", "Morgan", age, false);
			assertError(R.id.et_dateof_birth, R.string.title_missing_dob2);
		}
		// In range, the next check speaks: no gender chosen.
		for (int age : new int[] { 5, 25 }) {
			device.saveProfile("Alex", "Morgan", age, false);
			assertError(R.id.tv_gender, R.string.title_missing_gender);
		}
	}

	/** The app's database as the app opens it now (Device.launch starts a new process). */
	private BralaroDatabase db()
	{
		return BralaroDatabase.instance(device.app());
	}

	private void assertError(int view, int message)
	{
		// Errors are read from views on the current activity, which must still be the home screen.
		Activity home = device.current();
		assertTrue(home instanceof HomeActivity);
		assertEquals(home.getString(message), String.valueOf(((TextView) home.findViewById(view)).getError()));
	}

	/** The syncedon of the party's property row (null: not yet sent). */
	private String syncedOn(String partyId)
	{
		// The last row for the party is read, and the assertion fails if there is none.
		try (Cursor c = db().getDb().rawQuery("select syncedon from PartyProperty where partyid=?", new String[] { partyId })) {
			assertTrue(c.moveToLast());
			return c.getString(0);
		}
	}

	/** The message of the last dialog shown. */
	private static String message()
	{
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_custom_message)).getText().toString();
	}

	/** The party the server holds for the address, as its e-mail count answer shows it. */
	private static JSONObject serverProfile(String email) throws Exception
	{
		// The count answer is an array whose first row holds the party in the first entry of its
		// Profile_Fields array.
		JSONObject row = new JSONArray(Device.request("GET", "/api/email/count?email=" + email, null)).getJSONObject(0);
		return row.getJSONArray("Profile_Fields").getJSONObject(0);
	}
}
