/*
 * Holds one drill's properties as plain fields with getters and setters that do no validation;
 * unset fields stay 0 or null. ViewerActivity reads the first bean returned by
 * BralaroDatabase.getDrillProperty and uses getImageuriLarge as an image name.
 */
package com.bralaro.bean.soccer;

public class DrillPropertyBean 
{
	private int drillid;
	private int duration;
	private int type;
	
	/**
	 * ViewerActivity reads this as either a drawable resource name or a file name relative to the
	 * app's external files directory, trying the drawable lookup first.
	 */
	private String imageuriLarge;
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageuriLarge() {
		return imageuriLarge;
	}

	public void setImageuriLarge(String imageuriLarge) {
		this.imageuriLarge = imageuriLarge;
	}

	public int getVelocitymaxerror() {
		return velocitymaxerror;
	}

	public void setVelocitymaxerror(int velocitymaxerror) {
		this.velocitymaxerror = velocitymaxerror;
	}

	/**
	 * Declared between the accessors, while most other fields come at the end of the class;
	 * placement does not affect behaviour.
	 */
	private int velocitymaxerror;
	
	public int getDrillid() {
		return drillid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDrillid(int drillid) {
		this.drillid = drillid;
	}

	private int age;
	
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	private String videouri;

	public String getVideouri() {
		return videouri;
	}

	public void setVideouri(String videouri) {
		this.videouri = videouri;
	}

	public String getImageuri() {
		return imageuri;
	}

	public void setImageuri(String imageuri) {
		this.imageuri = imageuri;
	}

	public String getTutorialuri() {
		return tutorialuri;
	}

	public void setTutorialuri(String tutorialuri) {
		this.tutorialuri = tutorialuri;
	}

	public int getAccuracymaxerror() {
		return accuracymaxerror;
	}

	public void setAccuracymaxerror(int accuracymaxerror) {
		this.accuracymaxerror = accuracymaxerror;
	}

	public int getBoundarymaxerror() {
		return boundarymaxerror;
	}

	public void setBoundarymaxerror(int boundarymaxerror) {
		this.boundarymaxerror = boundarymaxerror;
	}

	public int getFocusmaxerror() {
		return focusmaxerror;
	}

	public void setFocusmaxerror(int focusmaxerror) {
		this.focusmaxerror = focusmaxerror;
	}

	public String getCreatedon() {
		return createdon;
	}

	public void setCreatedon(String createdon) {
		this.createdon = createdon;
	}

	public int getCreatedby() {
		return createdby;
	}

	public void setCreatedby(int createdby) {
		this.createdby = createdby;
	}

	public String getUpdatedon() {
		return updatedon;
	}

	public void setUpdatedon(String updatedon) {
		this.updatedon = updatedon;
	}

	public int getUpdatedby() {
		return updatedby;
	}

	public void setUpdatedby(int updatedby) {
		this.updatedby = updatedby;
	}

	private String imageuri;
	private String tutorialuri;
	private int accuracymaxerror;
	private int boundarymaxerror;
	private int focusmaxerror;
	/**
	 * Timestamps are kept as raw strings and are not parsed in this class.
	 */
	private String createdon;
	/**
	 * Both the creator and updater ids are ints in this class, while DrillValueBean keeps
	 * updatedby as a String.
	 */
	private int createdby;
	private String updatedon;
	private int updatedby;
	
	
}
