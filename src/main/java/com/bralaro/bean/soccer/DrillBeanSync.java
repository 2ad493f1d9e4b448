/*
 * Plain mutable holder of one drill as delivered by the server sync. It combines the drill's own
 * columns with drill-property columns: an age, maximum error allowances for accuracy, boundary,
 * focus and velocity, a duration, and image and video URIs. Separate dp_ audit fields keep the
 * property's own created and updated stamps from overwriting the drill's.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one drill with its drill property, as received from the server's drill sync, through
 * plain accessors. The dp_ fields belong to the drill property.
 */
public class DrillBeanSync 
{
	/**
	 * The per-measure error limits are ints defaulting to 0 until set; nothing here checks that
	 * they are non-negative.
	 */
	private int accuracymaxerror;
	/**
	 * Age is an int with no range check; 0 means either that it was never set or that it was set
	 * to 0.
	 */
	private int age;
	private int boundarymaxerror;
	private int createdby;
	private String createdon;
	private String description;
	/**
	 * The dp_ audit pair mirrors createdby/createdon but belongs to the drill property, so the
	 * setters must not be crossed when values are copied in.
	 */
	private int dp_createdby;
	private String dp_createdon;
	private int dp_updatedby;
	private String dp_updatedon;
	private int drillid;
	/**
	 * Duration is an int whose unit is not stated in this class, so callers must agree on it.
	 */
	private int duration;
	private int focusmaxerror;
	/**
	 * Two image URIs sit side by side, a normal one and a large one, and each stays null until
	 * set.
	 */
	private String imageuri;
	private String imageuriLarge;
	/**
	 * The active flag is text, so tests against it depend on the exact string stored.
	 */
	private String isactive;
	private String name;
	private int skillid;
	private String stage;
	/**
	 * Type is a raw int code with no validation.
	 */
	private int type;
	/**
	 * The drill's updatedby/updatedon stay separate from dp_updatedby/dp_updatedon.
	 */
	private int updatedby;
	private String updatedon;
	private int velocitymaxerror;
	private String videouri;

	public int getAccuracymaxerror() {
		return accuracymaxerror;
	}

	public void setAccuracymaxerror(int accuracymaxerror) {
		this.accuracymaxerror = accuracymaxerror;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getBoundarymaxerror() {
		return boundarymaxerror;
	}

	public void setBoundarymaxerror(int boundarymaxerror) {
		this.boundarymaxerror = boundarymaxerror;
	}

	public int getCreatedby() {
		return createdby;
	}

	public void setCreatedby(int createdby) {
		this.createdby = createdby;
	}

	public String getCreatedon() {
		return createdon;
	}

	public void setCreatedon(String createdon) {
		this.createdon = createdon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDp_createdby() {
		return dp_createdby;
	}

	public void setDp_createdby(int dp_createdby) {
		this.dp_createdby = dp_createdby;
	}

	public String getDp_createdon() {
		return dp_createdon;
	}

	public void setDp_createdon(String dp_createdon) {
		this.dp_createdon = dp_createdon;
	}

	public int getDp_updatedby() {
		return dp_updatedby;
	}

	public void setDp_updatedby(int dp_updatedby) {
		this.dp_updatedby = dp_updatedby;
	}

	public String getDp_updatedon() {
		return dp_updatedon;
	}

	public void setDp_updatedon(String dp_updatedon) {
		this.dp_updatedon = dp_updatedon;
	}

	public int getDrillid() {
		return drillid;
	}

	public void setDrillid(int drillid) {
		this.drillid = drillid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFocusmaxerror() {
		return focusmaxerror;
	}

	public void setFocusmaxerror(int focusmaxerror) {
		this.focusmaxerror = focusmaxerror;
	}

	public String getImageuri() {
		return imageuri;
	}

	public void setImageuri(String imageuri) {
		this.imageuri = imageuri;
	}

	public String getImageuriLarge() {
		return imageuriLarge;
	}

	public void setImageuriLarge(String imageuriLarge) {
		this.imageuriLarge = imageuriLarge;
	}

	public String getIsactive() {
		return isactive;
	}

	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSkillid() {
		return skillid;
	}

	public void setSkillid(int skillid) {
		this.skillid = skillid;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUpdatedby() {
		return updatedby;
	}

	public void setUpdatedby(int updatedby) {
		this.updatedby = updatedby;
	}

	public String getUpdatedon() {
		return updatedon;
	}

	public void setUpdatedon(String updatedon) {
		this.updatedon = updatedon;
	}

	public int getVelocitymaxerror() {
		return velocitymaxerror;
	}

	public void setVelocitymaxerror(int velocitymaxerror) {
		this.velocitymaxerror = velocitymaxerror;
	}

	public void setVideouri(String videouri) {
		this.videouri = videouri;
	}
}
