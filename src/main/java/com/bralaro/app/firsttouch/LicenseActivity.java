/*
 * Hosts the license screen: on first creation it adds a LicenseFragment to the container, and it
 * forwards every activity result to the static _tempFragment under RC_REQUEST, whatever request
 * code arrived.
 */
package com.bralaro.app.firsttouch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class LicenseActivity extends FragmentActivity {

	protected static final int RC_REQUEST = 10003; 
	public static LicenseFragment _tempFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		
		// Skipped on recreation, because the fragment manager restores the existing fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new LicenseFragment()).commit();
		}		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(_tempFragment!=null)_tempFragment.onActivityResult(RC_REQUEST, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
			
	}

}
