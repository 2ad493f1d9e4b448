/*
 * Shows the tour screen by inflating R.layout.tour and returning it, with no further setup or
 * calls.
 */
package com.bralaro.app.firsttouch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralaro.rest.soccer.RestServiceClient;

public class TourFragment extends BaseActivityFragment {

	
	RelativeLayout main;
	private View view;
	private static final int DIALOG_FAILED = 1;
	private static final String USER_AGENT = "Android App %s";
	private RestServiceClient restClient = null;
	ProgressBar pb_icon;
	private BralaroPreferences bralaroPreferences;
	Button menu_cancel;
	
		
	
		
	public TourFragment() {
		
	}
	
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			
		// Inflated with attachToRoot false, so the container adds the returned view itself; the
		// view is also kept in the field.
		view = inflater.inflate(R.layout.tour, container, false);

		return view;
	}

}
