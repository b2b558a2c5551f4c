package com.galrelio.library.gamestats;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Statistics as named values in named groups, either in named tabs or, without tabs, in
 * defaultTab. Lookups are by name; a name that is not there gives null.
 */
public class GameStatsData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Tabs in creation order. */
	public ArrayList<StatsTab> tabs = new ArrayList<StatsTab>();
	/** Holds the groups when no tab is used. */
	public StatsTab defaultTab = new StatsTab("");

	public void createTab(String tab) {
		tabs.add(new StatsTab(tab));
	}

	/**
	 * The tab must exist.
	 */
	public void createGroup(String group, String tab) {
		findTab(tab).groups.add(new StatsGroup(group));
	}

	public void createGroup(String group) {
		defaultTab.groups.add(new StatsGroup(group));
	}

	/**
	 * The tab and group must exist.
	 */
	public void addValue(String group, String name, float value, String tab) {
		findGroup(findTab(tab), group).values.add(new StatsValue(name, value));
	}

	public void addValue(String group, String name, float value) {
		findGroup(defaultTab, group).values.add(new StatsValue(name, value));
	}

	public StatsValue getValue(String group, String name, String tab) {
		return findValue(findTab(tab), group, name);
	}

	public StatsValue getValue(String group, String name) {
		return findValue(defaultTab, group, name);
	}

	/**
	 * Sets every value to 0 without a suffix; tabs, groups and values stay.
	 */
	public void clearData() {
		clearTab(defaultTab);
		for (StatsTab tab : tabs) {
			clearTab(tab);
		}
	}

	private static void clearTab(StatsTab tab) {
		for (StatsGroup group : tab.groups) {
			for (StatsValue value : group.values) {
				value.update(0, "");
			}
		}
	}

	private StatsTab findTab(String name) {
		for (StatsTab tab : tabs) {
			if (tab.name.equals(name)) {
				return tab;
			}
		}
		return null;
	}

	private static StatsGroup findGroup(StatsTab tab, String name) {
		if (tab != null) {
			for (StatsGroup group : tab.groups) {
				if (group.name.equals(name)) {
					return group;
				}
			}
		}
		return null;
	}

	private static StatsValue findValue(StatsTab tab, String groupName, String name) {
		StatsGroup group = findGroup(tab, groupName);
		if (group != null) {
			for (StatsValue value : group.values) {
				if (value.name.equals(name)) {
					return value;
				}
			}
		}
		return null;
	}
}
