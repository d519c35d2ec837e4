package com.td.beans;

/**
 * One row of the server list: id is the network id, name the region id; title, subtitle and
 * summary are the texts the row shows.
 */
public class ConfigInfo {
	public String id;
	public String name;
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
