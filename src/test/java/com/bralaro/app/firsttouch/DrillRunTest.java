/*
 * End-to-end tests of the assessment, training and excel run screens. Each test signs up a new
 * address through Device, opens a drill list from the dashboard or the side menu, starts its first
 * drill and drives the clock and counters by clicking views. It then checks the stored DrillValue
 * rows, their sync mark and the JSON bodies the stub server received for that user's party id. The
 * field home always holds the activity that tap and text look up. It is re-read after every
 * navigation, and a run screen is reached through the same activity as its list. Offline cases
 * remove the active network or point the REST base at a closed port. A later passTime has to fire
 * the app's repeating alarm before the upload happens.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.TrainBean;
import com.bralaro.rest.soccer.RestServiceClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 6: the assessment, training and train-to-excel run screens (Home positions 10, 11, 12). */
@RunWith(RobolectricTestRunner.class)
public class DrillRunTest
{
	/**
	 * JUnit makes a new test instance for each method, so every test gets a new Device and with it
	 * cleared static state.
	 */
	private final Device device = new Device();
	/**
	 * Filled by the MediaPlayer create listener that start() installs; alarms() counts these.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Reassigned after every navigation; all view lookups in this class go through it.
	 */
	private Activity home;

	/** Signs up, opens the drill list from the dashboard button and starts its first drill. */
	private void start(String email, int dashboardButton) throws Exception
	{
		start(device.signUp(email), dashboardButton);
	}

	private void start(Activity dashboard, int dashboardButton) throws Exception
	{
		// The listener is installed only after the list opens, so players created earlier are not
		// counted.
		dashboard.findViewById(dashboardButton).performClick();
		device.settle();
		home = device.current();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		tap(R.id.bt_startAssesment);
	}

	private void tap(int id) throws Exception
	{
		home.findViewById(id).performClick();
		// 300 ms of real time gives the click's background work a chance to finish.
		device.settle(300);
	}

	private String text(int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Seconds the stopwatch shows ("mm:ss"). */
	private int seconds()
	{
		// Example: "01:05" splits into 1 and 5, giving 65.
		String[] t = text(R.id.timer).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Runs the fragment's one-second scheduler for about that long (real time). */
	private void runClock(long millis) throws Exception
	{
		// The first tap starts the clock, the real-time settle lets it tick, and the second tap
		// stops it; the exact seconds shown depend on timing, so callers read seconds()
		// afterwards.
		tap(R.id.timer);
		device.settle(millis);
		tap(R.id.timer);
	}

	/** Runs the excel screen's clock (CountService, ticking on the main looper) for two seconds. */
	private void runExcelClock() throws Exception
	{
		tap(R.id.timer);
		// Advances the looper's virtual clock instead of real time, so exactly two seconds of
		// CountService ticks run at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(R.id.timer);
	}

	/** Opens a drill list from the side menu (3 assessment, 4 training, 5 excel) and starts its first drill. */
	private void openRun(int menuRow) throws Exception
	{
		((HomeActivity) home).menuListFragment.getListView().performItemClick(null, menuRow, menuRow);
		// The click above passes the row as both position and id, with no view. Settling lets the
		// new list screen open, and home is re-read before its first drill starts.
		device.settle();
		home = device.current();
		tap(R.id.bt_startAssesment);
	}

	/** No connection while airplane mode is off: the app tries its server, which is out of reach (a closed port). */
	private NetworkInfo unplug() throws Exception
	{
		// The current network is returned, so the caller can restore it later.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		int port;
		// The socket is bound to a free port and closed again by try-with-resources, so
		// connections to that port are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Any later Device.server() call, including the one inside received(), puts the base back
		// on the stub.
		System.setProperty(RestServiceClient.BASE_PROPERTY, "http://127.0.0.1:" + port);
		return network;
	}

	/** Live threads of scheduled executors (the clock of the assessment and training screens). */
	private static long clockThreads()
	{
		// Counts threads whose stack shows ScheduledThreadPoolExecutor frames; tests compare
		// against a count taken beforehand, since other executors may be alive.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
	}

	/** The shown dialog's message; button bt_next (YES/OK) or bt_cancel (NO) is then pressed. */
	private String answer(int button) throws Exception
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once when no dialog is showing; the message is read before the button closes
		// the dialog.
		assertTrue(dialog.isShowing());
		String message = ((TextView) dialog.findViewById(R.id.txt_custom_message)).getText().toString();
		dialog.findViewById(button).performClick();
		device.settle(300);
		return message;
	}

	private String screen()
	{
		return Device.texts(home.getWindow().getDecorView());
	}

	private BralaroPreferences prefs()
	{
		// A new wrapper on each call, so it always reads the current stored values.
		return new BralaroPreferences(home);
	}

	private BralaroDatabase db()
	{
		return BralaroDatabase.instance(home);
	}

	private List<JSONObject> received() throws Exception
	{
		// JSON bodies the stub server stored for this user's party id; going through
		// Device.server() also resets the REST base.
		return Device.server().received(Integer.parseInt(prefs().getPartyId()));
	}

	private long alarms()
	{
		// Counts every player created for the drill_alarm resource since start(), across all runs.
		return players.stream().filter(p -> p.getSourceResId() == R.raw.drill_alarm).count();
	}

	/** The ranking rows shown: "name rank minutes" each. */
	private List<String> ranking()
	{
		ListView list = (ListView) home.findViewById(R.id.lvHistory);
		List<String> rows = new ArrayList<>();
		// Header rows are skipped; each row is built anew through getView with no recycled view.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.text_name)).getText() + " " + ((TextView) row.findViewById(R.id.text_rank)).getText()
					+ " " + ((TextView) row.findViewById(R.id.text_training)).getText());
		}
		return rows;
	}

	@Test
	public void anAssessmentIsTimedScoredSavedAndUploaded() throws Exception
	{
		start("run-assess@example.com", R.id.bt_test_myskills);
		assertTrue(screen().contains("Juggling Test | 30 sec |  Executed 0 of 20"));

		// The clock starts before the counters are tapped, since counters do not move while it is
		// stopped.
		tap(R.id.timer);
		tap(R.id.iv_plus_boundary);
		tap(R.id.iv_plus_boundary);
		tap(R.id.iv_plus_accuracy);
		device.settle(2000);
		tap(R.id.timer);
		int elapsed = seconds();
		// After the stop, 1.2 more seconds must leave the shown time unchanged.
		device.settle(1200);
		assertEquals("the clock stopped", elapsed, seconds());
		assertTrue(elapsed >= 2);
		assertEquals(Color.GREEN, ((TextView) home.findViewById(R.id.timer)).getCurrentTextColor());
		tap(R.id.bt_save);
		device.settle();

		// The list shows the new count once the save has returned to it.
		assertTrue(screen().contains("Executed 1 of 20"));
		List<DrillValueBean> rows = db().getDrillValue(1, Common.drillType_Assesment);
		assertEquals(1, rows.size());
		DrillValueBean row = rows.get(0);
		assertEquals(Integer.parseInt(prefs().getPartyId()), row.getPartyid());
		assertEquals(db().getSeasonFilterAll().getSeasonid(), row.getSeasonid());
		// Two boundary taps and one accuracy tap are stored as 2 1 0 0, with elapsed seconds
		// matching the clock and "Y" once the upload has succeeded.
		assertEquals("2 1 0 0 " + elapsed + " Y", row.getBoundary() + " " + row.getAccuracy() + " " + row.getFocus() + " "
				+ row.getVelocity() + " " + (int) row.getElapsed() + " " + row.getSyncedon());
		JSONObject sent = received().get(0);
		// The upload carries drill 1, type 1, the same counters and elapsed time, and the season
		// of the stored row.
		assertEquals("1 1 2 1 0 " + elapsed + " " + row.getSeasonid(), sent.getInt("drillid") + " " + sent.getInt("type") + " "
				+ sent.getInt("boundary") + " " + sent.getInt("accuracy") + " " + sent.getInt("focus") + " " + sent.getInt("elapsed")
				+ " " + sent.getInt("seasonid"));
	}

	@Test
	public void aTrainingSessionIsSavedAndItsRankingKeptForOffline() throws Exception
	{
		start("run-train@example.com", R.id.bt_train_improve_skill);
		// The first drill opens with a ranking of three rows, with Ball Control first.
		List<String> shown = ranking();
		assertEquals(3, shown.size());
		assertTrue(shown.get(0).startsWith("Ball Control "));

		runClock(2200);
		int elapsed = seconds();
		tap(R.id.bt_save);
		device.settle();

		assertTrue(screen().contains("Training Drills"));
		JSONObject sent = received().get(0);
		// Drill 3 is uploaded as type 2 with the clock's elapsed seconds.
		assertEquals("3 2 " + elapsed, sent.getInt("drillid") + " " + sent.getInt("type") + " " + sent.getInt("elapsed"));
		assertEquals(elapsed, (int) db().getDrillValue(3, Common.drillType_Training).get(0).getElapsed());
		assertEquals("Y", db().getDrillValue(3, Common.drillType_Training).get(0).getSyncedon());
		// The ranking is also kept locally; here its first row's level is "1".
		List<TrainBean> kept = db().getTrain();
		assertEquals(3, kept.size());
		assertEquals("1", kept.get(0).getLevel());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No network and airplane mode on, so the app must not try the server at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowSettings.setAirplaneMode(true);
		int requests = Device.server().log().size();
		tap(R.id.bt_startAssesment);
		// The same rows come back while the request log does not grow, so they come from the local
		// copy.
		assertEquals(shown, ranking());
		assertEquals(requests, Device.server().log().size());
	}

	@Test
	public void anExcelSessionIsTimedByCountServiceAndRanked() throws Exception
	{
		start("run-excel@example.com", R.id.bt_train_excel);
		// With this preference off, one alarm sound is still expected below at 180 s.
		prefs().setTrainImproveAlarm(false);
		tap(R.id.timer);
		// Starting the excel clock starts CountService.
		assertNotNull(device.service(CountService.class));
		// 185 s of virtual looper time runs every tick at once and shows "03:05".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
		assertEquals("03:05", text(R.id.timer));
		assertEquals("the excel alarm sounds at the drill's 180 s", 1, alarms());
		tap(R.id.timer);
		// Stopping the clock stops the service.
		assertNull(device.service(CountService.class));
		tap(R.id.bt_save);
		device.settle();

		// The 185 s run is shown on the list as 3 minutes.
		assertTrue(screen().contains("Executed 3 minutes"));
		JSONObject sent = received().get(0);
		// Drill 5 goes up as type 3 with all 185 seconds.
		assertEquals("5 3 185", sent.getInt("drillid") + " " + sent.getInt("type") + " " + sent.getInt("elapsed"));
		assertEquals("Y", db().getDrillValue(5, Common.drillType_Excel).get(0).getSyncedon());
		tap(R.id.bt_startAssesment);
		// After this run, the second ranking row reads Passing, rank 1, 3 minutes.
		assertEquals("Passing 1 3", ranking().get(1));
	}

	@Test
	public void theCountersStayWithinTheDrillLimitsAndResetAndCancelAskFirst() throws Exception
	{
		start("run-counters@example.com", R.id.bt_test_myskills);
		// Before the clock runs, a plus tap leaves the counter at 0.
		tap(R.id.iv_plus_focus);
		assertEquals("not before the clock starts", "0", text(R.id.btn_focus));

		tap(R.id.timer);
		int[][] counters = { { R.id.iv_plus_boundary, R.id.iv_minus_boundary, R.id.btn_boundary },
				{ R.id.iv_plus_accuracy, R.id.iv_minus_accuracy, R.id.btn_accuracy }, { R.id.iv_plus_focus, R.id.iv_minus_focus, R.id.btn_focus } };
		for (int[] c : counters) {
			// Seven plus taps stop at 5 and seven minus taps stop at 0; the final plus leaves
			// every counter at 1.
			for (int i = 0; i < 7; i++)
				home.findViewById(c[0]).performClick();
			assertEquals("the drill's maximum is 5", "5", text(c[2]));
			for (int i = 0; i < 7; i++)
				home.findViewById(c[1]).performClick();
			assertEquals("0", text(c[2]));
			home.findViewById(c[0]).performClick();
		}
		// A reset while the clock runs must show no new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		tap(R.id.bt_reset);
		assertSame("no question while the clock runs", before, ShadowDialog.getLatestDialog());
		tap(R.id.timer);

		// After the stop, Reset asks first; No keeps the counters, so accuracy still reads 1.
		tap(R.id.bt_reset);
		assertEquals(home.getString(R.string.label_reset_message), answer(R.id.bt_cancel));
		assertEquals("1", text(R.id.btn_accuracy));
		tap(R.id.bt_reset);
		answer(R.id.bt_next);
		// Yes zeroes the time and all counters shown.
		assertEquals("00:00 0 0 0", text(R.id.timer) + " " + text(R.id.btn_boundary) + " " + text(R.id.btn_accuracy) + " " + text(R.id.btn_focus));
		// After a reset the clock is stopped again, so plus has no effect.
		tap(R.id.iv_plus_focus);
		assertEquals("0", text(R.id.btn_focus));

		// Cancel asks too; Yes returns to the list and saves no row.
		tap(R.id.bt_cancel);
		assertEquals(home.getString(R.string.label_cancel_message), answer(R.id.bt_next));
		assertTrue(screen().contains("Assessment Drills"));
		assertEquals(0, db().getDrillValue(1, Common.drillType_Assesment).size());
	}

	@Test
	public void pastTheDurationTheVelocityCountsUpAndStopsTheClockAtItsLimit() throws Exception
	{
		Activity dashboard = device.signUp("run-velocity@example.com");
		BralaroDatabase db = BralaroDatabase.instance(dashboard);
		// The first drill's stored properties are changed to a 2 s duration and a velocity limit
		// of 2 before the list reads them.
		DrillPropertyBean drill = db.getDrillProperty("1", Common.drillType_Assesment).get(0);
		drill.setDuration(2);
		drill.setVelocitymaxerror(2);
		db.updateDrillPropertyData(drill, 1);
		// The testing alarm is switched on so its one sound can be counted.
		new BralaroPreferences(dashboard).setTestingDrillAlarm(true);
		start(dashboard, R.id.bt_test_myskills);

		tap(R.id.timer);
		// Five real seconds pass, but the clock must stop itself at 3 s.
		device.settle(5000);
		// 3 s of a 2 s drill: (3 - 2) / 2 * 5 = 2.5, shown rounded up; 2.5 >= 2 stops the clock.
		assertEquals("00:03 3", text(R.id.timer) + " " + text(R.id.btn_velocity));
		assertEquals(Color.GREEN, ((TextView) home.findViewById(R.id.timer)).getCurrentTextColor());
		assertEquals("the alarm sounds once, at 00:02", 1, alarms());
		tap(R.id.timer);
		device.settle(1200);
		// Once the limit has stopped the clock, a tap does not start it again.
		assertEquals("a tap does not restart it", "00:03", text(R.id.timer));
		tap(R.id.bt_save);
		device.settle();
		DrillValueBean row = db.getDrillValue(1, Common.drillType_Assesment).get(0);
		// The rounded velocity 3 and the 3 s are both saved and uploaded.
		assertEquals("3 3", row.getVelocity() + " " + (int) row.getElapsed());
		assertEquals(3, received().get(0).getInt("velocity"));
	}

	@Test
	public void twentyRunsOfADrillAreTheLimit() throws Exception
	{
		Activity dashboard = device.signUp("run-twenty@example.com");
		// Nineteen synced runs are inserted directly, so the run made here is the twentieth.
		for (int i = 0; i < 19; i++) {
			DrillValueBean value = new DrillValueBean();
			value.setDrillid(1);
			value.setSkillid(1);
			value.setType(Common.drillType_Assesment);
			value.setSyncedon("Y");
			BralaroDatabase.instance(dashboard).insertDrillValue(value);
		}
		Dialog before = ShadowDialog.getLatestDialog();
		start(dashboard, R.id.bt_test_myskills);
		// The twentieth run starts without a warning dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
		runClock(1200);
		tap(R.id.bt_save);
		device.settle();
		assertTrue(screen().contains("Executed 20 of 20"));

		tap(R.id.bt_startAssesment);
		// A twenty-first start shows the limit message, and OK leads back to the list.
		assertEquals(home.getString(R.string.label_drillvalue20_message), answer(R.id.bt_next));
		assertTrue(screen().contains("Assessment Drills"));
	}

	@Test
	public void anOfflineSaveStaysUnsyncedUntilIUpdateServiceSendsIt() throws Exception
	{
		start("run-offline@example.com", R.id.bt_test_myskills);
		runClock(1200);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without network and with airplane mode on, the save keeps the row locally and reports
		// that the sync failed.
		ShadowSettings.setAirplaneMode(true);
		tap(R.id.bt_save);

		assertEquals(home.getString(R.string.error_sync_server), answer(R.id.bt_next));
		assertTrue(screen().contains("Assessment Drills"));
		// A null sync mark means the row still waits for upload.
		assertNull(db().getDrillValue(1, Common.drillType_Assesment).get(0).getSyncedon());
		assertTrue(received().isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Thirty simulated minutes let the app's repeating alarm fire; the loop then waits up to
		// 50 times 200 ms for the upload.
		device.passTime(1800000);
		for (int i = 0; i < 50 && received().isEmpty(); i++)
			device.settle(200);
		assertEquals(1, received().size());
		assertEquals("Y", db().getDrillValue(1, Common.drillType_Assesment).get(0).getSyncedon());
	}

	@Test
	public void aFailedUploadLeavesTheRowUnsyncedForIUpdateService() throws Exception
	{
		start("run-unreached@example.com", R.id.bt_test_myskills);
		runClock(1200);
		// The network is gone while airplane mode stays off, so every upload tries the closed port
		// and fails.
		NetworkInfo network = unplug();
		tap(R.id.bt_save);
		assertEquals(home.getString(R.string.error_sync_server), answer(R.id.bt_next));
		assertNull(db().getDrillValue(1, Common.drillType_Assesment).get(0).getSyncedon());

		openRun(4);
		runClock(1200);
		tap(R.id.bt_save);
		assertEquals(home.getString(R.string.error_sync_server), answer(R.id.bt_next));
		assertNull(db().getDrillValue(3, Common.drillType_Training).get(0).getSyncedon());

		openRun(5);
		runExcelClock();
		tap(R.id.bt_save);
		assertEquals(home.getString(R.string.error_sync_server), answer(R.id.bt_next));
		assertNull(db().getDrillValue(5, Common.drillType_Excel).get(0).getSyncedon());

		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		// This received() call also sends the REST base back to the stub before time is passed.
		assertTrue(received().isEmpty());
		device.passTime(1800000);
		for (int i = 0; i < 50 && received().isEmpty(); i++)
			device.settle(200);
		// After the alarm, one body arrives and the assessment row becomes synced.
		assertEquals(1, received().size());
		assertEquals("Y", db().getDrillValue(1, Common.drillType_Assesment).get(0).getSyncedon());
	}

	@Test
	public void aSecondSaveTapWhileTheUploadRunsSavesNothingMore() throws Exception
	{
		start("run-twice@example.com", R.id.bt_test_myskills);
		// Both upload paths answer two seconds late, so the second Save tap lands while the first
		// upload is still running.
		Device.server().delay("/api/drillvalue", 2000);
		Device.server().delay("/api/training", 2000);
		try {
			runClock(1200);
			tap(R.id.bt_save);
			tap(R.id.bt_save);
			device.settle(3000);
			openRun(4);
			runClock(1200);
			tap(R.id.bt_save);
			tap(R.id.bt_save);
			device.settle(3000);
			openRun(5);
			runExcelClock();
			tap(R.id.bt_save);
			tap(R.id.bt_save);
			device.settle(3000);
		} finally {
			// Delays are reset in finally because the stub server is shared with later tests.
			Device.server().delay("/api/drillvalue", 0);
			Device.server().delay("/api/training", 0);
		}
		// Each drill type holds one row despite the double taps.
		assertEquals("1 1 1", db().getDrillValue(1, Common.drillType_Assesment).size() + " "
				+ db().getDrillValue(3, Common.drillType_Training).size() + " " + db().getDrillValue(5, Common.drillType_Excel).size());
		// Exactly three bodies arrive, one per drill type.
		assertEquals(3, received().size());
	}

	@Test
	public void aResetRunIsNotSaved() throws Exception
	{
		start("run-reset@example.com", R.id.bt_train_improve_skill);
		runClock(1200);
		tap(R.id.bt_reset);
		answer(R.id.bt_next);
		// After a confirmed reset, Save stores nothing; the same is checked for excel and then for
		// assessment.
		tap(R.id.bt_save);
		openRun(5);
		runExcelClock();
		tap(R.id.bt_reset);
		answer(R.id.bt_next);
		tap(R.id.bt_save);
		openRun(3);
		runClock(1200);
		tap(R.id.bt_reset);
		answer(R.id.bt_next);
		tap(R.id.bt_save);
		device.settle();
		// The call without arguments returns every stored row, so zero covers all three types.
		assertEquals(0, db().getDrillValue().size());
		assertTrue(received().isEmpty());
	}

	@Test
	public void leavingWhileTheClockRunsStopsIt() throws Exception
	{
		start("run-leave@example.com", R.id.bt_test_myskills);
		// Baseline count taken before any clock runs.
		long idle = clockThreads();
		tap(R.id.timer);
		// A running assessment clock adds exactly one executor thread.
		assertEquals(idle + 1, clockThreads());
		openRun(4);
		// Leaving through the menu must end that thread.
		assertEquals("the assessment clock stopped", idle, clockThreads());
		tap(R.id.timer);
		assertEquals(idle + 1, clockThreads());
		openRun(5);
		assertEquals("the training clock stopped", idle, clockThreads());
		tap(R.id.timer);
		// The excel clock is CountService, so it is checked through the service instead of
		// threads.
		assertNotNull(device.service(CountService.class));
		openRun(3);
		assertNull("the excel clock stopped", device.service(CountService.class));
	}

	@Test
	public void leavingBeforeTheUploadEndsKeepsTheApp() throws Exception
	{
		start("run-leave-save@example.com", R.id.bt_test_myskills);
		// A 1.5 s delay keeps each upload running while Cancel is confirmed and the screen is
		// left.
		Device.server().delay("/api/drillvalue", 1500);
		Device.server().delay("/api/training", 1500);
		try {
			runClock(1200);
			tap(R.id.bt_save);
			tap(R.id.bt_cancel);
			answer(R.id.bt_next);
			// Two seconds let the delayed upload finish after the screen is gone.
			device.settle(2000);
			openRun(4);
			runClock(1200);
			tap(R.id.bt_save);
			tap(R.id.bt_cancel);
			answer(R.id.bt_next);
			device.settle(2000);
			openRun(5);
			runExcelClock();
			tap(R.id.bt_save);
			tap(R.id.bt_cancel);
			answer(R.id.bt_next);
			device.settle(2000);
		} finally {
			Device.server().delay("/api/drillvalue", 0);
			Device.server().delay("/api/training", 0);
		}
		// All three uploads still arrive, and the last row is marked synced.
		assertEquals(3, received().size());
		assertEquals("Y", db().getDrillValue(5, Common.drillType_Excel).get(0).getSyncedon());
	}
}
