/*
 * Single callback interface for whatever registers with RegisterCheckService.
 */
package com.bralaro.app.firsttouch;

/**
 * Called by RegisterCheckService to re-check the registration date.
 */
public interface RegisterCheckUIListener 
{
	public void updateRegisterDate();
}
