/*
 * Hosts UserGuideFragment in the activity_license layout with its "sync" argument set to true, and
 * registers as SyncService's update listener, whose callbacks here do nothing. Every activity
 * result is forwarded to _tempFragment, when set, under request code RC_REQUEST.
 */
package com.bralaro.app.firsttouch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class UserGuideActivity extends FragmentActivity implements ServiceUpdateUIListener{

	public static LicenseFragment _tempFragment = null;
	protected static final int RC_REQUEST = 10003;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);
		
		// Adding the fragment only on a fresh start avoids stacking a second copy over the one
		// restored after recreation.
		if (savedInstanceState == null) 
		{
			UserGuideFragment fragmentB = new UserGuideFragment();
			Bundle  args = new Bundle();
			args.putBoolean("sync", true);
			fragmentB.setArguments(args);
			
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragmentB).commit();
		}		
		SyncService.setUpdateListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The incoming requestCode is replaced by RC_REQUEST before forwarding.
		if(_tempFragment!=null)
			_tempFragment.onActivityResult(RC_REQUEST, resultCode, data); 
    }
	
	@Override
	public void onDestroy() { 
		super.onDestroy();
	}

	@Override
	public void update() {
		
	}

	@Override
	public void updateCancelTimeOut() {
		
	}

	@Override
	public void updateSendProfieData() {
		
	}

	@Override
	public void updateLogo() {
		
	}

	@Override
	public void sendNotifProfilePro() {
	}

}
