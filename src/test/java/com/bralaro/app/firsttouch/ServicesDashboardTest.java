/*
 * Robolectric tests, with native graphics so bitmaps have real sizes, that run the background
 * sync, registration and purchase services and the dashboard from the launcher against the stub
 * server. Helpers sign a player up online or offline, save assessments not yet sent, move the
 * install date and switch the network, and time is moved on with passTime and settle. Results are
 * read from database rows through rows(), from the preferences and from the server log after a
 * marked size. The server's date and delays are reset after each test; other server changes are
 * undone in finally blocks.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 4: the background services and the dashboard, run from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesDashboardTest
{
	/**
	 * Durations in milliseconds; the multiplication for YEAR stays within int until the final long
	 * factor, so it does not overflow.
	 */
	private static final long HALF_HOUR = 30 * 60 * 1000L, YEAR = 365 * 24 * 3600 * 1000L;
	private final Device device = new Device();
	/**
	 * Set by the sign-up helpers; requestsSince needs it set first.
	 */
	private StubServer server;
	/**
	 * The network in use when going offline, kept so going online can restore it.
	 */
	private NetworkInfo network;

	@After
	public void serverAsBefore() throws Exception
	{
		// The stub server is shared between tests, so its date and delays go back to their
		// defaults after each one.
		Device.server().setToday(null);
		Device.server().delay("/api/sync/drills", 0);
		Device.server().delay("/img/drill", 0);
	}

	private Activity signUp(String email) throws Exception
	{
		server = Device.server();
		return device.signUp(email);
	}

	private BralaroPreferences prefs()
	{
		return new BralaroPreferences(device.app());
	}

	/** The rows of a query, each as its columns joined by "|". */
	private List<String> rows(String sql, String... args)
	{
		// Each column is read as a string and joined with String.join, which writes a SQL null as
		// "null".
		List<String> out = new ArrayList<>();
		try (Cursor c = BralaroDatabase.instance(device.app()).getDb().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++)
					row[i] = c.getString(i);
				out.add(String.join("|", row));
			}
		}
		return out;
	}

	private int partyId()
	{
		// Parsing fails on an empty party id, so this is only valid after the server has given the
		// party an id.
		return Integer.parseInt(prefs().getPartyId());
	}

	/** The install date as sign-up stores it, that many days back. */
	private void installedDaysAgo(int days)
	{
		// For 40 days back on 2026-05-10 this stores "2026-03-31T00:00:00".
		prefs().setCreadonFirstInstall(LocalDate.now().minusDays(days) + "T00:00:00");
	}

	/** An assessment saved on the device and not yet sent (as the timer screen saves it offline). */
	private void pendingAssessment(int accuracyErrors) throws Exception
	{
		// An assessment on drill 1 of skill 1 in the current season, with 30 elapsed and the given
		// count of accuracy errors, under the stored party id and uuid.
		DrillValueBean value = new DrillValueBean();
		value.setDrillid(1);
		value.setSkillid(1);
		value.setType(Common.drillType_Assesment);
		value.setAccuracy(accuracyErrors);
		value.setElapsed(30);
		value.setSeasonid(BralaroDatabase.instance(device.app()).getSeasonFilterAll().getSeasonid());
		value.setPartyid(partyId());
		value.setUuid(prefs().getUuid());
		BralaroDatabase.instance(device.app()).insertDrillValue(value);
	}

	private void online(boolean on)
	{
		ConnectivityManager cm = (ConnectivityManager) device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is saved only when going offline, so online(false) must come before
		// online(true) or the active network is set to null.
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		Settings.System.putInt(device.app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 0 : 1);
	}

	/** A new player who saves the profile in airplane mode, then gets the network back. */
	private Activity offlineSignUp(String email) throws Exception
	{
		server = Device.server();
		device.launch();
		device.logIn(email, null);
		online(false);
		device.saveProfile("Alex", "Morgan", device.age, true);
		device.settle(3000);
		Activity dashboard = device.current();
		assertTrue(dashboard instanceof WhatToDoActivity);
		// An empty party id shows the profile has not reached the server yet.
		assertEquals("", prefs().getPartyId());
		online(true);
		return dashboard;
	}

	/** The requests the server logged since it had logged that many lines. */
	private List<String> requestsSince(int mark)
	{
		List<String> log = server.log();
		return log.subList(mark, log.size());
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A date as the app shows it, e.g. "Dec 16, 2026". */
	private static String shown(LocalDate date)
	{
		// Months are English abbreviations, whatever the default locale.
		return date.format(java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy", java.util.Locale.ENGLISH));
	}

	/** The first day of the server's season (a calendar quarter) that holds today, or of a later one. */
	private static LocalDate seasonStart(int seasonsOn)
	{
		LocalDate today = LocalDate.now();
		// For 2026-05-10, (5 - 1) / 3 * 3 + 1 gives April, so seasonsOn 0 returns 2026-04-01 and 1
		// returns 2026-07-01.
		return today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3 * seasonsOn);
	}

	@Test
	public void catalogueSyncFillsTheTablesPicturesAndSyncState() throws Exception
	{
		signUp("sync@services.example");

		assertEquals(Arrays.asList("1|1", "2|1", "3|1"), rows("select skillid, isactive from Skill order by skillid"));
		assertEquals(Arrays.asList("1|1|1", "2|1|1", "3|2|1", "4|2|1", "5|3|1", "6|3|1"),
				rows("select drillid, type, isactive from Drill order by drillid"));
		assertEquals(Arrays.asList("1|1|30|5|1_1_small.jpg|1_1_large.jpg", "3|2|120|0|3_2_small.jpg|3_2_large.jpg",
				"5|3|180|0|5_3_small.jpg|5_3_large.jpg"), rows("select drillid, type, duration, velocitymaxerror, imageuri,"
						+ " imageuriLarge from DrillProperty where drillid in (?, ?, ?) order by drillid", "1", "3", "5"));
		File files = device.app().getExternalFilesDir(null);
		// Every small and large image named in DrillProperty must exist as a non-empty file in the
		// app's external files directory.
		for (String name : rows("select imageuri from DrillProperty union select imageuriLarge from DrillProperty"))
			assertTrue(name, new File(files, name).length() > 0);
		assertTrue(prefs().getSyncData());
		assertEquals(shown(LocalDate.now()), prefs().getSyncLastDate());
	}

	@Test
	public void dashboardShowsTheValuesAndItsButtonsOpenHome() throws Exception
	{
		Activity dashboard = signUp("dashboard@services.example");
		Device.screenshot(dashboard, new File("target/screenshots/dashboard.png"));

		assertEquals("0", text(dashboard, R.id.lb_trainingdrills_w_value));
		assertEquals("0", text(dashboard, R.id.lb_testingdrills_w_value));
		// The season ends the day before the next one starts: for 2026-05-10 that is 2026-06-30,
		// season 26 * 4 + 6 / 3 = 106, shown as "Jun 30" once the year is stripped.
		LocalDate end = seasonStart(1).minusDays(1);
		assertEquals("Season " + ((end.getYear() - 2000) * 4 + (end.getMonthValue() / 3)) + " ends", text(dashboard, R.id.lb_season_w));
		assertEquals(shown(end).replaceFirst(", \\d+$", ""), text(dashboard, R.id.lb_season_w_value));
		assertEquals(shown(LocalDate.now()), text(dashboard, R.id.lb_lastsync_w_value));
		assertEquals("Wi-Fi and mobile data", text(dashboard, R.id.lb_setting_what_value));
		assertEquals("Not subscribed", text(dashboard, R.id.lb_setting_sub_status_values));
		BitmapDrawable logo = (BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.iv_logo)).getDrawable();
		assertEquals(64, logo.getBitmap().getWidth());
		// Each dashboard button paired with the training value it must put in the home screen's
		// intent.
		int[][] buttons = { { R.id.bt_train_improve_skill, 0 }, { R.id.bt_test_myskills, 1 }, { R.id.bt_train_excel, 2 },
				{ R.id.lb_setting_sub_now, 3 } };
		for (int[] button : buttons) {
			assertTrue(dashboard.findViewById(button[0]).isEnabled());
			dashboard.findViewById(button[0]).performClick();
			device.settle();
			Activity home = device.current();
			assertTrue(home instanceof HomeActivity);
			assertEquals(button[1], home.getIntent().getIntExtra("training", -1));
			// Each click leaves the dashboard, so it is launched again before the next button.
			dashboard = device.launch();
		}
	}

	@Test
	public void firstSyncWaitClosesWhenTheSyncEndsAfterTheOfflineProfileIsSent() throws Exception
	{
		Activity dashboard = offlineSignUp("wait@services.example");
		// The skills test button stays off until the first sync finishes.
		assertFalse(dashboard.findViewById(R.id.bt_test_myskills).isEnabled());
		// The drill sync is held 4 seconds so the wait modal is still open when checked.
		server.delay("/api/sync/drills", 4000);
		int mark = server.log().size();

		// Passing 30 seconds starts the sync and brings up the wait modal.
		device.passTime(30000);
		assertTrue(device.current() instanceof DialogModalActivity);
		// 6 seconds is more than the 4-second delay, so the sync ends and the modal closes.
		device.settle(6000);

		assertSame(dashboard, device.current());
		assertTrue(dashboard.findViewById(R.id.bt_test_myskills).isEnabled());
		assertTrue(prefs().getSyncData());
		// The profile saved offline is sent during this sync.
		assertTrue(requestsSince(mark).contains("POST /api/Party"));
		assertEquals(Arrays.asList("Alex|" + partyId() + "|Y"), rows("select firstname, partyid, syncedon from Party"));
	}

	/** The dashboard under the closed modal, showing the time-out message, its buttons still off. */
	private void assertTimedOut(Activity dashboard)
	{
		// The dashboard must be the current screen again, with the time-out flag set and the
		// message in the latest dialog.
		assertSame(dashboard, device.current());
		assertTrue(prefs().getExitTimeOut());
		assertFalse(dashboard.findViewById(R.id.bt_test_myskills).isEnabled());
		assertEquals(dashboard.getString(R.string.label_first_sync_time_out),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_custom_message)).getText().toString());
	}

	@Test
	public void firstSyncWaitEndsWithTheMessageWhenTheClientTimesOut() throws Exception
	{
		Activity dashboard = offlineSignUp("timeout@services.example");
		// The drill sync is held 17 seconds, longer than the 16 seconds allowed to pass
		// afterwards, so the wait ends before the answer.
		server.delay("/api/sync/drills", 17000);

		device.passTime(30000);
		assertTrue(device.current() instanceof DialogModalActivity);
		device.settle(16000);

		assertTimedOut(dashboard);
	}

	@Test
	public void firstSyncWaitTimesOutAfterTwoMinutesAndTheSyncGoesOnInTheBackground() throws Exception
	{
		Activity dashboard = offlineSignUp("slow@services.example");
		// Slow pictures keep the sync running past the modal's limit.
		server.delay("/img/drill", 11000);

		device.passTime(30000);
		assertTrue(device.current() instanceof DialogModalActivity);
		// The modal's limit in seconds, plus 5 seconds, has passed by the time of the check.
		device.settle(Common.timeOutSeg_ * 1000 + 5000);
		assertTimedOut(dashboard);

		// A further 20 seconds lets the sync finish in the background and turn the buttons on.
		device.settle(20000);
		assertTrue(prefs().getSyncData());
		assertTrue(dashboard.findViewById(R.id.bt_test_myskills).isEnabled());
	}

	@Test
	public void uploadsSendTheAssessmentsAndFetchPointsValidationAndLogo() throws Exception
	{
		Activity dashboard = signUp("uploads@services.example");
		// Sign-up stores today's date in validatedon.
		assertEquals(1, rows("select validatedon from Party where validatedon like ?", LocalDate.now() + "T%").size());
		pendingAssessment(2);

		// Two half-hour steps run the periodic upload work.
		device.passTime(HALF_HOUR);
		device.passTime(HALF_HOUR);

		assertEquals(Arrays.asList("Y"), rows("select syncedon from DrillValue"));
		// Only skill 1 has points back from the server after the upload.
		assertEquals(Arrays.asList("1|90", "2|0", "3|0"), rows("select skillid, partypoints from SkillProperty order by skillid"));
		File logo = new File(prefs().getUrlLogoWhatToDo());
		assertTrue(logo.length() > 0);
		assertEquals(64, ((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.iv_logo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void seasonRolloverSendsAndClearsTheOldSeasonAndShowsTheNotice() throws Exception
	{
		signUp("season@services.example");
		int season = BralaroDatabase.instance(device.app()).getSeasonFilterAll().getSeasonid();
		pendingAssessment(0);
		// 40 days puts the install past the 30-day free period, so the season notice is shown.
		installedDaysAgo(40);
		// The server is moved to the first day of the next season before the next launch.
		server.setToday(seasonStart(1));
		int mark = server.log().size();

		device.launch();

		assertEquals(Arrays.asList(String.valueOf(season + 1)), rows("select distinct seasonid from Season"));
		assertTrue(requestsSince(mark).contains("POST /api/drillvalue"));
		// The old season's values are posted, then removed from the device.
		assertEquals(0, rows("select * from DrillValue").size());
		// After the rollover only drills of type 1 remain.
		assertEquals(Arrays.asList("1"), rows("select distinct type from Drill"));
		assertEquals(Arrays.asList("1"), rows("select distinct type from DrillProperty"));
		Activity notice = device.current();
		assertTrue(notice instanceof DialogNotifActivity);
		notice.findViewById(R.id.bt_next).performClick();
		device.settle();
		assertEquals("Season " + (season + 1) + " ends", text(device.current(), R.id.lb_season_w));
	}

	@Test
	public void seasonSyncStoresAMissingSeasonAndKeepsTheValuesItCouldNotSend() throws Exception
	{
		signUp("seasonkeep@services.example");
		int season = BralaroDatabase.instance(device.app()).getSeasonFilterAll().getSeasonid();
		// Deleting every season row makes the next launch fetch the current season again.
		BralaroDatabase.instance(device.app()).getDb().delete("Season", null, null);
		device.launch();
		assertEquals(Arrays.asList(String.valueOf(season)), rows("select distinct seasonid from Season"));

		pendingAssessment(0);
		server.setToday(seasonStart(1));
		// The upload is held 17 seconds, longer than the 16 seconds allowed to pass, so it never
		// completes.
		server.delay("/api/drillvalue", 17000);
		try {
			device.passTime(YEAR);
			device.settle(16000);
		} finally {
			server.delay("/api/drillvalue", 0);
		}
		assertEquals(Arrays.asList(String.valueOf(season + 1)), rows("select distinct seasonid from Season"));
		// The unsent value stays in the old season with syncedon null, shown as "null" by rows().
		assertEquals(Arrays.asList(season + "|null"), rows("select seasonid, syncedon from DrillValue"));
	}

	@Test
	public void registrationCheckMarksTheLicenceInvalidAfter30Days() throws Exception
	{
		signUp("register@services.example");
		// 30 days since install is still inside the period; 31 marks the licence invalid.
		installedDaysAgo(30);
		device.app().startService(new Intent(device.app(), RegisterCheckService.class));
		device.settle();
		assertFalse(prefs().getInvalid_licencia());

		installedDaysAgo(31);
		device.app().startService(new Intent(device.app(), RegisterCheckService.class));
		device.settle();
		assertTrue(prefs().getInvalid_licencia());
		// The registration check service stops after it runs.
		assertNull(device.service(RegisterCheckService.class));
	}

	@Test
	public void purchaseStateIsTheTrialInTheFreePeriodThenTheStoredState() throws Exception
	{
		signUp("purchase@services.example");
		// During the free period the server holds the trial state for the party.
		assertEquals("com.bralaro.trial30:0", server.purchaseState(partyId()));

		// Past the free period a later sync writes the stored state instead.
		installedDaysAgo(31);
		device.passTime(YEAR);
		assertEquals("NULL:-1", server.purchaseState(partyId()));
	}

	@Test
	public void seasonChangesOnlyWhenTheServerSeasonDiffersAndNoticeWaitsForTheFreePeriod() throws Exception
	{
		signUp("seasonrule@services.example");
		int season = BralaroDatabase.instance(device.app()).getSeasonFilterAll().getSeasonid();
		pendingAssessment(0);
		device.launch();
		// A launch within the same season keeps the pending value.
		assertEquals(1, rows("select * from DrillValue").size());
		assertEquals(Arrays.asList(String.valueOf(season)), rows("select distinct seasonid from Season"));

		server.setToday(seasonStart(1));
		device.passTime(YEAR);
		assertEquals(Arrays.asList(String.valueOf(season + 1)), rows("select distinct seasonid from Season"));
		assertEquals(0, rows("select * from DrillValue").size());
		assertTrue(device.current() instanceof WhatToDoActivity);
	}

	@Test
	public void laterSyncSendsKnownIdsAndMarksWithdrawnSkillsAndDrillsInactive() throws Exception
	{
		signUp("filters@services.example");
		int mark = server.log().size();
		try {
			// Skill 1 and drill 3 are withdrawn on the server for the later sync, then restored in
			// the finally block.
			server.setActive("skillid", 1, false);
			server.setActive("drillid", 3, false);
			device.passTime(YEAR);
		} finally {
			server.setActive("skillid", 1, true);
			server.setActive("drillid", 3, true);
		}

		List<String> requests = requestsSince(mark);
		LocalDate today = LocalDate.now();
		// The known ids are sent URL-encoded, here the list [1,2,3].
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /api/sync/skills?idList=%5B1%2C2%2C3%5D&")));
		// updatedon is written without zero padding, e.g. 2026-5-9.
		assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /api/sync/drills?idList=%5B1%2C2%2C3%2C4%2C5%2C6%5D&partyid="
				+ partyId() + "&updatedon=" + today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + "&")));
		// Only the changed drill 3 has its pictures fetched again.
		assertEquals(Arrays.asList("GET /img/drill3_small.jpg", "GET /img/drill3_large.jpg"),
				requests.stream().filter(r -> r.startsWith("GET /img/drill")).collect(java.util.stream.Collectors.toList()));
		assertEquals(Arrays.asList("1|0", "2|1", "3|1"), rows("select skillid, isactive from Skill order by skillid"));
		assertEquals(Arrays.asList("1|1", "2|1", "3|0", "4|1", "5|1", "6|1"), rows("select drillid, isactive from Drill order by drillid"));
	}

	@Test
	public void theOfflineProfilesPropertiesAreMarkedSentWithThePartyId() throws Exception
	{
		offlineSignUp("offlineprops@services.example");
		device.passTime(30000);
		device.settle(6000);
		assertEquals(Arrays.asList(partyId() + "|Y"), rows("select partyid, syncedon from PartyProperty"));
	}

	@Test
	public void writesThatFailOnTheReadOnlyHandleEndTheirTransaction() throws Exception
	{
		signUp("readonly@services.example");
		pendingAssessment(0);
		BralaroDatabase database = BralaroDatabase.instance(device.app());
		int pk = database.getDrillValue().get(0).getIdPk();
		String path = database.getDb().getPath();
		database.close();
		// The handle getDb() keeps when the file cannot be opened for writing.
		java.lang.reflect.Field handle = BralaroDatabase.class.getDeclaredField("db");
		handle.setAccessible(true);
		handle.set(database, android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
				android.database.sqlite.SQLiteDatabase.OPEN_READONLY));

		// The update changes no row and must leave no transaction open.
		assertEquals(0, database.updateDrillValue(prefs().getPartyId(), pk));
		assertFalse(database.getDb().inTransaction());
		// The delete throws, and still ends its transaction.
		org.junit.Assert.assertThrows(android.database.sqlite.SQLiteException.class, () -> database.deleteDrill("2"));
		assertFalse(database.getDb().inTransaction());
		database.close();
	}

	@Test
	public void drillChangesSinceTheLastGoodSyncArriveAfterAFailedOne() throws Exception
	{
		signUp("cutoff@services.example");
		LocalDate lastSync = LocalDate.now().minusDays(10);
		// All drills are marked updated at the start of the day ten days back, which makes that
		// the last good sync.
		BralaroDatabase.instance(device.app()).getDb().execSQL("update Drill set updatedon = ?",
				new Object[] { lastSync.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() });
		int mark = server.log().size();
		java.util.function.Supplier<List<String>> drills = () -> requestsSince(mark).stream()
				.filter(r -> r.startsWith("GET /api/sync/drills?")).collect(java.util.stream.Collectors.toList());
		try {
			// Drill 3 is withdrawn with the server's day set five days back, between the last good
			// sync and today.
			server.setToday(LocalDate.now().minusDays(5));
			server.setActive("drillid", 3, false);
			server.setToday(null);
			// The first sync is held longer than the 16 seconds allowed to pass, so it fails.
			server.delay("/api/sync/drills", 17000);
			device.passTime(YEAR);
			device.settleUntil(() -> drills.get().size() == 1);
			device.settle(16000);
			server.delay("/api/sync/drills", 0);
			device.passTime(YEAR);
			// The second sync runs without delay and must still ask from the last good sync date.
			device.settleUntil(() -> drills.get().size() == 2);
			device.settle();
		} finally {
			server.setActive("drillid", 3, true);
		}

		String second = drills.get().get(1);
		// Asking from the older date is what brings the change made five days ago.
		assertTrue(second, second.contains("&updatedon=" + lastSync.getYear() + "-" + lastSync.getMonthValue() + "-"
				+ lastSync.getDayOfMonth() + "&"));
		assertEquals(Arrays.asList("3|0"), rows("select drillid, isactive from Drill where drillid = ?", "3"));
	}

	@Test
	public void aFailedPictureDownloadKeepsThePictureOnTheDevice() throws Exception
	{
		signUp("picture@services.example");
		File small = new File(device.app().getExternalFilesDir(null), "3_2_small.jpg");
		long size = small.length();
		int mark = server.log().size();
		try {
			// Drill 3 is set active on the server again and its small picture is held 17 seconds,
			// longer than the 16 seconds allowed to pass, so that download fails.
			server.setActive("drillid", 3, true);
			server.delay("/img/drill3_small", 17000);
			device.passTime(YEAR);
			device.settleUntil(() -> requestsSince(mark).contains("GET /img/drill3_small.jpg"));
			device.settle(16000);
		} finally {
			server.delay("/img/drill3_small", 0);
		}
		assertTrue(size > 0);
		// The failed download leaves the picture already on the device at its earlier size.
		assertEquals(size, small.length());
	}
}
