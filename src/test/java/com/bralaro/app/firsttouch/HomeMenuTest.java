/*
 * Robolectric tests that sign a new user up through a Device helper, press a dashboard button to
 * reach HomeActivity, and then drive its sliding menu, drill pagers, chart WebViews, settings
 * check boxes and back handling. They assert on the title bar, the fragment in content_frame, the
 * stored preferences, and the next started activity or service. State is built through the private
 * helpers: home() returns the activity, open() taps a menu row and settles, and store() and
 * installedDaysAgo() write the database rows and the install date the app reads. device.settle()
 * follows every click that starts an activity or swaps fragments, so later lookups see the result.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.bean.soccer.DrillValueBean;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

/** Issue 5: HomeActivity, its sliding menu and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest
{
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own Device and
	 * starts from a fresh sign-up.
	 */
	private final Device device = new Device();

	@Test
	public void actionBarButtonTogglesTheMenuAndEachRowOpensItsScreenSelected() throws Exception
	{
		HomeActivity home = home("nav@example.com", R.id.bt_test_myskills);
		assertEquals("Assessment Drills", title(home));
		// The dashboard's assessment button lands on Assessment Drills, which is row 3, so that
		// row is drawn as selected.
		assertEquals(3, selected(home));
		View button = home.findViewById(R.id.btn_back);
		button.performClick();
		assertTrue(home.menu.isMenuShowing());
		button.performClick();
		assertFalse(home.menu.isMenuShowing());
		// A drag from near the left edge opens the menu just as the action bar button does.
		swipe(home.menu);
		assertTrue(home.menu.isMenuShowing());
		// This closes the menu again so that every loop pass starts from a closed menu and its own
		// click reopens it.
		button.performClick();
		// Rows 2 and 7 are null because they leave Home rather than swapping a fragment, so the
		// loop skips them and they are checked separately.
		String[] titles = { "User Guide", "Stats", null, "Assessment Drills", "Training Drills", "Train to Excel",
				"Profile", null, "Subscription", "Settings" };
		Class<?>[] screens = { UserGuideFragment.class, StatFragment.class, null, DrillFragment.class,
				TrainingFragment.class, ExcelFragment.class, BasicProfileFragment.class, null, LicenseFragment.class,
				SettingsFragment.class };
		for (int row : new int[] { 0, 1, 3, 4, 5, 6, 8, 9 }) {
			button.performClick();
			assertTrue(home.menu.isMenuShowing());
			open(row);
			assertFalse(home.menu.isMenuShowing());
			assertEquals(titles[row], title(home));
			assertEquals(row, selected(home));
			assertSame(screens[row], shown(home).getClass());
			// On the user guide this pages forward until bt_next hides, leaving the guide on its
			// last page before the next row is tried.
			while (row == 0 && home.findViewById(R.id.bt_next).getVisibility() == View.VISIBLE)
				home.findViewById(R.id.bt_next).performClick();
		}
		// the guide is shown again from its first page
		open(0);
		// One click from a restarted guide must show page two's text; if the last page had been
		// kept, this would not match.
		home.findViewById(R.id.bt_next).performClick();
		assertEquals(Html.fromHtml(home.getString(R.string.guide_text_2)).toString(), text(home, R.id.tv_feature));
		// Row 2 leaves Home for the dashboard activity.
		open(2);
		assertTrue(device.current() instanceof WhatToDoActivity);
	}

	@Test
	public void aProfileNotYetValidStaysAloneWithTheMenuLocked() throws Exception
	{
		device.launch();
		device.logIn("locked@example.com", null);
		HomeActivity home = (HomeActivity) device.current();
		// With the profile not yet valid, the menu button is hidden and a swipe does not open the
		// menu, so the profile screen cannot be left.
		assertEquals(View.GONE, home.findViewById(R.id.btn_back).getVisibility());
		swipe(home.menu);
		assertFalse(home.menu.isMenuShowing());
		assertTrue(shown(home) instanceof BasicProfileFragment);
	}

	@Test
	public void drillPagersMoveTogetherAndStartOpensTheChosenDrill() throws Exception
	{
		HomeActivity home = home("drills@example.com", R.id.bt_test_myskills);
		assertEquals("Juggling Test|Stage 1|Executed 0 of 20", drillTexts(home));
		assertTrue(text(home, R.id.tv_description).startsWith("Keep the ball up inside the square."));
		assertTrue(picture(home).endsWith("/1_1_small.jpg"));
		// Two stored assessment runs for drill 2 make its counter read 2 of 20 once its page is
		// shown.
		store(2, 2, Common.drillType_Assesment, 0, 0, 0);
		store(2, 2, Common.drillType_Assesment, 0, 0, 0);
		((ViewPager) home.findViewById(R.id.viewpagerHeaders)).setCurrentItem(1);
		device.settle();
		// Moving only the header pager also moved the drill pager, so the name, counter,
		// description and picture all follow drill 2.
		assertEquals("Wall Pass Test|Stage 1|Executed 2 of 20", drillTexts(home));
		assertTrue(text(home, R.id.tv_description).startsWith("Pass against the wall"));
		assertTrue(picture(home).endsWith("/2_1_small.jpg"));
		// Tapping the third player label makes that player the second, active party; the values
		// are read back from preferences.
		home.findViewById(R.id.label_player3).performClick();
		BralaroPreferences prefs = new BralaroPreferences(home);
		assertEquals("9003|testplayer3|1", prefs.getPartyID2() + "|" + prefs.getUuid2() + "|" + prefs.getPartyIDActive());
		// Start opens the assessment for the drill on the current page and records it as the
		// current drill, here 2.
		home.findViewById(R.id.bt_startAssesment).performClick();
		device.settle();
		assertEquals("Assessment", title(home));
		assertTrue(shown(home) instanceof AssesmentFragment);
		assertEquals(2, prefs.getCurrentDrillID());
		assertTrue(text(home, R.id.body).startsWith("Wall Pass Test"));
		// Back on the drill list, its stats button opens the same Stats screen as menu row 1.
		open(3);
		home.findViewById(R.id.bt_stats).performClick();
		device.settle();
		assertEquals("Stats", title(home));
		assertTrue(shown(home) instanceof StatFragment);
	}

	@Test
	public void trainingDrillsShowMinutesAndTheEmptyScreenWithoutDrills() throws Exception
	{
		HomeActivity home = home("training@example.com", R.id.bt_train_improve_skill);
		assertEquals("Training Drills", title(home));
		assertEquals("Sole Rolls|Stage 1|Executed 0 minutes", drillTexts(home));
		// 150 stored seconds for drill 4 are shown as 2 minutes, so the half minute is dropped.
		store(4, 3, Common.drillType_Training, 0, 0, 150);
		((ViewPager) home.findViewById(R.id.viewpagerHeaders)).setCurrentItem(1);
		device.settle();
		assertEquals("Cone Weave|Stage 1|Executed 2 minutes", drillTexts(home));
		assertTrue(picture(home).endsWith("/4_2_small.jpg"));
		home.findViewById(R.id.bt_startAssesment).performClick();
		device.settle();
		assertEquals("Training", title(home));
		assertTrue(shown(home) instanceof AssesmentTrainFragment);
		assertEquals(4, new BralaroPreferences(home).getCurrentDrillID());
		// as a new season leaves it (SeasonService)
		BralaroDatabase.instance(home).deleteDrill("2");
		// With the training drills deleted, the fragment's view holds only the empty-screen
		// message.
		open(4);
		assertEquals("There are no training drills yet.\n", Device.texts(shown(home).getView()));
	}

	@Test
	public void zoomIconShowsTheLargePictureUntilClosed() throws Exception
	{
		HomeActivity home = home("viewer@example.com", R.id.bt_test_myskills);
		// iv_2 on the single drill page is the zoom icon; it starts ViewerActivity with the large
		// picture of the same drill.
		page(home).findViewById(R.id.iv_2).performClick();
		device.settle();
		Activity viewer = device.current();
		assertTrue(viewer instanceof ViewerActivity);
		FastBitmapDrawable large = (FastBitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_drill)).getDrawable();
		assertTrue(shadowOf(large.getBitmap()).getDescription().endsWith("/1_1_large.jpg"));
		// Close destroys the viewer and returns to the same Home instance, not a new one.
		viewer.findViewById(R.id.iv_close).performClick();
		device.settle();
		assertTrue(viewer.isDestroyed());
		assertSame(home, device.current());
	}

	@Test
	public void statsDrawBothChartsWithZerosForAUserWithoutValues() throws Exception
	{
		HomeActivity home = home("stats@example.com", R.id.bt_test_myskills);
		open(1);
		// Robolectric runs no page, so finishPage fires onPageFinished by hand; the client then
		// loads the plot call read next.
		assertEquals("file:///android_asset/chart_bar.html", finishPage(home, R.id.webview));
		// With no stored values, each of the four error kinds gets y 0 with its own fixed colour.
		assertEquals("javascript:plot([{\"y\":0,\"color\":\"#1e467d\"},{\"y\":0,\"color\":\"#9bb25a\"},"
				+ "{\"y\":0,\"color\":\"#ff9b1e\"},{\"y\":0,\"color\":\"#5c98d3\"}],"
				+ "['Accuracy','Boundary','Focus','Velocity'],'Efficiency Rate (%)',[{\"y\":\"Accuracy\",\"color\":\"\"},"
				+ "{\"y\":\"Boundary\",\"color\":\"\"},{\"y\":\"Focus\",\"color\":\"\"},{\"y\":\"Velocity\",\"color\":\"\"}])",
				url(home, R.id.webview));
		WebView ages = (WebView) home.findViewById(R.id.webview2);
		// Starting the second page shows progressBar2, while the first bar was already hidden when
		// the first page finished.
		shadowOf(ages).getWebViewClient().onPageStarted(ages, url(home, R.id.webview2), null);
		assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar2).getVisibility());
		assertEquals("file:///android_asset/chart_bar_agegroup.html", finishPage(home, R.id.webview2));
		String zeros = "data: [0.0,0.0,0.0]}";
		// The Max, Min, Avg and PartyPoint series each carry three zeros, one per skill category
		// named after them.
		assertEquals("javascript:plot({color:'#1e467d',name:'Max'," + zeros + ",{color:'#9bb25a',name:'Min'," + zeros
				+ ",{color:'#ff9b1e',name:'Avg'," + zeros + ",{color:'#df5b1e',name:'PartyPoint'," + zeros
				+ ",[\"Ball Control\",\"Passing\",\"Dribbling\"],'  ')", url(home, R.id.webview2));
		assertEquals(View.GONE, home.findViewById(R.id.progressBar2).getVisibility());
		assertEquals(View.VISIBLE, ages.getVisibility());
	}

	@Test
	public void efficiencyChartPlotsTheStoredValuesAgainstTheDrillsOfTheUsersAge() throws Exception
	{
		// The age is set before sign-up, so the chart compares against the drills for an
		// eight-year-old.
		device.age = 8;
		HomeActivity home = home("chart@example.com", R.id.bt_test_myskills);
		// Drill 1 stores accuracy 1 and boundary 2, drill 2 stores accuracy 3; store() always adds
		// one velocity error per value.
		store(1, 1, Common.drillType_Assesment, 1, 2, 0);
		store(2, 2, Common.drillType_Assesment, 3, 0, 0);
		open(1);
		finishPage(home, R.id.webview);
		// max errors 5 a kind and drill: accuracy 1+3 of 10, boundary 2+0, focus 0, velocity 1+1
		assertTrue(url(home, R.id.webview).startsWith("javascript:plot([{\"y\":60,\"color\":\"#1e467d\"},"
				+ "{\"y\":80,\"color\":\"#9bb25a\"},{\"y\":100,\"color\":\"#ff9b1e\"},{\"y\":80,\"color\":\"#5c98d3\"}],"));
	}

	@Test
	public void trainToExcelShowsItsDrillsToASubscriberAfterTheFreePeriod() throws Exception
	{
		// Ownership is set only during sign-up, so the subscription is recorded then; finally
		// clears it even if sign-up throws.
		IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, true);
		HomeActivity home;
		try {
			home = home("excel@example.com", R.id.bt_test_myskills);
		} finally {
			IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, false);
		}
		// 31 days puts the user past the free period, so Excel can only open because the
		// subscription was recorded.
		installedDaysAgo(31);
		open(5);
		assertEquals("Train to Excel", title(home));
		assertTrue(shown(home) instanceof ExcelFragment);
		assertEquals("One-Touch Passing|Stage 2|Executed 0 minutes", drillTexts(home));
	}

	@Test
	public void freePeriodGateOpensExcelThroughDay30ThenOffersBuyOrNoThanks() throws Exception
	{
		HomeActivity home = home("expired@example.com", R.id.bt_test_myskills);
		// Day 30 still counts as free, so row 5 opens Excel with no dialog.
		installedDaysAgo(30);
		open(5);
		assertTrue(shown(home) instanceof ExcelFragment);
		// This switches to another screen so that row 5 is chosen afresh and checked again.
		open(3);
		String installed = installedDaysAgo(31);
		open(5);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog gives the free period's start as the day after the stored install date,
		// written dd/MM/yyyy.
		String from = LocalDate.parse(installed).plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		assertEquals(home.getString(R.string.label_subscription_text, from), shadowOf(message).getMessage().toString());
		// The negative button marks the licence invalid and leaves the user on the assessment
		// drill screen.
		message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.settle();
		assertTrue(new BralaroPreferences(home).getInvalid_licencia());
		assertTrue(shown(home) instanceof DrillFragment);
		open(5);
		// The positive button finishes this Home and starts a new Home on the Subscription screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.settle();
		assertTrue(home.isDestroyed());
		HomeActivity licence = (HomeActivity) device.current();
		assertEquals("Subscription", title(licence));
		assertTrue(shown(licence) instanceof LicenseFragment);
	}

	@Test
	public void settingsBoxesShowAndStoreTheirPreferencesAndTheDashboardFollowsWifi() throws Exception
	{
		HomeActivity home = home("settings@example.com", R.id.bt_test_myskills);
		open(9);
		// Defaults are Wi-Fi only and the testing alarm off, with both training alarms on.
		assertEquals("false|false|true|true", boxes(home));
		// Each click toggles one box, and the preference is written straight away, as the
		// read-back below shows.
		for (int box : new int[] { R.id.chkWifi, R.id.chkTestingDrill, R.id.chkTrainImprove, R.id.chkTrainExcel })
			home.findViewById(box).performClick();
		BralaroPreferences prefs = new BralaroPreferences(home);
		assertEquals("true|true|false|false", prefs.getWifiOnly() + "|" + prefs.getTestingDrillAlarm() + "|"
				+ prefs.getTrainImproveAlarm() + "|" + prefs.getExcelDrillAlarm());
		// Leaving and reopening Settings redraws the boxes from the stored values, not from the
		// old views.
		open(3);
		open(9);
		assertEquals("true|true|false|false", boxes(home));
		// The dashboard reads the same Wi-Fi-only preference for its setting label.
		open(2);
		assertEquals("Wi-Fi only", text(device.current(), R.id.lb_setting_what_value));
	}

	@Test
	public void webReportOpensTheBrowserWithTheUsersEmail() throws Exception
	{
		HomeActivity home = home("report@example.com", R.id.bt_test_myskills);
		// Row 7 swaps no fragment; it starts an ACTION_VIEW intent with the user's email
		// URL-encoded into the query, where @ becomes %40.
		menu(home).performItemClick(null, 7, 7);
		Intent browser = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://portal.example/login.aspx?email=report%40example.com", browser.getDataString());
	}

	@Test
	public void backFromHomeStartsTheUpdateAndSyncServicesNotRunning() throws Exception
	{
		HomeActivity home = home("exit@example.com", R.id.bt_test_myskills);
		// the update service runs, the sync service does not
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(home, IUpdateService.class);
		ActivityManager manager = (ActivityManager) home.getSystemService(Activity.ACTIVITY_SERVICE);
		// Only the update service is listed as running, so back starts just the sync service; the
		// null that follows shows no second start.
		shadowOf(manager).setServices(Collections.singletonList(running));
		home.onBackPressed();
		assertEquals(SyncService.class.getName(),
				shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(home.getApplication()).getNextStartedService());
		assertTrue(home.isFinishing());
	}

	// ---- helpers ----

	/** A new user's dashboard, then the dashboard button that opens Home. */
	private HomeActivity home(String email, int button) throws Exception
	{
		// signUp returns the dashboard; settle lets the click's activity start complete before
		// current() is read.
		device.signUp(email).findViewById(button).performClick();
		device.settle();
		return (HomeActivity) device.current();
	}

	private static ListView menu(HomeActivity home)
	{
		return home.menuListFragment.getListView();
	}

	/** Taps a menu row. */
	private void open(int row) throws Exception
	{
		// The item click passes a null view, with both the position and the id set to the row
		// index.
		menu((HomeActivity) device.current()).performItemClick(null, row, row);
		device.settle();
	}

	/** The row drawn as selected (white title on grey). */
	private static int selected(HomeActivity home)
	{
		ListView list = menu(home);
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row view fresh from the adapter and checks its title colour; the result
			// is -1 when no row is white.
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
			if (row.getCurrentTextColor() == Color.WHITE)
				return i;
		}
		return -1;
	}

	private static Fragment shown(HomeActivity home)
	{
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String title(Activity home)
	{
		return text(home, R.id.tv_title_bar);
	}

	private static String drillTexts(Activity home)
	{
		return text(home, R.id.tv_name_drill) + "|" + text(home, R.id.tv_full_screen) + "|" + text(home, R.id.tv_body1);
	}

	/** The drill pager's page (one drill a skill in the catalogue). */
	private static View page(Activity home)
	{
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		// This fails unless the pager holds exactly one page, then returns that page's view.
		assertEquals(1, pager.getAdapter().getCount());
		return pager.getChildAt(0);
	}

	/** The file the drill pager's picture was read from. */
	private static String picture(Activity home)
	{
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) page(home).findViewById(R.id.iv_1)).getDrawable();
		// The shadow bitmap's description carries the file it was decoded from, so callers can
		// match the path suffix.
		return shadowOf(picture.getBitmap()).getDescription();
	}

	private static String url(Activity home, int webView)
	{
		return shadowOf((WebView) home.findViewById(webView)).getLastLoadedUrl();
	}

	/** Ends the page load the WebView was given (Robolectric runs no page); returns its URL. */
	private static String finishPage(Activity home, int id)
	{
		WebView view = (WebView) home.findViewById(id);
		String page = shadowOf(view).getLastLoadedUrl();
		// This fires the client's finish callback with the last loaded URL, which is what makes
		// the pages above load their plot calls.
		shadowOf(view).getWebViewClient().onPageFinished(view, page);
		return page;
	}

	private static void swipe(View view)
	{
		// A 100 ms drag from x 10 to x 200 at almost the same height, sent straight to the view as
		// down, move and up.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 305, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 305, 0));
	}

	private static String boxes(Activity home)
	{
		String out = "";
		// The result is joined in the fixed order Wi-Fi, testing, train-improve, train-excel, for
		// example "false|false|true|true".
		for (int id : new int[] { R.id.chkWifi, R.id.chkTestingDrill, R.id.chkTrainImprove, R.id.chkTrainExcel })
			out += (out.isEmpty() ? "" : "|") + ((CheckBox) home.findViewById(id)).isChecked();
		return out;
	}

	/** The install date the free period counts from, as the app stores it; returns it. */
	private String installedDaysAgo(int days)
	{
		// LocalDate.toString gives yyyy-MM-dd; the date is returned so that tests can derive the
		// date the dialog should show.
		String date = LocalDate.now().minusDays(days).toString();
		new BralaroPreferences(device.app()).setCreadonFirstInstall(date);
		return date;
	}

	/** A value a run of the user's stored: accuracy and boundary errors, one velocity error, seconds. */
	private void store(int drill, int skill, int type, int accuracy, int boundary, double elapsed)
	{
		DrillValueBean value = new DrillValueBean();
		value.setDrillid(drill);
		value.setSkillid(skill);
		value.setType(type);
		// The party id is stored as a string, so it is parsed; a missing or non-numeric id throws
		// here.
		value.setPartyid(Integer.parseInt(new BralaroPreferences(device.app()).getPartyId()));
		value.setAccuracy(accuracy);
		value.setBoundary(boundary);
		// Every stored value has exactly one velocity error, which the efficiency chart test
		// counts on.
		value.setVelocity(1);
		value.setElapsed(elapsed);
		value.setSyncedon("Y");
		BralaroDatabase.instance(device.app()).insertDrillValue(value);
	}
}
