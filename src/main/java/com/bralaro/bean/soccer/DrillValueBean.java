/*
 * Holds one drill result as plain mutable fields: the ids drillid, skillid, partyid and seasonid,
 * four int scores, an elapsed time, and created, updated and synced stamps. Accessors do no
 * validation or conversion, so ints stay 0 and strings null until set.
 */
package com.bralaro.bean.soccer;

public class DrillValueBean 
{
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public int getIdPk() {
		return idPk;
	}

	public void setIdPk(int idPk) {
		this.idPk = idPk;
	}

	public String getSyncedon() {
		return syncedon;
	}

	public void setSyncedon(String syncedon) {
		this.syncedon = syncedon;
	}

	/**
	 * drillvalueid is separate from idPk, and this class sets no rule tying the two together.
	 */
	private int drillvalueid;
	public int getDrillvalueid() {
		return drillvalueid;
	}

	public void setDrillvalueid(int drillvalueid) {
		this.drillvalueid = drillvalueid;
	}

	public int getDrillid() {
		return drillid;
	}

	public void setDrillid(int drillid) {
		this.drillid = drillid;
	}

	public int getSkillid() {
		return skillid;
	}

	public void setSkillid(int skillid) {
		this.skillid = skillid;
	}

	public int getPartyid() {
		return partyid;
	}

	public void setPartyid(int partyid) {
		this.partyid = partyid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getSeasonid() {
		return seasonid;
	}

	public void setSeasonid(int seasonid) {
		this.seasonid = seasonid;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public int getBoundary() {
		return boundary;
	}

	public void setBoundary(int boundary) {
		this.boundary = boundary;
	}

	public double getElapsed() {
		return elapsed;
	}

	public void setElapsed(double elapsed) {
		this.elapsed = elapsed;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getVelocity() {
		return velocity;
	}

	public void setVelocity(int velocity) {
		this.velocity = velocity;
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

	public String getUpdatedby() {
		return updatedby;
	}

	public void setUpdatedby(String updatedby) {
		this.updatedby = updatedby;
	}

	private int idPk;
	/**
	 * syncedon is a raw string, like createdon and updatedon, and is not parsed in this class.
	 */
	private String syncedon;
	private int type;
	
	private int drillid;
	private int skillid;
	private int partyid;
	private String uuid;	
	private int seasonid;
	/**
	 * accuracy, boundary, focus and velocity share names with the fields of StatBean and with the
	 * maxerror fields of DrillPropertyBean, but these classes do nothing to relate them.
	 */
	private int accuracy;
	private int boundary;
	/**
	 * elapsed is the only double field; every other score is an int.
	 */
	private double elapsed;
	private int focus;
	private int velocity;
	private String createdon;
	private int createdby;
	private String updatedon;
	/**
	 * updatedby is a String while createdby is an int, so the two audit ids need different
	 * handling.
	 */
	private String updatedby;
	
	
}
