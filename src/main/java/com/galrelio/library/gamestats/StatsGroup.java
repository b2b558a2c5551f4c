/*
 * A serializable name with its StatsValue list in insertion order; GameStatsData looks values up
 * by name and takes the first match.
 */
package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of statistic values.
 */
public class StatsGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<StatsValue> values = new ArrayList<StatsValue>();

	public StatsGroup(String name) {
		this.name = name;
	}
}
