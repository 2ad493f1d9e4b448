/*
 * Plain mutable holder of one skill, tied to a sport by int id, with a name, a description, an
 * active flag kept as text and audit stamps.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one skill record through plain accessors.
 */
public class SkillBean 
{
	/**
	 * createdby and updatedby have getters only, so from outside they read 0.
	 */
	private int createdby;
	private String createdon;
	private String description;
	/**
	 * The active flag is a string, so checks must match the stored text exactly.
	 */
	private String isactive;
	private String name;
	private int skillid;
	/**
	 * sportid defaults to 0 until set.
	 */
	private int sportid;
	private int updatedby;
	private String updatedon;

	public int getCreatedby() {
		return createdby;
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

	public int getSportid() {
		return sportid;
	}

	public void setSportid(int sportid) {
		this.sportid = sportid;
	}

	public int getUpdatedby() {
		return updatedby;
	}

	public String getUpdatedon() {
		return updatedon;
	}

	public void setUpdatedon(String updatedon) {
		this.updatedon = updatedon;
	}
}
