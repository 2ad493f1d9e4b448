/*
 * Builds an explicit intent aimed at one component class and tags it with an action string.
 */
package com.bralaro.app.firsttouch;

import android.content.Context;
import android.content.Intent;

/**
 * Explicit intent for the given class, carrying the given action.
 */
public class ActionIntent extends Intent
{
	public ActionIntent(String action, Context context, Class<?> cls) {
		super(context, cls);
		setAction(action);
	}
}
