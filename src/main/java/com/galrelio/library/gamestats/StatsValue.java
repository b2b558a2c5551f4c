package com.galrelio.library.gamestats;

import java.io.Serializable;

/**
 * A named number with a text suffix shown after it, e.g. 3 and " (50%)" show as "3 (50%)".
 */
public class StatsValue implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	private float value;
	private String suffix = "";

	public StatsValue(String name, float value) {
		this.name = name;
		this.value = value;
	}

	public float getValue() {
		return value;
	}

	/**
	 * Keeps the suffix.
	 */
	public void update(float value) {
		this.value = value;
	}

	public void update(float value, String suffix) {
		this.value = value;
		this.suffix = suffix;
	}

	public void increment() {
		value++;
	}

	/**
	 * Whole numbers without ".0" (3 shows as "3", 2.5 as "2.5"), then the suffix.
	 */
	public String getStringValue() {
		String text = value == (long) value ? Long.toString((long) value) : Float.toString(value);
		return text + suffix;
	}
}
