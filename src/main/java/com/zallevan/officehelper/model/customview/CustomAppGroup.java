/*
 * Pairs a group name with its list of CustomApp entries; both fields start null and are set only
 * through the plain accessors.
 */
package com.zallevan.officehelper.model.customview;

import java.util.List;

public class CustomAppGroup {
	private List<CustomApp> apps;
	private AppName name;

	public List<CustomApp> getApps() {
		return apps;
	}

	public void setApps(List<CustomApp> apps) {
		this.apps = apps;
	}

	public AppName getName() {
		return name;
	}

	public void setName(AppName name) {
		this.name = name;
	}

}
