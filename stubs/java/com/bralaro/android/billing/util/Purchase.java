/*
 * Stand-in for the purchase record of the in-app billing v3 helper (Google Play's billing service
 * is absent on the host): a product id, the developer payload and the purchase state.
 */
package com.bralaro.android.billing.util;

public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Unlike the real record, this keeps no order id, token or signature.
	 */
	Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}

	/** 0 = purchased, the only state the stand-in creates. */
	public int getPurchaseState()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		return "Purchase(sku:" + mSku + ")";
	}
}
