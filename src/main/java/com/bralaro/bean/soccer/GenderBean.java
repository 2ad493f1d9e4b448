/*
 * Plain mutable holder of a gender record; the id is an int and the audit times are strings.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one gender record through plain accessors.
 */
public class GenderBean 
{
	private int createdby;
	private String createdon;
	/**
	 * genderid defaults to 0 until setGenderid runs.
	 */
	private int genderid;
	private String name;
	/**
	 * updatedby and updatedon have getters but no setters, so from outside they read 0 and null.
	 */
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

	public int getGenderid() {
		return genderid;
	}

	public void setGenderid(int genderid) {
		this.genderid = genderid;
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

	public String getUpdatedon() {
		return updatedon;
	}
}
