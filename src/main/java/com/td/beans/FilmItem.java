/*
 * Plain holder of one list entry's string fields, with no methods or checks.
 */
package com.td.beans;

/**
 * One film of a list page, as the list screens parse it from "filmlist".
 * features holds the raw filmFeatures JSON array.
 */
public class FilmItem {
	public String filmId;
	public String name;
	public String thumb;
	public String imdb;
	public String actors;
	public String country;
	public String features;
}
