/*
 * Plain mutable holder of a club's fields with no validation; the ids and audit user ids are ints
 * defaulting to 0, while the creation and update times are strings left null until set.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one club record through plain accessors.
 */
public class ClubBean 
{
	/**
	 * Defaults to 0 until set, so an unset club cannot be told apart from id 0.
	 */
	private int clubid;
	private int createdby;
	private String createdon;
	private String name;
	private int updatedby;
	private String updatedon;

	public int getClubid() {
		return clubid;
	}

	public void setClubid(int clubid) {
		this.clubid = clubid;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
