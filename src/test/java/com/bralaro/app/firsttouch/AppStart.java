/*
 * Boots the app the way a device launcher would, waits three real seconds for its startup work,
 * and then reports the screen it lands on. Device starts the stub server, clears the process state
 * and drives the activity, service and alarm lifecycle, while this test only prints the visible
 * texts and writes one PNG. Native graphics mode is needed because the screenshot must draw text.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app from its launcher under Robolectric with the stub
 * server, prints what the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Device device = new Device();
		Activity activity = device.launch();
		// Extra settling, after launch() has already settled, gives slow startup threads time;
		// current() is read again because the launcher may have opened another activity meanwhile.
		device.settle(3000);
		activity = device.current();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println(Device.texts(activity.getWindow().getDecorView()));
		// Relative path, so the file lands under target/ in the working directory of the test run;
		// screenshot creates missing folders.
		File png = new File("target/screenshots/start.png");
		Device.screenshot(activity, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
