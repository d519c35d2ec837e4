/*
 * Plain holder for one server-list row: two public id fields and three text properties with
 * getters and setters, with no logic or checks.
 */
package com.td.beans;

/**
 * One row of the server list: its network and region ids; title, subtitle and summary are the
 * texts the row shows.
 */
public class ConfigInfo {
	/**
	 * The id fields are public and read or written directly, unlike the three texts.
	 */
	public String networkId;
	public String regionId;
	private String title;
	private String subtitle;
	private String summary;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
