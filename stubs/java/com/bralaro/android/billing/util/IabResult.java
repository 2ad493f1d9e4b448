/*
 * Stand-in for the result class of the in-app billing v3 helper (Google Play's billing service is
 * absent on the host): a response code and a message; 0 is success.
 */
package com.bralaro.android.billing.util;

public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	/** The message ends with " (response: code:description)", as the callers' texts expect. */
	public IabResult(int response, String message)
	{
		mResponse = response;
		// Every code other than 0 and -1005 is described as "Error" here, where the real helper
		// has its own description for each code.
		String desc = response == IabHelper.BILLING_RESPONSE_RESULT_OK ? "OK"
				: response == IabHelper.IABHELPER_USER_CANCELLED ? "User canceled" : "Error";
		mMessage = message + " (response: " + response + ":" + desc + ")";
	}

	public int getResponse()
	{
		return mResponse;
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
