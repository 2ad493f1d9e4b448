/*
 * Has no state or behaviour beyond a public no-argument constructor.
 */
package com.bralaro.app.firsttouch;

/**
 * Created by the profile screen on save; no member of it is called.
 */
public class DateValidator
{
	public DateValidator() {
	}
}
