/*
 * Mutable holder for one training ranking row: a name, a rank, a skill id, a trained count and a
 * level kept as text, each set and read only through plain getters and setters.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one ranking row of a skill through plain accessors.
 */
public class TrainBean 
{
	/**
	 * Held as a String, not a number; DrillRunTest compares the first stored row's level with "1".
	 */
	private String level;
	private String name;
	private int rank;
	private int skillId;
	private int trained;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getSkillId() {
		return skillId;
	}

	public void setSkillId(int skillId) {
		this.skillId = skillId;
	}

	public int getTrained() {
		return trained;
	}

	public void setTrained(int trained) {
		this.trained = trained;
	}
}
