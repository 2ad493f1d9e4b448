/*
 * Stand-in for the Boast toast wrapper, which no registry serves: a Toast that accepts a duration
 * in milliseconds and cancels the previously shown Boast before showing itself.
 */
package com.tools;

import android.content.Context;
import android.widget.Toast;

public class Boast
{
	private static Boast sShown;
	private final Toast mToast;

	private Boast(Toast toast)
	{
		mToast = toast;
	}

	/** A duration of LENGTH_LONG or over 2000 ms shows a long toast, anything else a short one. */
	public static Boast makeText(Context context, CharSequence text, int duration)
	{
		boolean longToast = duration == Toast.LENGTH_LONG || duration > 2000;
		return new Boast(Toast.makeText(context, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
	}

	public void show()
	{
		if (sShown != null)
			sShown.mToast.cancel();
		sShown = this;
		mToast.show();
	}
}
