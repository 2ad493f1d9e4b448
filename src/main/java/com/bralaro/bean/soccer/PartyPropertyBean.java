/*
 * Plain mutable holder of one player's per-season profile, linking a party, a season and a team by
 * int ids alongside body measures, a country code and years played.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one player property record (season, team, body measures, playing years) through plain
 * accessors. Weight and height are kept as text.
 */
public class PartyPropertyBean 
{
	private int teamid;
	/**
	 * Competitive and recreational years are separate ints defaulting to 0, with no check that
	 * they are non-negative.
	 */
	private int competitiveyears;
	private String countryCode;
	private int createdby;
	/**
	 * createdon has a getter but no setter, as do updatedby and updatedon, so from outside they
	 * read null or 0.
	 */
	private String createdon;
	/**
	 * Height and weight are strings with no unit or format enforced, so any arithmetic needs
	 * parsing first.
	 */
	private String height;
	private int partyid;
	private int recreationalyears;
	/**
	 * seasonid defaults to 0 until set, so a record without it cannot be told apart from season id
	 * 0.
	 */
	private int seasonid;
	private String syncedon;
	private int updatedby;
	private String updatedon;
	private String weight;

	public int getTeamid() {
		return teamid;
	}

	public void setTeamid(int teamid) {
		this.teamid = teamid;
	}

	public int getCompetitiveyears() {
		return competitiveyears;
	}

	public void setCompetitiveyears(int competitiveyears) {
		this.competitiveyears = competitiveyears;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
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

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public int getPartyid() {
		return partyid;
	}

	public void setPartyid(int partyid) {
		this.partyid = partyid;
	}

	public int getRecreationalyears() {
		return recreationalyears;
	}

	public void setRecreationalyears(int recreationalyears) {
		this.recreationalyears = recreationalyears;
	}

	public int getSeasonid() {
		return seasonid;
	}

	public void setSeasonid(int seasonid) {
		this.seasonid = seasonid;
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

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
}
