/*
 * Plain mutable holder of one sport record, with an int id, int audit user ids and text creation
 * and update stamps.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one sport record through plain accessors.
 */
public class SportBean 
{
	private int createdby;
	/**
	 * Timestamps stay strings here, so any date arithmetic needs them parsed first.
	 */
	private String createdon;
	/**
	 * Description and name are unchecked text and may be null.
	 */
	private String description;
	private String name;
	/**
	 * sportid defaults to 0 until setSportid runs.
	 */
	private int sportid;
	private int updatedby;
	private String updatedon;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
