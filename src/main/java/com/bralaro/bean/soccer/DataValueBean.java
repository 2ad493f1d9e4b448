/*
 * Fixed once built: the constructors set a value and a colour, and the six-argument form also sets
 * four series strings, which stay null when the shorter constructors are used.
 */
package com.bralaro.bean.soccer;

/**
 * Holds one chart entry: a value kept as text, a colour and, for the age-group chart, the four
 * series values (speed1 to speed4: max, min, average and the player's points).
 */
public class DataValueBean 
{
	private String value;
	private String color;
	private String speed1;
	private String speed2;
	private String speed3;
	private String speed4;

	/**
	 * The first argument is not kept; callers pass "".
	 */
	public DataValueBean(String name, String value, String color) {
		this.value = value;
		this.color = color;
	}

	public DataValueBean(String name, int value, String color) {
		// The int is turned into text by concatenation, so 25 is stored as "25".
		this(name, "" + value, color);
	}

	/**
	 * The argument order puts the four series first and the value and colour last, unlike the
	 * other constructors.
	 */
	public DataValueBean(String speed1, String speed2, String speed3, String speed4, String value, String color) {
		this.speed1 = speed1;
		this.speed2 = speed2;
		this.speed3 = speed3;
		this.speed4 = speed4;
		this.value = value;
		this.color = color;
	}

	public String getValue() {
		return value;
	}

	public String getColor() {
		return color;
	}

	public String getSpeed1() {
		return speed1;
	}

	public String getSpeed2() {
		return speed2;
	}

	public String getSpeed3() {
		return speed3;
	}

	public String getSpeed4() {
		return speed4;
	}
}
