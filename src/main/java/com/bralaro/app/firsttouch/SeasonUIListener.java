/*
 * Callback that SeasonService invokes after storing a changed active season.
 */
package com.bralaro.app.firsttouch;

public interface SeasonUIListener 
{
	public void updateSeason();
}
