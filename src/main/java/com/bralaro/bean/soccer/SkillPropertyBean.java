/*
 * Plain mutable holder of one age group's point figures for a skill: the maximum, minimum and
 * average points for the age, plus the player's own points, all ints defaulting to 0.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one age-group points record of a skill through plain accessors.
 */
public class SkillPropertyBean 
{
	/**
	 * Age is an int with no range check.
	 */
	private int age;
	/**
	 * DataValueBean carries max, min, average and player points as text, so these ints need
	 * converting before they go into one.
	 */
	private int avgpoints;
	private int createdby;
	private String createdon;
	private int maxpoints;
	private int minpoints;
	/**
	 * The name is free text kept alongside skillid; nothing keeps it in step with the skill's own
	 * name.
	 */
	private String name;
	private int partypoints;
	private int skillid;
	private int updatedby;
	private String updatedon;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAvgpoints() {
		return avgpoints;
	}

	public void setAvgpoints(int avgpoints) {
		this.avgpoints = avgpoints;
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

	public int getMaxpoints() {
		return maxpoints;
	}

	public void setMaxpoints(int maxpoints) {
		this.maxpoints = maxpoints;
	}

	public int getMinpoints() {
		return minpoints;
	}

	public void setMinpoints(int minpoints) {
		this.minpoints = minpoints;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPartypoints() {
		return partypoints;
	}

	public void setPartypoints(int partypoints) {
		this.partypoints = partypoints;
	}

	public int getSkillid() {
		return skillid;
	}

	public void setSkillid(int skillid) {
		this.skillid = skillid;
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
}
