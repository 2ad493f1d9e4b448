/*
 * Stand-in for the in-app billing v3 helper (Google Play's billing service is absent on the host).
 * Setup always succeeds; the inventory owns only the products a test marked owned. A purchase flow
 * starts the store's purchase screen for a result, as the real helper does; the host answers it
 * (ACTION_PURCHASE), the activity hands the result to handleActivityResult, and the flow ends unpaid
 * ("User canceled") unless its product was marked owned. Setup and inventory callbacks are posted to
 * the main looper, as the real helper delivers them after the calling method has returned.
 */
package com.bralaro.android.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/** The store's purchase screen, which the host answers. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final Set<String> sOwned = new HashSet<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mFlowRunning;
	private int mRequestCode;
	private String mSku;
	private String mPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The key is not checked. */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	/** Only a test's own call may use this: marks a product as owned (or not) for every helper. */
	public static void setOwnedForTest(String sku, boolean owned)
	{
		if (owned)
			sOwned.add(sku);
		else
			sOwned.remove(sku);
	}

	/**
	 * Empty here, so the call changes nothing; the real helper turns on its debug log output.
	 */
	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		final Inventory inv = new Inventory();
		for (String sku : sOwned)
			inv.addPurchase(new Purchase(sku, ""));
		mHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData)
	{
		// Unlike the real helper, nothing checks that setup finished or that no other async
		// operation is running (the real one throws IllegalStateException), and no buy intent is
		// fetched from the billing service.
		mFlowRunning = true;
		mRequestCode = requestCode;
		mSku = sku;
		mPayload = extraData;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", sku), requestCode);
	}

	/** True when requestCode is the one of the running purchase flow, which then ends. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result Intent is never read: success depends only on RESULT_OK and sOwned, with none
		// of the real helper's purchase-data or signature checks.
		if (!mFlowRunning || requestCode != mRequestCode)
			return false;
		mFlowRunning = false;
		if (mPurchaseListener == null)
			return true;
		if (resultCode == Activity.RESULT_OK && sOwned.contains(mSku))
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(mSku, mPayload));
		else
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		return true;
	}

	public void dispose()
	{
		mFlowRunning = false;
		mPurchaseListener = null;
	}
}
