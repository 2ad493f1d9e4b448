/*
 * Plain mutable holder of a drill's fields, including its skill id, its type code and an active
 * flag kept as text.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one drill record through plain accessors. Created and updated times are epoch-ms text.
 */
public class DrillBean 
{
	private int createdby;
	/**
	 * Kept as text, so callers convert it before doing any arithmetic on the time.
	 */
	private String createdon;
	private String description;
	/**
	 * Ints default to 0, so a drill built without setDrillid reports id 0.
	 */
	private int drillid;
	/**
	 * The active flag is text, not a boolean, so comparisons must match the exact stored string.
	 */
	private String isactive;
	private String name;
	private int skillid;
	/**
	 * Stage is free text; nothing here limits its values.
	 */
	private String stage;
	/**
	 * Type is a plain int with no range check here.
	 */
	private int type;
	private int updatedby;
	private String updatedon;
	private int drillidpk;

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

	public int getDrillid() {
		return drillid;
	}

	public void setDrillid(int drillid) {
		this.drillid = drillid;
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

	public void setDrillidpk(int drillidpk) {
		this.drillidpk = drillidpk;
	}
}
