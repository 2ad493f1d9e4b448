/*
 * Single-method callback through which an implementer receives a time-out notification.
 */
package com.bralaro.app.firsttouch;

public interface ServiceUpdateTimeOut 
{
	public void updateTimeOut();
}
