/*
 * Keeps subscription flags in a private preferences file; each setter writes one key and commits
 * before returning, and the getter reads the active flag back with a default of false.
 */
package com.bralaro.android.billing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent subscription state, kept in its own SharedPreferences file. Not subscribed until
 * setSubscriptionActive(true) is stored.
 */
public class SaveSubs
{
	private static final String PREFS_NAME = "com.bralaro.subs";
	private static final String QUANTITY = "com.bralaro.subs.quantity";
	private static final String SUBSCRIPTION_ACTIVE = "com.bralaro.subs.active";
	private final SharedPreferences prefs;

	public SaveSubs(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setQuantity(int quantity) {
		// commit() writes synchronously and returns only after the store finishes, so a read made
		// right after sees the new value.
		prefs.edit().putInt(QUANTITY, quantity).commit();
	}

	public void setSubscriptionActive(boolean active) {
		prefs.edit().putBoolean(SUBSCRIPTION_ACTIVE, active).commit();
	}

	public boolean getSubscriptionActive() {
		return prefs.getBoolean(SUBSCRIPTION_ACTIVE, false);
	}
}
