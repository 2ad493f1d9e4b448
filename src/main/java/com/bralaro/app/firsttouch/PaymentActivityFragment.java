/*
 * Defines no behavior; it only declares shared protected billing state, meaning the helper, the
 * premium flags, a request code and a subscription store, for subclasses to fill in and use.
 */
package com.bralaro.app.firsttouch;

import android.support.v4.app.Fragment;

import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.android.billing.util.SaveSubs;

public class PaymentActivityFragment extends Fragment {

	// The helper object
	protected IabHelper mHelper;
	// Does the user have the premium upgrade?
	protected boolean mIsPremium = false;
	protected boolean mIsPremium_Anual = false;
	// Tag for logging
	protected static final String TAG = "Billing";
	// Code to be used in a request to the billing helper
	protected static final int RC_REQUEST = 10003;
	protected SaveSubs saveSubs;
	protected boolean removeAdsBilling;
}
