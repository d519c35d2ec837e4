/*
 * Holds one key and one value, both strings, with no behaviour.
 */
package com.td.beans;

/** A home-page poster: key is the film id, value the poster url. */
public class ItemEntry {
	public String key;
	public String value;
}
