/*
 * Checks that a fresh Device launched from the launcher opens LoginActivity with an editable
 * e-mail field and the accept, exit and e-mail views visible.
 */
package com.bralaro.app.firsttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest
{
	@Test
	public void launcherShowsTheLoginScreen() throws Exception
	{
		Activity login = new Device().launch();

		assertTrue(login instanceof LoginActivity);
		assertTrue(login.findViewById(R.id.et_email) instanceof EditText);
		assertEquals(View.VISIBLE, login.findViewById(R.id.bt_accept).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.bt_exit).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_email).getVisibility());
	}
}
