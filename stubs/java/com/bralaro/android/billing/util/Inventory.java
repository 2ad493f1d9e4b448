/*
 * Stand-in for the inventory of the in-app billing v3 helper (Google Play's billing service is
 * absent on the host): the purchases the user owns, by product id.
 */
package com.bralaro.android.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase p)
	{
		mPurchases.put(p.getSku(), p);
	}

	/** Null when the product is not owned. */
	public Purchase getPurchase(String sku)
	{
		return mPurchases.get(sku);
	}

	public boolean hasPurchase(String sku)
	{
		return mPurchases.containsKey(sku);
	}
}
