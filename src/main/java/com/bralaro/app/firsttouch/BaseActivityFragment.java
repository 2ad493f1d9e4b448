/*
 * Gives fragments typed access to their host activity by casting getActivity() to HomeActivity.
 */
package com.bralaro.app.firsttouch;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown inside HomeActivity.
 */
public class BaseActivityFragment extends Fragment
{
	public HomeActivity getParent() {
		return (HomeActivity) getActivity();
	}
}
