/*
 * Robolectric tests of subscription handling: the licence screen reached from the Home menu or the
 * dashboard's subscribe link, purchases that succeed only while IabHelper reports a product as
 * owned, the status the dashboard shows and reports to Device.server(), and the free-period day
 * count. Each test creates its own Device, signs a user up and settles after each click. Ownership
 * set on IabHelper is static, so it is always cleared in a finally block. The install date written
 * by installedDaysAgo, counted with Common.diferenciaEnDias2, decides whether Excel drills open or
 * the subscription dialog appears.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.android.billing.util.SaveSubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.util.Date;

/** Licence screen, purchase flow through the billing stand-in, dashboard licence check, free period. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest
{
	/**
	 * Milliseconds in a day, used to build dates a whole number of days apart.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void licenceScreenFromTheMenuShowsFeaturesAndAnUnpaidFlowUnlocksNothing() throws Exception
	{
		Device device = new Device();
		device.signUp("licence.unpaid@example.com").findViewById(R.id.bt_train_improve_skill).performClick();
		device.settle();
		HomeActivity home = (HomeActivity) device.current();
		// Row 8 of the Home menu opens the licence screen.
		home.menuListFragment.getListView().performItemClick(null, 8, 8);
		device.settle();
		String screen = Device.texts(home.licenseFragment.getView());
		assertTrue(screen, screen.contains("Train to Excel drills for every skill") && screen.contains("New drills every season"));
		assertEquals(View.GONE, home.findViewById(R.id.main_2).getVisibility());

		// With nothing owned, the yearly purchase is logged as cancelled by the user, so no
		// subscription is saved and the user stays on the same screen and activity.
		home.findViewById(R.id.bt_yearly).performClick();
		device.settle();

		assertTrue(logged("Purchase finished: IabResult: User canceled."));
		assertFalse(new SaveSubs(home).getSubscriptionActive());
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_1).getVisibility());
		assertEquals(home, device.current());
	}

	@Test
	public void purchaseOfAnOwnedProductIsHandedBackThroughHomeAndRecorded() throws Exception
	{
		Device device = new Device();
		Activity dashboard = device.signUp("licence.buy@example.com");
		assertEquals("Not subscribed", status(dashboard));
		dashboard.findViewById(R.id.lb_setting_sub_now).performClick();
		device.settle();
		HomeActivity home = (HomeActivity) device.current();
		assertTrue(home.licenseFragment.isVisible());

		// Marking the premium product owned is what lets the monthly purchase succeed.
		IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, true);
		try {
			home.findViewById(R.id.bt_monthlhy).performClick();
			device.settle();
		} finally {
			IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, false);
		}

		assertTrue(new SaveSubs(home).getSubscriptionActive());
		assertEquals("Congratulating, subscribe was successful. !!", message());
		// After success Home finishes, and launching again opens the dashboard, which now reads
		// the recorded subscription.
		assertTrue(home.isFinishing());
		Activity reopened = device.launch();
		assertTrue(reopened instanceof WhatToDoActivity);
		assertEquals("Subscribed", status(reopened));
		assertEquals(View.GONE, reopened.findViewById(R.id.lb_setting_sub_now).getVisibility());
	}

	@Test
	public void dashboardRecordsAndReportsTheOwnedSubscriptionWhichKeepsExcelOpenAfterDay30() throws Exception
	{
		Device device = new Device();
		IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, true);
		Activity dashboard;
		try {
			dashboard = device.signUp("licence.owned@example.com");
		} finally {
			IabHelper.setOwnedForTest(Common.SKU_PREMIUM_BRALARO, false);
		}
		BralaroPreferences prefs = new BralaroPreferences(dashboard);
		assertEquals("Subscribed", status(dashboard));
		assertEquals(Common.SKU_PREMIUM_BRALARO, prefs.getProductId());
		assertEquals(0, prefs.getPurshaseState());
		// The server keeps the product and purchase state joined by a colon; an owned product is
		// stored with state 0.
		assertEquals(Common.SKU_PREMIUM_BRALARO + ":0", Device.server().purchaseState(Integer.parseInt(prefs.getPartyId())));

		installedDaysAgo(dashboard, 31);
		dashboard.findViewById(R.id.bt_train_excel).performClick();
		device.settle();
		assertExcelDrillsOpen(device);
	}

	@Test
	public void freePeriodOpensExcelDrillsFromTheDashboardThroughDay30Only() throws Exception
	{
		Device device = new Device();
		Activity dashboard = device.signUp("licence.trial@example.com");
		BralaroPreferences prefs = new BralaroPreferences(dashboard);
		// A user with no purchase is reported to the server as the trial product with state 0.
		assertEquals("com.bralaro.trial30:0", Device.server().purchaseState(Integer.parseInt(prefs.getPartyId())));

		// On day 31 the Excel button shows the free-period dialog; its negative button marks the
		// licence invalid and keeps the dashboard.
		installedDaysAgo(dashboard, 31);
		dashboard.findViewById(R.id.bt_train_excel).performClick();
		device.settle();
		assertTrue(message().startsWith("Your free period (from "));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		device.settle();
		assertTrue(prefs.getInvalid_licencia());
		assertEquals(dashboard, device.current());

		// Day 30 is still inside the free period, so the same button now opens the Excel drills.
		installedDaysAgo(dashboard, 30);
		dashboard.findViewById(R.id.bt_train_excel).performClick();
		device.settle();
		assertExcelDrillsOpen(device);
	}

	@Test
	public void dayCountIsWholeDaysElapsedSoDay30IsStillFree()
	{
		Date now = new Date();
		// Counts whole elapsed days and drops any remainder: 31 days less 1 ms still gives 30, and
		// a date less than a day ahead gives 0.
		assertEquals(30, Common.diferenciaEnDias2(now, new Date(now.getTime() - 30 * DAY)));
		assertEquals(30, Common.diferenciaEnDias2(now, new Date(now.getTime() - 31 * DAY + 1)));
		assertEquals(31, Common.diferenciaEnDias2(now, new Date(now.getTime() - 31 * DAY)));
		assertEquals(0, Common.diferenciaEnDias2(now, new Date(now.getTime() + DAY - 1)));
	}

	@Test
	public void onlyTheTwoSubscriptionProductsCountAsOwned() throws Exception
	{
		new Device().launch();
		// Only the annual product should count as a subscription; the trial product, even when
		// owned, should not.
		String[] products = { "com.bralaro.trial30", Common.SKU_PREMIUM_BRALARO_ANUAL };
		for (String product : products) {
			IabHelper.setOwnedForTest(product, true);
			try {
				// A fresh dashboard is built for each product, and the main looper is idled so the
				// ownership result arrives before the asserts.
				Activity dashboard = Robolectric.buildActivity(WhatToDoActivity.class).setup().get();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				boolean subscription = product.equals(Common.SKU_PREMIUM_BRALARO_ANUAL);
				assertEquals(product, subscription, new SaveSubs(dashboard).getSubscriptionActive());
				assertEquals(subscription ? View.GONE : View.VISIBLE,
						dashboard.findViewById(R.id.lb_setting_sub_now).getVisibility());
			} finally {
				IabHelper.setOwnedForTest(product, false);
			}
		}
	}

	private static void installedDaysAgo(Activity activity, int days)
	{
		// The date is written with a midnight time appended, unlike the plain date HomeMenuTest
		// stores.
		new BralaroPreferences(activity).setCreadonFirstInstall(LocalDate.now().minusDays(days) + "T00:00:00");
	}

	private static void assertExcelDrillsOpen(Device device)
	{
		HomeActivity home = (HomeActivity) device.current();
		assertTrue(home.excelFragment.isVisible());
		assertTrue(Device.texts(home.excelFragment.getView()).contains("One-Touch Passing"));
	}

	private static String status(Activity dashboard)
	{
		return ((TextView) dashboard.findViewById(R.id.lb_setting_sub_status_values)).getText().toString();
	}

	private static String message()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no dialog has been shown yet, so callers can use startsWith
		// without a null check.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	private static boolean logged(String text)
	{
		// Scans every log line Robolectric captured, matching by substring.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
