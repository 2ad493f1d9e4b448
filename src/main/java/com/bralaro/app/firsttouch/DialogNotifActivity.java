/*
 * Modal notice with no title bar whose button dismisses notification 10002 and closes the screen.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class DialogNotifActivity extends Activity {

	private BralaroPreferences bralaroPreferences;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		bralaroPreferences = new BralaroPreferences(this);
		this.setContentView(R.layout.dialog_notif_modal);
		// The layout must contain bt_next; otherwise findViewById returns null and setting the
		// listener fails.
		Button bt_next = (Button)findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// The id must match the one the notification was posted with; cancel does nothing
				// if that notification is not showing.
				nm.cancel(10002);
				DialogNotifActivity.this.finish();
			}
		});
	}

}
