/*
 * Holds a film's details as plain public string fields, with accessors only for the name and the
 * id. Every value stays a string, dates, duration and lists included, with no parsing or
 * validation.
 */
package com.td.beans;

/**
 * A film as the detail screens parse it from "filmdetail". The top-film lists only fill the name
 * and the id.
 */
public class FilmInfo {
	public String id;
	public String name;
	public String thumb;
	public String poster;
	public String directors;
	public String writers;
	public String actors;
	public String imdb;
	public String releaseDate;
	/**
	 * releaseDate and releaseDateStr are separate fields, and nothing here derives one from the
	 * other.
	 */
	public String releaseDateStr;
	public String contentSummary;
	public String warning;
	public String duration;
	public String epsList;
	public String features;
	public String subtitles;
	public String qualities;
	public String genres;
	public String country;
	public String sound;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
