/*
 * Plain mutable holder of one season record: a name, a description, start and end stamps, an
 * active flag and a server time string.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one season record through plain accessors. Start and end are epoch-ms text.
 */
public class SeasonBean 
{
	private int createdby;
	private String createdon;
	private String description;
	/**
	 * End and start are separate strings; nothing here ensures that the end follows the start.
	 */
	private String endon;
	private String name;
	private int seasonid;
	private String starton;
	/**
	 * isactive, serverDateTime, updatedby and updatedon have setters but no getters, so they are
	 * write-only from outside.
	 */
	private String isactive;
	/**
	 * serverDateTime is plain text; Common.getDeltaHour turns such a string into an hour offset
	 * and gives 0 if it cannot parse it.
	 */
	private String serverDateTime;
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

	public String getEndon() {
		return endon;
	}

	public void setEndon(String endon) {
		this.endon = endon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSeasonid() {
		return seasonid;
	}

	public void setSeasonid(int seasonid) {
		this.seasonid = seasonid;
	}

	public String getStarton() {
		return starton;
	}

	public void setStarton(String starton) {
		this.starton = starton;
	}

	public void setIsactive(String isactive) {
		this.isactive = isactive;
	}

	public void setServerDateTime(String serverDateTime) {
		this.serverDateTime = serverDateTime;
	}

	public void setUpdatedby(int updatedby) {
		this.updatedby = updatedby;
	}

	public void setUpdatedon(String updatedon) {
		this.updatedon = updatedon;
	}
}
