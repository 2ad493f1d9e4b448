/*
 * Plain mutable holder of a player's identity and lifecycle fields: names, email, date and year of
 * birth, gender and country ids, the device uuid, and stamps for agreement, validation, sync,
 * creation and update.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one player (party) record through plain accessors. Times are epoch-ms text.
 */
public class PartyBean 
{
	/**
	 * agreedon, updatedby, updatedon and validatedon have getters only, so from outside this class
	 * they read null or 0.
	 */
	private String agreedon;
	private String countryid;
	private int createdby;
	private String createdon;
	/**
	 * Date of birth is text while year of birth is a separate int; nothing keeps the two
	 * consistent.
	 */
	private String dob;
	/**
	 * Email is stored unchecked; Common.IsEmail is the validator available for it.
	 */
	private String email;
	private String firstname;
	private int genderid;
	private String lastname;
	private int partyid;
	private String syncedon;
	private int updatedby;
	private String updatedon;
	/**
	 * The uuid is kept as text; Common.GetUUID treats a null or zero-length value as absent.
	 */
	private String uuid;
	private String validatedon;
	private int yob;

	public String getAgreedon() {
		return agreedon;
	}

	public String getCountryid() {
		return countryid;
	}

	public void setCountryid(String countryid) {
		this.countryid = countryid;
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

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public int getGenderid() {
		return genderid;
	}

	public void setGenderid(int genderid) {
		this.genderid = genderid;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public int getPartyid() {
		return partyid;
	}

	public void setPartyid(int partyid) {
		this.partyid = partyid;
	}

	public String getSyncedon() {
		return syncedon;
	}

	public void setSyncedon(String syncedon) {
		this.syncedon = syncedon;
	}

	public int getUpdatedby() {
		return updatedby;
	}

	public String getUpdatedon() {
		return updatedon;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getValidatedon() {
		return validatedon;
	}

	public int getYob() {
		return yob;
	}

	public void setYob(int yob) {
		this.yob = yob;
	}
}
