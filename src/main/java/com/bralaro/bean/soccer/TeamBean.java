/*
 * Plain mutable holder of one team, tied to a club by int id, with a name and audit fields.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one team record through plain accessors.
 */
public class TeamBean 
{
	/**
	 * clubid defaults to 0 until set; it is a plain int, not a reference to a ClubBean object.
	 */
	private int clubid;
	private int createdby;
	private String name;
	private int teamid;
	private int updatedby;
	private String updatedon;
	/**
	 * createdon has a setter but no getter, unlike the other fields.
	 */
	private String createdon;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTeamid() {
		return teamid;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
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

	public void setCreatedon(String createdon) {
		this.createdon = createdon;
	}
}
