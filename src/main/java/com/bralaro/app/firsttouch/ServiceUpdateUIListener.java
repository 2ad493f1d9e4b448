/*
 * Five-method UI callback that SeasonService keeps in a static field through setUpdateListener.
 */
package com.bralaro.app.firsttouch;

public interface ServiceUpdateUIListener 
{
	public void update();
	public void updateCancelTimeOut();
	public void updateSendProfieData();
	public void updateLogo();
	public void sendNotifProfilePro();
}
