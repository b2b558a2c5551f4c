/*
 * A serializable name with its StatsGroup list in insertion order; GameStatsData finds groups in
 * it by name and takes the first match.
 */
package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named tab of statistic groups.
 */
public class StatsTab implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<StatsGroup> groups = new ArrayList<StatsGroup>();

	public StatsTab(String name) {
		this.name = name;
	}
}
